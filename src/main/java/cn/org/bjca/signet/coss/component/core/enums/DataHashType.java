package cn.org.bjca.signet.coss.component.core.enums;

/**
*
*@description:签名时，签名数据是否经过hash处理
*
*/
public enum DataHashType {
    /**
     * 签名原文,未进行hash处理
     */
    CLEAR_DATA,
    /**
     * 签名原文,已进行hash处理
     */
    HASH_DATA,
}
