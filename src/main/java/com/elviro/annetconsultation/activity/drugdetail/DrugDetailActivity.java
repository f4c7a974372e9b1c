/*
 * Hosts the detail form for one prescription item, a drug or a non-drug, and turns the filled form
 * into a MedicalOrder returned to the caller. A caller opens it through start with the item type
 * and item data; onCreate reads both from the Intent and initHandler picks a DrugDetailHandler
 * subclass that builds the views. Handlers call back into the protected selector methods, which
 * show a cached lookup list or first fetch it through DataRequest and store it in CacheStore2. The
 * list fields are shared with the handlers, which may fill them directly. Choices made in the
 * simple list dialog come back through onSelected and are forwarded to the handler by request
 * code.
 */
package com.elviro.annetconsultation.activity.drugdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.commit.FeeDetail;
import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.bean.commit.PreOutStore;
import com.elviro.annetconsultation.bean.commit.RecipeDetail;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DepartmentInfo;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.fragment.dialogfragment.SearchFragment;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.request.CacheStore2;
import com.elviro.annetconsultation.request.DataRequest;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The two type arguments are Object, so this screen works through the handler and the BaseView
 * interface it implements.
 */
public class DrugDetailActivity extends MVPBaseActivity<Object, Object> implements BaseView,
        StringSimpleListDialogFragment.SelectionListener {

    /**
     * Lookup lists loaded on demand and shared with the handlers; a null or empty list makes the
     * matching selector try the cache or the server again.
     */
    protected List<CodeName> sampleList;
    protected List<CodeName> partList;
    protected List<DepartmentInfo> departmentList;
    protected List<CodeName> usageList;
    protected List<CodeName> frequencyList;

    /**
     * The item type, the item data and the handler come from onCreate and are only assigned there;
     * the handler stays null when no form matches the type and data.
     */
    private CodeName currentType;
    private Serializable data;
    private DrugDetailHandler handler;

    /**
     * Request code 100 identifies this screen's result; on submit the result Intent carries the
     * order under "prescriptionKey" with RESULT_OK.
     */
    public static void start(Activity activity, CodeName type, Serializable data) {
        Intent intent = new Intent(activity, DrugDetailActivity.class);
        intent.putExtra("typeKey", type);
        intent.putExtra("dataKey", data);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Reuses a list dialog still registered under its tag so a second open does not stack another
     * instance; otherwise a new one is made.
     */
    private StringSimpleListDialogFragment getListDialog() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("StringSimpleListDialogFragment");
        return (StringSimpleListDialogFragment) (fragment != null ? fragment : StringSimpleListDialogFragment.newInstance());
    }

    /**
     * Opens a two-column searchable list over departmentList and hands the picked entry to the
     * caller's callback.
     */
    private void showDepartmentSearch(DataRunnable<DepartmentInfo> callback) {
        SearchFragment.SearchCallback<DepartmentInfo> searchCallback =
                new SearchFragment.SearchCallback<DepartmentInfo>() {
                    @Override
                    public List<DepartmentInfo> filter(List<DepartmentInfo> items, String keyword) {
                        // A null source list yields null rather than an empty result.
                        if (items == null) {
                            return null;
                        } else {
                            ArrayList<DepartmentInfo> result = new ArrayList<>();
                            for (DepartmentInfo item : items) {
                                // An entry matches if its name contains the keyword anywhere or
                                // its code starts with it; for example keyword "01" matches code
                                // "0105" but not "1001".
                                if (item != null &&
                                        (item.getDeptName() != null &&
                                                item.getDeptName().contains(keyword)
                                                || item.getDeptCode() != null
                                                && item.getDeptCode().startsWith(keyword))) {
                                    result.add(item);
                                }
                            }
                            return result;
                        }
                    }

                    @Override
                    public void onSelected(DepartmentInfo departmentInfo) {
                        callback.run(departmentInfo);
                    }

                    @Override
                    public void bind(TextView textView, DepartmentInfo departmentInfo) {
                        UiUtils.setTextSafe(textView, departmentInfo.getDeptName() +
                                "\n" + departmentInfo.getDeptCode());
                    }
                };

        // A new SearchFragment is made on each call, fed the current departmentList at that
        // moment.
        SearchFragment<DepartmentInfo> searchFragment = new SearchFragment<>();
        searchFragment.setItems(departmentList);
        searchFragment.setCallback(searchCallback);
        searchFragment.setSpanCount(2);
        searchFragment.show(getSupportFragmentManager(), "DataRunnable<DepartmentInfo>");
    }

    /**
     * Shows part names in partList order, so the position returned with request code 1003 indexes
     * partList directly.
     */
    private void showPartDialog() {
        if (partList != null) {
            ArrayList<String> items = new ArrayList<>(partList.size());
            for (CodeName codeName : partList) {
                items.add(codeName.getName());
            }
            StringSimpleListDialogFragment listDialog = getListDialog();
            // Request code 1003 marks the part choice when the selection is routed to the handler.
            listDialog.setData("部位", items, 1, 1003);
            listDialog.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
        }
    }

    /**
     * Same as the part dialog but over sampleList, reported back with request code 1002.
     */
    private void showSampleDialog() {
        if (sampleList != null) {
            ArrayList<String> items = new ArrayList<>(sampleList.size());
            for (CodeName codeName : sampleList) {
                items.add(codeName.getName());
            }
            StringSimpleListDialogFragment listDialog = getListDialog();
            listDialog.setData("样本", items, 2, 1002);
            listDialog.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
        }
    }

    /**
     * Searchable picker over usageList, with the same name-contains or code-prefix filter as the
     * department search.
     */
    private void showUsageSearch(DataRunnable<CodeName> callback) {
        SearchFragment.SearchCallback<CodeName> searchCallback =
                new SearchFragment.SearchCallback<CodeName>() {
                    @Override
                    public List<CodeName> filter(List<CodeName> items, String keyword) {
                        if (items == null) {
                            return null;
                        } else {
                            ArrayList<CodeName> result = new ArrayList<>();
                            for (CodeName item : items) {
                                // Null entries and entries whose name and code both miss are
                                // dropped.
                                if (item != null &&
                                        ((item.getName() != null && item.getName().contains(keyword))
                                                || (item.getCode() != null &&
                                                item.getCode().startsWith(keyword)))) {
                                    result.add(item);
                                }
                            }
                            return result;
                        }
                    }

                    @Override
                    public void onSelected(CodeName codeName) {
                        callback.run(codeName);
                    }

                    @Override
                    public void bind(TextView textView, CodeName codeName) {
                        UiUtils.setTextSafe(textView, codeName.getName() +
                                "\n" + codeName.getCode());
                    }
                };

        // Shown under its own tag, separate from the department search and the simple list dialog.
        SearchFragment<CodeName> searchFragment = new SearchFragment<>();
        searchFragment.setItems(usageList);
        searchFragment.setCallback(searchCallback);
        searchFragment.setSpanCount(2);
        searchFragment.show(getSupportFragmentManager(), "SearchFragment<CodeName>");
    }

    // Picks the form matching the item type and builds its views.
    private void initHandler() {
        // Without a type no form can be chosen, so the screen closes after the error toast.
        if (currentType == null) {
            ToastUtils.show("数据错误");
            LogUtils.logMessage("药品或非药品为null");
            finish();
        } else {
            // Java matches every case label before falling to default, so the default block here
            // only runs for a type name none of the labels match.
            switch (currentType.getName()) {
                // Each named type builds its form only if the data has the matching class; a
                // mismatch leaves no view set and the handler null.
                case "西药":
                    if (data instanceof DrugState) {
                        handler = new WesternDrugDetailForm(this, (DrugState) data, currentType);
                        handler.setupViews();
                    }
                    break;
                // For an unknown type, DrugState data gets the western drug form and NonDrugInfo
                // data the inspection form; any other data closes the screen.
                default:
                    if (data instanceof DrugState) {
                        handler = new WesternDrugDetailForm(this, (DrugState) data, currentType);
                        handler.setupViews();
                    } else if (data instanceof NonDrugInfo) {
                        handler = new InspectionHandler(this, (NonDrugInfo) data, currentType);
                        handler.setupViews();
                    } else {
                        ToastUtils.show("数据错误");
                        finish();
                    }
                    break;
                case "中草药":
                    if (data instanceof DrugState) {
                        handler = new HerbalDrugDetailForm(this, (DrugState) data, currentType);
                        handler.setupViews();
                    }
                    break;
                case "检查":
                    if (data instanceof NonDrugInfo) {
                        handler = new InspectionHandler(this, (NonDrugInfo) data, currentType);
                        handler.setupViews();
                    }
                    break;
                case "检验":
                    if (data instanceof NonDrugInfo) {
                        handler = new ExperimentDrugDetailForm(this, (NonDrugInfo) data, currentType);
                        handler.setupViews();
                    }
                    break;
                case "手术":
                    if (data instanceof NonDrugInfo) {
                        handler = new NonDrugItemPanel(this, (NonDrugInfo) data, currentType);
                        handler.setupViews();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            currentType = (CodeName) intent.getSerializableExtra("typeKey");
            data = intent.getSerializableExtra("dataKey");
        }

        initHandler();

        // The frequency list is read from the cache and fetched only when absent;
        // calculateTotalQty returns null until it is loaded.
        frequencyList = CacheStore2.getInjectUsages();
        if (frequencyList == null) {
            DataRequest.query("PROC_GET_INJECTUSAGE", this::onFrequencyLoaded);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handler.onActivityResult(resultCode, data);
    }

    /**
     * A failed fetch closes the screen, since totals can't be computed without the frequency list.
     */
    private void onFrequencyLoaded(boolean success, String json) {
        if (success) {
            frequencyList = JsonParser.parseCodeNames(json);
            CacheStore2.setInjectUsages(frequencyList);
        } else {
            ToastUtils.show("获取院注用法数据失败");
            finish();
        }
    }

    /**
     * Success stores the list as the pharmacy cache and opens the search right away with the
     * waiting callback.
     */
    private void onPharmacyLoaded(DataRunnable callback, boolean success, String json) {
        DialogUtil.dismissAll();
        if (success) {
            departmentList = JsonParser.parseDepartments(json);
            CacheStore2.setPharmacies(departmentList);
            showDepartmentSearch(callback);
        } else {
            ToastUtils.show("获取药房数据失败");
        }
    }

    /**
     * Same as the pharmacy path but cached as the general department list.
     */
    private void onDepartmentLoaded(DataRunnable callback, boolean success, String json) {
        DialogUtil.dismissAll();
        if (success) {
            departmentList = JsonParser.parseDepartments(json);
            CacheStore2.setDepartments(departmentList);
            showDepartmentSearch(callback);
        } else {
            ToastUtils.show("获取部门数据失败");
        }
    }

    /**
     * The parsed part list is kept only in this field here before the dialog opens.
     */
    private void onPartLoaded(boolean success, String json) {
        DialogUtil.dismissAll();
        if (success) {
            partList = JsonParser.parseCodeNames(json);
            showPartDialog();
        } else {
            ToastUtils.show("获取部位数据失败");
        }
    }

    /**
     * Success caches the samples and opens the sample dialog.
     */
    private void onSampleLoaded(boolean success, String json) {
        DialogUtil.dismissAll();
        if (success) {
            sampleList = JsonParser.parseCodeNames(json);
            CacheStore2.setSamples(sampleList);
            showSampleDialog();
        } else {
            ToastUtils.show("获取样本数据失败");
        }
    }

    /**
     * Success caches the usages and opens the usage search for the pending callback.
     */
    private void onUsageLoaded(DataRunnable callback, boolean success, String json) {
        DialogUtil.dismissAll();
        if (success) {
            usageList = JsonParser.parseCodeNames(json);
            CacheStore2.setUsages(usageList);
            showUsageSearch(callback);
        } else {
            ToastUtils.show("获取用法数据失败");
        }
    }

    /**
     * A non-empty departmentList is reused whatever its source; otherwise drug items draw on
     * pharmacies and non-drug items on departments.
     */
    protected void showDepartmentSelector(DataRunnable<DepartmentInfo> callback) {
        if (departmentList != null && departmentList.size() > 0) {
            showDepartmentSearch(callback);
        } else if (data instanceof DrugState) {
            departmentList = CacheStore2.getPharmacies();
            if (departmentList == null) {
                DialogUtil.showWaitingDialog(this);
                DataRequest.query("PROC_GET_PHARMACY",
                        (success, json) -> onPharmacyLoaded(callback, success, json));
            } else {
                showDepartmentSearch(callback);
            }
        } else {
            departmentList = CacheStore2.getDepartments();
            if (departmentList == null) {
                DialogUtil.showWaitingDialog(this);
                DataRequest.query("PROC_GET_COM_DEPARTMENT",
                        (success, json) -> onDepartmentLoaded(callback, success, json));
            } else {
                showDepartmentSearch(callback);
            }
        }
    }

    /**
     * Units are shown in the given order and come back with request code 102.
     */
    protected void showUnitDialog(ArrayList<String> itemUnits) {
        StringSimpleListDialogFragment listDialog = getListDialog();
        listDialog.setData("每次量单位", itemUnits, 2, 102);
        listDialog.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    /**
     * With no loaded parts this always fetches from the server, without checking CacheStore2
     * first.
     */
    protected void showPartSelector() {
        if (partList != null && partList.size() > 0) {
            showPartDialog();
        } else {
            DialogUtil.showWaitingDialog(this);
            DataRequest.query("PROC_VANNET_BODYLOTION", this::onPartLoaded);
        }
    }

    /**
     * Tries the field, then the sample cache, then the server, in that order.
     */
    protected void showSampleSelector() {
        if (sampleList != null && sampleList.size() > 0) {
            showSampleDialog();
        } else {
            sampleList = CacheStore2.getSamples();
            if (sampleList == null) {
                DialogUtil.showWaitingDialog(this);
                DataRequest.query("LABSAMPLE", this::onSampleLoaded);
            } else {
                showSampleDialog();
            }
        }
    }

    /**
     * Like the part selector, a missing usage list is fetched directly rather than read from the
     * cache.
     */
    protected void showUsageSelector(DataRunnable<CodeName> callback) {
        if (usageList != null && usageList.size() > 0) {
            showUsageSearch(callback);
        } else {
            DialogUtil.showWaitingDialog(this);
            DataRequest.query("USAGE", (success, json) -> onUsageLoaded(callback, success, json));
        }
    }

    /**
     * Choices from the simple list dialog go to the active handler with their request code, which
     * tells which list they came from.
     */
    @Override
    public void onSelected(int position, String text, int requestCode) {
        handler.onItemSelected(position, text, requestCode);
    }

    /**
     * Prices the item, builds the MedicalOrder and returns it as this screen's result, then
     * closes; preOutStore is not read here.
     */
    protected void submitDetail(RecipeDetail recipeDetail, FeeDetail feeDetail,
                                 PreOutStore preOutStore) {
        DialogUtil.showWaitingDialog(this);

        if (data instanceof DrugState) {
            // A pack size of zero or below is raised to 1 so the division below stays defined.
            if (recipeDetail.getPack_qty() <= 1) {
                recipeDetail.setPack_qty(1L);
            }

            // Quantity given in minimum units: the cost is split over the pack size.
            if ("1".equals(recipeDetail.getMINUNIT_FLAG())) {
                feeDetail.setQty(recipeDetail.getQty());
                // Example: 3 minimum units at unit price 12 with 6 per pack cost 3 × 12 / 6 = 6.0.
                double unitCost = recipeDetail.getQty() * recipeDetail.getUnit_price()
                        / recipeDetail.getPack_qty();
                recipeDetail.setOwn_cost(unitCost);
                feeDetail.setOwn_Cost(unitCost);
                feeDetail.setPact_Unit_Flag("0");
            } else {
                // Quantity counts whole packs, so the fee quantity is in minimum units: 3 packs of
                // 6 give 18; the cost is 3 × 12 = 36.0.
                feeDetail.setQty(recipeDetail.getQty() * recipeDetail.getPack_qty());
                feeDetail.setPrice_Unit(recipeDetail.getItem_unit());
                double unitCost = recipeDetail.getQty() * recipeDetail.getUnit_price();
                recipeDetail.setOwn_cost(unitCost);
                feeDetail.setOwn_Cost(unitCost);
                feeDetail.setPact_Unit_Flag("1");
            }
        } else if (data instanceof NonDrugInfo) {
            // Non-drug items are priced as quantity times unit price, with the fee quantity copied
            // unchanged.
            double unitCost = recipeDetail.getQty() * recipeDetail.getUnit_price();
            recipeDetail.setOwn_cost(unitCost);
            feeDetail.setOwn_Cost(unitCost);
            feeDetail.setQty(recipeDetail.getQty());
            feeDetail.setPact_Unit_Flag("1");
        }

        // Runs after every branch, so the price unit always ends as the item unit.
        feeDetail.setPrice_Unit(recipeDetail.getItem_unit());
        List<FeeDetail> feeDetails = new ArrayList<>();
        feeDetails.add(feeDetail);

        // The type name is copied into the order so the caller can tell which kind of item it
        // holds.
        recipeDetail.setClassName(currentType.getName());

        // The fee list always holds the single fee built above.
        MedicalOrder order = new MedicalOrder(feeDetails, recipeDetail);
        Intent intent = new Intent();
        intent.putExtra("prescriptionKey", order);
        setResult(RESULT_OK, intent);
        finish();
    }

    // For an injection usage, multiplies the quantity by the number of times in the frequency.
    public Long calculateTotalQty(Long quantity, FrequencyMedication frequencyMedication,
                                  String frequencyAbsKey) {
        // Returns null when any argument or the frequency list is missing, or when the key matches
        // no loaded code.
        int freCount;
        if (quantity == null || frequencyAbsKey == null || frequencyMedication == null
                || frequencyList == null) {
            return null;
        } else {
            // The count is the number of "-"-separated times, so "8-12-16" gives 3 and quantity 2
            // becomes 6; any failure in reading it falls back to 1.
            try {
                String[] split = frequencyMedication.getFrequencyTime().split("-");
                freCount = split.length;
            } catch (Exception ex) {
                freCount = 1;
            }
            // Only a key found among the loaded frequency codes produces a total.
            for (CodeName codeName : frequencyList) {
                if (frequencyAbsKey.equals(codeName.getCode())) {
                    return quantity * freCount;
                }
            }
            return null;
        }
    }

    /**
     * Callback used by the search pickers to hand the chosen entry back to a handler.
     */
    public interface DataRunnable<T> {
        void run(T t);
    }
}
