package app.sign.sdk.core.base.client.component.bean.message;

import app.sign.sdk.core.base.client.component.bean.info.SelfRegInfo;

import lombok.Data;

/**
 * Body of m2/selfreg.
 */
@Data
public class SelfRegRequest {
    private SelfRegInfo info;
}
