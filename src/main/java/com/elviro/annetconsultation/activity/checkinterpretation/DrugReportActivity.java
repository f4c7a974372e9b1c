/*
 * Hosts a two-tab screen for a drug-advice interpretation: an editable message list and the
 * underlying report. onCreate reads an UnscrambleDetail from the intent, which decides whether
 * editing is allowed, then builds the views and the tab fragments in that order, so both the save
 * button and the message fragment see the flag. Saving takes the messages from the first fragment,
 * posts them as JSON together with the item identifiers, and on a zero response code locks the
 * screen against further edits.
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

public class DrugReportActivity extends BaseActivity {
    /**
     * Parallel lists: the title at each index labels the fragment at that index in the pager
     * adapter.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private TextView saveButton;
    private UnscrambleDetail detail;
    /**
     * Stays false unless the intent carries a detail whose unscramble record is present and not
     * marked as unscrambled.
     */
    private boolean editable = false;
    // region #methods

    private void addDetailFragment() {
        // The detail fragment is added without any data, so its page shows the layout as inflated.
        DrugDetailsFragment fragment = new DrugDetailsFragment();
        fragments.add(fragment);
        titles.add("报告");
    }

    private void addInterpretationFragment() {
        DrugReporFragment interpretationFragment = new DrugReporFragment();
        // Flag and contents are set before the fragment has a view; it stores them and applies
        // them when its view is created.
        interpretationFragment.setFunctionVisible(editable);
        if (this.detail != null) {
            interpretationFragment.setContents(detail.getUnscrambleContentList());
        }
        fragments.add(interpretationFragment);
        titles.add("解读");
    }

    private void submitCommit(UnscrambleCommit unscrambleCommit) {
        DialogUtil.showWaitingDialog(this);
        // The waiting dialog is dismissed on both paths: in the error callback here and in
        // onSubmitResponse for any response.
        VolleyRequestManager.getInstance().postJsonWithFormBody("https://hospital.platform.example/v2/unscramble/exec", jsonObject -> onSubmitResponse(jsonObject),
                volleyError -> {
                    DialogUtil.dismissAll();
                    ToastUtils.show("提交失败");
                    LogUtils.logMessage("提交解读失败");
                }, JsonUtils.toJson(unscrambleCommit));
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Object object = intent.getSerializableExtra("UnscrambleDetail");
        if (object instanceof UnscrambleDetail) {
            this.detail = ((UnscrambleDetail) object);
            Unscramble unscramble = this.detail.getUnscramble();
            if (unscramble != null) {
                // A null unscrambled flag counts as not yet done, so the item is editable.
                if (unscramble.getUnscrambled() != null && unscramble.getUnscrambled()) {
                    editable = false;
                } else {
                    editable = true;
                }
            }
        }
    }

    private void refreshTabs() {
        fragments.clear();
        titles.clear();
        // The interpretation fragment must stay at index 0, because submitInterpretation and
        // onSubmitResponse look it up there.
        addInterpretationFragment();
        addDetailFragment();
        if (fragments.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
        // Both lists were rebuilt in place, so the adapter is told to reload them.
        pagerAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        UiUtils.setTextSafe((TextView) findViewById(R.id.tv_nav_title) ,"用药建议");
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this::onSaveClick);
        // Relies on readIntent having run first; editable sets the save button's visibility once
        // here.
        if (editable) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
        tabLayout = findViewById(R.id.tb_check_interpretation_tab);
        ViewPager viewPager = findViewById(R.id.vp_check_interpretation);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        }
        // A limit of 2 keeps both pages in memory while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    //region #事件

    private void onSubmitResponse(JSONObject jsonObject) {
        DialogUtil.dismissAll();
        try {
            // A missing code key throws JSONException and ends in the failure toast below.
            int code = jsonObject.getInt("code");
            if (code == 0) {
                // On success the interpretation fragment hides its input area and the save button
                // disappears, so the submitted messages cannot be extended or resent.
                Fragment fragment = fragments.get(0);
                if (fragment instanceof DrugReporFragment) {
                    editable = false;
                    ((DrugReporFragment) fragment).setFunctionVisible(false);
                }
                saveButton.setVisibility(View.GONE);
                return;
            }
        } catch (JSONException e) {
            DialogUtil.dismissAll();
            e.printStackTrace();
        }
        ToastUtils.show("提交失败");
        LogUtils.logMessage("提交解读失败");
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSaveClick(View view) {
        submitInterpretation();
    }

    //endregion

    private void submitInterpretation() {
        Fragment fragment = fragments.get(0);
        if (fragment instanceof DrugReporFragment) {
            List<UnscrambleContent> contents = ((DrugReporFragment) fragment).getContents();
            // Nothing is sent, and no message is shown, when there are no messages, no detail or
            // no unscramble record.
            if (contents == null || contents.size() <= 0) {
                return;
            }
            if (this.detail == null) {
                return;
            }
            Unscramble unscramble = this.detail.getUnscramble();
            if (unscramble == null) {
                return;
            }
            // Only the item number, item type and detail id are copied into a fresh record for the
            // request.
            Unscramble targetUnscramble = new Unscramble();
            targetUnscramble.setItemNo(unscramble.getItemNo());
            targetUnscramble.setItemType(unscramble.getItemType());
            targetUnscramble.setDetailId(unscramble.getDetailId());
            UnscrambleCommit unscrambleCommit = new UnscrambleCommit();
            unscrambleCommit.setUnscrambleContentList(contents);
            unscrambleCommit.setUnscramble(targetUnscramble);
            submitCommit(unscrambleCommit);
        }
    }

    //endregion

    // region #override methods

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_check_interpretation);
        // readIntent must come before initViews and refreshTabs, which both read the editable flag
        // and the detail it sets.
        readIntent();
        initViews();
        refreshTabs();
    }

    // endregion
}
