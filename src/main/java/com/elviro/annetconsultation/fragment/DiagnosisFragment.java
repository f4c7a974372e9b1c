/*
 * Shows a full-screen dialog whose form depends on the type the factory stored. The detail type
 * fills the name and main-diagnosis box from the given Diagnosis and locks both; any other type
 * starts empty and lets the confirm button build a new Diagnosis. The caller picks a factory, sets
 * the listener, then shows the dialog. onCreateView reads the stored type, and onConfirm hands the
 * result to the listener before dismissing.
 */
package com.elviro.annetconsultation.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 诊断对话框：新增模式（type 1）录入诊断名称并可标为主诊断，确定后交给 OnDiagnosisAddListener；
 * 详情模式（type 2）只显示一条诊断。
 */
public class DiagnosisFragment extends BaseFullScreenDialogFragment {

    public static final int TYPE_ADD = 1;
    public static final int TYPE_DETAIL = 2;

    /**
     * Defaults to add, so only TYPE_DETAIL selects the read-only branch; any other value passed to
     * either factory behaves as add.
     */
    private int type = TYPE_ADD;
    /** 新增模式下能否标为主诊断（列表里还没有主诊断时才能） */
    private boolean mainAllowed;
    /** 详情模式显示的诊断 */
    private Diagnosis diagnosis;
    private OnDiagnosisAddListener onDiagnosisAddListener;

    public interface OnDiagnosisAddListener {
        void onDiagnosisAdd(Diagnosis diagnosis);
    }

    /**
     * Leaves diagnosis null, which the detail branch tolerates by showing an empty name and an
     * unticked box.
     */
    public static DiagnosisFragment newAddInstance(int type, boolean mainAllowed) {
        DiagnosisFragment fragment = new DiagnosisFragment();
        fragment.type = type;
        fragment.mainAllowed = mainAllowed;
        return fragment;
    }

    public static DiagnosisFragment newDetailInstance(int type, Diagnosis diagnosis) {
        DiagnosisFragment fragment = new DiagnosisFragment();
        fragment.type = type;
        fragment.diagnosis = diagnosis;
        return fragment;
    }

    public void setOnDiagnosisAddListener(OnDiagnosisAddListener listener) {
        this.onDiagnosisAddListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_diagnosis, container, false);
        TextView titleView = root.findViewById(R.id.tv_title);
        EditText nameInput = root.findViewById(R.id.et_diagnosis_name);
        CheckBox mainCheck = root.findViewById(R.id.cb_main_diagnosis);
        TextView confirmView = root.findViewById(R.id.tv_confirm);
        root.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());

        if (type == TYPE_DETAIL) {
            titleView.setText(R.string.diagnosis_detail);
            nameInput.setText(diagnosis == null ? "" : diagnosis.getDiag_name());
            nameInput.setEnabled(false);
            // Only main_flag "1" ticks the box; "0", null or a missing diagnosis leave it clear.
            mainCheck.setChecked(diagnosis != null && "1".equals(diagnosis.getMain_flag()));
            mainCheck.setEnabled(false);
            confirmView.setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.diagnosis_add);
            nameInput.setText("");
            // The box starts ticked and editable only when mainAllowed is true; when false it is
            // cleared and locked, so the new diagnosis gets main_flag "0".
            mainCheck.setChecked(mainAllowed);
            mainCheck.setEnabled(mainAllowed);
            confirmView.setOnClickListener(v -> onConfirm(nameInput, mainCheck));
        }
        return root;
    }

    private void onConfirm(EditText nameInput, CheckBox mainCheck) {
        // Trimmed first, so input of only spaces counts as empty and keeps the dialog open after
        // the toast.
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtils.show("请输入诊断名称");
            return;
        }
        Diagnosis added = new Diagnosis();
        added.setDiag_name(name);
        added.setMain_flag(mainCheck.isChecked() ? "1" : "0");
        // Without a listener the built diagnosis is dropped, but the dialog still closes.
        if (onDiagnosisAddListener != null) {
            onDiagnosisAddListener.onDiagnosisAdd(added);
        }
        dismiss();
    }
}
