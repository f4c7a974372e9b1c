/*
 * Drives a screen with two input modes: a push-to-talk speech panel and the soft keyboard, both
 * writing into one opinion editor. Press-down on the talk button starts a new recognizer. Release
 * or cancel returns the panel to idle, and returning to idle also stops listening. The activity
 * forwards EventBus events, which carry a final text result, a volume integer for the waveform, or
 * an error. A final result is inserted at the cursor. The editor's text is loaded from and saved
 * to a draft keyed by the consultation id, so `bindViews` must be called before any other method.
 */
package com.elviro.annetconsultation.activity.writeopinion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.elviro.annetconsultation.engine.SpeechRecognizerHelper;
import com.elviro.annetconsultation.engine.event.SpeechRecognitionHolder;
import com.elviro.annetconsultation.fragment.smartnote.view.WaveformView;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;
import com.iflytek.cloud.SpeechError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WriteOpinionSpeechPresenter extends BasePresenterImpl<Object> {
    private ImageView speechIcon;
    private ImageView keyboardIcon;
    private View keyboardTag;
    private View speechTag;
    private EditText opinionEdit;

    private WaveformView waveformView;
    private WriteOpinionActivity activity;
    /**
     * Null until the first press. Each press-down replaces it, so `stopRecognition` only acts on
     * the most recent recognizer.
     */
    private SpeechRecognizerHelper xunFeiRecognizer;
    private RelativeLayout speechInputLayout;

    private LinearLayout speechLayout;
    private LinearLayout keyboardLayout;

    private ImageView closeIcon;
    private TextView speechPrompt;
    private ImageView startSpeechIcon;
    /**
     * The key for loading and saving the draft. It is replaced by the intent extra in
     * `loadConsultationId`, and `getStringExtra` returns null if the extra is absent.
     */
    private String consultationId = "";


    /**
     * Unregisters the activity, because the activity is what `registerEventBus` registered. Events
     * reach this presenter only through the activity's forwarding method.
     */
    void unregisterEventBus() {
        EventBus.getDefault().unregister(activity);
    }

    public void loadConsultationId() {
        consultationId = activity.getIntent().getStringExtra("consultationId");
    }

    void loadDraft() {
        CommonUtil.loadConsultationDraft(consultationId, opinionEdit);
    }

    /**
     * Looks up every view the other methods use and wires the listeners. It finishes by showing
     * the idle speech panel, so the screen opens in speech mode with the keyboard hidden.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindViews(WriteOpinionActivity activity) {
        this.activity = activity;
        speechInputLayout = activity.findViewById(R.id.rl_write_opinion_speech_input);
        opinionEdit = activity.findViewById(R.id.edit_opinion);
        closeIcon = activity.findViewById(R.id.iv_close_write_opinion);
        keyboardIcon = activity.findViewById(R.id.iv_keyboard);
        speechTag = activity.findViewById(R.id.v_write_tag);
        keyboardLayout = activity.findViewById(R.id.ll_write_opinion_keyboard);
        speechIcon = activity.findViewById(R.id.iv_speech);
        keyboardTag = activity.findViewById(R.id.v_speech_tag);
        speechLayout = activity.findViewById(R.id.ll_write_opinion_speech);
        waveformView = activity.findViewById(R.id.waveform_view);
        startSpeechIcon = activity.findViewById(R.id.iv_start_speech);
        speechPrompt = activity.findViewById(R.id.tv_speech_prompt);
        closeIcon.setOnClickListener(this::onCloseClick);
        keyboardLayout.setOnClickListener(this::onKeyboardClick);
        speechLayout.setOnClickListener(this::onSpeechClick);
        startSpeechIcon.setOnTouchListener(this::onSpeechTouch);
        showSpeechIdle();
    }

    private void showSpeechIdle() {
        // `switchToSpeech` hides the keyboard, and `hideKeyboard` also calls `stopRecognition`. So
        // every return to idle also stops the current recognizer.
        switchToSpeech();
        speechInputLayout.setVisibility(View.VISIBLE);
        startSpeechIcon.setVisibility(View.VISIBLE);
        speechPrompt.setVisibility(View.VISIBLE);
        UiUtils.setTextSafe(speechPrompt, "按住说话");
        waveformView.setVisibility(View.GONE);
    }

    private void startRecognition() {
        // A fresh helper is built on each press, then started and told to listen.
        xunFeiRecognizer = new SpeechRecognizerHelper(activity);
        xunFeiRecognizer.start();
        xunFeiRecognizer.startListening();
    }

    private boolean onSpeechTouch(View v, MotionEvent event) {
        if (event == null) {
            return true;
        }
        // DOWN starts listening and UP or CANCEL stops it; MOVE is ignored. Returning true
        // consumes DOWN, so this view keeps getting the rest of the gesture.
        if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            showSpeechIdle();
            stopRecognition();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showListening();
            startRecognition();
        }
        return true;
    }

    private void updateVolume(int volume) {
        // Scales the raw volume by 0.05 overall. A volume of 10 gives an amplitude of 0.5, and 30
        // gives 1.5.
        float value = (float) volume * 0.1f;
        waveformView.updateAmplitude(value / 2f);
    }

    private void closeSpeechInput() {
        switchToKeyboard();
        speechInputLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpeechRecognitionHolder event) {
        Object value = event.getValue();
        if (value instanceof SpeechResultBean) {
            SpeechResultBean result = (SpeechResultBean) value;
            onSpeechResult(result);
        } else if (value instanceof Integer) {
            int volume = (Integer) value;
            // Posts the update to the waveform view's message queue instead of drawing
            // immediately.
            waveformView.post(() -> updateVolume(volume));
        } else if (value instanceof SpeechError) {
            LogUtils.logMessage("error:" + ((SpeechError) value).getPlainDescription(true));
            // On a recognizer error the panel returns to idle, which also stops listening through
            // `hideKeyboard`.
            showSpeechIdle();
        }
    }

    private void stopRecognition() {
        if (xunFeiRecognizer == null) {
            LogUtils.logWithTag(WriteOpinionSpeechPresenter.class, "xunFeiEngine == null");
            return;
        }
        xunFeiRecognizer.stopListening();
    }

    private void onSpeechResult(SpeechResultBean resultBean) {
        if (resultBean == null) {
            LogUtils.logMessage("resultBean == null");
            return;
        }
        LogUtils.logMessage(resultBean.toString());
        // Only the last result of an utterance is inserted. Partial results are only logged.
        if (resultBean.isLast()) {
            insertText(resultBean.getResult(), opinionEdit);
            showSpeechIdle();
            stopRecognition();
        }

    }

    /**
     * Uses the same cursor rule as the report screen: insert when the cursor is strictly inside
     * the text, append when it is at the end or there is no selection.
     */
    private void insertText(String content, EditText contentEdit) {
        int cursorPosition = getCursorPosition(contentEdit);
        if (cursorPosition >= 0 && cursorPosition < getTextOf(contentEdit).length()) {
            contentEdit.getEditableText().insert(cursorPosition, content);
        } else {
            contentEdit.append(content);
        }
    }

    private int getCursorPosition(EditText contentEdit) {
        return contentEdit.getSelectionStart();
    }

    private String getTextOf(EditText contentEdit) {
        if (contentEdit == null) {
            return "";
        }
        return contentEdit.getText().toString();
    }

    void registerEventBus() {
        EventBus.getDefault().register(activity);
    }

    private void hideKeyboard(Context context, EditText contentEdit) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
        // Clearing focus and stopping recognition here means that any switch into speech mode also
        // ends the listening session.
        contentEdit.clearFocus();
        stopRecognition();
    }

    private void switchToKeyboard() {
        speechIcon.setImageResource(R.drawable.chat_input_mic_small);
        keyboardIcon.setImageResource(R.drawable.annet_chat_keyboard_blue);
        keyboardTag.setVisibility(View.INVISIBLE);
        speechTag.setVisibility(View.VISIBLE);
        // Switching to keyboard mode swaps the icon states and tags, then raises the soft keyboard
        // for the editor.
        showKeyboard(activity, opinionEdit);
    }


    private void switchToSpeech() {
        speechIcon.setImageResource(R.drawable.annet_chat_mic_full_blue);
        keyboardIcon.setImageResource(R.drawable.annet_chat_input_keyboard);
        keyboardTag.setVisibility(View.VISIBLE);
        speechTag.setVisibility(View.INVISIBLE);
        hideKeyboard(activity, opinionEdit);
    }

    private void onCloseClick(View view) {
        activity.finish();
    }

    private void onKeyboardClick(View view) {
        closeSpeechInput();
    }

    private void onSpeechClick(View v) {
        showSpeechIdle();
    }

    private void showListening() {
        speechInputLayout.setVisibility(View.VISIBLE);
        startSpeechIcon.setVisibility(View.GONE);
        speechPrompt.setVisibility(View.VISIBLE);
        UiUtils.setTextSafe(speechPrompt, "松开识别");
        waveformView.setVisibility(View.VISIBLE);
    }

    private void showKeyboard(Context context, EditText contentEdit) {
        // The keyboard is shown only if the editor actually took focus.
        if (contentEdit.requestFocus()) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    void saveDraft() {
        // Saves the full text, untrimmed, under `consultationId`. It is called from the activity's
        // `onDestroy`.
        String content = opinionEdit.getText().toString();
        CommonUtil.saveConsultationDraft(consultationId, content);
    }
}
