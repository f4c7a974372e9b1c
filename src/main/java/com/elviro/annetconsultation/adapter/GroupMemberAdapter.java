/*
 * Shows group members with their name and avatar, falling back to a default image when a member
 * has no face URL. The adapter keeps the same list object it hands to the base adapter, so
 * updateItems refills that list in place, and getCount may trim it before the base count is read.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.TIMUserProfileBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * 群成员列表适配器
 */
public class GroupMemberAdapter extends BaseListAdapter<TIMUserProfileBean> {

    private final List<TIMUserProfileBean> members;

    public GroupMemberAdapter(Context context,
                              List<TIMUserProfileBean> items, int resource) {
        super(context, items, resource);
        this.members = items;
    }

    @Override
    public void updateItems(List<TIMUserProfileBean> items){
        members.clear();
        members.addAll(items);
        notifyDataSetChanged();
    }

    // 超过 40 人时只保留前 38 个及最后两个成员
    @Override public int getCount(){
        int size = members.size();
        if(size > 40){
            TIMUserProfileBean lastMember = members.get(size-1);
            TIMUserProfileBean lastSecond = members.get(size-2);
            // Removes size - 38 entries from the end; with 45 members that is 7 removals, leaving
            // 38, and then the two saved members are appended for a total of 40. The trim changes
            // the list itself, so later calls see 40 and skip it.
            for(int i=38; i<size; i++){
                members.remove(members.size()-1);
            }
            members.add(lastSecond);
            members.add(lastMember);
        }
        return super.getCount();
    }

    @Override
    public void bindView(CommonViewHolder2 holder, TIMUserProfileBean item) {
        ImageView imageView = (ImageView) holder.getView(R.id.iv_group_member_head);
        UiUtils.setTextSafe((TextView) holder.getView(R.id.tv_group_member_name), item.getName());
        String url = item.getFaceUrl();
        if (CommonUtil.isBlank(url)) {
            imageView.setImageResource(R.drawable.annet_chat_male);
        } else {
            UiUtils.loadImage(url, imageView);
        }
    }
}
