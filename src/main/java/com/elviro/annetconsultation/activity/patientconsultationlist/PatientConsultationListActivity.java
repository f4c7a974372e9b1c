/*
 * Two-tab list of consultations and transfers sharing one RecyclerView; each tab has its own list,
 * adapter and paging flags. onCreate calls presenter.initData, and the first transfer page is
 * requested when that tab is first opened. Further pages are requested when the list is scrolled
 * to the bottom. Results come back through the success and fail callbacks, which clear the shared
 * loading flag, replace or append the list and update the empty view. On resume, the presenter
 * refreshes unread counts of each list that has received a page.
 */
package com.elviro.annetconsultation.activity.patientconsultationlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.ConsultationListAdapter2;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 病人的会诊与转诊：两个页签分别列出该病人（或该病种病历）的会诊单和转诊单，每页15条，滑到底加载下一页；
 * 点一条进入其讨论组，本人发起且已结束的会诊可转诊
 */
public class PatientConsultationListActivity extends MVPBaseActivity<PatientConsultationListContract.View,
        PatientConsultationListPresenter> implements PatientConsultationListContract.View, View.OnClickListener {

    /**
     * A page shorter than this marks the end. 15 items may mean more pages; 7 means none, so no
     * further request is made for that tab.
     */
    private static final int PAGE_COUNT = 15;

    private TextView consultationTab;
    private TextView transTab;
    private View consultationTip;
    private View transTip;
    private RecyclerView recyclerView;
    private View emptyView;
    private final List<Consultation> consultations = new ArrayList<>();
    private final List<Consultation> transConsultations = new ArrayList<>();
    private ConsultationListAdapter2 consultationAdapter;
    private ConsultationListAdapter2 transAdapter;
    private boolean showTrans;
    private boolean consultationLoaded;
    private boolean transLoaded;
    private boolean consultationNoMore;
    private boolean transNoMore;
    /**
     * Shared by both tabs. It is true while any list request is out, so bottom scrolls do not send
     * a second one; only the success and fail callbacks clear it.
     */
    private boolean loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_consultation_list);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.patient_consultation_list));
        consultationTab = findViewById(R.id.tv_tab_consultation);
        transTab = findViewById(R.id.tv_tab_trans_consultation);
        consultationTip = findViewById(R.id.iv_consultation_unread);
        transTip = findViewById(R.id.iv_trans_unread);
        emptyView = findViewById(R.id.ll_no_context);
        recyclerView = findViewById(R.id.rv_patient_consultation);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        consultationAdapter = new ConsultationListAdapter2(this, consultations);
        consultationAdapter.setListener(position -> presenter.toChatActivity(consultations.get(position)));
        transAdapter = new ConsultationListAdapter2(this, transConsultations);
        transAdapter.setListener(position -> presenter.toChatActivity(transConsultations.get(position)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) returning
                // false means the bottom is reached.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        consultationTab.setOnClickListener(this);
        transTab.setOnClickListener(this);
        showTab(false);
        // Set before initData so scrolls made before the first answer request nothing.
        loading = true;
        presenter.initData(this);
    }

    private void showTab(boolean trans) {
        showTrans = trans;
        consultationTab.setSelected(!trans);
        transTab.setSelected(trans);
        // Swapping the adapter keeps each tab's items in its own list while one view shows both.
        recyclerView.setAdapter(trans ? transAdapter : consultationAdapter);
        // Only the first visit to the transfer tab requests page 1; later visits show what is
        // already held.
        if (trans && !transLoaded) {
            loading = true;
            presenter.getTransConsultationList(1, false);
        }
        refreshEmpty();
    }

    private void loadMore() {
        if (loading) {
            return;
        }
        // If the shown tab has no more pages, nothing is sent and loading stays false.
        if (showTrans && !transNoMore) {
            loading = true;
            presenter.getMoreTransConsultationList();
        } else if (!showTrans && !consultationNoMore) {
            loading = true;
            presenter.getMoreConsultationList();
        }
    }

    private void refreshEmpty() {
        emptyView.setVisibility((showTrans ? transConsultations : consultations).isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 本人发起的已结束会诊转为转诊
     */
    public void transConsultation(Consultation consultation) {
        presenter.readyToReferral(consultation);
    }

    @Override
    public void getConsultationSuccess(List<Consultation> consultationList, boolean isLoadMore) {
        loading = false;
        consultationLoaded = true;
        // A first-page answer replaces the list and a load-more answer appends to it; a null list
        // counts as the last page.
        if (!isLoadMore) {
            consultations.clear();
        }
        if (consultationList != null) {
            consultations.addAll(consultationList);
        }
        consultationNoMore = consultationList == null || consultationList.size() < PAGE_COUNT;
        consultationAdapter.notifyDataSetChanged();
        refreshEmpty();
    }

    @Override
    public void getConsultationFail(String msg) {
        loading = false;
        // A failure stops further paging on this tab. consultationLoaded is left as it was, so
        // onResume skips the unread update if no page ever arrived.
        consultationNoMore = true;
        if (!CommonUtil.isBlank(msg)) {
            ToastUtils.show(msg);
        }
        refreshEmpty();
    }

    @Override
    public void getTransSuccess(List<Consultation> transConsultationList, boolean isLoadMore) {
        loading = false;
        transLoaded = true;
        if (!isLoadMore) {
            transConsultations.clear();
        }
        if (transConsultationList != null) {
            transConsultations.addAll(transConsultationList);
        }
        transNoMore = transConsultationList == null || transConsultationList.size() < PAGE_COUNT;
        transAdapter.notifyDataSetChanged();
        refreshEmpty();
    }

    @Override
    public void getTransFail(String msg) {
        loading = false;
        // Unlike the consultation failure, this marks the transfer tab as loaded, so reopening the
        // tab does not request page 1 again.
        transLoaded = true;
        transNoMore = true;
        if (!CommonUtil.isBlank(msg)) {
            ToastUtils.show(msg);
        }
        refreshEmpty();
    }

    @Override
    public void showConsultationUnReadTip(boolean show) {
        consultationTip.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTransUnReadTip(boolean show) {
        transTip.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从讨论组回来时已读数变化
        if (consultationLoaded) {
            presenter.updateUnReadNews(consultations, consultationAdapter);
        }
        if (transLoaded) {
            presenter.updateUnReadNews(transConsultations, transAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, not by id.
        if (v == backButton) {
            finish();
        } else if (v == consultationTab) {
            showTab(false);
        } else if (v == transTab) {
            showTab(true);
        }
    }
}
