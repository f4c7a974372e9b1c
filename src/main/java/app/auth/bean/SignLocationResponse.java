package app.auth.bean;

/**
 * Answer of m2/getsignlocation (no fields are read).
 */
public class SignLocationResponse {
}
