package app.auth.bean;

import lombok.Data;

/**
 * Body of m2/getdevicelist: the user's token.
 */
@Data
public class DeviceListRequest {
    private String token;
    private String version;
}
