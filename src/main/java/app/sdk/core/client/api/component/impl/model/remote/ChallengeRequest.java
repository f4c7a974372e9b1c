package app.sdk.core.client.api.component.impl.model.remote;

import lombok.Data;

/**
 * Body of m2/reqchallengesign: the user's token.
 */
@Data
public class ChallengeRequest {
    private String token;
}
