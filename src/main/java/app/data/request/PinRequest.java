package app.data.request;

import lombok.Data;

/**
 * Body of /mobile/v1/challengePin: the user's token.
 */
@Data
public class PinRequest {
    private String token;
}
