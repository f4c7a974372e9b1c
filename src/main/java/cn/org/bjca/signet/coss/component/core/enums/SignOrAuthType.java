package cn.org.bjca.signet.coss.component.core.enums;

/**
*
*@description:签名类型选择
*
*/
public enum SignOrAuthType {
    /**
     * 签名模式
     */
    SIGN,
    /**
     *  认证模式
     */
    AUTH,
}
