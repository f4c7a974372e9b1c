/*
 * Shows long-term advice records in an expandable list, grouped under string keys. The key list
 * gives the group order and count, and the map gives each group's children. Group headers show the
 * key with an up or down arrow. Each child row shows name, dosage, usage, frequency and date
 * range, plus a badge derived from the record's state code. Rows are recycled through holders
 * stored in each view's tag. Replacing the map or the keys does not redraw anything by itself.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * @FileName: com.elviro.annetconsultation.adapter.AdviceValidLongAdapter.java
 * @Description: 长期医嘱
 */

public class AdviceValidLongAdapter extends BaseExpandableListAdapter {

    /**
     * Needed only to inflate the header and child layouts.
     */
    private final Context mContext;
    /**
     * Children for each group label; when a key has no entry, that group reports zero children.
     */
    private Map<String, List<AdviceAllBean>> mapList;
    /**
     * Group labels in display order; null gives an empty list.
     */
    private List<String> key;

    public AdviceValidLongAdapter(Context context, Map<String, List<AdviceAllBean>> mapList, List<String> key) {
        this.mContext = context;
        this.mapList = mapList;
        this.key = key;
    }

    /**
     * Exposes the live map rather than a copy.
     */
    public Map<String, List<AdviceAllBean>> getMapList() {
        return mapList;
    }

    /**
     * Swaps the reference only; the list must be notified before new rows appear.
     */
    public void setMapList(Map<String, List<AdviceAllBean>> mapList) {
        this.mapList = mapList;
    }

    /**
     * New keys take effect at the next redraw and should all exist in the map.
     */
    public void setKey(List<String> key) {
        this.key = key;
    }

    @Override
    public int getGroupCount() {
        // Guards against a null key list by returning 0, for example before data has loaded.
        return key == null ? 0 : key.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Performs two lookups, position to key and key to list; a missing list counts as 0 rows.
        return mapList.get(key.get(groupPosition)) == null ? 0 : mapList.get(key.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return key.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mapList.get(key.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position doubles as the id, so ids are not tied to particular records.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Counts from 0 within each group, so the same id appears in several groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // False because the ids above are positions, not identities.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        // A fresh row is inflated only when there is nothing to recycle, and its holder is saved
        // in the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_advice_valid_long_parent, null);
            groupHolder = new GroupHolder();
            groupHolder.tv_item_advice_vaild_long_time = (TextView)convertView.findViewById(R.id.tv_item_advice_vaild_long_time);
            groupHolder.iv_item_advice_valid_long_drop = (ImageView)convertView.findViewById(R.id.iv_item_advice_valid_long_drop);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder)convertView.getTag();
        }
        // Set on every bind, since a reused header may carry the other arrow image.
        if(isExpanded) {
            groupHolder.iv_item_advice_valid_long_drop.setImageResource(R.drawable.annet_nav_up_grey_small);
        } else {
            groupHolder.iv_item_advice_valid_long_drop.setImageResource(R.drawable.annet_nav_down_grey_small);
        }
        // The header shows the raw key string.
        groupHolder.tv_item_advice_vaild_long_time.setText(key.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_advice_valid_long_child, null);
            childHolder = new ChildHolder();
            childHolder.tv_item_advice_vaild_long_name = (TextView)convertView.findViewById(R.id.tv_item_advice_vaild_long_name);
            childHolder.tv_item_advice_vaild_long_dosage = (TextView)convertView.findViewById(R.id.tv_item_advice_vaild_long_dosage);
            childHolder.tv_item_advice_vaild_long_usage = (TextView)convertView.findViewById(R.id.tv_item_advice_vaild_long_usage);
            childHolder.tv_item_advice_vaild_long_frequency = (TextView)convertView.findViewById(R.id.tv_item_advice_vaild_long_frequency);
            childHolder.tv_item_advice_vaild_long_start_time = (TextView)convertView.findViewById(R.id.tv_item_advice_vaild_long_start_time);
            childHolder.tv_item_advice_vaild_long_end_time = (TextView)convertView.findViewById(R.id.tv_item_advice_vaild_long_end_time);
            childHolder.tv_item_advice_vaild_long_state = (TextView)convertView.findViewById(R.id.tv_item_advice_vaild_long_state);
            childHolder.tv_until = (TextView)convertView.findViewById(R.id.tv_until);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder)convertView.getTag();
        }
        // Follows the same path as getChild: key at groupPosition, then the list entry at
        // childPosition.
        AdviceAllBean tempBean = mapList.get(key.get(groupPosition)).get(childPosition);
        childHolder.tv_item_advice_vaild_long_name.setText(tempBean.getAdviceName());
        childHolder.tv_item_advice_vaild_long_dosage.setText(tempBean.getDosage());
        childHolder.tv_item_advice_vaild_long_usage.setText(tempBean.getUsage());
        childHolder.tv_item_advice_vaild_long_frequency.setText(tempBean.getFrequency());
        childHolder.tv_item_advice_vaild_long_start_time.setText(tempBean.getStartDate());
        childHolder.tv_item_advice_vaild_long_end_time.setText(tempBean.getEndDate());
        // An empty end date hides the "until" marker, leaving an open-ended start date on its own.
        if (StringUtil.StringisEmpty(tempBean.getEndDate())) {
            childHolder.tv_until.setVisibility(View.GONE);
        } else {
            childHolder.tv_until.setVisibility(View.VISIBLE);
        }
        String tempAdviceState = tempBean.getState();
        // Codes "0", "1" and "2" map to executing, executed and stopped. Anything else reuses the
        // stopped background with the others_strs text.
        if("0".equals(tempAdviceState)) {
            childHolder.tv_item_advice_vaild_long_state.setBackgroundResource(R.drawable.shape_advice_make_state0);
            ViewTools.setTextViewText(childHolder.tv_item_advice_vaild_long_state, StringUtil.getResourcesStr(R.string.executing));
        } else if("1".equals(tempAdviceState)) {
            childHolder.tv_item_advice_vaild_long_state.setBackgroundResource(R.drawable.shape_advice_make_state1);
            ViewTools.setTextViewText(childHolder.tv_item_advice_vaild_long_state, StringUtil.getResourcesStr(R.string.executed));
        } else if("2".equals(tempAdviceState)) {
            childHolder.tv_item_advice_vaild_long_state.setBackgroundResource(R.drawable.shape_advice_make_state2);
            ViewTools.setTextViewText(childHolder.tv_item_advice_vaild_long_state, StringUtil.getResourcesStr(R.string.execute_stop));
        } else {
            childHolder.tv_item_advice_vaild_long_state.setBackgroundResource(R.drawable.shape_advice_make_state2);
            ViewTools.setTextViewText(childHolder.tv_item_advice_vaild_long_state, StringUtil.getResourcesStr(R.string.others_strs));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are display-only and cannot be selected.
        return false;
    }

    /**
     * Holds the header label and arrow found at inflation time.
     */
    class GroupHolder {
        TextView tv_item_advice_vaild_long_time;
        ImageView iv_item_advice_valid_long_drop;
    }

    /**
     * Holds the child row's views so rebinding a recycled row needs no lookups.
     */
    class ChildHolder {
        TextView tv_item_advice_vaild_long_name;
        TextView tv_item_advice_vaild_long_dosage;
        TextView tv_item_advice_vaild_long_usage;
        TextView tv_item_advice_vaild_long_frequency;
        TextView tv_item_advice_vaild_long_start_time;
        TextView tv_item_advice_vaild_long_end_time;
        TextView tv_item_advice_vaild_long_state;
        TextView tv_until;
    }
}
