package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * Single-line rows showing each group's name.
 */
public class GroupAdapter2 extends BaseListAdapter<Group> {

    /**
     * 构造
     * @param context 上下文
     * @param items 组列表
     * @param type item布局
     */
    public GroupAdapter2(Context context, List<Group> items, int type) {
        super(context, items, type);
    }

    /**
     * 设置item的数据
     * @param convertView item view
     * @param item 组
     */
    @Override
    public void convert(CommonViewHolder2 convertView, Group item) {
        // The group name is the only field bound; other views in the layout keep their layout
        // defaults.
        UiUtils.setTextSafe( (TextView) convertView.getView(R.id.tv_group_name), item.getGroup_name());
    }

}
