/*
 * A Dialog whose whole view is built in code by the nested Builder. The Builder gathers the title,
 * message, content layout, phone numbers, input text and up to three buttons, and every
 * create-style call makes a new CustomDialog from them. Building adds the parts in a fixed order:
 * title, inflated content, message (found in the content or added below it), the content's first
 * input field, then the button row. The Builder keeps the last built dialog's input field, so
 * getInputText and setInputText work on the live text after creation.
 */
package com.elviro.annetconsultation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 应用统一样式的对话框。用 {@link Builder} 设置标题、内容布局、消息和按钮后 create。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // Must run before any content is set; build sets the content only after the constructor
        // returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 对话框由标题、内容和按钮三部分组成。内容是 setLayout/setContentLayout/setContentView 给出的布局；
     * 消息写到布局中 id 为 tv_dialog_content 或 tv_dialog_message 的文字控件，没有时加在内容下方。
     * 输入框对话框读写内容布局中的第一个输入框。按钮点击时先交给对应的监听，没有监听时关闭对话框。
     */
    public static class Builder {
        /**
         * Used for inflating, resources and every view the builder creates.
         */
        private final Context context;
        private String title;
        private String message;
        /**
         * Boxed so that null keeps the default text colour; it holds a colour resource id that is
         * resolved at build time.
         */
        private Integer messageColor;
        /**
         * 0 means no content layout.
         */
        private int layoutId;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        /**
         * Back and outside-touch cancel are both allowed by default.
         */
        private boolean cancelable = true;
        /**
         * Only takes effect while cancelable is also true.
         */
        private boolean cancelOutside = true;
        private String inputText;
        private String masterHousekeeperTel;
        private String inpatientHousekeeperTel;
        /**
         * Set again by each build; null before the first build or when the content has no
         * EditText.
         */
        private EditText inputView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** 颜色资源 id */
        public Builder setMessageColor(int colorRes) {
            this.messageColor = colorRes;
            return this;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * This alias and the next two all write layoutId, so the last call wins.
         */
        public Builder setLayoutRes(int layoutId) {
            return setLayout(layoutId);
        }

        public Builder setContentLayout(int layoutId) {
            return setLayout(layoutId);
        }

        public Builder setContentView(int layoutId) {
            return setLayout(layoutId);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        /** 只有一个按钮的对话框 */
        public Builder setButton(String text, DialogInterface.OnClickListener listener) {
            // A single button is placed in the positive slot, so it sits right of any negative or
            // neutral button.
            return setPositiveButton(text, listener);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(Boolean cancelOutside) {
            // A null argument counts as false.
            this.cancelOutside = cancelOutside != null && cancelOutside;
            return this;
        }

        public Builder setInputText(String text) {
            this.inputText = text;
            // After a build, this also updates the live input field.
            if (inputView != null) {
                inputView.setText(text);
            }
            return this;
        }

        public String getInputText() {
            // Prefers the live field, then the stored text, then "", e.g. before any build and
            // with nothing set it returns "".
            return inputView == null ? (inputText == null ? "" : inputText) : inputView.getText().toString();
        }

        public Builder setPasswordText(String text) {
            return setInputText(text);
        }

        public String getPasswordText() {
            return getInputText();
        }

        public Builder setMasterHousekeeperTel(String tel) {
            this.masterHousekeeperTel = tel;
            return this;
        }

        public Builder setInpatientHousekeeperTel(String tel) {
            this.inpatientHousekeeperTel = tel;
            return this;
        }

        public CustomDialog create() {
            return build(true);
        }

        public CustomDialog build() {
            return build(true);
        }

        public CustomDialog createBaseDialog() {
            return build(true);
        }

        public CustomDialog createEditTextDialog() {
            return build(true);
        }

        /** The app lock's dialog: it closes only through its button, once the password is right. */
        public CustomDialog createPasswordDialog() {
            // Changes the builder itself, so later builds from the same Builder also cannot be
            // cancelled.
            cancelable = false;
            return build(true);
        }

        /** 加载中对话框：只有内容和消息，没有按钮 */
        public CustomDialog createLoadingDialog() {
            // Passing false leaves out the button row even when button texts were set.
            return build(false);
        }

        private int dp(int value) {
            // applyDimension returns a float that is truncated, e.g. 280 dp at density 2 gives 560
            // px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }

        private CustomDialog build(boolean withButtons) {
            final CustomDialog dialog = new CustomDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            // A minimum width keeps dialogs with short content at a normal width.
            root.setMinimumWidth(dp(280));

            // A null or empty title leaves out the title row.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                titleView.setTextColor(Color.BLACK);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(dp(16), dp(16), dp(16), dp(8));
                root.addView(titleView);
            }

            View content = null;
            if (layoutId != 0) {
                // The root is passed only so the layout's own LayoutParams are read; with
                // attachToRoot false, the content is added explicitly on the next line.
                content = LayoutInflater.from(context).inflate(layoutId, root, false);
                root.addView(content);
            }

            // A message view inside the content wins. A new one is created only when there is text
            // to show, and an empty but non-null message still creates it.
            TextView messageView = findMessageView(content);
            if (messageView == null && (message != null || masterHousekeeperTel != null || inpatientHousekeeperTel != null)) {
                messageView = new TextView(context);
                messageView.setPadding(dp(16), dp(8), dp(16), dp(16));
                messageView.setGravity(Gravity.CENTER);
                root.addView(messageView);
            }
            if (messageView != null) {
                // e.g. message M with only the master number N set gives "M\n总管家电话：N"; with
                // message null the text starts at the newline.
                StringBuilder text = new StringBuilder(message == null ? "" : message);
                if (!TextUtils.isEmpty(masterHousekeeperTel)) {
                    text.append("\n总管家电话：").append(masterHousekeeperTel);
                }
                if (!TextUtils.isEmpty(inpatientHousekeeperTel)) {
                    text.append("\n住院管家电话：").append(inpatientHousekeeperTel);
                }
                messageView.setText(text.toString());
                if (messageColor != null) {
                    // getColor resolves the stored resource id against the current resources.
                    messageView.setTextColor(context.getResources().getColor(messageColor));
                }
            }

            // A depth-first search from the content root; with no content layout this is null, and
            // setInputText then only stores its text.
            inputView = findFirst(content, EditText.class);
            if (inputView != null && inputText != null) {
                inputView.setText(inputText);
            }

            if (withButtons) {
                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                // Buttons run left to right as negative, neutral, positive. Each slot without text
                // is skipped, and the equal weights share the width.
                addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
                addButton(buttons, dialog, neutralText, neutralListener, DialogInterface.BUTTON_NEUTRAL);
                addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
                // With no button text set, the empty row is not added.
                if (buttons.getChildCount() > 0) {
                    root.addView(buttons);
                }
            }

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                // Replaces the window's default frame so only the white root shows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(cancelable);
            // Outside touch cancels only when both flags are true.
            dialog.setCanceledOnTouchOutside(cancelable && cancelOutside);
            return dialog;
        }

        private void addButton(LinearLayout parent, final CustomDialog dialog, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // Only a null text removes the button; an empty string still gives a blank button.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            // With a listener, the dialog stays open unless that listener dismisses it; with none,
            // the tap just closes it.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
            parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        private TextView findMessageView(View content) {
            if (content == null) {
                return null;
            }
            for (String name : new String[]{"tv_dialog_content", "tv_dialog_message"}) {
                // Ids are looked up by name, so a content layout without them (lookup result 0) is
                // skipped. tv_dialog_content is tried before tv_dialog_message.
                int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
                if (id != 0) {
                    View view = content.findViewById(id);
                    // EditText extends TextView and is excluded, so the message never overwrites
                    // an input field.
                    if (view instanceof TextView && !(view instanceof EditText)) {
                        return (TextView) view;
                    }
                }
            }
            return null;
        }

        /**
         * Pre-order search: the view itself, then each child subtree in order, returning the first
         * match.
         */
        private static <T extends View> T findFirst(View view, Class<T> type) {
            if (view == null) {
                return null;
            }
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    T found = findFirst(group.getChildAt(i), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
