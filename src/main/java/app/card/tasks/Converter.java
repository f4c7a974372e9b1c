/*
 * Maps result objects from the sign requests into this package's OperationResult family. Each
 * method copies errCode and errMsg into the result code and message, moves request-specific fields
 * into the matching subtype, and sets the static SignetCore.busy to false before returning. The
 * task classes call these converters from onResult, so busy is already cleared when their
 * callbacks run.
 */
package app.card.tasks;

import app.sign.model.SignDataItem;
import app.card.model.CodeInfo;
import app.card.model.OperationResult;
import app.card.model.TokenInfo;
import app.card.model.UrlInfo;
import app.card.model.UserCardInfo;
import app.sign.result.ActivateResult;
import app.sign.result.BasicResult;
import app.sign.result.CertDetailRequest;
import app.sign.result.CertRequest;
import app.sign.result.UserInfoRequest;

public class Converter {

    public static TokenInfo toUserInfo(UserInfoRequest result){
        TokenInfo userinfo = new TokenInfo();
        userinfo.setResultCode(result.getErrCode());
        userinfo.setMessage(result.getErrMsg());
        userinfo.setToken(result.getUserState());
        // Busy is cleared whatever the error code, so a failed result clears it as well.
        SignetCore.busy = false;
        return userinfo;
    }

    public static CodeInfo toCardInfo(ActivateResult result){
        CodeInfo activeinfo = new CodeInfo();
        activeinfo.setResultCode(result.getErrCode());
        activeinfo.setMessage(result.getErrMsg());
        // The msspId becomes the CodeInfo code, separate from the result code set above.
        activeinfo.setCode(result.getMsspId());
        SignetCore.busy = false;
        return activeinfo;
    }

    /**
     * Copies only the code and message into a plain OperationResult.
     */
    public static OperationResult toSealInfo(BasicResult result){
        OperationResult sealinfo = new OperationResult();
        sealinfo.setResultCode(result.getErrCode());
        sealinfo.setMessage(result.getErrMsg());
        SignetCore.busy = false;
        return sealinfo;
    }

    public static UrlInfo toCertInfo(CertRequest result){
        UrlInfo certinfo = new UrlInfo();
        certinfo.setResultCode(result.getErrCode());
        certinfo.setMessage(result.getErrMsg());
        // Fields are mapped across names: user certificate to card number, first item's signature
        // to user name, sign-data job id to onMessage and user PIN to URL.
        certinfo.setCardNumber(result.getUserCert());
        // A null or empty item list leaves userName unset. Otherwise only the first item supplies the name.
        if (result.getSignDataList() != null && !result.getSignDataList().isEmpty()){
            // The list is read untyped, so the first element is cast; an element of another type
            // would throw ClassCastException.
            certinfo.setUserName(((SignDataItem) result.getSignDataList().get(0)).getSignature());
        }
        certinfo.onMessage(result.getSignDataJobId());
        certinfo.setUrl(result.getUserPin());
        SignetCore.busy = false;
        return certinfo;
    }

    /**
     * Same mapping as toCertInfo, but from a CertDetailRequest, using getSignJobId and producing a
     * UserCardInfo with no URL.
     */
    public static UserCardInfo toCertDetail(CertDetailRequest result){
        UserCardInfo certinfo = new UserCardInfo();
        certinfo.setResultCode(result.getErrCode());
        certinfo.setMessage(result.getErrMsg());
        certinfo.setCardNumber(result.getUserCert());
        // Same first-item rule as in toCertInfo: a null or empty list leaves the user name null.
        if (result.getSignDataList() != null && !result.getSignDataList().isEmpty()){
            certinfo.setUserName(((SignDataItem) result.getSignDataList().get(0)).getSignature());
        }
        certinfo.onMessage(result.getSignJobId());
        SignetCore.busy = false;
        return certinfo;
    }

}
