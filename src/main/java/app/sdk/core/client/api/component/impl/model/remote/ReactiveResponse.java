package app.sdk.core.client.api.component.impl.model.remote;

/**
 * Answer of m/reactive (no fields are read).
 */
public class ReactiveResponse {
}
