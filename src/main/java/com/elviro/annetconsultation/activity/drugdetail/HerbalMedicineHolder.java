/*
 * Builds the prescription form for one herbal drug inside DrugDetailActivity and keeps its total
 * quantity in step with the per-dose amount and the number of doses (付数). The constructor seeds a
 * RecipeDetail from the drug and the cached patient. initView binds the widgets, starts the total
 * at 0 and the per-dose amount at 1, and attaches text watchers so that each edit of per-dose or
 * dose count reruns updateQuantity. updateQuantity converts the per-dose amount to minimum or
 * package units according to the drug's split type, writes the total into the quantity field and
 * records it in mQuantity. commit reads the form into the RecipeDetail and validates unit, dose
 * count and stock. On success it builds the fee and pre-out-store records and submits through the
 * activity.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.commit.FeeDetail;
import com.elviro.annetconsultation.bean.commit.PreOutStore;
import com.elviro.annetconsultation.bean.commit.RecipeDetail;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.data.BackstageInterface;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.data.DictionaryWeakCache;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.utils.XmlUtil;

import java.util.ArrayList;
import java.util.List;

class HerbalMedicineHolder extends BaseHolder<DrugState> {

    /**
     * One instance is reused for every commit. A field whose input fails to parse keeps its
     * earlier value.
     */
    private final RecipeDetail mRecipeDetail = new RecipeDetail();
    private final FeeDetail mFeeDetail = new FeeDetail();
    private final PreOutStore mPreOutStore = new PreOutStore();

    private LinearLayout ll_quantity;
    private LinearLayout ll_quantity_unit;
    private LinearLayout ll_usage;

    private EditText ev_quantity;
    private EditText ev_total_number;
    private EditText ev_add_remark;

    private EditText ev_per_dose;
    private LinearLayout ll_tv_per_dose;

    private TextView tv_tv_per_dose_unit;

    private TextView tv_item_name;
    private TextView tv_item_tip;
    private TextView tv_usage;
    private TextView tv_quantity_unit;
    private TextView tv_department;

    private CodeName usage;
    /**
     * Holds "1" when the last computed total is in minimum units and "0" when it is in package
     * units. Here it only selects the unit label shown beside the total.
     */
    private String mMinUnitFlag;
    /**
     * Last total computed by updateQuantity, replaced on commit by the value in ev_quantity when
     * it parses. The stock check uses this value.
     */
    private double mQuantity;
    private final DrugDetailActivity activity;

    HerbalMedicineHolder(DrugDetailActivity activity, DrugState data, CodeName mItemType) {
        super(activity, R.layout.activity_drug_detail_from_herbal_medicine, data, mItemType.getName());
        this.activity = activity;
        PatientBean patientBean = CachePatientData.getPatientBean();
        mRecipeDetail.initData(mData, patientBean);
    }

    @Override
    protected void initView() {
        // Split types "1" and "3" total in package units and the rest in minimum units.
        // updateQuantity applies the same rule when it runs at the end of initView.
        String splitFlag = mData.getSplitType();
        // 药品名称
        tv_item_name = activity.findViewById(R.id.tv_item_name);
        ViewTools.setTextViewText(tv_item_name, mData.getDrugName());
        // 规格和单价
        tv_item_tip = activity.findViewById(R.id.tv_item_tip);
        String specs = mData.getDrugSpecs();
        String price = mData.getRetailPrice();
        String unit = mData.getPackUnit();
        String tip =
                specs + "  " +
                        price + "元/" + unit;

        ViewTools.setTextViewText(tv_item_tip, tip);

        // 起始默认值为0
        ev_quantity = activity.findViewById(R.id.ev_quantity);
        // Starting at total 0 and per dose 1 lets a total be computed as soon as a dose count is
        // typed.
        ev_quantity.setText("0");
        ll_quantity = activity.findViewById(R.id.ll_quantity);
        tv_quantity_unit = activity.findViewById(R.id.tv_quantity_unit);
        if ("1".equals(splitFlag) || "3".equals(splitFlag)) {
            ViewTools.setTextViewText(tv_quantity_unit, mData.getPackUnit());
        } else {
            ViewTools.setTextViewText(tv_quantity_unit, mData.getMinUnit());
        }
        // 初始显示为1
        ev_per_dose = activity.findViewById(R.id.ev_per_dose);
        ev_per_dose.setText("1");
        // Each edit of the per-dose or dose-count text reruns updateQuantity, which overwrites any
        // total typed by hand.
        ev_per_dose.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateQuantity();
            }
        });
        ll_tv_per_dose = activity.findViewById(R.id.ll_tv_per_dose);

        tv_tv_per_dose_unit = activity.findViewById(R.id.tv_tv_per_dose_unit);
        tv_tv_per_dose_unit.setText(mData.getDoseUnit());

        View mLlPerDoseUnit = activity.findViewById(R.id.ll_tv_per_dose_unit);
        mLlPerDoseUnit.setOnClickListener(v -> {
            // The local list shadows the mData field, hence the use of this.mData. updateQuantity
            // converts only when the per-dose label equals the minimum unit and takes any other
            // label as the dose unit.
            ArrayList<String> mData = new ArrayList<>();
            mData.add(this.mData.getDoseUnit());
            mData.add(this.mData.getMinUnit());
            activity.showEachAmountUnit(mData);

        });

        ev_total_number = activity.findViewById(R.id.ev_total_number);
        ev_total_number.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateQuantity();
            }
        });

        tv_usage = activity.findViewById(R.id.tv_usage);
        ll_usage = activity.findViewById(R.id.ll_usage);
        ll_usage.setOnClickListener(v -> activity.showUsage(data -> {
            usage = data;
            ViewTools.setTextViewText(tv_usage,data.getName());
        }));

        tv_department = activity.findViewById(R.id.tv_department);
        // The label shows the drug's own department, which commit sends as the pharmacy code. The
        // executing department sent is always the user's.
        ViewTools.setTextViewText(tv_department, mData.getDrugDepartmentName());

        ev_add_remark = activity.findViewById(R.id.ev_add_remark);

        initData();
        // Running once after setup makes the total and its unit label match the starting per-dose
        // value. If the dose count is empty, updateQuantity returns early and the total stays 0.
        updateQuantity();
    }


    private void initData() {
        // The usage is preset only when the drug carries a usage code. The label is filled in
        // both the cached and the fetched case.
        List<CodeName> usageCache = DictionaryWeakCache.getUsageCache();
        if (!StringUtil.StringisEmpty(this.mData.getUsageCode())) {
            if (usageCache != null) {
                for (CodeName codeName : usageCache) {
                    if (codeName.getCode().equals(this.mData.getUsageCode())) {
                        this.usage = codeName;
                        ViewTools.setTextViewText(tv_usage, codeName.getName());
                        break;
                    }
                }
            } else {
                CommandTools.showProgressDialog(activity);
                BackstageInterface.request("USAGE", (isSuccess, response) -> {
                    CommandTools.closeProgressDialog();
                    if (isSuccess) {
                        // The fetched list is also stored on the activity. onSelectString indexes
                        // into that list for request type 1005.
                        activity.mUsageData = XmlUtil.parseCodeName(response);
                        DictionaryWeakCache.cacheUsage(activity.mUsageData);
                        for (CodeName codeName : activity.mUsageData) {
                            if (codeName.getCode().equals(this.mData.getUsageCode())) {
                                this.usage = codeName;
                                ViewTools.setTextViewText(tv_usage, codeName.getName());
                                break;
                            }
                        }
                    } else {
                        ToastUtil.showMessage("获取用法数据失败");
                    }
                });
            }
        }
    }

    @Override
    public void onSelectString(int selectPosition, String value, int requestType) {
        super.onSelectString(selectPosition, value, requestType);
        switch (requestType) {
            // Type 101 changes only the total's unit label, which commit sends as the item unit,
            // and the next recalculation resets it. Type 102 changes the per-dose unit, which
            // changes the converted dose, so the total is recomputed.
            case 101:
                ViewTools.setTextViewText(tv_quantity_unit, value);
                break;
            case 102:
                ViewTools.setTextViewText(tv_tv_per_dose_unit, value);
                updateQuantity();
                break;
            case 1005:
                ViewTools.setTextViewText(tv_usage, value);
                usage = activity.mUsageData.get(selectPosition);
                break;
        }
    }

    @Override
    protected void commit() {
        String strQty = ev_quantity.getText().toString();
        String strQtyUnit = tv_quantity_unit.getText().toString();
        String strOnceDose = ev_per_dose.getText().toString();
        String strOnceUnit = tv_tv_per_dose_unit.getText().toString();
        String strDay = ev_total_number.getText().toString();
        String remark = ev_add_remark.getText().toString();
        //总量
        try {
            double typedQty = Double.valueOf(strQty);
            mRecipeDetail.setQty(typedQty);
            mQuantity = typedQty;
        } catch (Exception ignored) {
        }
        //每次剂量
        try {
            mRecipeDetail.setOnce_dose(Double.valueOf(strOnceDose));
        } catch (Exception ignored) {
        }
        //付数
        try {
            // A dose count that is not a whole number leaves days unchanged. The check then
            // rejects a null or zero value.
            mRecipeDetail.setDays(Long.valueOf(strDay));
        } catch (Exception ignored) {
        }
        mRecipeDetail.setItem_unit(strQtyUnit);
        mRecipeDetail.setOnce_unit(strOnceUnit);

        if (this.usage != null) {
            mRecipeDetail.setUsage_code(this.usage.getCode());
            mRecipeDetail.setUsage_name(this.usage.getName());
        } else {
            mRecipeDetail.setUsage_code(this.mData.getUsageCode());
        }
        mRecipeDetail.setRemark(remark);
        mRecipeDetail.setExec_dpcd(CacheUser.getDepartmmentCode());
        mRecipeDetail.setExec_dpnm(CacheUser.getDepartmentName());
        mRecipeDetail.setPhamarcy_code(this.mData.getDrugDepartmentCode());
        // The fee and pre-out-store records are built only after validation passes, and both come
        // from the completed order.
        if (checkDrugCanCommit(this.mData, mRecipeDetail)) {
            mFeeDetail.initData(mRecipeDetail);
            mPreOutStore.initData(mRecipeDetail);
            activity.commitRequest(mRecipeDetail, mFeeDetail, null);
        }
    }

    private boolean checkDrugCanCommit(DrugState mData, RecipeDetail order) {
        // When the order's minimum-unit flag is "0", the total's unit label must equal the pack
        // unit. A label switched through request type 101 therefore fails here.
        if ("0".equals(order.getMINUNIT_FLAG())) {
            if (!this.mData.getPackUnit().equals(order.getItem_unit())) {
                ToastUtil.showMessage("总量单位错误，只能按照包装单位" + this.mData.getPackUnit() + "使用");
                return false;
            }
        }
        if (order.getDays() == null || order.getDays() == 0) {
            ToastUtil.showMessage("付数不能为零！");
            return false;
        }
        if (StringUtil.StringisEmpty(order.getOnce_unit())) {
            ToastUtil.showMessage("每次剂量单位不能为空！");
            return false;
        }
        // Available stock comes from getRealQty, and if it does not parse, qty stays 0 and any
        // positive total is rejected. For example, real quantity "5" and total 6 fail with a
        // message ending in 5.0, because qty is a double.
        double qty = 0;
        try {
            qty = Double.parseDouble(mData.getRealQty());
        } catch (Exception ignored) {
        }
        if (mQuantity > qty) {
            ToastUtil.showMessage("总量不能大于可用量:" + qty);
            return false;
        }
        return true;
    }


    /**
     * Recomputes the total from the per-dose amount and the dose count and writes it to
     * ev_quantity and mQuantity. It returns with nothing changed when either input is empty or not
     * a number, and the dose count must be a whole number.
     */
    void updateQuantity() {
        String days = ev_total_number.getText().toString();
        String perDose = ev_per_dose.getText().toString();

        if (StringUtil.StringisEmpty(days) || StringUtil.StringisEmpty(perDose)) {
            return;
        }

        int temDays;
        double temPerDose;
        try {
            temDays = Integer.valueOf(days);
            temPerDose = Double.valueOf(perDose);
        } catch (NumberFormatException e) {
            return;
        }
        String tvPerDoseUnit = tv_tv_per_dose_unit.getText().toString();
        // Frequency is fixed at 1, so the execution count equals the dose count. Base dose and
        // pack quantity are parsed from the drug's text outside any try block, so they must be
        // numeric.
        int frequence = 1;
        Double base_dose = Double.valueOf(mData.getBaseDose());
        Double pack_qty = Double.valueOf(mData.getPackQTY());
        int temExecQty = frequence * temDays;
        double temDoseOnce = temPerDose;
        // A per-dose amount entered in minimum units is converted to dose units by multiplying by
        // base dose, so 2 minimum units with base dose 10 gives 20.
        if (tvPerDoseUnit.equals(mData.getMinUnit())) {
            temDoseOnce = base_dose * temPerDose;
        }

        int split_flag;
        String splitFlag = mData.getSplitType();
        // Split type "0" maps to 0 and "2" to 1, both totalled in minimum units. "1" maps to 2 and
        // "3" to 3, both in package units. "4" and any other value fall to the default.
        switch (splitFlag) {
            case "0":
                split_flag = 0;
                break;
            case "1":
                split_flag = 2;
                break;
            case "2":
                split_flag = 1;
                break;
            case "3":
                split_flag = 3;
                break;
            case "4":
                split_flag = 4;
                break;
            default:
                split_flag = -1;
                break;
        }
        switch (split_flag) {
            case 0:
            case 1:
                // 按最小单位计算总量
                mMinUnitFlag = "1";
                // For example, base dose 10, per dose 15 and 3 doses give 15/10 = 1.5 per dose,
                // times 3 = 4.5 minimum units. The long from Math.round is cast to double before
                // dividing by 100; without the cast the division would drop the decimals.
                double math = temDoseOnce / base_dose;
                double curQuantity = (double) Math.round(math * temExecQty * 100) / 100;
                mQuantity = curQuantity;
                break;
            case 2:
            case 3:
                // 按包装单位计算总量
                mMinUnitFlag = "0";
                // The same example with pack quantity 20 gives 4.5 / 20 = 0.225, which rounds to
                // two decimals as 0.23 packs.
                double temQty = temDoseOnce / base_dose * temExecQty;
                temQty = (double) Math.round(temQty / pack_qty * 100) / 100;
                mQuantity = temQty;
                break;
            default:
                // 先取单次最小单位数量，再乘以付数
                mMinUnitFlag = "1";
                // Here rounding happens per dose before multiplying, unlike cases 0 and 1. Base
                // dose 3, per dose 1 and 3 doses give 0.33 × 3 ≈ 0.99 here but 1.0 there.
                double onceQty = (double) Math.round(temDoseOnce / base_dose * 100) / 100;
                mQuantity = onceQty * temExecQty;
                break;
        }
        // The unit label follows mMinUnitFlag and replaces any unit picked with request type 101.
        ViewTools.setTextViewText(ev_quantity, String.valueOf(mQuantity));
        if ("1".equals(mMinUnitFlag)) {
            ViewTools.setTextViewText(tv_quantity_unit, mData.getMinUnit());
        } else {
            ViewTools.setTextViewText(tv_quantity_unit, mData.getPackUnit());
        }
    }

}
