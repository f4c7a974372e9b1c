/*
 * Pairs one IMMsg header with a list of IMElem body elements; as a LitePalSupport subclass it can
 * be saved and queried through LitePal.
 */
package com.elviro.annetconsultation.bean.msg;

import java.util.List;

import org.litepal.crud.LitePalSupport;

public class IMMessage extends LitePalSupport {

    private IMMsg chat;
    private List<IMElem> body;

    public IMMsg getChat() {
        return chat;
    }

    public void setChat(IMMsg chat) {
        this.chat = chat;
    }

    public List<IMElem> getBody() {
        return body;
    }

    public void setBody(List<IMElem> body) {
        this.body = body;
    }
}
