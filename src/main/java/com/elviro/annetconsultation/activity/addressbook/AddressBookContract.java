/*
 * Defines how the contact list reaches its screen. The presenter's single load call ends in one
 * showContacts callback, which carries the ordered group keys and each group's members.
 */
package com.elviro.annetconsultation.activity.addressbook;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;
import java.util.Map;

public class AddressBookContract {
    interface View extends BaseView{
        /** 通讯录：keys 为分组（顺序即显示顺序），每组的联系人 */
        void showContacts(List<String> keys, Map<String, List<UserBaseInfoBean>> groups);
    }
    interface Presenter extends BasePresenter<View>{
        void loadContacts();
    }
}
