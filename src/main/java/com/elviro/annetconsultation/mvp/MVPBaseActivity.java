/*
 * Base activity that builds its presenter by reflection from the second type argument its subclass
 * gives MVPBaseActivity. It attaches itself as the view before the base onCreate runs and detaches
 * after onDestroy. The presenter class needs a no-argument constructor.
 */
package com.elviro.annetconsultation.mvp;

import android.content.Context;
import android.os.Bundle;

import com.elviro.annetconsultation.activity.BaseActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * MVP的Activity基类：按子类声明的第二个类型参数创建presenter，并把自己作为view交给它。
 *
 * @param <V> view的类型
 * @param <P> presenter的类型
 */
public abstract class MVPBaseActivity<V, P> extends BaseActivity implements BaseView {

    protected P presenter;

    protected P mPresenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, so the presenter is already attached when the base class's
        // onCreate runs. Both fields hold the same object.
        presenter = mPresenter = createPresenter();
        // A presenter that doesn't implement BasePresenter is still created but is never attached
        // or detached.
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<V>) presenter).attachView((V) this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDestroy() {
        super.onDestroy();
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<V>) presenter).detachView();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @SuppressWarnings("unchecked")
    private P createPresenter() {
        Type type = getClass().getGenericSuperclass();
        // Walks up the superclass chain until it reaches the parameterized MVPBaseActivity.
        // Example: if A extends B and B extends MVPBaseActivity<BView, BPresenter>, the loop moves
        // from A to B and stops at B's generic superclass.
        while (!(type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == MVPBaseActivity.class)) {
            type = ((Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type)).getGenericSuperclass();
        }
        Type presenterType = ((ParameterizedType) type).getActualTypeArguments()[1];
        // A generic presenter type such as P<X> is reduced to its raw class before construction.
        Class<?> presenterClass = (Class<?>) (presenterType instanceof ParameterizedType
                ? ((ParameterizedType) presenterType).getRawType() : presenterType);
        try {
            return (P) presenterClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Failure is rethrown unchecked, so onCreate fails instead of the activity running
            // without a presenter.
            throw new IllegalStateException("无法创建presenter: " + presenterClass.getName(), e);
        }
    }
}
