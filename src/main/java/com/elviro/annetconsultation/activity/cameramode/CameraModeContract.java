/*
 * Contract for the camera mode screen; its view and presenter interfaces add nothing to the base
 * MVP types.
 */
package com.elviro.annetconsultation.activity.cameramode;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class CameraModeContract {
    interface Presenter extends BasePresenter<View> {

    }

    interface View extends BaseView {

    }
}
