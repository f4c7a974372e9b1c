package com.elviro.annetconsultation.engine.event;

import android.os.Bundle;

/**
 * A patient picked from an earlier treatment: its details in a Bundle, for the patient list.
 */
public class PatientSelectedEvent extends PatientListEvent {

    public PatientSelectedEvent(Bundle bundle) {
        super(bundle);
    }

    public Bundle getBundle() {
        return (Bundle) getMsgEvent();
    }
}
