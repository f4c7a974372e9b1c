/*
 * Feeds an ExpandableListView with lab results grouped by examination type. Each group header
 * shows the type with a total count and an expand arrow. Each child row shows one result's number,
 * report time, and abnormal high and low counts. The constructor rebuilds the incoming map with
 * count-suffixed keys and lists those keys in order. Every later lookup goes from a group position
 * to a key in key, then from that key to its list in mapList, so the two must stay in step.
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
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LisExamineAdapter extends BaseExpandableListAdapter {

    private Map<String, List<LisTimeBean>> mapList;
    private final Context mContext;
    private List<String> key;

    /**
     * Group order comes from the rebuilt LinkedHashMap, which keeps the insertion order of
     * tempLisTimeMap.
     */
    public LisExamineAdapter(Context context, LinkedHashMap<String, List<LisTimeBean>> tempLisTimeMap, List<String> keys) {
        this.mContext = context;
        this.mapList = addExamNum(tempLisTimeMap);
        // The cast holds because addExamNum always returns a LinkedHashMap.
        this.key = getKey((LinkedHashMap<String, List<LisTimeBean>>) mapList);
    }

    /**
     * Copies the map's keys into a list in iteration order, which gives each group its position.
     */
    private List<String> getKey(LinkedHashMap<String, List<LisTimeBean>> map) {
        List<String> tempKey = new ArrayList<>();
        for (Map.Entry<String, List<LisTimeBean>> entry : map.entrySet()) {
            String key = entry.getKey();
            tempKey.add(key);
        }
        return tempKey;
    }

    /**
     * Builds a new map whose keys append the entry count to the type name; for example, a type
     * with 3 results becomes the type, two spaces, the all_str text, "3" and the times_str text.
     * Entries with a null or empty list are dropped, so no group appears without children. A null
     * input gives an empty map and zero groups.
     */
    private LinkedHashMap<String, List<LisTimeBean>> addExamNum(LinkedHashMap<String, List<LisTimeBean>> tempLisMap) {
        LinkedHashMap<String, List<LisTimeBean>> lisMap = new LinkedHashMap<>();
        if (tempLisMap == null) {
            return lisMap;
        }
        for (Map.Entry<String, List<LisTimeBean>> entry : tempLisMap.entrySet()) {
            String examineType = entry.getKey();
            List<LisTimeBean> list = entry.getValue();
            if (list == null || list.size() < 1) {
                continue;
            }
            String examNum = "  " + StringUtil.getResourcesStr(R.string.all_str) + list.size() + StringUtil.getResourcesStr(R.string.times_str);
            lisMap.put(examineType + examNum, list);
        }
        return lisMap;
    }

    public Map<String, List<LisTimeBean>> getMapList() {
        return mapList;
    }

    /**
     * Replaces only the map; any keys later passed to setKey must exist in this map in their
     * suffixed form, or child lookups find no list.
     */
    public void setMapList(Map<String, List<LisTimeBean>> mapList) {
        this.mapList = mapList;
    }

    public void setKey(List<String> key) {
        this.key = key;
    }

    @Override
    public int getGroupCount() {
        return key == null ? 0 : key.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key missing from mapList gives zero children rather than failing.
        return mapList.get(key.get(groupPosition)) == null ? 0 : mapList.get(key.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return key.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this has no null check and expects the key to be present in
        // mapList.
        return mapList.get(key.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds returns false, so the list does not use them to
        // track items across changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {

            // Views are found once when a row is inflated and kept in the tag, so recycled rows
            // skip findViewById. Inflating with a null parent means the root's layout params from
            // XML are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_examine_type_parent, null);
            groupHolder = new GroupHolder();
            groupHolder.tv_item_examine_type = convertView.findViewById(R.id.tv_item_examine_type);
            groupHolder.iv_item_examine_type_drop = convertView.findViewById(R.id.iv_item_examine_type_drop);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // The arrow points up while the group is open and down while it is closed.
        if (isExpanded) {
            groupHolder.iv_item_examine_type_drop.setImageResource(R.drawable.annet_nav_up_grey_small);
        } else {
            groupHolder.iv_item_examine_type_drop.setImageResource(R.drawable.annet_nav_down_grey_small);
        }

        groupHolder.tv_item_examine_type.setText(key.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_examine_times_child, null);
            childHolder = new ChildHolder();
            childHolder.tv_item_examine_time_id = convertView.findViewById(R.id.tv_item_examine_time_id);
            childHolder.tv_item_examine_time = convertView.findViewById(R.id.tv_item_examine_time);
            childHolder.tv_lis_examine_exception_up = convertView.findViewById(R.id.tv_lis_examine_exception_up);
            childHolder.tv_lis_examine_exception_down = convertView.findViewById(R.id.tv_lis_examine_exception_down);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // The bean is looked up by the same key path as getChild.
        LisTimeBean tempBean = mapList.get(key.get(groupPosition)).get(childPosition);
        ViewTools.setTextViewText(childHolder.tv_item_examine_time_id, tempBean.getExamineTimes());
        ViewTools.setTextViewText(childHolder.tv_item_examine_time, tempBean.getReportTime());
        ViewTools.setTextViewText(childHolder.tv_lis_examine_exception_up, Integer.valueOf(tempBean.getExceptionUp()));
        ViewTools.setTextViewText(childHolder.tv_lis_examine_exception_down, Integer.valueOf(tempBean.getExceptionDown()));

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    class GroupHolder {
        TextView tv_item_examine_type;
        ImageView iv_item_examine_type_drop;
    }

    class ChildHolder {
        TextView tv_item_examine_time_id;
        TextView tv_item_examine_time;
        TextView tv_lis_examine_exception_up;
        TextView tv_lis_examine_exception_down;
    }
}
