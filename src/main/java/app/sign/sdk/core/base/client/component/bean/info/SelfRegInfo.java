package app.sign.sdk.core.base.client.component.bean.info;

import lombok.Data;

/**
 * A person who registers on their own (m2/selfreg), with both sides of the ID card.
 */
@Data
public class SelfRegInfo {
    private String userName;
    private String mobile;
    private String province;
    private String idCard;
    private String idPosPic;
    private String idNegPic;
}
