package app.sdk.core.client.api.net;

import lombok.Data;

/**
 * Body of /mobile/v1/regwithauthcode: the activation code and this device.
 */
@Data
public class RegisterRequest {
    private String activeCode;
    private String appId;
    private String deviceKey;
    private String version;
    private String osVersion;
    private String model;
    private String extra;
}
