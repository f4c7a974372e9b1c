package cn.org.bjca.signet.coss.component.core.enums;

/**
*
*@description:证书类型
*
*/
public enum CertType {
    /**
     * 证书类型 ALL
     */
    ALL_CERT,
    /**
     * 证书类型 RSA签名证书
     */
    RSA_SIGN_CERT,
    /**
     * 证书类型 RSA认证证书
     */
    RSA_AUTH_CERT,
    /**
     * 证书类型 SM2签名证书
     */
    SM2_SIGN_CERT,
    /**
     * 证书类型 SM2认证证书
     */
    SM2_AUTH_CERT,
    /**
     * 证书类型 线下所有类型证书
     */
    ALL_OFFLINE_CERT,
    /**
     * 证书类型 线下RSA签名证书
     */
    RSA_OFFLINE_SIGN_CERT,
    /**
     * 证书类型 线下SM2签名证书
     */
    SM2_OFFLINE_SIGN_CERT,
}
