/*
 * Declares an empty View interface and a Presenter interface bound to that View, adding nothing to
 * the MVP base types.
 */
package com.elviro.annetconsultation.activity.confirmwechatlogin;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class ConfirmWeChatLoginContract {
    interface View extends BaseView{
        
    }
    interface Presenter extends BasePresenter<View>{
        
    }
}
