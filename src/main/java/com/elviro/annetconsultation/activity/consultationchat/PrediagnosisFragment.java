/*
 * Shows a prediagnosis sheet in a bottom sheet, with the diagnosis and condition report taken from
 * a PrediagnosisBO. setPrediagnosis must be called before the view is created, because initViews
 * reads the object on the first onCreateView and the view is then kept for reuse.
 */
package com.elviro.annetconsultation.activity.consultationchat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.netpatientdata.PrediagnosisBO;
import com.elviro.annetconsultation.fragment.fullbottomsheet.BaseFullBottomSheetFragment;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

public class PrediagnosisFragment extends BaseFullBottomSheetFragment {
    private View rootView;
    private PrediagnosisBO prediagnosis;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_prediagnosis, container, false);
            initViews();
            // setTopOffset(180) runs once, together with the first inflation.
            setTopOffset(180);
        }
        return rootView;
    }

    private void initViews() {
        View closeView = rootView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this::onCloseClick);

        // Both texts come from the sheet inside the object given to setPrediagnosis; a later
        // setPrediagnosis call does not refresh a view that is already built.
        String diagnoseResult = prediagnosis.getPrediagnosisSheet().getDiagnose();
        String conditionReport = prediagnosis.getPrediagnosisSheet().getConditionReport();
        TextView diagnoseText = rootView.findViewById(R.id.tv_diagnose);
        TextView conditionReportText = rootView.findViewById(R.id.tv_condition_report);
        UiUtils.setTextSafe(diagnoseText, diagnoseResult);
        UiUtils.setTextSafe(conditionReportText, conditionReport);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    public void setPrediagnosis(PrediagnosisBO prediagnosis) {
        this.prediagnosis = prediagnosis;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering slides in with push_bottom_in, and leaving uses push_bottom_out.
        if (enter) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
        }

        return AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
    }
}
