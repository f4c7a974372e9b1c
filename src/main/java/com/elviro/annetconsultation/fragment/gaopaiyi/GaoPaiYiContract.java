/*
 * Pairs a presenter that loads one LisImageBean from a given URL with a view that receives it, or
 * null.
 */
package com.elviro.annetconsultation.fragment.gaopaiyi;

import com.elviro.annetconsultation.bean.LisImageBean;

public class GaoPaiYiContract {

    interface Presenter {
        void loadingData(String gaoPaiYiUrl);
        void attachView(View view);
        void detachView();
    }

    interface View {

        void updateData(LisImageBean lisImageBean);
    }
}
