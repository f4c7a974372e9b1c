package com.elviro.annetconsultation.track;

/**
 * 发消息时取本人信息（头像等）的来源。
 */
public interface UserInfoProvider extends UserInfoStore {
}
