/*
 * Pairs two empty interfaces: a view, and a presenter typed to that view.
 */
package com.elviro.annetconsultation.activity.addremoterounds;

import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class AddRemoteRoundsContract {
    interface View extends BaseView{

    }
    interface Presenter extends BasePresenter<View>{
    }
}
