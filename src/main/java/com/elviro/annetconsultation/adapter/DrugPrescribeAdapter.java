/*
 * Creates RecyclerView rows from item_drug_prescribe, and each holder keeps only its item view.
 * Binding does nothing. The item count is fixed at zero, so the RecyclerView asks for no rows.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.R;

/**
 * 处方适配器
 *
 */

public class DrugPrescribeAdapter extends RecyclerView.Adapter<DrugPrescribeAdapter.PrescribeViewHolder> {



    @Override
    public PrescribeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drug_prescribe, parent, false);
        return new PrescribeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PrescribeViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Zero is returned whatever data exists, so onCreateViewHolder and onBindViewHolder are
        // not called.
        return 0;
    }

    public class PrescribeViewHolder extends RecyclerView.ViewHolder {
        public PrescribeViewHolder(View itemView) {
            super(itemView);
        }
    }
}
