/*
 * Patient search screen for one hospital and one search type (inpatient, discharged or
 * outpatient), both read from the arguments set by newInstance. Typed text reaches the presenter
 * through doSearch, or through live search while typing for inpatients, and results come back
 * through showPatients into the list shared with the adapter. Outpatient and discharged searches
 * also send the chosen criterion and time range from two selectors, which alternate with a
 * collapsed summary row. Tapping a result saves it as the focus patient and hands it to the host
 * SearchPatientActivity. Arguments must be read before the views are built, because view setup
 * depends on the search type.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.searchpatient.SearchPatientActivity;
import com.elviro.annetconsultation.adapter.PatientListAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.FeatureSwitch;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.annetconsultation.view.SelectionConditionView;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class SearchPatientFragment extends Fragment implements SearchPatientView {
    private View rootView;
    private NewHospitalBean hospital;//当前医院
    private SearchType searchType;// 搜索类型 住院/出院/门诊
    private SearchPatientPresenter presenter;
    private EditText searchInput;//输入框
    private TextView searchOrCancelButton;//取消或搜索
    private LinearLayout extendLayout;//已选条件展示布局
    private TextView extendText1;//已选条件1
    private TextView extendText2;//已选条件2
    private SelectionConditionView conditionSelector;//搜索条件选择框
    private SelectionConditionView timeSelector;//时间区间条件选择框
    private RecycleEmptyView patientRecycler;//结果列表
    private final List<PatientBean> patients = new ArrayList<>();
    private PatientListAdapter adapter;
    /**
     * Criterion labels; left null for inpatient search because initConditions is not run, which
     * updateConditionViews relies on.
     */
    private List<String> conditionNames;
    /**
     * Time range labels; the label at index i is sent as time code i + 1.
     */
    private List<String> timeRangeNames;

    /**
     * 搜索类型
     */
    public enum SearchType {
        /**
         * 住院
         */
        InHospital,
        /**
         * 出院
         */
        LeaveHospital,
        /**
         * 门诊
         */
        Outpatient
    }

    /**
     * 更新选中的搜素条件显示
     */
    private void updateConditionViews() {
        // Collapses both selectors and shows the one-line summary in their place.
        conditionSelector.setVisibility(View.GONE);
        timeSelector.setVisibility(View.GONE);
        if (extendLayout.getVisibility() == View.GONE) {
            extendLayout.setVisibility(View.VISIBLE);
        }
        String conditionName = "";
        String timeName = "";
        // For inpatient search the lists stay null and both summary texts become empty. Otherwise
        // the labels at the selected indices are shown; for example, indices 1 and 0 give the
        // admission number label and the half-year label.
        if (conditionNames != null && timeSelector != null) {
            conditionName = conditionNames.get(conditionSelector.getSelectViewIndex());
            timeName = timeRangeNames.get(timeSelector.getSelectViewIndex());
        }
        extendText1.setText(conditionName);
        extendText2.setText(timeName);
    }

    /**
     * 读取参数
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        // Without arguments, hospital and searchType stay null.
        if (bundle == null) {
            return;
        }
        hospital = (NewHospitalBean) bundle.getSerializable("HOSPITAL_KEY");
        searchType = (SearchType) bundle.getSerializable("SEARCH_TYPE");
    }

    /**
     * 初始化搜索条件
     */
    private void initConditions() {
        conditionNames = new ArrayList<>();
        // Order matters: the selector index picks the label by position, and that label string is
        // what doSearch sends as the search type.
        conditionNames.add(getString(R.string.name));
        conditionNames.add(getString(R.string.admission_number));
        conditionNames.add(getString(R.string.patient_number));
        conditionNames.add(getString(R.string.id_number));
        conditionNames.add(getString(R.string.phone_number));
        conditionSelector.setConditions(conditionNames);
        conditionSelector.setTitle(getString(R.string.search_criteria));
        //搜索时间条件
        timeRangeNames = new ArrayList<>();
        // Order matters: positions 0 to 3 are sent as time codes "1" to "4".
        timeRangeNames.add(getString(R.string.time_range_half_year));
        timeRangeNames.add(getString(R.string.time_range_one_year));
        timeRangeNames.add(getString(R.string.time_range_two_year));
        timeRangeNames.add(getString(R.string.time_range_all));
        timeSelector.setConditions(timeRangeNames);
        timeSelector.setTitle(getString(R.string.time_range));
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        //搜索历史
        view.findViewById(R.id.tv_search_history).setOnClickListener(this::onHistoryClick);
        extendLayout = view.findViewById(R.id.ll_extend_text);
        extendText1 = view.findViewById(R.id.tv_extend_text_1);
        extendText2 = view.findViewById(R.id.tv_extend_text_2);
        final ImageView img = view.findViewById(R.id.iv_extend_img);
        View extend = view.findViewById(R.id.ll_extend);
        // Inpatient search has no criteria, so the expand control is hidden.
        if (searchType.equals(SearchType.InHospital)) {//住院搜索不显示展开图标
            extend.setVisibility(View.GONE);
        } else {
            //展开、收起搜索条件
            extend.setOnClickListener(v -> toggleExtend(img, v));
        }
        //取消或搜索
        searchOrCancelButton = view.findViewById(R.id.tv_search_or_cancel);
        searchOrCancelButton.setOnClickListener(this::onSearchOrCancelClick);
        //输入框
        searchInput = view.findViewById(R.id.et_search_input);
        //处理键盘回车
        searchInput.setOnKeyListener((v, keyCode, event) -> onSearchKey(v, keyCode, event));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String desc = searchInput.getText().toString().trim();
                // The button label doubles as its mode, showing cancel while the input is blank
                // and search otherwise; onSearchOrCancelClick compares this text to decide what a
                // tap does.
                if (CommonUtil.isBlank(desc)) {
                    searchOrCancelButton.setText(R.string.wechat_cancel);
                    searchOrCancelButton.setTextColor(ContextCompat.getColor(context, R.color.common_font_black));
                } else {
                    searchOrCancelButton.setText(R.string.search_str);
                    searchOrCancelButton.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    // Inpatient search runs live on each change once at least two characters are
                    // typed; other types wait for an explicit search.
                    if (desc.length() >= 2) {
                        if (searchType.equals(SearchType.InHospital)) {
                            if (searchType.equals(SearchType.InHospital)) {
                                presenter.searchInHospitalPatient(desc);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //搜索条件
        conditionSelector = view.findViewById(R.id.selection_condition);
        //时间区间
        timeSelector = view.findViewById(R.id.selection_condition_time);
        // Inpatient search shows the summary row with empty texts; the other types fill both
        // selectors with their options.
        if (searchType == SearchType.InHospital) {//住院搜索不显示搜索条件
            updateConditionViews();
        } else {
            initConditions();
        }
        //结果病人列表
        patientRecycler = view.findViewById(R.id.rv_search_patient);
        adapter = new PatientListAdapter(patients);
        patientRecycler.setLayoutManager(new LinearLayoutManager(patientRecycler.getContext()));
        patientRecycler.setAdapter(adapter);
        View emptyView = view.findViewById(R.id.ll_no_context);
        patientRecycler.setEmptyView(emptyView);
        // Follow handling is wired only for inpatient searches.
        if (searchType.equals(SearchType.InHospital)) {
            adapter.setAttentionListener(new FollowPatientHelper(this::updateConcerned));
        }
        adapter.setOnItemClickListener(this::onPatientClick);
    }

    /**
     * 点击搜索历史
     */
    private void onHistoryClick(View v) {
        // Asks the presenter for the search history, then collapses the selectors to the summary
        // row.
        presenter.initSearchHistory();
        updateConditionViews();
    }

    /**
     * 展开/收起搜索条件
     */
    private void toggleExtend(ImageView img, View v) {
        // A hidden summary means the selectors are open, so this closes them and shows the
        // summary; otherwise it hides the summary and opens both selectors. The arrow icon flips
        // to match.
        if (extendLayout.getVisibility() == View.GONE) {
            extendLayout.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.annet_nav_down_grey_small);
            updateConditionViews();
        } else {
            extendLayout.setVisibility(View.GONE);
            img.setImageResource(R.drawable.annet_nav_up_grey_small);
            conditionSelector.setVisibility(View.VISIBLE);
            timeSelector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击搜索或取消
     */
    private void onSearchOrCancelClick(View view) {
        // Decides by the label set in onTextChanged: the search label runs doSearch, and any other
        // label closes the host activity.
        if (searchOrCancelButton.getText().toString().equals(getString(R.string.search_str))) {//点击搜索按钮
            doSearch();
        } else {//点击取消按钮
            ((Activity) context).finish();
        }
    }

    /**
     * 处理键盘事件
     */
    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        // Enter is consumed on both key down and key up so the field does no other handling, but
        // the search runs only on ACTION_DOWN, once per press.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                doSearch();
            }
            return true;
        }
        return false;
    }

    private void updateConcerned(PatientBean patient, boolean concerned) {
        // concerned is true only when the server accepted the change; the row with the same
        // patient number takes the bean's new value and, if found, is redrawn.
        if (!concerned) {
            return;
        }
        if (patients.size() == 0) {
            return;
        }
        int i;
        for (i = 0; i < patients.size(); i++) {
            PatientBean bean = patients.get(i);
            if (bean.getPatientNo().equals(patient.getPatientNo())) {
                bean.setConcerned(patient.getConcerned());
                break;
            }
        }
        if (i < patients.size()) {
            adapter.notifyItemChanged(i);
        }
    }

    /**
     * 点击病人列表项
     *
     * @param position 点击的位置
     */
    private void onPatientClick(int position) {
        // Out-of-range positions are ignored.
        if (patients.size() > position) {
            PatientBean bean = patients.get(position);
            // Stores the tapped row index on the bean before it is saved as the focus patient.
            bean.setPosition(position);
            presenter.saveFocusPatient(bean);
            // Only a SearchPatientActivity host is notified; with any other host, only the focus
            // save happens.
            if (context instanceof SearchPatientActivity) {
                SearchPatientActivity patientActivity = (SearchPatientActivity) context;
                patientActivity.onPatientSelected(bean);
                switch (searchType) {
                    // Saved patient type codes are inpatient 0, outpatient 1, discharged 2, which
                    // is not the enum's declaration order.
                    case InHospital:
                        FeatureSwitch.savePatientType(0);
                        break;
                    case Outpatient:
                        FeatureSwitch.savePatientType(1);
                        break;
                    case LeaveHospital:
                        FeatureSwitch.savePatientType(2);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * 创建实例
     *
     * @param hospital   当前医院
     * @param searchType 搜索类型
     */
    public static SearchPatientFragment newInstance(NewHospitalBean hospital, SearchType searchType) {
        // Both values travel as serializable arguments and are read back in readArguments when the
        // view is first created.
        SearchPatientFragment fragment = new SearchPatientFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("HOSPITAL_KEY", hospital);
        bundle.putSerializable("SEARCH_TYPE", searchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 搜索病人
     */
    private void doSearch() {
        String desc = searchInput.getText().toString().trim();
        // Blank input shows a toast and sends nothing.
        if (CommonUtil.isBlank(desc)) {
            ToastUtils.showToast("input不能为空");
            return;
        }
        updateConditionViews();
        if (searchType.equals(SearchType.InHospital)) {//住院
            // Inpatient search needs at least two characters; shorter input only collapses the
            // selectors.
            if (desc.length() >= 2) {
                presenter.searchInHospitalPatient(desc);
            }
        } else if (searchType.equals(SearchType.Outpatient)) {//门诊
            int index = conditionSelector.getSelectViewIndex();
            String typeStr = conditionNames.get(index);
            int timeIndex = timeSelector.getSelectViewIndex();
            // Sends the criterion label and the time code; for example, the ID number label with
            // the second time option gives time code "2".
            presenter.searchOutpatient(desc, typeStr, String.valueOf(timeIndex + 1));
        } else if (searchType.equals(SearchType.LeaveHospital)) {//出院
            int index = conditionSelector.getSelectViewIndex();
            String typeStr = conditionNames.get(index);
            int timeIndex = timeSelector.getSelectViewIndex();
            presenter.searchLeaveHospitalPatient(desc, typeStr, String.valueOf(timeIndex + 1));
        }
    }

    @Override
    public BaseActivity_ getBaseActivity() {
        // Relies on the context stored in onAttach being a BaseActivity_.
        return (BaseActivity_) context;
    }

    @Override
    public void showPatients(List<PatientBean> list) {
        patients.clear();
        if (list != null) {
            // Only for this one organization code with outpatient search, results are cut to
            // patients whose doctor code equals the session doctor's; every other case keeps the
            // whole list, and a null list leaves the results empty.
            if ("12440000455350680K".equals(hospital.getOrgCode()) && SearchType.Outpatient.equals(searchType)) {
                for (PatientBean patientBean : list) {
                    if (UserSession.getDoctorCode().equals(patientBean.getDoctorCode())) {
                        patients.add(patientBean);
                    }
                }
            } else {
                patients.addAll(list);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the host-activity casts in the click handlers and in getBaseActivity.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Setup runs once: readArguments comes first because initViews branches on searchType, and
        // the presenter is built from the same searchType and hospital.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_patient, container, false);
            readArguments();
            initViews(rootView);
            presenter = new SearchPatientPresenter(searchType, hospital);
            presenter.attachView(this);
            // Called after attachView so the presenter has a view to report to.
            presenter.focusHistory();
        }
        return rootView;
    }

    protected Context context;

}
