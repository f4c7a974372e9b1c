/*
 * Binds PC authorization push rows: a status badge chosen from the authorize code, a new-marker
 * for unread items, and the push time, hospital and reason text. Only the three known codes change
 * the badge.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class PushPCAuthorizeAdapter extends CommonAdapter<PCAuthorizeBean> {

    public PushPCAuthorizeAdapter(Context context, List<PCAuthorizeBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, PCAuthorizeBean bean) {

        // "0" sets on_requesting with shape_circle, "1" have_power with the gray circle and "2"
        // have_refuse with the red circle; any other value or null sets nothing, so the badge
        // keeps what the reused view last showed.
        if ("0".equals(bean.getIsAuthorize())) {
            holder.setText(R.id.tv_is_authorize, StringUtil.getResourcesStr(R.string.on_requesting));
            holder.getView(R.id.tv_is_authorize).setBackgroundResource(R.drawable.shape_circle);
        } else if ("1".equals(bean.getIsAuthorize())) {
            holder.setText(R.id.tv_is_authorize, StringUtil.getResourcesStr(R.string.have_power));
            holder.getView(R.id.tv_is_authorize).setBackgroundResource(R.drawable.shape_circle_gray);
        } else if ("2".equals(bean.getIsAuthorize())) {
            holder.setText(R.id.tv_is_authorize, StringUtil.getResourcesStr(R.string.have_refuse));
            holder.getView(R.id.tv_is_authorize).setBackgroundResource(R.drawable.shape_circle_red);
        }

        // Only isRead "0" shows the new marker; any other value, including null, removes it with
        // GONE.
        holder.getView(R.id.iv_is_new).setVisibility("0".equals(bean.getIsRead()) ? View.VISIBLE : View.GONE);

        holder.setText(R.id.tv_push_time, bean.getPushMsgTime());
        holder.setText(R.id.tv_authorize_hospital_name, bean.getHospital());
        holder.setText(R.id.tv_authorize_reason, bean.getReason());

    }

    @Override
    public void notifyDataChanged(List<PCAuthorizeBean> datas) {
        super.notifyDataChanged(datas);
    }
}
