/*
 * Builds two text rows in code and fills them from a PatientBean. Only non-empty fields are
 * joined, with two spaces between them, so missing fields leave no gaps or stray separators. A
 * null patient clears both rows.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.hospital.szykyy.R;

/**
 * The patient's card on a request form: name, gender and age on the first line; hospital,
 * department, bed and patient number under it.
 */
public class PatientInfoView extends LinearLayout {

    private final TextView nameView;
    private final TextView detailView;

    public PatientInfoView(Context context) {
        this(context, null);
    }

    public PatientInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12 dp of padding on each side, converted to pixels and truncated.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(nameView);
        detailView = new TextView(context);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(detailView);
    }

    public void setPatientInfo(PatientBean patient) {
        if (patient == null) {
            nameView.setText("");
            detailView.setText("");
            return;
        }
        // The gender code as the patient views show it: "1" male, any other code female.
        String gender = TextUtils.isEmpty(patient.getGender()) ? "" : getResources().getString(
                "1".equals(patient.getGender()) ? R.string.patient_sex : R.string.patient_sex_women);
        // Empty parts drop out: a name "A", no gender and age "45" give "A  45".
        nameView.setText(join("  ", patient.getPatientName(), gender, patient.getAge()));
        // The bed number gets its 床 suffix and the patient number its 住院号： prefix only when
        // present, so a missing one leaves no label behind.
        detailView.setText(join("  ", patient.getHospital(), patient.getDeptName(),
                TextUtils.isEmpty(patient.getBedNo()) ? "" : patient.getBedNo() + "床",
                TextUtils.isEmpty(patient.getPatientSno()) ? "" : "住院号：" + patient.getPatientSno()));
    }

    /**
     * Skips null or empty parts and puts the separator only between kept ones: ("  ", "", "B",
     * null, "C") gives "B  C", and all-empty parts give "".
     */
    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
