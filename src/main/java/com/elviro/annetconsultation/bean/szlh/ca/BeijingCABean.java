/*
 * Serializable holder for one user's certificate authorization fields; Lombok supplies accessors,
 * equals and hashCode, and outside this package instances come only from builder().
 */
package com.elviro.annetconsultation.bean.szlh.ca;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class BeijingCABean implements Serializable {

    private String userId; //用户ID
    private String msspId; //云证书服务机构ID
    private String authCode; //授权码
    private String idNumber; //身份证
}
