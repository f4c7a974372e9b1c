package sdk.mobile.sign.client.service.component.core.model.entity;

import lombok.Data;

/**
 * The identity documents the old-user page offers.
 */
@Data
public class AuthRequest {
    private AuthItem[] items;
}
