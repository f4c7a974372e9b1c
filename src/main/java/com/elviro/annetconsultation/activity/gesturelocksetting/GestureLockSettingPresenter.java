/*
 * Binds the base presenter implementation to GestureLockSettingContract.View, adding nothing of
 * its own.
 */
package com.elviro.annetconsultation.activity.gesturelocksetting;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class GestureLockSettingPresenter extends BasePresenterImpl<GestureLockSettingContract.View> implements GestureLockSettingContract.Presenter {

}
