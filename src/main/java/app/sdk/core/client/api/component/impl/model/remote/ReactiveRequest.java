package app.sdk.core.client.api.component.impl.model.remote;

import java.util.HashMap;

import lombok.Data;

/**
 * Body of m/reactive: this device and the user.
 */
@Data
public class ReactiveRequest {
    private HashMap<String, String> deviceInfo;
    private String msspId;
}
