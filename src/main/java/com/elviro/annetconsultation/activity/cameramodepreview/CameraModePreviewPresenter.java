/*
 * Presenter bound to the contract's View that adds no behaviour beyond what BasePresenterImpl
 * already supplies.
 */
package com.elviro.annetconsultation.activity.cameramodepreview;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class CameraModePreviewPresenter extends BasePresenterImpl<CameraModePreviewContract.View>
        implements CameraModePreviewContract.Presenter {
    
}
