/*
 * Binds the base presenter implementation to GaoPaiYiContract.View, adding no members.
 */
package com.elviro.annetconsultation.activity.gaopaiyi;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class GaoPaiYiPresenter extends BasePresenterImpl<GaoPaiYiContract.View> implements GaoPaiYiContract.Presenter {

}
