/*
 * MessageStore implements this and deletes the user's chat messages.
 */
package com.elviro.annetconsultation.track;

/**
 * 联系人的本地聊天记录：删除好友时一并删除。
 */
public interface ContactStore {

    void deleteContact(String userId);
}
