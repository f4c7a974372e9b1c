package app.model.message;

import lombok.Data;

/**
 * Answer of m2/activedevice: the new user's msspId, phone and token, and the app policy (its
 * JSON text, as kept under APP_POLICY).
 */
@Data
public class ActiveDeviceResponse {
    private String policy;
    private String msspId;
    private String mobile;
    private String token;
}
