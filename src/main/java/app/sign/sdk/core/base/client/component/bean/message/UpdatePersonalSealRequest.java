package app.sign.sdk.core.base.client.component.bean.message;

import lombok.Data;

/**
 * Body of m/updatepersonalseal: the user's handwritten seal image.
 */
@Data
public class UpdatePersonalSealRequest {
    private String token;
    private String personalSeal;
}
