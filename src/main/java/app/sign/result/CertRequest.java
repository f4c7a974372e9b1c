package app.sign.result;

import app.sign.model.SignDataItem;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Result that ResultSession builds for the PIN-returning and screenless signings: like
 * CertDetailRequest, plus the PIN the user gave.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CertRequest extends BasicResult {
    private String signDataJobId;
    private String userCert;
    private List<SignDataItem> signDataList;
    private OfflineSignData offlineData;
    private String userPin;
}
