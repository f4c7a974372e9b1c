/*
 * Dictionary search whose kind is the request code the caller opened it with, stored as the
 * searchType extra. Each non-blank edit of the search box calls the matching presenter search.
 * Each presenter callback builds display names and passes them with the result objects to show,
 * which keeps the two lists index-aligned. A tap returns the object at that position as
 * searchResult with RESULT_OK. Frequency search also runs once with an empty query on open, so
 * that list is filled before typing.
 */
package com.elviro.annetconsultation.activity.simplesearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;
import com.elviro.annetconsultation.bean.dictionary.SurgeryBaseInfo;
import com.elviro.annetconsultation.bean.dictionary.SurgicalDiagnosis;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 简单搜索：按打开它的请求码决定搜什么（1001 手术名称，1002 术前诊断，2002 检查目的，2003 频次，其他 诊断），
 * 输入后列出结果，点选一条返回（RESULT_OK，extra "searchResult"）
 */
public class SimpleSearchActivity extends MVPBaseActivity<SimpleSearchContract.View, SimpleSearchPresenter>
        implements SimpleSearchContract.View, TextWatcher {

    /**
     * These codes serve as both request codes and search types. Any other code falls back to the
     * diagnosis title and search.
     */
    public static final int TYPE_SURGERY_NAME = 1001;
    public static final int TYPE_PREOPERATIVE_DIAGNOSIS = 1002;
    public static final int TYPE_CHECKING_AIM = 2002;
    public static final int TYPE_FREQUENCY = 2003;
    private static final String EXTRA_TYPE = "searchType";

    private int searchType;
    /**
     * Result objects and their display strings share indices, so a tapped row position picks the
     * matching object.
     */
    private final List<Serializable> results = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * 打开搜索页，requestCode 同时是搜索类型
     */
    public static void start(Activity activity, int requestCode) {
        // Because the type equals the request code, the caller can tell which search answered from
        // the request code alone.
        Intent intent = new Intent(activity, SimpleSearchActivity.class);
        intent.putExtra(EXTRA_TYPE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Delegates to start and behaves the same.
     */
    public static void startForResult(Activity activity, int requestCode) {
        start(activity, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_search);
        // A missing extra gives 0, which selects diagnosis search.
        searchType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(titleOf(searchType)));
        EditText searchEdit = findViewById(R.id.et_simple_search);
        searchEdit.addTextChangedListener(this);
        ListView listView = findViewById(R.id.lv_simple_search);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("searchResult", results.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
        // Only frequency loads without input, through an empty query. Other types stay empty until
        // the user types.
        if (searchType == TYPE_FREQUENCY) {
            presenter.searchFrequencyCode("");
        }
    }

    private static int titleOf(int type) {
        switch (type) {
            case TYPE_SURGERY_NAME:
                return R.string.simple_search_surgery_name;
            case TYPE_PREOPERATIVE_DIAGNOSIS:
                return R.string.simple_search_preoperative_diagnosis;
            case TYPE_CHECKING_AIM:
                return R.string.simple_search_checking_aim;
            case TYPE_FREQUENCY:
                return R.string.simple_search_frequency;
            default:
                return R.string.simple_search_diagnostic;
        }
    }

    private void search(String text) {
        switch (searchType) {
            case TYPE_SURGERY_NAME:
                presenter.searchSurgeryName(text);
                break;
            case TYPE_PREOPERATIVE_DIAGNOSIS:
                presenter.searchPreoperativeDiagnosis(text);
                break;
            case TYPE_CHECKING_AIM:
                presenter.searchCheckingAim(text);
                break;
            case TYPE_FREQUENCY:
                presenter.searchFrequencyCode(text);
                break;
            default:
                presenter.searchDiagnostic(text);
                break;
        }
    }

    /**
     * Both lists are cleared and refilled together. Their lengths must match, or a tap would
     * return the wrong object or fail.
     */
    private void show(List<? extends Serializable> list, List<String> shownNames) {
        results.clear();
        names.clear();
        results.addAll(list);
        names.addAll(shownNames);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateDiagnostic(List<String> diagnosticList) {
        // Diagnoses are plain strings, so one list serves as both the result objects and the
        // names.
        show(diagnosticList, diagnosticList);
    }

    @Override
    public void updatePreoperativeDiagnosis(List<SurgicalDiagnosis> surgicalDiagnoses) {
        List<String> shown = new ArrayList<>();
        for (SurgicalDiagnosis diagnosis : surgicalDiagnoses) {
            // Each row shows the ICD name, two spaces, then the ICD code.
            shown.add(diagnosis.getIcdName() + "  " + diagnosis.getIcdCode());
        }
        show(surgicalDiagnoses, shown);
    }

    @Override
    public void updateSurgeryName(List<SurgeryBaseInfo> surgeryBaseInfos) {
        List<String> shown = new ArrayList<>();
        for (SurgeryBaseInfo info : surgeryBaseInfos) {
            shown.add(info.getName());
        }
        show(surgeryBaseInfos, shown);
    }

    @Override
    public void updateFrequencyCode(List<FrequencyMedication> frequencyMedications) {
        List<String> shown = new ArrayList<>();
        for (FrequencyMedication frequency : frequencyMedications) {
            shown.add(frequency.getFrequencyName());
        }
        show(frequencyMedications, shown);
    }

    @Override
    public void updateCheckingAim(List<CodeName> codeNames) {
        List<String> shown = new ArrayList<>();
        for (CodeName codeName : codeNames) {
            shown.add(codeName.getName());
        }
        show(codeNames, shown);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text is trimmed, so typing only spaces does not search, and clearing the box keeps the
        // last results on screen.
        String text = s.toString().trim();
        if (!text.isEmpty()) {
            search(text);
        }
    }
}
