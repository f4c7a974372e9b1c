/*
 * Holds a main account's base info, its list of switchable sub-accounts and two flags, each
 * exposed through a plain getter and setter so the object can be serialized or bound as a bean.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;
import java.util.List;

public class MainAndSubAccount implements Serializable {

    private Boolean isMainSub;
    private UsersBaseInfo mainUserInfo;
    private List<SwitchAccount> subAccountInfoList;
    private Boolean currentMain;

    public Boolean getCurrentMain() {
        return currentMain;
    }

    public void setCurrentMain(Boolean currentMain) {
        this.currentMain = currentMain;
    }

    /**
     * The accessors are named getMainSub and setMainSub while the field is isMainSub, so bean
     * tools see this as a property called mainSub.
     */
    public Boolean getMainSub() {
        return isMainSub;
    }

    public void setMainSub(Boolean mainSub) {
        isMainSub = mainSub;
    }

    public UsersBaseInfo getMainUserInfo() {
        return mainUserInfo;
    }

    public void setMainUserInfo(UsersBaseInfo mainUserInfo) {
        this.mainUserInfo = mainUserInfo;
    }

    public List<SwitchAccount> getSubAccountInfoList() {
        return subAccountInfoList;
    }

    public void setSubAccountInfoList(List<SwitchAccount> subAccountInfoList) {
        this.subAccountInfoList = subAccountInfoList;
    }
}
