/*
 * Chooses the wrapper class for an IM message from the type of its first element only and
 * constructs it with the whole message. Text and Face both map to TextMessage, and types not in
 * the switch yield null, so callers must handle a null result. Constructors differ in cost: most
 * only store the message, CustomMessage parses its elements, and SnsTipsMessage performs database
 * writes, event posts and a friend sync.
 */
package com.elviro.annetconsultation.tencent.message2;

import com.elviro.annetconsultation.tencent.message.element.BaseMessage2;
import com.elviro.annetconsultation.tencent.message.element.CustomMessage;
import com.elviro.annetconsultation.tencent.message.element.FileMessage;
import com.elviro.annetconsultation.tencent.message.element.GroupSystemMessage;
import com.elviro.annetconsultation.tencent.message.element.GroupTipsMessage;
import com.elviro.annetconsultation.tencent.message.element.ImageMessage;
import com.elviro.annetconsultation.tencent.message.element.LocationMessage;
import com.elviro.annetconsultation.tencent.message.element.ProfileTipsMessage;
import com.elviro.annetconsultation.tencent.message.element.SnsTipsMessage;
import com.elviro.annetconsultation.tencent.message.element.TextMessage;
import com.elviro.annetconsultation.tencent.message.element.VideoMessage;
import com.elviro.annetconsultation.tencent.message.element.VoiceMessage;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

public class MessageElementFactory {

    public static BaseMessage2 create(TIMMessage message) {
        // Later elements do not affect the choice: an Image at index 0 followed by Text gives an
        // ImageMessage.
        TIMElem elem = message.getElement(0);
        TIMElemType timElemType = elem.getType();
        switch (timElemType) {
            case Text:
                return new TextMessage(message);
            case Face:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Sound:
                return new VoiceMessage(message);
            case Video:
                return new VideoMessage(message);
            case Location:
                return new LocationMessage(message);
            case GroupTips:
                return new GroupTipsMessage(message);
            case GroupSystem:
                return new GroupSystemMessage(message);
            case File:
                return new FileMessage(message);
            case Custom:
                return new CustomMessage(message);
            case ProfileTips:
                return new ProfileTipsMessage(message);
            case SNSTips:
                return new SnsTipsMessage(message);
            // Any element type without a case here falls through to the null return below.
            default:
                break;
        }
        return null;
    }
}
