package sdk.mobile.sign.client.service.component.core.model.entity;

import lombok.Data;

/**
 * One kind of identity document the old-user page offers (code SF: ID card).
 */
@Data
public class AuthItem {
    private String code;
    private String label;
}
