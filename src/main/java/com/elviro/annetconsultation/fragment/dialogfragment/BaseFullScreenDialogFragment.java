/*
 * Base for dialogs that fill the screen. onCreate picks a no-title fullscreen theme, and onStart,
 * once the dialog window exists, clears its background and stretches it to full width and height.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 铺满整个屏幕的对话框 Fragment：无标题、透明窗口背景，宽高占满屏幕；内容由子类的 onCreateView 提供。
 */
public class BaseFullScreenDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // There is no dialog when showsDialog is off and the fragment is embedded as a view, so
        // window sizing is skipped.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
