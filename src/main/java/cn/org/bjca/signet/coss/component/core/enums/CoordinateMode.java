package cn.org.bjca.signet.coss.component.core.enums;

/**
*
*@description:坐标签名模式选择
*
*/
public enum CoordinateMode {
    /**
     * 签名坐标签名模式
     */
    COORDINATE,
    /**
     * 坐标签名离线模式
     */
    OFFLINE,
    /**
     * 坐标签名带核验模式
     */
    COORDINATE_CHECK_INFO,
}
