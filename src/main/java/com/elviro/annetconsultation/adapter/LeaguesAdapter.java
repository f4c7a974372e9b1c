/*
 * Fills each row of a CommonAdapter list with the name of one league union, taken from
 * LeagueUnionBean.getUnionName and written into tv_league_name.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.LeagueUnionBean;
import com.elviro.annetconsultation.tools.ViewTools;

import java.util.List;

public class LeaguesAdapter extends CommonAdapter<LeagueUnionBean> {

    public LeaguesAdapter(Context context, List<LeagueUnionBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, LeagueUnionBean bean) {
        ViewTools.setTextViewText((TextView) holder.getView(R.id.tv_league_name), bean.getUnionName());
    }
}
