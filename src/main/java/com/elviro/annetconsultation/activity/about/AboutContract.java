/*
 * MVP contract: the presenter is asked to show the version, and the view shows either the name
 * alone or the name with its code.
 */
package com.elviro.annetconsultation.activity.about;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class AboutContract {
    interface Presenter extends BasePresenter<View> {
        void showVersionCode();
    }

    interface View extends BaseView {
        void showOnlyVersionName();
        void showVersionNameAndCode();
    }
}
