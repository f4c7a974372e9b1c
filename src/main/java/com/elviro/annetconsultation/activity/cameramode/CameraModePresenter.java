/*
 * Presenter for the camera mode screen; it only inherits the base presenter behaviour.
 */
package com.elviro.annetconsultation.activity.cameramode;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class CameraModePresenter extends BasePresenterImpl<CameraModeContract.View> implements CameraModeContract.Presenter {
}
