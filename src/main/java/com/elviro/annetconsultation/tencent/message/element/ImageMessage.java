/*
 * Wraps an image message; its type name is looked up from a string resource through CommonUtil
 * instead of being a fixed literal.
 */
package com.elviro.annetconsultation.tencent.message.element;

import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;
import com.tencent.imsdk.TIMMessage;

public class ImageMessage extends BaseMessage2 {

    public ImageMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getTypeName() {
        return CommonUtil.getStringRes(R.string.image_msg_type);
    }
}
