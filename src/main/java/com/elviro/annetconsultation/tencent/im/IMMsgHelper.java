/*
 * Picks the most recent displayable message from a list, judging each message only by the type of
 * its first element.
 */
package com.elviro.annetconsultation.tencent.im;

import com.elviro.annetconsultation.tencent.im.messageType.MessageIMItem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

import java.util.List;
import java.util.Vector;

/**
 * 类名：IMMsgHelper
 */
public class IMMsgHelper {
    private final static List<MessageIMItem> imItems = new Vector<>();

    /**
     * @方法名：getEffectMsg
     * @功能描述： 查找列表中最后一条有效消息
     */
    public static TIMMessage getEffectMsg(List<TIMMessage> list) {
        TIMMessage returnMsg = null;
        // Scans the whole list and overwrites on every match, so the last qualifying entry wins:
        // for [Text, Image, X], where X starts with another type, the Image message is returned;
        // an empty list or no match yields null.
        for (TIMMessage msg : list) {
            TIMElemType type = msg.getElement(0).getType();
            switch (type) {
                case Custom:
                case File:
                case Image:
                case Text:
                case Sound:
                case Video:
                    returnMsg = msg;
                    break;
                default:
                    break;
            }
        }
        return returnMsg;
    }
}
