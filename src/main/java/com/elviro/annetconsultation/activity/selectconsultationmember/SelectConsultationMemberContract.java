/*
 * Declares the view and presenter roles of the consultation-member screen; neither adds methods
 * beyond its base interface.
 */
package com.elviro.annetconsultation.activity.selectconsultationmember;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class SelectConsultationMemberContract {
    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter<View> {

    }
}
