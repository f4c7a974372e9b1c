package app.auth.bean;

/**
 * Answer of m2/getenterprisesealimage (no fields are read).
 */
public class SealImageResponse {
}
