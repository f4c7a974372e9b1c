/*
 * Binds the MDT expert view type to the shared base presenter, adding no behaviour.
 */
package com.elviro.annetconsultation.activity.mdtexpert;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class MDTExpertPresenter extends BasePresenterImpl<MDTExpertContract.View> implements MDTExpertContract.Presenter {

}
