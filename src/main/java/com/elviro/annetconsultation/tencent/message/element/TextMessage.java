/*
 * Wraps text and face messages; getTypeName returns the message content rather than a fixed label,
 * joining the text of every Text element and the UTF-8 decoded data of every Face element in
 * order.
 */
package com.elviro.annetconsultation.tencent.message.element;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.nio.charset.StandardCharsets;

public class TextMessage extends BaseMessage2 {

    public TextMessage(TIMMessage message) {
        mMessage = message;
    }

    @Override
    public String getTypeName() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mMessage.getElementCount(); i++) {
            TIMElem elem = mMessage.getElement(i);
            // Other element types add nothing: Text "Hi", an Image, then Text " there" yields "Hi
            // there".
            switch (elem.getType()) {
                case Face:
                    TIMFaceElem elem1 = (TIMFaceElem) mMessage.getElement(i);
                    byte[] faceBuf = elem1.getData();
                    // A Face element without data adds nothing.
                    if (faceBuf != null) {
                        sb.append(new String(faceBuf, StandardCharsets.UTF_8));
                    }
                    break;
                case Text:
                    TIMTextElem elem2 = (TIMTextElem) mMessage.getElement(i);
                    sb.append(elem2.getText());
                    break;
            }
        }
        return sb.toString();
    }
}
