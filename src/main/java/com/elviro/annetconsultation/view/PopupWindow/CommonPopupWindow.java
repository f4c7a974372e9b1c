/*
 * Gives PopupBuilder and its builder a second class name: each builder setter is overridden only
 * to narrow its return type to CommonPopupWindow.Builder, so a chain of calls keeps this type and
 * ends in create(), which builds a CommonPopupWindow from the values the parent builder collected.
 */
package com.elviro.annetconsultation.view.PopupWindow;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.view.popup.PopupBuilder;

/**
 * The older name of {@link PopupBuilder}; its builder calls the dimming "background level".
 */
public class CommonPopupWindow extends PopupBuilder {

    protected CommonPopupWindow(Context context, View contentView, int width, int height) {
        super(context, contentView, width, height);
    }

    public static class Builder extends PopupBuilder.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setView(View view) {
            super.setView(view);
            return this;
        }

        @Override
        public Builder setWidthAndHeight(int width, int height) {
            super.setWidthAndHeight(width, height);
            return this;
        }

        /** 弹出时背景的透明度，0..1 */
        public Builder setBackGroundLevel(float level) {
            // Only the name differs: the level goes straight to setBackgroundAlpha.
            super.setBackgroundAlpha(level);
            return this;
        }

        @Override
        public Builder setAnimationStyle(int style) {
            super.setAnimationStyle(style);
            return this;
        }

        @Override
        public Builder setOutsideTouchable(boolean touchable) {
            super.setOutsideTouchable(touchable);
            return this;
        }

        @Override
        public CommonPopupWindow create() {
            // context, contentView, width and height are the fields the parent builder filled; the
            // new window is passed through apply, and apply's result is what create returns.
            return apply(new CommonPopupWindow(context, contentView, width, height));
        }
    }
}
