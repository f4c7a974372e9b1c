package app.model.message;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Body of m2/regwithuseraccount: an account id with its activation code, and this device.
 */
@Data
public class AnonymousRegisterRequest {
    private String authCode;
    private String version;
    private Map<String, String> accountInfo;
    private HashMap<String, String> deviceInfo;
}
