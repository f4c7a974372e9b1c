/*
 * Fills one RecipeDetail for a herbal drug from a form. It then passes the RecipeDetail and a
 * FeeDetail built from it to the activity's submitDetail. The constructor seeds the RecipeDetail
 * from the drug and the cached patient. initViews binds the views, presets the total to 0 and the
 * once dose to 1, resolves the default usage and runs recalculateQuantity. When the once dose, the
 * count or the dose unit changes, recalculateQuantity derives the total and its unit from dose,
 * count, base dose, pack quantity and split type, and writes both back into the form. submit reads
 * them from there, validates and submits.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.prescribe.SimpleTextWatcher;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.commit.FeeDetail;
import com.elviro.annetconsultation.bean.commit.PreOutStore;
import com.elviro.annetconsultation.bean.commit.RecipeDetail;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 加入中草药数据
 */
class HerbalDrugDetailForm extends DrugDetailHandler<DrugState> {

    private final DrugDetailActivity activity;

    private final RecipeDetail recipeDetail = new RecipeDetail();
    private final FeeDetail feeDetail = new FeeDetail();
    private final PreOutStore preOutStore = new PreOutStore();

    private TextView itemNameView;
    private TextView itemTipView;

    private EditText quantityEdit;
    private TextView quantityUnitView;

    /**
     * "1" means the total is counted in minimum units and "0" in pack units. Only
     * recalculateQuantity sets it.
     */
    private String unitFlag;
    /**
     * Last derived total, rounded to two decimals, which recalculateQuantity writes into
     * quantityEdit.
     */
    private double computedQty;

    private EditText perDoseEdit;
    private TextView doseUnitView;

    private EditText totalNumberEdit;

    private CodeName usage;
    private LinearLayout usageLayout;
    private TextView usageView;

    private TextView departmentView;

    private EditText remarkEdit;

    HerbalDrugDetailForm(DrugDetailActivity activity, DrugState data, CodeName component) {
        super(activity, R.layout.activity_drug_detail_from_herbal_medicine, data, component.getName());
        this.activity = activity;


        PatientBean patient = HospitalCache.getPatient();
        recipeDetail.initData(data, patient);
    }

    @Override
    protected void submit() {
        String quantityText = quantityEdit.getText().toString();
        String perDoseText = perDoseEdit.getText().toString();
        String perDoseUnit = doseUnitView.getText().toString();
        String totalNumberText = totalNumberEdit.getText().toString();
        String remarkText = remarkEdit.getText().toString();

        // A total that doesn't parse stops the submit; a once dose or count that doesn't parse is cleared.
        try {
            recipeDetail.setQty(Double.valueOf(quantityText));
        } catch (Exception ignored) {
            ToastUtils.show("总量格式错误！");
            return;
        }

        try {
            recipeDetail.setOnce_dose(Double.valueOf(perDoseText));
        } catch (Exception ignored) {
            recipeDetail.setOnce_dose(null);
        }

        try {
            recipeDetail.setDays(Long.valueOf(totalNumberText));
        } catch (Exception ignored) {
            recipeDetail.setDays(null);
        }

        // The item unit is whatever the unit label shows, which recalculateQuantity or a case 101
        // pick may have changed.
        recipeDetail.setItem_unit(quantityUnitView.getText().toString());
        recipeDetail.setOnce_unit(perDoseUnit);
        if (usage != null) {
            recipeDetail.setUsage_code(usage.getCode());
            recipeDetail.setUsage_name(usage.getName());
        } else {
            recipeDetail.setUsage_code(data.getUsageCode());
        }
        recipeDetail.setRemark(remarkText);
        // The execution department is always the user's session department, and the pharmacy comes
        // from the drug.
        recipeDetail.setExec_dpcd(UserSession.getDeptCode());
        recipeDetail.setExec_dpnm(UserSession.getDeptName());
        recipeDetail.setPhamarcy_code(data.getDrugDepartmentCode());

        if (validateInput(data, recipeDetail)) {
            feeDetail.initData(recipeDetail);
            preOutStore.initData(recipeDetail);
            activity.submitDetail(recipeDetail, feeDetail, null);
        }
    }

    /**
     * 校验用户输入：总量单位、付数、每次剂量单位、可用量
     *
     * @return true 校验通过，false 校验失败
     */
    private boolean validateInput(DrugState drugState, RecipeDetail recipeDetail) {
        // 最小单位标志为0时，总量只能按包装单位
        if ("0".equals(recipeDetail.getMINUNIT_FLAG())) {
            // With flag "0" the unit must equal the pack unit; for example, pack unit "包" with
            // item unit "g" is refused.
            if (!drugState.getPackUnit().equals(recipeDetail.getItem_unit())) {
                ToastUtils.show("总量单位错误，只能按照包装单位" + drugState.getPackUnit() + "使用");
                return false;
            }
        }

        // A count that failed to parse was set to null in submit and is refused here, just like 0.
        if (recipeDetail.getDays() == null || recipeDetail.getDays() == 0) {
            ToastUtils.show("付数不能为零！");
            return false;
        }

        if (CommonUtil.isBlank(recipeDetail.getOnce_unit())) {
            ToastUtils.show("每次剂量单位不能为空！");
            return false;
        }

        // An available amount that doesn't parse counts as 0, so any positive total is then
        // refused.
        double realQty = 0;
        try {
            realQty = Double.parseDouble(data.getRealQty());
        } catch (Exception ignored) {

        }

        // The check uses the quantity that was submitted.
        if (recipeDetail.getQty() > realQty) {
            ToastUtils.show("总量不能大于可用量:" + realQty);
            return false;
        }

        return true;
    }

    @Override
    protected void initViews() {
        String splitType = data.getSplitType();
        itemNameView = activity.findViewById(R.id.tv_item_name);
        UiUtils.setTextSafe(itemNameView, data.getDrugName());

        itemTipView = activity.findViewById(R.id.tv_item_tip);
        String itemTip = data.getDrugSpecs() + "  " + data.getRetailPrice() + "元/" + data.getPackUnit();
        UiUtils.setTextSafe(itemTipView, itemTip);

        quantityEdit = activity.findViewById(R.id.ev_quantity);
        quantityEdit.setText("0");
        LinearLayout quantityLayout = activity.findViewById(R.id.ll_quantity);

        // 输入的量：包装单位 或者 最小单位
        quantityUnitView = activity.findViewById(R.id.tv_quantity_unit);
        // Split types "1" and "3" are the ones recalculateQuantity issues by pack unit, so this
        // initial unit agrees with what it would set.
        if ("1".equals(splitType) || "3".equals(splitType)) {
            UiUtils.setTextSafe(quantityUnitView, data.getPackUnit());
        } else {
            UiUtils.setTextSafe(quantityUnitView, data.getMinUnit());
        }

        perDoseEdit = activity.findViewById(R.id.ev_per_dose);
        // A default once dose of 1. Each edit of this field or of the count recomputes the total.
        perDoseEdit.setText("1");
        perDoseEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                recalculateQuantity();
            }
        });
        LinearLayout ll_tv_per_dose = activity.findViewById(R.id.ll_tv_per_dose);
        doseUnitView = activity.findViewById(R.id.tv_tv_per_dose_unit);
        doseUnitView.setText(data.getDoseUnit());
        View ll_tv_per_dose_unit = activity.findViewById(R.id.ll_tv_per_dose_unit);
        ll_tv_per_dose_unit.setOnClickListener(this::onDoseUnitClick);
        totalNumberEdit = activity.findViewById(R.id.ev_total_number);
        totalNumberEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                recalculateQuantity();
            }
        });

        usageView = activity.findViewById(R.id.tv_usage);
        usageLayout = activity.findViewById(R.id.ll_usage);
        usageLayout.setOnClickListener(this::onUsageClick);

        departmentView = activity.findViewById(R.id.tv_department);
        UiUtils.setTextSafe(departmentView, data.getDrugDepartmentName());

        remarkEdit = activity.findViewById(R.id.ev_add_remark);

        loadUsage();
        // Runs once with the preset dose. While the count field is blank it returns early, and the
        // "0" total stays.
        recalculateQuantity();
    }

    private void loadUsage() {
        List<CodeName> usageList = CacheStore2.getUsageList();
        // A lookup or request happens only when the drug has a default usage code. The cached list
        // read here is not stored on the activity.
        if (!CommonUtil.isBlank(data.getUsageCode())) {
            if (usageList != null) {
                for (CodeName codeName : usageList) {
                    if (codeName.getCode().equals(data.getUsageCode())) {
                        usage = codeName;
                        UiUtils.setTextSafe(usageView, codeName.getName());
                        break;
                    }
                }
            } else {
                DialogUtil.showWaitingDialog(activity);
                DataRequest.requestDictionary("USAGE", this::onUsagesLoaded);
            }
        }
    }

    /**
     * Parses the usage dictionary, stores it on the activity and in CacheStore2, closes the
     * waiting dialog and selects the drug's default usage.
     */
    private void onUsagesLoaded(boolean success, String json) {
        DialogUtil.dismissAll();
        if (success) {
            activity.usageList = JsonParser.parseCodeNameList(json);
            CacheStore2.saveUsageList(activity.usageList);
            for (CodeName codeName : activity.usageList) {
                if (codeName.getCode().equals(data.getUsageCode())) {
                    usage = codeName;
                    UiUtils.setTextSafe(usageView, codeName.getName());
                    break;
                }
            }
        } else {
            ToastUtils.show("获取用法数据失败");
        }
    }

    private void onDoseUnitClick(View view) {
        // Only two units are offered, in this order: the dose unit, then the minimum unit.
        ArrayList<String> unitList = new ArrayList<>();
        unitList.add(data.getDoseUnit());
        unitList.add(data.getMinUnit());
        activity.showUnitDialog(unitList);
    }

    private void setUsage(CodeName usage) {
        this.usage = usage;
        UiUtils.setTextSafe(this.usageView, usage.getName());
    }

    private void onUsageClick(View view) {
        activity.showUsageSelector(this::setUsage);
    }

    @Override
    public void onItemSelected(int position, String drugName, int caseFlg) {
        super.onItemSelected(position, drugName, caseFlg);
        switch (caseFlg) {
            // Case 101 changes only the total's unit label. Case 102 recomputes, because a
            // minimum-unit dose is converted before use.
            case 101:
                UiUtils.setTextSafe(quantityUnitView, drugName);
                break;
            case 102:
                UiUtils.setTextSafe(doseUnitView, drugName);
                recalculateQuantity();
                break;
            case 1005:
                UiUtils.setTextSafe(usageView, drugName);
                usage = activity.usageList.get(position);
                break;
            default:
                break;
        }
    }


    /**
     * Derives the total from count and once dose. Nothing is changed if either field is blank or
     * doesn't parse.
     */
    void recalculateQuantity() {
        // 付数
        String quantityText = totalNumberEdit.getText().toString();
        // 每次
        String perDoseText = perDoseEdit.getText().toString();
        // Blank input is skipped, as is a count that is not an integer or a dose that is not a
        // number.
        if (CommonUtil.isBlank(quantityText) || CommonUtil.isBlank(perDoseText)) {
            return;
        }
        int dosage;
        double singleDose;
        try {
            dosage = Integer.valueOf(quantityText);
            singleDose = Double.valueOf(perDoseText);
        } catch (NumberFormatException e) {
            return;
        }
        String doseUnit = doseUnitView.getText().toString();
        // From the arithmetic below, base dose converts one minimum unit to dose units, and pack
        // quantity is the number of minimum units per pack.
        Double minDoseCoefficient = Double.valueOf(data.getBaseDose());
        Double qty = Double.valueOf(data.getPackQTY());

        // 最小单位换算为剂量
        if (doseUnit.equals(data.getMinUnit())) {
            singleDose = minDoseCoefficient * singleDose;
        }
        int splitType;
        // The split codes map as follows: "0"→0, "2"→1, "1"→2, "3"→3, "4"→4, and anything else→-1.
        // Cases 4 and -1 both fall to the default branch below.
        switch (data.getSplitType()) {
            case "0":
                splitType = 0;
                break;
            case "2":
                splitType = 1;
                break;
            case "1":
                splitType = 2;
                break;
            case "3":
                splitType = 3;
                break;
            case "4":
                splitType = 4;
                break;
            default:
                //不是以上拆盒类型
                splitType = -1;
        }

        switch (splitType) {
            case 0:
            case 1:
                //按最小单位出
                unitFlag = "1";
                // Example: dose 10, base 5 and count 3 give 10/5×3 = 6.0 minimum units.
                computedQty = (Math.round(singleDose / minDoseCoefficient * (1 * dosage) * 100)) / 100d;
                break;
            case 2:
            case 3:
                //按包装单位出
                unitFlag = "0";
                // The same numbers with pack quantity 4 give 6/4 = 1.5 packs.
                computedQty = (Math.round(singleDose / minDoseCoefficient * (1 * dosage) / qty * 100)) / 100d;
                break;
            default:
                unitFlag = "1";
                // Here rounding is applied per dose before multiplying. With dose 1, base 3 and
                // count 3, each dose rounds to 0.33 and is then multiplied by 3, whereas cases 0
                // and 1 round the whole product to 1.0.
                computedQty = (Math.round(singleDose / minDoseCoefficient * 100)) / 100d * (1 * dosage);
        }

        // quantityEdit has no text watcher here, so writing the result back doesn't trigger
        // another recalculation.
        UiUtils.setTextSafe(this.quantityEdit, String.valueOf(computedQty));
        if ("1".equals(unitFlag)) {
            UiUtils.setTextSafe(this.quantityUnitView, data.getMinUnit());
        } else {
            UiUtils.setTextSafe(this.quantityUnitView, data.getPackUnit());
        }
    }

}
