/*
 * Presenter for image tagging that adds nothing to what BasePresenterImpl supplies.
 */
package com.elviro.annetconsultation.activity.addimagetag;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

public class AddImageTagPresenter extends BasePresenterImpl<AddImageTagContract.View>
        implements AddImageTagContract.Presenter {
}
