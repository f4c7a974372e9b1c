/*
 * Feeds an ExpandableListView with prescriptions grouped by a title: the key list gives the groups
 * in order, and the map gives each key's children. Group views show the key text with an up or
 * down arrow that follows the expanded state. Child views show one Prescription's name, dose,
 * usage, timing and optional tags, with a divider between children that is hidden on the last one.
 * Both view kinds reuse converted views through holder objects stored in the view tag. Missing
 * data on the map or key side yields zero counts, null items, or an unfilled view rather than an
 * exception.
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
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;
import java.util.Map;

public class PrescriptionExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    /**
     * Group titles; their order defines group positions, and each one is the lookup key into
     * mPrescriptionMap.
     */
    private final List<String> mPrescriptionKey;
    /**
     * Children per group key. A key with no entry in the map gives a group with zero children.
     */
    private final Map<String, List<Prescription>> mPrescriptionMap;

    public PrescriptionExpandableListAdapter(Context context, List<String> keys, Map<String, List<Prescription>> maps) {
        mContext = context;
        mPrescriptionKey = keys;
        mPrescriptionMap = maps;
    }

    // 组的个数
    @Override
    public int getGroupCount() {
        if (mPrescriptionKey != null) {
            return mPrescriptionKey.size();
        }
        return 0;
    }

    // 每个组包含的子项个数
    @Override
    public int getChildrenCount(int groupPosition) {
        // With no map, every group reports zero children even though the groups are still listed.
        if (mPrescriptionMap == null) {
            return 0;
        }
        String key = mPrescriptionKey.get(groupPosition);
        if (key == null) {
            return 0;
        }
        List<Prescription> prescriptionList = mPrescriptionMap.get(key);
        if (prescriptionList != null) {
            return prescriptionList.size();
        }
        return 0;
    }

    // 指定位置的组
    @Override
    public Object getGroup(int groupPosition) {
        if (mPrescriptionKey == null) {
            return null;
        }
        // The group object is the key string itself.
        return mPrescriptionKey.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mPrescriptionMap == null) {
            return null;
        }
        String key = mPrescriptionKey.get(groupPosition);
        if (key == null) {
            return null;
        }
        List<Prescription> prescriptionList = mPrescriptionMap.get(key);
        if (prescriptionList != null) {
            return prescriptionList.get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions; hasStableIds returning false tells the list not to rely on them
        // across data changes.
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
        GroupViewHolder groupViewHolder;
        // A fresh view is inflated only when none is offered for reuse; its looked-up children are
        // cached in the tag so a reused view skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_prescription_expand_title, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            groupViewHolder.iv_title_img = (ImageView) convertView.findViewById(R.id.iv_title_img);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        ViewTools.setTextViewText(groupViewHolder.tvTitle, mPrescriptionKey.get(groupPosition));
        // The arrow is reset on every call, since a reused view may carry the other state from a
        // different group.
        if (isExpanded) {
            groupViewHolder.iv_title_img.setImageResource(R.drawable.annet_nav_up_grey_small);
        } else {
            groupViewHolder.iv_title_img.setImageResource(R.drawable.annet_nav_down_grey_small);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_prescription_expand_child, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            childViewHolder.tv_dose_once = (TextView) convertView.findViewById(R.id.tv_dose_once);
            childViewHolder.tv_use_name = (TextView) convertView.findViewById(R.id.tv_use_name);
            childViewHolder.tv_recipe_avge = (TextView) convertView.findViewById(R.id.tv_recipe_average);
            childViewHolder.tv_recipe_type = (TextView) convertView.findViewById(R.id.tv_recipe_type);

            childViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            childViewHolder.tv_skin_test = (TextView) convertView.findViewById(R.id.tv_skin_test);
            childViewHolder.tv_limit_flagv = (TextView) convertView.findViewById(R.id.tv_limit_flagv);
            childViewHolder.tv_urgent_flag = (TextView) convertView.findViewById(R.id.tv_urgent_flag);
            childViewHolder.button_line = convertView.findViewById(R.id.button_line);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // When the map, key or prescription is missing, the view is returned as it is without
        // binding any values.
        if (mPrescriptionMap == null) {
            return convertView;
        }
        String key = mPrescriptionKey.get(groupPosition);
        if (key == null) {
            return convertView;
        }
        List<Prescription> prescriptionList = mPrescriptionMap.get(key);
        Prescription prescription = prescriptionList == null
                ? null : prescriptionList.get(childPosition);
        if (prescription == null) {
            return convertView;
        }
        ViewTools.setTextViewText(childViewHolder.tv_title, prescription.getItem_name());
        // Dose and unit are joined with no separator, for example "0.5" and "g" give "0.5g".
        ViewTools.setTextViewText(childViewHolder.tv_dose_once,
                prescription.getDose_once() + prescription.getDose_unit());

        ViewTools.setTextViewText(childViewHolder.tv_use_name, prescription.getUse_name());
        ViewTools.setTextViewText(childViewHolder.tv_recipe_avge, prescription.getRecipe_avge());
        if (StringUtil.StringisEmpty(prescription.getRecipe_type())) {
            childViewHolder.tv_recipe_type.setVisibility(View.GONE);
        } else {
            childViewHolder.tv_recipe_type.setVisibility(View.VISIBLE);
            childViewHolder.tv_recipe_type.setText(prescription.getRecipe_type());
        }
        // The begin date is preferred; the operate date is shown only when the begin date is
        // empty.
        if (!StringUtil.StringisEmpty(prescription.getBegin_date())) {
            ViewTools.setTextViewText(childViewHolder.tv_time,
                    prescription.getBegin_date());
        } else {
            ViewTools.setTextViewText(childViewHolder.tv_time,
                    prescription.getOperate_date());
        }
        // Only visibility changes here, so the tag text comes from the layout and the skin test
        // value itself is not displayed.
        if (StringUtil.StringisEmpty(prescription.getSkin_test())) {
            childViewHolder.tv_skin_test.setVisibility(View.GONE);
        } else {
            childViewHolder.tv_skin_test.setVisibility(View.VISIBLE);
        }
        // The limit tag is visible only when the flag is exactly "2"; an empty flag or another
        // value such as "1" hides it. The urgent flag below follows the same rule.
        if (StringUtil.StringisEmpty(prescription.getLimit_flag())
                || !prescription.getLimit_flag().equals("2")) {
            childViewHolder.tv_limit_flagv.setVisibility(View.GONE);
        } else {
            childViewHolder.tv_limit_flagv.setVisibility(View.VISIBLE);
        }

        if (StringUtil.StringisEmpty(prescription.getUrgent_flag())
                || !prescription.getUrgent_flag().equals("2")) {
            childViewHolder.tv_urgent_flag.setVisibility(View.GONE);
        } else {
            childViewHolder.tv_urgent_flag.setVisibility(View.VISIBLE);
        }

        // 最后一项不显示分割线
        if (childPosition == prescriptionList.size() - 1) {
            childViewHolder.button_line.setVisibility(View.GONE);
        } else {
            childViewHolder.button_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so the list delivers child click events for them.
        return true;
    }

    /**
     * Holder types cached in view tags; the group and child layouts each have their own holder,
     * because each has its own set of views.
     */
    static class GroupViewHolder {
        TextView tvTitle;
        ImageView iv_title_img;
    }

    static class ChildViewHolder {
        TextView tv_title;
        TextView tv_dose_once;
        TextView tv_use_name;
        TextView tv_recipe_avge;
        TextView tv_recipe_type;

        TextView tv_time;
        TextView tv_skin_test;
        TextView tv_limit_flagv;
        TextView tv_urgent_flag;
        View button_line;
    }

}
