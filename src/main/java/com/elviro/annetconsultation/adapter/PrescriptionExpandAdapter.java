/*
 * Shows prescriptions grouped by category in an ExpandableListView. Groups are category strings,
 * and each group's children are found by looking the category up in the map. A category missing
 * from the map, or a null category, therefore yields no children. Group and child rows reuse
 * convert views by storing a holder in the view's tag and binding fresh data on each call. Ids are
 * the plain positions and are declared unstable.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;
import java.util.Map;

import static com.elviro.annetconsultation.util.UiUtils.setTextSafe;

public class PrescriptionExpandAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> groups;
    /**
     * Keyed by the strings in groups; the list under a key gives the order of the children shown
     * in that group.
     */
    private final Map<String, List<Prescription>> childrenMap;

    public PrescriptionExpandAdapter(Context context, List<String> groups, Map<String, List<Prescription>> childrenMap) {
        this.context = context;
        this.groups = groups;
        this.childrenMap = childrenMap;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (childrenMap == null) {
            return 0;
        }
        String category = groups.get(groupPosition);
        if (category == null) {
            return 0;
        }
        List<Prescription> prescriptions = childrenMap.get(category);
        return prescriptions != null ? prescriptions.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups == null ? null : groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the map, the category or its list is missing.
        if (childrenMap == null) {
            return null;
        }
        String category = groups.get(groupPosition);
        if (category == null) {
            return null;
        }
        List<Prescription> prescriptions = childrenMap.get(category);
        return prescriptions != null ? prescriptions.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group: the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // On first use the row is inflated and its holder is stored in the tag; a recycled row
        // takes its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_prescription_expand_title, parent, false);
            holder = new GroupHolder();
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.iconView = convertView.findViewById(R.id.iv_title_img);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        setTextSafe(holder.titleView, groups.get(groupPosition));
        // The arrow points up while the group is expanded and down while it is collapsed.
        if (isExpanded) {
            holder.iconView.setImageResource(R.drawable.annet_nav_up_grey_small);
        } else {
            holder.iconView.setImageResource(R.drawable.annet_nav_down_grey_small);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_prescription_expand_child, parent, false);
            holder = new ChildHolder();
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.doseOnceView = convertView.findViewById(R.id.tv_dose_once);
            holder.useNameView = convertView.findViewById(R.id.tv_use_name);
            holder.averageView = convertView.findViewById(R.id.tv_recipe_average);
            holder.typeView = convertView.findViewById(R.id.tv_recipe_type);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.skinTestView = convertView.findViewById(R.id.tv_skin_test);
            holder.limitFlagView = convertView.findViewById(R.id.tv_limit_flagv);
            holder.urgentFlagView = convertView.findViewById(R.id.tv_urgent_flag);
            holder.buttonLine = convertView.findViewById(R.id.button_line);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // If the map, the category, the list or the prescription is missing, the view is returned
        // as it is, so a recycled row keeps its previous content.
        if (childrenMap == null) { return convertView; }
        String category = groups.get(groupPosition);
        if (category == null) { return convertView; }
        List<Prescription> prescriptions = childrenMap.get(category);
        Prescription prescription = prescriptions == null ? null : prescriptions.get(childPosition);
        if (prescription == null) { return convertView; }

        setTextSafe(holder.titleView, prescription.getItem_name());
        // The dose and unit are joined with no space, so "2" and "mg" give "2mg".
        setTextSafe(holder.doseOnceView, prescription.getDose_once() + prescription.getDose_unit());
        setTextSafe(holder.useNameView, prescription.getUse_name());
        setTextSafe(holder.averageView, prescription.getRecipe_avge());

        // The type label is set both ways on each bind: it is hidden when blank and shown with the
        // raw type text otherwise, because rows are recycled.
        if (CommonUtil.isBlank(prescription.getRecipe_type())) {
            holder.typeView.setVisibility(View.GONE);
        } else {
            holder.typeView.setVisibility(View.VISIBLE);
            holder.typeView.setText(prescription.getRecipe_type());
        }

        // The begin date is preferred; when it is blank, the operate date is shown instead.
        if (!CommonUtil.isBlank(prescription.getBegin_date())) {
            setTextSafe(holder.timeView, prescription.getBegin_date());
        } else {
            setTextSafe(holder.timeView, prescription.getOperate_date());
        }
        // Any non-blank skin-test value shows the badge, while the limit and urgent badges need
        // the value "2".
        if (CommonUtil.isBlank(prescription.getSkin_test())) {
            holder.skinTestView.setVisibility(View.GONE);
        } else {
            holder.skinTestView.setVisibility(View.VISIBLE);
        }

        if (!CommonUtil.isBlank(prescription.getLimit_flag()) && prescription.getLimit_flag().equals("2")) {
            holder.limitFlagView.setVisibility(View.VISIBLE);
        } else {
            holder.limitFlagView.setVisibility(View.GONE);
        }
        if (!CommonUtil.isBlank(prescription.getUrgent_flag()) && prescription.getUrgent_flag().equals("2")) {
            holder.urgentFlagView.setVisibility(View.VISIBLE);
        } else {
            holder.urgentFlagView.setVisibility(View.GONE);
        }

        // The divider is hidden only on the last child of its group: with three children, position
        // 2 hides it and positions 0 and 1 show it.
        if (childPosition == prescriptions.size() - 1) {
            holder.buttonLine.setVisibility(View.GONE);
        } else {
            holder.buttonLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches one child row's views; each instance lives in that row's tag.
     */
    static class ChildHolder {

        TextView titleView;
        TextView doseOnceView; //dose_once + dose_unit
        TextView useNameView;
        TextView averageView;
        TextView typeView;
        TextView timeView; // begin_date or operate_date
        TextView skinTestView; // skin_test
        TextView limitFlagView; //limit_flag = 2
        TextView urgentFlagView;//urgent_flag = 2
        View buttonLine;
    }

    /**
     * Caches a group row's title and arrow icon.
     */
    static class GroupHolder {

        TextView titleView;
        ImageView iconView;
    }
}
