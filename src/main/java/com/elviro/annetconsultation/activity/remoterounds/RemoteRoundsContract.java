/*
 * Empty MVP contract pairing the remote rounds presenter and view; neither adds methods to its
 * base interface.
 */
package com.elviro.annetconsultation.activity.remoterounds;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class RemoteRoundsContract {

    interface Presenter extends BasePresenter<RemoteRoundsContract.View> {

    }

    interface View extends BaseView {

    }
}
