package app.sign.result;

import lombok.Data;

/**
 * Result of a request run by SignetCossApiActivity: the error code ("0x00000000" on success) and
 * its message, as the request reads them from SessionStore.
 */
@Data
public class BasicResult {
    private String errCode;
    private String errMsg;
}
