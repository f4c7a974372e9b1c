/*
 * Shows prescription search results, where each ItemBean wraps either a drug (DrugState) or a
 * non-drug item (NonDrugInfo). onBindViewHolder chooses the fields by the wrapped object's runtime
 * type, and an item holding anything else binds nothing. Apart from the title, each field goes
 * through setTextViewText, which hides a view whose text is empty. Row clicks report the position
 * stored in the item view's tag to the optional listener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ItemBean;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class SearchPrescriptionAdapter extends RecyclerView.Adapter<SearchPrescriptionAdapter.ViewHolder> {
    private final List<ItemBean> data;
    private OnRecyclerItemClickListener itemClickListener;

    public SearchPrescriptionAdapter(List<ItemBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_prescription, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Stored before the guard, so the click listener in ViewHolder can read a position for
        // every bound row.
        holder.itemView.setTag(position);
        // A null list or a position past the end binds nothing.
        if (data == null || data.size() <= position) {
            return;
        }
        ItemBean itemBean = data.get(position);
        Object itemData = itemBean.getData();
        if (itemData instanceof DrugState) {
            DrugState drugState = (DrugState) itemData;

            // The title goes through ViewTools.setTextViewText, not the local helper, so the
            // hide-when-empty rule below does not apply to it here.
            ViewTools.setTextViewText(holder.tv_title, drugState.getDrugName());
            setTextViewText(holder.tv_left_item_1,drugState.getItemLevel());
            // String concatenation never yields null here. For example, "10" + "盒" gives "10盒",
            // and a null part contributes nothing.
            setTextViewText(holder.tv_left_item_2,StringUtil.stringStitching(drugState.getPackQTY(), drugState.getPackUnit()));
            setTextViewText(holder.tv_left_item_3,drugState.getDrugSpecs());
            // The price is shown as given, with no formatting.
            setTextViewText(holder.tv_right_item_1,drugState.getRetailPrice());

        } else if (itemData instanceof NonDrugInfo) {
            // Non-drug rows fill only the title, left item 1 and right item 1; pack and spec are cleared.
            NonDrugInfo nonDrugInfo = (NonDrugInfo) itemData;
            ViewTools.setTextViewText(holder.tv_title, nonDrugInfo.getItemName());
            setTextViewText(holder.tv_left_item_1,nonDrugInfo.getUnit());
            // Empty text makes the local helper set these two views to GONE.
            setTextViewText(holder.tv_left_item_2,"");
            setTextViewText(holder.tv_left_item_3,"");
            setTextViewText(holder.tv_right_item_1,nonDrugInfo.getPrice());
        }
    }

    /**
     * A null or empty text hides the view. Non-empty text is set and the view is made visible,
     * so a view hidden earlier shows again.
     */
    private static void setTextViewText(TextView textView, String text) {
        // A view missing from the layout is skipped instead of causing a failure.
        if (textView == null) {
            return;
        }
        // Hiding leaves the old text in place; it is replaced the next time non-empty text
        // arrives.
        if (StringUtil.StringisEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is not reached.
        return data == null ? 0 : data.size();
    }

    /**
     * May be set at any time; it is read only when a row is clicked.
     */
    public void setItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Inner, not static, so its click listener sees the adapter's current itemClickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final TextView tv_left_item_1;
        private final TextView tv_left_item_2;
        private final TextView tv_left_item_3;
        private final TextView tv_left_item_4;
        private final TextView tv_right_item_1;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick((Integer) v.getTag());
                }
            });

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_left_item_1 = itemView.findViewById(R.id.tv_left_item_1);
            tv_left_item_2 = itemView.findViewById(R.id.tv_left_item_2);
            tv_left_item_3 = itemView.findViewById(R.id.tv_left_item_3);
            tv_left_item_4 = itemView.findViewById(R.id.tv_left_item_4);
            tv_right_item_1 = itemView.findViewById(R.id.tv_right_item_1);
        }
    }
}
