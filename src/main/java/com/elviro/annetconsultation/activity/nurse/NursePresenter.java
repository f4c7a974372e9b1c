/*
 * Presenter for the nursing screen, adding nothing to its base class.
 */
package com.elviro.annetconsultation.activity.nurse;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

/**
 * 护理界面 Presenter
 */
public class NursePresenter extends BasePresenterImpl<Object> {

    public NursePresenter() {
    }
}
