package app.card.callback;

import app.card.model.UserCardInfo;

/**
 * Receives the signing result of a SignetFacade call as a UserCardInfo.
 */
public interface CertCallback {
    void onResult(UserCardInfo result);
}
