/*
 * Loads the consultation's electronic record entries in the background, groups them by group id,
 * and shows the groups in a horizontal bar above a list of the selected group's entries.
 * onCreateView inflates the layout once and calls loadEmrList. loadEmrList binds the views and
 * adapters, then runs an AsyncTask that, in mode 1, first refreshes remote data through
 * CdsRequestManager, then reads entries from AdviceDataManager and builds EMRGroup objects.
 * onPostExecute fills the shared groups list and copies the selected group's entries into
 * emrListBeans, the two lists the adapters render. Showing the fragment again reloads; tapping a
 * group swaps the entries, and tapping an entry opens NewEmrActivity.
 */
package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.NewEmrActivity;
import com.elviro.annetconsultation.adapter.EmrGroupAdapter;
import com.elviro.annetconsultation.adapter.EmrListAdapter;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.EMRGroup;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.request.AdviceDataManager;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.request.DataRefreshState;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ListLoadingHelper;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.HorizontalListView;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会诊查看电子病历列表
 */
public class HoloMedicalEmrListFragment extends ConsultationMedicalBaseFragment implements View.OnClickListener, ConsultationMedicalMainActivity.ScreenTaskListener, AdapterView.OnItemClickListener {

    /**
     * Inflated once and reused across onCreateView calls, so views, adapters and loaded data
     * survive; onHiddenChanged treats null as nothing built yet.
     */
    private View rootView;
    private HorizontalListView groupListView;
    private ListView listView;
    private TextView noDataView;
    private EmrListAdapter emrAdapter;
    private EmrGroupAdapter groupAdapter;
    private ConsultationMedicalMainActivity mainActivity;
    /**
     * Backing list of emrAdapter, cleared and refilled in place by selectGroup, so the adapter
     * keeps the same instance.
     */
    private final List<EmrListBean> emrListBeans = new ArrayList<>();
    /**
     * Backing list of groupAdapter, replaced in place in onPostExecute; the background task builds
     * its own local list of the same name, so this one is only changed on the main thread.
     */
    private final List<EMRGroup> groups = new ArrayList<>();
    private int selectedGroupIndex = 0;
    /**
     * 1 when the SAMESCREENMODE argument is positive, else 0; it decides whether a load first
     * refreshes remote data, and it is passed to getEmrList and to NewEmrActivity.
     */
    private int consultationMode = 0;
    /**
     * Starts true; while true a load shows the waiting dialog, refreshes in mode 1 and applies its
     * result. After a non-empty load it becomes the negation of DataRefreshState.isFinished(), and
     * once false, later loads neither show the dialog, refresh, nor change the views.
     */
    private boolean isActive = true;
    private Consultation consultation;
    private AsyncTask<Object, Object, List<EMRGroup>> loadTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and loads; later calls return the same view without
        // reloading.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_consultation_emr_list, container, false);
            mainActivity = (ConsultationMedicalMainActivity) getActivity();
            Bundle _bundle = getArguments();
            instanceCount = _bundle.getInt("SAMESCREENMODE", 0);
            consultation = (Consultation) _bundle.getSerializable("consultation");//获取记住的会诊信息
            consultationMode = instanceCount > 0 ? 1 : 0;
            loadEmrList(rootView);
        }
        return rootView;
    }

    /**
     * Each call rebinds the views and starts a new task; the anonymous task keeps an implicit
     * reference to the fragment, which the annotation silences.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadEmrList(final View view) {
        // Runs on every reload, creating new adapters over the same groups and emrListBeans lists.
        initViews(view);
        loadTask = new AsyncTask<Object, Object, List<EMRGroup>>() {
            @Override
            protected void onPreExecute() {
                //显示加载框
                if (isActive) {
                    DialogUtil.showWaitingDialog(getHostActivity());
                }
            }

            @Override
            protected List<EMRGroup> doInBackground(Object... params) {
                // Mode 1 refreshes remote data before reading and stores the success flag in
                // DataRefreshState; a cdsVersion of 2.0 or more uses requestDataV2, while e.g. 1.5
                // uses requestData with the parsed patient sno type.
                if (1 == consultationMode) {
                    if (isActive) {
                        CdsRequestManager mCdsRequestManager = CdsRequestManager.getInstance();
                        double cdsVersion = consultation.getCdsVersion();
                        int snoType = CommonUtil.parseInt(consultation.getPatientSnoType());
                        DataRefreshState.setRequestSuccess((cdsVersion >= 2.0 ?
                                mCdsRequestManager.requestDataV2("", 1) :
                                mCdsRequestManager.requestData(snoType, "", 1)).isRequestSuccess());
                    }
                }
                AdviceDataManager aData = AdviceDataManager.getInstance();
                List<EmrListBean> emrList = aData.getEmrList(consultationMode, "-1");
                List<EMRGroup> groups = new ArrayList<>();
                // Grouping through a HashMap leaves group order arbitrary, which is why
                // onPostExecute sorts; entries sharing an id keep their list order, and a null
                // GROUPID forms its own group since HashMap accepts null keys.
                Map<String, List<EmrListBean>> groupMap = new HashMap<>();
                for (EmrListBean emr : emrList) {
                    String groupId = emr.getGROUPID();
                    if (groupMap.containsKey(groupId)) {
                        groupMap.get(groupId).add(emr);
                    } else {
                        List<EmrListBean> list = new ArrayList<>();
                        list.add(emr);
                        groupMap.put(groupId, list);
                    }
                }
                // Each list in the map was created with one entry, so get(0) always has an element
                // for the name; the count is the entry count as a string, e.g. ids A, B, A give A
                // count "2" and B count "1".
                for (Map.Entry<String, List<EmrListBean>> entry : groupMap.entrySet()) {
                    EMRGroup group = new EMRGroup();
                    List<EmrListBean> eList = entry.getValue();
                    group.setEmrlistBeans(eList);
                    group.setGroupId(entry.getKey());
                    group.setCount(group.getEmrlistBeans().size() + "");
                    group.setGroupName(group.getEmrlistBeans().get(0).getGROUPNAME());
                    groups.add(group);
                }
                return groups;
            }

            @Override
            protected void onPostExecute(List<EMRGroup> eMRGroups) {
                // A cancelled task or an inactive fragment leaves the views untouched, but the
                // dialog is still dismissed below.
                if (!isCancelled() && isActive) {
                    // Cleared first so new groups fully replace old ones; in the empty branch the
                    // group bar is hidden rather than redrawn.
                    groups.clear();
                    if (eMRGroups != null && eMRGroups.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        groupListView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);

                        CommonUtil.sortGroups(eMRGroups);
                        // selectedGroupIndex is the position last tapped in the group bar. It is
                        // applied after sorting, so the same position stays selected across
                        // reloads while it still exists; otherwise the first group is selected.
                        if (selectedGroupIndex >= eMRGroups.size()) {
                            selectedGroupIndex = 0;
                        }
                        eMRGroups.get(selectedGroupIndex).setSelected(true);
                        groups.addAll(eMRGroups);
                        groupAdapter.notifyDataSetChanged();
                        selectGroup(selectedGroupIndex);
                        isActive = !DataRefreshState.isFinished();
                    } else {
                        listView.setVisibility(View.GONE);
                        groupListView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                        LogUtils.logMessage("获取病历数据失败");
                    }
                }
                //关闭加载框
                DialogUtil.dismissAll();
            }
        }.execute();
    }

    /**
     * Both lists send taps to this fragment's onItemClick, which tells them apart by view id; the
     * no-data text depends on the application's foreground flag at bind time.
     */
    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_emr_list);
        groupListView = (HorizontalListView) view.findViewById(R.id.hl_eml_list_up);
        noDataView = (TextView) view.findViewById(R.id.tv_emr_list_no_data);
        listView.setOnItemClickListener(this);
        groupListView.setOnItemClickListener(this);
        if(CCPApplication.getInstance().getForegroundFlag()){
            UiUtils.setTextSafe(noDataView, CommonUtil.getStringRes(R.string.consultation_no_data));
        }else{
            UiUtils.setTextSafe(noDataView, CommonUtil.getStringRes(R.string.current_no_data));
        }

        emrAdapter = new EmrListAdapter(getActivity(), emrListBeans, R.layout.item_emr_list);
        listView.setAdapter(emrAdapter);
        groupAdapter = new EmrGroupAdapter(getHostActivity(), groups, R.layout.item_emr_group_type);
        groupListView.setAdapter(groupAdapter);
    }


    /**
     * Unmarks every group so that after a tap only the newly chosen one is highlighted.
     */
    private void clearGroupSelection(List<EMRGroup> groups) {
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setSelected(false);
        }
    }

    /**
     * Marks the group at index and shows its entries: that group's own list is sorted in place
     * with CommonUtil.sortEmrList, then copied into emrListBeans. Other groups' flags are left
     * alone, so callers clear them first (onItemClick) or pass freshly built groups
     * (onPostExecute); index must lie within groups.
     */
    private void selectGroup(int index) {
        EMRGroup group = groups.get(index);
        group.setSelected(true);
        groupAdapter.notifyDataSetChanged();
        //显示当前类病历
        if (group != null) {
            emrListBeans.clear();
            List<EmrListBean> eList = group.getEmrlistBeans();
            CommonUtil.sortEmrList(eList);
            emrListBeans.addAll(eList);
            emrAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Cancelling an unfinished load makes AsyncTask skip onPostExecute, so the waiting dialog it
     * may have opened is dismissed here instead.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            DialogUtil.dismissAll();
        }
        super.onDestroy();
    }

    /**
     * Every time the fragment becomes visible after its view exists, the whole list is reloaded;
     * hiding only logs.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.logMessage(hidden ? "隐藏" : "显示");
        if (rootView == null) {
            return;
        }
        if (!hidden) {
            loadEmrList(rootView);
        }
    }

    @Override
    public void onScreenTask(ScreenTask task) {
        LogUtils.logMessage("HoloMedicalEmrFragment :" + task.toString());

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.hl_eml_list_up) {
            // Stored even when groups is empty, so the next reload tries to reselect this
            // position.
            selectedGroupIndex = position;
            if (groups != null && groups.size() > 0) {
                clearGroupSelection(groups);
                selectGroup(position);
            }
            return;
        }
        if (parent.getId() == R.id.lv_emr_list) {
            if (emrListBeans != null) {
                // position indexes emrListBeans, the same list the adapter renders, so it maps to
                // the tapped row.
                EmrListBean bean = emrListBeans.get(position);
                if (bean != null) {
                    String emrId = bean.getEMRID();
                    String emrName = bean.getEMRNAME();
                    Intent intent = new Intent();
                    intent.putExtra("EMRID", emrId);
                    intent.putExtra("EMRNAME", emrName);
                    intent.putExtra("consultationMode", consultationMode);
                    intent.setClass(getActivity(), NewEmrActivity.class);
                    getActivity().startActivity(intent);
                }
            } else {
                LogUtils.logMessage("emrListBean is null");
            }
        }
    }

    /**
     * Screen-task registration is paired with onResume, so this fragment receives screen tasks
     * only while resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mainActivity != null) {
            mainActivity.screenTaskListeners.remove(this);
        } else {
            LogUtils.logMessage("HoloMedicalEmrFragment onPause() consultationMedicalMainActivity is null");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null) {
            mainActivity.screenTaskListeners.add(this);
        } else {
            LogUtils.logMessage("HoloMedicalEmrFragment onResume()  consultationMedicalMainActivity is null");
        }
        // A new ListLoadingHelper is attached to the entry list on every resume, with the current
        // user label and the two 1000 arguments.
        ListLoadingHelper helper = new ListLoadingHelper();
        helper.attach(getHostActivity(), listView, UserSession.getUserLabel(), 1000, 1000);
    }


}
