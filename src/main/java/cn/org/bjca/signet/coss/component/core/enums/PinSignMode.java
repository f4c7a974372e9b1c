package cn.org.bjca.signet.coss.component.core.enums;

/**
 * 客户端签名PIN模式
 */

public enum PinSignMode {
    /**
     * 正常输pin的模式
     */
    SIGN_WITH_PIN,
    /**
     * 挑战码方式签名
     */
    SIGN_CHALLENGE_PIN,
    /**
     * 二维码方式签名
     */
    SIGN_QR_WITH_PIN,
}
