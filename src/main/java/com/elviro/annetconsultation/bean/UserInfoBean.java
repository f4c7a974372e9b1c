/*
 * Wraps a single UserBaseInfoBean, which stays null until set.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class UserInfoBean {
    private UserBaseInfoBean userBaseInfoBean;
}
