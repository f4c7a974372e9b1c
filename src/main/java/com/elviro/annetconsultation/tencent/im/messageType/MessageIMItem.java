/*
 * Base type for every chat message wrapper. Subclasses store the SDK message in the
 * package-visible mMessage and supply a summary and a save action. Shared methods read the sender,
 * self flag and timestamp from that message and map element types to numeric kinds.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import com.elviro.annetconsultation.utils.StringUtil;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;

/**
 * 消息的基类
 */

public abstract class MessageIMItem {

    TIMMessage mMessage;

    private String desc;
    private boolean hasTime;

    public abstract String getSummary();

    public abstract void save();

    public String getSender(){
        return StringUtil.StringisEmpty(mMessage.getSender()) ? "" : mMessage.getSender();
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSelf(){
        return this.mMessage.isSelf();
    }

    public boolean getHasTime(){
        return hasTime;
    }

    /**
     * hasTime is true for the first message, or when this message is more than 5 * 60 (300)
     * timestamp units after the previous one; gaps of 300 and 301 give false and true.
     */
    public void setHasTime(TIMMessage preMessage) {
        if (preMessage == null) {
            hasTime = true;
            return;
        }
        //两条消息的时间差
        hasTime = (this.mMessage.timestamp() - preMessage.timestamp()) > 5 * 60;
    }

    public void remove(){
        if (mMessage != null) {
            mMessage.remove();
        }
    }

    public TIMMessage getMessage() {
        return mMessage;
    }
    //根据元素类型获取消息类型
    public int getMsgType(TIMElem elem){
        // Text and Face map to 1, Image to 2 and Sound to 3; every other type also falls back to
        // 1.
        TIMElemType elemType = elem.getType();
        int msgType;
        switch (elemType){
            case Text:
            case Face:
                //文本消息和表情消息
                msgType = 1;
                break;
            case Image:
                //图片消息
                msgType = 2;
                break;
            case Sound:
                //音频消息
                msgType = 3;
                break;
            default:
                msgType = 1;
        }
        return msgType;
    }

    /**
     * @方法名：getTimeStamp
     * @功能描述：获取消息的时间戳
     */
    public long getTimeStamp(){
        return getMessage().timestamp();
    }

}
