/*
 * Presenter bound to the contract's View that adds no behaviour beyond what BasePresenterImpl
 * already supplies.
 */
package com.elviro.annetconsultation.activity.cemeramodepreview;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class CemeraModePreviewPresenter extends BasePresenterImpl<CemeraModePreviewContract.View>
        implements CemeraModePreviewContract.Presenter {
}
