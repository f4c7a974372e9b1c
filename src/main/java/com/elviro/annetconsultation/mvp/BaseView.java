/*
 * Base contract for MVP views, letting presenters obtain the view's Android Context.
 */
package com.elviro.annetconsultation.mvp;

import android.content.Context;

public interface BaseView {
    /**
     * 获取context
     *
     * @return Context
    */
    Context getContext();
}
