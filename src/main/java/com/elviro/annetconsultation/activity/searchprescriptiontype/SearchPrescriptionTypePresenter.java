/*
 * Runs backend searches for drug and non-drug prescription items and hands each parsed result list
 * to the attached view. Both methods take the same path: they send the request, parse the XML
 * response on success, then update the view if one is attached or show a toast if not. A failed
 * request only shows a toast and leaves the view untouched.
 */
package com.elviro.annetconsultation.activity.searchprescriptiontype;

import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.data.BackstageInterface;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.utils.XmlUtil;

import java.util.List;

public class SearchPrescriptionTypePresenter extends BasePresenterImpl<SearchPrescriptionTypeContract.View> implements SearchPrescriptionTypeContract.Presenter {

    @Override
    public void searchDrug(String searchStr, String orderId, String orderName) {
        // The callback reports a success flag plus the raw response text, and parsing happens only
        // when the flag is true.
        BackstageInterface.requestDrugState(searchStr, orderId, orderName, (isSuccess, response) -> {
            if(isSuccess) {
                List<DrugState> list = XmlUtil.parseDrugState(response);
                if(mView != null) {
                    mView.updateDrugState(list);
                } else {
                    ToastUtil.showMessage("药品为空");
                }
            }else {
                ToastUtil.showMessage("加载药品失败");
            }
        });
    }

    @Override
    public void searchNonDrug(String inputStr, String sort) {
        // searchNonDrugInfo takes sort first and the input text second, so the arguments are
        // swapped relative to this method's own parameters.
        BackstageInterface.searchNonDrugInfo(sort,inputStr,(isSuccess, response) -> {
            if(isSuccess) {
                List<NonDrugInfo> list = XmlUtil.parseNonDrugInfo(response);
                if(mView != null) {
                    mView.updateNonDrugInfo(list);
                } else {
                    ToastUtil.showMessage("药品为空");
                }
            }else {
                ToastUtil.showMessage("加载药品失败");
            }
        });
    }
}
