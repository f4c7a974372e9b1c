/*
 * Feeds an expandable contact list grouped by section keys: key sets the group order, and mapList
 * maps each key to that group's UserBaseInfoBean rows. Some children are sentinel entries,
 * recognised by fixed userId strings such as BlankSpace, NewFriends and GroupChat, which draw a
 * fixed icon and open a fixed screen. In group-member selection mode a row tap toggles the bean's
 * select flag and its entry in selectMap, then reports the count to OnSelectedListener. Otherwise
 * a tap opens the matching screen, or for an ordinary user looks the user up through
 * searchNetFriend and opens UserDetailActivity.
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
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.DoctorUnionActivity;
import com.elviro.annetconsultation.activity.MyGroupActivity;
import com.elviro.annetconsultation.activity.NewFriendActivity;
import com.elviro.annetconsultation.activity.OrganizationFriendsActivity;
import com.elviro.annetconsultation.activity.consultationcenterlist.ConsultationCenterListActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.tencent.IMUserInfoHelper;
import com.elviro.annetconsultation.tools.CommandTools;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddressBookAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    /**
     * Maps a group key to its child rows. A key with no entry counts as zero children in
     * getChildrenCount, but getChild and getChildView expect a list to exist for every key.
     */
    private Map<String, List<UserBaseInfoBean>> mapList;
    /**
     * Group order used by every position lookup; a null list gives zero groups.
     */
    private List<String> key;
    private boolean isSelectGroupMember = false;//是否选择群聊成员
    /**
     * Selected beans keyed by userId, kept in click order. The constructor creates it only when
     * isSelectGroupMember is true, so outside that mode it stays null unless setSelectMap supplies
     * one.
     */
    private LinkedHashMap<String, Object> selectMap;//保存选择出来的对象
    private OnSelectedListener onSelectedListener;
    /**
     * Read only when a row is clicked, so setSingleSelectMode takes effect on the next tap without
     * a rebind.
     */
    private boolean isSingleSelect = false;//是否是单选

    /**
     * The map and key list are kept by reference, so changes the caller makes to them appear on
     * the next refresh.
     */
    public AddressBookAdapter(Context mContext, Map<String, List<UserBaseInfoBean>> mapList, List<String> key, boolean isSelectGroupMember) {
        this.mContext = mContext;
        this.mapList = mapList;
        this.key = key;
        this.isSelectGroupMember = isSelectGroupMember;
        if (isSelectGroupMember) {
            selectMap = new LinkedHashMap<>();
        }
    }

    public Map<String, List<UserBaseInfoBean>> getMapList() {
        return mapList;
    }

    /**
     * Replacing the map here does not refresh the list; the caller has to call
     * notifyDataSetChanged afterwards, and the same holds for setKey.
     */
    public void setMapList(Map<String, List<UserBaseInfoBean>> mapList) {
        this.mapList = mapList;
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
    public int getChildrenCount(int groupPosition) {
        // Looks up the group's list through its key; a missing list counts as zero children.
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
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since the first child of every group has id 0, which is
        // consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;

        if (convertView != null && convertView.getTag(groupPosition) != null) {
            groupHolder = (GroupHolder) convertView.getTag(groupPosition);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contacts_group_item, null);
            groupHolder = new GroupHolder();

            groupHolder.tv_group_name = convertView.findViewById(R.id.tv_group_name);
            convertView.setTag(groupPosition);
        }
        // The trimmed key picks the header: "♥" hides it, "★" shows an up arrow, and any other
        // key, for example "A", is shown as it is.
        String sortName = key.get(groupPosition).trim();
        if ("♥".equals(sortName)) {//不显示分组标题
            groupHolder.tv_group_name.setVisibility(View.GONE);
        } else if ("★".equals(sortName)) {//置顶分组
            groupHolder.tv_group_name.setVisibility(View.VISIBLE);
            ViewTools.setTextViewText(groupHolder.tv_group_name, "↑");
        } else {
            groupHolder.tv_group_name.setVisibility(View.VISIBLE);
            ViewTools.setTextViewText(groupHolder.tv_group_name, sortName);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView != null && convertView.getTag(childPosition) != null) {
            childHolder = (ChildHolder) convertView.getTag(childPosition);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contacts_child_item, null);
            childHolder = new ChildHolder();
            childHolder.ll_net_friend_item = convertView.findViewById(R.id.ll_net_friend_item);
            childHolder.iv_is_select = convertView.findViewById(R.id.iv_is_select);
            childHolder.iv_net_friends_face = convertView.findViewById(R.id.iv_net_friends_face);
            childHolder.iv_item_new_friend_notice = convertView.findViewById(R.id.iv_item_new_friend_notice);
            childHolder.tv_item_net_friend_name = convertView.findViewById(R.id.tv_item_net_friend_name);
            childHolder.v_net_friend_lines = convertView.findViewById(R.id.v_net_friend_lines);

            convertView.setTag(childPosition);
        }
        // Sentinel userIds choose a fixed icon below. Any other id is treated as a real user,
        // whose avatar is loaded from getHeadIconUrl with the male chat icon as fallback.
        UserBaseInfoBean tempBean = mapList.get(key.get(groupPosition)).get(childPosition);
        String userId = tempBean.getUserId();
        //是否为空白占位项
        boolean isBlankSpace = "BlankSpace".equals(userId);
        if (isBlankSpace) {//空白占位项,设置占位高度
            ViewGroup.LayoutParams layoutParams = childHolder.ll_net_friend_item.getLayoutParams();
            // The placeholder row gets a fixed height of 34dp converted to pixels and hides its
            // avatar, name, notice and divider, leaving an empty gap.
            layoutParams.height = CommandTools.dip2px(mContext, 34);
            childHolder.ll_net_friend_item.setLayoutParams(layoutParams);
            childHolder.iv_net_friends_face.setVisibility(View.GONE);
            childHolder.tv_item_net_friend_name.setVisibility(View.GONE);
            childHolder.iv_item_new_friend_notice.setVisibility(View.GONE);
            childHolder.v_net_friend_lines.setVisibility(View.GONE);

        } else if ("NewFriends".equals(userId)) {//新好友
            childHolder.iv_net_friends_face.setImageResource(R.drawable.annet_contact_new_add);
            // The notice badge follows the bean's notice flag and is hidden when the flag is
            // false.
            childHolder.iv_item_new_friend_notice.setVisibility(tempBean.isNotice() ? View.VISIBLE : View.GONE);
        } else if ("GroupChat".equals(userId)) {//群聊
            childHolder.iv_net_friends_face.setImageResource(R.drawable.annet_contacts_groups);
        } else if ("OrgFriends".equals(userId)) {//机构好友
            childHolder.iv_net_friends_face.setImageResource(R.drawable.annet_contart_hospital_friends);
        } else if ("ExpertDoctors".equals(userId)) {//专家医生
            childHolder.iv_net_friends_face.setImageResource(R.drawable.annet_contart_cec_xxhdpi);
        } else if ("AnnetCustomService".equals(userId)) {//客服
            childHolder.iv_net_friends_face.setImageResource(R.drawable.annet_contart_customer_service);
        } else if ("SelectConsultationMember".equals(userId)) {//选择会诊成员
            childHolder.iv_net_friends_face.setImageResource(R.drawable.annet_contacts_groups);
        } else {
            ViewTools.showImage(tempBean.getHeadIconUrl(), childHolder.iv_net_friends_face, R.drawable.annet_chat_male);
        }
        // The divider is hidden under the last child of each group and under placeholder rows.
        childHolder.v_net_friend_lines.setVisibility(isLastChild || isBlankSpace ? View.GONE : View.VISIBLE);//分切线

        //设置显示名称
        String name = tempBean.getSortName().trim();
        // Falls back to the trimmed userId when the trimmed sort name is empty.
        if (StringUtil.StringisEmpty(name)) {
            name = tempBean.getUserId().trim();
        }
        ViewTools.setTextViewText(childHolder.tv_item_net_friend_name, name);
        //设置是否选中
        childHolder.iv_is_select.setVisibility(isSelectGroupMember ? View.VISIBLE : View.GONE);
        // The check icon follows the bean's own select flag, which the click handler keeps in step
        // with selectMap.
        childHolder.iv_is_select.setImageResource(tempBean.isSelect() ? R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey);

        //设置点击监听
        ItemClickListener listener = new ItemClickListener(tempBean, childHolder);
        // A new listener is made on every bind and captures this row's bean and holder, so a
        // recycled view acts on the bean it currently shows.
        childHolder.ll_net_friend_item.setOnClickListener(listener);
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

    public LinkedHashMap<String, Object> getSelectMap() {
        return selectMap;
    }

    public void setSelectMap(LinkedHashMap<String, Object> selectMap) {
        this.selectMap = selectMap;
    }

    /**
     * 获取联系人列表
     */
    public List<UserBaseInfoBean> getContacts() {
        // Flattens every group's list, sentinel and placeholder entries included, in the map's
        // iteration order.
        List<UserBaseInfoBean> beans = new ArrayList<>();
        for (Map.Entry<String, List<UserBaseInfoBean>> entry : mapList.entrySet()) {
            beans.addAll(entry.getValue());
        }
        return beans;
    }

    public void setSingleSelectMode(boolean isSingle) {
        this.isSingleSelect = isSingle;
    }

    /**
     * 分组标题 holder
     */
    class GroupHolder {
        TextView tv_group_name;
    }

    /**
     * 联系人条目 holder
     */
    class ChildHolder {
        LinearLayout ll_net_friend_item;
        ImageView iv_is_select;
        ImageView iv_net_friends_face;
        ImageView iv_item_new_friend_notice;
        TextView tv_item_net_friend_name;
        View v_net_friend_lines;
    }

    /**
     * 点击监听事件，选择模式下切换选中状态，否则跳转界面
     */
    private class ItemClickListener implements View.OnClickListener {
        /**
         * The bean and holder of the row this listener was bound to.
         */
        private final UserBaseInfoBean bean;
        private final ChildHolder ch;

        public ItemClickListener(UserBaseInfoBean bean, ChildHolder ch) {
            this.bean = bean;
            this.ch = ch;
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // The listener is attached only to ll_net_friend_item, so this check passes for every
            // tap it receives.
            if (i == R.id.ll_net_friend_item) {
                String userId = bean.getUserId();
                if (isSelectGroupMember) {
                    // Selection is keyed by userId, so tapping a row that is already selected
                    // removes that id and shows the grey circle again.
                    if (selectMap.containsKey(userId)) {//修改map额样式
                        selectMap.remove(userId);
                        bean.setSelect(false);
                        ch.iv_is_select.setImageResource(R.drawable.annet_check_circle_grey);
                    } else {
                        if (isSingleSelect) {//是否单选
                            // Single-select mode empties selectMap and clears select on every bean
                            // except those with the tapped userId, then redraws all rows. With
                            // user A selected, tapping B leaves only B in the map and redraws A
                            // unchecked.
                            selectMap.clear();
                            for (Map.Entry<String, List<UserBaseInfoBean>> entry : mapList.entrySet()) {
                                List<UserBaseInfoBean> value = entry.getValue();
                                for (UserBaseInfoBean userBaseInfoBean : value) {
                                    String tempUserId = userBaseInfoBean.getUserId();
                                    if (userId.equals(tempUserId)) {
                                        continue;
                                    }
                                    userBaseInfoBean.setSelect(false);
                                }
                            }
                            //其他的全部更新
                            notifyDataSetChanged();
                        }
                        // The bean itself is stored as the value, so the owner reading selectMap
                        // gets the full user objects.
                        selectMap.put(userId, bean);
                        bean.setSelect(true);
                        ch.iv_is_select.setImageResource(R.drawable.annet_general_check_blue);
                    }
                    //回调已选人数
                    if (onSelectedListener != null) {
                        // Reports the map size after each toggle, for example 0 after deselecting
                        // the only selected member.
                        onSelectedListener.OnSelectChange(selectMap.size());
                    }
                } else {
                    if ("BlankSpace".equals(userId)) {
                        //空白占位项不处理
                    } else if ("NewFriends".equals(userId)) {//新好友

                        //点击查看新好友，全部设置为已阅读
                        SQLManager.getInstance().getIMSysMsgDB().updateIsRead();

                        Intent newFriendsIntent = new Intent(mContext, NewFriendActivity.class);
                        mContext.startActivity(newFriendsIntent);
                    } else if ("GroupChat".equals(userId)) {//群聊
                        Intent orgFriendsIntent = new Intent(mContext, MyGroupActivity.class);
                        mContext.startActivity(orgFriendsIntent);
                    } else if ("OrgFriends".equals(userId)) {//机构好友
                        Intent intentOrg = new Intent(mContext, OrganizationFriendsActivity.class);
                        mContext.startActivity(intentOrg);
                    } else if ("ExpertDoctors".equals(userId)) {//专家医生
                        Intent doctorUnionIntent = new Intent(mContext, DoctorUnionActivity.class);
                        mContext.startActivity(doctorUnionIntent);
                    } else if ("AnnetCustomService".equals(userId)) {//客服
                        //打开客服会话
                        Intent annetIntent = new Intent(mContext, ChatActivity.class);
                        annetIntent.putExtra("sessionType", 0);
                        // The customer-service chat opens as sessionType 0 with a fixed session
                        // id.
                        String annetServiceId = "200061";
                        annetIntent.putExtra("sessionId", annetServiceId);
                        mContext.startActivity(annetIntent);
                    } else if ("SelectConsultationMember".equals(userId)) {//选择会诊成员
                        // A new, empty map is passed, so the consultation list starts with nothing
                        // preselected; this local shadows the selectMap field.
                        LinkedHashMap<String, Object> selectMap = new LinkedHashMap<>();
                        Intent intentOrg = new Intent(mContext, ConsultationCenterListActivity.class);
                        Consultation consultation = new Consultation();
                        String orgCode = CachePatientData.getOrgCode();
                        // Without a cached org code the screen is not opened, and the user is
                        // asked to choose a patient first.
                        if (StringUtil.StringisEmpty(orgCode)) {
                            ToastUtil.showMessage("请先选择病人");
                            return;
                        }
                        // The org code travels inside a new Consultation object, and all four
                        // boolean extras are sent as false.
                        consultation.setOrgCode(CachePatientData.getOrgCode());
                        intentOrg.putExtra("isCreateGroup", false);
                        intentOrg.putExtra("isConsultation", false);
                        intentOrg.putExtra("isSingleSelect", false);
                        intentOrg.putExtra("needSelect", false);
                        intentOrg.putExtra("selectMap", selectMap);
                        intentOrg.putExtra("consultation", consultation);
                        mContext.startActivity(intentOrg);
                    } else {
                        // Every userId that is not a sentinel is treated as a real contact and
                        // looked up before its detail page opens.
                        searchNetFriend(bean);
                    }
                }
            }
        }
    }

    //查询用户信息并打开详情页，查询失败时直接显示已有信息
    private void searchNetFriend(UserBaseInfoBean bean) {
        if (bean == null) {
            LogUtil.info(AddressBookAdapter.class, "searchNetFriend ---- bean == null");
            return;
        }
        String userId = bean.getUserId();
        String phone = bean.getPhone();
        // An empty phone is sent as "" rather than null.
        IMUserInfoHelper.searchUser(userId, StringUtil.StringisEmpty(phone) ? "" : phone, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {

                // The success result is cast to UserBaseInfoBean, so searchUser has to deliver
                // that type to this callback.
                UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) object;
                Intent intent = new Intent(mContext, UserDetailActivity.class);
                intent.putExtra("user", userBaseInfoBean);
                intent.putExtra("userBeanType", "UserBaseInfoBean");
                mContext.startActivity(intent);
            }

            @Override
            public void failCallBack(String errInfo) {
                // On failure the detail page still opens, using the bean the list already holds,
                // and the error text is logged with it.
                String s = bean.toString();
                LogUtil.info(AddressBookAdapter.class, "searchNewFriends ---- " + errInfo + " ---- 直接显示互联网信息：" + s);
                Intent intent = new Intent(mContext, UserDetailActivity.class);
                intent.putExtra("user", bean);
                intent.putExtra("userBeanType", "UserBaseInfoBean");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Despite its name, this registers the OnSelectedListener that is called after every selection
     * toggle.
     */
    public void setOnCheckedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public interface OnSelectedListener {
        /**
         * Receives the number of entries in selectMap after each selection change.
         */
        void OnSelectChange(int selectCount);
    }
}
