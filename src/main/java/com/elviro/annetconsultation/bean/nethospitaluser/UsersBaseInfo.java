package com.elviro.annetconsultation.bean.nethospitaluser;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;

/**
 * The base info of a (sub) account: the same record as UserBaseInfoBean.
 */
public class UsersBaseInfo extends UserBaseInfoBean {
    private static final long serialVersionUID = 1L;
}
