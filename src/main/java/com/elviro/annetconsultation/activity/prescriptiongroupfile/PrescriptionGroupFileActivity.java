/*
 * Shows the items of one prescription group set, lets the doctor tick items, and returns the
 * ticked ones as medical orders. onCreate reads the group from the Intent and starts two loads:
 * the presenter's loadGroupDetail, whose results arrive through the view callbacks
 * showGroupDetails and onDrugInfoLoaded, and the DictionaryLoader lookups for frequencies, usages,
 * departments and more. loadFlags records which of the two view callbacks have run.
 * refreshSelection runs once both are in and unticks items that lack base data or stock. The add
 * button turns the ticked items into MedicalOrder objects in buildOrders, then finishes with
 * RESULT_OK and the orders under "prescriptionKey".
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.GroupDetailAdapter;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.bean.commit.FeeDetail;
import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.bean.commit.RecipeDetail;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DepartmentInfo;
import com.elviro.annetconsultation.bean.dictionary.DrugCallBack;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;
import com.elviro.annetconsultation.bean.dictionary.GroupDetails;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.request.CacheStore2;
import com.elviro.annetconsultation.request.DataRequest;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择了处方文件进入的页面
 * <p>
 * 用于显示和处理组套
 */
public class PrescriptionGroupFileActivity extends MVPBaseActivity<PrescriptionGroupFileView, PrescriptionGroupPresenter>
        implements PrescriptionGroupFileView {
    /**
     * One holder per group item, whose flag is its tick state. A null flag counts as ticked in
     * onAddClick and countSelected.
     */
    private final List<DataHolder<GroupDetails>> detailItems = new ArrayList<>();
    /**
     * Drug stock and price data keyed by drug code, filled by onDrugInfoLoaded. buildOrders and
     * the stock checks look items up here by item_code.
     */
    private final HashMap<String, DrugState> drugStates = new HashMap<>();
    /**
     * Non-drug base data keyed by item code. An item found in neither this map nor drugStates is
     * treated as having no base data.
     */
    private final HashMap<String, NonDrugInfo> nonDrugInfos = new HashMap<>();

    private PrescriptionGroup prescriptionGroup;
    /**
     * showGroupDetails sets bit 1 and onDrugInfoLoaded sets bit 2. refreshSelection needs both
     * bits, because it checks the details against the drug data. The callbacks can arrive in
     * either order: 2 then 1 gives 3, just as 1 then 2 does.
     */
    private int loadFlags = 0;

    //对照字典
    private final DictionaryLoader dictionaryLoader = new DictionaryLoader();

    //ui
    private TextView countText;
    private TextView titleText;
    private GroupDetailAdapter adapter;
    private RecyclerView recyclerView;
    private TextView addButton;
    private ImageView backButton;

    /**
     * Turns each chosen detail into one MedicalOrder that holds a RecipeDetail and a single
     * FeeDetail. Base data comes from drugStates for injection-class codes and from nonDrugInfos
     * for all others, and the group's own values are then copied over it. A null or empty list
     * only shows a toast and keeps the screen open.
     */
    private void buildOrders(ArrayList<GroupDetails> list) {
        if (list == null || list.size() == 0) {
            ToastUtils.show("请选择组套");
            return;
        }
        // The current patient from HospitalCache is passed to initData for every order in the
        // list.
        PatientBean bean = HospitalCache.getCurrentPatient();
        ArrayList<MedicalOrder> orders = new ArrayList<>();
        for (GroupDetails detail : list) {
            MedicalOrder order;
            RecipeDetail recipeDetail = new RecipeDetail();
            // Class codes P, PCC and PCZ read the drug map; every other class reads the non-drug
            // map.
            if (DictionaryLoader.isInjectionCode(detail.getClass_code())) {
                recipeDetail.initData(drugStates.get(detail.getItem_code()), bean);
            } else {
                recipeDetail.initData(nonDrugInfos.get(detail.getItem_code()), bean);
            }
            //代码名称等
            recipeDetail.setItem_code(detail.getItem_code());
            recipeDetail.setItem_name(detail.getItem_name());
            recipeDetail.setFrequency_code(detail.getFrequency_code());
            {
                // The frequency name and the injection count need the frequency dictionary. If it
                // has not loaded yet, only the frequency code is copied.
                if (detail.getFrequency_code() != null) {
                    FrequencyMedication mdd = dictionaryLoader.findFrequency(detail.getFrequency_code());
                    if (mdd != null) {
                        recipeDetail.setFrequency_name(mdd.getFrequencyName());
                        //对于注射有区别
                        if ("P".equals(recipeDetail.getClass_code())) {
                            if (DictionaryLoader.containsCode(dictionaryLoader.injectUsages, recipeDetail.getUsage_code())) {
                                // The injection count is the number of dash-separated parts in the
                                // frequency time, multiplied by the days. For example, three parts
                                // and 2.0 days give 6. A string made only of dashes splits into
                                // zero parts, and the guard turns that into 1.
                                int times = mdd.getFrequencyTime().split("-").length;
                                if (times <= 0) {
                                    times = 1;
                                }
                                double days = detail.getDays();
                                // The product is truncated toward zero, so 3 parts over 1.5 days
                                // gives 4.
                                recipeDetail.setInject_number(Double.valueOf(times * days).longValue());
                            }
                        }
                    }
                }
                recipeDetail.setUsage_code(detail.getUsage_code());
                recipeDetail.setUsage_name(detail.getUsage());
            }
            recipeDetail.setOnce_dose(detail.getOnce_dose());
            recipeDetail.setOnce_unit(detail.getDose_unit());
            recipeDetail.setQty(detail.getQty());
            recipeDetail.setItem_unit(detail.getQty_unit());
            recipeDetail.setDays(detail.getDays().longValue());
            recipeDetail.setComb_no(detail.getComb_no());
            recipeDetail.setMain_drug(detail.getMain_drug());
            //执行科室
            {
                // When the item has an execution department, its name comes from the department
                // dictionary if found, and injection-class items also use it as the pharmacy code.
                // Without one, the logged-in user's department code and name are used.
                String exeDepCode = detail.getExe_deptcode();
                if (exeDepCode != null) {
                    recipeDetail.setExec_dpcd(exeDepCode);
                    DepartmentInfo info = dictionaryLoader.findDepartment(exeDepCode);
                    if (info != null) {
                        recipeDetail.setExec_dpnm(info.getDeptName());
                    }
                    if (DictionaryLoader.isInjectionCode(detail.getClass_code())) {
                        recipeDetail.setPhamarcy_code(exeDepCode);
                    }
                } else {
                    recipeDetail.setExec_dpcd(UserSession.getDeptCode());
                    recipeDetail.setExec_dpnm(UserSession.getDeptName());
                }
            }
            recipeDetail.setRemark(detail.getRemark());
            recipeDetail.setClass_code(detail.getClass_code());
            recipeDetail.setMINUNIT_FLAG(detail.getMinunit_flag());
            List<FeeDetail> details = new ArrayList<>();
            FeeDetail feeDetail = new FeeDetail();
            details.add(feeDetail);
            // The fee detail is initialised before the qty and price defaults below. Those
            // defaults reach feeDetail only through the explicit setters that follow.
            feeDetail.initData(recipeDetail);
            order = new MedicalOrder();
            order.setFinOpbFeeDetail(details);
            order.setMetOrdRecipeDetail(recipeDetail);
            //单价这些
            if (recipeDetail.getQty() == null) {
                recipeDetail.setQty(1D);
            }
            if (recipeDetail.getUnit_price() == null) {
                recipeDetail.setUnit_price(0D);
            }
            if (DictionaryLoader.isInjectionCode(detail.getClass_code())) {
                // A missing, zero, negative or 1 pack size becomes 1, which keeps the division
                // below non-zero.
                if (recipeDetail.getPack_qty() == null || recipeDetail.getPack_qty() <= 1) {
                    recipeDetail.setPack_qty(1L);
                }
                // With flag "1", cost is quantity × price ÷ pack size: 10 × 5.0 ÷ 20 = 2.5, and
                // the fee line gets flag "0". Otherwise the fee quantity is quantity × pack size,
                // 10 × 20 = 200, while cost stays 10 × 5.0 = 50.
                if ("1".equals(recipeDetail.getMINUNIT_FLAG())) {
                    //按最小单位
                    feeDetail.setQty(recipeDetail.getQty());
                    double own = recipeDetail.getQty() * recipeDetail.getUnit_price();
                    own = own / recipeDetail.getPack_qty();
                    recipeDetail.setOwn_cost(own);
                    feeDetail.setOwn_Cost(own);
                    feeDetail.setPact_Unit_Flag("0");
                } else {
                    //按包装单位
                    feeDetail.setQty(recipeDetail.getQty() * recipeDetail.getPack_qty());
                    double own = recipeDetail.getQty() * recipeDetail.getUnit_price();
                    recipeDetail.setOwn_cost(own);
                    feeDetail.setOwn_Cost(own);
                    feeDetail.setPact_Unit_Flag("1");
                }
            } else {
                // Non-injection items bill as one fee unit that carries the full cost, quantity ×
                // price.
                feeDetail.setQty(1D);
                double own_cost = recipeDetail.getQty() * recipeDetail.getUnit_price();
                recipeDetail.setOwn_cost(own_cost);
                feeDetail.setOwn_Cost(own_cost);
                feeDetail.setPact_Unit_Flag("1");
            }
            feeDetail.setPrice_Unit(recipeDetail.getItem_unit()); //fee_detail中Price_Unit取值为Item_unit
            orders.add(order);
        }
        // PrescriptionGroupActivity forwards this Intent unchanged to its own caller.
        Intent intent = new Intent();
        intent.putExtra("prescriptionKey", orders);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Without a PrescriptionGroup extra the screen finishes, but onCreate keeps running, so
     * initViews and onCreate both check prescriptionGroup for null.
     */
    private void readIntentGroup() {
        Serializable serializable = getIntent().getSerializableExtra("prescription_group_bean");
        if (serializable instanceof PrescriptionGroup) {
            prescriptionGroup = (PrescriptionGroup) serializable;
        } else {
            ToastUtils.show("数据异常");
            finish();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this::onBackClick);

        titleText = (TextView) findViewById(R.id.tv_title);
        if (prescriptionGroup != null) {
            titleText.setText(prescriptionGroup.getGroupName());
        }

        recyclerView = (RecyclerView) findViewById(R.id.rv_prescription);

        countText = (TextView) findViewById(R.id.tv_count);

        addButton = (TextView) findViewById(R.id.tv_add);
        addButton.setOnClickListener(this::onAddClick);

        adapter = new GroupDetailAdapter(dictionaryLoader);
        adapter.setData(detailItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A row click flips that item's tick, after the checks in toggleItem.
        adapter.setOnItemClickListener(this::toggleItem);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Collects the ticked items in list order; unticked items produce no order.
     */
    private void onAddClick(View view) {
        ArrayList<GroupDetails> details = new ArrayList<>();
        for (DataHolder<GroupDetails> detailsDataHolder : detailItems) {
            if (detailsDataHolder.getFlag() == null || detailsDataHolder.getFlag()) {
                details.add(detailsDataHolder.getData());
            }
        }
        buildOrders(details);
    }

    /**
     * Flips one item's tick only if the item has base data. Injection-class items also need an
     * available quantity at least equal to the item quantity, which is 1 when unset. The stock
     * check runs both when ticking and when unticking. For example, an available "2" against a
     * quantity of 3 blocks the flip and shows a toast.
     */
    private void toggleItem(int position) {
        DataHolder<GroupDetails> holder = detailItems.get(position);
        if (isInfoAvailable(holder.getData())) {
            GroupDetails detail = holder.getData();
            if (DictionaryLoader.isInjectionCode(detail.getClass_code())) {
                // getRealQty returns a string, which Double.valueOf parses at the comparison.
                String current = drugStates.get(detail.getItem_code()).getRealQty();
                Double number;
                if (detail.getQty() == null) {
                    number = 1D;
                } else {
                    number = detail.getQty().doubleValue();
                }
                if (Double.valueOf(current) < number) {
                    ToastUtils.show("可用量" + " " + current + " " + "少于" + " " + number);
                    return;
                }
            }
            holder.setFlag(!holder.getFlag());
            adapter.notifyItemChanged(position);
            UiUtils.setTextSafe(countText, countSelected());
        } else {
            ToastUtils.show("没有该处方的基本信息" + " " + detailItems.get(position).getData().getItem_code());
            LogUtils.debug("没有该处方的基本信息" + " " + detailItems.get(position).getData().getItem_code());
        }
    }

    /**
     * Request code 100 is the code PrescriptionGroupActivity checks in onActivityResult.
     */
    public static void start(Activity activity, PrescriptionGroup bean) {
        Intent intent = new Intent(activity, PrescriptionGroupFileActivity.class);
        intent.putExtra("prescription_group_bean", bean);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Uses the same null-or-true rule as onAddClick, so the shown count equals the number of
     * orders that would be built.
     */
    private int countSelected() {
        int count = 0;
        for (DataHolder<GroupDetails> holder : detailItems) {
            if (holder.getFlag() == null || holder.getFlag()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Every ticked item without base data is unticked. Injection-class items whose available
     * quantity is below their quantity (1 when unset) are unticked too. Nothing is ever ticked
     * here. The method then redraws the list, updates the count and closes dialogs through
     * DialogUtil.dismissAll.
     */
    private void refreshSelection() {
        for (DataHolder<GroupDetails> holder : detailItems) {
            GroupDetails detail = holder.getData();
            if (holder.getFlag()) {
                if (isInfoAvailable(detail)) {
                    if (DictionaryLoader.isInjectionCode(detail.getClass_code())) {
                        String current = drugStates.get(detail.getItem_code()).getRealQty();
                        Double number;
                        if (detail.getQty() == null) {
                            number = 1D;
                        } else {
                            number = detail.getQty().doubleValue();
                        }
                        if (Double.valueOf(current) < number) {
                            holder.setFlag(false);
                        }
                    }
                } else {
                    holder.setFlag(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
        UiUtils.setTextSafe(countText, countSelected());
        DialogUtil.dismissAll();
    }

    @Override
    public void onDrugInfoLoaded(DrugCallBack callBack) {
        // A null callback returns before bit 2 is set, so this call cannot trigger
        // refreshSelection.
        if (callBack == null) {
            return;
        }
        List<DrugState> drugStates = callBack.getDrugStateList();
        List<NonDrugInfo> nonDrugInfos = callBack.getNonDrugList();
        if (drugStates != null && drugStates.size() > 0) {
            // An entry whose code is already in the map replaces the earlier entry.
            for (DrugState state : drugStates) {
                this.drugStates.put(state.getDrugCode(), state);
            }
        }
        if (nonDrugInfos != null && nonDrugInfos.size() > 0) {
            for (NonDrugInfo info : nonDrugInfos) {
                this.nonDrugInfos.put(info.getItemCode(), info);
            }
        }
        loadFlags = loadFlags | 2;
        if ((loadFlags & 3) == 3) {
            refreshSelection();
        }
    }

    /**
     * True when the item code is in either map, so it only gives useful answers after
     * onDrugInfoLoaded has filled the maps.
     */
    public boolean isInfoAvailable(GroupDetails detail) {
        if (detail == null) {
            return false;
        }
        return drugStates.containsKey(detail.getItem_code()) || nonDrugInfos.containsKey(detail.getItem_code());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_group_fill);
        readIntentGroup();
        initViews();
        // Details and dictionaries load in parallel. refreshSelection calls DialogUtil.dismissAll,
        // and so do several of the dictionary callbacks.
        if (prescriptionGroup != null) {
            final String groupId = prescriptionGroup.getGroupId();
            DialogUtil.showWaitingDialog(this);
            presenter.loadGroupDetail(groupId);
            dictionaryLoader.loadDictionaries(); //加载字典
        }
    }

    /**
     * Every item starts ticked, and refreshSelection later unticks the ones it cannot use. A null
     * list leaves the screen empty but still sets bit 1.
     */
    @Override
    public void showGroupDetails(List<GroupDetails> details) {
        detailItems.clear();
        if (details != null) {
            for (GroupDetails detail : details) {
                detailItems.add(new DataHolder<>(detail, true));
            }
        }
        loadFlags = loadFlags | 1;
        if ((loadFlags & 3) == 3) {
            refreshSelection();
        }
    }

    //内部工具类，用于加载字典用
    public static class DictionaryLoader {
        /**
         * Each list starts from CacheStore2 and stays null until it is found there or loaded.
         * Until then, the lookups return null or false.
         */
        private List<FrequencyMedication> frequencies;
        private List<CodeName> groupTypes;
        private List<CodeName> usages;
        private List<CodeName> injectUsages;
        private List<CodeName> bodyParts;
        private List<CodeName> samples;
        private List<DepartmentInfo> departments;

        /**
         * Codes P, PCC and PCZ choose the drug path throughout this file: the drug map, the
         * pharmacy code and the pack-size pricing.
         */
        static boolean isInjectionCode(String code) {
            return "P".equals(code) || "PCC".equals(code) || "PCZ".equals(code);
        }

        /**
         * Linear search by frequency code. Returns null when the dictionary is not loaded or has
         * no matching entry.
         */
        public FrequencyMedication findFrequency(String code) {
            if (frequencies == null) {
                return null;
            }
            for (FrequencyMedication medication : frequencies) {
                if (medication.getFrequencyCode().equals(code)) {
                    return medication;
                }
            }
            return null;
        }

        /**
         * A null code or null list gives false; otherwise the method does a linear match on
         * getCode.
         */
        public static boolean containsCode(List<CodeName> list, String code) {
            if (code == null || list == null) {
                return false;
            }
            for (CodeName codeName : list) {
                if (code.equals(codeName.getCode())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Each success callback stores the parsed list both in its field and in CacheStore2, so
         * later loaders take it from the cache instead of requesting it again. A failure only
         * shows a toast and leaves the field unchanged.
         */
        private void onGroupTypeLoaded(boolean success, String result) {
            if (success) {
                groupTypes = JsonParser.parseCodeNames(result);
                CacheStore2.setGroupTypes(groupTypes);
            } else {
                ToastUtils.show("获取处方的类型失败");
                LogUtils.debug("获取处方的类型失败");
            }
        }

        private void onFrequencyLoaded(boolean success, String result) {
            if (success) {
                frequencies = JsonParser.parseFrequencies(result);
                CacheStore2.setFrequencies(frequencies);
            } else {
                ToastUtils.show("获取频次数据失败");
                LogUtils.debug("获取频次数据失败");
            }
        }

        private void onUsageLoaded(boolean success, String result) {
            if (success) {
                usages = JsonParser.parseCodeNames(result);
                CacheStore2.setUsages(usages);
            } else {
                ToastUtils.show("获取用法数据失败");
                LogUtils.debug("获取用法数据失败");
            }
        }

        private void onInjectUsageLoaded(boolean success, String result) {
            if (success) {
                injectUsages = JsonParser.parseCodeNames(result);
                CacheStore2.setInjectUsages(injectUsages);
            } else {
                ToastUtils.show("获取院注用法失败");
                LogUtils.debug("获取院注用法失败");
            }
        }

        private void onBodyPartLoaded(boolean success, String result) {
            // The body part, sample and department callbacks call DialogUtil.dismissAll, whatever
            // order they return in relative to the detail load.
            DialogUtil.dismissAll();
            if (success) {
                bodyParts = JsonParser.parseCodeNames(result);
                CacheStore2.setBodyParts(bodyParts);
            } else {
                ToastUtils.show("获取部位数据失败");
            }
        }

        private void onSampleLoaded(boolean success, String result) {
            DialogUtil.dismissAll();
            if (success) {
                samples = JsonParser.parseCodeNames(result);
                CacheStore2.setSamples(samples);
            } else {
                ToastUtils.show("获取样本数据失败");
            }
        }

        private void onDepartmentLoaded(boolean success, String result) {
            DialogUtil.dismissAll();
            if (success) {
                departments = JsonParser.parseDepartments(result);
                CacheStore2.setDepartments(departments);
            } else {
                ToastUtils.show("获取部门数据失败");
            }
        }

        /**
         * 加载字典
         */
        private void loadDictionaries() {
            // Each of the seven dictionaries is requested only when CacheStore2 has none. The
            // requests run independently, and their callbacks can return in any order.
            groupTypes = CacheStore2.getGroupTypes();
            if (groupTypes == null) {
                DataRequest.loadGroupTypes("1", this::onGroupTypeLoaded);
            }

            frequencies = CacheStore2.getFrequencies();
            if (frequencies == null) {
                DataRequest.loadFrequencies(this::onFrequencyLoaded);
            }

            usages = CacheStore2.getUsages();
            if (usages == null) {
                DataRequest.loadDictionary("USAGE", this::onUsageLoaded);
            }

            injectUsages = CacheStore2.getInjectUsages();
            if (injectUsages == null) {
                DataRequest.loadDictionary("PROC_GET_INJECTUSAGE", this::onInjectUsageLoaded);
            }

            bodyParts = CacheStore2.getBodyParts();
            if (bodyParts == null) {
                DataRequest.loadDictionary("PROC_VANNET_BODYLOTION", this::onBodyPartLoaded);
            }

            samples = CacheStore2.getSamples();
            if (samples == null) {
                DataRequest.loadDictionary("LABSAMPLE", this::onSampleLoaded);
            }

            departments = CacheStore2.getDepartments();
            if (departments==null){
                DataRequest.loadDictionary("PROC_GET_COM_DEPARTMENT",this::onDepartmentLoaded);
            }
        }

        /**
         * Linear search by department code. Returns null when the list is not loaded or nothing
         * matches.
         */
        public DepartmentInfo findDepartment(String code) {
            if (departments == null) {
                return null;
            }
            for (DepartmentInfo info : departments) {
                if (info.getDeptCode().equals(code)) {
                    return info;
                }
            }
            return null;
        }
    }
}
