/*
 * Binds one row of the group chat list from an MdtGroupInfo: the trimmed name, the trimmed
 * description, and a NineGridImageView avatar. Each bind creates a new grid adapter and feeds it a
 * one-element list holding the marker "groupImg". The grid therefore shows the built-in group
 * icon. The adapter's URL branch only runs for other strings.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.MdtGroupInfo;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.view.NineGridImageView.NineGridImageView;
import com.elviro.annetconsultation.view.NineGridImageView.NineGridImageViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表adapter
 */

public class MDTGroupChatAdapter extends CommonAdapter<MdtGroupInfo> {
    public MDTGroupChatAdapter(Context context, List<MdtGroupInfo> datas, int layoutid) {
        super(context, datas, layoutid);
    }

    @Override
    public void convert(CommonViewHolder holder, MdtGroupInfo bean) {
        // A null bean returns before any view is touched, so a recycled row keeps whatever the
        // previous binding left in it.
        if (bean == null)
            return;
        // 标题
        if (!StringUtil.StringisEmpty(bean.getName()))
            holder.setText(R.id.tv_group_chat_title, bean.getName().trim());
        else
            holder.setText(R.id.tv_group_chat_title, "");
        // 描述信息
        if (!StringUtil.StringisEmpty(bean.getDesc()))
            holder.setText(R.id.tv_group_chat_desc, bean.getDesc().trim());
        else
            holder.setText(R.id.tv_group_chat_desc, "");
        // 组图像
        final NineGridImageView nineGridImageView = (NineGridImageView) holder.getView(R.id.ngiv_group_chat);
        NineGridImageViewAdapter<String> adapter = new NineGridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, String s) {
                // An empty value and the "groupImg" marker both map to the local group drawable.
                // Neither is loaded as an image address.
                if (StringUtil.StringisEmpty(s)) {
                    ViewTools.showImage(imageView, R.drawable.annet_contacts_groups);
                } else if ("groupImg".equals(s)) {
                    ViewTools.showImage(imageView, R.drawable.annet_contacts_groups);
                } else {
                    // Any other string is passed to ViewTools.showImage as an image source, with
                    // the male chat avatar as the fallback drawable.
                    ViewTools.showImage(s, imageView, R.drawable.annet_chat_male);
                }
            }
        };
        nineGridImageView.setAdapter(adapter);
        // The list always holds exactly one entry, so the grid receives a single image slot.
        ArrayList<String> strings = new ArrayList<>();
        strings.add("groupImg");
        nineGridImageView.setImagesData(strings);
    }
}
