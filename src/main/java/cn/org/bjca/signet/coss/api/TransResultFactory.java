/*
 * Converts the core component's result objects into the public Coss result beans passed to
 * callbacks, with one overload per source type chosen by the argument's static type. Each overload
 * copies the error code and message plus its type-specific fields, then clears
 * SignetCossApiCore.apiUsing. Building any of these results is therefore what releases the busy
 * flag taken by an asynchronous API call. The flag is reset before the bean is returned, so a
 * callback receiving it may start a new call.
 */
package cn.org.bjca.signet.coss.api;

import cn.org.bjca.signet.coss.bean.CossGetCertResult;
import cn.org.bjca.signet.coss.bean.CossGetUserStateResult;
import cn.org.bjca.signet.coss.bean.CossReqCertResult;
import cn.org.bjca.signet.coss.bean.CossResultBase;
import cn.org.bjca.signet.coss.bean.CossSignPinResult;
import cn.org.bjca.signet.coss.bean.CossSignResult;
import cn.org.bjca.signet.coss.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.coss.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.coss.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.coss.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.coss.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.coss.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.coss.component.core.bean.results.UserStateResult;

public class TransResultFactory {

    /**
     * Copies only the code and message.
     */
    public static CossResultBase createResult(SignetBaseResult baseResultData){
        CossResultBase baseResult = new CossResultBase();
        baseResult.setErrCode(baseResultData.getErrCode());
        baseResult.setErrMsg(baseResultData.getErrMsg());
        SignetCossApiCore.apiUsing = false;
        return baseResult;
    }


    /**
     * Adds the registration's MsspID to the code and message.
     */
    public static CossReqCertResult createResult(RegisterResult registerResult){
        CossReqCertResult baseResult = new CossReqCertResult();
        baseResult.setErrCode(registerResult.getErrCode());
        baseResult.setErrMsg(registerResult.getErrMsg());
        baseResult.setMsspID(registerResult.getMsspID());
        SignetCossApiCore.apiUsing = false;
        return baseResult;
    }

    public static CossSignResult createResult(SignDataResult result){
        CossSignResult baseResult = new CossSignResult();
        baseResult.setErrCode(result.getErrCode());
        baseResult.setErrMsg(result.getErrMsg());
        baseResult.setCert(result.getCert());
        // Only the first entry of the sign data list supplies the signature. A null list leaves
        // the signature unset, while the certificate and job id are still copied.
        if(result.getSignDataInfos()!=null)
        baseResult.setSignature(((SignDataInfos) result.getSignDataInfos().get(0)).getSignature());
        baseResult.setSignId(result.getSignDataJobId());
        SignetCossApiCore.apiUsing = false;
        return baseResult;
    }

    public static CossSignPinResult createResult(SignDataPinResult result){
        CossSignPinResult baseResult = new CossSignPinResult();
        baseResult.setErrCode(result.getErrCode());
        baseResult.setErrMsg(result.getErrMsg());
        baseResult.setCert(result.getCert());
        // Same as the signing overload, plus the PIN carried by the core result.
        if(result.getSignDataInfos()!=null)
            baseResult.setSignature(((SignDataInfos) result.getSignDataInfos().get(0)).getSignature());
        baseResult.setSignId(result.getSignDataJobId());
        baseResult.setPin(result.getPin());
        SignetCossApiCore.apiUsing = false;
        return baseResult;
    }

    public static CossGetUserStateResult createResult(UserStateResult result){
        CossGetUserStateResult baseResult = new CossGetUserStateResult();
        baseResult.setErrCode(result.getErrCode());
        baseResult.setErrMsg(result.getErrMsg());
        baseResult.setUserStateCode(result.getUserStateCode());
        SignetCossApiCore.apiUsing = false;
        return baseResult;
    }

    public static CossGetCertResult createResult(GetCertResult result){
        CossGetCertResult baseResult = new CossGetCertResult();
        baseResult.setErrCode(result.getErrCode());
        baseResult.setErrMsg(result.getErrMsg());
        // The core result's user certificate map becomes the bean's cert map.
        baseResult.setCertMap(result.getUserCertMap());
        SignetCossApiCore.apiUsing = false;
        return baseResult;
    }



}
