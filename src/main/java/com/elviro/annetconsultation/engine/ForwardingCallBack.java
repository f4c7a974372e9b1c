/*
 * Relays both outcomes of the consultation-info fetch to the callback held by the
 * ConsultationLinkCallBack that created it, so the original caller receives the fetched details.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;

class ForwardingCallBack implements ResponseCallBack {
    final ConsultationLinkCallBack outer;

    ForwardingCallBack(ConsultationLinkCallBack consultationLinkCallBack) {
        this.outer = consultationLinkCallBack;
    }

    @Override
    public void failCallBack(String errorMessage) {
        this.outer.callBack.failCallBack(errorMessage);
    }

    @Override
    public void successCallBack(Object result) {
        this.outer.callBack.successCallBack(result);
    }
}
