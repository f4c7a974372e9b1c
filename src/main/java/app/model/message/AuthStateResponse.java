package app.model.message;

import lombok.Data;

/**
 * Answer of m2/getuserkeystate: the key's state (PIN_LOCKED after too many wrong PINs) and the
 * seconds until it is usable again.
 */
@Data
public class AuthStateResponse {
    private String state;
    private long waitTime;

    /** SignDocInitTask's name for the wait. */
    public long getTime() {
        return waitTime;
    }
}
