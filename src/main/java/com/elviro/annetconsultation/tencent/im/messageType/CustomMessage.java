/*
 * Turns an SDK message into a view of its custom elements. The constructor walks every element,
 * and for each one of Custom type it decodes the data bytes as UTF-8. It stores that description
 * and text in the first, second or third field pair, chosen by the element's position in the
 * message. Fields keep their empty-string defaults when the message is null, has no elements, or
 * has no custom element at that position. The getters and setters then read or override the parsed
 * values.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import com.elviro.annetconsultation.utils.LogUtil;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

import java.nio.charset.StandardCharsets;

public class CustomMessage extends MessageIMItem {
    //自定义消息
    private String firstElemDesc = "";
    private String secondElemDesc = "";
    private String thirdElemDesc = "";
    private String firstElemData = "";
    private String secondElemData = "";
    private String thirdElemData = "";

    /**
     * mMessage is stored before the null check, so getMessage returns the given message even when
     * nothing is parsed.
     */
    public CustomMessage(TIMMessage message) {
        mMessage = message;
        if (null == message) {
            LogUtil.info(CustomMessage.class, "CustomMessage ---- mMessage == null");
            return;
        }
        long elementCount = message.getElementCount();
        if (0 == elementCount) {
            LogUtil.info(CustomMessage.class, "CustomMessage ---- elementCount == 0");
            return;
        }
        for (int i = 0; i < elementCount; i++) {
            TIMElem elem = message.getElement(i);
            //获取当前元素的类型
            TIMElemType elemType = elem.getType();
            // Non-custom elements are skipped but still count toward the index: for [Text, Custom
            // a, Custom b] the first pair stays empty, a lands in the second pair and b in the
            // third.
            if (elemType == TIMElemType.Custom) {
                TIMCustomElem timCustomElem = (TIMCustomElem) elem;
                setCustomElem(i, timCustomElem);
            }
        }
    }

    @Override
    public String getSummary() {
        return "自定义消息";
    }

    /**
     * Only indexes 0, 1 and 2 are kept; a custom element at index 3 or later is decoded and then
     * dropped.
     */
    private void setCustomElem(int i, TIMCustomElem timCustomElem) {
        String ext = timCustomElem.getDesc();
        String data = "";
        // If decoding throws, data stays empty while the description is still stored.
        try {
            data = new String(timCustomElem.getData(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info(CustomMessage.class, e);
        }
        if (i == 0) {
            firstElemDesc = ext;
            firstElemData = data;
        } else if (1 == i) {
            secondElemDesc = ext;
            secondElemData = data;
        } else if (2 == i) {
            thirdElemDesc = ext;
            thirdElemData = data;
        }
    }

    @Override
    public void save() {
    }

    public String getFirstElemDesc() {
        return firstElemDesc;
    }

    public void setFirstElemDesc(String firstElemDesc) {
        this.firstElemDesc = firstElemDesc;
    }

    public String getSecondElemDesc() {
        return secondElemDesc;
    }

    public void setSecondElemDesc(String secondElemDesc) {
        this.secondElemDesc = secondElemDesc;
    }

    public String getThirdElemDesc() {
        return thirdElemDesc;
    }

    public void setThirdElemDesc(String thirdElemDesc) {
        this.thirdElemDesc = thirdElemDesc;
    }

    public String getFirstElemData() {
        return firstElemData;
    }

    public void setFirstElemData(String firstElemData) {
        this.firstElemData = firstElemData;
    }

    public String getSecondElemData() {
        return secondElemData;
    }

    public void setSecondElemData(String secondElemData) {
        this.secondElemData = secondElemData;
    }

    public String getThirdElemData() {
        return thirdElemData;
    }

    public void setThirdElemData(String thirdElemData) {
        this.thirdElemData = thirdElemData;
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
}
