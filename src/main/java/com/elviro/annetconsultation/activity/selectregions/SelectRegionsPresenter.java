/*
 * Supplies the fixed body-region choices for the region-selection popup. iniPopupWindowDate builds
 * the groups in memory, with no network request, and hands them straight to the view.
 */
package com.elviro.annetconsultation.activity.selectregions;

import com.elviro.annetconsultation.bean.LimbListBean;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;

import java.util.ArrayList;

/**
 * 选择部位
 */

public class SelectRegionsPresenter extends BasePresenterImpl<SelectRegionsContract.View> implements SelectRegionsContract.Presenter {

    public void iniData() {

    }

    public void iniPopupWindowDate() {
        // The result holds two LimbListBean groups. Feet come first, with eight left/right views
        // (front, back, inner, outer), and hands follow with four (front, back). The view receives
        // them in the order they are added here.
        ArrayList<LimbListBean> limbBeans = new ArrayList<>();
        ArrayList<String> itemBeans01 = new ArrayList<>();
        itemBeans01.add("左足正面");
        itemBeans01.add("右足正面");
        itemBeans01.add("左足背面");
        itemBeans01.add("右足背面");
        itemBeans01.add("左足内侧");
        itemBeans01.add("右足内侧");
        itemBeans01.add("左足外侧");
        itemBeans01.add("右足外侧");
        ArrayList<String> itemBeans02 = new ArrayList<>();
        itemBeans02.add("左手正面");
        itemBeans02.add("右手正面");
        itemBeans02.add("左手背面");
        itemBeans02.add("右手背面");
        limbBeans.add(new LimbListBean("足部", itemBeans01));
        limbBeans.add(new LimbListBean("手部", itemBeans02));
        mView.getRegionsDataSuccess(limbBeans);
    }
}
