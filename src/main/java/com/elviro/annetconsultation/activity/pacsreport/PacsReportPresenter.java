/*
 * Binds the empty PacsReport contract to BasePresenterImpl, so all behaviour comes from the base
 * class.
 */
package com.elviro.annetconsultation.activity.pacsreport;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class PacsReportPresenter extends BasePresenterImpl<PacsReportContract.View> implements PacsReportContract.Presenter {
}
