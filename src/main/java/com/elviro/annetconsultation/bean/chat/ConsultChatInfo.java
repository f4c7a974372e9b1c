/*
 * Pairs one ConsultChat with its list of ChatBody entries. Both start as null and the setters
 * store references as given. toString builds its text from each part's own toString, including
 * each list element's.
 */
package com.elviro.annetconsultation.bean.chat;

import java.util.List;

public class ConsultChatInfo {

    private ConsultChat      chat;
    private List<ChatBody> body;

    public List<ChatBody> getBody() {
        return body;
    }

    public ConsultChat getChat() {
        return chat;
    }

    public void setBody(List<ChatBody> body) {
        this.body = body;
    }

    public void setChat(ConsultChat chat) {
        this.chat = chat;
    }

    @Override
    public String toString() {
        return "ConsultChatInfo{" +
                "chat=" + chat +
                ", body=" + body +
                '}';
    }
}
