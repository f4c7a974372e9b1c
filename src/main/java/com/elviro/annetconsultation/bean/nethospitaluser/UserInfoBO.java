/*
 * Groups a user's base info with a list of doctor records. Lombok's Data generates its accessors,
 * equality and toString.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class UserInfoBO implements Serializable {
    private UserBaseInfoBean usersBaseInfo;
    private List<DoctorInfoBO> doctorInfoBOList;

}
