/*
 * Shows grouped advice records in an expandable list. The key list sets the order and number of
 * groups, and each group's children are the map entry stored under that key. getGroupView labels a
 * group with its key and an arrow that reflects whether it is expanded. getChildView fills a row
 * from one AdviceAllBean and turns its state code into a coloured badge. Row views are recycled,
 * with their subviews cached in holder objects kept in each view's tag. The setters only swap
 * references, so the list redraws only once it is notified of the change.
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
 * @Description: 临时医嘱
 */

public class AdviceTodayTempAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to get a LayoutInflater for group and child rows.
     */
    private final Context mContext;
    /**
     * Child lists keyed by the group label; a label with no entry here counts as a group with zero
     * children.
     */
    private Map<String, List<AdviceAllBean>> mapList;
    /**
     * Ordered group labels, where index i is group i; a null list means no groups at all.
     */
    private List<String> key;

    public AdviceTodayTempAdapter(Context context, Map<String, List<AdviceAllBean>> mapList, List<String> key) {
        this.mContext = context;
        this.mapList = mapList;
        this.key = key;
    }

    /**
     * Returns the field itself, so changes made through it reach this adapter directly.
     */
    public Map<String, List<AdviceAllBean>> getMapList() {
        return mapList;
    }

    /**
     * Only replaces the reference; an expandable list shows the new data after
     * notifyDataSetChanged is called.
     */
    public void setMapList(Map<String, List<AdviceAllBean>> mapList) {
        this.mapList = mapList;
    }

    /**
     * Changes the group order and count at the next layout pass; keep it consistent with the map
     * keys.
     */
    public void setKey(List<String> key) {
        this.key = key;
    }

    @Override
    public int getGroupCount() {
        // A null key list yields 0 groups, so an adapter built before data arrives draws an empty
        // list.
        return key == null ? 0 : key.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Resolves position to key, then key to list. For example, keys ["08:00"] with no "08:00"
        // entry in the map give 0 children.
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
        // Plain positions serve as ids, so an id moves with its row whenever the data is
        // reordered.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only within a group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Matches the position-based ids above, which do not follow an item when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        // Inflates only when there is no row to reuse, and stores the holder in the tag so
        // findViewById runs once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_advice_today_temp_parent, null);
            groupHolder = new GroupHolder();
            groupHolder.tv_item_advice_today_temp_time = (TextView)convertView.findViewById(R.id.tv_item_advice_today_temp_time);
            groupHolder.iv_item_advice_taday_temp_drop = (ImageView)convertView.findViewById(R.id.iv_item_advice_taday_temp_drop);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder)convertView.getTag();
        }
        // Both branches set the arrow because a recycled header may still show the arrow for the
        // other state.
        if(isExpanded) {
            groupHolder.iv_item_advice_taday_temp_drop.setImageResource(R.drawable.annet_nav_up_grey_small);
        } else {
            groupHolder.iv_item_advice_taday_temp_drop.setImageResource(R.drawable.annet_nav_down_grey_small);
        }
        // The header text is the key string itself, for example a time label.
        groupHolder.tv_item_advice_today_temp_time.setText(key.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_advice_today_temp_child, null);
            childHolder = new ChildHolder();
            childHolder.tv_item_advice_today_temp_name = (TextView)convertView.findViewById(R.id.tv_item_advice_today_temp_name);
            childHolder.tv_item_advice_today_temp_dosage = (TextView)convertView.findViewById(R.id.tv_item_advice_today_temp_dosage);
            childHolder.tv_item_advice_today_temp_usage = (TextView)convertView.findViewById(R.id.tv_item_advice_today_temp_usage);
            childHolder.tv_item_advice_today_temp_frequency = (TextView)convertView.findViewById(R.id.tv_item_advice_today_temp_frequency);
            childHolder.tv_item_advice_today_temp_start_time = (TextView)convertView.findViewById(R.id.tv_item_advice_today_temp_start_time);
            childHolder.tv_item_advice_today_temp_end_time = (TextView)convertView.findViewById(R.id.tv_item_advice_today_temp_end_time);
            childHolder.tv_item_advice_today_temp_state = (TextView)convertView.findViewById(R.id.tv_item_advice_today_temp_state);
            childHolder.tv_until = (TextView)convertView.findViewById(R.id.tv_until);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder)convertView.getTag();
        }
        // Uses the same key-then-map lookup as getChild, so the row matches the item the list
        // asked for.
        AdviceAllBean tempBean = mapList.get(key.get(groupPosition)).get(childPosition);
        childHolder.tv_item_advice_today_temp_name.setText(tempBean.getAdviceName());
        childHolder.tv_item_advice_today_temp_dosage.setText(tempBean.getDosage());
        childHolder.tv_item_advice_today_temp_usage.setText(tempBean.getUsage());
        childHolder.tv_item_advice_today_temp_frequency.setText(tempBean.getFrequency());
        childHolder.tv_item_advice_today_temp_start_time.setText(tempBean.getStartDate());
        childHolder.tv_item_advice_today_temp_end_time.setText(tempBean.getEndDate());
        // Hides the "until" separator when there is no end date, so the row shows only a start
        // date instead of a dangling range.
        if (StringUtil.StringisEmpty(tempBean.getEndDate())) {
            childHolder.tv_until.setVisibility(View.GONE);
        } else {
            childHolder.tv_until.setVisibility(View.VISIBLE);
        }
        String tempAdviceState = tempBean.getState();
        // State "0" shows executing, "1" executed and "2" stopped. Any other value, null included,
        // shows the generic "other" text on the stopped background.
        if("0".equals(tempAdviceState)) {
            childHolder.tv_item_advice_today_temp_state.setBackgroundResource(R.drawable.shape_advice_make_state0);
            ViewTools.setTextViewText(childHolder.tv_item_advice_today_temp_state, StringUtil.getResourcesStr(R.string.executing));
        } else if("1".equals(tempAdviceState)) {
            childHolder.tv_item_advice_today_temp_state.setBackgroundResource(R.drawable.shape_advice_make_state1);
            ViewTools.setTextViewText(childHolder.tv_item_advice_today_temp_state, StringUtil.getResourcesStr(R.string.executed));
        } else if("2".equals(tempAdviceState)) {
            childHolder.tv_item_advice_today_temp_state.setBackgroundResource(R.drawable.shape_advice_make_state2);
            ViewTools.setTextViewText(childHolder.tv_item_advice_today_temp_state, StringUtil.getResourcesStr(R.string.execute_stop));
        } else {
            childHolder.tv_item_advice_today_temp_state.setBackgroundResource(R.drawable.shape_advice_make_state2);
            ViewTools.setTextViewText(childHolder.tv_item_advice_today_temp_state, StringUtil.getResourcesStr(R.string.other_str));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected, so tapping a row does not select it.
        return false;
    }

    /**
     * Caches the header's label and arrow so that recycled headers skip view lookups.
     */
    class GroupHolder {
        TextView tv_item_advice_today_temp_time;
        ImageView iv_item_advice_taday_temp_drop;
    }

    /**
     * Caches every child field view, including the "until" separator whose visibility is reset on
     * each bind.
     */
    class ChildHolder {
        TextView tv_item_advice_today_temp_name;
        TextView tv_item_advice_today_temp_dosage;
        TextView tv_item_advice_today_temp_usage;
        TextView tv_item_advice_today_temp_frequency;
        TextView tv_item_advice_today_temp_start_time;
        TextView tv_item_advice_today_temp_end_time;
        TextView tv_item_advice_today_temp_state;
        TextView tv_until;
    }
}
