/*
 * Loads advice frequencies by category and relays a frequency picked on a separate search screen
 * back to whoever opened this screen. The day, week and other methods each call
 * searchOrderFrequence with a fixed type string. goToSearchFrequence opens the search screen for a
 * result. The hosting activity must forward its onActivityResult here, so the chosen bean is
 * returned with RESULT_DRUG_FREQUENCY before this screen closes.
 */
package com.elviro.annetconsultation.activity.selectadvicefrequency;

import android.content.Intent;

import com.elviro.annetconsultation.activity.searchadvicefrequency.SearchAdviceFrequencyActivity;
import com.elviro.annetconsultation.bean.AdviceFrequences;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.utils.LogUtil;

import java.util.List;

public class SelectAdviceFrequencyPresenter extends BasePresenterImpl<SelectAdviceFrequencyContract.View> implements SelectAdviceFrequencyContract.Presenter {
    /**
     * The search screen must reply with result code 200 for a request made with 100, or
     * onActivityResult ignores the reply.
     */
    private static final int REQUEST_SEARCH_FREQUENCY = 100;
    private static final int RESULT_SEARCH_FREQUENCY = 200;

    private static final int REQUEST_DRUG_FREQUENCY = 500;
    /**
     * This is the result code this screen returns to its own caller along with the chosen
     * frequency.
     */
    private static final int RESULT_DRUG_FREQUENCY = 600;

    /**
     * orderType is sent as given, and this class itself passes only day, week or other. A success
     * object that is not AdviceFrequences gets no view callback.
     */
    public void searchOrderFrequence(String orderType) {
        CdsJsonData cdsJsonData = new CdsJsonData();
        cdsJsonData.getOrderFrequence(orderType, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                if (object instanceof AdviceFrequences) {
                    AdviceFrequences adviceFrequences = (AdviceFrequences) object;
                    final List<FrequencyBean> adviceFrequencyBeans = adviceFrequences.getOrderFrequence();
                    // The view is called only if the screen is still attached when the
                    // response arrives.
                    if (mView != null) {
                        mView.searchFrequencySuccess(adviceFrequencyBeans);
                    }
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                if (mView != null) {
                    mView.searchFrequencyFailed(errInfo);
                }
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

    public void goToSearchFrequence() {

        if (mView != null) {
            // The activity, not the presenter, starts the search screen, so the reply is delivered
            // to the activity's onActivityResult.
            SelectAdviceFrequencyActivity activity = (SelectAdviceFrequencyActivity) mView.getContext();
            if (activity != null) {
                Intent intent = new Intent(activity, SearchAdviceFrequencyActivity.class);
                activity.startActivityForResult(intent, REQUEST_SEARCH_FREQUENCY);
            }
        }
    }

    // Passes the frequency picked on the search screen back to the caller
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reply without data is only logged, and this screen stays open.
        if (data == null) {
            LogUtil.info(SelectAdviceFrequencyPresenter.class,"onActivityResult ---- data == null");
            return;
        }
        if (mView != null) {
            SelectAdviceFrequencyActivity activity = (SelectAdviceFrequencyActivity) mView.getContext();
            if (activity != null) {
                // Both codes must match: requestCode 100 with resultCode 200 forwards the bean,
                // while 100 with any other result code does nothing.
                if (REQUEST_SEARCH_FREQUENCY == requestCode && RESULT_SEARCH_FREQUENCY == resultCode) {
                    FrequencyBean frequencyBean = (FrequencyBean) data.getSerializableExtra("frequencyBean");

                    // The new intent carries the bean under the same key, so the caller reads
                    // frequencyBean just as this screen did.
                    Intent intent = new Intent();
                    intent.putExtra("frequencyBean", frequencyBean);
                    activity.setResult(RESULT_DRUG_FREQUENCY, intent);
                    activity.finish();
                }
            }
        }
    }
}
