package app.auth.bean;

/**
 * Body of m2/getappconfig (no fields).
 */
public class AppConfigRequest {
}
