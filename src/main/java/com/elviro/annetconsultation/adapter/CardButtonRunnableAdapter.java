/*
 * Supplies a RecyclerView with card buttons whose beans carry Runnable payloads, with every row in
 * one layout picked by the int passed to setLayoutType. onCreateViewHolder inflates the big layout
 * for type 1 and the regular card layout otherwise. onBindViewHolder fills the icon, headline and
 * subhead and connects row clicks to the listener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * CardButton 布局的 adapter
 */
public class CardButtonRunnableAdapter extends RecyclerView.Adapter<CardButtonRunnableAdapter.CardViewHolder> {

    private final List<CardButtonBean<Runnable>> items;
    private OnItemClickListener onItemClickListener;
    private int layoutType = 0;

    public CardButtonRunnableAdapter(List<CardButtonBean<Runnable>> items) {
        this.items = items;
    }


    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only 1 selects the big layout; 0 and every other value fall back to item_card_button.
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_card_button_big, parent, false);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_card_button, parent, false);
        }
        return new CardViewHolder(view);
    }

    public void setLayoutType(int type) {
        layoutType = type;
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        if (null==items || position>=items.size() || null==items.get(position)){
            return;
        }
        int icSrc = items.get(position).getIcSrc();
        String headline = items.get(position).getHeadline();
        String subhead = items.get(position).getSubhead();

        // Each view is null-checked, so a layout missing one of these ids still binds the others
        // without error.
        if (null!=holder.imageView) {
            holder.imageView.setImageResource(icSrc);
        }
        if (null!=holder.headlineView) {
            holder.headlineView.setText(headline);
        }

        if (null != holder.subheadView) {
            if (null != subhead) {
                holder.subheadView.setVisibility(View.VISIBLE);
                holder.subheadView.setText(subhead);
            } else {
                holder.subheadView.setVisibility(View.GONE);
            }
        }
        // The handler is installed only if a listener is already set at bind time, and it captures
        // the bind-time position; rows bound before setOnItemClickListener get no handler until
        // they are bound again.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> onItemClick(position, v));
        }
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return layoutType;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        void onItemClick(int position);

    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView headlineView;
        TextView subheadView;
        /**
         * Holds the same root view that ViewHolder already exposes as itemView.
         */
        View itemView;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = itemView.findViewById(R.id.item_card_button_image);
            headlineView = itemView.findViewById(R.id.item_card_button_headline);
            subheadView = itemView.findViewById(R.id.item_card_button_subhead);
        }
    }

    /**
     * Reached only through handlers installed while the listener was non-null; it forwards the
     * captured position and ignores the view.
     */
    private void onItemClick(int position, View v) {
        onItemClickListener.onItemClick(position);
    }
}
