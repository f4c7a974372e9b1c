/*
 * Drug-unit presenter that adds nothing to the base presenter except its view type.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugunit;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class SelectAdviceDrugUnitPresenter extends BasePresenterImpl<SelectAdviceDrugUnitContract.View> implements SelectAdviceDrugUnitContract.Presenter {
}
