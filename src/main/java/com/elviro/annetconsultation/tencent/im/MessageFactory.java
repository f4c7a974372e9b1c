/*
 * Wraps a TIMMessage in the MessageIMItem subclass that matches the type of its first element, so
 * callers get a per-kind summary and save. Only element 0 decides the kind. The chosen class reads
 * any later elements itself, as TextMessage does when it joins text and face elements.
 */
package com.elviro.annetconsultation.tencent.im;

import com.elviro.annetconsultation.tencent.im.messageType.CustomMessage;
import com.elviro.annetconsultation.tencent.im.messageType.FileMessage;
import com.elviro.annetconsultation.tencent.im.messageType.GroupSysMessage;
import com.elviro.annetconsultation.tencent.im.messageType.GroupTipMessage;
import com.elviro.annetconsultation.tencent.im.messageType.ImageMessage;
import com.elviro.annetconsultation.tencent.im.messageType.LocalMessage;
import com.elviro.annetconsultation.tencent.im.messageType.MessageIMItem;
import com.elviro.annetconsultation.tencent.im.messageType.ProfileTipMessage;
import com.elviro.annetconsultation.tencent.im.messageType.SNSTipMessage;
import com.elviro.annetconsultation.tencent.im.messageType.TextMessage;
import com.elviro.annetconsultation.tencent.im.messageType.VideoMessage;
import com.elviro.annetconsultation.tencent.im.messageType.VoiceMessage;
import com.tencent.imsdk.TIMMessage;

/**
 * 按消息第一个元素的类型包装成对应的消息对象（旧版消息模型，新版见 message2.MessageElementFactory）。
 */
public class MessageFactory {

    /**
     * 无元素或未列出的类型返回 null
     */
    public static MessageIMItem getMessage(TIMMessage message) {
        // Both checks come before getElement(0), because a message with zero elements has nothing
        // at index 0 to read.
        if (message == null || message.getElementCount() == 0) {
            return null;
        }
        // Only the first element's type is switched on. A message whose first element is an Image
        // still becomes an ImageMessage even if later elements are Text.
        switch (message.getElement(0).getType()) {
            // Text and Face share TextMessage, which appends both kinds of element in their order.
            case Text:
            case Face:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Sound:
                return new VoiceMessage(message);
            case Video:
                return new VideoMessage(message);
            case Location:
                return new LocalMessage(message);
            case File:
                return new FileMessage(message);
            case Custom:
                return new CustomMessage(message);
            case GroupTips:
                return new GroupTipMessage(message);
            case GroupSystem:
                return new GroupSysMessage(message);
            case SNSTips:
                return new SNSTipMessage(message);
            case ProfileTips:
                return new ProfileTipMessage(message);
            // Any other element type returns null, the same as an empty message, so callers must
            // check for null before use.
            default:
                return null;
        }
    }
}
