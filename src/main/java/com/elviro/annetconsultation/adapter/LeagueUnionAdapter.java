package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.bean.LeagueUnionBean;

import java.util.List;

/**
 * The medical-league page's name for {@link LeaguesAdapter}: the league unions by name.
 */
public class LeagueUnionAdapter extends LeaguesAdapter {

    public LeagueUnionAdapter(Context context, List<LeagueUnionBean> unions, int layoutId) {
        super(context, unions, layoutId);
    }
}
