package app.card.callback;

import app.card.model.TokenInfo;

/**
 * Receives the user state result of a SignetFacade call as a TokenInfo.
 */
public interface InfoCallback {
    void onResult(TokenInfo result);
}
