package app.sign.sdk.core.base.client.component.bean.message;

import lombok.Data;

/**
 * Body of m2/signdocuinit: the document to sign.
 */
@Data
public class SignDocInitRequest {
    private String token;
    private String docuId;
    private String docuImage;
    private String version;

    public SignDocInitRequest(String token) {
        this.token = token;
    }
}
