/*
 * A user's certification request: id card number and image URLs, license URL, state, result,
 * remark, and upload and approval times.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class UserCertificationBean {
    private String userId;
    private String state;
    private String idCardNo;
    private String idCardUrl;
    private String licenseUrl;
    private String uploadTime;
    private String remark;
    private String result;
    private String approvalTime;
}
