/*
 * Shows the user's bank cards in a ListView whose adapter shares the cards list with this
 * activity. Presenter callbacks change that list in place and notify the adapter. The cards reload
 * on every onResume, so returning from AddBankCardActivity refreshes them. A long press hands the
 * list and the pressed position to the presenter's delete confirmation. The back icon finishes the
 * screen, and the manage row opens the add-card screen.
 */
package com.elviro.annetconsultation.activity.mybankcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elviro.annetconsultation.activity.addbankcard.AddBankCardActivity;
import com.elviro.annetconsultation.adapter.BankCardAdapter;
import com.elviro.annetconsultation.bean.BankCardBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class MyBankCardActivity extends MVPBaseActivity<MyBankCardView, BankCardPresenter> implements MyBankCardView, View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * The same list instance is held by BankCardAdapter and passed to the presenter's dialog. It
     * must be changed in place, never reassigned, or the adapter would keep drawing the old list.
     */
    private final List<BankCardBean> cards = new ArrayList<>();

    private ListView bankCardList;
    private BankCardAdapter adapter;
    private RelativeLayout manageLayout;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has built the adapter, so the first updateCards call always has an
        // adapter to notify.
        presenter.loadCards();
    }

    @Override
    public void showLoadError(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    public void showDeleteError(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    public void removeCard(int position) {
        // The position comes from the long press that started the delete, carried through the
        // request.
        cards.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateCards(List<BankCardBean> bankCardResponse) {
        // Uses clear then addAll rather than assigning the response list, which keeps the adapter
        // bound to the same instance.
        cards.clear();
        cards.addAll(bankCardResponse);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.rl_bank_card_manage:
                Intent addIntent = new Intent(this, AddBankCardActivity.class);
                startActivity(addIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        initViews();
    }

    private void initViews() {
        initBaseHead();
        headLayout.setBackgroundResource(R.color.common_base_head);
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        rightButton.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(titleText, "我的银行卡");
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backButton.setOnClickListener(this);

        bankCardList = (ListView) findViewById(R.id.lv_bank_card);
        bankCardList.setOnItemLongClickListener(this);
        manageLayout = (RelativeLayout) findViewById(R.id.rl_bank_card_manage);
        manageLayout.setOnClickListener(this);

        // Guards against creating a second adapter if initViews runs again.
        if (adapter == null) {
            adapter = new BankCardAdapter(this, cards, R.layout.item_marster_card);
            bankCardList.setAdapter(adapter);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.showDeleteDialog(this, cards, position);
        // Returning false reports the long press as not consumed.
        return false;
    }
}
