/*
 * Shows and tears down the authentication UI: a blocking spinner, a fingerprint prompt built on
 * PopupDialog, confirm and info popups, and a custom PIN keyboard. Popups live in static fields so
 * the dismiss methods and listeners can close them from anywhere. Results go to the caller's
 * Handler through AuthResults, mostly as code 2115. userCancelled is cleared whenever a confirm
 * popup or keyboard opens and is set by the cancel listener, so a dismiss listener can tell a
 * Cancel press from any other dismissal. Every Context passed in must be an Activity, because it
 * is cast without a check.
 */
package app.pin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ui.dialog.PopupDialog;
import app.ui.error.SignetException;
import app.ui.intent.SessionStore;
import app.ui.keyboard.Constants;
import app.auth.store.CertStore;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class AuthPopups {
    public static int pendingMode;
    /**
     * Created lazily by authenticateFingerprint and reused while non-null.
     * DialogConfirmClickListener and DismissListener cancel it and set it to null, so the next
     * scan gets a fresh signal, since a cancelled CancellationSignal stays cancelled.
     */
    public static CancellationSignal cancelSignal;
    /**
     * Replaced by every showKeyboard call and nulled by dismissKeyboard. BackKeyListener and
     * OutsideTouchDismissListener dereference it without a null check, so it must still be set
     * while the keyboard can receive input.
     */
    public static PopupWindow keyboardPopup;
    private static PopupWindow confirmPopup;
    private static PopupWindow infoPopup;
    /**
     * While true, PopupDismissListener and KeyboardDismissListener skip their own 2115 result,
     * because the cancel listener has already sent one.
     */
    public static boolean userCancelled;
    /**
     * A non-null value means a spinner is held, and showLoading will not create another until
     * dismissLoading clears it.
     */
    private static ProgressDialog loadingDialog;

    /**
     * The finally block nulls the field on every path, including when dismiss throws, so a failed
     * dismissal never blocks the next showLoading from building a new dialog.
     */
    public static void dismissLoading() {
        try {
            if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                loadingDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            return;
        } catch (Exception e) {
            return;
        } finally {
            loadingDialog = null;
        }
    }

    /**
     * REQ_CODE must hold an integer string, or parseInt throws. Nothing is shown for code 1079,
     * while the activity finishes, or while a dialog is already held.
     */
    public static void showLoading(Context context) {
        if (SessionStore.sessionData != null
                && Integer.parseInt(String.valueOf(SessionStore.sessionData.get("REQ_CODE"))) == 1079) {
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage("请稍候...");
            // Not cancelable, so the back key cannot close it and only dismissLoading removes it.
            loadingDialog.setCancelable(false);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.show();
        }
    }

    /**
     * Sets the activity window's alpha to 1.0, fully opaque, whatever alpha is passed in. Both
     * runnables call it with 1.0F.
     */
    static void restoreWindowAlpha(Context context, float alpha) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 1.0F;
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Starts a fingerprint scan tied to key "mytestkey"+bankId in the Android key store. Code 1032
     * encrypts; any other code decrypts with the IV stored under bankId as "_FINGER_IV", so the
     * 1032 path must have run first. Any failure is wrapped in a SignetException and sent through
     * AuthResults.
     */
    @SuppressLint("NewApi")
    public static void authenticateFingerprint(final Context context, final Handler handler, final String bankId) {
        final FingerprintManager fpManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // An existing signal is reused. The dialog listeners null it after cancelling, so a
        // cancelled one is not handed to authenticate again.
        if (cancelSignal == null) {
            cancelSignal = new CancellationSignal();
        }
        // Unlike showLoading, there is no null check on sessionData here, so a null map throws
        // before the try and is not routed to AuthResults.
        int mode = Integer.parseInt(String.valueOf(SessionStore.sessionData.get("REQ_CODE")));
        try {
            KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore provider takes no input stream, so load(null) is all it needs to
            // open.
            androidKeyStore.load(null);
            // If no key exists under this alias, getKey returns null and cipher.init fails, which
            // lands in the catch below.
            SecretKey secKey = (SecretKey) androidKeyStore.getKey("mytestkey" + bankId, null);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            if (mode == 1032) {
                // In encrypt mode no IV is supplied, so the provider generates one at init, and it
                // can be read back from the cipher passed to FingerprintAuthCallback.
                cipher.init(Cipher.ENCRYPT_MODE, secKey);
            } else {
                // The IV is stored as a hex string and converted back to bytes for the CBC
                // decrypt.
                byte[] iv = HexUtil.toBytes(CertStore.getInstance(context).getValue(bankId, "_FINGER_IV"));
                cipher.init(Cipher.DECRYPT_MODE, secKey, new IvParameterSpec(iv));
            }
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
            final PopupDialog.Builder popupDialogBuilder = new PopupDialog.Builder(context, handler);
            // create() has to run before the setters below, because setTitle, setMessage and
            // setIcon write straight into views that create() binds. Called earlier, those view
            // fields are still null.
            PopupDialog popupDialog = popupDialogBuilder.create();
            popupDialogBuilder.setTitle("验证指纹");
            popupDialogBuilder.setMessage("使用指纹来验证身份");
            InputStream icon = null;
            AssetManager assets = context.getAssets();
            // A failed asset open is swallowed, so the prompt still appears. closeQuietly accepts
            // the null stream that is left behind.
            try {
                icon = assets.open("CossPages/icons/finger_check.png");
            } catch (Exception e) {
            }
            Drawable iconDrawable = Drawable.createFromStream(icon, "");
            closeQuietly(icon);
            popupDialogBuilder.setIcon(iconDrawable);
            // The same builder is handed on so later results can restyle the open prompt, as
            // showFailure does.
            final AuthResultHandler resultHandler = new AuthResultHandler(popupDialog, context, handler, popupDialogBuilder);
            // The cipher travels to FingerprintAuthCallback both inside the CryptoObject and
            // directly. Callback events are delivered on resultHandler, passed as the Handler
            // argument, and the flags are 0.
            fpManager.authenticate(cryptoObject, cancelSignal, 0, new FingerprintAuthCallback(resultHandler, context, mode, bankId, handler, cipher), resultHandler);
        } catch (Exception e) {
            // Only the message of the original exception is carried into the SignetException that
            // the handler receives.
            SignetException e2 = new SignetException(e.getMessage());
            AuthResults.sendError(e2, handler);
        }
    }

    /**
     * Switches an already created fingerprint prompt to its failure state. The builder must have
     * gone through create(), or its view fields are null.
     */
    public static void showFailure(final Context context, PopupDialog.Builder builder) {
        builder.setTitle("验证失败");
        builder.setMessage("验证失败,请重试");
        InputStream icon = null;
        AssetManager assets = context.getAssets();
        try {
            icon = assets.open("CossPages/icons/finger_fail.png");
        } catch (Exception e) {
        }
        Drawable iconDrawable = Drawable.createFromStream(icon, "");
        closeQuietly(icon);
        builder.setIcon(iconDrawable);
    }

    public static void showConfirmPopup(final Context context, final String message, final Handler handler, final int mode) {
        // The view is built before the finishing check, so a finishing activity still pays for
        // inflating it.
        final View confirmPopupView = PopupViews.createConfirmView(context);
        // Cleared before showing, so dismissing this popup reports 2115 unless its Cancel button
        // sets the flag again.
        userCancelled = false;
        if (((Activity) context).isFinishing()) {
            return;
        }
        PopupWindow popupWindow = getConfirmPopup(confirmPopupView);
        popupWindow.setTouchInterceptor(new PopupTouchListener(confirmPopupView));
        // On dismiss it restores window opacity and, unless the user cancelled, sends 2115.
        popupWindow.setOnDismissListener(new PopupDismissListener(context, handler));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        showPopupAt(popupWindow, confirmPopupView, context);
        ((TextView) confirmPopupView.findViewById(536870913)).setText("提示");
        ((TextView) confirmPopupView.findViewById(536870914)).setText(
                mode != Mode.closeMode ? "请确认为本人操作\n" + message : message);
        TextView cancelButton = (TextView) confirmPopupView.findViewById(536870916);
        cancelButton.setOnClickListener(new CancelClickListener(handler));
        Button confirmButton = (Button) confirmPopupView.findViewById(536870915);
        // Only Mode.closeMode gets the close label and the raw message. Every other mode value,
        // confirmMode included, gets the confirm label and a prefixed identity-confirmation line.
        confirmButton.setText(mode == Mode.closeMode ? "关闭" : "确认");
        // The mode is passed on so the confirm handler can tell a close-only popup from a real
        // confirmation.
        confirmButton.setOnClickListener(new ConfirmPinClickListener(mode, context, handler));
    }

    public static void showInfoPopup(final Context context, final String message, final Handler handler, View.OnClickListener onConfirmClickListener, View.OnClickListener onCancelClickListener) {
        View infoPopupView = PopupViews.createInfoView(context);
        if (((Activity) context).isFinishing()) {
            return;
        }
        // Created once and reused until dismissInfoPopup nulls it, so a second call while it
        // exists keeps the content view from the first call.
        if (infoPopup == null) {
            infoPopup = new PopupWindow(infoPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        infoPopup.setTouchInterceptor(new OutsideTouchListener(infoPopupView));
        infoPopup.setTouchable(true);
        // Neither focusable nor outside-touchable, so it takes no key focus and is not closed by
        // touches outside its bounds.
        infoPopup.setFocusable(false);
        infoPopup.setOutsideTouchable(false);
        showPopupAt(infoPopup, infoPopupView, context);
        ((TextView) infoPopupView.findViewById(1342177282)).setText(message);
        ((TextView) infoPopupView.findViewById(1342177281)).setText("提示");
        TextView cancelButton = (TextView) infoPopupView.findViewById(1342177285);
        cancelButton.setOnClickListener(new CancelClickListener2(handler));
        Button confirmButton = (Button) infoPopupView.findViewById(1342177283);
        confirmButton.setText("确定");
        // The caller supplies both button actions. Only the cancel text view gets a listener from
        // here.
        confirmButton.setOnClickListener(onConfirmClickListener);
        Button secondaryButton = (Button) infoPopupView.findViewById(1342177284);
        secondaryButton.setText("取消");
        secondaryButton.setOnClickListener(onCancelClickListener);
    }

    /**
     * Each call builds a new PopupWindow and overwrites keyboardPopup. Callers are expected to
     * dismiss a previous keyboard first, or its reference is lost.
     */
    public static void showKeyboard(final Context context, final boolean showConfirm, final Handler handler) {
        userCancelled = false;
        Constants.init();
        final View keyboardView = PopupViews.createKeyboardView(context, showConfirm);
        keyboardPopup = new PopupWindow(keyboardView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int keyboardHeight = keyboardPopup.getContentView().getMeasuredHeight();
        keyboardPopup.setTouchInterceptor(new TopEdgeTouchListener());
        keyboardPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        keyboardPopup.setTouchable(true);
        keyboardPopup.setFocusable(true);
        keyboardPopup.setOutsideTouchable(true);
        keyboardView.setFocusableInTouchMode(true);
        showPopupAt(keyboardPopup, keyboardView, context);
        // Set after the popup is shown. Any dismissal then marks the keyboard hidden in Constants,
        // restores opacity and sends 2115 unless userCancelled is set.
        keyboardPopup.setOnDismissListener(new KeyboardDismissListener(context, handler));
        keyboardView.setOnKeyListener(new BackKeyListener());
        keyboardView.setOnTouchListener(new OutsideTouchDismissListener(context));
        // One buffer is shared by every letter, digit, backspace and confirm listener, so they all
        // edit and read the same entered text.
        StringBuffer pinInput = new StringBuffer();
        EditText pinEditText = (EditText) keyboardView.findViewById(805306370);
        // The letter buttons are kept so the case toggle can relabel them through setLetterCase.
        Button[] letterButtons = bindLetterButtons(keyboardView, pinEditText, pinInput);
        bindDigitButtons(keyboardView, pinEditText, pinInput);
        GradientDrawable enabledDrawable = new GradientDrawable();
        // resetConfirmButton draws the same fill as its disabled look.
        enabledDrawable.setShape(GradientDrawable.RECTANGLE);
        enabledDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        enabledDrawable.setColor(Color.parseColor("#E3E7E9"));
        enabledDrawable.setCornerRadius(15.0f);
        enabledDrawable.setStroke(1, Color.parseColor("#D2D2D2"));
        ImageButton caseToggleBtn = (ImageButton) keyboardView.findViewById(805306371);
        InputStream uppercaseIcon = null;
        AssetManager assets = context.getAssets();
        InputStream lowercaseIcon = null;
        // If either open fails, the first stream is closed and both are nulled, so neither case
        // icon is used and the button is still wired.
        try {
            lowercaseIcon = assets.open("CossPages/icons/shiftlowercase.png");
            uppercaseIcon = assets.open("CossPages/icons/shiftuppercase.png");
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(lowercaseIcon);
            lowercaseIcon = null;
            uppercaseIcon = null;
        }
        Drawable lowercaseDrawable = Drawable.createFromStream(lowercaseIcon, null);
        Drawable uppercaseDrawable = Drawable.createFromStream(uppercaseIcon, null);
        closeQuietly(lowercaseIcon);
        closeQuietly(uppercaseIcon);
        caseToggleBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        caseToggleBtn.setPadding(25, 25, 25, 25);
        caseToggleBtn.setImageDrawable(lowercaseDrawable);
        caseToggleBtn.setBackground(enabledDrawable);
        // The toggle receives both case icons and the 26 letter buttons, so it can swap the icon
        // and relabel the keys together.
        caseToggleBtn.setOnClickListener(new ToggleVisibilityClickListener(caseToggleBtn, enabledDrawable, uppercaseDrawable, lowercaseDrawable, letterButtons));
        ImageButton backspaceBtn = (ImageButton) keyboardView.findViewById(805306372);
        InputStream deleteIcon = null;
        try {
            deleteIcon = assets.open("CossPages/icons/delete.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable deleteDrawable = Drawable.createFromStream(deleteIcon, null);
        closeQuietly(deleteIcon);
        backspaceBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backspaceBtn.setPadding(25, 25, 25, 25);
        backspaceBtn.setImageDrawable(deleteDrawable);
        backspaceBtn.setBackground(enabledDrawable);
        // Backspace edits the same buffer and field as the keys. It gets the keyboard view too,
        // which resetConfirmButton and highlightConfirmButton take.
        backspaceBtn.setOnClickListener(new BackspaceClickListener(pinEditText, pinInput, keyboardView));
        Button confirmBtn = (Button) keyboardView.findViewById(805306373);
        keyboardView.findViewById(805306370);
        confirmBtn.setOnClickListener(new ConfirmClickListener(pinInput, handler));
        // The confirm key starts disabled. highlightConfirmButton makes it clickable, and
        // resetConfirmButton disables it again.
        confirmBtn.setClickable(false);
        if (showConfirm) {
            // Looked up only when showConfirm is true, the same flag passed to createKeyboardView
            // when the view was built.
            Button deleteConfirmBtn = (Button) keyboardView.findViewById(805306374);
            deleteConfirmBtn.setOnClickListener(new DeleteConfirmClickListener(context, handler));
        }
    }

    /**
     * This is the enabled look: a darker fill (#D1D6D7), blue text and a clickable button.
     * resetConfirmButton restores the disabled state.
     */
    static void highlightConfirmButton(View view) {
        GradientDrawable drawable = new GradientDrawable();
        Button button = (Button) view.findViewById(805306373);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setColor(Color.parseColor("#D1D6D7"));
        drawable.setCornerRadius(15.0F);
        drawable.setStroke(1, Color.parseColor("#D2D2D2"));
        button.setTextColor(Color.parseColor("#5D9ADF"));
        button.setBackground(drawable);
        button.setClickable(true);
    }

    /**
     * Every popup is shown at the bottom of the decor view. From
     * API 24 the y offset lifts it by the view's top in the window plus its height: a top of 300
     * and a height of 200 lift it by 500.
     */
    private static void showPopupAt(PopupWindow window, View view, Context context) {
        InputStream stream = null;
        Activity activity = (Activity) context;
        AssetManager assets = activity.getAssets();
        try {
            // The btn_back.png asset becomes the popup background. If it fails to open, the stream
            // stays null and closeQuietly skips it.
            stream = assets.open("CossPages/icons/btn_back.png");
        } catch (IOException e) {
        }
        Drawable background = Drawable.createFromStream(stream, null);
        closeQuietly(stream);
        window.setBackgroundDrawable(background);
        // Replaces any touch interceptor the caller set before this call.
        window.setTouchInterceptor(new PopupDismissTouchListener(window, context));
        window.update();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, location[1] + view.getHeight());
            Log.e("a[1]+view.getHeight()", "" + location[1] + view.getHeight());
        } else {
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    // Switches the 26 letter keys between upper and lower case.
    static void setLetterCase(Button[] buttons, boolean upperCase) {
        // buttons needs at least 26 entries, and each id must be a key in Constants.keyChars, or
        // the lookup unboxes null and throws. For example, an id mapped to 'q' shows "Q" when
        // upperCase is true and "q" otherwise.
        for (int i = 0; i < 26; i++) {
            if (upperCase) {
                buttons[i].setText(String.valueOf(Character.toUpperCase(
                        Constants.keyChars.get(Integer.valueOf(buttons[i].getId())).charValue())));
            } else {
                buttons[i].setText(String.valueOf(
                        Constants.keyChars.get(Integer.valueOf(buttons[i].getId())).charValue()));
            }
        }
    }

    /**
     * Digit keys use ten consecutive ids from Constants.DIGIT_KEY_BASE. Each button gets its own
     * GradientDrawable and touch listener with the shared field and buffer.
     */
    private static Button[] bindDigitButtons(View view, EditText pinEditText, StringBuffer pinInput) {
        Button[] buttons = new Button[10];
        for (int i = 0; i < 10; i++) {
            Button button = (Button) view.findViewById(Constants.DIGIT_KEY_BASE + i);
            GradientDrawable drawable = new GradientDrawable();
            button.setOnTouchListener(new DigitTouchListener(drawable, button, view, pinEditText, pinInput, view));
            buttons[i] = button;
        }
        return buttons;
    }

    /**
     * Nulling the field makes the next showConfirmPopup build a new PopupWindow around its freshly
     * created view.
     */
    public static void dismissConfirmPopup() {
        if (confirmPopup != null) {
            confirmPopup.dismiss();
            confirmPopup = null;
        }
    }

    /**
     * This is the disabled look: a light fill (#E3E7E9), grey text and no clicks. It is the same
     * fill used for the case and backspace keys.
     */
    static void resetConfirmButton(View view) {
        Button button = (Button) view.findViewById(805306373);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setColor(Color.parseColor("#E3E7E9"));
        drawable.setCornerRadius(15.0F);
        drawable.setStroke(1, Color.parseColor("#D2D2D2"));
        button.setBackground(drawable);
        button.setTextColor(Color.parseColor("#A1A1A1"));
        button.setClickable(false);
    }

    /**
     * Letter keys use 26 consecutive ids from Constants.LETTER_KEY_BASE. The array keeps that
     * order, and setLetterCase walks it by index.
     */
    private static Button[] bindLetterButtons(View view, EditText password, StringBuffer s) {
        Button[] buttons = new Button[26];
        for (int i = 0; i < 26; i++) {
            GradientDrawable drawable = new GradientDrawable();
            Button button = (Button) view.findViewById(Constants.LETTER_KEY_BASE + i);
            button.setOnTouchListener(new UpperCaseDigitTouchListener(drawable, button, view, password, s, view));
            buttons[i] = button;
        }
        return buttons;
    }

    /**
     * Nulling lets the next showInfoPopup create a PopupWindow with the new content view.
     */
    public static void dismissInfoPopup() {
        if (infoPopup != null) {
            infoPopup.dismiss();
            infoPopup = null;
        }
    }

    /**
     * dismiss() fires KeyboardDismissListener, which sends 2115 unless userCancelled was set
     * beforehand.
     */
    public static void dismissKeyboard() {
        if (keyboardPopup != null) {
            keyboardPopup.dismiss();
            keyboardPopup = null;
        }
    }

    /**
     * Lazily creates the confirm popup around the first view passed in and returns the same window
     * until dismissConfirmPopup clears it.
     */
    private static PopupWindow getConfirmPopup(View view) {
        if (confirmPopup == null) {
            confirmPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        return confirmPopup;
    }

    /**
     * Accepts null, and close failures are ignored, so callers can pass a stream whose open may
     * have failed.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Modes for showConfirmPopup, which compares only against closeMode.
     */
    public static final class Mode {
        public static final int closeMode = 1;
        public static final int confirmMode = 2;

        protected Mode() {
        }
    }
}
