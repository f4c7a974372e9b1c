/*
 * Extracts the description and UTF-8 payload of custom elements from an IM message into three
 * fixed slots for later reading. The constructor walks every element and hands each custom one to
 * parseElement, which picks a slot from the element's position in the whole message. All slots
 * start as empty strings, so a null message or one without elements leaves them empty.
 */
package com.elviro.annetconsultation.tencent.message.element;

import com.elviro.annetconsultation.util2.LogUtils;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

import java.nio.charset.StandardCharsets;

public class CustomMessage extends BaseMessage2 {

    /**
     * Slots are filled by element position: index 0, 1 and 2 map to first, second and third, and
     * custom elements at index 3 or later are dropped.
     */
    private String firstElemDesc;
    private String secondElemDesc;
    private String thirdElemDesc;

    private String firstElemData;
    private String secondElemData;
    private String thirdElemData;

    public CustomMessage(TIMMessage message) {
        firstElemDesc = "";
        secondElemDesc = "";
        thirdElemDesc = "";

        firstElemData = "";
        secondElemData = "";
        thirdElemData = "";
        mMessage = message;
        if (mMessage == null) {
            LogUtils.logWithTag(CustomMessage.class, "CustomMessage ---- mMessage == null");
            return;
        }
        long elementCount = mMessage.getElementCount();
        if (elementCount == 0) {
            LogUtils.logWithTag(CustomMessage.class, "CustomMessage ---- elementCount == 0");
            return;
        }
        // The index is the element's position among all elements, not among custom ones: with Text
        // at 0 and Custom at 1, the custom payload lands in the second slot and the first stays
        // empty.
        for (int i = 0; i < elementCount; i++) {
            TIMElem timElem = message.getElement(i);
            TIMElemType timElemType = timElem.getType();
            if (timElemType == TIMElemType.Custom) {
                parseElement(i, (TIMCustomElem) timElem);
            }
        }

    }

    private void parseElement(int index, TIMCustomElem elem) {
        String desc = elem.getDesc();
        String data = "";
        // If decoding throws, the exception is logged and data stays empty while desc is still
        // stored.
        try {
            data = new String(elem.getData(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(CustomMessage.class, e);
        }
        if (index == 0) {
            firstElemDesc = desc;
            firstElemData = data;
        } else if (1 == index) {
            secondElemDesc = desc;
            secondElemData = data;
        } else if (2 == index) {
            thirdElemDesc = desc;
            thirdElemData = data;
        }

    }

    public String getFirstElemData() {
        return firstElemData;
    }

    public String getFirstElemDesc() {
        return firstElemDesc;
    }

    public String getSecondElemData() {
        return secondElemData;
    }

    @Override
    public String toString() {
        return "CustomMessage{" +
                "firstElemDesc='" + firstElemDesc + '\'' +
                ", secondElemDesc='" + secondElemDesc + '\'' +
                ", thirdElemDesc='" + thirdElemDesc + '\'' +
                ", firstElemData='" + firstElemData + '\'' +
                ", secondElemData='" + secondElemData + '\'' +
                ", thirdElemData='" + thirdElemData + '\'' +
                '}';
    }

    @Override
    public String getTypeName() {
        return "自定义消息";
    }
}
