/*
 * Shows long-term advice entries in an expandable list, with one group per string in the key list
 * and one child row per AdviceAllBean stored under that string in the map. The constructor sorts
 * each map list in place. It also stamps every bean with a group state from "0" to "3" that
 * describes its position within a run of equal drugGroup values, so the caller's lists and beans
 * are changed. getChildView later turns that state into a start, middle or end connector line.
 * Group and child views are recycled through the GroupHolder and ChildHolder tags, so every bind
 * sets each text and visibility again.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.Color;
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

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Group rows come from key in list order. Child rows are looked up by the group's key string in
 * mapList, so a key with no map entry yields a group with no children.
 */
public class AdviceAllLongAdapter extends BaseExpandableListAdapter {
    private List<String> key;
    /**
     * Stays null when the constructor receives a null or empty map, which makes getChildrenCount
     * report zero for every group.
     */
    private Map<String, List<AdviceAllBean>> mapList;
    private final Context mContext;

    public AdviceAllLongAdapter(Context context, Map<String, List<AdviceAllBean>> Map, List<String> keyList) {
        this.mContext = context;
        this.key = keyList;
        // The key list is stored before this check, so with an empty map the groups still render,
        // each with no children.
        if (Map == null || Map.size() < 1) {
            return;
        }
        this.mapList = Map;
        // Sorting and state stamping happen once, here; later changes to the map's lists are not
        // re-sorted or re-stamped.
        groupDrugList(mapList);
    }

    /**
     * 将药嘱的药品按照drugGroup分类
     *
     * @param Map
     */
    private void groupDrugList(Map<String, List<AdviceAllBean>> Map) {
        // Each map list is handled on its own; null or empty lists are skipped and left unchanged.
        if (Map == null || Map.size() <= 0) {
            return;
        }
        for (List<AdviceAllBean> adviceAllBeans : Map.values()) {
            if (adviceAllBeans == null || adviceAllBeans.size() <= 0) {
                continue;
            }

            // Orders by drugGroup and then by adviceName so that beans of one drug group sit next
            // to each other, which the run detection below depends on. Any pair involving a null
            // bean compares as equal.
            Collections.sort(adviceAllBeans, (o1, o2) -> {
                if (o1 != null && o2 != null) {
                    String adviceId11 = o1.getDrugGroup();
                    String adviceId21 = o2.getDrugGroup();
                    int adviceCompare = adviceId11.compareTo(adviceId21);
                    if (adviceCompare != 0) {
                        return adviceCompare;
                    }
                    String adviceName1 = o1.getAdviceName();
                    String adviceName2 = o2.getAdviceName();
                    return adviceName1.compareTo(adviceName2);
                }
                return 0;
            });
            //确定drugGroupState的值
            if (adviceAllBeans.size() == 1) {
                AdviceAllBean adviceAllBean = adviceAllBeans.get(0);
                adviceAllBean.setGroupState("3");
                continue;
            }
            // adviceId holds the drugGroup of the bean before advice. It starts at a sentinel so
            // the first bean is not counted as continuing a run.
            String adviceId = "-1";
            AdviceAllBean advice = adviceAllBeans.get(0);
            // Each bean is classified by comparing its drugGroup with both neighbours: the same as
            // next and previous gives "2" (middle), the same as next only gives "0" (start), the
            // same as previous only gives "1" (end), and neither gives "3". For groups A, A, A, B
            // the first three beans become 0, 2, 1 here.
            for (int i = 1; i < adviceAllBeans.size(); i++) {
                AdviceAllBean adviceNext = adviceAllBeans.get(i);
                String adviceId1 = advice.getDrugGroup();
                String adviceId2 = adviceNext.getDrugGroup();
                if (adviceId1.equals(adviceId2)) {
                    if (adviceId.equals(adviceId1)) {
                        advice.setGroupState("2");
                    } else {
                        advice.setGroupState("0");
                    }
                } else {
                    if (adviceId.equals(adviceId1)) {
                        advice.setGroupState("1");
                    } else {
                        advice.setGroupState("3");
                    }
                }
                // Shifts the window one step: the current bean becomes the previous one and the
                // next bean becomes current.
                adviceId = adviceId1;
                advice = adviceNext;
            }
            // The last bean has no successor, so only the previous group decides: "1" if it closes
            // a run, "3" otherwise. In A, A, A, B the final B gets "3".
            if (adviceId.equals(advice.getDrugGroup())) {
                advice.setGroupState("1");
            } else {
                advice.setGroupState("3");
            }
        }
    }

    /**
     * Replaces only the group list; mapList and the stamped group states stay as they were, so a
     * new key shows children only if it is already a map key.
     */
    public void setKey(List<String> key) {
        this.key = key;
    }

    @Override
    public int getGroupCount() {
        return key == null ? 0 : key.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing map, a missing entry for the key and a null list all count as zero children.
        return mapList == null || mapList.get(key.get(groupPosition)) == null ? 0 : mapList.get(key.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return key.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Expects a position within getChildrenCount for a group whose map entry holds a list.
        return mapList.get(key.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, matching hasStableIds returning false, so they identify rows
        // only until the data changes.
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
        GroupHolder groupholder;
        // Inflates the header layout only when no recycled view is offered and caches its views in
        // a GroupHolder tag. Otherwise the tag from the earlier inflation is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_advice_all_long_parent, null);

            groupholder = new GroupHolder();
            groupholder.tv_item_advice_all_long_time = convertView.findViewById(R.id.tv_item_advice_all_long_time);
            groupholder.iv_item_advice_all_long_drop = convertView.findViewById(R.id.iv_item_advice_all_long_drop);
            convertView.setTag(groupholder);
        } else {
            groupholder = (GroupHolder) convertView.getTag();
        }
        // The arrow icon follows the expansion flag on every bind, since a recycled header may
        // have shown the other state.
        if (isExpanded) {
            groupholder.iv_item_advice_all_long_drop.setImageResource(R.drawable.annet_nav_up_grey_small);
        } else {
            groupholder.iv_item_advice_all_long_drop.setImageResource(R.drawable.annet_nav_down_grey_small);
        }
        // The header text is the key string itself.
        groupholder.tv_item_advice_all_long_time.setText(key.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        View resultView;
        // Uses the same holder pattern as the header: one inflation per new row, then the cached
        // ChildHolder is reused for recycled rows.
        if (convertView == null) {
            resultView = LayoutInflater.from(mContext).inflate(R.layout.item_advice_all_long_child, null);
            childHolder = new ChildHolder();
            childHolder.tv_item_advice_all_long_name = resultView.findViewById(R.id.tv_item_advice_all_long_name);
            childHolder.tv_item_advice_all_long_dosage = resultView.findViewById(R.id.tv_item_advice_all_long_dosage);
            childHolder.tv_item_advice_all_long_usage = resultView.findViewById(R.id.tv_item_advice_all_long_usage);
            childHolder.tv_item_advice_all_long_frequency = resultView.findViewById(R.id.tv_item_advice_all_long_frequency);
            childHolder.tv_item_advice_all_long_start_time = resultView.findViewById(R.id.tv_item_advice_all_long_start_time);
            childHolder.tv_item_advice_all_long_end_time = resultView.findViewById(R.id.tv_item_advice_all_long_end_time);
            childHolder.tv_item_advice_all_long_state = resultView.findViewById(R.id.tv_item_advice_all_long_state);
            childHolder.tv_forder_type = resultView.findViewById(R.id.tv_forder_type);
            childHolder.tv_remark = resultView.findViewById(R.id.tv_item_advice_all_long_remark);
            childHolder.v_start_line = resultView.findViewById(R.id.v_start_line);
            childHolder.v_mid_line = resultView.findViewById(R.id.v_mid_line);
            childHolder.v_end_line = resultView.findViewById(R.id.v_end_line);
            childHolder.tv_until = resultView.findViewById(R.id.tv_until);
            childHolder.tv_booking_time = resultView.findViewById(R.id.tv_booking_time);
            childHolder.tv_open_time = resultView.findViewById(R.id.tv_open_time);
            resultView.setTag(childHolder);
        } else {
            resultView = convertView;
            childHolder = (ChildHolder) resultView.getTag();
        }

        AdviceAllBean longBean = mapList.get(key.get(groupPosition)).get(childPosition);
        ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_name, longBean.getAdviceName());
        ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_dosage, longBean.getDosage());
        ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_usage, longBean.getUsage());
        ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_frequency, longBean.getFrequency());
        ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_start_time, longBean.getStartDate());
        ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_end_time, longBean.getEndDate());
        // The "until" label appears only when an end date exists, so a row without one shows just
        // the start date.
        if (StringUtil.StringisEmpty(longBean.getEndDate())) {
            childHolder.tv_until.setVisibility(View.GONE);
        } else {
            childHolder.tv_until.setVisibility(View.VISIBLE);
        }
        // Booking and open times are shown with a label prefix only when they are non-empty.
        // Otherwise GONE removes their space entirely.
        if (StringUtil.StringisEmpty(longBean.getScheduleTime())) {
            childHolder.tv_booking_time.setVisibility(View.GONE);
        } else {
            childHolder.tv_booking_time.setText(StringUtil.getResourcesStr(R.string.advice_booking_time) + longBean.getScheduleTime());
            childHolder.tv_booking_time.setVisibility(View.VISIBLE);
        }

        if (StringUtil.StringisEmpty(longBean.getOrderOpentime())) {
            childHolder.tv_open_time.setVisibility(View.GONE);
        } else {
            childHolder.tv_open_time.setText("开立时间：" + longBean.getOrderOpentime());
            childHolder.tv_open_time.setVisibility(View.VISIBLE);
        }
        String adviceState = longBean.getState();

        // INVISIBLE rather than GONE keeps the space of an empty order type or remark field, so
        // the row layout does not shift.
        if (longBean.getForderType().equals("")) {
            childHolder.tv_forder_type.setVisibility(View.INVISIBLE);
        } else {
            childHolder.tv_forder_type.setVisibility(View.VISIBLE);
            ViewTools.setTextViewText(childHolder.tv_forder_type, longBean.getForderType());
        }
        if (longBean.getRemark().equals("")) {
            childHolder.tv_remark.setVisibility(View.INVISIBLE);
        } else {
            childHolder.tv_remark.setVisibility(View.VISIBLE);
            ViewTools.setTextViewText(childHolder.tv_remark, longBean.getRemark());
        }
        // When getForderStat is true the status comes ready-made from the bean: the text from
        // getState1 and a background color parsed from getStateColor.
        if (longBean.getForderStat()) {
            ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_state, longBean.getState1());
            int color;
            try {
                color = Color.parseColor(longBean.getStateColor());
            } catch (IllegalArgumentException e) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so a malformed color falls back to this fixed green.
                color = Color.parseColor("#008B00");
            }
            childHolder.tv_item_advice_all_long_state.setBackgroundColor(color);
        } else {
            // Otherwise getState is interpreted. The numeric codes "0", "1" and "2" map to string
            // resources and their own background shapes; any other number gets a white background
            // and a fixed text.
            if (StringUtil.isNumeric(adviceState)) {
                if ("0".equals(adviceState)) {
                    childHolder.tv_item_advice_all_long_state.setBackgroundResource(R.drawable.shape_advice_make_state0);
                    ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_state, StringUtil.getResourcesStr(R.string.executing));
                } else if ("1".equals(adviceState)) {
                    childHolder.tv_item_advice_all_long_state.setBackgroundResource(R.drawable.shape_advice_make_state1);
                    ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_state, StringUtil.getResourcesStr(R.string.executed));
                } else if ("2".equals(adviceState)) {
                    childHolder.tv_item_advice_all_long_state.setBackgroundResource(R.drawable.shape_advice_make_state2);
                    ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_state, StringUtil.getResourcesStr(R.string.execute_stop));
                } else {
                    childHolder.tv_item_advice_all_long_state.setBackgroundResource(R.drawable.shape_advice_make_white);
                    ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_state, "未知");
                }
            } else if (StringUtil.isChinese(adviceState)) {
                // A state accepted by isChinese is shown as its own text. Only the background is
                // chosen, by exact string match in the chain below; it is white when nothing
                // matches, and several states share a color.
                int stateColor = R.drawable.shape_advice_make_white;
                if ("\u65B0\u5F00".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_green;
                } else if ("\u5BA1\u6838".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_blue;
                } else if ("\u6267\u884C".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_yellow;
                } else if ("\u4F5C\u5E9F".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_red;
                } else if ("\u9884\u505C\u6B62".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_purple;
                } else if ("\u6267\u884C\u4E2D".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_green;
                } else if ("\u5DF2\u6267\u884C".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_grey;
                } else if ("\u5DF2\u505C\u6B62".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_grey;
                } else if ("\u672A\u786E\u5B9A".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_yellow;
                } else if ("\u672A\u6267\u884C".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_yellow;
                } else if ("\u5DF2\u5E9F\u9664".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_red;
                } else if ("\u6709\u6548".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_green;
                } else if ("\u5F85\u5BA1".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_grey;
                } else if ("\u5DF2\u505C".equals(adviceState)) {
                    stateColor = R.drawable.shape_advice_make_grey;
                }
                childHolder.tv_item_advice_all_long_state.setBackgroundResource(stateColor);
                ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_state, adviceState);
            } else {
                // A state that is neither numeric nor accepted by isChinese clears the text, so a
                // recycled row does not keep the previous status.
                childHolder.tv_item_advice_all_long_state.setBackgroundResource(R.drawable.shape_advice_make_white);
                ViewTools.setTextViewText(childHolder.tv_item_advice_all_long_state, "");
            }
        }
        // The group state stamped in groupDrugList picks which of the three connector lines is
        // visible. "3" or any other value hides all three. All three are set on every bind because
        // rows are recycled.
        String groupState = longBean.getGroupState();
        if ("0".equals(groupState)) {
            childHolder.v_start_line.setVisibility(View.VISIBLE);
            childHolder.v_mid_line.setVisibility(View.GONE);
            childHolder.v_end_line.setVisibility(View.GONE);
        } else if ("1".equals(groupState)) {
            childHolder.v_start_line.setVisibility(View.GONE);
            childHolder.v_mid_line.setVisibility(View.GONE);
            childHolder.v_end_line.setVisibility(View.VISIBLE);
        } else if ("2".equals(groupState)) {
            childHolder.v_start_line.setVisibility(View.GONE);
            childHolder.v_mid_line.setVisibility(View.VISIBLE);
            childHolder.v_end_line.setVisibility(View.GONE);
        } else {
            childHolder.v_start_line.setVisibility(View.GONE);
            childHolder.v_mid_line.setVisibility(View.GONE);
            childHolder.v_end_line.setVisibility(View.GONE);
        }
        return resultView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false marks child rows as not selectable, so the list does not treat them as
        // selectable items.
        return false;
    }

    /**
     * Caches the header's views on its tag so findViewById runs only once per inflated header.
     */
    class GroupHolder {
        TextView tv_item_advice_all_long_time;
        ImageView iv_item_advice_all_long_drop;
    }

    /**
     * Holds every view a child row binds. The views are found once at inflation and reused across
     * recycled rows.
     */
    class ChildHolder {
        TextView tv_item_advice_all_long_name, tv_item_advice_all_long_dosage, tv_item_advice_all_long_usage, tv_item_advice_all_long_frequency,
                tv_item_advice_all_long_start_time, tv_item_advice_all_long_end_time, tv_item_advice_all_long_state, tv_forder_type, tv_remark;
        View v_start_line, v_end_line, v_mid_line;
        TextView tv_until, tv_booking_time, tv_open_time;
    }
}
