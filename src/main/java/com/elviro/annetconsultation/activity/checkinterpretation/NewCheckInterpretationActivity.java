/*
 * Shows either an exam report or a lab report in a tabbed pager and lets the user save an
 * interpretation. onCreate runs readIntent, initViews and setupTabs in that order. readIntent sets
 * contentType, studyId and editable from the intent extras. initViews uses contentType for the
 * title and editable for the save button, and creates the pager adapter over the fragments and
 * tabTitles lists. setupTabs then fills those lists and notifies the adapter. Save collects
 * contents from the first fragment when it is a CheckInterpretationFragment and posts them; on
 * code 0, onSubmitResponse hides save and sets the activity result to the returned detail.
 */
package com.elviro.annetconsultation.activity.checkinterpretation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.adapter.TabPagerAdapter;
import com.elviro.annetconsultation.bean.netpatientdata.Unscramble;
import com.elviro.annetconsultation.bean.netpatientdata.UnscrambleCommit;
import com.elviro.annetconsultation.bean.netpatientdata.UnscrambleContent;
import com.elviro.annetconsultation.bean.netpatientdata.UnscrambleDetail;
import com.elviro.annetconsultation.bean.szlh.LisResultQueryData;
import com.elviro.annetconsultation.bean.szlh.SzlhExamResult;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCheckInterpretationActivity extends BaseActivity {
    /**
     * Passed to TabPagerAdapter together with tabTitles; each tab adds one fragment and one title,
     * so index i of both lists describes tab i.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> tabTitles = new ArrayList<>();

    private TextView saveButton;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    private ArrayList<LisResultQueryData> assayResults;
    private SzlhExamResult examResult;
    /**
     * Stays 0 when neither report extra is present, in which case addReportTab adds no tab.
     */
    private int contentType = 0; // 1: exam; 2: 检验
    private String studyId;
    /**
     * Becomes true only when an UnscrambleDetail extra has an Unscramble that is not marked as
     * interpreted.
     */
    private boolean editable = false;
    private boolean hasUnscrambleDetail = false;
    private UnscrambleDetail unscrambleDetail;


    /**
     * setExamResult and setResults run before the fragment has a view, so they only store the
     * data; each fragment shows it from its own onCreateView.
     */
    private void addReportTab() {
        if (contentType == 1) {
            Fragment fragment = new NewCheckReportFragment();
            fragments.add(fragment);
            tabTitles.add("报告");
            if (examResult != null) {
                ((NewCheckReportFragment) fragment).setExamResult(examResult);
            }
        } else if (contentType == 2) {
            Fragment fragment = new NewAssayReportFragment();
            fragments.add(fragment);
            tabTitles.add("报告");
            if (assayResults != null) {
                ((NewAssayReportFragment) fragment).setResults(assayResults);
            }
        }
    }


    private void addImagingTab() {
        Fragment fragment = new MedicalImagingFragment();
        fragments.add(fragment);
        tabTitles.add("影像");
        ((MedicalImagingFragment) fragment).setStudyId(studyId);
    }


    private void submitUnscramble(UnscrambleCommit unscrambleCommit) {
        // The waiting dialog is dismissed in both callbacks: the error lambda does it directly,
        // and onSubmitResponse does it first thing.
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager manager = VolleyRequestManager.getInstance();
        manager.postJsonWithFormBody("https://app.example/v2/unscramble/exec", response -> {
            onSubmitResponse(response);
        }, error -> {
            DialogUtil.dismissAll();
            ToastUtils.showToast("提交失败");
            LogUtils.logMessage("提交解读失败");
        }, JsonUtils.toJson(unscrambleCommit));
    }


    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // The exam extra is checked after this one, so when both are present contentType ends as 1
        // and the exam report wins, while assayResults stays set.
        Object detail = intent.getSerializableExtra("assayDetailNews");
        if (detail instanceof ArrayList) {
            assayResults = (ArrayList<LisResultQueryData>) detail;
            contentType = 2;
        }

        studyId = intent.getStringExtra("studyId");
        Object examResultObj = intent.getSerializableExtra("szlhExamResult");
        if (examResultObj instanceof SzlhExamResult) {
            examResult = (SzlhExamResult) examResultObj;
            contentType = 1;
        }

        Object unscrambleDetailObj = intent.getSerializableExtra("UnscrambleDetail");
        if (unscrambleDetailObj instanceof UnscrambleDetail) {
            hasUnscrambleDetail = true;
            unscrambleDetail = (UnscrambleDetail) unscrambleDetailObj;
            Unscramble unscramble = unscrambleDetail.getUnscramble();
            if (unscramble != null) {
                Boolean unscrambled = unscramble.getUnscrambled();
                // For example, unscrambled null or false gives editable true, and true gives
                // false; if getUnscramble() is null, editable keeps its default of false.
                editable = unscrambled == null || !unscrambled;
            }
        }
    }


    private void setupTabs() {
        // Clearing first means a repeated call rebuilds the tabs instead of appending duplicates.
        fragments.clear();
        tabTitles.clear();
        if (hasUnscrambleDetail) {
            onUnscrambleSetup();
        }

        addReportTab();
        // Only exam reports get the imaging tab, so a lab report ends with one tab and an exam
        // report with two.
        if (contentType == 1) {
            addImagingTab();
        }

        // With zero or one tab the strip is hidden and the pager shows its single page alone.
        if (fragments.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
        pagerAdapter.notifyDataSetChanged();
    }


    private void initViews() {
        TextView navTitleText = findViewById(R.id.tv_nav_title);
        if (contentType == 1) {
            UiUtils.setTextSafe(navTitleText, "检查报告");
        } else if (contentType == 2) {
            UiUtils.setTextSafe(navTitleText, "检验报告");
        } else {
            UiUtils.setTextSafe(navTitleText, "");
        }

        View backImage = findViewById(R.id.iv_back);
        backImage.setOnClickListener(this::onBackClick);
        saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this::onSaveClick);
        if (this.editable) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }

        tabLayout = findViewById(R.id.tb_check_interpretation_tab);
        ViewPager viewPager = findViewById(R.id.vp_check_interpretation);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Created only once, so the adapter keeps the same list objects that setupTabs later
        // fills.
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        }

        // Keeps up to two pages on each side alive, so with two tabs neither fragment, including
        // the WebView page, is destroyed when switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }


    private void onSubmitResponse(JSONObject jsonObject) {
        DialogUtil.dismissAll();
        UnscrambleDetail detail;
        try {
            // A missing code makes getInt throw; the catch then falls through to the failure
            // toast, as any non-zero code does.
            int code = jsonObject.getInt("code");
            if (code == 0) {
                Fragment fragment = fragments.get(0);
                if (fragment instanceof CheckInterpretationFragment) {
                    editable = false;
                    ((CheckInterpretationFragment) fragment).setExpanded(false);
                }
                saveButton.setVisibility(View.GONE);
                JSONObject response = jsonObject.getJSONObject("data");
                detail = JsonUtils.fromJson(response.toString(), UnscrambleDetail.class);
                Intent intent = new Intent();
                intent.putExtra("UnscrambleDetail", detail);
                // The caller receives the updated detail when this activity finishes; the activity
                // itself stays open.
                setResult(RESULT_OK, intent);
                return;
            }
        } catch (JSONException e) {
            DialogUtil.dismissAll();
            e.printStackTrace();
        }

        ToastUtils.showToast("提交失败");
        LogUtils.logMessage("提交解读失败");
    }


    private void onBackClick(View view) {
        finish();
    }


    private void onSaveClick(View view) {
        collectAndSubmit();
    }


    private void collectAndSubmit() {

        // Each guard below returns without any message, so a save with nothing to submit does
        // nothing visible.
        Fragment fragment = fragments.get(0);
        if (!(fragment instanceof CheckInterpretationFragment)) {
            return;
        }

        List<UnscrambleContent> contents = ((CheckInterpretationFragment) fragment).getContents();
        if (contents == null || contents.size() <= 0) {
            return;
        }

        if (unscrambleDetail == null) {
            return;
        }

        Unscramble unscramble = unscrambleDetail.getUnscramble();
        if (unscramble == null) {
            return;
        }

        // A fresh Unscramble carries only itemNo, itemType and detailId, so no other field of the
        // original is sent with the commit.
        Unscramble tmp = new Unscramble();
        tmp.setItemNo(unscramble.getItemNo());
        tmp.setItemType(unscramble.getItemType());
        tmp.setDetailId(unscramble.getDetailId());
        UnscrambleCommit unscrambleCommit = new UnscrambleCommit();
        unscrambleCommit.setUnscrambleContentList(contents);
        unscrambleCommit.setUnscramble(tmp);
        submitUnscramble(unscrambleCommit);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_check_interpretation);
        readIntent();
        initViews();
        setupTabs();
    }


    private void onUnscrambleSetup() {
    }
}
