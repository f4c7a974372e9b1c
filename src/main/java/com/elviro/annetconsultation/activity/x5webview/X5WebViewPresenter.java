/*
 * Implements the web-view presenter contract and adds no behaviour of its own to the inherited
 * base class.
 */
package com.elviro.annetconsultation.activity.x5webview;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class X5WebViewPresenter extends BasePresenterImpl<X5WebViewContract.View> implements X5WebViewContract.Presenter {

    public X5WebViewPresenter() {
    }
}
