/*
 * Builds the chat card button that opens an image picker and sends the picked images into the
 * consultation chat. The click registers a result callback with the activity, then starts the
 * picker through that registration.
 */
package com.elviro.annetconsultation.activity.consultationchat.actions;

import com.elviro.annetconsultation.activity.consultationchat.ChatIconRes;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.tools.result.ActivityResultHelper;

import com.elviro.MatisseUtil;

public class PickImageButton extends CardButtonBean<Runnable> {

    public PickImageButton(ConsultingChatActivity activity) {
        super(ChatIconRes.getPicIcon(), "发图片");

        setExpand(() -> {
            MatisseUtil.start(ActivityResultHelper.requestForResult(activity, 17321, (requestCode, resultCode, data) -> {
                // A null result intent, as when the picker is cancelled, sends nothing.
                if (data != null) {
                    activity.sendImages(MatisseUtil.obtainResult(data));
                }
            }), 9, 17321);
        });
    }

}
