/*
 * A PopupWindow subclass whose Builder builds, shows and fills the fingerprint dialog. create()
 * shows the dialog at once and binds its title, message, icon and confirm views. The setters then
 * write straight into those views, so they work only after create(). A static active flag, reset
 * by every create(), tells DismissListener whether a dismissal still needs to cancel the scan and
 * send 2115.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.pin.ui.PopupViews;

import java.io.IOException;
import java.io.InputStream;

public final class PopupDialog extends PopupWindow {
    /**
     * Shared by every dialog. create() sets it to true, and DialogConfirmClickListener sets it to
     * false just before dismissing.
     */
    public static boolean active = true;

    public PopupDialog(Context context) {
        super(context);
    }

    @SuppressLint({"NewApi"})
    public static class Builder {
        // Package-private so DismissListener and DialogConfirmClickListener can send their 2115
        // message through it.
        Handler handler;
        private Context context;
        private String message;
        private String title;
        private Drawable icon;
        private ImageView iconView;
        private TextView titleView;
        private TextView messageView;
        private Button confirmButton;

        public Builder(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @SuppressLint({"NewApi"})
        public final Builder setIcon(Drawable icon) {
            this.icon = icon;
            // iconView is assigned in create(), so calling this before create() throws.
            this.iconView.setBackground(icon);
            return this;
        }

        public final Builder setTitle(String title) {
            this.title = title;
            // titleView is bound only in create(). Before that it is null.
            this.titleView.setText(title);
            return this;
        }

        // Shows the dialog centred and resets active. It then binds
        // the views and fills them with whatever was set before, which is null if no setter ran.
        public final PopupDialog create() {
            PopupDialog dialog = new PopupDialog(context);
            // Reset for each new dialog, so a confirm click on a previous dialog does not silence
            // this one's dismissal.
            active = true;
            View contentView = PopupViews.createFingerprintDialogView(this.context);
            dialog.setContentView(contentView);
            // Fires for every close, including the confirm button's own dismiss, and active
            // decides whether it reports.
            dialog.setOnDismissListener(new DismissListener(this));
            dialog.setFocusable(true);
            dialog.setTouchInterceptor(new DialogOutsideTouchListener(this, contentView));
            AssetManager assets = context.getAssets();
            Drawable background = null;
            // try-with-resources closes the asset stream. A failed open leaves the background
            // null.
            try (InputStream in = assets.open("CossPages/icons/btn_back.png")) {
                background = Drawable.createFromStream(in, null);
            } catch (IOException e) {
            }
            dialog.setBackgroundDrawable(background);
            dialog.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            dialog.showAsDropDown(contentView);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getHeight();
            windowManager.getDefaultDisplay().getWidth();
            this.titleView = ((TextView) contentView.findViewById(1610612737));
            this.titleView.setText(this.title);
            this.messageView = ((TextView) contentView.findViewById(1610612740));
            this.messageView.setText(this.message);
            this.confirmButton = ((Button) contentView.findViewById(1610612741));
            // The button gets this builder and the new dialog, so it can dismiss exactly this
            // window and use the builder's handler.
            this.confirmButton.setOnClickListener(new DialogConfirmClickListener(this, dialog));
            this.iconView = ((ImageView) contentView.findViewById(1610612738));
            this.iconView.setBackground(this.icon);
            return dialog;
        }

        public final Builder setMessage(String message) {
            this.message = message;
            // messageView is bound only in create(), so this throws if create() has not run yet.
            this.messageView.setText(message);
            return this;
        }
    }
}
