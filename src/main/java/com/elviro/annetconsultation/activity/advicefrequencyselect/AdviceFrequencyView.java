/*
 * Presenter-to-screen callbacks: show the server's frequency list, or fall back to the fixed
 * defaults.
 */
package com.elviro.annetconsultation.activity.advicefrequencyselect;

import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

interface AdviceFrequencyView extends BaseView {
    void showDefaultFrequencies();

    void showFrequencies(List<AdviceFrequencyBean> frequencyList);
}
