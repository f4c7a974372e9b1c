package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.tencent.consultation.ConsultingMessage;
import com.elviro.annetconsultation.tencent.consultation.ConsultingRoomMsgManage;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.TimeUtil;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class SearchConsultingAdapter extends SwipeMenuAdapter<SearchConsultingAdapter.ViewHolder> {
    private OnItemClickListener onItemClickListener;

    private List<ConsultingRoomBean> mRecentItems;

    private String searchString;

    public void setData(List<ConsultingRoomBean> items, String searchString) {
        this.mRecentItems = items;
        this.searchString = searchString;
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
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConsultingRoomBean consultingRoomBean = mRecentItems.get(position);
        ConsultingRoom consultingRoom = consultingRoomBean.getConsultingRoom();
        if (consultingRoom != null) {
            if (consultingRoomBean.getPatientInfo() != null) {
                ViewTools.showImage(consultingRoomBean.getPatientInfo().getHeadImage(), holder.iv_face, R.drawable.annet_chat_male);
            } else {
                holder.iv_face.setImageResource(R.drawable.annet_chat_male);
            }
            String showName = consultingRoom.getPatientCardName();
            ViewTools.setTextViewText(holder.tv_title, showName.replace(searchString, StringUtil.annetFont("#00AAEE","14px",searchString)));
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, consultingRoom.getGroupId());
            upUnReadMessageUI(holder.tv_new_message_flag, conversation.getUnreadMessageNum());
            TIMMessage lastMessageTimeMessage = conversation.getLastMsg();
            if (lastMessageTimeMessage != null) {//Show a summary of the last message
                ConsultingMessage consultingMessage = ConsultingRoomMsgManage.parseMessage(lastMessageTimeMessage);
                boolean isMsgSend = consultingMessage.isSelf();
                int msgType = consultingMessage.getMessageType();
                switch (msgType) {
                    case 1:
                        ViewTools.setTextViewText(holder.tv_last_message, consultingMessage.getDataStr());
                        break;
                    case 2:
                        ViewTools.setTextViewText(holder.tv_last_message, "[图片]");
                        break;
                    case 3:
                        ViewTools.setTextViewText(holder.tv_last_message, "[语音]");
                        break;
                    case 4:
                        ViewTools.setTextViewText(holder.tv_last_message, "[视频]");
                        break;
                    case 8:
                        ViewTools.setTextViewText(holder.tv_last_message, "[" + ConsultingRoomMsgManage.getVideoChatTipMsgText(isMsgSend ? "您" : "对方", consultingMessage.getDataStr()) + "]");
                        break;
                    case 22:
                    case 42:
                        ViewTools.setTextViewText(holder.tv_last_message, "[预诊单]");
                        break;
                    case 23:
                    case 24:
                        ViewTools.setTextViewText(holder.tv_last_message, "[电子处方]");
                        break;
                    case 25:
                        ViewTools.setTextViewText(holder.tv_last_message, "[检验申请单]");
                        break;
                    case 26:
                        ViewTools.setTextViewText(holder.tv_last_message, "[检查申请单]");
                        break;
                    case 27:
                        ViewTools.setTextViewText(holder.tv_last_message, "[检验报告]");
                        break;
                    case 28:
                        ViewTools.setTextViewText(holder.tv_last_message, "[检查报告]");
                        break;
                    case 29:
                        ViewTools.setTextViewText(holder.tv_last_message, "[处方解读]");
                        break;
                    case 30:
                        ViewTools.setTextViewText(holder.tv_last_message, "[检查报告解读]");
                        break;
                    case 31:
                        ViewTools.setTextViewText(holder.tv_last_message, "[检验报告解读]");
                        break;
                    case 43://系统推送的消息
                        ViewTools.setTextViewText(holder.tv_last_message, "[系统推送消息]");
                        ViewTools.setTextViewText(holder.tv_last_message, "[其他]");
                        break;
                    case 53:
                        ViewTools.setTextViewText(holder.tv_last_message, "[体检报告]");
                        break;
                    case 54:
                        ViewTools.setTextViewText(holder.tv_last_message, "[病情描述]");
                        break;
                    default:
                        ViewTools.setTextViewText(holder.tv_last_message, "[其他]");
                }

            } else {
                ViewTools.setTextViewText(holder.tv_last_message, "");
            }

            if (consultingRoomBean.getInquiryBO() != null && consultingRoomBean.getInquiryBO().getInquiry() != null) {
                Integer status = consultingRoomBean.getInquiryBO().getInquiry().getStatus();
                String msg = status != 30 ? "已结束" : "咨询进行中";
                ViewTools.setTextViewText(holder.tv_ask_flag, msg);
                if (msg.equals("已结束"))
                    holder.tv_ask_flag.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_dark_gray));
                else
                    holder.tv_ask_flag.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_blue));
            } else {
                ViewTools.setTextViewText(holder.tv_ask_flag, "已结束");
                holder.tv_ask_flag.setTextColor(CCPApplication.getInstance().getResources().getColor(R.color.common_font_dark_gray));
            }


            String msg = "";
            Boolean unscrambling = consultingRoom.getUnscrambling();
            if (unscrambling != null && unscrambling) {
                msg = "解读中";
            }
            Integer noUnscrambleNumber = consultingRoom.getNoUnscrambleNumber();
            if (noUnscrambleNumber != null && noUnscrambleNumber > 0) {
                msg = "有" + noUnscrambleNumber + "份报告待解读";
            }
            if (!StringUtil.StringisEmpty(msg)) {
                ViewTools.setTextViewText(holder.tv_unscramble_flag, msg);
                holder.tv_unscramble_flag.setVisibility(View.VISIBLE);
            } else {
                holder.tv_unscramble_flag.setVisibility(View.GONE);
            }


            if (consultingRoom.getChatTimestamp() != null) {
                String lastTime = TimeUtil.getMinTime(consultingRoom.getChatTimestamp());
                ViewTools.setTextViewText(holder.tv_time, lastTime);
            } else {
                ViewTools.setTextViewText(holder.tv_time, "");
            }
        }else{
            holder.iv_face.setImageResource(R.drawable.annet_chat_male);
            ViewTools.setTextViewText(holder.tv_title, "");
            holder.tv_new_message_flag.setVisibility(View.GONE);
            ViewTools.setTextViewText(holder.tv_last_message, "");
        }
    }

    @Override
    public int getItemCount() {
        return mRecentItems == null ? 0 : mRecentItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView iv_face;
        private final TextView tv_new_message_flag, tv_title, tv_time, tv_last_message, tv_ask_flag, tv_unscramble_flag;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(getAdapterPosition());
                }
            });
            iv_face = (CircleImageView) itemView.findViewById(R.id.iv_face);
            tv_new_message_flag = (TextView) itemView.findViewById(R.id.tv_new_message_flag);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_last_message = (TextView) itemView.findViewById(R.id.tv_last_message);
            tv_ask_flag = (TextView) itemView.findViewById(R.id.tv_ask_flag);
            tv_unscramble_flag = (TextView) itemView.findViewById(R.id.tv_unscramble_flag);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void upUnReadMessageUI(TextView unReadTv, long unReadCount) {
        if (unReadTv != null) {
            if (unReadCount > 0) {
                unReadTv.setVisibility(View.VISIBLE);
                if (unReadCount < 10) {
                    unReadTv.setBackground(CCPApplication.getInstance().getResources().getDrawable(R.drawable.news_num1));
                } else if (unReadCount < 100) {
                    unReadTv.setBackground(CCPApplication.getInstance().getResources().getDrawable(R.drawable.news_num2));
                } else {
                    unReadTv.setBackground(CCPApplication.getInstance().getResources().getDrawable(R.drawable.news_num3));
                }
                unReadTv.setText(unReadCount > 99 ? "99+" : "" + unReadCount);
            } else {
                unReadTv.setVisibility(View.GONE);
            }
        }
    }
}
