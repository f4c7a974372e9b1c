/*
 * Binds the network fault view type to the shared base presenter, adding no behaviour.
 */
package com.elviro.annetconsultation.activity.networkfault;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class NetworkFaultPresenter extends BasePresenterImpl<NetworkFaultContract.View> implements NetworkFaultContract.Presenter {

}
