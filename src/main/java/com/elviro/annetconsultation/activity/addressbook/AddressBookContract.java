package com.elviro.annetconsultation.activity.addressbook;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class AddressBookContract {
    interface View extends BaseView{

    }
    interface Presenter extends BasePresenter<View>{
    }
}
