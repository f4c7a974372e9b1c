package com.elviro.annetconsultation.activity.pdf;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

/**
 * PDF界面处理
 *
 */
public class PdfPresenter extends BasePresenterImpl<PdfContract.View> implements PdfContract.Presenter {
}
