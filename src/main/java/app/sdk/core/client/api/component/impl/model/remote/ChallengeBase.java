package app.sdk.core.client.api.component.impl.model.remote;

/**
 * The challenge request ChallengeSignTask sends for an offline certificate.
 */
public class ChallengeBase extends ChallengeRequest {
}
