package com.elviro.annetconsultation.activity.nurse;

import com.elviro.annetconsultation.mvp.BasePresenter;

/**
 * 护理界面 Presenter
 */
public class NursePresenter extends BasePresenter<Object> {

    public NursePresenter() {
    }
}
