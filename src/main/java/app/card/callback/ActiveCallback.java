package app.card.callback;

import app.card.model.CodeInfo;

/**
 * Receives the activation result of a SignetFacade call as a CodeInfo.
 */
public interface ActiveCallback {
    void onResult(CodeInfo result);
}
