/*
 * Binds the base presenter implementation to the contract's view type and adds no behaviour of its
 * own.
 */
package com.elviro.annetconsultation.activity.anesthesiaweb;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class AnesthesiaWebPresenter extends BasePresenterImpl<AnesthesiaWebContract.View>
        implements AnesthesiaWebContract.Presenter {
}
