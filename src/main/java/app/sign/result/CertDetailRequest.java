package app.sign.result;

import app.sign.model.SignDataItem;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Result of a signing run through SignetCossApiActivity: the job, the signer's certificate and the
 * signatures, or the offline signature.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CertDetailRequest extends BasicResult {
    private String signJobId;
    private String userCert;
    private List<SignDataItem> signDataList;
    private OfflineSignData offlineData;
}
