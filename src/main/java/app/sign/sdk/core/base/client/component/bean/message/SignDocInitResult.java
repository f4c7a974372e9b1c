package app.sign.sdk.core.base.client.component.bean.message;

import lombok.Data;

/**
 * Answer of m2/signdocuinit: the algorithm and the hash to sign.
 */
@Data
public class SignDocInitResult {
    private String algo;
    private String signData;
}
