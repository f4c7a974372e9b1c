/*
 * Turns a text message into one plain summary string by joining its text and face elements in
 * order.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.nio.charset.StandardCharsets;

/**
 * 类名：TextMessage
 * 类描述：文本类型消息（文本与表情元素依次拼接）
 */
public class TextMessage extends MessageIMItem {

    public TextMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getSummary() {
        // Every element is visited. Text elements add their text, and face elements add their data
        // bytes decoded as UTF-8. Face elements with null data and elements of any other type add
        // nothing, so a message holding only images gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mMessage.getElementCount(); i++) {
            TIMElem elem = mMessage.getElement(i);
            if (elem.getType() == TIMElemType.Text) {
                sb.append(((TIMTextElem) elem).getText());
            } else if (elem.getType() == TIMElemType.Face && ((TIMFaceElem) elem).getData() != null) {
                sb.append(new String(((TIMFaceElem) elem).getData(), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    @Override
    public void save() {
    }
}
