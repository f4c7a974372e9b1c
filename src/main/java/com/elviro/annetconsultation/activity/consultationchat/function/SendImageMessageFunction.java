/*
 * Adds a card button that opens an image picker through MatisseUtil and sends the chosen images
 * into the chat. ProxyActivityResultManager.listenerResult registers the callback under request
 * code 17321, and the same code is passed to MatisseUtil.start, so the picker's result reaches
 * that callback. The URIs from the result go straight to activity.sendImages.
 */
package com.elviro.annetconsultation.activity.consultationchat.function;

import android.net.Uri;

import com.elviro.MatisseUtil;
import com.elviro.annetconsultation.activity.consultationchat.ChatMenuIconProvider;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.tools.result.ProxyActivityResultManager;

import java.util.List;

public class SendImageMessageFunction extends CardButtonBean<Runnable> {
    private final static int SEND_IMAGE_REQUEST_CODE = 17321;

    public SendImageMessageFunction(ConsultingChatActivity activity) {
        super(ChatMenuIconProvider.getSelectPicIcon(), "发图片");
        setExpand(() -> MatisseUtil.start(ProxyActivityResultManager.listenerResult(activity, SEND_IMAGE_REQUEST_CODE, (requestCode, resultCode, data) -> {
            // resultCode is not examined; only a null result intent skips sending.
            if (data != null) {
                final List<Uri> uris = MatisseUtil.obtainResult(data);
                activity.sendImages(uris);
            }

        }), 9, SEND_IMAGE_REQUEST_CODE));
    }
}
