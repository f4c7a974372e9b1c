package app.sign.sdk.core.base.client.component.bean.message;

import lombok.Data;

/**
 * Body of m2/signdocufinish: the document's signature.
 */
@Data
public class SignDocFinishRequest {
    private String token;
    private byte[] signature;
    private String docuId;
    private String version;
}
