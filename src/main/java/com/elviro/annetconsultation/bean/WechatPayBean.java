/*
 * App payment parameters with a sign and a trade number; packagee is spelled so because package is
 * a Java keyword.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class WechatPayBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String packagee;
    private String sign;
    private String out_trade_no;
}
