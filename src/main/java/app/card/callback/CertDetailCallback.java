package app.card.callback;

import app.card.model.UrlInfo;

/**
 * Receives the signing with-PIN result of a SignetFacade call as a UrlInfo.
 */
public interface CertDetailCallback {
    void onResult(UrlInfo result);
}
