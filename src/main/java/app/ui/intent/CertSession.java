/*
 * Lazily created singleton; its state lives in SessionStore's static maps, so it shares them with
 * the other session classes.
 */
package app.ui.intent;

public final class CertSession extends SessionStore {
    private static CertSession instance;

    private CertSession() {
    }

    public static synchronized CertSession getInstance() {
        if (instance == null) {
            instance = new CertSession();
        }
        return instance;
    }
}
