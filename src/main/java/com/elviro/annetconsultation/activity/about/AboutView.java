/*
 * Callbacks AboutPresenter uses to switch the shown version text format.
 */
package com.elviro.annetconsultation.activity.about;

import com.elviro.annetconsultation.mvp.BaseView;

interface AboutView extends BaseView {
    void showVersion();

    void showVersionWithCode();
}
