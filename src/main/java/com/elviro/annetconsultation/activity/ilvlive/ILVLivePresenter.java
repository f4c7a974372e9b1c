/*
 * Binds the base presenter implementation to ILVLiveContract.View, adding no members.
 */
package com.elviro.annetconsultation.activity.ilvlive;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class ILVLivePresenter extends BasePresenterImpl<ILVLiveContract.View> implements ILVLiveContract.Presenter {

}
