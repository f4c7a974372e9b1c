/*
 * Patient-search presenter that adds nothing to the base presenter beyond fixing its view type.
 */
package com.elviro.annetconsultation.activity.searchpatient;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class SearchPatientPresenter extends BasePresenterImpl<SearchPatientContract.View> implements SearchPatientContract.Presenter {
}
