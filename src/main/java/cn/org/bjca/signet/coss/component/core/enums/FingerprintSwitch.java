package cn.org.bjca.signet.coss.component.core.enums;

/**
*
*@description:指纹操作
*
*/
public enum FingerprintSwitch {
    /**
     * 启用指纹
     */
    ENABLE_FINGER,
    /**
     * 取消启用指纹
     */
    DISABLE_FINGER,
}
