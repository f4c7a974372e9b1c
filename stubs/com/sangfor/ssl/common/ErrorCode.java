// Stand-in for the Sangfor SSL-VPN SDK (com.sangfor.ssl.common): see com.sangfor.ssl.IConstants.
package com.sangfor.ssl.common;

public enum ErrorCode { SF_ERROR_CONNECT_VPN_FAILED, SF_ERROR_AUTH_FAILED }
