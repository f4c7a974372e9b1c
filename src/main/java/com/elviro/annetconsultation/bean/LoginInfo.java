/*
 * A Lombok data holder that pairs a security code with the same UserInfoBO and wrapped
 * UserBaseInfoBean that LoginData carries.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.bean.nethospitaluser.UserInfoBO;

import lombok.Data;

@Data
public class LoginInfo {
    private String securityCode;
    private UserInfoBO allHospitalData;
    private ResponseMessage<UserBaseInfoBean> masterBody;
}
