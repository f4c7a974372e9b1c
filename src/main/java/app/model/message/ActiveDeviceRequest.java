package app.model.message;

import app.model.entity.EnterpriseInfo;
import app.model.entity.UserInfo;

import java.util.HashMap;

import lombok.Data;

/**
 * Body of m2/activedevice: this device, the person, and the organisation for an ENTERPRISE
 * account.
 */
@Data
public class ActiveDeviceRequest {
    private HashMap<String, String> deviceInfo;
    private UserInfo userInfo;
    private String accountType;
    private EnterpriseInfo enterpriseInfo;
}
