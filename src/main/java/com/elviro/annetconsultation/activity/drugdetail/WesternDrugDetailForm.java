/*
 * Builds and submits one Western-medicine prescription line for the drug state held in `data`.
 * initViews binds the form, defaults days and dose to 1, matches the stored frequency and usage
 * codes against the cached dictionaries (or fetches them), then computes a first total.
 * recalculateQuantity turns days, dose, dose unit, the selected frequency and the drug's split
 * type into a total quantity and its unit. The text watchers, the frequency search, the dose-unit
 * choice and the dictionary loads all call it again. submit copies the form into recipeDetail,
 * validates it and hands it with a fee detail to the activity. selectedFrequency, selectedUsage
 * and minUnitFlag link these steps.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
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
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;
import com.elviro.annetconsultation.fragment.dialogfragment.SearchFragment;
import com.elviro.annetconsultation.request.CacheStore2;
import com.elviro.annetconsultation.request.DataRequest;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.MedicationDetailUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class WesternDrugDetailForm extends DrugDetailHandler<DrugState> {
    /**
     * One detail object is created per form and reused on every submit. The constructor seeds it,
     * and submit overwrites its fields each time.
     */
    private final RecipeDetail recipeDetail = new RecipeDetail();
    private final FeeDetail feeDetail = new FeeDetail();
    private final PreOutStore preOutStore = new PreOutStore();
    private EditText frequencyUnitInput;
    private EditText quantityInput;
    private TextView quantityUnitView;
    private EditText eachAmountInput;
    private TextView eachAmountUnitView;
    private TextView frequencyCodeView;
    private FrequencyMedication selectedFrequency;
    private LinearLayout eachAmountUnitLayout;
    private TextView usageView;
    private LinearLayout usageLayout;
    private TextView hospitalNumberInput;
    private TextView departmentView;
    private CheckBox skinTestCheckBox;
    private CheckBox limitCheckBox;
    private CheckBox urgentCheckBox;
    private EditText remarkInput;
    private CodeName selectedUsage;
    /**
     * Set only by recalculateQuantity and read by submit. It holds whatever the last completed
     * recalculation chose.
     */
    private String minUnitFlag;
    private double totalQuantity;
    private final DrugDetailActivity activity;

    WesternDrugDetailForm(DrugDetailActivity activity, DrugState drugState, CodeName name) {
        super(activity, R.layout.activity_drug_detail_from_western_medicine, drugState, name
                .getName());
        this.activity = activity;
        PatientBean patientBean = HospitalCache.getPatient();
        // Seeds the shared recipe line from the drug state and the cached patient before any view
        // is bound.
        recipeDetail.initData(data, patientBean);
    }

    private void onUsageClick(View view) {
        activity.showUsageSelector(this::setUsage);
    }

    /**
     * Stores the list in the cache first, so later clicks open the search without a request. It
     * then shows a two-column searchable grid whose callback writes selectedFrequency.
     */
    private void showFrequencySearch(List<FrequencyMedication> frequencies) {
        CacheStore2.setFrequencyList(frequencies);
        SearchFragment<FrequencyMedication> searchFragment = new SearchFragment<>();
        SearchFragment.SearchCallback<FrequencyMedication> searchCallback = new FrequencySearchCallback();
        searchFragment.setItems(frequencies);
        searchFragment.setCallback(searchCallback);
        searchFragment.setSpanCount(2);
        searchFragment.show(activity.getSupportFragmentManager(), "SearchFragment<OperatorBaseInfo>");
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own toast. When the
     * total is counted in package units (flag "0"), the unit must be the drug's package unit. This
     * matters because the user can pick another quantity unit through onItemSelected index 101.
     * Days and dose must be non-null and non-zero, and the dose unit, frequency code and usage
     * code must be non-blank.
     */
    private boolean validateDetail(DrugState data, RecipeDetail recipeDetail) {
        double parsedQty = 0;
        if ("0".equals(recipeDetail.getMINUNIT_FLAG()) && !data.getPackUnit().equals(recipeDetail.getItem_unit())) {
            ToastUtils.show("总量单位错误，只能按照包装单位" + data.getPackUnit() + "使用");
            return false;
        }
        if (recipeDetail.getDays() == null || recipeDetail.getDays() == 0) {
            ToastUtils.show("天数不能为零！");
            return false;
        } else if (recipeDetail.getOnce_dose() == null || recipeDetail.getOnce_dose() == 0) {
            ToastUtils.show("每次剂量不能为零！");
            return false;
        } else if (CommonUtil.isBlank(recipeDetail.getOnce_unit())) {
            ToastUtils.show("每次剂量单位不能为空！");
            return false;
        } else if (CommonUtil.isBlank(recipeDetail.getFrequency_code())) {
            ToastUtils.show("频次不能为空！");
            return false;
        } else if (CommonUtil.isBlank(recipeDetail.getUsage_code())) {
            ToastUtils.show("用法不能为空！");
            return false;
        } else {
            try {
                // If the available quantity does not parse, parsedQty stays 0, so any positive
                // total fails the check below.
                parsedQty = Double.parseDouble(data.getRealQty());
            } catch (Exception e) {
                //DO NOTHING
            }

            // This compares the total that was submitted.
            if (recipeDetail.getQty() > parsedQty) {
                ToastUtils.show("总量不能大于可用量:" + parsedQty);
                return false;
            }
        }
        return true;
    }

    /**
     * Runs only for codes the drug state already carries. The raw code is shown first and replaced
     * by the readable name once a cached entry with that code is found. With no cache, a request
     * is made behind a waiting dialog and the match is done in the load callback.
     */
    private void loadInitialSelections() {
        List<FrequencyMedication> frequencies = CacheStore2.getFrequencyList();
        if (!CommonUtil.isBlank(data.getFrequencyCode())) {
            MedicationDetailUtils.setTextToView(frequencyCodeView, data.getFrequencyCode());

            if (frequencies != null) {
                for (FrequencyMedication f : frequencies) {
                    if (f.getFrequencyCode().equals(data.getFrequencyCode())) {
                        selectedFrequency = f;
                        MedicationDetailUtils.setTextToView(frequencyCodeView, f.getFrequencyName());
                        break;
                    }
                }
            } else {
                DialogUtil.showWaitingDialog(activity);
                DataRequest.requestFrequencyList((success, responseCon) ->
                        onFrequencyLoaded(success, responseCon));
            }
        }
        List<CodeName> usages = CacheStore2.getUsageList();
        if (!CommonUtil.isBlank(data.getUsageCode())) {
            MedicationDetailUtils.setTextToView(usageView, data.getUsageCode());

            if (usages != null) {
                for (CodeName codename : usages) {
                    if (codename.getCode().equals(data.getUsageCode())) {
                        selectedUsage = codename;
                        MedicationDetailUtils.setTextToView(usageView, codename.getName());
                        break;
                    }
                }
            } else {
                DialogUtil.showWaitingDialog(activity);
                DataRequest.requestDictionary("USAGE", (success, responseCon) ->
                        onUsageLoaded(success, responseCon));
            }
        }
    }

    /**
     * Ignores the success flag and relies on the parsed list: a null or empty list shows a failure
     * toast. The total is recalculated because the matched frequency changes the number of doses.
     * dismissAll also closes a waiting dialog opened for the usage request.
     */
    private void onFrequencyLoaded(boolean success, String responseCon) {
        List<FrequencyMedication> frequencies;
        frequencies = JsonParser.parseFrequencyList(responseCon);
        if (frequencies != null && frequencies.size() > 0) {
            CacheStore2.setFrequencyList(frequencies);
            for (FrequencyMedication f : frequencies) {
                if (f.getFrequencyCode().equals(data.getFrequencyCode())) {
                    selectedFrequency = f;
                    MedicationDetailUtils.setTextToView(frequencyCodeView, f.getFrequencyName());
                    break;
                }
            }
            recalculateQuantity();
        } else {
            ToastUtils.show("加载频次失败");
        }
        DialogUtil.dismissAll();
    }

    /**
     * On success, the parsed list goes both to the activity, where onItemSelected indexes it by
     * position, and to the cache. Recalculating refreshes the number the activity derives from the
     * usage code.
     */
    private void onUsageLoaded(boolean success, String responseCon) {
        DialogUtil.dismissAll();
        if (success) {
            activity.usageList = JsonParser.parseCodeNameList(responseCon);
            CacheStore2.setUsageList(activity.usageList);
            for (CodeName codename : activity.usageList) {
                if (codename.getCode().equals(data.getUsageCode())) {
                    selectedUsage = codename;
                    MedicationDetailUtils.setTextToView(usageView, codename.getName());
                    break;
                }
            }
            recalculateQuantity();
        } else {
            ToastUtils.show("获取用法数据失败");
        }
    }

    /**
     * A failed request becomes an empty list, so it takes the same failure toast as an empty
     * reply, and the search never opens.
     */
    private void onFrequencyListLoaded(boolean success, String response) {
        List<FrequencyMedication> frequencies =
                success ? JsonParser.parseFrequencyList(response) : new ArrayList<>();
        DialogUtil.dismissAll();
        if (frequencies == null || frequencies.isEmpty()) {
            ToastUtils.show("加载频次失败");
            return;
        }
        showFrequencySearch(frequencies);
    }

    private void onFrequencyClick(View view) {
        List<FrequencyMedication> frequencies = CacheStore2.getFrequencyList();
        if (frequencies == null) {
            DialogUtil.showWaitingDialog(activity);
            DataRequest.requestFrequencyList((success, responseCon) ->
                    onFrequencyListLoaded(success, responseCon));
        } else {
            showFrequencySearch(frequencies);
        }
    }

    /**
     * Offers exactly two choices, the dose unit and the minimum unit. Picking the minimum unit
     * makes recalculateQuantity scale the entered dose by the base dose.
     */
    private void onEachAmountUnitClick(View view) {
        ArrayList<String> items = new ArrayList<>();
        items.add(data.getDoseUnit());
        items.add(data.getMinUnit());
        activity.showUnitDialog(items);
    }

    /**
     * Updates only the selection and its label. It does not recalculate.
     */
    private void setUsage(CodeName selectedUsage) {
        this.selectedUsage = selectedUsage;
        MedicationDetailUtils.setTextToView(usageView, selectedUsage.getName());
    }

    /**
     * Returns without changes while days or dose are blank or not numeric. Days is read from
     * frequencyUnitInput. oneTimeDoes is the number of dash-separated parts in the frequency time
     * multiplied by the days. Example: "8-12-16" over 2 days gives 3 × 2 = 6.
     */
    void recalculateQuantity() {
        String frequencyUnitText = frequencyUnitInput.getText().toString();
        String eachAmountText = eachAmountInput.getText().toString();

        if (CommonUtil.isBlank(frequencyUnitText) || CommonUtil.isBlank(eachAmountText)) {
            return;
        }

        int days;
        double eachAmount;
        try {
            days = Integer.valueOf(frequencyUnitText);
            eachAmount = Double.valueOf(eachAmountText);
        } catch (NumberFormatException e) {
            return;
        }
        quantityUnitView.getText().toString();
        String doseUnitType = eachAmountUnitView.getText().toString();
        int frequencyTime = 1;
        try {
            // With no selected frequency, or a null time, the exception is swallowed and
            // frequencyTime stays 1.
            frequencyTime = selectedFrequency.getFrequencyTime().split("-").length;
        } catch (Exception e) {
            //DO NOTHING
        }
        Double baseDose = Double.valueOf(data.getBaseDose());
        Double packQty = Double.valueOf(data.getPackQTY());
        int oneTimeDoes = frequencyTime * days;

        // Scaling by baseDose here means eachAmount / baseDose below gives the same per-dose count
        // whichever unit was chosen. Example: dose 2 in the minimum unit with base dose 250
        // becomes 500, and 500 / 250 = 2.
        if (doseUnitType.equals(data.getMinUnit())) {
            eachAmount = eachAmount * baseDose;
        }

        // The split type decides the rounding and whether the total is in minimum ("1") or package ("0") units
        switch (data.getSplitType()) {
            case "0":
                minUnitFlag = "1";
                // Rounds up to three decimals. With 2 per dose and 6 doses this gives 12. A dose
                // of 300 against a base dose of 250 gives 1.2 × 6 = 7.2.
                totalQuantity = Math.ceil(eachAmount / baseDose * oneTimeDoes * 1000.0) / 1000.0;
                break;
            case "1":
                minUnitFlag = "0";
                // Counts whole packages. 12 units with 10 per pack becomes ceil(1.2) = 2.
                totalQuantity = Math.ceil(eachAmount / baseDose * oneTimeDoes / packQty);
                break;
            case "2":
                minUnitFlag = "1";
                // Rounds each dose up to whole units before multiplying: 1.2 becomes 2, and 6
                // doses give 12 rather than 7.2. The round at 1E06 clears floating-point noise
                // before the final ceil.
                double roundedUp = Math.ceil(eachAmount / baseDose);
                double result2 = Math.round(roundedUp * oneTimeDoes * 1E06);
                totalQuantity = Math.ceil(result2 / 1E06);
                break;
            case "3":
                minUnitFlag = "0";
                // Rounds each dose up to whole packages: 2 units with 10 per pack becomes 1, and 6
                // doses give 6 packs.
                double packsUp = Math.ceil(eachAmount / baseDose / packQty);
                double result3 = Math.round(packsUp * oneTimeDoes * 1E06);
                totalQuantity = Math.ceil(result3 / 1E06);
                break;
            default:
                minUnitFlag = "1";
                // Rounds the per-dose count to two decimals and multiplies without further
                // rounding, so 1.2 × 6 gives 7.2.
                double rounded = Math.round(eachAmount / baseDose * 100.0);
                totalQuantity = rounded / 100.0 * oneTimeDoes;
                break;
        }
        // The pattern drops trailing zeros and keeps up to 11 decimals, so 12.0 shows as "12" and
        // 7.2 as "7.2". quantityInput has no watcher, so this write does not call back into this
        // method.
        MedicationDetailUtils.setTextToView(quantityInput, new DecimalFormat("###################.###########").format
                (totalQuantity));
        if ("1".equals(minUnitFlag)) {
            MedicationDetailUtils.setTextToView(quantityUnitView, data.getMinUnit());
        } else {
            MedicationDetailUtils.setTextToView(quantityUnitView, data.getPackUnit());
        }

        // The activity derives this number from days, frequency and usage code. A null result
        // clears the field instead of showing "null".
        Long tp = activity.calculateTotalQty((long) days,
                selectedFrequency, selectedUsage == null ? null : selectedUsage.getCode());
        hospitalNumberInput.setText(tp != null ? tp + "" : "");
    }

    @Override
    protected void submit() {
        // All values are read as displayed text, so submit uses whatever the user last typed or
        // picked, even if it differs from the last computed total.
        String qty = quantityInput.getText().toString();
        String item_unit = quantityUnitView.getText().toString();
        String days = frequencyUnitInput.getText().toString();
        String once_dose = eachAmountInput.getText().toString();
        String once_dose_unit = eachAmountUnitView.getText().toString();

        // A total that doesn't parse stops the submit; days or dose that don't parse are cleared,
        // and validateDetail then rejects a null or zero days or dose.
        try {
            recipeDetail.setQty(Double.valueOf(qty));
        } catch (Exception e) {
            ToastUtils.show("总量格式错误！");
            return;
        }
        try {
            recipeDetail.setOnce_dose(Double.valueOf(once_dose));
        } catch (Exception e) {
            recipeDetail.setOnce_dose(null);
        }
        try {
            recipeDetail.setDays(Long.valueOf(days));
        } catch (Exception e) {
            recipeDetail.setDays(null);
        }
        recipeDetail.setItem_unit(item_unit);
        recipeDetail.setOnce_unit(once_dose_unit);

        // Without a selection, only the code carried by the drug state is used and no name is set.
        // validateDetail then rejects a blank code.
        if (selectedFrequency != null) {
            recipeDetail.setFrequency_code(selectedFrequency.getFrequencyCode());
            recipeDetail.setFrequency_name(selectedFrequency.getFrequencyName());
        } else {
            recipeDetail.setFrequency_code(data.getFrequencyCode());
        }
        if (selectedUsage != null) {
            recipeDetail.setUsage_code(selectedUsage.getCode());
            recipeDetail.setUsage_name(selectedUsage.getName());
        } else {
            recipeDetail.setUsage_code(data.getUsageCode());
        }

        // For drugs that need a skin test, "2" marks the box checked and "1" unchecked. Drugs
        // without the test flag always send "0".
        if ("1".equals(data.getTestFlag())) {
            recipeDetail.setHypotest(skinTestCheckBox.isChecked() ? "2" : "1");
        } else {
            recipeDetail.setHypotest("0");
        }

        recipeDetail.setLitmitflag(limitCheckBox.isChecked() ? "1" : "0");
        recipeDetail.setEmc_flag(urgentCheckBox.isChecked() ? "1" : "0");
        recipeDetail.setRemark(remarkInput.getText().toString());
        recipeDetail.setExec_dpcd(UserSession.getDepartmentCode());
        recipeDetail.setExec_dpnm(UserSession.getDepartmentName());
        recipeDetail.setPhamarcy_code(data.getDrugDepartmentCode());
        // Uses the unit basis from the last recalculation, which is what validateDetail checks the
        // item unit against.
        recipeDetail.setMINUNIT_FLAG(minUnitFlag);
        if (this.validateDetail(this.data, this.recipeDetail)) {
            // Computed again from the submitted days and usage code instead of being read from
            // hospitalNumberInput, so an edit of that field is not what gets submitted.
            recipeDetail.setInject_number(activity.calculateTotalQty(recipeDetail.getDays(),
                    selectedFrequency, recipeDetail.getUsage_code()));
            feeDetail.initData(recipeDetail);
            preOutStore.initData(recipeDetail);
            activity.submitDetail(recipeDetail, feeDetail, null);
        }
    }

    @Override
    protected void initViews() {
        // Each view is bound before any listener that could call recalculateQuantity, because that
        // method reads views bound later in this method.
        String split = data.getSplitType();
        String specs = data.getDrugSpecs();
        String price = data.getRetailPrice();

        MedicationDetailUtils.setTextToView((TextView) activity.findViewById(R.id.tv_item_name), data.getDrugName());
        MedicationDetailUtils.setTextToView((TextView) activity.findViewById(R.id.tv_item_tip), specs + "  " + price + "元/" + data.getPackUnit());
        quantityInput = (EditText) activity.findViewById(R.id.ev_quantity);
        quantityUnitView = (TextView) activity.findViewById(R.id.tv_quantity_unit);
        // Presets the quantity unit so it matches the unit recalculateQuantity will choose: split
        // types "1" and "3" count packages, all others minimum units.
        if ("1".equals(split) || "3".equals(split)) {
            MedicationDetailUtils.setTextToView(quantityUnitView, data.getPackUnit());
        } else {
            MedicationDetailUtils.setTextToView(quantityUnitView, data.getMinUnit());
        }
        frequencyCodeView = (TextView) activity.findViewById(R.id.tv_frequency_code);
        MedicationDetailUtils.setTextToView(frequencyCodeView, data.getFrequencyCode());
        activity.findViewById(R.id.ll_frequency_code).setOnClickListener(this::onFrequencyClick);

        frequencyUnitInput = activity.<EditText>findViewById(R.id.ev_frequency_code_unit);
        // The default is set before the watcher is attached. This way the setText does not trigger
        // a recalculation while later views such as eachAmountUnitView are still unbound.
        frequencyUnitInput.setText("1");
        frequencyUnitInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                recalculateQuantity();
            }
        });

        eachAmountInput = activity.<EditText>findViewById(R.id.ev_each_amount);
        eachAmountInput.setText("1");
        eachAmountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                recalculateQuantity();
            }
        });

        eachAmountUnitView = (TextView) activity.findViewById(R.id.tv_each_amount_unit);
        // The dose unit starts at the minimum unit, so the first calculation scales the default
        // dose of 1 by the base dose.
        MedicationDetailUtils.setTextToView(eachAmountUnitView, data.getMinUnit());
        eachAmountUnitLayout = (LinearLayout) activity.findViewById(R.id.ll_each_amount_unit);
        eachAmountUnitLayout.setOnClickListener(this::onEachAmountUnitClick);
        usageView = (TextView) activity.findViewById(R.id.tv_usage);
        MedicationDetailUtils.setTextToView(usageView, data.getUsageCode());
        usageLayout = (LinearLayout) activity.findViewById(R.id.ll_usage);
        usageLayout.setOnClickListener(this::onUsageClick);
        hospitalNumberInput = activity.<EditText>findViewById(R.id.ev_hospital_number);
        hospitalNumberInput.setText("1");
        LinearLayout hospitalNumberLayout = (LinearLayout) activity.findViewById(R.id.ll_hospital_number);
        departmentView = (TextView) activity.findViewById(R.id.tv_department);
        MedicationDetailUtils.setTextToView(departmentView, data.getDrugDepartmentName());

        LinearLayout departmentLayout = (LinearLayout) activity.findViewById(R.id.ll_department);
        skinTestCheckBox = (CheckBox) activity.findViewById(R.id.cb_skin_test);
        // For drugs with the test flag, the skin-test box is shown and a reminder dialog opens
        // that cannot be cancelled and closes only through its single button.
        if ("1".equals(data.getTestFlag())) {
            skinTestCheckBox.setVisibility(View.VISIBLE);
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setMessage("需要开溶媒提醒：皮试使用注射用青霉素钠，使用10ml氯化钠(9%)注射液作为溶液");
            builder.setPositiveButton("确定", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setCancelable(false);
            builder.create().show();
        } else {
            skinTestCheckBox.setVisibility(View.GONE);
        }
        limitCheckBox = (CheckBox) activity.findViewById(R.id.cb_limit_of_medicine);

        String bfshkz = data.getSpecialFlag();
        // A special flag of "1" only pre-checks the box; the user can still clear it before
        // submitting.
        if (!CommonUtil.isBlank(bfshkz) && bfshkz.equals("1")) {
            limitCheckBox.setChecked(true);
        }
        urgentCheckBox = (CheckBox) activity.findViewById(R.id.cb_urgent);
        remarkInput = (EditText) activity.findViewById(R.id.ev_add_remark);

        loadInitialSelections();
        // The total of the defaults, once every view is bound; again when a selection loads.
        recalculateQuantity();
    }

    /**
     * The index tells which picker the choice came from. A quantity unit (101) is shown without
     * recalculating, so the next recalculation overwrites it. A dose unit (102) recalculates. A
     * usage (1005) is looked up by position in activity.usageList, so the picker must list items
     * in that order.
     */
    @Override
    public void onItemSelected(int position, String item, int index) {
        super.onItemSelected(position, item, index);

        switch (index) {
            case 101:
                MedicationDetailUtils.setTextToView(quantityUnitView, item);
                break;
            case 102:
                MedicationDetailUtils.setTextToView(eachAmountUnitView, item);
                recalculateQuantity();
                break;
            case 1005:
                MedicationDetailUtils.setTextToView(usageView, item);
                selectedUsage = activity.usageList.get(position);
                break;
        }
    }

    /**
     * Connects the frequency search to this form: it filters the list while the user types, writes
     * the chosen item into selectedFrequency and renders each row.
     */
    private class FrequencySearchCallback implements SearchFragment.SearchCallback<FrequencyMedication> {
        @Override
        public List<FrequencyMedication> filter(List<FrequencyMedication> dataList,
                                                String filter) {
            // A null source list yields null rather than an empty result. Null entries are
            // skipped.
            if (dataList == null) {
                return null;
            }
            List<FrequencyMedication> result = new ArrayList<>();
            for (FrequencyMedication frequency : dataList) {
                // Names match on a case-sensitive substring. Codes match on a prefix, either as
                // typed or uppercased, so "bi" finds code "BID" but the name test stays
                // case-sensitive.
                if (frequency != null && (
                        frequency.getFrequencyName() != null && frequency.getFrequencyName()
                                .contains(filter)
                                || frequency.getFrequencyCode() != null && (frequency.getFrequencyCode
                                ().startsWith(filter) || frequency.getFrequencyCode().startsWith(filter.toUpperCase())))) {
                    result.add(frequency);
                }
            }
            return result;
        }

        @Override
        public void onSelected(FrequencyMedication item) {
            // Sets the label directly, then recalculates so the new dose count reaches the total
            // and the activity-derived number.
            selectedFrequency = item;
            frequencyCodeView.setText(selectedFrequency.getFrequencyName());
            recalculateQuantity();
        }

        @Override
        public void bind(TextView textView, FrequencyMedication item) {
            // Each grid cell shows the readable name above the code.
            MedicationDetailUtils.setTextToView(textView, item.getFrequencyName() + "\n" + item.getFrequencyCode());
        }
    }
}
