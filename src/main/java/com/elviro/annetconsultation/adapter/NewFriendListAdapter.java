/*
 * Shows incoming friend requests with avatar, name (the identifier when no name is set), message
 * and a state button. States are 1 awaiting verification, 2 accept and 3 added. Tapping the button
 * in state 2 sends an accept response through TIMFriendshipManager.doResponse. On a success code
 * the identifier goes into acceptedIds, so later binds show state 3 even though the bean keeps its
 * old state. The button is updated directly only if its tag still holds that identifier.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.NewFriendBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendResponse;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewFriendListAdapter extends CommonAdapter<NewFriendBean> {
    /**
     * Identifiers accepted during this adapter's life. These override the bean's state when
     * binding.
     */
    private final Set<String> acceptedIds = new HashSet<>();

    public NewFriendListAdapter(Context context, List<NewFriendBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void convert(CommonViewHolder holder, NewFriendBean bean) {
        ImageView civ_new_friend = (ImageView) holder.getView(R.id.civ_new_friend);
        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
        TextView tv_content = (TextView) holder.getView(R.id.tv_content);
        final TextView tv_receive_state = (TextView) holder.getView(R.id.tv_receive_state);
        String faceUrl = bean.getFaceUrl();
        final String userId = bean.getIdentify();
        String name = bean.getName();
        String content = bean.getContent();
        // For example, a bean with state 2 whose id is already in acceptedIds is drawn as state 3.
        final int state = acceptedIds.contains(userId) ? 3 : bean.getState();
        // The tag marks which request this reused view currently shows, so the async callback can
        // tell whether the view was rebound.
        tv_receive_state.setTag(userId);

        if (!StringUtil.StringisEmpty(faceUrl)) {
            ViewTools.showImage(faceUrl, civ_new_friend, R.drawable.annet_chat_male);
        } else {
            ViewTools.showImage(civ_new_friend, R.drawable.annet_chat_male);
        }

        if (StringUtil.StringisEmpty(name)) {
            LogUtil.info(NewFriendListAdapter.class, "StringUtil.StringisEmpty(name) 显示userId");
            ViewTools.setTextViewText(tv_name, userId);
        } else {
            ViewTools.setTextViewText(tv_name, name);
        }

        if (StringUtil.StringisEmpty(content)) {
            LogUtil.info(NewFriendListAdapter.class, "StringUtil.StringisEmpty(content) 显示空");
            ViewTools.setTextViewText(tv_content, "");
        } else {
            ViewTools.setTextViewText(tv_content, content);
        }

        if (state == 1) {
            tv_receive_state.setText(StringUtil.getResourcesStr(R.string.wait_verify));
            tv_receive_state.setBackgroundResource(0);
            tv_receive_state.setTextColor(mContext.getResources().getColor(R.color.common_line_gray));
        } else if (state == 2) {
            tv_receive_state.setText(StringUtil.getResourcesStr(R.string.receive_str));
            tv_receive_state.setBackgroundResource(R.drawable.shape_green_rounded_rectangle);
            tv_receive_state.setTextColor(mContext.getResources().getColor(R.color.common_font_white));
        } else if (state == 3) {
            tv_receive_state.setText(StringUtil.getResourcesStr(R.string.have_add));
            tv_receive_state.setBackgroundResource(0);
            tv_receive_state.setTextColor(mContext.getResources().getColor(R.color.common_line_gray));
        }
        // The click listener is replaced on every bind and captures that bind's state, so only
        // rows drawn in state 2 send a request.
        tv_receive_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 2) {
                    requestAddFriend(tv_receive_state, bean.getIdentify());
                }
            }
        });
    }

    /**
     * 同意并添加好友
     */
    private void requestAddFriend(final TextView tv_receive_state, final String uuid) {
        TIMFriendResponse response = new TIMFriendResponse();
        response.setIdentifier(uuid);
        response.setRemark("response");
        response.setResponseType(1);
        TIMFriendshipManager.getInstance().doResponse(response, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onError(int code, String desc) {
                // Errors are only logged, and the button keeps its accept look so it can be tapped
                // again.
                LogUtil.info(NewFriendListAdapter.class, "错误码 = "+code + "描述 = "+desc);
            }

            @Override
            public void onSuccess(TIMFriendResult timFriendResult) {
                // Only result code 0 counts as accepted. Other codes change nothing.
                if (timFriendResult.getResultCode() == 0) {
                    // Recorded before the tag check so the next bind shows "added" even if this
                    // view now belongs to another row.
                    acceptedIds.add(uuid);
                    // A different tag means the view was reused for another request, so its text
                    // must not change.
                    if (!uuid.equals(tv_receive_state.getTag())) {
                        return;
                    }
                    tv_receive_state.setText(StringUtil.getResourcesStr(R.string.have_add));
                    tv_receive_state.setBackgroundResource(0);
                    tv_receive_state.setTextColor(mContext.getResources().getColor(R.color.common_line_gray));
                }
            }
        });
    }

    @Override
    public void notifyDataChanged(List<NewFriendBean> datas) {
        super.notifyDataChanged(datas);
    }

}
