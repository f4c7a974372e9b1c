/*
 * Binds a list of organization contacts to RecyclerView rows that show a hospital name, a logo
 * loaded from a URL with a default drawable, and a divider line. Each bind stores the row position
 * in the item view's tag. The click listener installed once per holder reads that tag back and
 * reports the position to the registered listener. The list is kept by reference, so callers that
 * change it must notify the adapter themselves.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.OrgContactBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class OrganizationHospitalAdapter extends RecyclerView.Adapter<OrganizationHospitalAdapter.HospitalViewHolder> {

    private final List<OrgContactBean> orgContactBeanList;
    private OnItemClickListener onItemClickListener;

    public OrganizationHospitalAdapter(List<OrgContactBean> orgContactBeanList) {
        this.orgContactBeanList = orgContactBeanList;
    }


    @Override
    public HospitalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_organization_friends, parent, false);
        return new HospitalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HospitalViewHolder holder, int position) {

        // The tag carries the position to the click handler created in the holder, and it must be
        // refreshed on every bind because holders are recycled across positions.
        holder.itemView.setTag(position);
        // 医院
        OrgContactBean orgContactBean = orgContactBeanList.get(position);
        ViewTools.setTextViewText(holder.tv_org_hospital_name, orgContactBean.getOrgName());
        String logoUrl = orgContactBean.getLogoUrl();
        ViewTools.showImage(logoUrl,holder.iv_org_url,R.drawable.ic_hospital_defalut);
        /*
            判断消除最后一个分割线
         */
        if(position == orgContactBeanList.size()-1){
            // Only the last row hides its divider, so with five items only position 4 does. The
            // else branch shows it again because a recycled holder may have been the last row
            // before.
            holder.halving_line.setVisibility(View.GONE);
        }else{
            holder.halving_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound and onBindViewHolder never reads it.
        return orgContactBeanList == null ? 0 : orgContactBeanList.size();
    }

    /**
     * Holders read this field at click time, so setting or replacing it also affects rows that
     * already exist.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class HospitalViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_org_url;
        TextView tv_org_hospital_name;
        View halving_line;

        HospitalViewHolder(View itemView) {
            super(itemView);
            iv_org_url = itemView.findViewById(R.id.iv_org_url);
            tv_org_hospital_name = itemView.findViewById(R.id.tv_org_hospital_name);
            halving_line = itemView.findViewById(R.id.halving_line);
            itemView.setOnClickListener(view -> {
                // Clicks that arrive before a listener is set are ignored.
                if (null != onItemClickListener)
                    onItemClickListener.onItemClick((Integer) view.getTag());
            });
        }
    }

}
