/*
 * Links consultation creation to a follow-up fetch. A failure goes straight to the wrapped
 * callback. A success casts the result to Consultation and fetches that consultation's details,
 * which ForwardingCallBack then delivers to the same wrapped callback.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;

class ConsultationLinkCallBack implements ResponseCallBack {
    final ResponseCallBack callBack;

    ConsultationLinkCallBack(MedicalRecordEngine medicalRecordEngine, ResponseCallBack responseCallBack) {
        this.callBack = responseCallBack;
    }

    @Override
    public void failCallBack(String errorMessage) {
        this.callBack.failCallBack(errorMessage);
    }

    @Override
    public void successCallBack(Object result) {
        Consultation consultation = (Consultation) result;
        // A null result returns without notifying the wrapped callback at all.
        if (consultation == null) {
            return;
        }
        ConsultationService.getInstance().fetchConsultationInfo(consultation.getConsultationId(), new ForwardingCallBack(this));
    }
}
