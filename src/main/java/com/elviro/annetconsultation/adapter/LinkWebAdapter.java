/*
 * Shows league link entries in a CommonAdapter list, each row with a logo and a title.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.LeagueLinkWebBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class LinkWebAdapter extends CommonAdapter<LeagueLinkWebBean> {

    public LinkWebAdapter(Context context, List<LeagueLinkWebBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, LeagueLinkWebBean bean) {
        ImageView iv_link_web_logo = (ImageView) holder.getView(R.id.iv_link_web_logo);
        // getLogo gives a drawable resource id, so the image is set directly from the app's
        // resources.
        iv_link_web_logo.setImageResource(bean.getLogo());
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_link_web_title), bean.getTitle());
    }
}
