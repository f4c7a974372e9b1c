/*
 * Loads the already-issued orders for a business type off the main thread and pushes them to the
 * view. getPrescriptionListData starts an AsyncTask that fetches through the GetCDRData singleton
 * in the background. Back on the main thread, the result code decides whether ReadData is read,
 * and the view receives either the list or null.
 */
package com.elviro.annetconsultation.activity.prescription;

import android.os.AsyncTask;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.data.GetCDRData;
import com.elviro.annetconsultation.data.ReadData;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;

import java.lang.ref.WeakReference;
import java.util.List;

public class PrescriptionPresenter extends BasePresenterImpl<PrescriptionContract.View> implements PrescriptionContract.Presenter {
    /**
     * 请求Prescription获得已开医嘱数据
     */
    public void getPrescriptionListData(int businessType) {
        new AdviceRequest(mView).execute(businessType);
    }

    /**
     * The class is static, so the task holds no implicit reference to the presenter, and it keeps
     * the view only weakly so a closed screen can be collected while the request runs.
     */
    private static class AdviceRequest extends AsyncTask<Integer, Void, CDSRequestResult> {
        WeakReference<PrescriptionContract.View> mView;

        AdviceRequest(PrescriptionContract.View view) {
            this.mView = new WeakReference<>(view);
        }

        @Override
        protected CDSRequestResult doInBackground(Integer... key) {
            GetCDRData getCDRData = GetCDRData.getInstance();
            // Only the first vararg is read, which is the business type passed in by
            // getPrescriptionListData.
            return getCDRData.getDoctorAdviceBean(key[0], "", 0);
        }

        @Override
        protected void onPostExecute(CDSRequestResult s) {
            // Stays null for any non-zero code, so on failure the view receives null rather than
            // an empty list.
            List<Prescription> list = null;
            // 0 返回正确
            if (s.getCode() == 0) {
                list = ReadData.getInstance().getPrescription(0);
            }
            // The view may already have been collected by now; in that case the result is simply
            // dropped.
            PrescriptionContract.View view = mView.get();
            if (view != null) {
                view.updatePrescriptionData(list);
            }
        }
    }
}
