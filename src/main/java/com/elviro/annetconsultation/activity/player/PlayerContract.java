/*
 * Declares the player screen's MVP contract, whose view and presenter add no methods beyond their
 * base interfaces.
 */
package com.elviro.annetconsultation.activity.player;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

/**
 * 播放器界面契约
 *
 */

public class PlayerContract {

    interface View extends BaseView{

    }

    interface Presenter extends BasePresenter<View>{

    }
}
