/*
 * Selects the last user-content message from a list by the type of each message's first element.
 */
package com.elviro.annetconsultation.tencent.message2;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

import java.util.List;
import java.util.Vector;

public class MessageUtil {

    private static Vector<TIMElem> mTimElemVector = new Vector<>();

    /**
     * 剔除系统消息，寻找最新一条消息
     */
    public static TIMMessage findLastMessage(List<TIMMessage> list) {
        // The loop keeps overwriting the result, so the answer is the last qualifying entry in
        // list order, or null when the list is empty or nothing qualifies.
        TIMMessage lastMessage = null;
        for (TIMMessage message : list) {
            // Only the first element decides: Text, Image, Sound, Video, File and Custom qualify,
            // while Location and Face are skipped along with the tip and system types.
            TIMElem elem = message.getElement(0);
            TIMElemType timElemType = elem.getType();
            switch (timElemType) {
                case Text:
                case Image:
                case Sound:
                case Video:
                case File:
                case Custom:
                    lastMessage = message;
                    break;
                case Location:
                case Face:
                case GroupTips:
                case GroupSystem:
                case SNSTips:
                case ProfileTips:
                    // 以上类型全部忽略
                    break;
                default:
                    break;

            }
        }

        return lastMessage;
    }
}
