/*
 * Screen where a list of diagnoses is built for the cached current patient and submitted in one
 * request. onCreate shows the patient, binds diagnosisList to the RecyclerView adapter and opens
 * the add dialog straight away. Each diagnosis the dialog returns is appended to the shared list
 * and announced to the adapter; an item click opens a detail dialog, and the item menu deletes.
 * Confirm submits only when some entry is marked main, and the presenter answers through
 * onSubmitSuccess or onSubmitFailed. finish is overridden so that leaving with entries asks first,
 * and the confirmed exit paths call super.finish to skip that prompt.
 */
package com.elviro.annetconsultation.activity.adddiagnosislist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import com.elviro.annetconsultation.fragment.DiagnosisFragment;
import com.elviro.annetconsultation.adapter.DiagnosisListAdapter;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class AddDiagnosisListActivity
        extends MVPBaseActivity<AddDiagnosisListView, AddDiagnosisListPresenter> implements AddDiagnosisListView {

    private PatientBean patient;

    /**
     * Final and mutated in place, and each add or remove is followed by the matching adapter
     * notify call at the changed position.
     */
    private final List<Diagnosis> diagnosisList = new ArrayList<>();

    private DiagnosisListAdapter adapter;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_diagnosis_list);
        //初始化view
        initViews();
        showPatientInfo();
        // Must follow initViews, which looks up recyclerView, and must run before
        // showDiagnosisDialog so the adapter exists when the first diagnosis is added.
        setupRecyclerView();
        showDiagnosisDialog();
    }


    /**
     * 退出（finish）按钮确认对话框的“确认”响应方法
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        // RESULT_OK is set only on this path, which follows a successful submit; super.finish
        // bypasses this class's unsaved-data prompt.
        setResult(RESULT_OK);
        super.finish();
    }


    /**
     * 放弃（finish）按钮确认对话框的“确认”响应方法
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        // Calls super.finish directly, because calling finish here would show the discard prompt
        // again while the list is still non-empty.
        super.finish();
    }

    /**
     * 确认按钮点击的响应方法
     */
    private void onConfirmClick(View view) {
        // A main diagnosis implies at least one entry, so the presenter's empty-list guard does
        // not stop this request; the waiting dialog is closed again in onSubmitSuccess or
        // onSubmitFailed.
        if (hasMainDiagnosis()) {
            DialogUtil.showWaitingDialog(this);
            presenter.submitDiagnoses(diagnosisList, UserSession.getWcn());
        } else {
            ToastUtils.show("请添加主诊断");
        }
    }

    /**
     * 添加诊断到List
     *
     * @param diagnosis 要添加的诊断
     */
    private void addDiagnosis(Diagnosis diagnosis) {
        diagnosisList.add(diagnosis);
        //通知adapter数据插入到了列表的末尾
        adapter.notifyItemInserted(diagnosisList.size() - 1);

    }

    private void showDiagnosisDialog() {
        FragmentManager manager = getSupportFragmentManager();
        //用tag寻找已经创建的fragment
        Fragment targetFragment = manager.findFragmentByTag("DiagnosisFragment");
        // The tag lookup returns a dialog fragment the manager still holds, so a second copy is
        // not created. A new fragment gets true as its last argument when no entry has main_flag
        // "1" yet.
        if (targetFragment == null) {
            //不存在fragment时创建新的fragment
            targetFragment = DiagnosisFragment.newAddInstance(DiagnosisFragment.TYPE_ADD, !hasMainDiagnosis());
        }
        ((DiagnosisFragment) targetFragment).setOnDiagnosisAddListener(this::addDiagnosis);
        // The listener is set again on each call, before the show check, so a found fragment also
        // reports to this activity's addDiagnosis; isAdded stops a second show while the dialog is
        // already on screen.
        if (!targetFragment.isAdded()) {
            ((DiagnosisFragment) targetFragment).show(manager, "DiagnosisFragment");
        }
    }

    private void showDiagnosisDetail(Diagnosis diagnosis) {
        FragmentManager fm = getSupportFragmentManager();
        // Uses its own tag, separate from the add dialog, so the detail dialog and the add dialog
        // are tracked apart.
        Fragment diagnosisFragment = fm.findFragmentByTag("DiagnosisFragment2");
        if (diagnosisFragment == null) {//没有则新建
            diagnosisFragment = DiagnosisFragment.newDetailInstance(DiagnosisFragment.TYPE_DETAIL, diagnosis);
        }
        if (!diagnosisFragment.isAdded()) {
            ((DiagnosisFragment) diagnosisFragment).show(fm, "DiagnosisFragment2");
        }
    }

    /**
     * An entry is main when main_flag equals "1", and a null flag counts as not main. Example:
     * flags "0" and "1" give true, while an empty list gives false.
     */
    private boolean hasMainDiagnosis() {
        //判断诊断列表中是否已经有主诊断
        if (diagnosisList != null && diagnosisList.size() != 0) {
            for (Diagnosis diagnosis : diagnosisList) {
                if ("1".equals(diagnosis.getMain_flag())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 显示患者信息
     */
    private void showPatientInfo() {
        patient = HospitalCache.getPatient();
        if (null == patient) {
            return;
        }
        TextView patient_name = (TextView) findViewById(R.id.tv_name);
        TextView patient_no = (TextView) findViewById(R.id.tv_bed);
        TextView patient_age = (TextView) findViewById(R.id.tv_age);

        String name = patient.getPatientName();
        String no = patient.getPatientNo();
        String age = patient.getAge();

        // Each field is hidden with GONE when it is null or empty, so the header collapses instead
        // of showing a blank slot.
        if (TextUtils.isEmpty(name)) {
            patient_name.setVisibility(View.GONE);
        } else {
            patient_name.setVisibility(View.VISIBLE);
            patient_name.setText(name);
        }

        if (TextUtils.isEmpty(no)) {
            patient_no.setVisibility(View.GONE);
        } else {
            patient_no.setVisibility(View.VISIBLE);
            patient_no.setText(no);
        }

        if (TextUtils.isEmpty(age)) {
            patient_age.setVisibility(View.GONE);
        } else {
            patient_age.setVisibility(View.VISIBLE);
            patient_age.setText(age);
        }

    }

    private void setupRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DiagnosisListAdapter();

        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemMenuClickListener(this::onItemDelete);
        adapter.setDiagnosisList(diagnosisList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化各个控件
     */
    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.iv_menu_add).setOnClickListener(this::onAddClick);
        recyclerView = (RecyclerView) findViewById(R.id.rv_diagnosis_list);
        ((Button) findViewById(R.id.tv_confirm)).setOnClickListener(this::onConfirmClick);
    }

    /**
     * position comes from the adapter and indexes diagnosisList directly, so list order and
     * adapter order must match.
     */
    private void onItemClick(int position) {
        showDiagnosisDetail(diagnosisList.get(position));
    }

    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        diagnosisList.remove(position);
        adapter.notifyItemRemoved(position);
        dialog.dismiss();
    }

    private void onItemDelete(int position) {
        // Only a main entry needs confirmation before removal; any other entry is removed at once.
        if ("1".equals(diagnosisList.get(position).getMain_flag())) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setMessage("这是主诊断,你确定删除?");
            builder.setPositiveButton("删除", (dialog, which) -> onDeleteConfirmed(position, dialog, which));
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else {
            diagnosisList.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * 返回按钮点击的响应方法
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 添加按钮点击的响应方法
     */
    private void onAddClick(View view) {
        showDiagnosisDialog();
    }

    @Override
    public void onSubmitFailed() {
        // dismissAll closes the waiting dialog opened in onConfirmClick; the list is kept, so the
        // user can submit again.
        DialogUtil.dismissAll();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setMessage("提交数据失败");
        builder.setPositiveButton("返回", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void onSubmitSuccess() {
        DialogUtil.dismissAll();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setContentLayout(R.layout.view_base_dialog);
        builder.setMessage("提交数据成功");
        // Not cancelable, so the only way out is the exit button, which sets RESULT_OK and closes
        // the screen.
        builder.setCancelable(false);
        builder.setPositiveButton("退出", (dialog, which) -> onExitConfirmed(dialog, which));
        builder.create().show();
    }

    @Override
    public void finish() {
        // The header back button ends here too. With at least one entry, the screen stays open
        // until the discard button is pressed.
        if (diagnosisList != null && diagnosisList.size() > 0) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setContentLayout(R.layout.view_base_dialog);
            builder.setMessage("未提交数据将清空，您确定退出吗?");
            builder.setPositiveButton("退出", (dialog, which) -> onDiscardConfirmed(dialog, which));
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else {
            super.finish();
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see the same entries the adapter shows.
     */
    public List<Diagnosis> getDiagnosisList() {
        return diagnosisList;
    }

}
