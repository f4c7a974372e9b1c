package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.PushPCAuthorizeListActivity;
import com.elviro.annetconsultation.activity.abnormalvalue.PushCirticalValuesActivity;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.db.IMPCAuthorizeMsgDB;
import com.elviro.annetconsultation.db.IMPushMsgDB;
import com.elviro.annetconsultation.db.MessageDB;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <p>Title：消息页面适配器<p>
 */
public class NewsAdapter extends BaseAdapter {

    /**
     * Held by reference, never copied, so the caller's later edits show up on the next redraw. It
     * must not be null: getCount() calls size() on it.
     */
    private final Context mContext;
    private List<RecentItem> list;

    public NewsAdapter(List<RecentItem> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    /**
     * Swaps in the new list and redraws at once; the old list is no longer referenced.
     */
    public void reSetAdapter(List<RecentItem> newlist) {
        this.list = newlist;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is just the row position, so it changes whenever rows are added, removed or
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Push and PC sessions return early with their own binding. A "TransConsultation" row comes
     * back with no data and no click listener set here. Every other session is bound as a chat
     * row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A row is reused only when it carries a tag under this position's key. Otherwise a new
        // item_news row is inflated and its five views looked up again.
        if (convertView != null && convertView.getTag(position) != null) {
            vh = (ViewHolder) convertView.getTag(position);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news, null);
            vh = new ViewHolder();
            vh.tv_newnum = (TextView) convertView.findViewById(R.id.tv_newnum);
            vh.tv_news_content = (TextView) convertView.findViewById(R.id.tv_news_content);
            vh.civ_user_face = (ImageView) convertView.findViewById(R.id.civ_user_face);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(position);
        }

        final RecentItem item = list.get(position);
        final String sessionId = item.getSessionId();
        // This is a substring match, so any session id containing one of these markers takes the
        // push path, not only the four exact ids setPushView knows.
        if (sessionId.contains("AnnetPush")  ||  sessionId.contains(StringUtil.getResourcesStr(R.string.annet_push_id))   ||  sessionId.contains("AnnetPC") ) {
            setPushView(convertView, vh, item);
            return convertView;
        }
        if ("TransConsultation".equals(sessionId)) {
            // 转诊申请不在此显示
            return convertView;
        }

        MessageDB mMessageDB = SQLManager.getInstance().getMessageDB();

        String name = item.getName();
        // An empty name falls back to the raw session id, so the title is never blank.
        if (StringUtil.StringisEmpty(name)) {
			name = item.getSessionId();
		}
        int conversationById = StringUtil.getConversationById(sessionId);
        // Conversation types 1, 2 and 4 get the fixed group icon. Any other value shows the item's
        // own avatar, or annet_chat_male when it has no URL.
        if (conversationById == 1 || conversationById == 2 || conversationById == 4) {
            vh.civ_user_face.setBackgroundResource(R.drawable.annet_contacts_groups);
            // This one session id always shows a resource string instead of its stored name, in
            // both branches.
            if ("200061".equals(sessionId)) {
                ViewTools.setTextViewText(vh.tv_name, StringUtil.getResourcesStr(R.string.annet_anan));
            } else {
                ViewTools.setTextViewText(vh.tv_name, name);
            }
        } else {
            String faceUrl = item.getHeadIconUrl();
            if (StringUtil.StringisEmpty(faceUrl)) {
				vh.civ_user_face.setImageResource(R.drawable.annet_chat_male);
			} else {
				ViewTools.showImage(faceUrl, vh.civ_user_face, R.drawable.annet_chat_male);
			}
            if ("200061".equals(sessionId)) {
                ViewTools.setTextViewText(vh.tv_name, StringUtil.getResourcesStr(R.string.annet_anan));
            } else {
                ViewTools.setTextViewText(vh.tv_name, name);
            }
        }
        // Badge rule: zero or negative hides it. 1–9 uses news_num1 and 10–99 uses news_num2.
        // Above 99 it uses news_num3 and shows "99+". For example, 7 shows "7", 42 shows "42" and
        // 150 shows "99+".
        int newCount = mMessageDB.getNewCount(item.getSessionId());
        if (newCount <= 0) {
            // 4 is View.INVISIBLE, so the badge is hidden but keeps its space and the row layout
            // does not shift.
            vh.tv_newnum.setVisibility(4);
        } else {
            vh.tv_newnum.setVisibility(View.VISIBLE);
            String unReadStr = String.valueOf(newCount);
            if (newCount < 10) {
                vh.tv_newnum.setBackground(mContext.getResources().getDrawable(R.drawable.news_num1));
            } else {
                vh.tv_newnum.setBackground(mContext.getResources().getDrawable(R.drawable.news_num2));
                if (newCount > 99) {
                    vh.tv_newnum.setBackground(mContext.getResources().getDrawable(R.drawable.news_num3));
                    unReadStr = "99+";
                }
            }
            vh.tv_newnum.setText(unReadStr);
        }
        // The message is parsed as HTML here, while the push and referral rows set it as plain
        // text.
        vh.tv_news_content.setText(Html.fromHtml(item.getMessage()));
        // The pattern comes from a string resource and uses the default locale and time zone.
        // getTime() is read as epoch milliseconds, as Date(long) expects.
        SimpleDateFormat sdf = new SimpleDateFormat(StringUtil.getResourcesStr(R.string.m_d_date));
        String time = sdf.format(new Date(item.getTime()));
        vh.tv_time.setText(time);
        // The listener is set on every bind, so the row always opens the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ChatActivity.class);
                String sessionId = item.getSessionId();
                // The session type is computed again at click time with the same helper used for
                // the icon.
                int sessionType = StringUtil.getConversationById(sessionId);
                intent.putExtra("sessionId", sessionId);
                intent.putExtra("sessionType", sessionType);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /** 设置转诊信息数据 */
    private void setTransConsultationView(View convertView, ViewHolder vh, RecentItem item) {
        // Referral row: fixed icon and title, with the unread count taken from all referral
        // messages rather than from this item. A click opens the referral list and marks the
        // source as "TabNewsFragment".
        vh.civ_user_face.setBackgroundResource(R.drawable.annet_message_referral);
        ViewTools.setTextViewText(vh.tv_name, StringUtil.getResourcesStr(R.string.trans_consultation_request));
        ViewTools.setTextViewText(vh.tv_news_content, item.getMessage());
        SimpleDateFormat sdf = new SimpleDateFormat(StringUtil.getResourcesStr(R.string.m_d_date));
        String time = sdf.format(new Date(item.getTime()));
        ViewTools.setTextViewText(vh.tv_time, time);
        MessageDB mMessageDB = SQLManager.getInstance().getMessageDB();
        int newCount = mMessageDB.getTransConsultationNewCount();
        if (newCount <= 0) {
            vh.tv_newnum.setVisibility(4);
        } else {
            vh.tv_newnum.setVisibility(View.VISIBLE);
            String unReadStr = String.valueOf(newCount);
            if (newCount < 10) {
                vh.tv_newnum.setBackground(mContext.getResources().getDrawable(R.drawable.news_num1));
            } else {
                vh.tv_newnum.setBackground(mContext.getResources().getDrawable(R.drawable.news_num2));
                if (newCount > 99) {
                    vh.tv_newnum.setBackground(mContext.getResources().getDrawable(R.drawable.news_num3));
                    unReadStr = "99+";
                }
            }
            vh.tv_newnum.setText(unReadStr);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent transIntent = new Intent();
                transIntent.putExtra("from", "TabNewsFragment");
                transIntent.setClassName(mContext, "com.elviro.annetconsultation.activity.TansconsultationListActivity"); // a screen not in the tree; this row is never shown
                mContext.startActivity(transIntent);
            }
        });
    }

    /** 设置推送数据 */
    private void setPushView(View convertView, ViewHolder vh, final RecentItem item) {
        // getName() and getMessage() must be non-null here, because trim() would throw on null.
        String sessionId = item.getSessionId().trim();
        final String msgName = item.getName().trim();
        String message = item.getMessage().trim();
        // Only these four exact ids set an icon. Any other matching id keeps the row's current
        // background.
        if (sessionId.contains("AnnetPush")  ||  sessionId.contains("AnnetPC")) {
            if ("AnnetPushCirticalValues".equals(sessionId)) {
                vh.civ_user_face.setBackgroundResource(R.drawable.annet_message_flask);
            } else if ("AnnetPushMedicalInsurance".equals(sessionId)) {
                vh.civ_user_face.setBackgroundResource(R.drawable.annet_message_clock);
            } else if ("AnnetPCAuthorizeRequest".equals(sessionId)) {
                vh.civ_user_face.setBackgroundResource(R.drawable.annet_message_wrench);
            } else if ("AnnetPCAuthorizeRespond".equals(sessionId)) {
                vh.civ_user_face.setBackgroundResource(R.drawable.annet_message_wrench);
            }
        }

        ViewTools.setTextViewText(vh.tv_name, msgName);
        ViewTools.setTextViewText(vh.tv_news_content, message);
        SimpleDateFormat sdf = new SimpleDateFormat(StringUtil.getResourcesStr(R.string.m_d_date));
        String time = sdf.format(new Date(item.getTime()));
        ViewTools.setTextViewText(vh.tv_time, time);
        IMPushMsgDB mIMPushMsgDB = SQLManager.getInstance().getPushMsgDB();
        IMPCAuthorizeMsgDB mIMPCMsgDB = SQLManager.getInstance().getPcAuthorizeMsgDB();
        int newCount = 0;
        // 按推送类型取未读数
        if ("AnnetPushCirticalValues".equals(item.getSessionId())) {
            newCount = mIMPushMsgDB.getNewPatientCount(0);
        } else if ("AnnetPushMedicalInsurance".equals(item.getSessionId())) {
            newCount = mIMPushMsgDB.getNewPatientCount(1);
        } else if ("AnnetPCAuthorizeRequest".equals(sessionId)) {
            newCount = mIMPCMsgDB.getNewCount(1);
        } else if ("AnnetPCAuthorizeRespond".equals(sessionId)) {
            newCount = mIMPCMsgDB.getNewCount(2);
        }
        if (newCount <= 0) {
            vh.tv_newnum.setVisibility(4);
        } else {
            vh.tv_newnum.setVisibility(View.VISIBLE);
            String unReadStr = String.valueOf(newCount);
            if (newCount < 10) {
                vh.tv_newnum.setBackground(mContext.getResources().getDrawable(R.drawable.news_num1));
            } else {
                vh.tv_newnum.setBackground(mContext.getResources().getDrawable(R.drawable.news_num2));
                if (newCount > 99) {
                    vh.tv_newnum.setBackground(mContext.getResources().getDrawable(R.drawable.news_num3));
                    unReadStr = "99+";
                }
            }
            vh.tv_newnum.setText(unReadStr);
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent pushIntent = new Intent();
                // The default makes any unlisted id open the critical-values screen. pushType is
                // always one of the four values, so one of the class branches below always
                // applies.
                String pushType = "AnnetPushCirticalValues";
                // 推送类型
                if ("AnnetPushCirticalValues".equals(item.getSessionId())) {
                    pushType = "AnnetPushCirticalValues";
                } else if ("AnnetPushMedicalInsurance".equals(item.getSessionId())) {
                    pushType = "AnnetPushMedicalInsurance";
                } else if ("AnnetPCAuthorizeRequest".equals(item.getSessionId())) {
                    pushType = "AnnetPCAuthorizeRequest";
                } else if ("AnnetPCAuthorizeRespond".equals(item.getSessionId())) {
                    pushType = "AnnetPCAuthorizeRespond";
                }
                // The title passed on is the untrimmed name, unlike the trimmed one shown in the
                // row.
                String titleName = item.getName();
                if (pushType.contains("AnnetPush")) {
                    pushIntent.setClass(mContext, PushCirticalValuesActivity.class);
                } else if (pushType.contains("AnnetPC")) {
                    pushIntent.setClass(mContext, PushPCAuthorizeListActivity.class);
                }
                pushIntent.putExtra("pushType", pushType);
                pushIntent.putExtra("titleName", titleName);
                mContext.startActivity(pushIntent);
            }
        });
    }

    /**
     * Caches the five views of item_news for a row.
     */
    private class ViewHolder {

        private ImageView civ_user_face;

        private TextView tv_newnum;

        private TextView tv_name;

        private TextView tv_news_content;

        private TextView tv_time;

    }
}
