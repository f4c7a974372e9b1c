package cn.org.bjca.signet.coss.component.core.enums;

/**
*
*@description:签名算法
*
*/
public enum SignAlgorithm {
    /**
     * SHA1withRSA 签名算法
     */
    SHA1withRSA,
    /**
     * SM3withSM2 签名算法
     */
    SM3withSM2,
    /**
     * SHA256withRSA 签名算法
     */
    SHA256withRSA,
}
