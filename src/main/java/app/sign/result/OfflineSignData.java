package app.sign.result;

import lombok.Data;

/**
 * Signature and certificate of an offline signing.
 */
@Data
public class OfflineSignData {
    private String signature;
    private String cert;
}
