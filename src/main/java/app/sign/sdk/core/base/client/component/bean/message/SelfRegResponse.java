package app.sign.sdk.core.base.client.component.bean.message;

/**
 * Answer of m2/selfreg (no fields are read).
 */
public class SelfRegResponse {
}
