/*
 * Full-screen dialog for typing an initial diagnosis. onCreateView inflates the layout once and
 * wires it through initViews, and onActivityCreated stretches the dialog window to fill the
 * screen. The back icon opens a confirmation prompt before the fragment is dismissed. The save
 * button checks the trimmed text and shows a toast when it is empty.
 */
package com.elviro.annetconsultation.activity.prescribe;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

/**
 * 类名：InitialDiagnosisFragment.java
 * 功能：初步诊断編輯器。
 */
public class InitialDiagnosisFragment extends BaseFullScreenDialogFragment {
    /**
     * Cached root view, kept across onCreateView calls so the layout is inflated and wired only
     * once per fragment instance.
     */
    private View rootView;
    
    private EditText etDiagnosisContent;
    private Button btnSave;
    
    private void initViews(View view) {
        // 初始化点击返回时的提示。
        
        @SuppressWarnings("ConstantConditions")
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(getContext());
        customBuilder.setTitle("退出初步诊断编辑？");
        customBuilder.setContentView(R.layout.view_base_dialog);
        customBuilder.setMessage("将清除已编辑内容");
        customBuilder.setCancelable(false);
        customBuilder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        customBuilder.setPositiveButton("确定", this::onConfirmDiscard);
        CustomDialog dialog = customBuilder.build();
        
        view.findViewById(R.id.iv_back).setOnClickListener(v -> dialog.show());
        
        etDiagnosisContent = view.findViewById(R.id.et_diagnosis_content);
        btnSave = view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this::onSaveClick);
    }
    
    /**
     * Closes the prompt first, then this fragment, dropping whatever was typed.
     */
    private void onConfirmDiscard(DialogInterface dialog, int id) {
        dialog.dismiss();
        dismiss();
    }
    
    private void onSaveClick(View view) {
        validateDiagnosis();
    }
    
    private void validateDiagnosis() {
        // Trimming makes whitespace-only input such as "   " count as empty, which shows the
        // toast.
        String trim = etDiagnosisContent.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            ToastUtils.showToast("诊断不能为空");
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window comes from getDialog(), so this requires the fragment to be shown as a
        // dialog; MATCH_PARENT in both directions makes it cover the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_initial_diagnosis, container, false);
            initViews(rootView);
        }
        return rootView;
    }
}
