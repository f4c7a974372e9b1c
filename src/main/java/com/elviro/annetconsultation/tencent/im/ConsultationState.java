package com.elviro.annetconsultation.tencent.im;

import com.elviro.annetconsultation.activity.ilvlive.ILVLiveActivity;
import com.elviro.annetconsultation.bean.Consultation;

/**
 * 视频连接状态管理器
 */

public class ConsultationState {
    /**
     * Created lazily on the first getInstance call.
     */
    private static ConsultationState instance;
    /**
     * state starts at 1 and type at 0.
     */
    private int state = 1; //参加连接状态
    private int type; //是否接收视频
    private Consultation consultation;
    /**
     * The strings start empty, never null, until a setter passes null.
     */
    private String userId = "";
    private int roomId;
    private String userSig = "";
    private String groupId = "";
    private String faceUrl = "";
    private String userName = "";

    private ConsultationState() {
    }

    public static ConsultationState getInstance() {
        // Checked again inside the lock, so two threads racing here create only one instance.
        if (instance == null)
            synchronized (ConsultationState.class) {
                if (instance == null) {
                    instance = new ConsultationState();
                }
            }
        return instance;
    }

    /**
     * 打开直播界面
     */
    public void openLiveRoom() {
        ILVLiveActivity.launch();
    }

    public int getState() {
        return state;
    }

    public Consultation getConsultation() {
        return consultation;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserSig() {
        return userSig;
    }

    public String getUserId() {
        return userId;
    }


    public int getType() {
        return type;
    }

    /**
     * 视频状态
     * @param type 是否可以接收视频
     * @param st 参加视频连接的状态
     */
    public void setTypeAndState(int type,int st){
        this.type = type;
        this.state = st;
    }

    /**
     * 设置当前参加的房间和ID
     * @param type 是否可以接收视频
     * @param st 加入视频连接的状态
     * @param id 房间id
     * @param user 视频ID
     */
    public void setRoomAndUser(int type,int st, String id,String user){
        // userSig and consultation are left as they were.
        this.roomId = Integer.parseInt(id);
        this.userId = user;
        //更新连接房间状态
        setTypeAndState(type,st);
    }

    /**
     * 设置诊室音视频的房间和对方
     * @param roomId 房间id
     * @param type 通话类型
     * @param groupId 诊室群组id
     * @param faceUrl 对方头像
     * @param userName 对方姓名
     */
    public void setSessionInfo(int roomId, int type, String groupId, String faceUrl, String userName) {
        this.roomId = roomId;
        this.type = type;
        this.groupId = groupId;
        this.faceUrl = faceUrl;
        this.userName = userName;
    }

    /**
     * 设置会议信息
     * @param type 是否接收视频
     * @param preVideo 未使用
     * @param st 加入视频连接的状态
     * @param consultation 会议信息
     */
    public void setConsultation(int type,boolean preVideo,int st,Consultation consultation) {
        // preVideo is not stored.
        this.consultation = consultation;
        //更新type和连接状态
        setTypeAndState(type,st);
    }


    public void resumeLiveRoom() {
        // This does the same as openLiveRoom.
        ILVLiveActivity.launch();
    }
}
