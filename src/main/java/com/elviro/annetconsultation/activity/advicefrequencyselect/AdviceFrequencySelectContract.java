/*
 * Declares the callbacks for loading the daily frequency list: one receives the fetched list, and
 * the other signals a failure without detail.
 */
package com.elviro.annetconsultation.activity.advicefrequencyselect;

import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

/**
 * 医嘱每日频次选择界面
 */

public class AdviceFrequencySelectContract {

    interface View extends BaseView{

        void getFrequencyDataSuccess(List<AdviceFrequencyBean> frequencyDataList); //获取每日频次列表
        void getFrequencyDataFail(); //获取每日频次列表失败

    }
    interface Presenter extends BasePresenter<View> {

    }
}
