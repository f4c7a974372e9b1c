package com.elviro.annetconsultation.mvp;

public class BasePresenter {

    protected BaseView view;

    public void attachView(BaseView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

}
