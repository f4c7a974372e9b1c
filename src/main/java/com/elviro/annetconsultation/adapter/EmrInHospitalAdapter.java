/*
 * Binds in-hospital record entries as title and content pairs in a BaseListAdapter list, and
 * follows font-size changes from the hosting activity. When the adapter is built with a
 * ConsultationMedicalMainActivity context, it registers itself as that activity's font-size
 * listener. Each change writes the new size into every bean and refreshes the list, and binding
 * applies each bean's size to both text views.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.EmrInHospitalBean;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.List;

/**
 * 住院病历适配器
 */
public class EmrInHospitalAdapter extends BaseListAdapter<EmrInHospitalBean> implements ConsultationMedicalMainActivity.FontSizeListener {

    private final List<EmrInHospitalBean> dataList;

    /**
     * 构造函数
     *
     * @param context      上下文
     * @param dataList     数据列表
     * @param itemLayoutId 项目布局 ID
     */
    public EmrInHospitalAdapter(Context context, List<EmrInHospitalBean> dataList, int itemLayoutId) {
        super(context, dataList, itemLayoutId);
        // The constructor's list is kept by reference, and onFontSizeChanged walks this list.
        this.dataList = dataList;
        // Any other context skips registration, so each bean keeps its own font size.
        if (context instanceof ConsultationMedicalMainActivity) {
            ConsultationMedicalMainActivity activity = (ConsultationMedicalMainActivity) context;
            activity.addFontSizeListener(this);
        }
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        for (EmrInHospitalBean bean : dataList) {
            bean.setFontSize(fontSize);
        }
        // The size is stored on the beans rather than on the adapter, so each bind reads it back
        // from the item.
        super.notifyDataSetChanged();
    }

    @Override
    public void setData(List<EmrInHospitalBean> dataList) {
        super.setData(dataList);
    }

    @Override
    public void bindItem(CommonViewHolder2 hodler, EmrInHospitalBean item) {
        hodler.setText(R.id.tv_emr_in_hospital_title, item.getTitle());
        hodler.setText(R.id.tv_emr_in_hospital_content, item.getContent());

        TextView mTvContent = (TextView) hodler.getView(R.id.tv_emr_in_hospital_content);
        TextView mTvTitle = (TextView) hodler.getView(R.id.tv_emr_in_hospital_title);

        // 有时候标题没有，就将title隐藏，只展示内容
        if (CommonUtil.isBlank(item.getTitle())) {
            // A blank title hides the title view. The visible branch is still needed because views
            // are reused and may have been hidden for an earlier row.
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
        }

        // setTextSize(float) uses scaled pixels, so a stored 16 means 16sp.
        mTvContent.setTextSize(item.getFontSize());
        mTvTitle.setTextSize(item.getFontSize());
    }
}
