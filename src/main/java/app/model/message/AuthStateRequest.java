package app.model.message;

import lombok.Data;

/**
 * Body of m2/getuserkeystate: the user's token.
 */
@Data
public class AuthStateRequest {
    private String token;
}
