/*
 * Looks up advice frequencies remotely by a category string and passes the result list or the
 * error text to the view. The three shortcut methods just fix the category to day, week or other.
 */
package com.elviro.annetconsultation.activity.searchadvicefrequency;

import com.elviro.annetconsultation.bean.AdviceFrequences;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class SearchAdviceFrequencyPresenter extends BasePresenterImpl<SearchAdviceFrequencyContract.View> implements SearchAdviceFrequencyContract.Presenter {

    public void searchOrderFrequence(String str) {
        CdsJsonData cdsJsonData = new CdsJsonData();
        cdsJsonData.getOrderFrequence(str, new ResponseCallBack() {

            @Override
            public void successCallBack(Object object) {
                // A success payload that is not AdviceFrequences is ignored, so in that case the
                // view gets neither callback.
                if (object instanceof AdviceFrequences) {
                    AdviceFrequences frequences = (AdviceFrequences) object;
                    mView.searchFrequencySuccess(frequences.getOrderFrequence());
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                mView.searchFrequencyFailed(errInfo);
            }
        });
    }

    public void searchDayFrequence() {
        searchOrderFrequence("day");
    }

    public void searchWeekFrequence() {
        searchOrderFrequence("week");
    }

    public void searchOtherFrequence() {
        searchOrderFrequence("other");
    }
}
