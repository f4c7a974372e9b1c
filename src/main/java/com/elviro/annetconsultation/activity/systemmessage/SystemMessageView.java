/*
 * Contract the presenter uses to hand the parsed, sorted system-message list to the screen.
 */
package com.elviro.annetconsultation.activity.systemmessage;

import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

interface SystemMessageView extends BaseView {

    void showMessages(List<SystemMessage> messages);

}
