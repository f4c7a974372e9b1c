package com.elviro.annetconsultation.view.datatimepicker;

import android.app.Activity;

import com.elviro.annetconsultation.bean.dictionary.ScheduledShift;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link DataAndTimePopupWindow} under the names the check-booking screen uses: the scheduled
 * shifts by day ("yyyy-MM-dd"), and the one the user confirms.
 */
public class ShiftPickerDialog extends DataAndTimePopupWindow {

    public ShiftPickerDialog(Activity activity) {
        super(activity);
    }

    public void setOnShiftSelectedListener(ConfirmTimeListener listener) {
        setConfirmTimeListener(listener);
    }

    public void setShifts(Map<String, List<ScheduledShift>> shifts) {
        setTimeData(shifts == null ? null : new HashMap<>(shifts));
    }

    public void showPicker() {
        show();
    }
}
