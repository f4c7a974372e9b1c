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
    private String roomId = "";
    private String userSig = "";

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

    public String getRoomId() {
        return roomId;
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
        this.roomId = id;
        this.userId = user;
        //更新连接房间状态
        setTypeAndState(type,st);
    }

    /**
     * 设置所有值
     * @param type 是否接收视频
     * @param st 加入视频连接的状态
     * @param sig 加密的身份信息
     * @param id 房间id
     * @param user 视频ID
     */
    public void setSessionInfo(int type, int st, String sig, String id, String user) {
        // Every field except consultation is replaced.
        this.type = type;
        this.state = st;
        this.userSig = sig;
        this.roomId = id;
        this.userId = user;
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
