/*
 * Builds a Toast with a custom view: a dark translucent box in the middle of the screen with an
 * optional image above white text. The toast is returned without being shown; the caller calls
 * show.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的提示：imgRes小于等于0时只显示文字
 */
public class BaseToast {

    public static Toast makeText(Context context, CharSequence msg, int imgRes, int duration) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // The 0xCC alpha makes the black box about 80 % opaque.
        layout.setBackgroundColor(0xCC000000);
        if (imgRes > 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(imgRes);
            layout.addView(image);
        }
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(0xFFFFFFFF);
        layout.addView(text);
        // Built with the constructor and setView instead of makeText, so this layout replaces the
        // default one; the duration is passed through unchanged.
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration);
        // Centred, with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
