/*
 * Renders group members as an avatar and a name through CommonAdapter. It caps the list at 40
 * entries by trimming the backing list in place whenever the row count is requested.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.TIMUserProfileBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class GroupMembersAdapter extends CommonAdapter<TIMUserProfileBean> {
    private final List<TIMUserProfileBean> mDatas;
    /**
     * Cap used by getCount; a longer list is cut to its first max - 2 entries plus its original
     * last two.
     */
    private final int max = 40;//最大显示人数

    public GroupMembersAdapter(Context context, List<TIMUserProfileBean> datas, int layoutId) {
        super(context, datas, layoutId);
        mDatas = datas;
    }

    @Override
    public void convert(CommonViewHolder holder, TIMUserProfileBean bean) {
        ImageView iv_group_member_head = holder.getView(R.id.iv_group_member_head);
        TextView tv_group_member_name = holder.getView(R.id.tv_group_member_name);
        ViewTools.setTextViewText(tv_group_member_name, bean.getName());
        String faceUrl = bean.getFaceUrl();
        // An empty face URL falls back to the built-in avatar drawable; otherwise ViewTools loads
        // the URL into the same view.
        if (StringUtil.StringisEmpty(faceUrl)) {
            iv_group_member_head.setImageResource(R.drawable.annet_chat_male);
        } else {
            ViewTools.showImage(faceUrl, iv_group_member_head);
        }
    }

    @Override
    public int getCount() {
        int size = mDatas.size();
        //成员数大于 40 时截断列表，末尾两项保留
        if (size > max) {
            // The last two members are saved before trimming because the removals below discard
            // them. For 45 members, items 44 and 43 are saved, the loop runs for i = 38..44 and
            // removes 7 from the end leaving 38, and re-adding the pair gives 40.
            TIMUserProfileBean last_1 = mDatas.get(size - 1);
            TIMUserProfileBean last_2 = mDatas.get(size - 2);
            //保留前38位
            for (int i = max - 2; i < size; i++) {
                mDatas.remove(mDatas.size() - 1);
            }
            // This edits the list passed to the constructor in place, so the caller's list also
            // ends at 40, and later calls find nothing to trim.
            mDatas.add(last_2);
            mDatas.add(last_1);
        }
        return super.getCount();
    }

    @Override
    public void notifyDataChanged(List<TIMUserProfileBean> datas) {
        // Replaces the contents of the held list rather than the reference, then refreshes; any
        // trimming happens again on the next getCount.
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }
}
