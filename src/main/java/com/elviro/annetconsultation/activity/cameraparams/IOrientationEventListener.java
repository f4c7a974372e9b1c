/*
 * Subclasses the platform orientation listener with an empty callback, so orientation changes
 * reach it but trigger no action.
 */
package com.elviro.annetconsultation.activity.cameraparams;

import android.content.Context;
import android.view.OrientationEventListener;

public class IOrientationEventListener extends OrientationEventListener {

    public IOrientationEventListener(Context context){
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
    }
}
