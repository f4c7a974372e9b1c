package com.elviro.annetconsultation.mvp;

/**
 * What every presenter offers its view; BasePresenterImpl holds the view.
 */
public interface BasePresenter<V> {

    void attachView(V view);

    void detachView();

}
