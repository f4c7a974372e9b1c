/*
 * Remote rounds presenter with no members of its own; it uses only what BasePresenterImpl
 * provides.
 */
package com.elviro.annetconsultation.activity.remoterounds;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class RemoteRoundsPresenter extends BasePresenterImpl<RemoteRoundsContract.View>
        implements RemoteRoundsContract.Presenter {

}
