package app.auth.bean;

import lombok.Data;

/**
 * Body of m2/removeuserdevice: the device to remove from the user.
 */
@Data
public class RemoveDeviceRequest {
    private String deviceId;
    private String token;
    private String version;
}
