package app.card.tasks;

import app.card.data.SignDataItem;
import app.card.model.CodeInfo;
import app.card.model.OperationResult;
import app.card.model.TokenInfo;
import app.card.model.UrlInfo;
import app.card.model.UserCardInfo;
import app.card.protocol.ActivateResult;
import app.card.protocol.BasicResult;
import app.card.protocol.CertDetailRequest;
import app.card.protocol.CertRequest;
import app.card.protocol.UserInfoRequest;

/**
 * Maps protocol results into the public model types. Every method clears SignetCore.busy before
 * returning, so the flag is already false when a task passes the result to its callback.
 */
public class Converter {

    public static TokenInfo toUserInfo(UserInfoRequest result){
        TokenInfo userinfo = new TokenInfo();
        userinfo.setResultCode(result.getResultCode());
        userinfo.setMessage(result.getMessage());
        userinfo.setToken(result.getToken());
        SignetCore.busy = false;
        return userinfo;
    }

    public static CodeInfo toCardInfo(ActivateResult result){
        CodeInfo activeinfo = new CodeInfo();
        activeinfo.setResultCode(result.getResultCode());
        activeinfo.setMessage(result.getMessage());
        activeinfo.setCode(result.getCode());
        SignetCore.busy = false;
        return activeinfo;
    }

    public static OperationResult toSealInfo(BasicResult result){
        OperationResult sealinfo = new OperationResult();
        sealinfo.setResultCode(result.getResultCode());
        sealinfo.setMessage(result.getMessage());
        SignetCore.busy = false;
        return sealinfo;
    }

    /**
     * Same as toCertDetail, except that the operation URL is also copied, which is why this
     * returns UrlInfo.
     */
    public static UrlInfo toCertInfo(CertRequest result){
        UrlInfo certinfo = new UrlInfo();
        certinfo.setResultCode(result.getResultCode());
        certinfo.setMessage(result.getMessage());
        certinfo.setCardNumber(result.getCardNumber());
        // A null item list leaves userName unset. Otherwise only the first item supplies the name.
        if (result.getItems() != null){
            certinfo.setUserName(((SignDataItem) result.getItems().get(0)).getUserName());
        }
        certinfo.onMessage(result.getDescription());
        certinfo.setUrl(result.getUrl());
        SignetCore.busy = false;
        return certinfo;
    }

    public static UserCardInfo toCertDetail(CertDetailRequest result){
        UserCardInfo certinfo = new UserCardInfo();
        certinfo.setResultCode(result.getResultCode());
        certinfo.setMessage(result.getMessage());
        certinfo.setCardNumber(result.getCardNumber());
        if (result.getItems() != null){
            certinfo.setUserName(((SignDataItem) result.getItems().get(0)).getUserName());
        }
        certinfo.onMessage(result.getDescription());
        SignetCore.busy = false;
        return certinfo;
    }

}
