/*
 * Declares the view callbacks for the ICD-10 search screen. It covers three flows, each with
 * success and failure: condition search results, the server's top terms, and locally stored search
 * history. The presenter role adds nothing.
 */
package com.elviro.annetconsultation.activity.searchicd10;

import com.elviro.annetconsultation.bean.ICDBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class SearchICD10Contract {

    interface View extends BaseView {

        void getICD10Success(List<ICDBean> icdList);

        void getICD10Fail(String errInfo);

        void getHotDataSuccess(List<String> hotDatas);

        void getHotDataFail(String errInfo);

        void getHistorySuccess(List<String> historyList);

        void getHistoryFail();

    }

    interface Presenter extends BasePresenter<View> {

    }
}
