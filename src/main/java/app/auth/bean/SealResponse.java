package app.auth.bean;

/**
 * Answer of m2/getenterpriseseal (no fields are read).
 */
public class SealResponse {
}
