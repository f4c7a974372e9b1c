/*
 * Drives the advice search screen. It queries advice drugs remotely and keeps a cached history of
 * search strings. It opens the create screen for a chosen drug and collects the advice items that
 * screen returns. It then hands the collected list to the confirm screen, or back to the caller on
 * finish. The list lives for the presenter's lifetime, so it grows with each returned result.
 * Methods that open screens cast the view's context to SearchAdviceActivity, so the view must be
 * that activity.
 */
package com.elviro.annetconsultation.activity.searchadvice;

import android.content.Intent;

import com.elviro.annetconsultation.activity.confirmadvice.ConfirmAdviceActivity;
import com.elviro.annetconsultation.activity.createadvice.CreateAdviceActivity;
import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.bean.AdviceDrugs;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.SearchAdviceBean;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.utils.CacheDataUtil;
import com.elviro.annetconsultation.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchAdvicePresenter extends BasePresenterImpl<SearchAdviceContract.View> implements SearchAdviceContract.Presenter {

    /**
     * Advice items returned by the create screen; its size is the added count shown by the view.
     */
    private final List<AdviceModelBean> adviceModelBeanList = new ArrayList<>();

    private static final int CREATE_ADVICE_DRUG_REQUEST = 1001;//创建医嘱请求码
    private static final int CREATE_ADVICE_DRUG_RESULT = 1002;//创建医嘱结果码
    private static final int ADD_ADVICE_REQUEST = 1003;//添加医嘱请求码
    private static final int ADD_ADVICE_RESULT = 1004;//添加医嘱结果码

    /**
     * Search history; it is replaced by the cached list whenever one exists, so this empty list
     * only matters before anything is cached.
     */
    private List<SearchAdviceBean> searchList = new ArrayList<>();

    /**
     * 查询医嘱项目
     *
     * @param str
     */
    public void searchAdviceDrug(final String str, final boolean isTempAdvice) {
        CdsJsonData cdsJsonData = new CdsJsonData();
        cdsJsonData.searchOrderDrug(str, new ResponseCallBack() {

            @Override
            public void successCallBack(Object object) {
                if (object instanceof AdviceDrugs) {
                    AdviceDrugs orderDrugs = (AdviceDrugs) object;
                    mView.searchDrugSuccess(orderDrugs.getOrderDrug());
                    // History is reloaded from cache on each successful search, so entries saved
                    // by earlier searches are kept.
                    Object cacheData = CacheDataUtil.getCacheData("SearchAdviceHistory");
                    if (cacheData != null) {
                        searchList = (List<SearchAdviceBean>) cacheData;
                    }
                    SearchAdviceBean searchAdviceBean = new SearchAdviceBean(isTempAdvice, str);
                    // Entries whose search string equals the new query are removed before the new
                    // entry is appended, so a repeated query moves to the end; e.g. history [a, b]
                    // searched for a becomes [b, a].
                    for (int i = 0; i < searchList.size(); i++) {
                        if (searchList.get(i).getSearchStr().equals(searchAdviceBean.getSearchStr())) {
                            searchList.remove(i);
                        }
                    }
                    searchList.add(searchAdviceBean);
                    CacheDataUtil.saveCacheData(searchList, "SearchAdviceHistory");
                }

            }

            @Override
            public void failCallBack(String errInfo) {
                mView.searchDrugFailed(errInfo);
            }
        });
    }

    /**
     * Opens the create screen with the chosen drug, the hospital and the temporary flag; its
     * result comes back through onActivityResult under request code 1001.
     */
    public void selectDrug(AdviceDrugBean orderDrugBean, NewHospitalBean currentHospital, boolean isTempAdvice) {
        SearchAdviceActivity activity = (SearchAdviceActivity) mView.getContext();
        Intent intent = new Intent(activity, CreateAdviceActivity.class);
        intent.putExtra("adviceDrugBean", orderDrugBean);
        intent.putExtra("hospitalBean", currentHospital);
        intent.putExtra("isTempAdvice", isTempAdvice);
        activity.startActivityForResult(intent, CREATE_ADVICE_DRUG_REQUEST);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            LogUtil.info(SearchAdvicePresenter.class, "onActivityResult ---- data == null");
            return;
        }
        // Only a 1001 request answered with result 1002 adds an item; e.g. after two drugs are
        // created and returned, the view is told 2.
        if (CREATE_ADVICE_DRUG_REQUEST == requestCode && CREATE_ADVICE_DRUG_RESULT == resultCode) {
            AdviceModelBean adviceModelBean = (AdviceModelBean) data.getSerializableExtra("adviceModelBean");
            if (adviceModelBean != null) {
                adviceModelBeanList.add(adviceModelBean);
            }
            if (mView != null) {
                mView.updateAddAdviceNum(adviceModelBeanList.size());
            }
        }
    }

    /**
     * 显示已添加的医嘱
     */
    public void showAddedAdvice(NewHospitalBean currentHospital) {
        SearchAdviceActivity activity = (SearchAdviceActivity) mView.getContext();
        Intent intent = new Intent(activity, ConfirmAdviceActivity.class);
        intent.putExtra("adviceModelBeanList", (Serializable) adviceModelBeanList);
        intent.putExtra("hospitalBean", currentHospital);
        // This reuses the create screen's request code, so a confirm-screen result with code 1002
        // and an adviceModelBean extra is also appended.
        activity.startActivityForResult(intent, CREATE_ADVICE_DRUG_REQUEST);
    }

    public void changeAdvice() {
        if (mView != null) {
            mView.changeAdvice();
        }
    }

    /**
     * Returns the whole collected list to the calling screen with result code 1004, then closes
     * the activity.
     */
    public void finish() {
        SearchAdviceActivity activity = (SearchAdviceActivity) mView.getContext();
        Intent intent = new Intent();
        if (adviceModelBeanList != null) {
            intent.putExtra("adviceModelBeanList", (Serializable) adviceModelBeanList);
            activity.setResult(ADD_ADVICE_RESULT, intent);
        }
        activity.finish();
    }
}
