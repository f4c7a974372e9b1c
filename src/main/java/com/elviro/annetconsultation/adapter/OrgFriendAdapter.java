/*
 * Shows organisation contacts with an avatar, a name and a selection mark in a BaseListAdapter
 * list. The selectable flag decides whether the mark is visible at all, and each item's own
 * isSelect picks the checked or unchecked image. A blank icon URL falls back to the default avatar
 * image.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

public class OrgFriendAdapter extends BaseListAdapter<OrgFriendBean> {

    /**
     * 列表项是否可选择的标志位
     */
    private boolean selectable;

    /**
     * 构造函数
     */
    public OrgFriendAdapter(Context context, List<OrgFriendBean> dataList, int layoutResId) {
        super(context, dataList, layoutResId);
    }

    @Override
    public void setData(List<OrgFriendBean> dataList) {
        super.setData(dataList);
    }

    @Override
    public void bindItem(CommonViewHolder2 helper, OrgFriendBean item) {

        ImageView selected = (ImageView) helper.getView(R.id.iv_is_select);
        ImageView faceView = (ImageView) helper.getView(R.id.iv_org_friends_face);
        TextView nameView = (TextView) helper.getView(R.id.tv_item_org_friend_name);

        String faceUrl = item.getHeadIconUrl();
        String userId = item.getUserId();
        String userName = item.getSortName();
        boolean isSelect = item.isSelect();

        //设置选择按钮的可见性和图像
        selected.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // The image is set even while the mark is hidden, so turning selectable on shows the right
        // state once the row is bound again.
        selected.setImageResource(isSelect ? R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey);

        //加载头像
        if (!CommonUtil.isBlank(faceUrl)) {
            UiUtils.loadImageWithPlaceholder(faceUrl, faceView, R.drawable.annet_chat_male);
        } else {
            // Setting the default explicitly replaces any avatar a reused row was still showing.
            faceView.setImageResource(R.drawable.annet_chat_male);
        }

        //设置用户名字
        UiUtils.setTextSafe(nameView, userName);
    }

    /**
     * 设置列表项是否可选
     */
    public void setSelectable(boolean selectable) {
        // No refresh is triggered; rows show the new flag only when they are bound again.
        this.selectable = selectable;
    }
}
