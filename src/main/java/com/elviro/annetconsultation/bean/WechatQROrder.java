/*
 * An order reply with a return code, a code URL and a trade number.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class WechatQROrder {
    private String return_code;
    private String code_url;
    private String out_trade_no;
}
