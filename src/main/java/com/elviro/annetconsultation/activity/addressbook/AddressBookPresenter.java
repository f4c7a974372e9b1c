package com.elviro.annetconsultation.activity.addressbook;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class AddressBookPresenter extends BasePresenterImpl<AddressBookContract.View>
        implements AddressBookContract.Presenter {

}
