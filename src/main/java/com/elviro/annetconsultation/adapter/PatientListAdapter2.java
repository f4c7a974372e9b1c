/*
 * Lets a patient list switch between a list row and a card layout. The chosen ItemType becomes the
 * view type of every position, and onCreateViewHolder inflates the card layout for any type other
 * than TYPE_LIST. setShowType notifies nothing, so the caller refreshes the list after changing
 * it.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * 患者列表适配器，可按列表或卡片方式显示（PatientListAdapter的两种显示方式）。
 */
public class PatientListAdapter2 extends PatientListAdapter {

    /** 显示方式 */
    public enum ItemType {
        TYPE_LIST,
        TYPE_CARD
    }

    private ItemType showType = ItemType.TYPE_LIST;

    public PatientListAdapter2(List<PatientBean> patientBeans) {
        super(patientBeans);
    }

    public void setShowType(ItemType showType) {
        this.showType = showType;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so TYPE_CARD gives 1 everywhere.
        return showType.ordinal();
    }

    @NonNull
    @Override
    public PatientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The list type keeps the parent's row layout and holder.
        if (viewType == ItemType.TYPE_LIST.ordinal()) {
            return super.onCreateViewHolder(parent, viewType);
        }
        return new PatientViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_patient_card, parent, false));
    }
}
