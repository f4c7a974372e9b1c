/*
 * Lets the presenter switch the activity's select-mode button label.
 */
package com.elviro.annetconsultation.activity.recordimage;

import com.elviro.annetconsultation.mvp.BaseView;

interface RecordImageView extends BaseView {
    void setSelectMode(boolean selectMode);
}
