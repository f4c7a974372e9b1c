package com.elviro.annetconsultation.util;

import android.widget.TextView;

/**
 * The name the drug-detail form gives {@link UiUtils#setTextSafe}.
 */
public class MedicationDetailUtils {

    public static void setTextToView(TextView textView, Object text) {
        UiUtils.setTextSafe(textView, text);
    }
}
