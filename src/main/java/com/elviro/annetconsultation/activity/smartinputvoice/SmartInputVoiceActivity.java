/*
 * Sends typed or dictated text to the paired computer described by the smartInputInfoBean extra.
 * Dictation opens a SpeechRecognizerHelper dialog, and recognized text reaches the screen as
 * SpeechRecognitionHolder events on EventBus, which are appended to the input box. Send passes the
 * trimmed text to the presenter, and only the success callback adds it to the sent list and clears
 * the box. Rescan wipes the saved pairing, opens the scan screen and closes this one.
 */
package com.elviro.annetconsultation.activity.smartinputvoice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.smartinput.SmartInputActivity;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.engine.SpeechRecognizerHelper;
import com.elviro.annetconsultation.engine.event.SpeechRecognitionHolder;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音录入：口述（讯飞听写）或键入一段文字，发送到已配对的电脑；右上角换一台电脑重新扫码
 */
public class SmartInputVoiceActivity extends MVPBaseActivity<SmartInputVoiceContract.View, SmartInputVoicePresenter>
        implements SmartInputVoiceContract.View {

    /**
     * Pairing from the intent extra, null if absent, passed with every send.
     */
    private SmartInputInfoBean smartInputInfoBean;
    private EditText inputEdit;
    /**
     * Messages the presenter reported as sent, in that order, shown in the list below.
     */
    private final List<String> sentMessages = new ArrayList<>();
    private ArrayAdapter<String> sentAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_input_voice);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.smart_input_rescan);
        rightText.setOnClickListener(v -> rescan());
        UiUtils.setTextSafe(titleView, getString(R.string.smart_input_voice_title));

        smartInputInfoBean = (SmartInputInfoBean) getIntent().getSerializableExtra("smartInputInfoBean");
        inputEdit = findViewById(R.id.et_smart_input);
        ListView sentList = findViewById(R.id.lv_smart_input_sent);
        sentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sentMessages);
        sentList.setAdapter(sentAdapter);
        findViewById(R.id.btn_smart_input_send).setOnClickListener(v -> send());
        findViewById(R.id.btn_smart_input_voice).setOnClickListener(v -> dictate());
        // Registration comes after the input box is looked up, so an appended result always has a
        // view to go into.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate. Without it, events would keep reaching a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void send() {
        // The text is trimmed before the blank check and is sent trimmed.
        String message = inputEdit.getText().toString().trim();
        if (CommonUtil.isBlank(message)) {
            ToastUtils.show(getString(R.string.smart_input_empty));
            return;
        }
        presenter.sendInput(smartInputInfoBean, message);
    }

    private void dictate() {
        // Each tap builds a new helper. Recognized text does not come back here but through the
        // EventBus subscriber below.
        SpeechRecognizerHelper recognizerHelper = new SpeechRecognizerHelper(this);
        recognizerHelper.initRecognizer(true);
        recognizerHelper.showDialog();
    }

    /** 换一台电脑：清除保存的配对，重新扫码 */
    private void rescan() {
        // Empty strings overwrite the saved pairing, so the old computer is no longer remembered.
        CommonUtil.saveSmartInputLoginInfo("", "", "");
        startActivity(new Intent(this, SmartInputActivity.class));
        finish();
    }

    /** 听写的最终结果接在输入框的文字后面 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpeechRecognitionHolder event) {
        // Events whose value is not a String are ignored. ThreadMode.MAIN lets this handler change
        // the view directly.
        if (event != null && event.getValue() instanceof String) {
            inputEdit.append((String) event.getValue());
        }
    }

    @Override
    public void sendMessageSuccess(String message) {
        // The box is cleared only here, so a failed send keeps the text for another try.
        sentMessages.add(message);
        sentAdapter.notifyDataSetChanged();
        inputEdit.setText("");
        ToastUtils.show(getString(R.string.smart_input_sent));
    }

    @Override
    public void sendMessageFailed(String errInfo) {
        // The presenter's error text is shown unchanged.
        ToastUtils.show(errInfo);
    }
}
