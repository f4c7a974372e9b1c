/*
 * A PopupWindow whose content, size, animation and outside-touch behaviour are set through the
 * nested Builder, which records the settings and copies them onto a new popup in build. Each
 * overridden show method first shows the window, then sets the alpha of the hosting Activity's
 * window to the stored backgroundAlpha; dismiss sets it back to 1. The Activity is found by
 * unwrapping the context given at construction, so dimming happens only when that context is, or
 * wraps, an Activity.
 */
package com.elviro.annetconsultation.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow built from a content view: its size, its animation, whether a touch outside closes
 * it, and how far the screen behind it is dimmed while it shows (1 = not at all).
 */
public class PopupBuilder extends PopupWindow {

    /**
     * Used only to reach the hosting Activity when dimming.
     */
    private final Context context;
    /**
     * Alpha applied to the host Activity's window while the popup shows; it stays 1, meaning no
     * dimming, unless Builder.apply sets another value.
     */
    private float backgroundAlpha = 1.0f;

    /**
     * Protected, so popups come from Builder.build or a subclass. The true passed to the
     * superclass makes the window focusable, but apply later resets focusability from the
     * outside-touch flag.
     */
    protected PopupBuilder(Context context, View contentView, int width, int height) {
        super(contentView, width, height, true);
        this.context = context;
    }

    /**
     * Searches the content view, not a window, and returns null when no content view was given.
     */
    public View findViewById(int id) {
        return getContentView() == null ? null : getContentView().findViewById(id);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dims only after the superclass call, so the screen darkens once the popup is actually
        // up.
        dim(backgroundAlpha);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        dim(backgroundAlpha);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        dim(backgroundAlpha);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Always restores full opacity, whatever alpha the show used.
        dim(1.0f);
    }

    private void dim(float alpha) {
        Activity activity = activityOf(context);
        // Does nothing when the context leads to no Activity, for example an application context,
        // or when the Activity has no window.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // For example, a backgroundAlpha of 0.5 makes the whole Activity window half transparent
        // while the popup shows.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    private static Activity activityOf(Context context) {
        // Walks the chain of base contexts. A ContextThemeWrapper around an Activity yields the
        // Activity on the second step; a context that is not a ContextWrapper ends the loop with
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder {
        protected final Context context;
        protected View contentView;
        protected int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        protected int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float backgroundAlpha = 1.0f;
        /**
         * -1 marks "not set", so apply leaves the window's default animation in place.
         */
        private int animationStyle = -1;
        /**
         * Also decides focusability in apply, so turning it off makes the popup unfocusable too.
         */
        private boolean outsideTouchable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setView(View view) {
            return setContentView(view);
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            return setSize(width, height);
        }

        /** 弹出时背景的透明度，0..1 */
        public Builder setBackgroundAlpha(float alpha) {
            this.backgroundAlpha = alpha;
            return this;
        }

        public Builder setAnimationStyle(int style) {
            this.animationStyle = style;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public PopupBuilder build() {
            return apply(new PopupBuilder(context, contentView, width, height));
        }

        /**
         * Generic so a subclass builder can configure a subclass popup and get it back with its
         * own type. The cast on the next line is needed because a type variable does not expose a
         * private field, even inside the declaring class.
         */
        protected <T extends PopupBuilder> T apply(T popup) {
            ((PopupBuilder) popup).backgroundAlpha = backgroundAlpha;
            if (animationStyle != -1) {
                popup.setAnimationStyle(animationStyle);
            }
            popup.setOutsideTouchable(outsideTouchable);
            // Tied to outsideTouchable, this overrides the focusable true passed in the
            // constructor.
            popup.setFocusable(outsideTouchable);
            // A transparent drawable gives the window a background without changing how the
            // content view looks.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return popup;
        }

        public PopupBuilder create() {
            return build();
        }
    }
}
