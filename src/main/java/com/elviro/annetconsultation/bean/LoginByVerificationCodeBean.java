package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.nethospitaluser.UserInfoBO;

import lombok.Data;

public class LoginByVerificationCodeBean extends InternetHospitalResponse<LoginByVerificationCodeBean.LoginData> {

    /**
     * Lombok generates the getters, setters, equals, hashCode and toString for both fields.
     */
    @Data
    public static class LoginData {
        private UserInfoBO allHospitalData;
        private ResponseMessage<UserBaseInfoBean> masterBody;
    }
}
