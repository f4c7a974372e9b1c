/*
 * Binds the empty PacsOrder contract to BasePresenterImpl, so all behaviour comes from the base
 * class.
 */
package com.elviro.annetconsultation.activity.pacsorder;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class PacsOrderPresenter extends BasePresenterImpl<PacsOrderContract.View> implements PacsOrderContract.Presenter {
}
