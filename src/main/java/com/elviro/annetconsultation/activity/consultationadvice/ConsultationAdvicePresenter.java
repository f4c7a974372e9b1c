/*
 * Hands a list of advice beans back to whichever screen started the view's activity: the list goes
 * into a result intent, a fixed result code is set and the activity finishes. Nothing happens when
 * no view is attached.
 */
package com.elviro.annetconsultation.activity.consultationadvice;

import android.content.Intent;

import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsultationAdvicePresenter extends BasePresenterImpl<ConsultationAdviceContract.View>
        implements ConsultationAdviceContract.Presenter {
    
    private static final int REQUEST_CONFIRM_ADVICE = 500;
    private static final int RESULT_CONFIRM_ADVICE = 600;
    public void confirmAdvice(List<AdviceBean> mData) {
        Intent intent = new Intent();
        // A null list is replaced by an empty ArrayList, so the receiver always finds a list under
        // this key.
        intent.putExtra("confirmAdvices", (Serializable) (null == mData ? new ArrayList<AdviceBean>() : mData));
        
        if(null != mView){
            // The view's context must be a ConsultationAdviceActivity, or this cast throws
            // ClassCastException.
            ConsultationAdviceActivity context = (ConsultationAdviceActivity) mView.getContext();
            if (null != context) {
                context.setResult(RESULT_CONFIRM_ADVICE, intent);
                context.finish();
            }
        }
    }
}
