/*
 * Builds the order form for one non-drug item inside DrugDetailActivity and turns the filled-in
 * form into a submission. The constructor seeds a RecipeDetail from the item and the cached
 * patient. initView then binds the widgets, wires the sample, usage and department pickers, and
 * calls initData. initData preselects an executing department and a default sample, looking each
 * up in DictionaryWeakCache and fetching it when the cache is empty. Picker results arrive through
 * the callbacks passed to the activity or through onSelectString, and both paths write the same
 * usage, sample and department fields. commit copies those fields and the typed values into the
 * RecipeDetail, validates it, derives a FeeDetail from it and hands both to the activity.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.commit.FeeDetail;
import com.elviro.annetconsultation.bean.commit.RecipeDetail;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DepartmentInfo;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.data.BackstageInterface;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.data.DictionaryWeakCache;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.utils.XmlUtil;

class ExperimentHolder extends BaseHolder<NonDrugInfo> {

    private final DrugDetailActivity activity;
    /**
     * One instance is reused for every commit. A field that a later commit does not overwrite
     * keeps its earlier value, for example qty when the typed quantity fails to parse.
     */
    private final RecipeDetail mRecipeDetail = new RecipeDetail();
    private final FeeDetail mFeeDetail = new FeeDetail();

    private LinearLayout ll_quantity;
    private LinearLayout ll_quantity_unit;
    private LinearLayout ll_sample;
    private LinearLayout ll_usage;
    private LinearLayout ll_department;

    private EditText ev_add_remark;
    private EditText ev_quantity;

    private TextView tv_item_name;
    private TextView tv_item_tip;
    private TextView tv_quantity_unit;
    private TextView tv_sample;
    private TextView tv_usage;
    private TextView tv_department;

    private CheckBox cb_urgent;

    /**
     * Usage and sample stay null until they are preset or picked, while initData always sets
     * department. commit copies only the choices that are not null.
     */
    private CodeName usage;
    private DepartmentInfo department;
    private CodeName sample;

    ExperimentHolder(DrugDetailActivity activity, NonDrugInfo data, CodeName mItemType) {
        super(activity, R.layout.activity_drug_detail_from_experiment, data, mItemType.getName());
        this.activity = activity;
        PatientBean patientBean = CachePatientData.getPatientBean();
        mRecipeDetail.initData(mData, patientBean);

    }

    @Override
    protected void initView() {
        // 项目名称
        tv_item_name = activity.findViewById(R.id.tv_item_name);
        ViewTools.setTextViewText(tv_item_name, mData.getItemName());
        // 单价和包装单位
        tv_item_tip = activity.findViewById(R.id.tv_item_tip);
        ViewTools.setTextViewText(tv_item_tip, mData.getPrice() + "元/" + mData.getUnit());

        ev_quantity = activity.findViewById(R.id.ev_quantity);
        ll_quantity = activity.findViewById(R.id.ll_quantity);
        tv_quantity_unit = activity.findViewById(R.id.tv_quantity_unit);
        ViewTools.setTextViewText(tv_quantity_unit, mData.getUnit());
        ll_quantity_unit = activity.findViewById(R.id.ll_quantity_unit);

        tv_sample = activity.findViewById(R.id.tv_sample);
        ll_sample = activity.findViewById(R.id.ll_sample);
        // No callback is passed for the sample. Within this class the sample field is therefore
        // set only by initData's preset and by onSelectString.
        ll_sample.setOnClickListener(v -> activity.showSample());

        tv_usage = activity.findViewById(R.id.tv_usage);
        ll_usage = activity.findViewById(R.id.ll_usage);
        // The callback stores the chosen CodeName and shows its name.
        ll_usage.setOnClickListener(v -> activity.showUsage(data -> {
            usage = data;
            ViewTools.setTextViewText(tv_usage,data.getName());
        }));
        tv_department = activity.findViewById(R.id.tv_department);
        ll_department = activity.findViewById(R.id.ll_department);
        ll_department.setOnClickListener(v -> activity.showDepartment(data -> {
            department = data;
            ViewTools.setTextViewText(tv_department,data.getDeptName());
        }));
        cb_urgent = activity.findViewById(R.id.cb_urgent);

        ev_add_remark = activity.findViewById(R.id.ev_add_remark);

        // initData must run after the lookups above because it writes into tv_department and
        // tv_sample.
        initData();
    }

    private void initData() {
        // The execute code may hold several codes separated by '|', and only the first is used, so
        // "A|B" gives "A". With no code, the user's own department is the default.
        String second = mData.getExecuteCode();
        if (StringUtil.StringisEmpty(second)) {
            this.department = new DepartmentInfo(CacheUser.getDepartmentName(), CacheUser.getDepartmmentCode());
            ViewTools.setTextViewText(tv_department,this.department.getDeptName());
        } else {
            String[] split = second.split("\\|");
            second = split[0];
            this.department = new DepartmentInfo("", second);
            // Until a dictionary match is found, the label shows the bare code because the name is
            // not known yet.
            ViewTools.setTextViewText(tv_department,this.department.getDeptCode());
        }
        // The department list is also stored on the activity. onSelectString indexes into that
        // list for request type 1004.
        activity.mDepartmentData = DictionaryWeakCache.getDepartmentInfoCache();
        if (activity.mDepartmentData != null) {
            for (DepartmentInfo mDepartmentDatum : activity.mDepartmentData) {
                // Matching is by code against the first segment. When no entry matches, the
                // department keeps the value set above.
                if (mDepartmentDatum.getDeptCode().equals(second)) {
                    this.department = mDepartmentDatum;
                    ViewTools.setTextViewText(tv_department, this.department.getDeptName());
                    break;
                }
            }
        } else {

            // On a cache miss the list is fetched asynchronously, cached, and matched against the
            // current department's code. The label changes only when the response arrives.
            BackstageInterface.request("PROC_GET_COM_DEPARTMENT", (isSuccess, response) -> {
                if (isSuccess) {
                    activity.mDepartmentData = XmlUtil.parseDepartmentInfo(response);
                    DictionaryWeakCache.cacheDepartmentInfoCache(activity.mDepartmentData);
                    for (DepartmentInfo mDepartmentDatum : activity.mDepartmentData) {
                        if (mDepartmentDatum.getDeptCode().equals(this.department.getDeptCode())) {
                            this.department = mDepartmentDatum;
                            ViewTools.setTextViewText(tv_department, this.department.getDeptName());
                            break;
                        }
                    }
                } else {
                    ToastUtil.showMessage("获取部位数据失败");
                }
            });
        }
        // The sample is looked up only when the item names a default. Otherwise sample stays null
        // until picked, and commit refuses to submit without it.
        activity.mSampleData = DictionaryWeakCache.getSampleCache();
        if (!StringUtil.StringisEmpty(this.mData.getDefaultSample())) {
            if (activity.mSampleData != null) {
                for (CodeName codeName : activity.mSampleData) {
                    if (codeName.getCode().equals(mData.getDefaultSample())) {
                        this.sample = codeName;
                        ViewTools.setTextViewText(tv_sample, codeName.getName());
                        break;
                    }
                }
            } else {
                // Unlike the department fetch, this one shows a progress dialog. The dialog is
                // closed first in the callback, so it goes away on both success and failure.
                CommandTools.showProgressDialog(activity);
                BackstageInterface.request("LABSAMPLE", (isSuccess, response) -> {
                    CommandTools.closeProgressDialog();
                    if (isSuccess) {
                        activity.mSampleData = XmlUtil.parseCodeName(response);
                        DictionaryWeakCache.cacheSampleCache(activity.mSampleData);
                        for (CodeName codeName : activity.mSampleData) {
                            if (codeName.getCode().equals(this.mData.getDefaultSample())) {
                                this.sample = codeName;
                                ViewTools.setTextViewText(tv_sample, codeName.getName());
                                break;
                            }
                        }
                    } else {
                        ToastUtil.showMessage("获取部位数据失败");
                    }
                });
            }
        }
    }

    @Override
    public void onSelectString(int selectPosition, String value, int requestType) {
        // selectPosition indexes the activity's dictionary list for the request type, so that list
        // must be the one the picker showed. The label takes the passed text, while the field
        // takes the list entry.
        super.onSelectString(selectPosition, value, requestType);
        switch (requestType) {
            case 1005:
                ViewTools.setTextViewText(tv_usage, value);
                usage = activity.mUsageData.get(selectPosition);
                break;
            case 1002:
                ViewTools.setTextViewText(tv_sample, value);
                sample = activity.mSampleData.get(selectPosition);
                break;
            case 1004:
                department = activity.mDepartmentData.get(selectPosition);
                ViewTools.setTextViewText(tv_department, value);
                break;
        }
    }

    @Override
    protected void commit() {
        String quantity = ev_quantity.getText().toString();
        String quantityUnit = mData.getUnit();
        boolean isUrgent = cb_urgent.isChecked();
        String addRemark = ev_add_remark.getText().toString();
        // A quantity that does not parse as a double is ignored here. The check below parses the
        // same text again and rejects it.
        try {
            mRecipeDetail.setQty(Double.valueOf(quantity));
        } catch (Exception ignored) {
        }
        if (usage != null) {
            mRecipeDetail.setUsage_code(usage.getCode());
            mRecipeDetail.setUsage_name(usage.getName());
        }
        if (sample != null) {
            mRecipeDetail.setLab_type(sample.getName());
        }
        if (department != null) {
            mRecipeDetail.setExec_dpcd(department.getDeptCode());
            mRecipeDetail.setExec_dpnm(department.getDeptName());
        }
        // The urgent flag is sent as "1" when checked and "0" otherwise.
        mRecipeDetail.setEmc_flag(isUrgent ? "1" : "0");
        mRecipeDetail.setRemark(addRemark);
        mRecipeDetail.setItem_unit(quantityUnit);
        // Nothing is sent unless validation passes. FeeDetail is derived from the completed
        // RecipeDetail, so it must be built after all the setters above.
        if (checkDrugCanCommit(mData, mRecipeDetail)) {
            mFeeDetail.initData(mRecipeDetail);
            activity.commitRequest(mRecipeDetail, mFeeDetail, null);
        }
    }

    private boolean checkDrugCanCommit(NonDrugInfo mData, RecipeDetail order) {
        try {
            // The quantity must be a positive whole number. "2" passes, and "0" or "-1" gives the
            // zero message. Empty text or a decimal such as "1.5" fails Integer parsing and gives
            // the empty message.
            Integer num = Integer.valueOf(ev_quantity.getText().toString());
            if (num <= 0) {
                ToastUtil.showMessage("不能为0！");
                return false;
            }
        } catch (Exception ex) {
            ToastUtil.showMessage("总量不能为空！");
            return false;
        }
        // The sample and the executing department are read from the order, so commit must have
        // copied them onto it first.
        if (StringUtil.StringisEmpty(order.getLab_type())) {
            ToastUtil.showMessage("样本不能为空！");
            return false;
        }
        if (StringUtil.StringisEmpty(order.getExec_dpcd())) {
            ToastUtil.showMessage("执行科室不能为空！");
            return false;
        }
        return true;
    }

}
