package app.sign.sdk.core.base.client.component.bean.message;

/**
 * Answer of m2/signdocufinish (no fields are read).
 */
public class SignDocFinishResponse {
}
