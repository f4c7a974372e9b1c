/*
 * Presenter and view interfaces for the new web view screen; neither adds methods to its base.
 */
package com.elviro.annetconsultation.activity.newwebview;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class NewWebViewContract {
    interface Presenter extends BasePresenter<View>{

    }
    interface View extends BaseView{

    }
}
