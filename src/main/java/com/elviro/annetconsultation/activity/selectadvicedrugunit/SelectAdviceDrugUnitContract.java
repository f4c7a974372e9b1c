/*
 * Declares the drug-unit selection MVP view and presenter interfaces, both empty beyond their base
 * types.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugunit;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class SelectAdviceDrugUnitContract {

    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter<View> {

    }
}
