/*
 * Folder screen presenter that relies entirely on the base implementation, with no behaviour of
 * its own.
 */
package com.elviro.annetconsultation.activity.prescriptiongroupfolder;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class PrescriptionGroupFolderPresenter extends BasePresenterImpl<PrescriptionGroupFolderContract.View> implements PrescriptionGroupFolderContract.Presenter {
}
