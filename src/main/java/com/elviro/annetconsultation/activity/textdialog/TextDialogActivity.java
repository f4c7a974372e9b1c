/*
 * A dialog-styled activity that shows a title and a message passed as intent extras, and closes on
 * almost any touch. start builds the intent, onCreate sets the layout, and initViews fills the two
 * text views and attaches close handlers. A tap on the root view or the close icon, a touch
 * outside the window, or a touch released on the activity itself all finish it.
 */
package com.elviro.annetconsultation.activity.textdialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.hospital.szykyy.R;

public class TextDialogActivity extends MVPBaseActivity<Object, Object> implements BaseView {

    private void initViews() {
        TextView titleView = findViewById(R.id.tv_dialog_title);
        TextView messageView = findViewById(R.id.tv_dialog_message);

        Intent intent = getIntent();
        if (intent != null) {
            titleView.setText(intent.getStringExtra("title"));
            messageView.setText(intent.getStringExtra("message"));
        }

        // Lets a touch outside the dialog window end the activity.
        setFinishOnTouchOutside(true);

        findViewById(R.id.root_view).setOnClickListener(this::onRootViewClick);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
    }

    private void onRootViewClick(View v) {
        finish();
    }

    private void onCloseClick(View v) {
        finish();
    }

    public static void start(Context context, String title, String message) {
        // The application context frees callers from holding an Activity. Starting an activity
        // from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which is added next.
        context = context.getApplicationContext();
        Intent intent = new Intent(context, TextDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_dialog);

        initViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP finishes, so the activity closes when the finger lifts, not on the first
        // press. Touches consumed by child views with click listeners do not reach this method.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
