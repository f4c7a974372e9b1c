/*
 * Pairs a view and presenter for loading prescription groups, where the view gets either the
 * grouped data or a failure signal.
 */
package com.elviro.annetconsultation.activity.prescriptiongroup;

import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.ArrayList;
import java.util.HashMap;

public class PrescriptionGroupContract {
    interface View extends BaseView {

        /**
         * Receives groups keyed by string, each key holding its own list of groups.
         */
        void loadSucceed(HashMap<String, ArrayList<PrescriptionGroup>> groupData);

        void loadFail();
    }

    interface Presenter extends BasePresenter<View> {
    }
}
