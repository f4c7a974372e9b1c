/*
 * Adapts an ordered map of medical feature entries for CommonAdapter-style binding. The map's
 * values are copied into a list in the LinkedHashMap's insertion order, and each entry is bound as
 * an icon with its alpha plus a name with its text color. A refresh rebuilds the list from a new
 * map in the same way.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.MedicalMainBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MedicalMainAdapter extends BaseMainAdapter<MedicalMainBean> {
    public MedicalMainAdapter(Context context, LinkedHashMap<String, MedicalMainBean> mapData, int layoutid) {
        // The no-argument super constructor leaves the fields unset. Context, data, layout id and
        // inflater are therefore assigned here, and the inflater must exist before any row is
        // built.
        super();
        List<MedicalMainBean> datas = new ArrayList<>();
        //1.mapdata转换成list
        for (Map.Entry<String, MedicalMainBean> entry : mapData.entrySet()) {
            datas.add(entry.getValue());
        }
        //2.初始化字段
        this.mContext=context;
        this.mDatas=datas;
        this.mlayoutId=layoutid;
        this.mInflater = LayoutInflater.from(context);

    }
    @Override
    public void convert( CommonViewHolder holder, MedicalMainBean bean) {
        final ImageView iv_medical_icon = (ImageView) holder.getView(R.id.iv_medical_icon);
        final TextView tv_medical_name = (TextView) holder.getView(R.id.tv_medical_name);
        iv_medical_icon.setImageResource(bean.getImageResId());
        // setImageAlpha takes a value from 0 (transparent) to 255 (opaque), letting a bean dim its
        // icon.
        iv_medical_icon.setImageAlpha(bean.getImageAlpha());
        ViewTools.setTextViewText(tv_medical_name,bean.getName());
        ViewTools.setTextViewColor(tv_medical_name,bean.getTextColor());
    }
    public void notifyDataSetChanged(LinkedHashMap<String, MedicalMainBean> map) {
        // Map keys are dropped, so only the value order carries over.
        List<MedicalMainBean> datas = new ArrayList<>();
        for (Map.Entry<String, MedicalMainBean> entry : map.entrySet()) {
            datas.add(entry.getValue());
        }
        this.notifyDataChanged(datas);
    }
}
