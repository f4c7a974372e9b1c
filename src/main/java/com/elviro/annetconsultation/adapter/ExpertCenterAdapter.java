/*
 * Feeds an expandable list of experts whose groups follow the order of key, each group's rows
 * coming from mapList under that key. Group rows show the key text. Child rows show an optional
 * department header, the face, the name and a selection mark, all driven by each bean's position
 * marker and select flag. Tapping a row either toggles selection or opens UserDetailActivity with
 * the bean, depending on needSelect. Selection lives both in the caller's selectMap, keyed by user
 * id, and in each bean's select flag, and every toggle reports the map size to the registered
 * OnSelectedListener.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.consultationcenterexpertlist.ConsultationCenterExpertListActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpertCenterAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    /**
     * Group data looked up through the strings in key; a key with no entry here counts as a group
     * with no children in getChildrenCount.
     */
    private final Map<String, List<ConsultationCenterExpertBean>> mapList;
    /**
     * Group order: group position i is key.get(i). setKey only swaps the list and does not
     * refresh, so callers need notifyDataSetChanged afterwards.
     */
    private List<String> key;
    /**
     * Shared with the activity and keyed by user id: the adapter puts and removes beans here, and
     * clears it in single-select mode, so the caller sees the same selection.
     */
    private final LinkedHashMap<String, Object> selectMap;
    private boolean isSingleSelect = false;//是否只能单选，默认是不可以单选的，也就是可以多选
    private boolean needSelect = false;//是否在头像前面显示选择框

    /**
     * Keeps the given map, key list and selection map by reference, so later changes made by the
     * activity show up on the next refresh.
     */
    public ExpertCenterAdapter(ConsultationCenterExpertListActivity mActivity, HashMap<String, List<ConsultationCenterExpertBean>> mMap, List<String> key, LinkedHashMap<String, Object> selectMap) {
        mContext = mActivity;
        mapList = mMap;
        this.key = key;
        this.selectMap = selectMap;
    }

    public List<String> getKey() {
        return key;
    }

    public void setKey(List<String> key) {
        this.key = key;
    }

    @Override
    public int getGroupCount() {
        return key == null ? 0 : key.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Resolves the group's list through its key, giving 0 when mapList has no entry for that
        // key.
        return mapList.get(key.get(i)) == null ? 0 : mapList.get(key.get(i)).size();
    }

    @Override
    public Object getGroup(int i) {
        return key.get(i);
    }

    @Override
    public Object getChild(int i, int j) {
        return mapList.get(key.get(i)).get(j);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int j) {
        return j;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        GroupHolder groupHolder;
        if (view != null && view.getTag(groupPosition) != null) {
            groupHolder = (GroupHolder) view.getTag(groupPosition);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_org_friends_parent,
                    null);
            groupHolder = new GroupHolder();
            groupHolder.tv_item_org_friends_parent = view.findViewById(R.id.tv_item_org_friends_parent);
            view.setTag(groupPosition);
        }
        // The ♥ key is displayed as an up arrow, and any other key is shown trimmed.
        String temp = key.get(groupPosition).trim();
        if ("♥".equals(temp)) {
            temp = "↑";
        }
        groupHolder.tv_item_org_friends_parent.setText(temp);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        ChildHolder childHolder;
        if (view != null && view.getTag(childPosition) != null) {
            childHolder = (ChildHolder) view.getTag(childPosition);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_org_friends_child, null);
            childHolder = new ChildHolder();
            childHolder.ll_org_friend_item = view.findViewById(R.id.ll_org_friend_item);
            childHolder.rl_org_friends_child_dept_name = view.findViewById(R.id.rl_org_friends_child_dept_name);
            childHolder.tv_item_org_friends_dept_name = view.findViewById(R.id.tv_item_org_friends_dept_name);
            childHolder.iv_is_select = view.findViewById(R.id.iv_is_select);
            childHolder.iv_org_friends_face = view.findViewById(R.id.iv_org_friends_face);
            childHolder.tv_item_org_friend_name = view.findViewById(R.id.tv_item_org_friend_name);
            childHolder.tv_right_person_summary = view.findViewById(R.id.tv_right_person_summary);
            childHolder.v_org_friend_lines = view.findViewById(R.id.v_org_friend_lines);
            childHolder.v_org_dept_name_top_lines = view.findViewById(R.id.v_org_dept_name_top_lines);
            view.setTag(childPosition);
        }
        final ConsultationCenterExpertBean mBean = mapList.get(key.get(groupPosition)).get(childPosition);
        // A null bean returns the row without binding any text, images or click handlers.
        if (mBean == null) {
            return view;
        }
        // Only rows marked first or onlyFirst carry the department header, so the name appears
        // once above that row. A department named ♥ gets the default department text but keeps the
        // header hidden.
        if ("first".equals(mBean.getPosition()) || "onlyFirst".equals(mBean.getPosition())) {
            childHolder.rl_org_friends_child_dept_name.setVisibility(View.VISIBLE);
            String deptName = mBean.getDepartmentName().trim();
            if ("♥".equals(deptName)) {
                deptName = StringUtil.getResourcesStr(R.string.default_dept);
                childHolder.rl_org_friends_child_dept_name.setVisibility(View.GONE);
            }
            ViewTools.setTextViewText(childHolder.tv_item_org_friends_dept_name, deptName);
        } else {
            childHolder.rl_org_friends_child_dept_name.setVisibility(View.GONE);
        }

        // The divider under the row is hidden when the marker is onlyFirst or last, and shown for
        // any other marker, including first or none.
        if ("onlyFirst".equals(mBean.getPosition()) || "last".equals(mBean.getPosition())) {
            childHolder.v_org_friend_lines.setVisibility(View.GONE);
        } else {
            childHolder.v_org_friend_lines.setVisibility(View.VISIBLE);
        }

        // The line above the header is hidden for the first child of each group and shown for
        // every later child.
        if (childPosition == 0) {
            childHolder.v_org_dept_name_top_lines.setVisibility(View.GONE);
        } else {
            childHolder.v_org_dept_name_top_lines.setVisibility(View.VISIBLE);
        }

        // The check image follows the bean's own select flag, not selectMap, so both have to be
        // kept in step. The mark is hidden entirely unless needSelect is on.
        childHolder.iv_is_select.setImageResource(mBean.isSelect() ? R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey);
        childHolder.iv_is_select.setVisibility(needSelect ? View.VISIBLE : View.GONE);
        ViewTools.showImage(mBean.getFaceUrl(), childHolder.iv_org_friends_face, R.drawable.annet_chat_male);
        // Falls back to the user id when the trimmed name is empty.
        String nameShow = mBean.getName().trim();
        if (StringUtil.StringisEmpty(nameShow)) {
            nameShow = mBean.getUserId().trim();
        }
        ViewTools.setTextViewText(childHolder.tv_item_org_friend_name, nameShow);
        final ChildHolder finalChildHolder = childHolder;
        // A new listener is built on each bind and captures this row's bean and holder, so clicks
        // act on the bean the row currently shows.
        ItemClickListener itemClickListener = new ItemClickListener(mBean, finalChildHolder);
        childHolder.ll_org_friend_item.setOnClickListener(itemClickListener);
        childHolder.tv_right_person_summary.setOnClickListener(itemClickListener);
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    public void setSingleSelect(boolean singleSelect) {
        isSingleSelect = singleSelect;
    }

    public void setNeedSelect(boolean needSelect) {
        this.needSelect = needSelect;
    }

    class GroupHolder {
        TextView tv_item_org_friends_parent;
    }

    class ChildHolder {
        LinearLayout ll_org_friend_item;
        RelativeLayout rl_org_friends_child_dept_name;
        TextView tv_item_org_friends_dept_name;
        ImageView iv_is_select;
        ImageView iv_org_friends_face;
        TextView tv_item_org_friend_name;
        TextView tv_right_person_summary;
        View v_org_friend_lines;
        View v_org_dept_name_top_lines;
    }

    /**
     * Passes the bean itself as the user extra, with userBeanType set to
     * ConsultationCenterExpertBean to name its class.
     */
    private void gotoSummary(ConsultationCenterExpertBean mBean) {
        Intent intent = new Intent(mContext, UserDetailActivity.class);
        intent.putExtra("user", mBean);
        intent.putExtra("userBeanType", "ConsultationCenterExpertBean");
        mContext.startActivity(intent);
    }

    /**
     * Toggles selection for one expert by user id, and beans without a user id are logged and
     * ignored. In single-select mode clearSelect first empties selectMap and every bean flag.
     * Adding B after A therefore leaves only B selected, and tapping the selected A leaves nothing
     * selected. The tapped row's image is set directly, then the listener gets the new count.
     */
    private void selectBean(ConsultationCenterExpertBean mBean, ChildHolder ch) {
        String identify = mBean.getUserId();
        if (StringUtil.StringisEmpty(identify)) {
            LogUtil.info(ExpertCenterAdapter.class, "selectBean ---- StringUtil.StringisEmpty(identify)");
            return;
        }
        if (selectMap.containsKey(identify)) {
            //已经选择了，直接删掉
            clearSelect(isSingleSelect);
            selectMap.remove(identify);
            mBean.setSelect(false);
            ch.iv_is_select.setImageResource(R.drawable.annet_check_circle_grey);
        } else {
            clearSelect(isSingleSelect);
            selectMap.put(identify, mBean);
            mBean.setSelect(true);
            ch.iv_is_select.setImageResource(R.drawable.annet_general_check_blue);
        }
        noticeSelectNum();
    }

    /**
     * Does nothing in multi-select mode. In single-select mode it clears the map, resets the flag
     * of every bean in every group, and refreshes the whole list so other rows lose their check
     * marks.
     */
    private void clearSelect(boolean singleSelect) {
        if (singleSelect) {
            selectMap.clear();
            for (Map.Entry<String, List<ConsultationCenterExpertBean>> entry : mapList.entrySet()) {
                List<ConsultationCenterExpertBean> value = entry.getValue();
                for (ConsultationCenterExpertBean bean : value) {
                    bean.setSelect(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    private OnSelectedListener onSelectedListener;

    /**
     * Reports the current number of selected entries, for example 1 after any pick in
     * single-select mode.
     */
    private void noticeSelectNum() {
        if (onSelectedListener != null && selectMap != null) {
            onSelectedListener.OnSelectChange(selectMap.size());
        }
    }

    public void setOnCheckedListener(OnSelectedListener mListener) {
        this.onSelectedListener = mListener;
    }

    public interface OnSelectedListener {
        void OnSelectChange(int selectSize);
    }

    private class ItemClickListener implements View.OnClickListener {
        private final ConsultationCenterExpertBean mBean;
        private final ChildHolder ch;

        public ItemClickListener(ConsultationCenterExpertBean person, ChildHolder ch) {
            this.mBean = person;
            this.ch = ch;
        }

        @Override
        public void onClick(View view) {
            int i = view.getId();
            // The row toggles selection only when needSelect is on, and otherwise opens details.
            // The summary text opens details in both modes.
            if (i == R.id.ll_org_friend_item) {
                if (needSelect) {
                    selectBean(mBean, ch);
                } else {
                    gotoSummary(mBean);
                }
            } else if (i == R.id.tv_right_person_summary) {
                gotoSummary(mBean);
            }

        }
    }

}
