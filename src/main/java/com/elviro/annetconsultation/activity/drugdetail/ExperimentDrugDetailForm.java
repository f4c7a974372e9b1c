/*
 * Fills one RecipeDetail for a non-drug item, such as a lab test or exam, from a form. It then
 * hands the RecipeDetail and a FeeDetail built from it to the activity's submitDetail. The
 * constructor seeds the RecipeDetail from the item and the cached patient. initViews binds the
 * views and calls loadDefaults, which takes the execution department and default sample from
 * cached dictionaries or requests them and fills them in from the callbacks. The sample, usage and
 * department fields are shared by these callbacks, the selector callbacks, onItemSelected and
 * submit, which copies whichever are set into the RecipeDetail before validating.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.commit.FeeDetail;
import com.elviro.annetconsultation.bean.commit.RecipeDetail;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DepartmentInfo;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.request.DataRequest;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.request.CacheStore2;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * 检验检查页管理
 */
class ExperimentDrugDetailForm extends DrugDetailHandler<NonDrugInfo> {

    /**
     * Host activity: it gives access to the views and selectors, and it holds the sample, usage
     * and department lists that onItemSelected indexes into.
     */
    private final DrugDetailActivity activity;

    /**
     * Created once per form and filled again on each submit. A value set by an earlier submit
     * stays unless a later one overwrites it.
     */
    private final RecipeDetail recipeDetail = new RecipeDetail();
    private final FeeDetail feeDetail = new FeeDetail();

    private TextView itemNameView;
    private TextView itemTipView;

    private EditText quantityEdit;
    private TextView quantityUnitView;

    /**
     * Chosen sample. submit only uses its name, which it sends as the lab type.
     */
    private CodeName sample;
    private LinearLayout sampleLayout;
    private TextView sampleView;

    private CodeName usage;
    private LinearLayout usageLayout;
    private TextView usageView;

    /**
     * Set first by loadDefaults, then replaced by a list match, a selector pick or onItemSelected.
     * submit copies its code and name.
     */
    private DepartmentInfo department;
    private LinearLayout departmentLayout;
    private TextView departmentView;

    private CheckBox urgentCheckBox;
    private EditText remarkEdit;

    ExperimentDrugDetailForm(DrugDetailActivity activity, NonDrugInfo data, CodeName component) {
        super(activity, R.layout.activity_drug_detail_from_experiment, data, component.getName());
        this.activity = activity;

        // The patient is read once here, so the RecipeDetail carries the patient that was current
        // when the form was built.
        PatientBean patient = HospitalCache.getPatient();
        recipeDetail.initData(data, patient);
    }

    @Override
    protected void submit() {
        String quantityText = quantityEdit.getText().toString();
        String unit = data.getUnit();
        boolean urgent = urgentCheckBox.isChecked();
        String remark = remarkEdit.getText().toString();


        // A total that doesn't parse leaves qty unchanged. validateInput parses the field again
        // and reports the problem.
        try {
            recipeDetail.setQty(Double.valueOf(quantityText));
        } catch (Exception ignored) {
        }

        if (usage != null) {
            recipeDetail.setUsage_code(usage.getCode());
            recipeDetail.setUsage_name(usage.getName());
        }

        if (sample != null) {
            recipeDetail.setLab_type(sample.getName());
        }

        if (department != null) {
            recipeDetail.setExec_dpcd(department.getDeptCode());
            recipeDetail.setExec_dpnm(department.getDeptName());
        }

        // The emergency flag is sent as the string "1" or "0".
        recipeDetail.setEmc_flag(urgent ? "1" : "0");
        recipeDetail.setRemark(remark);
        recipeDetail.setItem_unit(unit);

        // The FeeDetail is built only after validation passes, so it reflects the final
        // RecipeDetail.
        if (validateInput(data, recipeDetail)) {
            feeDetail.initData(recipeDetail);
            activity.submitDetail(recipeDetail, feeDetail, null);
        }
    }

    /**
     * 校验用户输入：总量、样本、执行科室
     *
     * @return true 校验通过，false 校验失败
     */
    private boolean validateInput(NonDrugInfo data, RecipeDetail recipeDetail) {
        // The total must parse as a whole number above zero. Blank text, or text that isn't an
        // integer such as "1.5", shows the empty-total toast, while "0" or "-2" shows the zero
        // toast.
        try {
            double qty = Integer.valueOf(quantityEdit.getText().toString());
            if (qty <= 0) {
                ToastUtils.show("不能为0！");
                return false;
            }
        } catch (Exception e) {
            ToastUtils.show("总量不能为空！");
            return false;
        }

        // Sample and department are checked through the values submit copied onto the
        // RecipeDetail. Usage is not checked at all.
        if (CommonUtil.isBlank(recipeDetail.getLab_type())) {
            ToastUtils.show("样本不能为空！");
            return false;
        }

        if (CommonUtil.isBlank(recipeDetail.getExec_dpcd())) {
            ToastUtils.show("执行科室不能为空！");
            return false;
        }

        return true;
    }

    @Override
    protected void initViews() {
        itemNameView = activity.findViewById(R.id.tv_item_name);
        UiUtils.setTextSafe(itemNameView, data.getItemName());
        itemTipView = activity.findViewById(R.id.tv_item_tip);
        // The tip shows price per unit; for example, price 12.5 and unit "次" give "12.5元/次".
        UiUtils.setTextSafe(itemTipView, data.getPrice() + "元/" + data.getUnit());

        quantityEdit = activity.findViewById(R.id.ev_quantity);
        LinearLayout quantityLayout = activity.findViewById(R.id.ll_quantity);

        quantityUnitView = activity.findViewById(R.id.tv_quantity_unit);
        UiUtils.setTextSafe(quantityUnitView, data.getUnit());
        LinearLayout quantityUnitLayout = activity.findViewById(R.id.ll_quantity_unit);

        sampleView = activity.findViewById(R.id.tv_sample);
        sampleLayout = activity.findViewById(R.id.ll_sample);
        sampleLayout.setOnClickListener(this::onSampleClick);

        usageView = activity.findViewById(R.id.tv_usage);
        usageLayout = activity.findViewById(R.id.ll_usage);
        usageLayout.setOnClickListener(this::onUsageClick);

        departmentView = activity.findViewById(R.id.tv_department);
        departmentLayout = activity.findViewById(R.id.ll_department);
        departmentLayout.setOnClickListener(this::onDepartmentClick);

        urgentCheckBox = activity.findViewById(R.id.cb_urgent);
        remarkEdit = activity.findViewById(R.id.ev_add_remark);

        // Must run after the views are bound, because the defaults are written straight into
        // departmentView and sampleView.
        loadDefaults();
    }

    private void loadDefaults() {
        // 加载执行科室
        String executeCode = data.getExecuteCode();
        // With no execute code on the item, the user's session department is used and shown by
        // name.
        if (CommonUtil.isBlank(executeCode)) {
            department = new DepartmentInfo(UserSession.getDeptName(), UserSession.getDeptCode());
            UiUtils.setTextSafe(departmentView, department.getDeptName());
        } else {
            // Only the first of several |-separated codes is kept, so "A01|B02" becomes "A01".
            // Until a list entry matches, the code itself is displayed and the name stays empty.
            executeCode = executeCode.split("\\|")[0];
            department = new DepartmentInfo("", executeCode);
            UiUtils.setTextSafe(departmentView, department.getDeptCode());
        }

        // The cached list is also stored on the activity, because the department picker's position
        // in onItemSelected indexes into it.
        activity.departmentList = CacheStore2.getDepartmentList();
        List<DepartmentInfo> departmentList = activity.departmentList;
        if (departmentList != null) {
            for (DepartmentInfo info : departmentList) {
                if (info.getDeptCode().equals(executeCode)) {
                    department = info;
                    UiUtils.setTextSafe(departmentView, info.getDeptName());
                    break;
                }
            }
        } else {
            // With no cached list the dictionary is requested. onDepartmentsLoaded then matches
            // against department's code instead of executeCode.
            DataRequest.requestDictionary("PROC_GET_COM_DEPARTMENT", this::onDepartmentsLoaded);
        }

        // 加载默认样本
        activity.sampleList = CacheStore2.getSampleList();
        // A lookup or request happens only when the item has a default sample. Otherwise the
        // sample stays unset until the user picks one.
        if (!CommonUtil.isBlank(data.getDefaultSample())) {
            List<CodeName> sampleList = activity.sampleList;
            if (sampleList != null) {
                for (CodeName codeName : sampleList) {
                    if (codeName.getCode().equals(data.getDefaultSample())) {
                        sample = codeName;
                        UiUtils.setTextSafe(sampleView, codeName.getName());
                        break;
                    }
                }
            } else {
                // The waiting dialog is closed in onSamplesLoaded, on both success and failure.
                DialogUtil.showWaitingDialog(activity);
                DataRequest.requestDictionary("LABSAMPLE", this::onSamplesLoaded);
            }
        }
    }

    /**
     * Parses the sample dictionary, stores it on the activity and in CacheStore2, then selects the
     * entry whose code equals the item's default sample.
     */
    private void onSamplesLoaded(boolean success, String json) {
        DialogUtil.dismissAll();
        if (success) {
            activity.sampleList = JsonParser.parseCodeNameList(json);
            CacheStore2.saveSampleList(activity.sampleList);
            for (CodeName codeName : activity.sampleList) {
                if (codeName.getCode().equals(data.getDefaultSample())) {
                    sample = codeName;
                    UiUtils.setTextSafe(sampleView, codeName.getName());
                    break;
                }
            }
        } else {
            ToastUtils.show("获取部位数据失败");
        }
    }

    /**
     * Parses and caches the department list, then swaps the provisional department for the entry
     * with the same code so its name can be shown.
     */
    private void onDepartmentsLoaded(boolean success, String json) {
        if (success) {
            activity.departmentList = JsonParser.parseDepartmentList(json);
            CacheStore2.saveDepartmentList(activity.departmentList);
            for (DepartmentInfo info : activity.departmentList) {
                if (info.getDeptCode().equals(department.getDeptCode())) {
                    department = info;
                    UiUtils.setTextSafe(departmentView, info.getDeptName());
                    break;
                }
            }
        } else {
            ToastUtils.show("获取部位数据失败");
        }
    }

    private void onSampleClick(View view) {
        activity.showSampleSelector();
    }

    private void setUsage(CodeName usage) {
        this.usage = usage;
        UiUtils.setTextSafe(this.usageView, usage.getName());
    }

    private void onUsageClick(View view) {
        activity.showUsageSelector(this::setUsage);
    }

    private void setDepartment(DepartmentInfo departmentInfo) {
        this.department = departmentInfo;
        UiUtils.setTextSafe(this.departmentView, departmentInfo.getDeptName());
    }

    private void onDepartmentClick(View view) {
        activity.showDepartmentSelector(this::setDepartment);
    }

    @Override
    public void onItemSelected(int position, String drugName, int caseFlg) {
        super.onItemSelected(position, drugName, caseFlg);
        switch (caseFlg) {
            // position indexes the activity's lists, so those lists must be the ones the picker
            // displayed: 1002 for sample, 1005 for usage, 1004 for department.
            case 1002:
                UiUtils.setTextSafe(sampleView, drugName);
                sample = activity.sampleList.get(position);
                break;
            case 1005:
                UiUtils.setTextSafe(usageView, drugName);
                usage = activity.usageList.get(position);
                break;
            case 1004:
                department = activity.departmentList.get(position);
                UiUtils.setTextSafe(departmentView, drugName);
                break;
            default:
                break;
        }
    }
}
