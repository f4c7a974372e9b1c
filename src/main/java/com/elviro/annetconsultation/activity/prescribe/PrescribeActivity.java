/*
 * Screen for writing a prescription. onCreate sets the layout, keeps the soft keyboard hidden on
 * entry, then initViews looks up views and attaches listeners. Tapping the patient header opens
 * the initial diagnosis dialog, the drug search field opens the paged search dialog, the edit
 * label flips an editing flag, and back asks before finishing. Both dialogs are looked up by a
 * fixed tag, so an existing instance is reused.
 */
package com.elviro.annetconsultation.activity.prescribe;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

/**
 * 类名：PrescribeActivity
 * 功能：开具处方界面。
 */
public class PrescribeActivity extends MVPBaseActivity<Object, Object> implements BaseView {
    private ImageButton ivBack;
    private ConstraintLayout clHeadBaseInfo;
    private TextView tvDrugSearch, tvEdit;
    /**
     * Editing flag; starts false and changes only through toggleEditing when the edit label is
     * tapped.
     */
    private boolean isEditing = false;
    
    private void toggleEditing() {
        isEditing = !isEditing;
    }
    
    private void initViews() {
        ivBack = (ImageButton) findViewById(R.id.iv_back);
        TextView tvTittle = (TextView) findViewById(R.id.tv_tittle);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvPatientNo = (TextView) findViewById(R.id.tv_patient_no);
        ImageView ivPatientGender = (ImageView) findViewById(R.id.iv_patient_gender);
        TextView tvPatientAge = (TextView) findViewById(R.id.tv_patient_age);
        TextView tvPatientDept = (TextView) findViewById(R.id.tv_patient_dept);
        TextView tvDiagnosisTip = (TextView) findViewById(R.id.tv_diagnosis_tip);
        
        clHeadBaseInfo = (ConstraintLayout) findViewById(R.id.cl_head_base_info);
        clHeadBaseInfo.setOnClickListener(this::onDiagnosisClick);
        
        tvDrugSearch = (TextView) findViewById(R.id.tv_drug_search);
        tvDrugSearch.setOnClickListener(this::onSearchClick);
        //noinspection SpellCheckingInspection
        tvEdit = (TextView) findViewById(R.id.tv_drug_list_tip);
        // This lookup replaces the previous value, so tvEdit ends up as the tv_edit view and only
        // that view gets the edit listener.
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        tvEdit.setOnClickListener(this::onEditClick);
        
        RecyclerView tvDrugList = (RecyclerView) findViewById(R.id.tv_drug_list);
        TextView tvNoContext = (TextView) findViewById(R.id.tv_no_context);
        TextView tvDrugCount = (TextView) findViewById(R.id.tv_drug_count);
        TextView tvListCount = (TextView) findViewById(R.id.tv_list_count);
        TextView tvPacsCount = (TextView) findViewById(R.id.tv_pacs_count);
        TextView tvPreview = (TextView) findViewById(R.id.tv_preview);
        
        // 初始化点击返回时的提示。
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle("尚未完成处方编辑");
        customBuilder.setContentView(R.layout.view_base_dialog);
        customBuilder.setMessage("是否放弃编辑");
        customBuilder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        customBuilder.setPositiveButton("放弃", this::onDiscardConfirm);
        CustomDialog dialog = customBuilder.build();
        
        ivBack.setOnClickListener(v -> dialog.show());
    }
    
    /**
     * A fragment registered under this tag is reused. If none exists, or the tag belongs to
     * another type, a new instance is created, and show adds it under the same tag.
     */
    private void onDiagnosisClick(View view) {
        String fragmentTag = "InitialDiagnosisFragment";
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        InitialDiagnosisFragment diagnosisFragment = fragment instanceof InitialDiagnosisFragment ?
                (InitialDiagnosisFragment) fragment : new InitialDiagnosisFragment();
        diagnosisFragment.show(this.getSupportFragmentManager(), fragmentTag);
    }
    
    private void onSearchClick(View view) {
        String fragmentTag = "SearchByPagerFragment";
        // Same find-or-create pattern as onDiagnosisClick; a new instance is created with the raw
        // generic type and no searcher is passed to it here.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        SearchByPagerFragment searchByPagerFragment =
                fragment instanceof SearchByPagerFragment ? (SearchByPagerFragment) fragment
                        : new SearchByPagerFragment<>();
        searchByPagerFragment.show(this.getSupportFragmentManager(), fragmentTag);
    }
    
    private void onEditClick(View view) {
        toggleEditing();
    }
    
    /**
     * Dismisses the prompt, then finishes the activity, leaving the unsaved prescription behind.
     */
    private void onDiscardConfirm(DialogInterface dialog, int id) {
        dialog.dismiss();
        finish();
    }
    
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prescribe_activity);
        // Keeps the keyboard hidden when the screen opens, even if a field would take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run after setContentView, because every findViewById lookup in initViews depends on
        // the inflated layout.
        initViews();
    }
}
