package app.sign.sdk.core.base.client.component.bean.message;

/**
 * Answer of m/updatepersonalseal (no fields are read).
 */
public class UpdatePersonalSealResponse {
}
