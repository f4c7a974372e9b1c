package app.auth.bean;

import lombok.Data;

/**
 * Body of m2/getenterpriseseal: the user's token.
 */
@Data
public class SealRequest {
    private String token;
    private String version;
}
