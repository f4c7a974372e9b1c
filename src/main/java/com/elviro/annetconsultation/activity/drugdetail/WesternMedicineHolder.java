/*
 * Drives the western-medicine prescription form on the drug detail screen. It binds the form's
 * views, resolves the drug's stored frequency and usage codes against cached or freshly requested
 * dictionaries, and recomputes the total quantity whenever days, per-dose amount, dose unit or
 * frequency change. updateQuantity turns days, dose and the frequency's daily times into a total
 * whose rounding and unit (minimum or pack) depend on the drug's split type, and it also fills in
 * the injection count. commit copies the form into a RecipeDetail seeded in the constructor,
 * validates it in checkDrugCanCommit and hands it, with a FeeDetail, to the activity. initView
 * must run before initData, updateQuantity or commit, since all of them read views it binds.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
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
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;
import com.elviro.annetconsultation.data.BackstageInterface;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.data.DictionaryWeakCache;
import com.elviro.annetconsultation.fragment.dialogfragment.SearchFragment;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.utils.XmlUtil;
import com.elviro.annetconsultation.view.CustomDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

class WesternMedicineHolder extends BaseHolder<DrugState> {
    private final DrugDetailActivity activity;
    private CheckBox cb_skin_test, cb_limit_of_medicine, cb_urgent;
    private EditText ev_quantity, ev_frequency_code_unit, ev_each_amount, ev_hospital_number, ev_add_remark;
    private LinearLayout ll_hospital_number, ll_department, ll_each_amount_unit, ll_usage;
    private TextView tv_quantity_unit, tv_frequency_code, tv_each_amount_unit, tv_usage, tv_department;
    /**
     * Frequency chosen in the search dialog or matched from the drug's stored code. It stays null
     * until one of those happens; then updateQuantity counts one dose per day, and commit falls
     * back to the stored code without a name.
     */
    private FrequencyMedication frequencyMedication;
    /**
     * Last total computed by updateQuantity. checkDrugCanCommit compares this value, not the text
     * typed into ev_quantity, with the available quantity.
     */
    private double mQuantity;
    /**
     * "1" when the total is in minimum units, "0" when it is in pack units. Only updateQuantity
     * sets it, so it stays null if no total was ever computed.
     */
    private String mMinUnitFlag;
    /**
     * Usage picked by the user or matched from the stored usage code. When it is null, commit and
     * the injection count use the stored code instead.
     */
    private CodeName usage;
    /**
     * A single instance of each is reused by every commit and overwritten field by field; only the
     * recipe is seeded, once, in the constructor.
     */
    private final RecipeDetail mRecipeDetail = new RecipeDetail();
    private final FeeDetail mFeeDetail = new FeeDetail();
    private final PreOutStore mPreOutStore = new PreOutStore();

    WesternMedicineHolder(DrugDetailActivity activity, DrugState data, CodeName mItemType) {
        super(activity, R.layout.activity_drug_detail_from_western_medicine, data, mItemType.getName());
        this.activity = activity;
        PatientBean patientBean = CachePatientData.getPatientBean();
        // Seeds the recipe from mData, read right after the super call, and from the cached
        // patient.
        mRecipeDetail.initData(mData, patientBean);
    }

    /**
     * Replaces the raw frequency and usage codes that initView shows with their names by matching
     * them in the weak dictionary caches. When a cache returns null, it requests that dictionary,
     * caches it and recomputes the total, because the matched frequency and usage feed the dose
     * count and the injection count.
     */
    private void initData() {
        List<FrequencyMedication> frequencyCache = DictionaryWeakCache.getFrequencyCache();
        // Nothing is resolved when the drug carries no frequency code; the label then stays as
        // initView left it.
        if (!StringUtil.StringisEmpty(mData.getFrequencyCode())) {
            ViewTools.setTextViewText(tv_frequency_code, mData.getFrequencyCode());
            if (frequencyCache != null) {
                for (FrequencyMedication frequencyMedication : frequencyCache) {
                    // An unmatched code leaves frequencyMedication null and the code itself on
                    // screen.
                    if (frequencyMedication.getFrequencyCode().equals(mData.getFrequencyCode())) {
                        this.frequencyMedication = frequencyMedication;
                        ViewTools.setTextViewText(tv_frequency_code, frequencyMedication.getFrequencyName());
                        break;
                    }
                }
            } else {
                CommandTools.showProgressDialog(activity);
                // This callback ignores isSuccess and judges only the parsed list, so a failed
                // request and an empty answer both end in the same toast.
                BackstageInterface.requestFrequencyCode((isSuccess, response) -> {
                    List<FrequencyMedication> frequencyMedications = XmlUtil.parseFrequencyMedication(response);
                    if (frequencyMedications != null && frequencyMedications.size() > 0) {
                        DictionaryWeakCache.cacheFrequencyCache(frequencyMedications);
                        for (FrequencyMedication frequencyMedication : frequencyMedications) {
                            if (frequencyMedication.getFrequencyCode().equals(mData.getFrequencyCode())) {
                                this.frequencyMedication = frequencyMedication;
                                ViewTools.setTextViewText(tv_frequency_code, frequencyMedication.getFrequencyName());
                                break;
                            }

                        }
                        // The total is recomputed here because the dose count per day now comes
                        // from the matched frequency instead of the fallback of one.
                        updateQuantity();
                    } else {
                        ToastUtil.showMessage("加载频次失败");
                    }
                    CommandTools.closeProgressDialog();
                });
            }
        }
        List<CodeName> usageCache = DictionaryWeakCache.getUsageCache();
        if (!StringUtil.StringisEmpty(mData.getUsageCode())) {
            ViewTools.setTextViewText(tv_usage, mData.getUsageCode());
            if (usageCache != null) {
                for (CodeName codeName : usageCache) {
                    if (codeName.getCode().equals(mData.getUsageCode())) {
                        usage = codeName;
                        ViewTools.setTextViewText(tv_usage, codeName.getName());
                        break;
                    }

                }
            } else {
                CommandTools.showProgressDialog(activity);
                // The parsed list is also kept in activity.mUsageData, which onSelectString
                // indexes by position for request code 1005.
                BackstageInterface.request("USAGE", (isSuccess, response) -> {
                    CommandTools.closeProgressDialog();
                    if (isSuccess) {
                        activity.mUsageData = XmlUtil.parseCodeName(response);
                        DictionaryWeakCache.cacheUsage(activity.mUsageData);
                        for (CodeName codeName : activity.mUsageData) {
                            if (codeName.getCode().equals(mData.getUsageCode())) {
                                usage = codeName;
                                ViewTools.setTextViewText(tv_usage, codeName.getName());
                                break;
                            }
                        }
                        // The recompute refreshes the injection count, which depends on the usage
                        // code.
                        updateQuantity();
                    } else {
                        ToastUtil.showMessage("获取用法数据失败");
                    }
                });
            }
        }
    }


    /**
     * Binds every view and applies the defaults of 1 day, 1 dose and 1 hospital injection;
     * initData and a first updateQuantity run last, once all fields are bound.
     */
    @Override
    protected void initView() {
        String splitType = mData.getSplitType();
        String drugSpecs = mData.getDrugSpecs();
        String retailPrice = mData.getRetailPrice();
        ViewTools.setTextViewText((TextView) activity.findViewById(R.id.tv_item_name), mData.getDrugName());
        // Shows the specification with the retail price per pack unit.
        ViewTools.setTextViewText((TextView) activity.findViewById(R.id.tv_item_tip), drugSpecs + "  " + retailPrice + "元/" + mData.getPackUnit());
        ev_quantity = (EditText) activity.findViewById(R.id.ev_quantity);
        tv_quantity_unit = (TextView) activity.findViewById(R.id.tv_quantity_unit);
        // Split types 1 and 3 start in pack units and the others in minimum units, the same choice
        // that updateQuantity makes through mMinUnitFlag.
        if ("1".equals(splitType) || "3".equals(splitType)) {
            ViewTools.setTextViewText(tv_quantity_unit, mData.getPackUnit());
        } else {
            ViewTools.setTextViewText(tv_quantity_unit, mData.getMinUnit());
        }
        tv_frequency_code = (TextView) activity.findViewById(R.id.tv_frequency_code);
        // Shows the raw code until initData swaps in the frequency name.
        ViewTools.setTextViewText(tv_frequency_code, mData.getFrequencyCode());
        // With no cached frequency list, the dictionary is fetched first. A failed request is
        // treated like an empty list, so both show the same toast and no dialog opens.
        activity.findViewById(R.id.ll_frequency_code).setOnClickListener(v -> {
            //选择频次
            List<FrequencyMedication> frequencyCache = DictionaryWeakCache.getFrequencyCache();
            if (frequencyCache == null) {
                CommandTools.showProgressDialog(activity);
                BackstageInterface.requestFrequencyCode((isSuccess, response) -> {
                    List<FrequencyMedication> frequencyMedications;
                    if (isSuccess) {
                        frequencyMedications = XmlUtil.parseFrequencyMedication(response);
                    } else {
                        frequencyMedications = new ArrayList<>();
                    }
                    CommandTools.closeProgressDialog();
                    if (frequencyMedications == null || frequencyMedications.size() == 0) {
                        ToastUtil.showMessage("加载频次失败");
                        return;
                    }
                    showFrequency(frequencyMedications);
                });
            } else {
                showFrequency(frequencyCache);
            }
        });

        ev_frequency_code_unit = (EditText) activity.findViewById(R.id.ev_frequency_code_unit);
        // The text is set before the watcher is attached, so this default does not run
        // updateQuantity while ev_each_amount and the unit views are still unbound.
        ev_frequency_code_unit.setText("1");
        ev_frequency_code_unit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateQuantity();
            }
        });
        ev_each_amount = (EditText) activity.findViewById(R.id.ev_each_amount);
        ev_each_amount.setText("1");
        ev_each_amount.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateQuantity();
            }
        });
        tv_each_amount_unit = (TextView) activity.findViewById(R.id.tv_each_amount_unit);
        ViewTools.setTextViewText(tv_each_amount_unit, mData.getMinUnit());
        ll_each_amount_unit = (LinearLayout) activity.findViewById(R.id.ll_each_amount_unit);
        ll_each_amount_unit.setOnClickListener((v) -> {
            // Offers the dose unit first and the minimum unit second. updateQuantity multiplies
            // the per-dose amount by baseDose only when the chosen unit equals the minimum unit.
            ArrayList<String> unitList = new ArrayList<>();
            unitList.add(mData.getDoseUnit());
            unitList.add(mData.getMinUnit());
            activity.showEachAmountUnit(unitList);
        });
        tv_usage = (TextView) activity.findViewById(R.id.tv_usage);
        ViewTools.setTextViewText(tv_usage, mData.getUsageCode());
        ll_usage = (LinearLayout) activity.findViewById(R.id.ll_usage);
        // The chosen CodeName replaces usage, which commit and updateQuantity read for the usage
        // and injection count.
        ll_usage.setOnClickListener((v) -> activity.showUsage((data) -> {
            usage = data;
            ViewTools.setTextViewText(tv_usage, data.getName());
        }));
        ev_hospital_number = (EditText) activity.findViewById(R.id.ev_hospital_number);
        // Placeholder only; the updateQuantity call at the end of initView overwrites it with the
        // computed injection count, or blank.
        ev_hospital_number.setText("1");
        ll_hospital_number = (LinearLayout) activity.findViewById(R.id.ll_hospital_number);
        tv_department = (TextView) activity.findViewById(R.id.tv_department);
        ViewTools.setTextViewText(tv_department, mData.getDrugDepartmentName());
        ll_department = (LinearLayout) activity.findViewById(R.id.ll_department);
        cb_skin_test = (CheckBox) activity.findViewById(R.id.cb_skin_test);
        // A test flag of "1" shows the skin-test box and a non-cancellable reminder that closes
        // only through its confirm button.
        if ("1".equals(mData.getTestFlag())) {
            cb_skin_test.setVisibility(View.VISIBLE);
            //弹出提醒
            new CustomDialog.Builder(activity)
                    .setTitle("提示")
                    .setContentView(R.layout.view_base_dialog)
                        .setMessage("需要开溶媒提醒：皮试使用注射用青霉素钠，使用10ml氯化钠(9%)注射液作为溶液")
                    .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .createBaseDialog().show();
        } else {
            cb_skin_test.setVisibility(View.GONE);
        }
        cb_limit_of_medicine = (CheckBox) activity.findViewById(R.id.cb_limit_of_medicine);
        //限制用药标识
        String specialFlag = mData.getSpecialFlag(); //0：非特殊药物； 1：限制用药
        // The box is only ever set checked here; for other flags it keeps whatever state the
        // layout gives it.
        if (!StringUtil.StringisEmpty(specialFlag) && specialFlag.equals("1")) {
            cb_limit_of_medicine.setChecked(true);
        }
        cb_urgent = (CheckBox) activity.findViewById(R.id.cb_urgent);
        ev_add_remark = (EditText) activity.findViewById(R.id.ev_add_remark);
        initData();
        // The total of the defaults, once every view is bound; again when a dictionary loads.
        updateQuantity();
    }

    /**
     * Search adapter for the frequency dialog: it filters the list, renders each row and applies
     * the picked entry.
     */
    private class FrequencyMedicationSearchFragment implements SearchFragment.SearchInstance<FrequencyMedication> {

        @Override
        public List<FrequencyMedication> searchTextChanged(List<FrequencyMedication> srcDate, String changedText) {
            // A null source yields null rather than an empty list.
            if (srcDate == null) {
                return null;
            }
            ArrayList<FrequencyMedication> operatorBaseInfos = new ArrayList<>();
            for (FrequencyMedication bean : srcDate) {
                // An entry matches when its name contains the text anywhere, or its code starts
                // with the text as typed or upper-cased; so lower-case input still finds
                // upper-case codes. Null entries and null fields are skipped.
                if (bean != null
                        && ((bean.getFrequencyName() != null && bean.getFrequencyName().contains(changedText))
                        || (bean.getFrequencyCode() != null && (bean.getFrequencyCode().startsWith(changedText)
                        || bean.getFrequencyCode().startsWith(changedText.toUpperCase()))))) { //首字母大小写均可
                    operatorBaseInfos.add(bean);
                }
            }
            return operatorBaseInfos;
        }

        @Override
        public void setItemText(TextView itemView, FrequencyMedication data) {
            ViewTools.setTextViewText(itemView, data.getFrequencyName() + "\n" + data.getFrequencyCode());
        }

        @Override
        public void onSelect(FrequencyMedication data) {
            // A new frequency can change the number of doses per day, so the total is recomputed.
            frequencyMedication = data;
            tv_frequency_code.setText(frequencyMedication.getFrequencyName());
            updateQuantity();
        }
    }

    /**
     * Caches the list each time the dialog opens, so a list fetched on click is reused on the next
     * click. It shows the list in two columns.
     */
    private void showFrequency(List<FrequencyMedication> frequencyMedications) {
        DictionaryWeakCache.cacheFrequencyCache(frequencyMedications);
        SearchFragment<FrequencyMedication> searchFragment = new SearchFragment<>();
        FrequencyMedicationSearchFragment f = new FrequencyMedicationSearchFragment();
        searchFragment.setmSrcDate(frequencyMedications);
        searchFragment.setSearchInstance(f);
        searchFragment.setSpanCount(2);
        searchFragment.show(activity.getSupportFragmentManager(), "SearchFragment<OperatorBaseInfo>");
    }

    @Override
    public void onSelectString(int position, String data, int requestCode) {
        super.onSelectString(position, data, requestCode);
        switch (requestCode) {
            case 1005: //selectUsage
                ViewTools.setTextViewText(tv_usage, data);
                // The position indexes activity.mUsageData, so the list the user picked from must
                // be in the same order as that list.
                usage = activity.mUsageData.get(position);
                break;
            case 101: //总量
                // A unit picked for the total is only displayed; the next updateQuantity replaces
                // it according to mMinUnitFlag.
                ViewTools.setTextViewText(tv_quantity_unit, data);
                break;
            case 102:
                ViewTools.setTextViewText(tv_each_amount_unit, data);
                updateQuantity();
        }
    }

    @Override
    protected void commit() {

        String quantity = ev_quantity.getText().toString();
        String quantityUnit = tv_quantity_unit.getText().toString();
        String days = ev_frequency_code_unit.getText().toString();
        String eachAmount = ev_each_amount.getText().toString();
        String eachUnit = tv_each_amount_unit.getText().toString();
        // A total that doesn't parse stops the commit; days or dose that don't parse are cleared,
        // and the days and dose checks below then reject them. Days go through Long.valueOf, so a
        // value like "2.5" is cleared too.
        try {
            mRecipeDetail.setQty(Double.valueOf(quantity));
        } catch (Exception e) {
            ToastUtil.showMessage("总量格式错误！");
            return;
        }
        try {
            mRecipeDetail.setOnce_dose(Double.valueOf(eachAmount));
        } catch (Exception e) {
            mRecipeDetail.setOnce_dose(null);
        }
        try {
            mRecipeDetail.setDays(Long.valueOf(days));
        } catch (Exception e) {
            mRecipeDetail.setDays(null);
        }
        // Units are read from the labels, so they hold whatever updateQuantity or the last pick
        // wrote there.
        mRecipeDetail.setItem_unit(quantityUnit);
        mRecipeDetail.setOnce_unit(eachUnit);
        if (frequencyMedication != null) {
            mRecipeDetail.setFrequency_code(frequencyMedication.getFrequencyCode());
            mRecipeDetail.setFrequency_name(frequencyMedication.getFrequencyName());
        } else {
            mRecipeDetail.setFrequency_code(mData.getFrequencyCode());
            //由于编辑时，频次未更改，不向服务器加载，故这里没有名称
        }
        if (usage != null) {
            mRecipeDetail.setUsage_code(usage.getCode());
            mRecipeDetail.setUsage_name(usage.getName());
        } else {
            mRecipeDetail.setUsage_code(mData.getUsageCode());
            //由于编辑时，用法未更改，不向服务器加载，故这里没有名称
        }


        //Testflag是1的药物是皮试药物：未勾选保存为“1”，勾选保存为“2”；非皮试药物保存为“0”
        String testFlag = mData.getTestFlag();
        if ("1".equals(testFlag)) {
            mRecipeDetail.setHypotest(cb_skin_test.isChecked() ? "2" : "1");
        } else {
            mRecipeDetail.setHypotest("0");
        }
        mRecipeDetail.setLitmitflag(cb_limit_of_medicine.isChecked() ? "1" : "0"); //0：非特殊药物； 1：限制用药
        mRecipeDetail.setEmc_flag(cb_urgent.isChecked() ? "1" : "0"); //0：非急诊 1：急诊
        mRecipeDetail.setRemark(ev_add_remark.getText().toString());
        // The executing department is the cached user's department, while the pharmacy comes from
        // the drug record.
        mRecipeDetail.setExec_dpcd(CacheUser.getDepartmmentCode());
        mRecipeDetail.setExec_dpnm(CacheUser.getDepartmentName());
        //取药药房
        mRecipeDetail.setPhamarcy_code(mData.getDrugDepartmentCode());
        // The flag from the last updateQuantity; it is null if no total was ever computed.
        mRecipeDetail.setMINUNIT_FLAG(mMinUnitFlag);
        //提示剩余数量
        if (checkDrugCanCommit(mData, mRecipeDetail)) {
            //计算注射次数
            mRecipeDetail.setInject_number(activity.getInjectCount(mRecipeDetail.getDays(), frequencyMedication,
                    usage != null ? usage.getCode() : mRecipeDetail.getUsage_code()));
            // The fee detail is built after the injection count is set, so it is derived from the
            // finished recipe.
            mFeeDetail.initData(mRecipeDetail);
            mPreOutStore.initData(mRecipeDetail);
            activity.commitRequest(mRecipeDetail, mFeeDetail, null);
        }

    }


    /**
     * Runs its checks in order and stops at the first failure with a toast. The pack-unit rule
     * applies only when the flag is "0", so a null flag skips it.
     */
    private boolean checkDrugCanCommit(DrugState drugItem, RecipeDetail order) {
        //按包装单位计量时，总量单位必须是包装单位
        if ("0".equals(order.getMINUNIT_FLAG())) {
            if (!drugItem.getPackUnit().equals(order.getItem_unit())) {
                ToastUtil.showMessage("总量单位错误，只能按照包装单位" + drugItem.getPackUnit() + "使用");
                return false;
            }
        }

        // This catches both days cleared by a failed parse in commit and an entered zero.
        if (order.getDays() == null || order.getDays() == 0) {
            ToastUtil.showMessage("天数不能为零！");
            return false;
        }
        if (order.getOnce_dose() == null || order.getOnce_dose() == 0) {
            ToastUtil.showMessage("每次剂量不能为零！");
            return false;
        }
        if (StringUtil.StringisEmpty(order.getOnce_unit())) {
            ToastUtil.showMessage("每次剂量单位不能为空！");
            return false;
        }

        if (StringUtil.StringisEmpty(order.getFrequency_code())) {
            ToastUtil.showMessage("频次不能为空！");
            return false;
        }
        if (StringUtil.StringisEmpty(order.getUsage_code())) {
            ToastUtil.showMessage("用法不能为空！");
            return false;
        }
        // A realQty that doesn't parse stays 0, so any positive total then fails the last check.
        double realQty = 0;
        try {
            realQty = Double.parseDouble(mData.getRealQty());
        }catch (Exception ignored){

        }
        // This compares mQuantity, the computed total, so a hand-edited total in ev_quantity is
        // not what gets checked.
        if (mQuantity > realQty) {
            ToastUtil.showMessage("总量不能大于可用量:" + realQty);
            return false;
        }
        return true;
    }

    /**
     * Recomputes the total, its unit label and the injection count from the days, per-dose amount,
     * dose unit, frequency and the drug's split type. It is called by the text watchers, by a
     * frequency or dose-unit pick, and after a dictionary loads.
     */
    void updateQuantity() {
        String days = ev_frequency_code_unit.getText().toString();
        String eachAmount = ev_each_amount.getText().toString();
        // With either field empty, the total, unit label and injection count keep their previous
        // values.
        if (StringUtil.StringisEmpty(days) || StringUtil.StringisEmpty(eachAmount)) {
            return;
        }
        // days must be a whole number. Input that doesn't parse, like "1.5" days or a dose of
        // ".", leaves the total as it is.
        int didays;
        double eachAmountDouble;
        try {
            didays = Integer.valueOf(days);
            eachAmountDouble = Double.valueOf(eachAmount);
        } catch (NumberFormatException e) {
            return;
        }
        String unitType = tv_quantity_unit.getText().toString();
        String eachAmountUnitType = tv_each_amount_unit.getText().toString();
        int dosage;
        try {
            // Doses per day is the number of '-'-separated parts of the frequency time, so
            // "8-12-18" gives 3. A null frequency or time falls back to 1.
            dosage = frequencyMedication.getFrequencyTime().split("-").length;
        } catch (Exception e) {
            dosage = 1;
        }
        // baseDose is the dose amount in one minimum unit, as the conversion below uses it.
        Double baseDose = Double.valueOf(mData.getBaseDose());
        Double packQTY = Double.valueOf(mData.getPackQTY());    //基于最小单位的包装量

        // Total number of doses: 3 times a day for 2 days gives 6.
        int temExecQty = dosage * didays;
        double temDoseOnce = 0;
        // Converts a dose given in minimum units to dose units: 1 tablet with baseDose 0.25
        // becomes 0.25.
        if (eachAmountUnitType.equals(mData.getMinUnit())) {
            temDoseOnce = eachAmountDouble * baseDose;
        } else {
            temDoseOnce = eachAmountDouble;
        }

        switch (mData.getSplitType()) { //0 片装 1 瓶装 2 材料 3.针剂 4.中药
            case "0":
                mMinUnitFlag = "1";
                // Minimum units, rounded up at the third decimal: 0.25 per dose with baseDose 0.25
                // over 6 doses gives 6.
                mQuantity = Math.ceil(((double) temDoseOnce / (double) baseDose) * temExecQty * 1000) / 1000;
                break;
            case "1":
                //按包装单位，总量向上取整
                mMinUnitFlag = "0";
                // Packs for the whole course, rounded up once: 6 minimum units with packQTY 24
                // give ceil(0.25) = 1 pack.
                mQuantity = Math.ceil(((double) temDoseOnce / (double) baseDose) * temExecQty / (double) packQTY);
                break;
            case "2":
//               DoseOnce / BaseDose 向上取整，再跟TempExecQty相乘
                mMinUnitFlag = "1";
                // Each dose is rounded up to whole minimum units before multiplying: 0.3 with
                // baseDose 0.25 gives ceil(1.2) = 2, and 6 doses make 12.
                mQuantity = Math.ceil(Math.round(Math.ceil(temDoseOnce / (double) baseDose) * temExecQty * 1000000) / 1000000d);
                break;
            case "3":
//               DoseOnce / BaseDose / PackQty 向上取整，再跟TempExecQty相乘
                mMinUnitFlag = "0";
                // Each dose is rounded up to whole packs: with packQTY 1, 0.3 over baseDose 0.25
                // gives 2 packs per dose, so 6 doses make 12.
                mQuantity = Math.ceil(Math.round(Math.ceil(temDoseOnce / baseDose / packQTY) * temExecQty * 1000000) / 1000000d);
                break;
            case "4":
            default:
                // The per-dose ratio is rounded to two decimals, not up: 0.3 / 0.25 = 1.2, and 6
                // doses make 7.2 minimum units.
                double base = Math.round((double) temDoseOnce / baseDose * 100);
                mMinUnitFlag = "1";
                mQuantity = base / 100d * temExecQty;
        }
        // No grouping and trailing zeros dropped, so 6.0 is shown as "6".
        ViewTools.setTextViewText(ev_quantity, new DecimalFormat("###################.###########").format(mQuantity));

        // The unit label follows the flag and overwrites any unit picked with request code 101.
        if ("1".equals(mMinUnitFlag)) {
            ViewTools.setTextViewText(tv_quantity_unit, mData.getMinUnit());
        } else {
            ViewTools.setTextViewText(tv_quantity_unit, mData.getPackUnit());
        }
        // The injection count comes from days, frequency and the chosen usage, or the stored code.
        // A null result blanks the field.
        Long injectCount = activity.getInjectCount((long) didays, frequencyMedication,
                usage != null ? usage.getCode() : mData.getUsageCode());
        ev_hospital_number.setText(injectCount != null ? injectCount + "" : "");
    }
}
