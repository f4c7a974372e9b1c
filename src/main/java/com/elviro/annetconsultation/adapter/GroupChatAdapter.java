/*
 * Binds a group chat row: the title from the group name and a nine-grid of member faces. Each bind
 * installs a fresh image adapter that maps every string to a picture. A group with no face URLs
 * gets a single groupImg marker, which that adapter turns into the group icon.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.GroupChatItemBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.view.NineGridImageView.NineGridImageView;
import com.elviro.annetconsultation.view.NineGridImageView.NineGridImageViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录， 群聊适配器
 */

public class GroupChatAdapter extends CommonAdapter<GroupChatItemBean> {
    public GroupChatAdapter(Context context, List<GroupChatItemBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, GroupChatItemBean bean) {
        // A null item is skipped without touching the row.
        if (bean == null) {
            return;
        }
        // The title shows the group name, or is cleared when the group name is empty.
        if (!StringUtil.StringisEmpty(bean.getGroup_name())) {
            holder.setText(R.id.tv_group_chat_title, bean.getGroup_name().trim());
        } else {
            holder.setText(R.id.tv_group_chat_title, "");
        }
        NineGridImageView nineGridImageView = (NineGridImageView) holder.getView(R.id.ngiv_group_chat);

        NineGridImageViewAdapter<String> mAdapter = new NineGridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, String httpFaceUrl) {
                // An empty URL shows the default face, the groupImg marker shows the group icon,
                // and any other string is loaded as an image URL with the default face as
                // placeholder.
                if (StringUtil.StringisEmpty(httpFaceUrl)) {
                    ViewTools.showImage(imageView, R.drawable.annet_chat_male);
                } else if ("groupImg".equals(httpFaceUrl)) {
                    ViewTools.showImage(imageView, R.drawable.annet_contacts_groups);
                } else {
                    ViewTools.showImage(httpFaceUrl, imageView, R.drawable.annet_chat_male);
                }

            }
        };
        nineGridImageView.setAdapter(mAdapter);
        if (bean.getHttpFaceUrlList() != null && bean.getHttpFaceUrlList().size() > 0) {
            nineGridImageView.setImagesData(bean.getHttpFaceUrlList());
        } else {
            // With no URLs, the single groupImg entry makes the grid show the group icon instead
            // of staying empty.
            ArrayList<String> strings = new ArrayList<>();
            strings.add("groupImg");
            nineGridImageView.setImagesData(strings);
        }
    }
}
