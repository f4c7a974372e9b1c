/*
 * RecyclerView adapter for medical feature cards. Each item view carries its bean's key as a tag.
 * The click listener is attached once per holder, and it reports the key of whichever bean is
 * bound at click time. notifyItemChanged(String) finds the first position holding a given key by
 * linear scan and refreshes only that row. setDatas stores the list without any refresh, so the
 * caller must notify.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.MedicalMainBean;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class MedicalMainCardAdapter extends RecyclerView.Adapter<MedicalMainCardAdapter.ViewHolder> {

    private List<MedicalMainBean> datas;

    private OnItemClickListener onItemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medical_main_card,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Skips binding when there is no list or the position lies past its end, leaving the row's
        // previous content.
        if (datas == null || datas.size() <= position)
            return;
        final MedicalMainBean bean = datas.get(position);
        if (bean == null)
            return;

        // The tag is refreshed on every bind, so a recycled holder reports its new key. A null
        // bean returns before this line, so that row keeps its old tag.
        holder.itemView.setTag(bean.getKey());

        holder.iv_medical_icon.setImageResource(bean.getImageResId());
        holder.iv_medical_icon.setImageAlpha(bean.getImageAlpha());
        ViewTools.setTextViewText(holder.tv_medical_name,bean.getName());
        ViewTools.setTextViewColor(holder.tv_medical_name,bean.getTextColor());
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    /**
     * Stores the list without notifying, so RecyclerView shows no change until a notify call is
     * made.
     */
    public void setDatas(List datas) {
        this.datas = datas;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView iv_medical_icon;
        TextView tv_medical_name;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_medical_icon = (ImageView) itemView.findViewById(R.id.iv_medical_icon);
            tv_medical_name = (TextView) itemView.findViewById(R.id.tv_medical_name);

            // onItemClickListener is read when the click happens, so a listener set after holders
            // exist still takes effect. The key passed is whatever tag the last bind set.
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick((String) v.getTag());
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(String key);
    }

    /**
     * For keys [a, b, c], asking for "b" stops the scan at 1 and refreshes that row. Asking for
     * "z" ends at 3, the list size, and refreshes nothing. Null beans are skipped, and a null list
     * refreshes everything.
     */
    public void notifyItemChanged(String kye){
        if (StringUtil.StringisEmpty(kye))
            return;
        if (datas == null){
            notifyDataSetChanged();
            return;
        }
        int postion = 0;
        while (postion<datas.size()){
            MedicalMainBean bean = datas.get(postion);
            if (bean!=null && kye.equals(bean.getKey())){
                break;
            }
            postion++;
        }
        if (postion < datas.size())
            notifyItemChanged(postion);
    }
}
