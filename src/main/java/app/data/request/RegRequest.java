package app.data.request;

import lombok.Data;

/**
 * Body of /mobile/v1/regWithAuthCodeWithIdenVerify: the activation code with the identity the
 * user gave and this device.
 */
@Data
public class RegRequest {
    private String authCode;
    private String appId;
    private String model;
    private String deviceKey;
    private String osVersion;
    private String userName;
    private String cardNumber;
    private String cardType;
    private String version;
}
