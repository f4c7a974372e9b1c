package app.auth.bean;

/**
 * Answer of m2/getappconfig (no fields are read).
 */
public class AppConfigResponse {
}
