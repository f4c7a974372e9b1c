/*
 * Binds the base presenter implementation to the contract's view type and adds no behaviour of its
 * own.
 */
package com.elviro.annetconsultation.activity.addremoterounds;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class AddRemoteRoundsPresenter extends BasePresenterImpl<AddRemoteRoundsContract.View>
        implements AddRemoteRoundsContract.Presenter {
}
