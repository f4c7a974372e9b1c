/*
 * Groups the web-view screen's MVP contract: an empty view interface and a presenter interface
 * bound to it.
 */
package com.elviro.annetconsultation.activity.x5webview;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class X5WebViewContract {

    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter<View> {
    }
}
