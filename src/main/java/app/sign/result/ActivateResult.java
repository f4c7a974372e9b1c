package app.sign.result;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Result of an activation: the msspId the server gave the new user.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ActivateResult extends BasicResult {
    private String msspId;
}
