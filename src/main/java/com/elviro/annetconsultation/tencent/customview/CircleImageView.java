package com.elviro.annetconsultation.tencent.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.elviro.annetconsultation.view.RoundImageView;

/**
 * Round avatar of the chat and member lists (the chat layouts and several list adapters
 * name it under this package); drawing is view.RoundImageView's circle cut.
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
