/*
 * Drives cloud Mandarin speech recognition, either through the library's dialog or by headless
 * listening. initRecognizer, also reached through start, has to run first, because it creates the
 * recognizer and dialog that showDialog, startListening and stopListening use. Both the dialog
 * listener and the recognizer listener feed postResult. postResult keeps the text pieces of the
 * current session in results and republishes the whole joined text each time. results is cleared
 * whenever a dialog is shown or listening starts, so text never carries across sessions.
 */
package com.elviro.annetconsultation.engine;

import android.content.Context;
import android.os.Bundle;

import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.elviro.annetconsultation.engine.event.SpeechRecognitionHolder;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the iFlytek recognizer. Volume, errors, partial text and final text all leave through
 * EventBus wrapped in SpeechRecognitionHolder.
 */
public class SpeechRecognizerHelper {

    private final Context context;
    private SpeechRecognizer recognizer;
    private RecognizerDialog dialog;
    /**
     * Keyed by each result's sn field. The LinkedHashMap keeps arrival order, so the joined text
     * reads in sequence, and a repeated sn replaces its earlier piece instead of adding to it.
     */
    private final HashMap<String, String> results = new LinkedHashMap<>();

    public SpeechRecognizerHelper(Context context) {
        this.context = context;
    }

    public void start() {
        initRecognizer(false);
    }

    /**
     * A non-zero init code is shown as a toast; the same listener is given to both the recognizer
     * and the dialog.
     */
    private final InitListener initListener = code -> {
        LogUtils.logWithTag(SpeechRecognizerHelper.class, "SpeechRecognizer init() code = " + code);
        if (code != 0) {
            ToastUtils.show("初始化失败，错误码：" + code);
        }
    };

    /**
     * Each call creates a new recognizer and dialog, replacing the previous ones.
     * shouldIntervalTime shortens both speech-silence limits from 15000 to 4000.
     */
    public void initRecognizer(boolean shouldIntervalTime) {
        // 1.创建 SpeechRecognizer 对象
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        // 2.设置聆听参数
        // 1. 清空参数
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        // 2. 设置识别引擎
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 3. 设置返回结果的数据格式
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // 4. 设置语音前端点
        recognizer
                .setParameter(SpeechConstant.VAD_BOS, shouldIntervalTime ? "4000" : "15000");
        // 5. 设置语音后端点
        recognizer
                .setParameter(SpeechConstant.VAD_EOS, shouldIntervalTime ? "4000" : "15000");
        // 6. 设置压缩
        recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
        // 7. 设置识别语言种类
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // 8. 设置语言区域
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        // 3.设置 Dialog 参数
        dialog = new RecognizerDialog(context, initListener);
    }

    /**
     * dialog is null until initRecognizer has run, so calling this first throws a
     * NullPointerException.
     */
    public void showDialog() {
        // 1.设置解析监听
        dialog.setListener(dialogListener);
        // 2.启动对话框
        results.clear();
        dialog.show();
    }

    private final RecognizerDialogListener dialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            postResult(result, isLast);
        }

        @Override
        public void onError(SpeechError error) {
            LogUtils.logWithTag(SpeechRecognizerHelper.class, error.toString());
            EventBus.getDefault().post(new SpeechRecognitionHolder(error));
        }
    };

    public void startListening() {
        // Clearing before listening starts keeps a previous session's pieces out of the new text.
        results.clear();
        recognizer.startListening(recognizerListener);
    }

    public void stopListening() {
        recognizer.stopListening();
    }

    private final RecognizerListener recognizerListener = new RecognizerListener() {
        // Only the volume level is posted; the accompanying audio bytes are dropped.
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // 当前聆听的音量，以及随后跟随的音频数据
            EventBus.getDefault().post(new SpeechRecognitionHolder(i));
        }

        @Override
        public void onBeginOfSpeech() {
            // 聆听开始
            LogUtils.logWithTag(SpeechRecognizerHelper.class, "开始录音");
        }

        @Override
        public void onEndOfSpeech() {
            // 聆听结束
            LogUtils.logWithTag(SpeechRecognizerHelper.class, "结束录音");
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            postResult(result, isLast);
        }

        @Override
        public void onError(SpeechError speechError) {
            // 聆听出错
            String description = speechError.getPlainDescription(true);
            // The plain description is only logged; subscribers receive the SpeechError object
            // itself.
            LogUtils.logWithTag(SpeechRecognizerHelper.class, "error:" + description);
            EventBus.getDefault().post(new SpeechRecognitionHolder(speechError));
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    private void postResult(RecognizerResult result, boolean isLast) {
        // The text comes from JsonUtils, while sn is read separately from the same raw string. If
        // that string is not valid JSON, sn stays null and every such piece shares the single null
        // key.
        String text = JsonUtils.parseSpeechText(result.getResultString());
        String sn = null;
        try {
            JSONObject json = new JSONObject(result.getResultString());
            sn = json.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        results.put(sn, text);
        // The whole map is joined on every call, so subscribers receive the cumulative text so
        // far. For example, pieces "hello " and "world" post "hello " and then "hello world".
        StringBuilder resultBuf = new StringBuilder();
        for (String key : results.keySet()) {
            resultBuf.append(results.get(key));
        }
        String str = resultBuf.toString();
        EventBus.getDefault().post(new SpeechRecognitionHolder(new SpeechResultBean(str, isLast)));
        LogUtils.logMessage("isLast：" + isLast + " ---- 识别结果：" + str);
        // On the last piece two events go out: first the SpeechResultBean marked final, then the
        // plain joined string.
        if (isLast) {
            EventBus.getDefault().post(new SpeechRecognitionHolder(str));
        }
    }
}
