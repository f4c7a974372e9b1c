package app.model.message;

import lombok.Data;

/**
 * Answer of m2/regwithuseraccount: like ActiveDeviceResponse.
 */
@Data
public class AnonymousRegisterResponse {
    private String msspId;
    private String policy;
    private String mobile;
    private String token;
}
