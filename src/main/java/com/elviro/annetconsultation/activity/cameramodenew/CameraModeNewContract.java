/*
 * Contract for loading photo attachments. A flag tells the presenter whether to load the current
 * user's images or the current patient's, and the view receives the list or a failure call.
 */
package com.elviro.annetconsultation.activity.cameramodenew;

import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.ArrayList;

public class CameraModeNewContract {

    interface Presenter extends BasePresenter<View> {
        void loadingImage(boolean myImageMode);
    }

    interface View extends BaseView {
        void loadingImageSuccess(ArrayList<PhotoModeAttachment> photoModeAll);

        void loadingImageFail();
    }
}
