/*
 * Lists the items of a prescription group in a RecyclerView, each wrapped in a DataHolder that
 * carries a selection flag. Binding resolves the frequency and executing department codes to names
 * through the activity's DictionaryLoader, falling back to the raw codes when a lookup finds
 * nothing. Row taps are reported by adapter position to the registered listener. The list arrives
 * through setData, which does not refresh the view by itself.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.prescriptiongroupfile.PrescriptionGroupFileActivity;
import com.elviro.annetconsultation.activity.prescriptiongroupfile.DataHolder;
import com.elviro.annetconsultation.bean.dictionary.DepartmentInfo;
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;
import com.elviro.annetconsultation.bean.dictionary.GroupDetails;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class GroupDetailAdapter extends RecyclerView.Adapter<GroupDetailAdapter.ViewHolder> {

    /**
     * Null until setData runs, and getItemCount treats that as an empty list.
     */
    private List<DataHolder<GroupDetails>> selectBeans;
    private final PrescriptionGroupFileActivity.DictionaryLoader mDictionary;
    private OnItemClickListener onItemClickListener;

    public GroupDetailAdapter(PrescriptionGroupFileActivity.DictionaryLoader dictionary) {
        this.mDictionary = dictionary;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_detail, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        DataHolder<GroupDetails> selectBean = selectBeans.get(i);
        GroupDetails data = selectBean.getData();
        ViewTools.setTextViewText(viewHolder.mTitleTv, data.getItem_name());
        // The once dose and the unit are joined with no separator, for example 2 and mg show as
        // 2mg.
        ViewTools.setTextViewText(viewHolder.mDoseOnceTv, data.getOnce_dose() + data.getDose_unit());
        ViewTools.setTextViewText(viewHolder.mUseNameTv, data.getUsage());
        // An unknown frequency code shows the code itself instead of a blank.
        FrequencyMedication frequencyMedication = mDictionary.findFrequency(data.getFrequency_code());
        if (frequencyMedication != null) {
            ViewTools.setTextViewText(viewHolder.mRecipeAverageTv, frequencyMedication.getFrequencyName());
        } else {
            ViewTools.setTextViewText(viewHolder.mRecipeAverageTv, data.getFrequency_code());
        }
        ViewTools.setTextViewText(viewHolder.mRecipeTypeTv, data.getClass_code());
        // The executing department follows the same rule: its name when found, otherwise the raw
        // department code.
        DepartmentInfo departmentInfo = mDictionary.findDepartment(data.getExe_deptcode());
        if (departmentInfo != null) {
            ViewTools.setTextViewText(viewHolder.mDepartmentTv, departmentInfo.getDeptName());
        } else {
            ViewTools.setTextViewText(viewHolder.mDepartmentTv, data.getExe_deptcode());
        }
        // Only an explicit false gives the grey mark. True and null both show the blue check, so
        // an item whose flag is not yet set appears selected.
        Boolean select = selectBean.getFlag();
        viewHolder.mIsSelectIv.setImageResource(select != null && !select ? R.drawable.annet_general_check_grey : R.drawable.ic_check_blue_22);
    }

    @Override
    public int getItemCount() {
        return selectBeans == null ? 0 : selectBeans.size();
    }

    /**
     * Stores the list by reference without notifying, so call notifyDataSetChanged afterwards to
     * redraw.
     */
    public void setData(List<DataHolder<GroupDetails>> selectBeans) {
        this.selectBeans = selectBeans;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitleTv;
        private final TextView mDoseOnceTv;
        private final TextView mUseNameTv;
        private final TextView mRecipeAverageTv;
        private final TextView mRecipeTypeTv;
        private final TextView mSpecTv;
        private final TextView mDepartmentTv;
        private final TextView mTimeTv;
        private final ImageView mIsSelectIv;

        public ViewHolder(View itemView) {
            super(itemView);
            // The listener field is read at click time, so setting it after holders exist still
            // works. getAdapterPosition can return RecyclerView.NO_POSITION when the item has been
            // removed or an adapter update is still pending layout.
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(getAdapterPosition());
                }
            });
            mTitleTv = itemView.findViewById(R.id.tv_title);
            mDoseOnceTv = itemView.findViewById(R.id.tv_dose_once);
            mUseNameTv = itemView.findViewById(R.id.tv_use_name);
            mRecipeAverageTv = itemView.findViewById(R.id.tv_recipe_average);
            mRecipeTypeTv = itemView.findViewById(R.id.tv_recipe_type);
            mSpecTv = itemView.findViewById(R.id.tv_spec);
            mDepartmentTv = itemView.findViewById(R.id.tv_department);
            mTimeTv = itemView.findViewById(R.id.tv_time);
            mIsSelectIv = itemView.findViewById(R.id.iv_is_select);
        }
    }
}
