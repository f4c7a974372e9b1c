/*
 * Backs an expandable contact list of organisation staff. Group headers come from the ordered key
 * list, and each group's rows come from mapList under that key. getChildView binds one
 * OrgFriendBean per row: it derives the department header and divider visibility from the bean's
 * position marker and syncs its select flag from selectMap. A row tap goes to gotoUserDetail,
 * which toggles the person in selectMap (multi-select), keeps at most one entry (single-select) or
 * opens UserDetailActivity; a summary tap opens the same activity in summary mode. Selection
 * changes report selectMap's size through OnSelectedListener when one is set.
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
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织机构人员的通讯录
 *
 * 说明：本适配器有两种用法：
 * 1、选择模式（isSelectGroupMember为true），会构造一个空的selectMap，点击条目时修改selectMap并切换勾选图片，
 *   通过OnSelectedListener通知外界已选择的人数；
 * 2、非选择模式，点击条目则跳转查看医生详情
 */

public class AddressOrgFriendsAdapter extends BaseExpandableListAdapter {

    /**
     * Rows per group, looked up by the strings in key; a key with no entry yields zero children in
     * getChildrenCount.
     */
    private Map<String, List<OrgFriendBean>> mapList;
    private boolean isSelectGroupMember = false; //通讯录用于选择群成员时，本变量设为true
    /**
     * Checked in gotoUserDetail before isSelectGroupMember, so it takes precedence there; its
     * branch uses selectMap, which the constructors build only when isSelectGroupMember is true.
     */
    private boolean isSingleSelect = false; // 单选模式
    /**
     * Keyed by userId with the bean as value, and insertion order records the order people were
     * picked. setSelectMap swaps in the caller's map, which clicks then change directly.
     */
    private LinkedHashMap<String, Object> selectMap;//已选择的人，默认为空，选择模式下才会构造
    /**
     * Ordered group keys: their count is the group count and their order is the display order.
     */
    private List<String> key;
    private final Context mContext;
    private OnSelectedListener onSelectedListener;
    private String hospitalName;// 单位名称，会设置到每个条目的人员中

    /**
     * 通讯录被利用于选择群成员模式,会构造出一个空的selectMap
     *
     * @param mContext 即加载本adapter的活动的上下文实体
     * @param mapList  存外Map，一个Arraylist,及其一个key，供轻松实现分组展示；
     * @param key      存放Map中的key值的list,从而让adapter真实知道 要有多少分组和每个分组要展示的title
     */
    public AddressOrgFriendsAdapter(Context mContext, Map<String, List<OrgFriendBean>> mapList, List<String> key, boolean isSelectGroupMember) {
        // Selection mode only when isSelectGroupMember is true. This constructor leaves
        // hospitalName null, and bound beans then keep their own org name.
        this.mContext = mContext;
        this.mapList = mapList;
        this.key = key;
        this.isSelectGroupMember = isSelectGroupMember;
        if (isSelectGroupMember) {
            selectMap = new LinkedHashMap<>();
        }
    }

    /**
     * Same as the first constructor but also sets hospitalName, which getChildView writes into
     * every bound bean; single-select stays off.
     */
    public AddressOrgFriendsAdapter(Context mContext, Map<String, List<OrgFriendBean>> mapList, List<String> key, boolean isSelectGroupMember, String hospitalName) {
        this.mContext = mContext;
        this.mapList = mapList;
        this.key = key;
        this.isSelectGroupMember = isSelectGroupMember;
        this.hospitalName = hospitalName;
        if (isSelectGroupMember) {
            selectMap = new LinkedHashMap<>();
        }
    }

    /**
     * 通讯录被利用于选择群成员模式,会构造出一个空的selectMap
     * @param mContext 即加载本adapter的活动的上下文实粒
     * @param mapList  存一个Arraylist,及其一个key,供轻松实现分组展示；
     * @param key      存放Map中的key值的list,从而让adapter真实知道 有多少分组和每个分组的title
     * @param isSelectGroupMember 本变量用于自动构造selectMap
     * @param isSingleSelect 是否单选
     */
    public AddressOrgFriendsAdapter(Context mContext, Map<String, List<OrgFriendBean>> mapList, List<String> key, boolean isSelectGroupMember, boolean isSingleSelect, String hospitalName) {
        // The only constructor that can turn on isSingleSelect; pass isSelectGroupMember as true
        // with it so that selectMap exists for the single-select branch of gotoUserDetail.
        this.mContext = mContext;
        this.mapList = mapList;
        this.key = key;
        this.isSelectGroupMember = isSelectGroupMember;
        this.isSingleSelect = isSingleSelect;
        this.hospitalName = hospitalName;
        if (isSelectGroupMember) {
            selectMap = new LinkedHashMap<>();
        }
    }

    public Map<String, List<OrgFriendBean>> getMapList() {
        return mapList;
    }

    public void setMapList(Map<String, List<OrgFriendBean>> mapList) {
        this.mapList = mapList;
    }

    public List<String> getKey() {
        return key;
    }

    public void setKey(List<String> key) {
        this.key = key;
    }

    /**
     * 获取分组数量
     */
    @Override
    public int getGroupCount() {
        // A null key list reports zero groups; the other group methods index key directly and
        // assume it is set.
        return key == null ? 0 : key.size();
    }

    /**
     * 获取下级条目数量
     * 该分组没有数据时为0
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks the group's list up twice; a key with no list counts as empty rather than failing.
        return mapList.get(key.get(groupPosition)) == null ? 0 : mapList.get(key.get(groupPosition)).size();
    }

    /**
     * 返回字符串类型的key
     */
    @Override
    public Object getGroup(int groupPosition) {
        return key.get(groupPosition);
    }

    /**
     * 获取子条目的数据
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mapList.get(key.get(groupPosition)).get(childPosition);
    }

    /**
     * 获取条目id
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 获取子条目条目id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only the position inside the group, so they repeat across groups;
        // hasStableIds returns false accordingly.
        return childPosition;
    }

    /**
     * 条目id是否固定不变
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    class GroupHolder {
        TextView tv_item_org_friends_parent;
    }

    /**
     * 设置分组的数据
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder groupHolder;

        // A new row and holder are built when there is no recycled view or getTag under
        // groupPosition returns nothing; otherwise the holder is read back from that tag.
        if (convertView == null || convertView.getTag(groupPosition) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_org_friends_parent, null);

            groupHolder = new GroupHolder();
            groupHolder.tv_item_org_friends_parent = (TextView) convertView.findViewById(R.id.tv_item_org_friends_parent);

            convertView.setTag(groupPosition);
        } else {
            groupHolder = (GroupHolder) convertView.getTag(groupPosition);
        }

        String groupName = key.get(groupPosition).trim();
        // Keys are trimmed before display, and the ♥ key is shown as ↑ instead of its own text.
        if ("♥".equals(groupName)) {
            groupName = "↑";
        }

        groupHolder.tv_item_org_friends_parent.setText(groupName);

        return convertView;
    }

    class ChildHolder {
        LinearLayout ll_org_friend_item;
        RelativeLayout rl_org_friends_child_dept_name;
        TextView tv_item_org_friends_dept_name;
        ImageView iv_org_friends_face;
        TextView tv_item_org_friend_name;
        TextView tv_right_person_summary;
        ImageView iv_is_select;
        ImageView iv_right_tip;
        View v_org_dept_name_top_lines;
        View v_org_friend_lines;
    }

    /**
     * 设置子条目的数据
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        long startTime = System.currentTimeMillis();
        ChildHolder childHolder;
        if (convertView == null || convertView.getTag(childPosition) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_org_friends_child, null);

            childHolder = new ChildHolder();

            childHolder.ll_org_friend_item = (LinearLayout) convertView.findViewById(R.id.ll_org_friend_item);

            childHolder.rl_org_friends_child_dept_name = (RelativeLayout) convertView.findViewById(R.id.rl_org_friends_child_dept_name);
            childHolder.tv_item_org_friends_dept_name = (TextView) convertView.findViewById(R.id.tv_item_org_friends_dept_name);
            childHolder.iv_is_select = (ImageView) convertView.findViewById(R.id.iv_is_select);
            childHolder.iv_org_friends_face = (ImageView) convertView.findViewById(R.id.iv_org_friends_face);
            childHolder.iv_right_tip = (ImageView) convertView.findViewById(R.id.iv_right_tip);
            childHolder.tv_item_org_friend_name = (TextView) convertView.findViewById(R.id.tv_item_org_friend_name);
            childHolder.tv_right_person_summary = (TextView) convertView.findViewById(R.id.tv_right_person_summary);
            childHolder.v_org_friend_lines = convertView.findViewById(R.id.v_org_friend_lines);
            childHolder.v_org_dept_name_top_lines = convertView.findViewById(R.id.v_org_dept_name_top_lines);

            convertView.setTag(childPosition);
        } else {
            childHolder = (ChildHolder) convertView.getTag(childPosition);
        }


        // Same lookup as getChild; a null entry returns the recycled row unchanged, still showing
        // what it was last bound to.
        OrgFriendBean tempBean = mapList.get(key.get(groupPosition)).get(childPosition);
        if (tempBean == null) {
            return convertView;
        }
        // When hospitalName is set, this overwrites the bean's org name on every bind, so a bean
        // carries hospitalName once it has been shown.
        if (hospitalName != null) {
            tempBean.setOrgName(hospitalName);
        }
        // Must run before isSelect is read below: it resets the bean's flag from selectMap, so a
        // stale flag left by an earlier click or by setSelectMap is corrected on every bind.
        haveSelect(childHolder, tempBean);

        if ("first".equals(tempBean.getPosition()) || "onlyFirst".equals(tempBean.getPosition())) {//处于用户所在科室的“第一人”位置，则显示科室名称；
            childHolder.rl_org_friends_child_dept_name.setVisibility(View.VISIBLE);
            String deptNameStr = tempBean.getDeptName().trim();
            // A ♥ department is handled like the ♥ group key: the header is hidden, so the default
            // department text set just after is not seen.
            if ("♥".equals(deptNameStr)) {
                deptNameStr = StringUtil.getResourcesStr(R.string.default_dept);
                childHolder.rl_org_friends_child_dept_name.setVisibility(View.GONE);
            }
            ViewTools.setTextViewText(childHolder.tv_item_org_friends_dept_name, deptNameStr);
        } else {
            childHolder.rl_org_friends_child_dept_name.setVisibility(View.GONE);
        }
        // Example: a one-person department marked onlyFirst shows the header and hides the
        // divider, first shows both, and last shows neither. Any other value, null included, hides
        // the header and keeps the divider.
        if (("onlyFirst".equals(tempBean.getPosition())) || ("last".equals(tempBean.getPosition()))) {//处于用户所在科室的“唯一一人或者最后一个人”，则隐藏划线
            childHolder.v_org_friend_lines.setVisibility(View.GONE);
        } else{
            childHolder.v_org_friend_lines.setVisibility(View.VISIBLE);
        }

        // The line above the row is hidden only for the first row of a group.
        if (childPosition == 0) {
            childHolder.v_org_dept_name_top_lines.setVisibility(View.GONE);
        } else {
            childHolder.v_org_dept_name_top_lines.setVisibility(View.VISIBLE);
        }

        // Select mode shows the checkbox and hides the right-hand arrow, and normal mode does the
        // reverse.
        childHolder.iv_is_select.setVisibility(isSelectGroupMember ? View.VISIBLE : View.GONE);
        childHolder.iv_right_tip.setVisibility(isSelectGroupMember ? View.GONE : View.VISIBLE);

        childHolder.iv_is_select.setImageResource(tempBean.isSelect()?
                R.drawable.annet_general_check_blue: R.drawable.annet_check_circle_grey);

        //展示头像
        ViewTools.showImage(tempBean.getHeadIconUrl(), childHolder.iv_org_friends_face, R.drawable.annet_chat_male);

        // When StringUtil.StringisEmpty reports the trimmed name empty, for example a name of
        // spaces only, the trimmed userId is shown instead.
        String userNameStr = tempBean.getName().trim();
        if(StringUtil.StringisEmpty(userNameStr)){
            userNameStr = tempBean.getUserId().trim();
        }
        ViewTools.setTextViewText(childHolder.tv_item_org_friend_name, userNameStr);

        // A new listener is made on each bind so that it captures this row's current bean and
        // holder. The row and the summary text share it, and onClick tells them apart by view id.
        ItemClickListener itemClickListener = new ItemClickListener(tempBean, childHolder);
        childHolder.ll_org_friend_item.setOnClickListener(itemClickListener);
        childHolder.tv_right_person_summary.setOnClickListener(itemClickListener);

        return convertView;
    }

    /**
     * 根据已选择的列表，确定以下该item是否被选过
     * @param orgFriendBean 新对象，只需要判断是否存在于已选择的人仓里面
     */
    private void haveSelect(ChildHolder ch, OrgFriendBean orgFriendBean) {
        // 非选择模式下selectMap为空，视为未选择
        boolean selected = selectMap != null && selectMap.containsKey(orgFriendBean.getUserId());
        // The flag is written back to the bean so that the image choice in getChildView and later
        // clicks see the same state.
        orgFriendBean.setSelect(selected);
        ch.iv_is_select.setImageResource(
                selected ?
                        R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey);
    }

    /**
     * 子条目是否可选中
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable to the ExpandableListView; the actual taps are handled by
        // the listeners set in getChildView.
        return true;
    }

    /**
     * 点击一级条目打开二级条目时的操作
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /*========= 以下为实现点击事件的操作=================*/
    private class ItemClickListener implements View.OnClickListener {
        private final OrgFriendBean orgFriendBean;
        private final ChildHolder ch;

        ItemClickListener(OrgFriendBean orgFriendBean, ChildHolder ch) {
            this.orgFriendBean = orgFriendBean;
            this.ch = ch;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_org_friend_item:
                    gotoUserDetail(orgFriendBean, ch);
                    break;
                case R.id.tv_right_person_summary:
                    gotoSummary(orgFriendBean);
                    break;
                default:
                    break;
            }
        }
    }

    /*================以下是实现点击item对应动作=============*/

    /**
     * 返回已选择的人
     */
    public LinkedHashMap<String, Object> getSelectMap() {
        // Returns the adapter's own map, which clicks keep changing. It is null unless select mode
        // was set in the constructor or setSelectMap was called.
        return selectMap;
    }

    /**
     * 提供让外界直接设置selectMap
     * 1.遍历map，对比每个OrgFriendBean，如果其中的id与selectMap重复就修改isSelect为true
     * 2.更新数据
     */
    public void setSelectMap(LinkedHashMap<String, Object> selectMap) {
        // The given map becomes the adapter's own, so later clicks change the caller's map too; it
        // must not be null, because its entries are read at once.
        this.selectMap = selectMap;
        List<String> selectList = new ArrayList<>();
        for (Map.Entry<String, Object> entry : selectMap.entrySet()) {
            selectList.add(entry.getKey());
        }
        // Only marks matching beans as selected and clears none. notifyDataSetChanged then rebinds
        // the visible rows, and haveSelect re-syncs each of them from selectMap.
        for (Map.Entry<String, List<OrgFriendBean>> entry : mapList.entrySet()) {
            List<OrgFriendBean> list = entry.getValue();
            updateSelectMap(list, selectList);
        }
        notifyDataSetChanged();
        noticeSelectNum();
    }

    /**
     * 得到指定组的所有成员，遍历出来并与selectUserId进行对比
     */
    private void updateSelectMap(List<OrgFriendBean> orgFriendBeanList, List<String> selectUserId) {
        // Nested scan of beans times selected ids, where break stops at a bean's first match.
        // Example: ids ["a","c"] with beans a, b and c set a and c to true and leave b as it was.
        for (OrgFriendBean orgFriendBean : orgFriendBeanList) {
            for (String userId : selectUserId) {
                if (orgFriendBean.getUserId().equals(userId)) {
                    orgFriendBean.setSelect(true);
                    break;
                }
            }
        }
    }

    private void gotoUserDetail(OrgFriendBean orgFriendBean, ChildHolder ch) {
        String identify = orgFriendBean.getUserId();
        // Tapping the selected person empties the map, and tapping anyone else replaces the entry,
        // so selectMap holds zero or one entry. The full refresh is needed because the previously
        // checked row keeps a stale image until haveSelect runs on it again.
        if (isSingleSelect) { /*  单选模式，只保留一个选中的人  */
            if (selectMap.containsKey(identify)) {
                selectMap.clear();
            } else {
                selectMap.clear();
                orgFriendBean.setSelect(true);
                selectMap.put(identify, orgFriendBean);
            }
            notifyDataSetChanged();
            noticeSelectNum();
        } else if (isSelectGroupMember) {/*  选择模式时，不查看详情，在通讯录页面改变状态    */
            // Multi-select toggles only this person and repaints only this row's image, so no full
            // refresh is needed.
            if (selectMap.containsKey(identify)) {
                selectMap.remove(identify);
                orgFriendBean.setSelect(false);
                ch.iv_is_select.setImageResource(R.drawable.annet_check_circle_grey);
            } else {
                selectMap.put(identify, orgFriendBean);
                orgFriendBean.setSelect(true);
                ch.iv_is_select.setImageResource(R.drawable.annet_general_check_blue);
            }
            noticeSelectNum();
        } else {/*常规模式下，点击条目则到详情页   */
            // The bean travels as an Intent extra, so OrgFriendBean has to be Parcelable or
            // Serializable.
            Intent intent = new Intent(mContext, UserDetailActivity.class);
            intent.putExtra("user", orgFriendBean);
            intent.putExtra("userBeanType", "OrgFriendBean");
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens the same detail screen, but the userBeanType extra tells it to show only the summary.
     */
    private void gotoSummary(OrgFriendBean orgFriendBean) {
        Intent intent = new Intent(mContext, UserDetailActivity.class);
        intent.putExtra("user", orgFriendBean);
        intent.putExtra("userBeanType", "OnlyShowSummary");
        mContext.startActivity(intent);
    }

    private void noticeSelectNum() {
        // Sends nothing when no listener is set or selectMap was never created. Example: after
        // picking two people and removing one, the listener receives 1.
        if (null != onSelectedListener && null != selectMap) {
            /*  告诉外界已更新多少个人被选择了 */
            onSelectedListener.OnSelectChange(selectMap.size());
        }
    }

    /**
     * 供选择后链接到selectMap count变化通知器
     */
    public interface OnSelectedListener {
        /**
         * Receives the number of people now in selectMap.
         */
        void OnSelectChange(int count);
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnCheckedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }
}
