/*
 * RecyclerView adapter whose row count comes from a list of strings and whose rows are inflated
 * from a card layout. Binding leaves each row as inflated, and tapping a row passes its adapter
 * position to the listener when one is set.
 */
package com.elviro.annetconsultation.activity.pm;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.adapter.OnItemClickListener;
import com.elviro.hospital.szykyy.R;

import java.util.List;

class PmCardAdapter extends RecyclerView.Adapter<PmCardAdapter.CardViewHolder> {

    private final List<String> items;
    private OnItemClickListener listener;

    public PmCardAdapter(List<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_marster_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        public CardViewHolder(View v) {
            super(v);
            v.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            if (listener != null) {
                // Reports the holder's adapter position at click time, not a position captured
                // when the row was bound.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
