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

/**
 * Popup for fingerprint prompts. active is shared by all instances: true means a dismissal must
 * still cancel the scan and report it. The confirm button clears it so its own dismiss does not
 * report twice.
 */
public final class PopupDialog extends PopupWindow {
    public static boolean active = true;

    public PopupDialog(Context paramContext) {
        super(paramContext);
    }

    @SuppressLint({"NewApi"})
    public static class Builder {
        Handler handler;
        private Context context;
        private String message;
        private String title;
        private Drawable icon;
        private ImageView iconView;
        private TextView titleView;
        private TextView messageView;
        private Button confirmButton;

        public Builder(Context paramContext, Handler paramHandler) {
            this.context = paramContext;
            this.handler = paramHandler;
        }

        // Only valid after create(), which is where iconView is bound; called earlier, it throws
        // NullPointerException.
        @SuppressLint({"NewApi"})
        public final Builder setIcon(Drawable paramDrawable) {
            this.icon = paramDrawable;
            this.iconView.setBackground(paramDrawable);
            return this;
        }

        // Only valid after create(), which binds titleView.
        public final Builder setTitle(String paramString) {
            this.title = paramString;
            this.titleView.setText(paramString);
            return this;
        }

        // Shows the dialog centred and resets active. It then binds
        // the views and fills them with whatever was set before, which is null if no setter ran.
        public final PopupDialog create() {
            PopupDialog dialog = new PopupDialog(context);
            active = true;
            View localView = PopupViews.createFingerprintDialogView(this.context);
            dialog.setContentView(localView);
            dialog.setOnDismissListener(new DismissListener(this));
            dialog.setFocusable(true);
            dialog.setTouchInterceptor(new DialogOutsideTouchListener(this, localView));
            AssetManager localAssetManager = context.getAssets();
            Drawable background = null;
            try (InputStream in = localAssetManager.open("CossPages/icons/btn_back.png")) {
                background = Drawable.createFromStream(in, null);
            } catch (IOException e) {
            }
            dialog.setBackgroundDrawable(background);
            dialog.showAtLocation(localView, Gravity.CENTER, 0, 0);
            dialog.showAsDropDown(localView);
            WindowManager localWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            localWindowManager.getDefaultDisplay().getHeight();
            localWindowManager.getDefaultDisplay().getWidth();
            this.titleView = ((TextView) localView.findViewById(1610612737));
            this.titleView.setText(this.title);
            this.messageView = ((TextView) localView.findViewById(1610612740));
            this.messageView.setText(this.message);
            this.confirmButton = ((Button) localView.findViewById(1610612741));
            this.confirmButton.setOnClickListener(new DialogConfirmClickListener(this, dialog));
            this.iconView = ((ImageView) localView.findViewById(1610612738));
            this.iconView.setBackground(this.icon);
            return dialog;
        }

        // Only valid after create(), which binds messageView.
        public final Builder setMessage(String paramString) {
            this.message = paramString;
            this.messageView.setText(paramString);
            return this;
        }
    }
}
