/*
 * Builds and submits the order form for a single non-drug (surgery) item inside
 * DrugDetailActivity. initView binds the form's views through the activity, and initData fills in
 * a default executing department and body part, using dictionaries from DictionaryWeakCache or
 * fetching them from the backend when the cache is empty. Choices come back either through lambda
 * callbacks (usage, department) or through onSelectString keyed by request code, and they are
 * stored in the part, usage and department fields. commit copies the form and those fields into
 * mRecipeDetail, validates it, and passes it with the derived fee detail to
 * activity.commitRequest.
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

class SurgeryHolder extends BaseHolder<NonDrugInfo> {//手术项目
    private final DrugDetailActivity activity;
    /**
     * One instance is reused for every commit, so a value that is not overwritten keeps what the
     * previous attempt or initData set. For example, the quantity stays unchanged when the text
     * fails to parse.
     */
    private final RecipeDetail mRecipeDetail = new RecipeDetail();//提交的参数实体类
    private final FeeDetail mFeeDetail = new FeeDetail();//传入的自费信息

    private EditText ev_quantity;
    private TextView tv_item_name, tv_quantity_unit, tv_part, tv_usage, tv_department, tv_item_tip;
    private LinearLayout ll_quantity, ll_quantity_unit, ll_part, ll_usage, ll_department;
    private CheckBox cb_urgent;
    private EditText ev_add_remark;

    private CodeName part, usage;
    private DepartmentInfo department;

    SurgeryHolder(DrugDetailActivity context, NonDrugInfo surgeryData, CodeName type) {
        super(context, R.layout.activity_drug_detail_from_surger, surgeryData, type.getName());
        activity = context;
        PatientBean patientBean = CachePatientData.getPatientBean();
        // The recipe is seeded with the item and the patient cached in CachePatientData before any
        // view exists, so commit only has to add what the user entered.
        mRecipeDetail.initData(mData, patientBean);
    }

    @Override
    protected void initView() {
        // Views are looked up through the activity rather than an inflated root, so the activity
        // must already hold the surgery layout when this runs.
        tv_item_name = activity.findViewById(R.id.tv_item_name);
        ViewTools.setTextViewText(tv_item_name, mData.getItemName());
        tv_item_tip = activity.findViewById(R.id.tv_item_tip);
        // Shows price per unit, e.g. price 30 and unit "次" display as "30元/次".
        ViewTools.setTextViewText(tv_item_tip, mData.getPrice() + "元/" + mData.getUnit());
        ev_quantity = activity.findViewById(R.id.ev_quantity);

        ll_quantity = activity.findViewById(R.id.ll_quantity);
        tv_quantity_unit = activity.findViewById(R.id.tv_quantity_unit);
        ViewTools.setTextViewText(tv_quantity_unit, mData.getUnit());
        ll_quantity_unit = activity.findViewById(R.id.ll_quantity_unit);

        tv_part = activity.findViewById(R.id.tv_part);
        ll_part = activity.findViewById(R.id.ll_part);
        // The part picker has no callback; its choice arrives in onSelectString with request code
        // 1003.
        ll_part.setOnClickListener(view -> activity.showPart());
        tv_usage = activity.findViewById(R.id.tv_usage);
        ll_usage = activity.findViewById(R.id.ll_usage);
        ll_usage.setOnClickListener(view -> activity.showUsage(usageCodeName -> {
            usage = usageCodeName;
            ViewTools.setTextViewText(tv_usage, usageCodeName.getName());
        }));
        tv_department = activity.findViewById(R.id.tv_department);
        ll_department = activity.findViewById(R.id.ll_department);
        ll_department.setOnClickListener(v -> activity.showDepartment(departmentInfo -> {
            department = departmentInfo;
            ViewTools.setTextViewText(tv_department, departmentInfo.getDeptName());
        }));
        cb_urgent = activity.findViewById(R.id.cb_urgent);
        ev_add_remark = activity.findViewById(R.id.ev_add_remark);
        initData();
    }

    /**
     * Picks the defaults shown when the form opens; the network fallbacks finish asynchronously
     * and may replace the displayed text later.
     */
    private void initData() {
        String deptCode = mData.getExecuteCode();
        if (StringUtil.StringisEmpty(deptCode)) {
            // With no execute code the item runs in the logged-in user's own department.
            department = new DepartmentInfo(CacheUser.getDepartmentName(), CacheUser.getDepartmmentCode());
            ViewTools.setTextViewText(tv_department, department.getDeptName());
        } else {
            // the execute code may list several departments separated by '|'; take the first
            deptCode = deptCode.split("\\|")[0];
            department = new DepartmentInfo("", deptCode);
            // Until it is matched against the department dictionary, only the raw code is known,
            // so the code is shown in place of a name.
            ViewTools.setTextViewText(tv_department, department.getDeptCode());
        }
        activity.mDepartmentData = DictionaryWeakCache.getDepartmentInfoCache();
        if (activity.mDepartmentData != null) {
            for (DepartmentInfo departmentInfo : activity.mDepartmentData) {
                // Matches against the execute code. When that code is empty, nothing matches here
                // and the user's department stays selected.
                if (departmentInfo.getDeptCode().equals(deptCode)) {
                    department = departmentInfo;
                    ViewTools.setTextViewText(tv_department, department.getDeptName());
                    break;
                }
            }
        } else {
            BackstageInterface.request("PROC_GET_COM_DEPARTMENT", (isSuccess, response) -> {
                if (isSuccess) {
                    // The parsed list is stored on the activity and in the weak cache, so later
                    // pickers and holders can reuse it without another request.
                    activity.mDepartmentData = XmlUtil.parseDepartmentInfo(response);
                    DictionaryWeakCache.cacheDepartmentInfoCache(activity.mDepartmentData);
                    for (DepartmentInfo departmentInfo : activity.mDepartmentData) {
                        // Matches against the current department's code, which is either the first
                        // execute code or the user's own department code.
                        if (departmentInfo.getDeptCode().equals(department.getDeptCode())) {
                            department = departmentInfo;
                            ViewTools.setTextViewText(tv_department, department.getDeptName());
                            break;
                        }
                    }
                } else {
                    ToastUtil.showMessage("获取部位数据失败");
                }
            });
        }
        activity.mPartData = DictionaryWeakCache.getPartDataCache();
        // A body part is only preselected when the item names a default sample code; otherwise
        // part stays null until the user picks one.
        if (!StringUtil.StringisEmpty(mData.getDefaultSample())) {
            if (activity.mPartData != null) {
                for (CodeName item : activity.mPartData) {
                    if (item.getCode().equals(mData.getDefaultSample())) {
                        part = item;
                        ViewTools.setTextViewText(tv_part, part.getName());
                        break;
                    }
                }
            } else {
                CommandTools.showProgressDialog(activity);
                BackstageInterface.request("PROC_VANNET_BODYLOTION", (isSuccess, response) -> {
                    // The dialog is closed before the result is checked, so it is dismissed on
                    // failure as well.
                    CommandTools.closeProgressDialog();
                    if (isSuccess) {
                        activity.mPartData = XmlUtil.parseCodeName(response);
                        DictionaryWeakCache.cachePartDataCache(activity.mPartData);
                        for (CodeName item : activity.mPartData) {
                            if (item.getCode().equals(mData.getDefaultSample())) {
                                part = item;
                                ViewTools.setTextViewText(tv_part, part.getName());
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
    protected void commit() {
        String quantity = ev_quantity.getText().toString();
        String unit = mData.getUnit();
        boolean isEmergency = cb_urgent.isChecked();
        String remark = ev_add_remark.getText().toString();
        try {
            // A quantity that cannot be parsed is ignored here and leaves the earlier qty in
            // place; checkDrugCanCommit rejects such input anyway.
            mRecipeDetail.setQty(Double.valueOf(quantity));
        } catch (Exception e) {
        }

        mRecipeDetail.setItem_unit(unit);
        // Fields with no selection are skipped rather than cleared, so the recipe keeps whatever
        // it already held for them.
        if (part != null) {
            mRecipeDetail.setCheck_body(part.getCode());
        }
        if (usage != null) {
            mRecipeDetail.setUsage_code(usage.getCode());
            mRecipeDetail.setUsage_name(usage.getName());
        }
        if (department != null) {
            mRecipeDetail.setExec_dpcd(department.getDeptCode());
            mRecipeDetail.setExec_dpnm(department.getDeptName());
        }
        // The urgent checkbox maps to "1" when checked and "0" otherwise.
        mRecipeDetail.setEmc_flag(isEmergency ? "1" : "0");
        mRecipeDetail.setRemark(remark);

        if (checkDrugCanCommit(mData, mRecipeDetail)) {
            // The fee detail is derived only after validation passes, so it always reflects the
            // recipe actually sent.
            mFeeDetail.initData(mRecipeDetail);//初始化自费信息数据数据
            activity.commitRequest(mRecipeDetail, mFeeDetail, null);
        }
    }

    @Override
    public void onSelectString(int position, String data, int requestCode) {
        super.onSelectString(position, data, requestCode);
        switch (requestCode) {
            case 1003:
                ViewTools.setTextViewText(tv_part, data);
                part = activity.mPartData.get(position);
                break;
            case 1004:
                department = activity.mDepartmentData.get(position);
                ViewTools.setTextViewText(tv_department, data);
                break;
            case 1005:
                ViewTools.setTextViewText(tv_usage, data);
                usage = activity.mUsageData.get(position);
                break;
        }
    }

    /**
     * Validates using the raw text rather than the stored qty. "2" passes. "0" or "-1" fail with
     * the zero message. "", "abc" and "1.5" all fail Integer parsing and show the empty-quantity
     * message.
     */
    private boolean checkDrugCanCommit(NonDrugInfo mData, RecipeDetail order) {
        try {
            Integer quantityInt = Integer.valueOf(ev_quantity.getText().toString());
            if (quantityInt <= 0) {
                ToastUtil.showMessage("不能为0！");
                return false;
            }
        } catch (Exception e) {
            ToastUtil.showMessage("总量不能为空！");
            return false;
        }
        // The executing department code is required; it is only written into the recipe when a
        // department object is set.
        if (StringUtil.StringisEmpty(order.getExec_dpcd())) {
            ToastUtil.showMessage("执行科室不能为空！");
            return false;
        }

        return true;
    }
}
