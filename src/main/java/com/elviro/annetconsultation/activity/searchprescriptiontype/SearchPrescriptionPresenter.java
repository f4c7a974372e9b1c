/*
 * Runs drug and non-drug keyword searches through DataRequest and passes the parsed lists to the
 * attached view. Each load method hands DataRequest a private callback. On success the callback
 * parses the response and calls the matching view method. On failure, or when no view is attached,
 * a toast is shown instead.
 */
package com.elviro.annetconsultation.activity.searchprescriptiontype;

import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.request.DataRequest;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.ToastUtils;

import java.util.List;

/**
 * 搜索处方类型页的数据加载
 */
public class SearchPrescriptionPresenter extends BasePresenterImpl<SearchPrescriptionView> {
    private void onDrugStatesLoaded(boolean ok, String response) {
        if (ok) {
            List<DrugState> states = JsonParser.parseDrugStates(response);
            // The view can be null when nothing is attached; in that case the parsed list is
            // dropped and only a toast appears.
            if (view != null) {
                view.showDrugStates(states);
            } else {
                ToastUtils.show("药品为空");
            }
        } else {
            ToastUtils.show("加载药品失败");
        }
    }

    private void onNonDrugsLoaded(boolean ok, String response) {
        if (ok) {
            List<NonDrugInfo> infoList = JsonParser.parseNonDrugInfos(response);
            if (view != null) {
                view.showNonDrugs(infoList);
            } else {
                ToastUtils.show("药品为空");
            }
        } else {
            ToastUtils.show("加载药品失败");
        }
    }

    public void loadDrugStates(String keyword, String code, String deptNo) {
        DataRequest.searchDrugs(keyword, code, deptNo,
                this::onDrugStatesLoaded);
    }

    public void loadNonDrugs(String keyword, String category) {
        // The argument order differs from this method's own: searchNonDrugs receives the category
        // first, then the keyword.
        DataRequest.searchNonDrugs(category, keyword,
                this::onNonDrugsLoaded);
    }
}
