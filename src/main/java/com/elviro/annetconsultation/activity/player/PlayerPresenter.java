/*
 * Presenter for the player screen; all of its behaviour is inherited from the base presenter
 * implementation.
 */
package com.elviro.annetconsultation.activity.player;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class PlayerPresenter extends BasePresenterImpl<PlayerContract.View> implements PlayerContract.Presenter {



}
