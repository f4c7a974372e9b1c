package com.elviro.annetconsultation.mvp;

/**
 * Base of the presenters: holds the attached view, under both names its subclasses read.
 */
public class BasePresenterImpl<V> implements BasePresenter<V> {

    protected V view;

    protected V mView;

    @Override
    public void attachView(V view) {
        this.view = view;
        this.mView = view;
    }

    @Override
    public void detachView() {
        this.view = null;
        this.mView = null;
    }

}
