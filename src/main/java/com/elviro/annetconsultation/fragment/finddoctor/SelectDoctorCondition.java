package com.elviro.annetconsultation.fragment.finddoctor;

import com.elviro.annetconsultation.bean.nethospitaluser.SearchDoctorParam;

/**
 * Exposes a SearchDoctorParam to callers, plus an onChange callback that takes no arguments.
 */
public interface SelectDoctorCondition {
    public SearchDoctorParam getSearchDoctorParam();
    public void onChange();
}
