package app.api.message;

import lombok.Data;

/**
 * Asks the server for a certificate that was still WAITING (/mobile/v1/askForCert).
 */
@Data
public class AskCertRequest {
    private String msspId;
    private String appId;
    private String keyId;
}
