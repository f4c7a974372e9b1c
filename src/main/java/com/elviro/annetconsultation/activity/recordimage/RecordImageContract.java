/*
 * Declares the record image screen contract: the presenter adds nothing, and the view's only extra
 * call changes its title through a boolean.
 */
package com.elviro.annetconsultation.activity.recordimage;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

/**
 * @ClassName: RecordImageContract
 * @Description: 病历大图详情
 */
public class RecordImageContract {

    interface View extends BaseView {
        void changeTitle(boolean b);
    }

    interface Presenter extends BasePresenter<View> {
    }
}
