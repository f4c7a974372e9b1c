package app.sign.result;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Result of a user-state query: the state code.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserInfoRequest extends BasicResult {
    private String userState;
}
