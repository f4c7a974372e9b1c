package app.card.callback;

import app.card.model.OperationResult;

/**
 * Receives the fingerprint switch result of a SignetFacade call as a OperationResult.
 */
public interface OperationCallback {
    void onResult(OperationResult result);
}
