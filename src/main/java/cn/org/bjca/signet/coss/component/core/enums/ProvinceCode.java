/*
 * Region codes; SelfRegTask sends "SF" as a literal string.
 */
package cn.org.bjca.signet.coss.component.core.enums;

/**
*
*@description:地区枚举
*
*/
public enum ProvinceCode {
    HK,
    HZ,
    JG,
    JI,
    JL,
    SB,
    SF,
    SG,
    WZ,
    XJ,
    GA,

}
