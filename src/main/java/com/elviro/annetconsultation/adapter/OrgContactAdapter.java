/*
 * Shows organizations in a RecyclerView, each row with a logo, a name and a divider.
 * onBindViewHolder stores the row's position in the item view's tag. The view holder's click
 * handler reads the tag back and passes it to the OnItemClickListener set through
 * setOnItemClickListener, if one is set.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.OrgContactBean;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * the implementation of organization contact list adapter.
 *
 * @see android.support.v7.widget.RecyclerView.Adapter for more detail.
 */
public class OrgContactAdapter extends RecyclerView.Adapter<OrgContactAdapter.OrgContactViewHolder> {

    private final List<OrgContactBean> orgList;
    private OnItemClickListener listener;

    public OrgContactAdapter(List<OrgContactBean> orgList) {
        this.orgList = orgList;
    }

    @Override
    public void onBindViewHolder(@NonNull OrgContactViewHolder holder, int position) {
        // The tag holds the position from the last bind; onItemClick casts it back to Integer.
        holder.itemView.setTag(position);
        OrgContactBean bean = orgList.get(position);
        UiUtils.setTextSafe(holder.nameView, bean.getOrgName());
        UiUtils.loadImageWithPlaceholder(bean.getLogoUrl(), holder.logoView, R.drawable.ic_hospital_defalut);
        //最后一项不显示分割线
        if (position == orgList.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public OrgContactViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_organization_friends, viewGroup, false);
        return new OrgContactViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return null == orgList ? 0 : orgList.size();
    }

    /**
     * the implementation of layout container.
     */
    class OrgContactViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;

        TextView nameView;

        View dividerView;

        OrgContactViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_org_url);
            nameView = itemView.findViewById(R.id.tv_org_hospital_name);
            itemView.setOnClickListener(v -> this.onItemClick(v));
            dividerView = itemView.findViewById(R.id.halving_line);
        }

        /**
         * set the item click.
         *
         * @param v the view on click.
         */
        private void onItemClick(View v) {
            // Clicks made before a listener is set are ignored.
            if (null != listener) {
                listener.onItemClick((Integer) v.getTag());
            }
        }
    }
}
