/*
 * Fetches the drug stores that can supply the drug chosen on the previous screen and reports them
 * to the view. initData reads the AdviceDrugBean stored under the key adviceDrugBean in the
 * hosting activity's launch intent. It sends that bean's drug code to the CDS data source and
 * forwards either the store list or the error text. Call it only after the view is attached,
 * because it reaches the intent through the view's context.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugroom;

import android.content.Intent;

import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultation.bean.DrugStores;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;

import java.util.List;

public class SelectAdviceDrugRoomPresenter extends BasePresenterImpl<SelectAdviceDrugRoomContract.View> implements SelectAdviceDrugRoomContract.Presenter {

    public void initData() {
        if (mView != null) {
            // Relies on the view's context being a SelectAdviceDrugRoomActivity, so any other
            // context type fails this cast.
            SelectAdviceDrugRoomActivity activity = (SelectAdviceDrugRoomActivity) mView.getContext();
            Intent intent = activity.getIntent();
            if (intent != null) {
                AdviceDrugBean adviceDrugBean = (AdviceDrugBean) intent.getSerializableExtra("adviceDrugBean");
                // If there is no bean, no request is sent and the view gets neither callback.
                if (adviceDrugBean != null) {
                    CdsJsonData cdsJsonData = new CdsJsonData();
                    cdsJsonData.getDrugStore(adviceDrugBean.getDrugCode(), new ResponseCallBack() {
                        @Override
                        public void successCallBack(Object object) {
                            // Only a DrugStores result reaches the view, and any other object is
                            // ignored without a callback.
                            if (object instanceof DrugStores) {
                                DrugStores drugStores = (DrugStores) object;
                                List<DrugStoreBean> drugStoreBeans = drugStores.getDrugStore();
                                if (mView != null) {
                                    mView.getDrugStoreSuccess(drugStoreBeans);
                                }
                            }
                        }

                        @Override
                        public void failCallBack(String errInfo) {
                            if (mView != null) {
                                mView.getDrugStoreFailed(errInfo);
                            }
                        }
                    });
                }
            }
        }
    }
}
