/*
 * Lazily created singleton whose data is SessionStore's static maps, shared with the other session
 * classes.
 */
package app.ui.intent;

public final class SignSession extends SessionStore {
    private static SignSession instance;

    private SignSession() {
    }


    public static synchronized SignSession getInstance() {
        if (instance == null) {
            instance = new SignSession();
        }
        return instance;
    }
}
