/*
 * Lets the user write a consultation report and hands the text back to the caller as an activity
 * result. The editor can be prefilled from the "defaultInput" extra and replaced with text built
 * from the PACS report screen's result. Dictated text from the speech recognizer is inserted at
 * the cursor. EventBus registration happens in `onCreate` and is undone in `onDestroy`, and
 * between them `onMessageEvent` receives recognition events. Committing returns the trimmed text
 * under the "resultCode" extra with `RESULT_OK`.
 */
package com.elviro.annetconsultation.activity.writeconsultantionreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.pacsreport.PacsReportActivity;
import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.elviro.annetconsultation.engine.SpeechRecognizerHelper;
import com.elviro.annetconsultation.engine.event.SpeechRecognitionHolder;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WriteConsultationReportActivity extends MVPBaseActivity<Object, Object>
        implements BaseView {

    /**
     * The single editor that typed text, imported PACS text and dictated sentences all go into.
     * Its text is what `commitResult` returns.
     */
    private EditText contentEdit;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_consultation_report);
        initViews();
        // Resizes the window when the soft keyboard opens, so the editor and commit button stay
        // usable above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Registration lets `onMessageEvent` receive the recognizer's `SpeechRecognitionHolder`
        // events. The `isRegistered` checks in both helpers make a repeated register or unregister
        // call a no-op.
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }


    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.tv_pacs_report_mode).setOnClickListener(this::onPacsClick);
        contentEdit = findViewById(R.id.et_content);
        // 传入默认内容
        if (getIntent() != null) {
            String defaultContent = getIntent().getStringExtra("defaultInput");
            if (!CommonUtil.isBlank(defaultContent)) {
                contentEdit.setText(defaultContent);
            }
        }
        findViewById(R.id.btn_commit).setOnClickListener(this::onCommitClick);

        findViewById(R.id.tv_xunfei).setOnClickListener(this::onXunFeiClick);
    }

    private void onXunFeiClick(View view) {
        // Builds a new recognizer on every tap and shows its dialog. Its results come back through
        // EventBus to `onMessageEvent`, not through a return value.
        SpeechRecognizerHelper recognizerHelper = new SpeechRecognizerHelper(this);
        recognizerHelper.initRecognizer(true);
        recognizerHelper.showDialog();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onPacsClick(View v) {
        Intent intent = new Intent(this, PacsReportActivity.class);
        // Request code 1 is the only code `onActivityResult` acts on.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    String conclusion = data.getStringExtra("conclusion");
                    String report = data.getStringExtra("report");
                    // Builds the conclusion section first, then the findings section. For
                    // conclusion "A" and report "B" the text is "检查结论:\nA\n\n检查所见:\nB". With only
                    // a report, just the findings section is set, and if both are blank the editor
                    // keeps its current text. A non-blank result replaces the editor's whole
                    // content.
                    String reportTemplate = "";
                    if (!CommonUtil.isBlank(conclusion)) {
                        reportTemplate = "检查结论:\n" + conclusion + "\n\n";
                    }
                    if (!CommonUtil.isBlank(report)) {
                        reportTemplate += "检查所见:\n" + report;
                    }
                    if (!CommonUtil.isBlank(reportTemplate)) {
                        contentEdit.setText(reportTemplate);
                    }
                }
            }
        }
    }

    private void onCommitClick(View view) {
        commitResult();
    }

    /**
     * 注册事件通知
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 结束事件通知
     */
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The caller gets the report back in `onActivityResult` with its own `requestCode`, in the
     * "resultCode" extra.
     */
    public static void start(Activity context, String defaultInput, int requestCode) {
        Intent intent = new Intent(context, WriteConsultationReportActivity.class);
        intent.putExtra("defaultInput", defaultInput);
        context.startActivityForResult(intent, requestCode);
    }

    private void commitResult() {
        // Blank text is still returned, as an empty string with `RESULT_OK`.
        String content = contentEdit.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("resultCode", content);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpeechRecognitionHolder event) {
        if (event == null) {
            LogUtils.logMessage("event == null");
            return;
        }
        Object value = event.getValue();
        if (value instanceof SpeechResultBean) {
            SpeechResultBean result = (SpeechResultBean) value;
            // Only the final result of an utterance is used, and partial results are ignored.
            // Focusing the editor first gives it a selection for `insertText` to read.
            if (result.isLast()) {
                contentEdit.requestFocus();
                // The final text is inserted only if it contains a full-width question mark, full
                // stop or exclamation mark.
                if (isSentenceEnd(result.getResult())) {
                    insertText(result.getResult());
                }
            }
        }
    }

    private boolean isSentenceEnd(String result) {
        // For example, "好的。" passes and "好的" does not.
        return (! CommonUtil.isBlank(result) && result.contains("？")) || result.contains("。")
                || result.contains("！");
    }

    /**
     * Inserts at the cursor when it lies strictly inside the text, and appends otherwise. For
     * "abc" with the cursor at 1, inserting "X" gives "aXbc". With the cursor at 3 (the end) or -1
     * (no selection), "X" is appended.
     */
    public void insertText(String content) {
        int cursorPosition = getCursorPosition();
        if (cursorPosition >= 0 && cursorPosition < getContentText().length()) {
            contentEdit.getEditableText().insert(cursorPosition, content);
        } else {
            contentEdit.append(content);
        }
    }

    public int getCursorPosition() {
        return contentEdit.getSelectionStart();
    }

    public String getContentText() {
        return contentEdit.getText().toString();
    }
}
