/*
 * Lets the user pick an order category, type a keyword and choose a drug or non-drug item to open
 * its detail page. The category list comes from CacheStore2 or, when that is empty, from a
 * dictionary request. It is shown in a list dialog whose choice comes back through onSelected with
 * request code 1001. Each text change runs performSearch, which asks the presenter for results and
 * spins the loading icon until showDrugStates or showNonDrugs fills the list. Taps on out-of-stock
 * drugs or items already in the passed-in prescription are rejected, and a confirmed detail result
 * is forwarded to this page's caller.
 */
package com.elviro.annetconsultation.activity.searchprescriptiontype;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.drugdetail.DrugDetailActivity;
import com.elviro.annetconsultation.adapter.SearchPrescriptionAdapter;
import com.elviro.annetconsultation.bean.ItemBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.commit.MedicalOrder;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.request.CacheStore2;
import com.elviro.annetconsultation.request.DataRequest;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索处方类型页
 */
public class SearchPrescriptionTypeActivity extends MVPBaseActivity<SearchPrescriptionView, SearchPrescriptionPresenter>
        implements SearchPrescriptionView {
    private ImageView backButton, loadingIcon;
    private TextView typeLabel, cancelButton;
    private EditText searchInput;
    private RecyclerView resultList;
    private SearchPrescriptionAdapter resultAdapter;
    /**
     * This list is shared with resultAdapter. It is cleared and refilled in place before
     * notifyDataSetChanged, so the reference never changes.
     */
    private final List<ItemBean> items = new ArrayList<>();
    private RotateAnimation loadingAnimation;

    private List<CodeName> categories;
    /**
     * Defaults to western medicine with code P, which matches the label set in initViews, until
     * the user picks another category.
     */
    private CodeName selectedCategory = new CodeName("P", "西药");
    /**
     * Orders passed in by the caller. This stays null when the extra is missing, and then the
     * duplicate check never matches.
     */
    private List<MedicalOrder> existingOrders;
    /**
     * Read from HospitalCache in onCreate; its department number is sent with every drug search.
     */
    PatientBean patient = null;

    private void initLoadingAnimation() {
        // Rotates from 360 to 0 degrees around the icon's centre, one full counter-clockwise turn
        // per second, and repeats until the animation is cleared.
        loadingAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The icon shows the loading image while spinning, and the end callback restores
                // the search image.
                loadingIcon.setImageResource(R.drawable.annet_loading_blue);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingIcon.setImageResource(R.drawable.annet_nav_search_lightgrey);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void performSearch() {
        String keyword = searchInput.getText().toString();
        // Empty input returns early, so clearing the box sends no request.
        if (CommonUtil.isEmpty(keyword)) {
            return;
        }
        // The route is chosen by the category's display name. The three medicine names use the
        // drug search with the category code and the patient's department, and the listed non-drug
        // names use the non-drug search. Any other name sends nothing and starts no spinner.
        switch (selectedCategory.getName()) {
            case "西药":
            case "中成药":
            case "中草药":
                mPresenter.loadDrugStates(keyword, selectedCategory.getCode(), patient.getDeptNo());
                loadingIcon.startAnimation(loadingAnimation);
                break;
            case "检查":
            case "检验":
            case "治疗":
            case "护理":
            case "手术":
            case "会诊":
            case "其它":
            case "病情":
            case "膳食":
            case "非药品":
            case "计量":
            case "描述医嘱":
                mPresenter.loadNonDrugs(keyword, selectedCategory.getCode());
                loadingIcon.startAnimation(loadingAnimation);
                break;
            default:
                break;
        }
    }

    private void onCancelClicked(View v) {
        finish();
    }

    private void showCategoryDialog() {
        ArrayList<String> names = new ArrayList<>();
        if (categories != null && categories.size() > 0) {
            for (CodeName item : categories) {
                names.add(item.getName());
            }
        }
        StringSimpleListDialogFragment listDialogFragment = getOrCreateListDialog();
        // Request code 1001 ties this dialog to the 1001 case in onSelected. The names keep the
        // order of categories, so the picked position indexes both lists.
        listDialogFragment.setData(getString(R.string.item_category), names, 2, 1001);
        listDialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    private void onCategoriesLoaded(boolean ok, String response) {
        if (ok) {
            categories = JsonParser.parseCodeNames(response); // 字典
            // The fresh dictionary is saved to the cache so later openings of this page skip the
            // request.
            CacheStore2.saveCategories(categories); // 更新缓存
            showCategoryDialog();
        }
        // The loading dialog is dismissed on both success and failure. On failure no picker is
        // shown and categories stay empty, so the next tap on the type label requests the
        // dictionary again.
        DialogUtil.dismissLoading();
    }

    private void loadCategoriesAndShow() {
        // The dictionary is requested only when nothing is cached; otherwise the cached list is
        // shown at once.
        if (categories == null || categories.size() <= 0) {
            DialogUtil.showLoading(this);
            DataRequest.loadDictionary("1", this::onCategoriesLoaded);
        } else {
            showCategoryDialog();
        }
    }

    private StringSimpleListDialogFragment getOrCreateListDialog() {
        String fragmentTag = "StringSimpleListDialogFragment";
        // A dialog still registered under this tag is reused instead of creating a second
        // instance.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (null == fragment) {
            return StringSimpleListDialogFragment.newInstance();
        }
        return (StringSimpleListDialogFragment) fragment;
    }

    private boolean isAlreadyInPrescription(Object data) {
        if (existingOrders == null) {
            return false;
        }
        String code = "";
        if (data instanceof DrugState) {
            DrugState drug = (DrugState) data;
            code = drug.getDrugCode();
        } else if (data instanceof NonDrugInfo) {
            NonDrugInfo info = (NonDrugInfo) data;
            code = info.getItemCode();
        }
        // Matching compares item codes against each existing order's recipe detail; the first
        // equal code counts as already prescribed.
        for (MedicalOrder order : existingOrders) {
            if (order.getMetOrdRecipeDetail().getItem_code().equals(code)) {
                return true;
            }
        }
        return false;
    }

    private void onItemClicked(int position) {
        // Ignores positions past the current list, which can happen when the list was refilled
        // after the tap.
        if (items == null || position >= items.size()) {
            return;
        }
        ItemBean result = items.get(position);
        Object data = result.getData();

        if (data instanceof DrugState) {
            DrugState drug = (DrugState) data;
            // A drug whose real quantity is exactly "0" gets a stock warning and never reaches the
            // detail page. The duplicate check below applies to drugs and non-drugs alike.
            if ("0".equals(drug.getRealQty())) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setContentLayout(R.layout.view_base_dialog);
                builder.setMessage("此药品库存不足");
                builder.setButton("返回", (dialog, which) -> dialog.dismiss());
                builder.create().show();
                return;
            }
        }
        if (isAlreadyInPrescription(data)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setMessage("已存在相同的处方");
            builder.setButton("返回", (dialog, which) -> dialog.dismiss());
            builder.create().show();
            return;
        }
        // The detail page receives the selected category together with the raw item data.
        DrugDetailActivity.start(this, selectedCategory, (Serializable) result.getData());
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onTypeClicked(View v) {
        loadCategoriesAndShow();
    }

    private void initViews() {
        loadingIcon = findViewById(R.id.iv_loading);
        // The animation is built right after loadingIcon is found, because its listener updates
        // that view.
        initLoadingAnimation();
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this::onBackClicked);
        typeLabel = findViewById(R.id.tv_prescription_type);
        typeLabel.setText(R.string.type_western_medicine);
        typeLabel.setOnClickListener(this::onTypeClicked);
        searchInput = findViewById(R.id.et_search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows back and hides cancel. Non-empty text swaps them and runs a
                // search on each change, so every keystroke sends a request.
                if (s == null || s.length() == 0) {
                    backButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                } else {
                    // 隐藏返回键显示取消键
                    backButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);

                    if (s.length() >= 1) {
                        performSearch();
                    }
                }
            }
        });
        cancelButton = findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);
        resultList = findViewById(R.id.rv_prescription_type);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.addItemDecoration(new DividerItemDecoration());
        resultAdapter = new SearchPrescriptionAdapter(items);
        resultList.setAdapter(resultAdapter);
        resultAdapter.setItemClickListener(this::onItemClicked);
        // The category picker opens as soon as the page is built, either from the cache or after
        // the dictionary loads.
        loadCategoriesAndShow();
    }

    @Override
    public void showDrugStates(List<DrugState> drugStates) {
        items.clear();
        if (drugStates != null) {
            for (DrugState drug : drugStates) {
                // Results are filtered to the selected category. With code P, only drugs whose
                // class code is P are listed; a null category code is treated as an empty string
                // before comparing.
                String code = selectedCategory.getCode() == null ? "" : selectedCategory.getCode();
                if (code.equals(drug.getClassCode())) {
                    ItemBean item = new ItemBean(1, drug);
                    items.add(item);
                }
            }
        }
        resultAdapter.notifyDataSetChanged();
        // Stops the spinner that performSearch started.
        loadingIcon.clearAnimation();
    }

    @Override
    public void showNonDrugs(List<NonDrugInfo> infoList) {
        items.clear();
        if (infoList != null) {
            for (NonDrugInfo info : infoList) {
                String code = selectedCategory.getCode() == null ? "" : selectedCategory.getCode();
                // The same category filter as for drugs, applied to the non-drug item category.
                if (code.equals(info.getItemCategory())) {
                    ItemBean item = new ItemBean(1, info);
                    items.add(item);
                }
            }
        }
        resultAdapter.notifyDataSetChanged();
        loadingIcon.clearAnimation();
    }

    @Override
    public void onSelected(int position, String item, int requestCode) {
        switch (requestCode) {
            case 1001:
                // An out-of-range position leaves the category unchanged, but the keyword and
                // results are still cleared.
                if (categories != null && categories.size() > position) {
                    selectedCategory = categories.get(position);
                    UiUtils.setText(typeLabel, selectedCategory.getName());
                }
                // 清空原搜索关键字
                searchInput.setText("");

                // 清空原条目数据
                items.clear();
                // Clearing the keyword fires the text watcher, which shows the back button again
                // and sends no search because the text is empty.
                resultAdapter.notifyDataSetChanged();
                loadingIcon.clearAnimation();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached categories must be loaded before initViews, because loadCategoriesAndShow uses
        // them to decide whether to request the dictionary.
        categories = CacheStore2.getCategories();
        setContentView(R.layout.activity_search_prescription_type);
        // The patient is also read before initViews, since drug searches need its department
        // number.
        patient = HospitalCache.getPatient();
        initViews();
        if (getIntent() != null) {
            Serializable serializable = getIntent().getSerializableExtra("PRESCRIPTION_LIST_KEY");
            // Any value that is not a List leaves existingOrders null; the elements are cast to
            // MedicalOrder without a check.
            if (serializable instanceof List) {
                existingOrders = (List<MedicalOrder>) serializable;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 100 and RESULT_OK is passed back unchanged to this page's
        // caller, and the search page closes.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
