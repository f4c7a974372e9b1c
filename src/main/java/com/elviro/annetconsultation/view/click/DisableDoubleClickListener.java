/*
 * Passes a view click on to the no-argument onClick only when the inherited interval check lets it
 * through.
 */
package com.elviro.annetconsultation.view.click;

import android.view.View;

public abstract class DisableDoubleClickListener extends DoubleEvenCheck implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        if (!triggerEvent()){
            onClick();
        }
    }
    public abstract void onClick();
}
