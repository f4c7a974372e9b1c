package com.elviro.annetconsultation.bean;

/**
 * A user as the friend store keeps him: the same record as UserBaseInfoBean.
 */
public class FriendsBaseInfoBean extends UserBaseInfoBean {
    private static final long serialVersionUID = 1L;
}
