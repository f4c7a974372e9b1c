/*
 * Form for a non-drug inspection item that collects quantity, body part, usage, executing
 * department, urgency and a remark, then prices and returns the item through
 * DrugDetailActivity.submitDetail. The constructor seeds a RecipeDetail from the item and the
 * cached patient; initViews binds the views and preselects the department and body part, fetching
 * their lists when the caches are empty. Pickers are opened through the activity's selector
 * methods and report back through setter callbacks or onItemSelected. On submit the form values
 * are copied into the RecipeDetail before validation, which then checks what was copied.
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

class InspectionHandler extends DrugDetailHandler<NonDrugInfo> {
    private final DrugDetailActivity drugActivity;
    /**
     * Built once per form and filled on submit; a later submit overwrites the fields of the same
     * objects.
     */
    private final RecipeDetail recipeDetail = new RecipeDetail();
    private final FeeDetail feeDetail = new FeeDetail();
    /**
     * Current picks, null until chosen or preselected; only non-null picks are copied into the
     * RecipeDetail.
     */
    private CodeName selectedUsage;
    private DepartmentInfo selectedDepartment;
    private CodeName selectedPart;
    private TextView itemNameView;
    private TextView itemTipView;
    private EditText quantityEdit;
    private TextView quantityUnitView;
    private LinearLayout partLayout;
    private TextView partView;
    private LinearLayout usageLayout;
    private TextView usageView;
    private LinearLayout departmentLayout;
    private TextView departmentView;
    private CheckBox urgentBox;
    private EditText remarkEdit;

    InspectionHandler(DrugDetailActivity activity, NonDrugInfo data, CodeName currentType) {
        super(activity, R.layout.activity_drug_detail_from_check, data, currentType.getName());
        drugActivity = activity;
        PatientBean patientBean = HospitalCache.getPatient();
        recipeDetail.initData(data, patientBean);
    }

    /**
     * Quantity must parse as an integer above zero, so "1.5" or empty text fail as an empty total
     * and "0" fails as zero.
     */
    private boolean validateInput(NonDrugInfo data, RecipeDetail recipeDetail) {
        try {
            int quantity = Integer.valueOf(quantityEdit.getText().toString());
            if (quantity <= 0) {
                ToastUtils.show("不能为0！");
                return false;
            }
        } catch (Exception ex) {
            ToastUtils.show("总量不能为空！");
            return false;
        }

        // Reads the department copied in by submit, so submit has to fill the RecipeDetail before
        // calling this.
        String execDepartment = recipeDetail.getExec_dpcd();
        if (CommonUtil.isBlank(execDepartment)) {
            ToastUtils.show("执行科室不能为空！");
            return false;
        }
        return true;
    }

    // Preselects the executing department and the default body part.
    private void initDepartment() {
        // Only the first code of a "|"-separated list is used, so "0301|0302" preselects "0301".
        String executeCode = data.getExecuteCode();
        // With no execute code the logged-in user's department is the default.
        if (CommonUtil.isBlank(executeCode)) {
            selectedDepartment = new DepartmentInfo(UserSession.getDeptName(), UserSession.getDeptCode());
            UiUtils.setTextSafe(departmentView, selectedDepartment.getDeptName());
        } else {
            String[] codes = executeCode.split("\\|");
            executeCode = codes[0];
            // Until the name is found the code alone is shown, with an empty name.
            selectedDepartment = new DepartmentInfo("", executeCode);
            UiUtils.setTextSafe(departmentView, selectedDepartment.getDeptCode());
        }

        // Looks up the full entry in the cached departments; when none are cached, fetches them
        // and matches in onDepartmentFetched.
        drugActivity.departmentList = CacheStore2.getDepartments();
        if (drugActivity.departmentList != null) {
            for (DepartmentInfo info : drugActivity.departmentList) {
                if (info.getDeptCode().equals(executeCode)) {
                    selectedDepartment = info;
                    UiUtils.setTextSafe(departmentView, selectedDepartment.getDeptName());
                    break;
                }
            }
        } else {
            DataRequest.query("PROC_GET_COM_DEPARTMENT", this::onDepartmentFetched);
        }

        // The default body part is matched against the part list only when the item names one;
        // otherwise no part is preselected.
        drugActivity.partList = CacheStore2.getParts();
        if (!CommonUtil.isBlank(data.getDefaultSample())) {
            if (drugActivity.partList != null) {
                for (CodeName codeName : drugActivity.partList) {
                    if (codeName.getCode().equals(data.getDefaultSample())) {
                        selectedPart = codeName;
                        UiUtils.setTextSafe(partView, selectedPart.getName());
                        break;
                    }
                }
            } else {
                // The waiting dialog shown here is dismissed in onPartFetched.
                DialogUtil.showWaitingDialog(drugActivity);
                DataRequest.query("PROC_VANNET_BODYLOTION", this::onPartFetched);
            }
        }
    }

    /**
     * Caches the fetched departments for later use and replaces the code-only department with the
     * full matching entry.
     */
    private void onDepartmentFetched(boolean success, String json) {
        if (success) {
            drugActivity.departmentList = JsonParser.parseDepartments(json);
            CacheStore2.setDepartments(drugActivity.departmentList);
            for (DepartmentInfo info : drugActivity.departmentList) {
                if (info.getDeptCode().equals(selectedDepartment.getDeptCode())) {
                    selectedDepartment = info;
                    UiUtils.setTextSafe(departmentView, selectedDepartment.getDeptName());
                    break;
                }
            }
        } else {
            ToastUtils.show("获取执行科室错误");
        }
    }

    /**
     * Caches the parts and preselects the entry whose code equals the item's default.
     */
    private void onPartFetched(boolean success, String json) {
        DialogUtil.dismissAll();
        if (success) {
            drugActivity.partList = JsonParser.parseCodeNames(json);
            CacheStore2.setParts(drugActivity.partList);

            for (CodeName codeName : drugActivity.partList) {
                if (codeName.getCode().equals(data.getDefaultSample())) {
                    selectedPart = codeName;
                    UiUtils.setTextSafe(partView, selectedPart.getName());
                    break;
                }
            }
        } else {
            ToastUtils.show("获取部位数据失败");
        }
    }

    /**
     * Click handlers that open the activity's pickers; the setters below receive the chosen
     * entries.
     */
    private void onPartClicked(View view) {
        drugActivity.showPartSelector();
    }

    private void setUsage(CodeName codeName) {
        selectedUsage = codeName;
        UiUtils.setTextSafe(usageView, codeName.getName());
    }

    private void onUsageClicked(View view) {
        drugActivity.showUsageSelector(this::setUsage);
    }

    private void setDepartment(DepartmentInfo departmentInfo) {
        selectedDepartment = departmentInfo;
        UiUtils.setTextSafe(departmentView, departmentInfo.getDeptName());
    }

    private void onDepartmentClicked(View view) {
        drugActivity.showDepartmentSelector(this::setDepartment);
    }

    @Override
    protected void submit() {
        // All form values are read first; a quantity that fails to parse leaves the earlier
        // quantity in place and validation reports it.
        String quantityString = quantityEdit.getText().toString();
        String itemUnit = data.getUnit();
        boolean emcFlag = urgentBox.isChecked();
        String remark = remarkEdit.getText().toString();

        try {
            recipeDetail.setQty(Double.valueOf(quantityString));
        } catch (Exception ex) {
            //ignore
        }
        recipeDetail.setItem_unit(itemUnit);

        if (selectedPart != null) {
            recipeDetail.setCheck_body(selectedPart.getCode());
        }

        if (selectedUsage != null) {
            recipeDetail.setUsage_code(selectedUsage.getCode());
            recipeDetail.setUsage_name(selectedUsage.getName());
        }

        if (selectedDepartment != null) {
            recipeDetail.setExec_dpcd(selectedDepartment.getDeptCode());
            recipeDetail.setExec_dpnm(selectedDepartment.getDeptName());
        }

        // Urgency is stored as "1" or "0".
        recipeDetail.setEmc_flag(emcFlag ? "1" : "0");
        recipeDetail.setRemark(remark);

        // Pricing and return happen only when validation passes; otherwise the form stays open
        // with a toast.
        if (validateInput(data, recipeDetail)) {
            feeDetail.initData(recipeDetail);
            // No pre-out-store record goes with a non-drug item.
            drugActivity.submitDetail(recipeDetail, feeDetail, null);
        }
    }

    @Override
    protected void initViews() {
        itemNameView = drugActivity.findViewById(R.id.tv_item_name);
        UiUtils.setTextSafe(itemNameView, data.getItemName());

        itemTipView = drugActivity.findViewById(R.id.tv_item_tip);
        UiUtils.setTextSafe(itemTipView, data.getPrice() + "元/" + data.getUnit());

        quantityEdit = drugActivity.findViewById(R.id.ev_quantity);
        // Quantity defaults to 1 and its unit is the item's unit.
        quantityEdit.setText("1");
        LinearLayout quantityLayout = drugActivity.findViewById(R.id.ll_quantity);
        quantityUnitView = drugActivity.findViewById(R.id.tv_quantity_unit);
        UiUtils.setTextSafe(quantityUnitView, data.getUnit());
        LinearLayout quantityUnitLayout = drugActivity.findViewById(R.id.ll_quantity_unit);

        partView = drugActivity.findViewById(R.id.tv_part);
        partLayout = drugActivity.findViewById(R.id.ll_part);
        partLayout.setOnClickListener(this::onPartClicked);

        usageView = drugActivity.findViewById(R.id.tv_usage);
        usageLayout = drugActivity.findViewById(R.id.ll_usage);
        usageLayout.setOnClickListener(this::onUsageClicked);

        departmentView = drugActivity.findViewById(R.id.tv_department);
        departmentLayout = drugActivity.findViewById(R.id.ll_department);
        departmentLayout.setOnClickListener(this::onDepartmentClicked);

        urgentBox = drugActivity.findViewById(R.id.cb_urgent);

        remarkEdit = drugActivity.findViewById(R.id.ev_add_remark);

        // Runs after the department and part views are bound, since it writes preselected values
        // into them.
        initDepartment();
    }

    @Override
    public void onItemSelected(int position, String text, int requestCode) {
        super.onItemSelected(position, text, requestCode);
        // The position indexes the activity's list in the order the dialog was filled; 1003 is the
        // code the part dialog uses.
        switch (requestCode) {
            case 1005:
                UiUtils.setTextSafe(usageView, text);
                selectedUsage = drugActivity.usageList.get(position);
                break;
            case 1003:
                UiUtils.setTextSafe(partView, text);
                selectedPart = drugActivity.partList.get(position);
                break;
            case 1004:
                UiUtils.setTextSafe(departmentView, text);
                selectedDepartment = drugActivity.departmentList.get(position);
                break;
        }
    }
}
