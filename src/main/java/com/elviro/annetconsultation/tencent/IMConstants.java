/*
 * Holds shared IM settings: fixed names and nicknames for system conversation containers, group
 * type tags, size and time limits, two server error codes, and mutable static fields for runtime
 * IM credentials and connection state. The mutable fields start with defaults; SDKTimHelper.init
 * overwrites ACCOUNT_TYPE, SDK_APPID, UserSig and PowerKey once the signature response arrives.
 */
package com.elviro.annetconsultation.tencent;

public class IMConstants {
    public static final String CHAT_ROOM_USERNAME = "system_chat_room_container";
    public static final String CHAT_ROOM_NICK = "聊天室";
    public static final String PRIVATE_GROUP_USERNAME = "system_private_group_container";
    public static final String PRIVATE_GROUP_NICK = "讨论组";
    public static final String PUBLIC_GROUP_USERNAME = "system_public_group_container";
    public static final String PUBLIC_GROUP_NICK = "公开群";

    public static final String NEW_FRIENDS_USERNAME = "system_new_friends";
    public static final String NEW_FRIENDS_NICK = "新的朋友";

    public static final String SYSTEM_TIPS_USERNAME = "system_system_tips";
    public static final String SYSTEM_TIPS_NICK = "系统消息";

    public static final String DELETE_GROUP_MEMBER = "system_delete_group_member";
    public static final String INVITE_FRIEND_TO_GROUP = "system_invite_friend_to_group";

    public static final String TYPE_CHAT_ROOM = "ChatRoom";
    public static final String TYPE_PUBLIC_GROUP = "Public";
    public static final String TYPE_PRIVATE_GROUP = "Private";
    public static final int MAX_GROUP_MEMBER_NUM = 2000;

    public static final int MAX_GROUP_NAME_LENGTH = 30;
    public static final int MAX_GROUP_INTRODUCE_LENGTH = 300;
    public static final int RECENT_MSG_NUM = 500;
    public static final int MAX_USER_NICK_NAME = 64;

    /**
     * Durations are in milliseconds: 60000 is one minute and 1000 is one second.
     */
    public static final int MAX_VOICE_RECORD_TIME = 60000;//录音最大1分钟
    public static final int MIN_VOICE_RECORD_TIME = 1000;//录音最小一秒
    /**
     * 28 * 1024 * 1024 = 29,360,128 bytes.
     */
    public static final int MAX_SEND_FILE_LEN = 28 * 1024 * 1024;//文件最大28兆
    public static final int MAX_TEXT_MSG_LENGTH = 1024;//文字消息最大1024

    public static final int SEND_MSG_FAILED_FOR_PEER_NOT_LOGIN = 6011;//对方未登录导致发送失败的错误码
    public static final int TEXT_MSG_FAILED_FOR_TOO_LOGNG = 85;              //消息过长

    //默认配置
    public static String ACCOUNT_TYPE = "0";
    /**
     * These are static and non-final, so every reader shares them, and the credential values hold
     * real data only after the signature request has succeeded.
     */
    public static int SDK_APPID = 0;
    public static String UserSig = "";
    public static String PowerKey = "";

    public static boolean TIMisConnected = false;//IM连接
    public static boolean NetIsConnected = false;//网络连接
    public static String ChatIdentify = "";//当前聊天账号
    public static String GroupId = "";//群ID


}
