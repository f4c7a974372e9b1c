/*
 * Pairs a sub-account with a user's base info in one serializable holder. Its plain getters and
 * setters do no checks, so either part may be null.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

public class SwitchAccount implements Serializable {

    private SubAccount subAccount;
    private UsersBaseInfo usersBaseInfo;

    public SubAccount getSubAccount() {
        return subAccount;
    }

    public void setSubAccount(SubAccount subAccount) {
        this.subAccount = subAccount;
    }

    public UsersBaseInfo getUsersBaseInfo() {
        return usersBaseInfo;
    }

    public void setUsersBaseInfo(UsersBaseInfo usersBaseInfo) {
        this.usersBaseInfo = usersBaseInfo;
    }


}
