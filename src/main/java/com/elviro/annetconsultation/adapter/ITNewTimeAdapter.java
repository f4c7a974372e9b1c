/*
 * Binds article items to rows showing a title, a date and a thumbnail loaded from the item's URL,
 * with the app icon drawable passed to ViewTools as the fallback image.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ITnewTimeBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

//会诊列表  为你服务适配器
public class ITNewTimeAdapter extends CommonAdapter<ITnewTimeBean> {
    public ITNewTimeAdapter(Context context, List<ITnewTimeBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the base class and adds no behaviour.
        super.notifyDataSetChanged();
    }

    @Override
    public void convert(CommonViewHolder holder, ITnewTimeBean bean) {
        holder.setText(R.id.tv_itnew_title, bean.getPaperTitle());
        holder.setText(R.id.tv_itnew_date, bean.getPaperDate());
        ImageView iv_itnew_ico = holder.getView(R.id.iv_itnew_ico);
        ViewTools.showImage(bean.getPaperThumbrUrl(), iv_itnew_ico, R.drawable.annet_icon_appicon_white);
    }
}
