/*
 * Drives an opinion-writing screen that switches between keyboard typing and push-to-talk speech
 * input. initView must run first, because it stores the activity and binds every view that the
 * other methods use. Pressing the mic button creates and starts a speech engine, and releasing it
 * stops the engine. Results arrive as EventBus events on the main thread, and only a final result
 * is inserted at the text cursor. Drafts are saved and loaded under consultationId, so
 * getConsultationId should run before saveDraft or getDraft.
 */
package com.elviro.annetconsultation.activity.writeopinion;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.elviro.annetconsultation.engine.XunFeiEngine;
import com.elviro.annetconsultation.engine.event.SpeechResultEvent;
import com.elviro.annetconsultation.fragment.smartnote.view.WaveformView;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.iflytek.cloud.SpeechError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WriteOpinionPresenter extends BasePresenterImpl<WriteOpinionContract.View> implements WriteOpinionContract.Presenter {
    private View v_write_tag, v_speech_tag;
    private EditText edit_opinion;
    private LinearLayout ll_write_opinion_keyboard, ll_write_opinion_speech;
    private RelativeLayout rl_write_opinion_speech_input;
    private ImageView iv_speech, iv_keyboard, iv_start_speech, iv_close_write_opinion;
    private TextView tv_speech_prompt;
    private WaveformView waveform_view;
    /**
     * Set in initView; every other method assumes it is non-null.
     */
    private WriteOpinionActivity mContext;
    /**
     * Stays null until the first press, and each press replaces it with a new instance.
     */
    private XunFeiEngine xunFeiEngine;
    /**
     * Used as the draft key; getConsultationId overwrites it with the intent extra, which is null
     * when that extra is absent.
     */
    private String consultationId = "";


    public void initView(WriteOpinionActivity context) {
        this.mContext = context;
        rl_write_opinion_speech_input = context.findViewById(R.id.rl_write_opinion_speech_input);
        edit_opinion = context.findViewById(R.id.edit_opinion);
        iv_close_write_opinion = context.findViewById(R.id.iv_close_write_opinion);
        iv_keyboard = context.findViewById(R.id.iv_keyboard);
        v_write_tag = context.findViewById(R.id.v_write_tag);
        ll_write_opinion_keyboard = context.findViewById(R.id.ll_write_opinion_keyboard);
        iv_speech = context.findViewById(R.id.iv_speech);
        v_speech_tag = context.findViewById(R.id.v_speech_tag);
        ll_write_opinion_speech = context.findViewById(R.id.ll_write_opinion_speech);
        waveform_view = context.findViewById(R.id.waveform_view);
        iv_start_speech = context.findViewById(R.id.iv_start_speech);
        tv_speech_prompt = context.findViewById(R.id.tv_speech_prompt);


        iv_close_write_opinion.setOnClickListener(view -> mContext.finish());
        ll_write_opinion_keyboard.setOnClickListener(view -> showKeyboardInputView());
        ll_write_opinion_speech.setOnClickListener(view -> showTouchSpeechView());
        // Returning true consumes every event, which keeps ACTION_UP coming to this view after
        // ACTION_DOWN; a null event and other actions such as move are consumed with no effect.
        iv_start_speech.setOnTouchListener((view, event) -> {
            if (event == null) {
                return true;
            }
            // showTouchSpeechView already reaches stopSpeech through initSpeechView and
            // hideSoftInput, so the explicit call here comes after that one.
            if (MotionEvent.ACTION_UP == event.getAction()) {
                showTouchSpeechView();
                stopSpeech();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The view swaps to the release prompt before the engine is started.
                showReleaseSpeechView();
                startSpeech();
            }
            return true;
        });

        //初始化视图
        showTouchSpeechView();
    }

    /**
     * Idle speech mode; through initSpeechView it also hides the keyboard and stops any running
     * recognition, which is why it is reused after a final result and after an error.
     */
    private void showTouchSpeechView() {
        initSpeechView();
        rl_write_opinion_speech_input.setVisibility(View.VISIBLE);
        iv_start_speech.setVisibility(View.VISIBLE);
        tv_speech_prompt.setVisibility(View.VISIBLE);
        ViewTools.setTextViewText(tv_speech_prompt, "按住说话");
        waveform_view.setVisibility(View.GONE);
    }

    /**
     * Skips initSpeechView, so the tab icons and the keyboard state stay as they were during
     * recording.
     */
    private void showReleaseSpeechView() {
        rl_write_opinion_speech_input.setVisibility(View.VISIBLE);
        iv_start_speech.setVisibility(View.GONE);
        tv_speech_prompt.setVisibility(View.VISIBLE);
        ViewTools.setTextViewText(tv_speech_prompt, "松开识别");
        waveform_view.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole speech panel and opens the soft keyboard on the text field.
     */
    private void showKeyboardInputView() {
        initKeyboardInputView();
        rl_write_opinion_speech_input.setVisibility(View.GONE);
    }

    private void initSpeechView() {
        iv_speech.setImageResource(R.drawable.annet_chat_mic_full_blue);
        iv_keyboard.setImageResource(R.drawable.annet_chat_input_keyboard);
        v_speech_tag.setVisibility(View.VISIBLE);
        v_write_tag.setVisibility(View.INVISIBLE);
        hideSoftInput(mContext, edit_opinion);
    }

    private void initKeyboardInputView() {
        iv_speech.setImageResource(R.drawable.chat_input_mic_small);
        iv_keyboard.setImageResource(R.drawable.annet_chat_keyboard_blue);
        v_speech_tag.setVisibility(View.INVISIBLE);
        v_write_tag.setVisibility(View.VISIBLE);
        showSoftInput(mContext, edit_opinion);
    }

    /**
     * A new engine is built on every press and initialised before listening starts; the previous
     * instance is only replaced here, not stopped.
     */
    private void startSpeech() {
        xunFeiEngine = new XunFeiEngine(mContext);
        xunFeiEngine.initXunfei();
        xunFeiEngine.startSpeedWriteNoDialog();
    }

    private void stopSpeech() {
        // Release can arrive before any press has created an engine; this case is only logged.
        if (xunFeiEngine == null) {
            LogUtil.info(WriteOpinionPresenter.class, "xunFeiEngine == null");
            return;
        }
        xunFeiEngine.stopSpeech();
    }

    //注册总线
    void registerEventBus() {
        // Must be paired with unRegister; onMessageEvent receives events only while the presenter
        // is registered.
        EventBus.getDefault().register(this);
    }

    //解除总线
    void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    //通信总线监听语音识别结果、音量和错误
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpeechResultEvent event) {
        Object msgEvent = event.getMsgEvent();
        if (msgEvent instanceof SpeechResultBean) {
            updateEditText((SpeechResultBean) msgEvent);
        } else if (msgEvent instanceof Integer) {
            int volume = (int) msgEvent;
            waveform_view.post(() -> {
                // The volume is scaled to an amplitude, for example 10 gives 0.1f * 10 / 2 = 0.5f.
                waveform_view.updateAmplitude(0.1f * volume / 2);
            });
        } else if (msgEvent instanceof SpeechError) {
            SpeechError error = (SpeechError) msgEvent;
            LogUtil.info("error:" + error.getPlainDescription(true));
            //发生错误展示信息和关闭功能一致
            showTouchSpeechView();
        }
    }

    //獲取語音結果
    private void updateEditText(SpeechResultBean resultBean) {
        // Partial results are only logged; text changes only when isLast is true, and then the
        // view returns to idle and the engine stops.
        if (resultBean == null) {
            LogUtil.info("resultBean == null");
            return;
        }
        LogUtil.info(resultBean.toString());
        if (resultBean.isLast()) {
            addString(resultBean.getResult(), edit_opinion);
            showTouchSpeechView();
            stopSpeech();
        }

    }

    private String getEditTextViewString(EditText edit_opinion) {
        // A null field reads as empty text, so addString falls back to append.
        if (edit_opinion == null) {
            return "";
        }
        return edit_opinion.getText().toString();
    }

    //保存草稿
    void saveDraft() {
        String recordStr = edit_opinion.getText().toString();
        StringUtil.saveConsultationDraft(consultationId,recordStr);
    }

    void getDraft() {
        StringUtil.getConsultationDraft(consultationId,edit_opinion);
    }


    public void getConsultationId() {
        // getStringExtra returns null when the extra is missing.
        consultationId = mContext.getIntent().getStringExtra("consultationId");
    }


    // 关闭键盘事件
    private void hideSoftInput(Context context, EditText editText) {
        // Focus is cleared and speech is stopped even when no input manager is available, so every
        // switch into speech mode ends recognition.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.clearFocus();
        stopSpeech();
    }

    //打开键盘
    private void showSoftInput(Context context, EditText editText) {
        // The keyboard is requested only when the field accepts focus; SHOW_IMPLICIT makes it a
        // non-forced request.
        if (editText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    //在指定位置输入语音
    private void addString(String string, EditText edit_opinion) {
        // With text "abc", a cursor at 1 and result "X", insert gives "aXbc". A cursor at 3 (the
        // end), or -1 when there is no selection, falls through to append and gives "abcX".
        int tempSelection = getEditSelection(edit_opinion);
        if (tempSelection < 0 || tempSelection >= getEditTextViewString(edit_opinion).length()) {
            edit_opinion.append(string);
        } else {
            edit_opinion.getEditableText().insert(tempSelection, string);
        }
    }

    //获取当前插入的位置
    private int getEditSelection(EditText edit_opinion) {
        // When a range is selected, its start is used, and the selected text is kept rather than
        // replaced.
        return edit_opinion.getSelectionStart();
    }

}
