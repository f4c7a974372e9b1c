/*
 * Runs the consulting-room list on the home screen. The view is built once, then reloadRooms
 * fetches the doctor's newest rooms and fills the rooms list that the adapter displays.
 * Pull-to-refresh calls reloadRooms again. A row tap fetches that room's details and starts the
 * chat activity. After each successful load, the unread counts of the rooms' group conversations
 * decide the tab badge. The adapter, refresh layout and rooms list are shared by these paths,
 * which is why reloadRooms checks that the view exists first.
 */
package com.elviro.annetconsultation.fragment.consultingroom;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.adapter.ConsultingRoomAdapter;
import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.engine.ConsultApi;
import com.elviro.annetconsultation.fragment.BaseFragment;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.StatusBarUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.recycle.EmptyViewObserver;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页第一个tab：诊室
 * MainActivity shows it at position 0 and calls reloadRooms each time the tab is selected: the doctor's
 * consulting rooms (online inquiries) from ConsultApi; a tap opens the room's chat, the search icon searches
 * rooms. Unread messages in any room light the tab's badge.
 */
public class ConsultingRoomFragment extends BaseFragment {

    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    private ConsultingRoomAdapter adapter;
    /**
     * Passed to the adapter once, then cleared and refilled in place so the adapter keeps seeing
     * the same list.
     */
    private final List<ConsultingRoomBean> rooms = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_consulting_room, container, false);
            StatusBarUtils.fitStatusBar(getActivity(), rootView.findViewById(R.id.consulting_room_nav_view));
            initViews();
            // First load happens here; later loads come from pull-to-refresh or outside calls.
            reloadRooms();
        }
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.iv_consulting_room_search).setOnClickListener(this::showSearch);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                reloadRooms();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The room list is one page; there is nothing more to load.
                refreshLayout.finishLoadmore();
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.rv_consulting_room);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ConsultingRoomAdapter(rooms);
        adapter.setItemClickListener(this::openRoom);
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new EmptyViewObserver(recyclerView, rootView.findViewById(R.id.ll_no_data)));
    }

    private void showSearch(View v) {
        if (getFragmentManager() == null) {
            return;
        }
        // Reuses a search dialog already registered under this tag instead of creating a second
        // one.
        Fragment fragment = getFragmentManager().findFragmentByTag("SearchConsultingFragment");
        if (fragment == null) {
            fragment = new SearchConsultingFragment();
        }
        ((SearchConsultingFragment) fragment).show(getFragmentManager(), "SearchConsultingFragment");
    }

    /**
     * 重新加载诊室列表
     */
    public void reloadRooms() {
        // Guards calls made before the view is created, when refreshLayout and adapter are still
        // null.
        if (rootView == null) {
            return;
        }
        DoctorInfo info = UserSession.getNetHospitalUserInfo() == null ? null : UserSession.getNetHospitalUserInfo().getInfo();
        // A missing user, missing info or blank doctor id stops the refresh spinner and skips the
        // request.
        if (info == null || CommonUtil.isBlank(info.getDoctorId())) {
            LogUtils.logMessage("医生id为空");
            refreshLayout.finishRefreshing();
            return;
        }
        ConsultApi.getNewestConsultingRooms(info.getDoctorId(), null, new ValueCallBack<List<ConsultingRoomBean>>() {
            @Override
            public void onSuccess(List<ConsultingRoomBean> value) {
                // Refresh stops first in both callbacks so the spinner ends whichever way the
                // request finishes.
                refreshLayout.finishRefreshing();
                rooms.clear();
                // A null result is treated as no rooms, leaving the list empty.
                if (value != null) {
                    rooms.addAll(value);
                }
                adapter.notifyDataSetChanged();
                // The badge is recomputed only after a successful load; on error the old badge
                // stays.
                showUnreadBadge();
            }

            @Override
            public void onError(int code, String message) {
                // On error the previous rooms stay on screen and only a toast is shown.
                refreshLayout.finishRefreshing();
                ToastUtils.showToast(CommonUtil.getStringRes(R.string.consulting_room_load_failed));
            }
        });
    }

    private void openRoom(int position) {
        // Rows without a ConsultingRoom are ignored, and no dialog is shown for them.
        ConsultingRoom room = rooms.get(position).getConsultingRoom();
        if (room == null) {
            return;
        }
        // The waiting dialog is dismissed in both callbacks; a successful response of another type
        // closes it without opening chat.
        DialogUtil.showWaitingDialog(getActivity());
        ConsultApi.getConsultingRoomDetails(room.getConsultingRoomNo(), new ResponseCallBack() {
            @Override
            public void failCallBack(String message) {
                DialogUtil.dismissAll();
                ToastUtils.showToast(message);
            }

            @Override
            public void successCallBack(Object response) {
                DialogUtil.dismissAll();
                // getContext is null once the fragment is detached, so the chat is then skipped.
                if (response instanceof ConsultingRoomBean && getContext() != null) {
                    ConsultingChatActivity.start(getContext(), (ConsultingRoomBean) response);
                }
            }
        });
    }

    /** 有未读消息的诊室时，诊室tab显示红点 */
    private void showUnreadBadge() {
        // Sums the unread counts of each room's group conversation from the IM SDK, and rooms with
        // a blank group id add nothing. For example, rooms with 2 and 0 unread give 2, which
        // lights the badge at tab index 0.
        long unread = 0;
        for (ConsultingRoomBean bean : rooms) {
            ConsultingRoom room = bean.getConsultingRoom();
            if (room != null && !CommonUtil.isBlank(room.getGroupId())) {
                unread += TIMManager.getInstance().getConversation(TIMConversationType.Group, room.getGroupId()).getUnreadMessageNum();
            }
        }
        // Only a MainActivity host has the tab badge, so other hosts get nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTabNewMessageVisible(0, unread > 0);
        }
    }
}
