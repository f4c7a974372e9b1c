/*
 * Shows a list of system messages in a RecyclerView under a simple header with a back button.
 * onCreate inflates the layout, wires the header and the list, then asks the presenter to load
 * messages. The presenter calls back into showMessages, which refills the one list that the
 * adapter also reads and tells the adapter to redraw.
 */
package com.elviro.annetconsultation.activity.systemmessage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends MVPBaseActivity<SystemMessageView, SystemMessagePresenter>
        implements SystemMessageView, View.OnClickListener {

    private RecyclerView recyclerView;
    private SystemMessageAdapter adapter;
    /**
     * The adapter is built around this same list object, so changing it here changes what the
     * adapter shows.
     */
    private final List<SystemMessage> messages = new ArrayList<>();

    private void initViews() {
        initBaseHead();
        headLayout.setBackgroundResource(R.color.common_base_head);
        headBackView.setImageResource(R.drawable.annet_nav_back_black);
        headRightView.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(headTitleView, CommonUtil.getStringRes(R.string.system_message_tytle));
        headTitleView.setTextColor(getResources().getColor(R.color.common_font_black));
        headBackView.setOnClickListener(this);

        recyclerView = findViewById(R.id.rv_system_message);
        if (adapter == null) {
            adapter = new SystemMessageAdapter(messages);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        initViews();
        // Must come after initViews: the presenter may call showMessages during this call, and
        // showMessages needs adapter to be set.
        presenter.loadSystemMessages();
    }

    @Override
    public void showMessages(List<SystemMessage> messages) {
        // Clearing first means a null or empty argument leaves the screen empty rather than
        // keeping the old rows.
        this.messages.clear();
        if (messages != null && messages.size() > 0) {
            this.messages.addAll(messages);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header back view is the only view that registers this listener.
            case R.id.iv_basehead_back:
                finish();
                break;
        }
    }

}
