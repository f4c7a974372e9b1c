/*
 * Shows department names in a list and marks the selected one with a white background and a
 * visible right-hand icon. Other rows get a gray background and an invisible icon.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.DeptListBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class SelectSectionAdapter extends CommonAdapter<DeptListBean> {


    /**
     * These fields hold only the views of the most recently converted row and are overwritten on
     * each call, so they carry no per-row state.
     */
    private LinearLayout ll_select_section;
    private TextView ll_select_section_name;
    private ImageView iv_select_section_name_general_right;

    public SelectSectionAdapter(Context context, List<DeptListBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, DeptListBean bean) {
        ll_select_section = holder.getView(R.id.ll_select_section);
        ll_select_section_name = holder.getView(R.id.ll_select_section_name);
        iv_select_section_name_general_right = holder.getView(R.id.iv_select_section_name_general_right);
        ViewTools.setTextViewText(ll_select_section_name, bean.getSectionName());
        if (bean.isSelect()){
            ll_select_section.setBackgroundResource(R.color.common_bg_white);
            iv_select_section_name_general_right.setVisibility(View.VISIBLE);
        }else{
            ll_select_section.setBackgroundResource(R.color.common_bg_gray);
            // INVISIBLE, not GONE, keeps the icon's space, so the row layout does not shift
            // between states.
            iv_select_section_name_general_right.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * CommonAdapter 重写数据改变
     */
    @Override
    public void notifyDataChanged(List<DeptListBean> datas) {
        // Adds nothing to the inherited behaviour; it passes the new list straight to
        // CommonAdapter.
        super.notifyDataChanged(datas);
    }
}
