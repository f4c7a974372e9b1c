package app.api.message;

import lombok.Data;

/**
 * Logs a registered user's device in (/mobile/v1/userlogin).
 */
@Data
public class LoginRequest {
    private String appId;
    private String version;
    private String model;
    private String deviceKey;
    private String keyId;
    private String password;
    private String msspId;
    private String osVersion;

    /** LoginTask's name for the password. */
    public void setSecret(String secret) {
        this.password = secret;
    }
}
