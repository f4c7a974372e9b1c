package com.elviro.annetconsultation.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.db.IMPCAuthorizeMsgDB;
import com.elviro.annetconsultation.db.IMPushMsgDB;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.tencent.IMUserInfoHelper;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.view.NineGridImageView.NineGridImageView;
import com.elviro.annetconsultation.view.NineGridImageView.NineGridImageViewAdapter;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MenuAdapter extends SwipeMenuAdapter<MenuAdapter.DefaultViewHolder> {

    private final List<RecentItem> recentItems;
    private final Activity mContext;

    private final HashMap<String, List<String>> faceUrls = new HashMap<>();

    private OnItemClickListener mOnItemClickListener;

    public MenuAdapter(List<RecentItem> recentItems, Activity context) {
        this.mContext = context;
        this.recentItems = recentItems;
        setHasStableIds(true);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return recentItems == null ? 0 : recentItems.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        holder.setContext(mContext);
        holder.setData(recentItems.get(position));
        holder.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Activity mContext;

        private final TextView tv_newnum;
        private final TextView tv_news_content;
        private final NineGridImageView ngiv_user_face;
        private final ImageView iv_new_tip;
        private final TextView tv_name;
        private final TextView tv_time;

        OnItemClickListener mOnItemClickListener;

        DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            tv_newnum = itemView.findViewById(R.id.tv_newnum);
            tv_news_content = itemView.findViewById(R.id.tv_news_content);
            ngiv_user_face = itemView.findViewById(R.id.ngiv_user_face);
            iv_new_tip = itemView.findViewById(R.id.iv_new_tip);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        public void setData(RecentItem recentItem) {
            String sessionId = recentItem.getSessionId();

            //判断是否是推送消息
            if (sessionId.contains("AnnetPush") || sessionId.contains(StringUtil.getResourcesStr(R.string.annet_push_id)) || sessionId.contains("AnnetPC")) {
                showPushView(recentItem);
            }
            else if ("ANNETMONITOR".equals(sessionId)) {
                showSystemNotice(recentItem);
            }
            //其他消息
            else {
                showRecentItem(recentItem);
            }

            ngiv_user_face.setAdapter(nineGridImageViewAdapter);
            if (faceUrls.containsKey(sessionId)) {
                ngiv_user_face.setImagesData(faceUrls.get(sessionId));
            }
            else {
                List<String> list = new ArrayList<>();
                list.add("");
                ngiv_user_face.setImagesData(list);
            }
        }

        /**
         * 显示系统公告布局
         */
        private void showSystemNotice(RecentItem recentItem) {
            String sessionId = recentItem.getSessionId().trim();
            String message = recentItem.getMessage().trim();
            ViewTools.setTextViewText(tv_name, StringUtil.getResourcesStr(R.string.system_notice_msg_str));
            ViewTools.setTextViewText(tv_news_content, message);
            SimpleDateFormat dateFormat = new SimpleDateFormat(StringUtil.getResourcesStr(R.string.m_d_date));
            String time = dateFormat.format(new Date(recentItem.getTime()));
            ViewTools.setTextViewText(tv_time, time);
            if (!faceUrls.containsKey(sessionId)) {
                List<String> face = new ArrayList<>();
                face.add("SystemDefaultFace");
                faceUrls.put(sessionId, face);
            }
            com.elviro.annetconsultation.db.MessageDB mMessageDB = SQLManager.getInstance().getMessageDB();
            int newCount = mMessageDB.getNewCount(sessionId);
            showUnReadTip(iv_new_tip, newCount, tv_newnum);
        }

        /**
         * 显示推送消息布局
         */
        private void showPushView(RecentItem recentItem) {
            String sessionId = recentItem.getSessionId().trim();
            String msgName = recentItem.getName().trim();
            String message = recentItem.getMessage().trim();
            if (sessionId.contains("AnnetPush") || sessionId.contains("AnnetPC")) {
                List<String> face = new ArrayList<>();
                face.add(sessionId);
                faceUrls.put(sessionId, face);
            }
            ViewTools.setTextViewText(tv_name, msgName);
            ViewTools.setTextViewText(tv_news_content, message);

            SimpleDateFormat dateFormat = new SimpleDateFormat(StringUtil.getResourcesStr(R.string.m_d_date));
            String time = dateFormat.format(new Date(recentItem.getTime()));
            ViewTools.setTextViewText(tv_time, time);
            IMPushMsgDB pushMsgDB = SQLManager.getInstance().getPushMsgDB();
            int newPatientCount;
            IMPCAuthorizeMsgDB pcAuthorizeMsgDB = SQLManager.getInstance().getPcAuthorizeMsgDB();
            int newCount;
            if ("AnnetPushCirticalValues".equals(recentItem.getSessionId())) {
                newPatientCount = pushMsgDB.getNewPatientCount(0);
                showUnReadTip(iv_new_tip, newPatientCount, tv_newnum);
            }
            else if ("AnnetPushMedicalInsurance".equals(recentItem.getSessionId())) {
                newPatientCount = pushMsgDB.getNewPatientCount(1);
                showUnReadTip(iv_new_tip, newPatientCount, tv_newnum);
            }
            else if ("AnnetPCAuthorizeRequest".equals(sessionId)) {
                newCount = pcAuthorizeMsgDB.getNewCount(1);
                showUnReadNum(tv_newnum, newCount, iv_new_tip);
            }
            else if ("AnnetPCAuthorizeRespond".equals(sessionId)) {
                newCount = pcAuthorizeMsgDB.getNewCount(2);
                showUnReadNum(tv_newnum, newCount, iv_new_tip);
            }
        }

        private void showUnReadTip(ImageView iv_new_tip, int newPatientCount, TextView tv_newnum) {
            iv_new_tip.setVisibility(newPatientCount > 0 ? View.VISIBLE : View.GONE);
            tv_newnum.setVisibility(View.GONE);
        }

        private void showUnReadNum(TextView tv_newnum, int unReadNum, ImageView iv_new_tip) {
            iv_new_tip.setVisibility(View.GONE);
            if (unReadNum <= 0) {
                tv_newnum.setVisibility(View.INVISIBLE);
            }
            else {
                tv_newnum.setVisibility(View.VISIBLE);
                String unReadStr = String.valueOf(unReadNum);
                if (unReadNum < 10) {
                    tv_newnum.setBackground(mContext.getResources().getDrawable(R.drawable.news_num1));
                }
                else {
                    tv_newnum.setBackground(mContext.getResources().getDrawable(R.drawable.news_num2));
                    if (unReadNum > 99) {
                        tv_newnum.setBackground(mContext.getResources().getDrawable(R.drawable.news_num3));
                        unReadStr = "99+";
                    }
                }
                tv_newnum.setText(unReadStr);
            }
        }

        /**
         * 显示最新消息布局
         */
        private void showRecentItem(RecentItem recentItem) {

            com.elviro.annetconsultation.db.MessageDB mMessageDB = SQLManager.getInstance().getMessageDB();

            String name = recentItem.getName();
            if (StringUtil.StringisEmpty(name)) {
                name = recentItem.getSessionId();         //没有名称时显示会话ID
            }

            String sessionId = recentItem.getSessionId();
            int conversationType = StringUtil.getConversationById(sessionId);
            //群
            if (conversationType == 1 || conversationType == 4) {
                //获取群成员头像
                getGroupDatas(sessionId);
            }
            else {
                showSingleFace(recentItem);
            }
            if ("200061".equals(sessionId)) {
                ViewTools.setTextViewText(tv_name, StringUtil.getResourcesStr(R.string.annet_anan));
            }
            else {
                ViewTools.setTextViewText(tv_name, name);
            }
            int num = mMessageDB.getNewCount(recentItem.getSessionId());
            showUnReadNum(tv_newnum, num, iv_new_tip);

            //展示消息内容
            tv_news_content.setText(Html.fromHtml(recentItem.getMessage()));

            SimpleDateFormat dateFormat = new SimpleDateFormat(StringUtil.getResourcesStr(R.string.m_d_date));
            String time = dateFormat.format(new Date(recentItem.getTime()));
            tv_time.setText(time);
        }

        /**
         * 显示单人头像
         */
        private void showSingleFace(RecentItem recentItem) {
            String faceUrl = recentItem.getHeadIconUrl();
            String sessionId = recentItem.getSessionId();
            List<String> faceUrlList = new ArrayList<>();
            if (StringUtil.StringisEmpty(faceUrl)) {
                faceUrlList.add("PersonalDefaultFace");
            }
            else {
                faceUrlList.add(faceUrl);
            }

            faceUrls.put(sessionId, faceUrlList);
        }

        /**
         * 获取群头像
         */
        private void getGroupDatas(String groupId) {
            if (StringUtil.StringisEmpty(groupId)) {
                LogUtil.info("群组ID为空！");
                return;
            }
            if (faceUrls.containsKey(groupId) &&
                    faceUrls.get(groupId) != null) {
                List<String> list = faceUrls.get(groupId);
                if (!(list.size() == 1 && "GroupDefaultFace".equals(list.get(0)))) {
                    return;
                }
            }
            List<String> faceUrlList = new ArrayList<>();
            faceUrlList.add("GroupDefaultFace");
            faceUrls.put(groupId, faceUrlList);

            IMUserInfoHelper.saveGroupDetailInfo(groupId);

            IMUserInfoHelper.getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                @Override
                public void onError(int code, String desc) {
                    LogUtil.info(code, desc);
                }

                @Override
                public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                    if (timGroupMemberInfos != null && timGroupMemberInfos.size() > 0) {
                        List<String> ids = new ArrayList<>(timGroupMemberInfos.size());
                        for (TIMGroupMemberInfo memberInfo : timGroupMemberInfos) {
                            ids.add(memberInfo.getUser());
                        }
                        getMember(ids, groupId);
                    }
                }
            });
        }

        private final NineGridImageViewAdapter nineGridImageViewAdapter = new NineGridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, String urlOrId) {
                if ("GroupDefaultFace".equals(urlOrId)) {
                    imageView.setImageResource(R.drawable.annet_contacts_groups);
                }
                else if (StringUtil.StringisEmpty(urlOrId)) {
                    imageView.setImageResource(R.drawable.annet_chat_male);
                }
                else if ("AnnetPushCirticalValues".equals(urlOrId)) {
                    imageView.setImageResource(R.drawable.annet_message_flask);
                }
                else if ("AnnetPushMedicalInsurance".equals(urlOrId)) {
                    imageView.setImageResource(R.drawable.annet_message_clock);
                }
                else if ("AnnetPCAuthorizeRequest".equals(urlOrId)) {
                    imageView.setImageResource(R.drawable.annet_message_wrench);
                }
                else if ("AnnetPCAuthorizeRespond".equals(urlOrId)) {
                    imageView.setImageResource(R.drawable.annet_message_wrench);
                }
                else if ("SystemDefaultFace".equals(urlOrId)) {
                    imageView.setImageResource(R.drawable.ic_chat_system);
                }
                else if ("PersonalDefaultFace".equals(urlOrId)) {
                    imageView.setImageResource(R.drawable.annet_chat_male);
                }
                else {
                    ViewTools.showImage(urlOrId, imageView);
                }
            }
        };

        /**
         * 获取群成员
         */
        private void getMember(List<String> users, final String groupId) {
            //获取好友关系管理
            TIMFriendshipManager manager = TIMFriendshipManager.getInstance();
            //从服务器拉取资料
            boolean queryFromServer = true;
            //拉取成员信息
            manager.getUsersProfile(users, queryFromServer, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    LogUtil.info("错误码 = " + i + "描述 = " + s);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    List<String> groupImgList = new ArrayList<>();
                    //最多取5个头像
                    for (TIMUserProfile timUserProfile : timUserProfiles) {
                        if (groupImgList.size() > 4) {
                            break;
                        }
                        if (timUserProfile != null && timUserProfile.getFaceUrl() != null) {
                            groupImgList.add(timUserProfile.getFaceUrl());
                        }
                    }
                    if (groupImgList.size() <= 0) {
                        groupImgList.add("GroupDefaultFace");
                    }
                    faceUrls.put(groupId, groupImgList);
                    mContext.runOnUiThread(MenuAdapter.this::notifyDataSetChanged);
                }
            });
        }

        /**
         * 单击事件
         */
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

        public void setContext(Activity context) {
            this.mContext = context;
        }
    }
}
