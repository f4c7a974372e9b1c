package app.pin.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.keyboard.Constants;

/**
 * Builds the SDK's popups in code, with the fixed view ids AuthPopups and its listeners look up:
 * the PIN keyboard (8053063xx, digit keys 805371905 + n, letter keys 805437440 + n), the confirm
 * popup (53687091x), the info popup (134217728x) and the fingerprint dialog (16106127xx).
 */
public final class PopupViews {

    private static final String[] LETTER_ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};

    private PopupViews() {
    }

    /** The PIN keyboard; showReset adds the key that deletes the local certificate and applies again. */
    public static View createKeyboardView(Context context, boolean showReset) {
        LinearLayout root = column(context);
        root.setBackgroundColor(Color.parseColor("#F2F3F5"));
        root.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

        TextView title = text(context, "请输入PIN码", 16);
        title.setGravity(Gravity.CENTER);
        root.addView(title, matchWrap());

        LinearLayout inputRow = row(context);
        ImageView hint = new ImageView(context);
        hint.setId(805306375);
        hint.setImageDrawable(rounded("#5D9ADF"));
        inputRow.addView(hint, new LinearLayout.LayoutParams(dp(context, 8), dp(context, 24)));
        EditText pin = new EditText(context);
        pin.setId(805306370);
        pin.setInputType(InputType.TYPE_NULL);
        pin.setFocusable(false);
        pin.setHint("6-12位字母或数字");
        inputRow.addView(pin, weighted());
        root.addView(inputRow, matchWrap());

        LinearLayout digits = row(context);
        for (int n = 1; n <= 10; n++) {
            int digit = n % 10;
            digits.addView(key(context, Constants.DIGIT_KEY_BASE + digit, String.valueOf(digit)), weighted());
        }
        root.addView(digits, matchWrap());

        for (int r = 0; r < LETTER_ROWS.length; r++) {
            LinearLayout letters = row(context);
            if (r == 2) {
                ImageButton shift = new ImageButton(context);
                shift.setId(805306371);
                letters.addView(shift, weighted());
            }
            for (char c : LETTER_ROWS[r].toCharArray()) {
                letters.addView(key(context, Constants.LETTER_KEY_BASE + (c - 'a'), String.valueOf(c)), weighted());
            }
            if (r == 2) {
                ImageButton backspace = new ImageButton(context);
                backspace.setId(805306372);
                letters.addView(backspace, weighted());
            }
            root.addView(letters, matchWrap());
        }

        LinearLayout actions = row(context);
        if (showReset) {
            Button reset = new Button(context);
            reset.setId(805306374);
            reset.setText("删除本地证书并重新申请");
            actions.addView(reset, weighted());
        }
        Button confirm = new Button(context);
        confirm.setId(805306373);
        confirm.setText("确定");
        confirm.setTextColor(Color.parseColor("#A1A1A1"));
        actions.addView(confirm, weighted());
        root.addView(actions, matchWrap());
        return root;
    }

    /** Title, message, a confirm button and a cancel text. */
    public static View createConfirmView(Context context) {
        LinearLayout root = dialog(context);
        root.addView(withId(text(context, "", 17), 536870913), matchWrap());
        root.addView(withId(text(context, "", 15), 536870914), matchWrap());
        Button confirm = new Button(context);
        confirm.setId(536870915);
        root.addView(confirm, matchWrap());
        TextView cancel = text(context, "取消", 15);
        cancel.setId(536870916);
        cancel.setGravity(Gravity.CENTER);
        root.addView(cancel, matchWrap());
        return root;
    }

    /** Title, message, a confirm and a second button, and a cancel text. */
    public static View createInfoView(Context context) {
        LinearLayout root = dialog(context);
        root.addView(withId(text(context, "", 17), 1342177281), matchWrap());
        root.addView(withId(text(context, "", 15), 1342177282), matchWrap());
        LinearLayout buttons = row(context);
        Button confirm = new Button(context);
        confirm.setId(1342177283);
        buttons.addView(confirm, weighted());
        Button second = new Button(context);
        second.setId(1342177284);
        buttons.addView(second, weighted());
        root.addView(buttons, matchWrap());
        TextView cancel = text(context, "关闭", 15);
        cancel.setId(1342177285);
        cancel.setGravity(Gravity.CENTER);
        root.addView(cancel, matchWrap());
        return root;
    }

    /** Title, icon, message and a cancel button. */
    public static View createFingerprintDialogView(Context context) {
        LinearLayout root = dialog(context);
        root.addView(withId(text(context, "", 17), 1610612737), matchWrap());
        ImageView icon = new ImageView(context);
        icon.setId(1610612738);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(context, 64), dp(context, 64));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(icon, iconParams);
        root.addView(withId(text(context, "", 15), 1610612740), matchWrap());
        Button cancel = new Button(context);
        cancel.setId(1610612741);
        cancel.setText("取消");
        root.addView(cancel, matchWrap());
        return root;
    }

    private static Button key(Context context, int id, String label) {
        Button key = new Button(context);
        key.setId(id);
        key.setText(label);
        key.setAllCaps(false);
        key.setBackgroundColor(Color.WHITE);
        return key;
    }

    private static LinearLayout dialog(Context context) {
        LinearLayout root = column(context);
        root.setBackground(rounded("#FFFFFF"));
        int pad = dp(context, 16);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
        return root;
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private static LinearLayout row(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    private static TextView text(Context context, String value, int sp) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(Color.parseColor("#333333"));
        int pad = dp(context, 8);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private static <V extends View> V withId(V view, int id) {
        view.setId(id);
        return view;
    }

    private static GradientDrawable rounded(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(15f);
        return drawable;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static LinearLayout.LayoutParams weighted() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
