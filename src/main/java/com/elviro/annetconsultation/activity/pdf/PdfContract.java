/*
 * Declares the PDF screen's MVP contract; neither the view nor the presenter adds methods to its
 * base interface.
 */
package com.elviro.annetconsultation.activity.pdf;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

/**
 * PDF界面契约
 *
 */
public class PdfContract {
    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter<View> {

    }
}
