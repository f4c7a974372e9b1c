/*
 * Lets dialogs read the host's shared search parameters, then ask it to apply them.
 */
package com.elviro.annetconsultation.fragment.finddoctor;

import com.elviro.annetconsultation.bean.nethospitaluser.SearchDoctorParam;

public interface SearchDoctorHost {

  SearchDoctorParam getSearchDoctorParam();

  void applyFilter();
}
