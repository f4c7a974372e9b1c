/*
 * Runs an advice-usage search through CdsJsonData and forwards the outcome to the attached view.
 * The success callback checks that the result is an AdviceUsageResults before unwrapping its usage
 * list. Both view calls are guarded because the view may detach before the response returns.
 */
package com.elviro.annetconsultation.activity.searchadviceusage;

import com.elviro.annetconsultation.bean.AdviceUsageBean;
import com.elviro.annetconsultation.bean.AdviceUsageResults;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;

import java.util.List;

public class SearchAdviceUsagePresenter extends BasePresenterImpl<SearchAdviceUsageContract.View>
        implements SearchAdviceUsageContract.Presenter {


    public void searchAdviceUsages(String searchStr) {

        CdsJsonData cdsJsonData = new CdsJsonData();

        cdsJsonData.getOrderUsage(searchStr, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                // Any other result type is dropped silently, so the view gets neither a success
                // nor a failure call.
                if (object instanceof AdviceUsageResults) {
                    AdviceUsageResults results = (AdviceUsageResults) object;
                    List<AdviceUsageBean> adviceUsages = results.getOrderUsage();
                    if (mView != null) {
                        mView.searchUsageSuccess(adviceUsages);
                    }
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                if (mView != null) {
                    mView.searchUsageFailed(errInfo);
                }

            }
        });

    }
}
