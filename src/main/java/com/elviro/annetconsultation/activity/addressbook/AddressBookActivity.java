/*
 * Shows the hospital address book as an expandable list whose groups are all kept open. On every
 * return to the screen, onResume asks the presenter for contacts again. The presenter answers
 * through showContacts with ordered group keys and the users under each key, and that call
 * replaces the list's adapter.
 */
package com.elviro.annetconsultation.activity.addressbook;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.elviro.annetconsultation.adapter.AddressBookAdapter;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.hospital.szykyy.R;

import java.util.List;
import java.util.Map;

/**
 * 医院通讯录：新的朋友、群聊、机构好友、专家医生，以及按拼音分组的好友（点开看资料）。回到本页时重新读取。
 */
public class AddressBookActivity extends MVPBaseActivity<AddressBookContract.View, AddressBookPresenter>
        implements AddressBookContract.View {

    private ExpandableListView contactsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book);
        initHeadView();
        titleText.setText(R.string.address_book_title);
        backButton.setOnClickListener(v -> finish());
        rightView.setVisibility(View.INVISIBLE);
        contactsListView = (ExpandableListView) findViewById(R.id.elv_address_book);
        contactsListView.setGroupIndicator(null);
        // Returning true consumes every group tap, so a group can never be collapsed and the list
        // stays fully expanded.
        contactsListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Contacts are loaded here rather than in onCreate, so changes made on screens opened from
        // this list appear when the user comes back.
        presenter.loadContacts();
    }

    @Override
    public void showContacts(List<String> keys, Map<String, List<UserBaseInfoBean>> groups) {
        // The adapter is rebuilt from scratch on each load; keys decides group order, so group i
        // is keys.get(i).
        AddressBookAdapter adapter = new AddressBookAdapter(this, groups, keys, false);
        contactsListView.setAdapter(adapter);
        // Groups only exist once the adapter is set, so expanding must come after setAdapter; with
        // three keys this opens groups 0, 1 and 2.
        for (int i = 0; i < keys.size(); i++) {
            contactsListView.expandGroup(i);
        }
    }
}
