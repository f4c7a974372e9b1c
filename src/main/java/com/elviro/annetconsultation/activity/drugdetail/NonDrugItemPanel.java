/*
 * Shows and submits a detail form for one non-drug item: initViews binds the views, then
 * loadDepartment fills in a default executing department and body part, from the cached lists in
 * CacheStore2 or from an asynchronous procedure request. Department, usage and part choices come
 * back either through the setter callbacks passed to the activity's selectors or through
 * onItemSelected. The lists are kept on the shared DrugDetailActivity so both paths can index into
 * them. submit copies the form into the reused RecipeDetail, validates it, and only then builds
 * the FeeDetail and hands both to the activity.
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
import com.elviro.annetconsultation.request.CacheStore2;
import com.elviro.annetconsultation.request.DataRequest;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.Iterator;
import java.util.List;

class NonDrugItemPanel extends DrugDetailHandler<NonDrugInfo> {
    private TextView itemNameView;
    private TextView itemTipView;
    private EditText quantityEdit;
    private TextView quantityUnitView;
    private TextView partView;
    private LinearLayout partLayout;
    private TextView usageView;
    private LinearLayout usageLayout;
    private TextView departmentView;
    private LinearLayout departmentLayout;
    private CheckBox urgentCheckBox;
    private EditText remarkEdit;
    /**
     * Made once per panel and filled from the item and current patient in the constructor; each
     * submit overwrites only the fields it sets, so anything left unset keeps its earlier value.
     */
    private final RecipeDetail recipeDetail = new RecipeDetail();
    private final FeeDetail feeDetail = new FeeDetail();
    private final DrugDetailActivity activity;
    /**
     * The chosen body part; it stays null if the item has no default sample and the user never
     * picks one.
     */
    private CodeName sample;
    private CodeName usage;
    private DepartmentInfo department;

    NonDrugItemPanel(DrugDetailActivity activity, NonDrugInfo info,
                     CodeName codeName) {
        super(activity, R.layout.activity_drug_detail_from_surger,
                info,
                codeName.getName());
        this.activity = activity;
        PatientBean patientBean = HospitalCache.getCurrentPatient();
        recipeDetail.initData(data, patientBean);
    }


    /**
     * Reparses the quantity as an Integer rather than reusing the parsed Double, so "0" or "-1"
     * gives the zero message, while "2.5", blank or non-numeric text throws and gives the
     * empty-total message. The executing department is checked on the RecipeDetail, so the
     * department must already have been copied into it.
     */
    private boolean isValidDetail(NonDrugInfo nonDrugInfo,
                                  RecipeDetail recipeDetail) {
        try {
            int amount = Integer.valueOf(quantityEdit.getText().toString());
            if (amount <= 0) {
                ToastUtils.show("不能为0！");
                return false;
            }
        } catch (Exception e) {
            ToastUtils.show("总量不能为空！");
            return false;
        }

        if (CommonUtil.isBlank(recipeDetail.getExec_dpcd())) {
            ToastUtils.show("执行科室不能为空！");
            return false;
        }
        return true;
    }

    /**
     * Sets a provisional department right away so the view is never empty while the list loads. A
     * match from the department list then replaces it with the full entry and shows its name
     * instead of the code.
     */
    private void loadDepartment() {
        String deptCode = data.getExecuteCode();
        if (CommonUtil.isBlank(deptCode)) {
            department = new DepartmentInfo(UserSession.getDeptName(), UserSession.getDeptCode());
            UiUtils.setTextSafe(departmentView, department.getDeptName());
        } else {
            // only the first of the "|"-separated execute codes is used
            deptCode = deptCode.split("\\|")[0];
            department = new DepartmentInfo("", deptCode);
            UiUtils.setTextSafe(departmentView, department.getDeptCode());
        }
        activity.departmentList = CacheStore2.getDepartments();
        if (activity.departmentList != null) {
            for (DepartmentInfo info : activity.departmentList) {
                if (info.getDeptCode().equals(deptCode)) {
                    department = info;
                    UiUtils.setTextSafe(departmentView, info.getDeptName());
                    break;
                }
            }
        } else {
            DataRequest.requestProcedure("PROC_GET_COM_DEPARTMENT",
                    this::onDepartmentsLoaded);
        }
        activity.partList = CacheStore2.getBodyParts();
        // Body parts are only looked up, and only fetched, when the item has a default sample. The
        // waiting dialog shown before the request is dismissed in onSamplesLoaded, whether or not
        // the request succeeds.
        if (!CommonUtil.isBlank(data.getDefaultSample())) {
            if (activity.partList != null) {
                for (CodeName codeName : activity.partList) {
                    if (codeName.getCode().equals(data.getDefaultSample())) {
                        sample = codeName;
                        UiUtils.setTextSafe(partView, codeName.getName());
                        break;
                    }
                }
            } else {
                DialogUtil.showWaitingDialog(activity);
                DataRequest.requestProcedure("PROC_VANNET_BODYLOTION",
                        this::onSamplesLoaded);
            }
        }
    }

    /**
     * Caches the parsed list for later panels before matching, so a later loadDepartment finds it
     * without a request.
     */
    private void onDepartmentsLoaded(boolean isSuccess, String response) {
        if (isSuccess) {
            activity.departmentList = JsonParser.parseDepartments(response);
            CacheStore2.saveDepartments(activity.departmentList);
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

    /**
     * Dismisses the waiting dialog first, so it closes on failure too.
     */
    private void onSamplesLoaded(boolean isSuccess, String response) {
        DialogUtil.dismissAll();
        if (isSuccess) {
            //解析检验部位数据
            activity.partList = JsonParser.parseBodyParts(response);
            //缓存检验部位数据
            CacheStore2.saveBodyParts(activity.partList);

            for (CodeName codeName : activity.partList) {
                if (codeName.getCode().equals(data.getDefaultSample())) {
                    sample = codeName;
                    UiUtils.setTextSafe(partView, codeName.getName());
                    break;
                }
            }
        } else {
            ToastUtils.show("获取部位数据失败");
        }
    }

    private void onPartClick(View view) {
        activity.showPartSelector();
    }

    /**
     * Passed to the usage selector as a callback, so the stored code and the shown name stay in
     * step.
     */
    private void setUsage(CodeName name) {
        usage = name;
        UiUtils.setTextSafe(usageView, name.getName());
    }

    private void onUsageClick(View view) {
        activity.showUsageSelector(this::setUsage);
    }

    private void setDepartment(DepartmentInfo departmentInfo) {
        department = departmentInfo;
        UiUtils.setTextSafe(departmentView, departmentInfo.getDeptName());
    }

    private void onDepartmentClick(View view) {
        activity.showDepartmentSelector(this::setDepartment);
    }

    /**
     * Copies the form into the RecipeDetail before validation because isValidDetail reads the
     * department back from it. A quantity that Double cannot parse is skipped here and rejected
     * later by isValidDetail.
     */
    @Override
    protected void submit() {
        String qtyStr = quantityEdit.getText().toString();
        String unit = data.getUnit();
        boolean isEmerg = urgentCheckBox.isChecked();
        String remark = remarkEdit.getText().toString();
        try {
            recipeDetail.setQty(Double.valueOf(qtyStr));
        } catch (Exception ignored) {
        }
        recipeDetail.setItem_unit(unit);
        // Without a selection the existing check_body value is left as is.
        if (sample != null)
            recipeDetail.setCheck_body(sample.getCode());
        if (usage != null) {
            recipeDetail.setUsage_code(usage.getCode());
            recipeDetail.setUsage_name(usage.getName());
        }
        if (department != null) {
            recipeDetail.setExec_dpcd(department.getDeptCode());
            recipeDetail.setExec_dpnm(department.getDeptName());
        }

        // The urgent flag is stored as the string "1" or "0", not as a boolean.
        recipeDetail.setEmc_flag(isEmerg ? "1" : "0");
        recipeDetail.setRemark(remark);

        // The FeeDetail is derived from the RecipeDetail only after validation passes, so a
        // rejected form never reaches the activity.
        if (isValidDetail(data, recipeDetail)) {
            feeDetail.initData(recipeDetail);
            activity.submitDetail(recipeDetail, feeDetail, null);
        }
    }


    @Override
    protected void initViews() {
        itemNameView = activity.findViewById(R.id.tv_item_name);
        UiUtils.setTextSafe(itemNameView, data.getItemName());
        itemTipView = activity.findViewById(R.id.tv_item_tip);
        // For example, price 12.5 with unit "次" shows "12.5元/次".
        UiUtils.setTextSafe(itemTipView, data.getPrice() + "元/" + data.getUnit());
        quantityEdit = activity.findViewById(R.id.ev_quantity);
        LinearLayout quantityLayout = activity.findViewById(R.id.ll_quantity);
        quantityUnitView = activity.findViewById(R.id.tv_quantity_unit);
        UiUtils.setTextSafe(quantityUnitView, data.getUnit());
        LinearLayout quantityUnitLayout = activity.findViewById(R.id.ll_quantity_unit);

        partView = activity.findViewById(R.id.tv_part);
        partLayout = activity.findViewById(R.id.ll_part);
        partLayout.setOnClickListener(this::onPartClick);
        usageView = activity.findViewById(R.id.tv_usage);
        usageLayout = activity.findViewById(R.id.ll_usage);
        usageLayout.setOnClickListener(this::onUsageClick);

        departmentView = activity.findViewById(R.id.tv_department);
        departmentLayout = activity.findViewById(R.id.ll_department);
        departmentLayout.setOnClickListener(this::onDepartmentClick);
        urgentCheckBox = activity.findViewById(R.id.cb_urgent);
        remarkEdit = activity.findViewById(R.id.ev_add_remark);

        // Called last because it writes to departmentView and partView, which are only assigned
        // above.
        loadDepartment();
    }

    @Override
    public void onItemSelected(int index, String text, int categoryId) {
        super.onItemSelected(index, text, categoryId);
        switch (categoryId) {
            // Part selection: the shown text and the stored code both come from activity.partList
            // at the same index.
            case 1003:
                UiUtils.setTextSafe(partView, text);
                sample = activity.partList.get(index);
                break;
            // Department selection from activity.departmentList.
            case 1004:
                department = activity.departmentList.get(index);
                UiUtils.setTextSafe(departmentView, text);
                break;
            // Usage selection from activity.usageList, which this panel never fills itself.
            case 1005:
                UiUtils.setTextSafe(usageView, text);
                usage = activity.usageList.get(index);
                break;
            default:
                break;
        }
    }
}
