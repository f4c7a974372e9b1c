/*
 * Colleague search screen where the activity owns only the views. Click and item-click events go
 * straight to the presenter, and every text change is routed to either clearSearchText or
 * searchOrgFriend. The presenter drives the screen back through setAdapter, through
 * selectOrgFriend to relabel the confirm button, and through clearSearch to empty the box.
 */
package com.elviro.annetconsultation.activity.searchorg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.OrgFriendAdapter;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.hospital.szykyy.R;

import java.util.LinkedHashMap;

/**
 * 搜索机构同事：按姓名过滤机构好友列表；选择模式下点选同事，确定后把所选返回（结果码1001，extra "selectMap"）
 */
public class SearchOrgActivity extends MVPBaseActivity<SearchOrgContract.View, SearchOrgPresenter>
        implements SearchOrgContract.View, TextWatcher {

    private EditText searchEdit;
    private View clearView;
    private TextView okText;
    private ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_org);
        searchEdit = findViewById(R.id.et_search_org);
        clearView = findViewById(R.id.iv_clear_search);
        okText = findViewById(R.id.tv_search_ok);
        listView = findViewById(R.id.lv_search_org);
        searchEdit.addTextChangedListener(this);
        // Both clickable views share one presenter handler, which must tell them apart by the view
        // it receives.
        clearView.setOnClickListener(presenter::onClick);
        okText.setOnClickListener(presenter::onClick);
        listView.setOnItemClickListener(presenter::onItemClick);
        // Views are found and listeners attached before initData, so presenter callbacks made
        // during it find the fields set.
        presenter.initData(this);
    }

    @Override
    public void clearSearch() {
        // Setting "" triggers afterTextChanged, which hides the clear icon and calls
        // presenter.clearSearchText.
        searchEdit.setText("");
    }

    @Override
    public void selectOrgFriend(LinkedHashMap<String, Object> selectMap) {
        // With 3 colleagues selected the label is the OK text followed by "(3)"; an empty map
        // shows the plain OK text.
        okText.setText(selectMap.isEmpty() ? getString(R.string.annet_ok)
                : getString(R.string.annet_ok) + "(" + selectMap.size() + ")");
    }

    @Override
    public void setAdapter(OrgFriendAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // The clear icon follows the raw text while the branch below uses trimmed text, so a
        // single space shows the icon but still clears the search.
        clearView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        if (text.trim().isEmpty()) {
            presenter.clearSearchText();
        } else {
            // The untrimmed text is sent, so surrounding spaces reach the presenter.
            presenter.searchOrgFriend(text);
        }
    }
}
