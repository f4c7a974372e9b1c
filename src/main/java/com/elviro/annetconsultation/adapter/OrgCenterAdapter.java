/*
 * Feeds an expandable list of organisations, where each group is an OrgCenterBean and its children
 * are that organisation's consultation centers. Counts, items and views all index into mData by
 * group position and into each group's center list by child position. Group and child rows reuse
 * convertView and keep their looked-up views in a holder stored as the view's tag.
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
import com.elviro.annetconsultation.activity.consultationcenterlist.ConsultationCenterListActivity;
import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.bean.OrgCenterBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

/**
 * @Description: 会诊中心数据适配器
 */
public class OrgCenterAdapter extends BaseExpandableListAdapter {
    /**
     * Stored as a Context although the constructor requires the center list activity; it is used
     * to inflate rows.
     */
    private final Context mContext;
    /**
     * getGroupCount returns zero for a null list, and the other methods are only reached for group
     * positions below that count.
     */
    private final List<OrgCenterBean> mData;

    public OrgCenterAdapter(ConsultationCenterListActivity mContext, List<OrgCenterBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getGroupCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose center list is null has zero children, so expanding it shows nothing.
        List<ConsultationCenterBean> centerList = mData.get(groupPosition).getCenterList();
        return centerList == null ? 0 : centerList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).getCenterList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not rely on ids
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
        GroupHolder groupHolder;
        // The first use inflates the group layout and caches its views in a GroupHolder tag; a
        // reused view gets its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_org_center_group, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // The arrow points up for an expanded group and down for a collapsed one; both branches
        // set it because a recycled view keeps its previous image.
        if(isExpanded){
            groupHolder.iv_right_tip.setImageResource(R.drawable.annet_nav_up_grey_small);
        }else{
            groupHolder.iv_right_tip.setImageResource(R.drawable.annet_nav_down_grey_small);
        }
        OrgCenterBean orgCenterBean = mData.get(groupPosition);
        ViewTools.setTextViewText(groupHolder.tv_org_hospital_name, orgCenterBean.getConsultationName());
        String logoUrl = orgCenterBean.getLogoUrl();
        // An empty logo URL shows the default hospital icon directly; otherwise the URL is loaded
        // with that same icon passed to ViewTools as the default.
        if(!StringUtil.StringisEmpty(logoUrl)){
            ViewTools.showImage(logoUrl, groupHolder.iv_org_url, R.drawable.ic_hospital_defalut);
        }else{
            groupHolder.iv_org_url.setImageResource(R.drawable.ic_hospital_defalut);
        }

        // Each tag shows only for the exact string "1", and any other value, including null, hides
        // it; putting the literal first means a null field cannot throw.
        groupHolder.tv_pre_control.setVisibility("1".equals(orgCenterBean.getPreControl()) ? View.VISIBLE : View.GONE);
        //术后会诊
        groupHolder.tv_after_control.setVisibility("1".equals(orgCenterBean.getAfterControl()) ? View.VISIBLE : View.GONE);
        groupHolder.tv_trans_control.setVisibility("1".equals(orgCenterBean.getReferralPreControl()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_org_center_child, null);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        }else{
            childHolder = (ChildHolder) convertView.getTag();
        }
        // Child rows show only the center's name, read from the group's center list at the child
        // position.
        OrgCenterBean orgCenterBean = mData.get(groupPosition);
        List<ConsultationCenterBean> centerList = orgCenterBean.getCenterList();
        ConsultationCenterBean centerBean = centerList.get(childPosition);
        ViewTools.setTextViewText(childHolder.tv_org_center_expert_name, centerBean.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group row's views so findViewById runs once for each inflated row.
     */
    private static class GroupHolder{
        View rootView;
        ImageView iv_org_url;
        ImageView iv_right_tip;
        TextView tv_org_hospital_name;
        TextView tv_pre_control;
        TextView tv_after_control;
        TextView tv_trans_control;
        GroupHolder(View rootView){
            this.rootView = rootView;
            iv_org_url = rootView.findViewById(R.id.iv_org_url);
            iv_right_tip = rootView.findViewById(R.id.iv_right_tip);
            tv_org_hospital_name = rootView.findViewById(R.id.tv_org_hospital_name);
            tv_pre_control = rootView.findViewById(R.id.tv_pre_control);
            tv_after_control = rootView.findViewById(R.id.tv_after_control);
            tv_trans_control = rootView.findViewById(R.id.tv_trans_control);
        }
    }

    /**
     * Caches the child row's name view for reuse.
     */
    private static class ChildHolder{
        View rootView;
        TextView tv_org_center_expert_name;
        ChildHolder(View rootView){
            this.rootView = rootView;
            tv_org_center_expert_name = rootView.findViewById(R.id.tv_org_center_expert_name);
        }
    }
}
