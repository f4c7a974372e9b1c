/*
 * Checked error that carries a code alongside the message; the one-argument constructor keeps the
 * default code "0x12200000".
 */
package app.ui.error;

public final class SignetException extends Exception {
    private String code = "0x12200000";

    public SignetException(String message) {
        super(message);
    }

    public final String getCode() {
        return this.code;
    }

    public SignetException(String err_code, String message) {
        super(message);
        this.code = err_code;
    }
}
