/*
 * Lazily created singleton over SessionStore; it adds no state of its own, so it sees the same
 * static maps.
 */
package app.ui.intent;

public final class SignDocSession extends SessionStore {
    private static volatile SignDocSession instance;

    private SignDocSession() {
    }


    public static synchronized SignDocSession getInstance() {
        if (instance == null) {
            instance = new SignDocSession();
        }
        return instance;
    }
}
