package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.nurse.AppointNurseBO;
import com.elviro.annetconsultation.bean.nurse.AppointNurseRecord;
import com.elviro.annetconsultation.tencent.message.MessageInfo;
import com.elviro.annetconsultation.tencent.message.ChatMessageHelper;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.hospital.szykyy.R;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class ConsultingRoomAdapter extends SwipeMenuAdapter<ConsultingRoomAdapter.ViewHolder> {

    private List<ConsultingRoomBean> consultingRooms;
    private OnItemClickListener itemClickListener;

    public ConsultingRoomAdapter(List<ConsultingRoomBean> consultingRooms) {
        this.consultingRooms = consultingRooms;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consultation_room, parent, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ConsultingRoomBean consultingRoomBean = consultingRooms.get(position);
        ConsultingRoom consultingRoom = consultingRoomBean.getConsultingRoom();
        if (consultingRoom != null) {
            //1.患者头像
            if (consultingRoomBean.getPatientInfo() != null) {
                UiUtils.loadImageWithPlaceholder(consultingRoomBean.getPatientInfo().getHeadImage(), holder.avatar, R.drawable.annet_chat_male);
            } else {
                holder.avatar.setImageResource(R.drawable.annet_chat_male);
            }

            //2.患者姓名
            UiUtils.setTextSafe(holder.title, consultingRoom.getPatientCardName());

            //3.群聊天对象
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, consultingRoom.getGroupId());
            //4.未读消息数
            showUnreadCount(holder.newMessageFlag, conversation.getUnreadMessageNum());

            //5.会诊服务经理
            if (consultingRoomBean.getDoctorServManager() != null) {
                holder.consultName.setVisibility(View.VISIBLE);
                UiUtils.setTextSafe(holder.consultName, consultingRoomBean.getDoctorServManager().getName());
            } else {
                holder.consultName.setVisibility(View.GONE);
            }

            //6.最后一条消息
            TIMMessage lastMsg = conversation.getLastMsg();
            if (lastMsg != null) {
                MessageInfo messageInfo = ChatMessageHelper.toMessageInfo(lastMsg);
                boolean isSelf = messageInfo.isSelf();
                switch (messageInfo.getCode()) {

                    case 1:
                        UiUtils.setTextSafe(holder.lastMessage, messageInfo.getContent());
                        break;
                    case 2:
                        UiUtils.setTextSafe(holder.lastMessage, "[图片]");
                        break;
                    case 3:
                        UiUtils.setTextSafe(holder.lastMessage, "[语音]");
                        break;
                    case 4:
                        UiUtils.setTextSafe(holder.lastMessage, "[视频]");
                        break;
                    case 8:
                        UiUtils.setTextSafe(holder.lastMessage, "[" + ChatMessageHelper.getCallText(isSelf ? "您" : "对方", messageInfo.getContent()) + "]");
                        break;
                    case 53:
                        UiUtils.setTextSafe(holder.lastMessage, "[体检报告]");
                        break;
                    case 23:
                    case 24:
                        UiUtils.setTextSafe(holder.lastMessage, "[电子处方]");
                        break;
                    case 59://医学影像
                        UiUtils.setTextSafe(holder.lastMessage, "[医学影像]");
                        break;
                    case 22:
                    case 42:
                        UiUtils.setTextSafe(holder.lastMessage, "[预诊单]");
                        break;
                    case 28:
                    case 61:
                        UiUtils.setTextSafe(holder.lastMessage, "[检查报告]");
                        break;
                    case 25:
                        UiUtils.setTextSafe(holder.lastMessage, "[检验申请单]");
                        break;
                    case 26:
                        UiUtils.setTextSafe(holder.lastMessage, "[检查申请单]");
                        break;
                    case 27:
                    case 62:
                        UiUtils.setTextSafe(holder.lastMessage, "[检验报告]");
                        break;
                    case 54:
                        UiUtils.setTextSafe(holder.lastMessage, "[病情描述]");
                        break;
                    case 29:
                        UiUtils.setTextSafe(holder.lastMessage, "[处方解读]");
                        break;
                    case 30:
                        UiUtils.setTextSafe(holder.lastMessage, "[检查报告解读]");
                        break;
                    case 31:
                        UiUtils.setTextSafe(holder.lastMessage, "[检验报告解读]");
                        break;
                    case 60:
                        UiUtils.setTextSafe(holder.lastMessage, "[宣教视频]");
                        break;
                    default:
                        UiUtils.setTextSafe(holder.lastMessage, "[其他]");
                        break;
                }
            } else {
                UiUtils.setTextSafe(holder.lastMessage, "");
            }

            //7.问诊结束标识
            Integer roomType = consultingRoom.getRoomType();
            if (roomType != null && roomType == 1) {
                AppointNurseBO appointNurseBO = consultingRoomBean.getAppointNurseBO();
                if (appointNurseBO != null) {
                    AppointNurseRecord appointNurseRecord = appointNurseBO.getAppointNurseRecord();
                    if (appointNurseRecord.getNurseDepart() != null && appointNurseRecord.getNurseDepart()) {
                        Integer status = appointNurseRecord.getStatus();
                        if (status != null) {
                            if (status == 0) {
                                UiUtils.setTextSafe(holder.askFlag, "未开启");
                                holder.askFlag.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_dark_gray));
                            } else if (status == 10) {
                                UiUtils.setTextSafe(holder.askFlag, "服务中");
                                holder.askFlag.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_blue));
                            } else if (status == 20) {
                                UiUtils.setTextSafe(holder.askFlag, "已结束");
                                holder.askFlag.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_dark_gray));
                            }
                        }
                    } else {
                        UiUtils.setTextSafe(holder.askFlag, "未出发");
                        holder.askFlag.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_dark_gray));
                    }
                }
            } else {
                if (consultingRoomBean.getInquiryBO() != null && consultingRoomBean.getInquiryBO().getInquiry() != null) {
                    String askState = consultingRoomBean.getInquiryBO().getInquiry().getStatus() == 30 ? "咨询中" : "已结束";
                    UiUtils.setTextSafe(holder.askFlag, askState);
                    if (askState.equals("已结束")) {
                        holder.askFlag.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_gray));
                    } else {
                        holder.askFlag.setTextColor(0xff0296ff);
                    }
                } else {
                    UiUtils.setTextSafe(holder.askFlag, "已结束");
                    holder.askFlag.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_gray));
                }
            }

            //8.问诊标识
            if (roomType != null) {
                switch (roomType) {
                    case 3:
                        holder.freeClinicFlag.setVisibility(View.VISIBLE);
                        holder.freeClinicFlag.setText("义诊");
                        break;
                    case 8:
                        holder.freeClinicFlag.setVisibility(View.VISIBLE);
                        holder.freeClinicFlag.setText("联合问诊");
                        break;
                    case 7:
                        holder.freeClinicFlag.setVisibility(View.VISIBLE);
                        holder.freeClinicFlag.setText("影像问诊");
                        break;
                    case 4:
                        holder.freeClinicFlag.setVisibility(View.VISIBLE);
                        holder.freeClinicFlag.setText("医生发起");
                        break;
                    default:
                        holder.freeClinicFlag.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.freeClinicFlag.setVisibility(View.GONE);
            }

            //9.解读标识
            String unscrambleFlag = "";
            Boolean isUnscrambling = consultingRoom.getUnscrambling();
            boolean isUnscrambling2 = isUnscrambling != null && isUnscrambling;
            if (isUnscrambling2) {
                unscrambleFlag = "解读中";
            }
            Integer noUnscrambleNumber = consultingRoom.getNoUnscrambleNumber();
            if (noUnscrambleNumber != null && noUnscrambleNumber > 0) {
                unscrambleFlag = "有" + noUnscrambleNumber + "份报告待解读";
            }
            if (!CommonUtil.isBlank(unscrambleFlag)) {
                UiUtils.setTextSafe(holder.unscrambleFlag, unscrambleFlag);
                holder.unscrambleFlag.setVisibility(View.VISIBLE);
            } else {
                holder.unscrambleFlag.setVisibility(View.GONE);
            }

            //10.最后一条聊天时间
            if (consultingRoom.getChatTimestamp() != null) {
                String chatTime = DateUtils.formatTime(consultingRoom.getChatTimestamp());
                UiUtils.setTextSafe(holder.time, chatTime);
            } else {
                UiUtils.setTextSafe(holder.time, "");
            }
        } else {
            holder.avatar.setImageResource(R.drawable.annet_chat_male);
            UiUtils.setTextSafe(holder.title, "");
            holder.newMessageFlag.setVisibility(View.GONE);
            UiUtils.setTextSafe(holder.lastMessage, "");
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return consultingRooms == null ? 0 : consultingRooms.size();
    }

    private void showUnreadCount(TextView newMessageFlag, long unreadNum) {
        if (newMessageFlag != null) {
            if (unreadNum > 0) {
                newMessageFlag.setVisibility(View.VISIBLE);
                if (unreadNum < 10) {// 1-9
                    newMessageFlag.setBackground(CCPApplication.getInstance().getResources().getDrawable(R.drawable.news_num1));
                } else if (unreadNum < 100) {// 10-99
                    newMessageFlag.setBackground(CCPApplication.getInstance().getResources().getDrawable(R.drawable.news_num2));
                } else {
                    newMessageFlag.setBackground(CCPApplication.getInstance().getResources().getDrawable(R.drawable.news_num3));
                }
                newMessageFlag.setText(unreadNum > 99 ? "99+" : "" + unreadNum);
            } else {
                newMessageFlag.setVisibility(View.GONE);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatar;
        private final TextView lastMessage;
        private final TextView title;
        private final TextView newMessageFlag;
        private final TextView time;
        private final TextView askFlag;
        private final TextView unscrambleFlag;
        private final TextView freeClinicFlag;
        private final TextView consultName;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onRootClick);
            avatar = (ImageView) itemView.findViewById(R.id.iv_face);
            newMessageFlag = (TextView) itemView.findViewById(R.id.tv_new_message_flag);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            lastMessage = (TextView) itemView.findViewById(R.id.tv_last_message);
            askFlag = (TextView) itemView.findViewById(R.id.tv_ask_flag);
            unscrambleFlag = (TextView) itemView.findViewById(R.id.tv_unscramble_flag);
            freeClinicFlag = (TextView) itemView.findViewById(R.id.tv_free_clinic_flag);
            consultName = (TextView) itemView.findViewById(R.id.tv_consult_name);
        }

        private void onRootClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this.getAdapterPosition());
            }
        }
    }

    public void setConsultingRooms(List<ConsultingRoomBean> consultingRooms) {
        this.consultingRooms = consultingRooms;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
