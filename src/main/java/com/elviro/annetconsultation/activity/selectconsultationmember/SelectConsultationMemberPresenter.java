package com.elviro.annetconsultation.activity.selectconsultationmember;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

/**
 * Description:会诊成员presenter
 */
public class SelectConsultationMemberPresenter extends BasePresenterImpl<SelectConsultationMemberContract.View> implements SelectConsultationMemberContract.Presenter{
}
