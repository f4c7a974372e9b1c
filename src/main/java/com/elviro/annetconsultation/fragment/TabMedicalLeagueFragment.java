/*
 * Hosts a WebView and a list of league members. When an EventBus ItemHolder with value 3 arrives,
 * it opens a full-screen popup listing specialist unions loaded from AcademicManager. Picking a
 * union posts an ItemHolder with the union's name, copies that union's members into the member
 * list and closes the popup. The fragment registers with EventBus in onCreateView and unregisters
 * in onDestroy. It forwards pause and resume to the WebView and switches the window's fullscreen
 * flags when the orientation changes.
 */
package com.elviro.annetconsultation.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elviro.annetconsultation.adapter.LeagueMemberAdapter;
import com.elviro.annetconsultation.adapter.LeagueUnionAdapter;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LeagueMemberBean;
import com.elviro.annetconsultation.bean.LeagueUnionBean;
import com.elviro.annetconsultation.engine.AcademicManager;
import com.elviro.annetconsultation.engine.event.ItemHolder;
import com.elviro.annetconsultation.engine.event.ValueEvent;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.popup.PopupBuilder;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * TabMedicalLeagueFragment <医联>
 */
public class TabMedicalLeagueFragment extends BaseFragment {

    /**
     * Kept across view recreation so the layout is inflated once; it is also the anchor the popup
     * is shown against.
     */
    private FrameLayout rootView;
    private WebView webView;
    private RelativeLayout container;
    /**
     * Null until showPopup first runs; a new popup is built each time it opens.
     */
    private PopupBuilder popupWindow;
    private LeagueUnionAdapter leagueAdapter; // 专科联盟Adapter
    private LeagueMemberAdapter memberAdapter; // 成员Adapter
    /**
     * These lists are final and shared with the adapters, so updates clear and refill them in
     * place instead of replacing them.
     */
    private final List<LeagueUnionBean> unions = new ArrayList<>(); // 专科联盟
    private final List<LeagueMemberBean> members = new ArrayList<>(); // 联盟中的成员

    private final List<String> departmentCodeList = new ArrayList<>();
    private final List<String> departmentNameList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.logMessage("DebugUser 会诊圈Fragment");

        // onCreateView can run more than once for one instance, so registerEventBus checks for an
        // existing registration first.
        registerEventBus();

        if (rootView == null) {
            rootView = (FrameLayout) inflater.inflate(R.layout.tab_medical_league_fragment, container, false);
            this.container = rootView.findViewById(R.id.rl_league_container);
            webView = rootView.findViewById(R.id.wv_league);
            // The adapter wraps the members field, which selectUnion refills.
            memberAdapter = new LeagueMemberAdapter(getHostActivity(), members, R.layout.item_league_member);
            ((ListView) rootView.findViewById(R.id.lv_league_members)).setAdapter(memberAdapter);
        }
        return rootView;
    }

    private void registerEventBus() {
        // 视图重建时避免重复注册
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    /** 加载专科联盟 */
    private void loadUnions() {

        // Both callbacks use leagueAdapter, which showPopup creates before calling this method.
        AcademicManager.getInstance().fetchUnionList(new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMsg) {

                // On failure the popup list is emptied, so its empty view shows.
                unions.clear();
                leagueAdapter.notifyDataSetChanged();
            }

            @Override
            public void successCallBack(Object object) {

                // The success payload must be a List of LeagueUnionBean; an empty list leaves
                // unions empty.
                List<LeagueUnionBean> beans = (List<LeagueUnionBean>) object;
                unions.clear();
                if (beans.size() > 0) {
                    unions.addAll(beans);
                }
                leagueAdapter.notifyDataSetChanged();
            }
        });
    }

    /** 显示<专科联盟>リスト */
    private void showPopup() {

        // Returns early if a popup is already showing, so repeated events do not stack popups.
        if (popupWindow != null && popupWindow.isShowing()) return;

        // The local popupWindow and rootView shadow the fields; the this-qualified names below
        // refer to the fragment's own fields.
        View popupWindow = LayoutInflater.from(getHostActivity()).inflate(R.layout.leagues_popup_window, null);
        LinearLayout rootView = (LinearLayout) popupWindow.findViewById(R.id.ll_leagues_popup_root);
        ImageView backView = (ImageView)popupWindow.findViewById(R.id.iv_leagues_back);

        ListView lvDepartment = (ListView) popupWindow.findViewById(R.id.lv_leagues_popup_list);

        LinearLayout emptyView = (LinearLayout) popupWindow.findViewById(R.id.ll_leagues_list_no_context_view);
        lvDepartment.setEmptyView(emptyView);

        // Popup
        rootView.setOnClickListener(this::onPopupRootClick);
        lvDepartment.setOnItemClickListener(this::onUnionItemClick);

        // Created once and reused by later popups, since it always wraps the same unions list.
        if (leagueAdapter == null) {
            leagueAdapter = new LeagueUnionAdapter(getHostActivity(), unions, R.layout.item_leagues);
        }

        lvDepartment.setAdapter(leagueAdapter);
        backView.setOnClickListener(this::onPopupBackClick);

        // 创建专科联盟popupWindow
        PopupBuilder.Builder builder = new PopupBuilder.Builder(getHostActivity());
        builder.setView(popupWindow);
        builder.setSize(-1, -1);
        builder.setBackgroundAlpha(0.8f);
        builder.setAnimationStyle(R.style.AnimUp);
        this.popupWindow = builder.create();
        // Shown before loading, so the list shows its empty view until the fetch callback fills
        // it.
        this.popupWindow.showAtLocation(this.rootView, Gravity.BOTTOM, 0, 0);

        // 加载数据
        loadUnions();
    }

    /** 关闭弹出窗 */
    private void dismissPopup() {
        // Safe to call when no popup was ever created or when it is already closed.
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    /** 点击弹窗外部 */
    private void onPopupRootClick(View view) {

        dismissPopup();
    }

    /** 返回 */
    private void onPopupBackClick(View view) {

        dismissPopup();
    }

    /** 点击专科联盟 */
    private void onUnionItemClick(AdapterView adapterView, View view, int position, long id) {

        selectUnion(position);
    }

    /** 专科被选中 */
    private void selectUnion(int position) {

        // Ignores positions that are negative or past the end, and an empty list; for example,
        // position 2 with 2 unions returns here.
        if (unions == null) return;
        int unionsSize = unions.size();
        if (position < 0) return;
        if (unionsSize < 1) return;
        if (position >= unionsSize) return;

        // 获取<专科成员>
        List<LeagueMemberBean> members = unions.get(position).getMembers();
        // The local members shadows the field; this.members is the list the member adapter shows.
        String unionName = unions.get(position).getUnionName();

        // 发送联盟名称
        EventBus.getDefault().post(new ItemHolder(unionName));
        // 更新成员Adapter数据
        this.members.clear();
        // A null or empty member list leaves the shown list empty.
        if (members != null && members.size() > 0) {
            this.members.addAll(members);
        }
        memberAdapter.notifyDataSetChanged();

        dismissPopup();
    }

    // 点击显示专科联盟
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ItemHolder holder) {
        // The value is unboxed as an int, so it must be an Integer; only 3 opens the popup, and
        // other values do nothing.
        int flag = (int) holder.getValue();
        if (flag == 3) {
            showPopup();
        }
    }

    // 屏幕方向切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the status bar; landscape hides it with the fullscreen flag. Each case
        // first clears the opposite flag so the two never stay set together.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ValueEvent event) {
        event.getValue();
        throw null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // webView is set in onCreateView, so this relies on the view having been created first.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {

        // The WebView is detached from its container before destroy, because WebView.destroy
        // expects a view that is no longer attached.
        container.removeView(webView);
        webView.removeAllViews();
        webView.destroy();

        // Unregistered here rather than when the view is destroyed, matching a registration that
        // survives view recreation.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
