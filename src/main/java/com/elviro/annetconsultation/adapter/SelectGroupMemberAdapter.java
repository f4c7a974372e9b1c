/*
 * Lists group members in a ListView and lets the user toggle each one in or out of a selection.
 * The selection holds user ids, not positions, so it does not depend on row order. Each row click
 * adds or removes its id and then calls notifyDataSetChanged, which redraws the rows so every
 * check mark matches the selection. Callers read the result through getSelectMembers.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupMemberAdapter extends BaseAdapter {
    /**
     * add runs only when the id is absent, so each id appears at most once.
     */
    private final List<String> selectedMembers = new ArrayList<>();
    private final Context mContext;
    private final List<UserBaseInfoBean> list;

    public SelectGroupMemberAdapter(Context mContext, List<UserBaseInfoBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Returns the adapter's own list, so a caller's changes alter the selection shown.
     */
    public List<String> getSelectMembers() {
        return selectedMembers;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null != convertView && convertView.getTag(position) != null) {
            viewHolder = (ViewHolder) convertView.getTag(position);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_groupmenber, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_select_member = convertView.findViewById(R.id.tv_select_member);
            viewHolder.tv_selected = convertView.findViewById(R.id.tv_selected);
            convertView.setTag(position);
        }
        UserBaseInfoBean user = list.get(position);
        String indentify = user.getUserId();
        String userName = user.getNickName();
        // A null or empty nickname shows a fallback string resource instead.
        if (userName == null || "".equals(userName)) {
            userName = StringUtil.getResourcesStr(R.string.account_detail_no_certificate);
        }
        viewHolder.tv_select_member.setText(userName);

        if (selectedMembers.contains(indentify)) {
            viewHolder.tv_selected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_selected.setVisibility(View.GONE);
        }

        // Example: the first click on a row adds its id and shows the mark; a second click removes
        // it and hides the mark.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMembers.contains(indentify)) {
                    selectedMembers.remove(indentify);
                } else {
                    selectedMembers.add(indentify);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView tv_select_member;
        private TextView tv_selected;
    }
}
