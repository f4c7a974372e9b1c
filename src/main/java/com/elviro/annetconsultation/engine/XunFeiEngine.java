/*
 * Wraps the iFlytek speech recognizer for cloud Mandarin dictation, either with the SDK's dialog
 * or without any UI. initXunfei must run before either start method or stopSpeech, because those
 * methods use the recognizer and dialog that it creates. Both result listeners feed printResult,
 * which merges result segments by their sn value and posts the running text on EventBus. On the
 * last segment it also posts the complete text. Only the no-dialog mode posts volume levels and
 * errors as events.
 */
package com.elviro.annetconsultation.engine;

import android.content.Context;
import android.os.Bundle;

import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.elviro.annetconsultation.engine.event.SpeechResultEvent;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class XunFeiEngine {
    private SpeechRecognizer mIat;  // 语音识别器
    /**
     * A LinkedHashMap, so the concatenated text follows the order in which segments first arrived.
     * A repeated sn replaces its text but keeps its original position. It is cleared when a new
     * dictation session starts.
     */
    private final HashMap<String, String> mIatResults = new LinkedHashMap<>();
    private final Context mContext;
    private RecognizerDialog mIatDialog;  // 语音识别对话框
    /**
     * Shared by the recognizer and the dialog. Code 0 counts as success, and any other code shows
     * a toast with that code.
     */
    private final InitListener mInitListener = code -> {
        LogUtil.info(XunFeiEngine.class, "SpeechRecognizer init() code = " + code);
        if (code != 0) {
            ToastUtil.showMessage("初始化失败，错误码：" + code);
        }
    };
    private final RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results, isLast);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // Dialog errors are only logged, not posted, so EventBus subscribers hear nothing when
            // dialog dictation fails.
            LogUtil.info(XunFeiEngine.class, error.toString());
        }
    };

    private final RecognizerListener mRecordListener = new RecognizerListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results, isLast);
        }

        @Override
        public void onError(SpeechError error) {
            String errorDescription = error.getPlainDescription(true);
            LogUtil.info(XunFeiEngine.class, "error:" + errorDescription);
            // Lets subscribers end a no-dialog session that will produce no result.
            EventBus.getDefault().post(new SpeechResultEvent(error));
        }

        @Override
        public void onBeginOfSpeech() {
            LogUtil.info(XunFeiEngine.class, "开始录音");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Posted on every volume callback, so subscribers receive a steady stream of events
            // while recording.
            EventBus.getDefault().post(new SpeechResultEvent(volume));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onEndOfSpeech() {
            LogUtil.info(XunFeiEngine.class, "结束录音");
        }
    };

    public XunFeiEngine(Context context) {
        mContext = context;
    }

    /**
     * @param isAutoStop :自动停止，否则手动
     */
    public void initXunfei(boolean isAutoStop) {
        // 初始化识别对象
        mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", isAutoStop ? "4000" : "15000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", isAutoStop ? "4000" : "15000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "1");

        // 初始化听写Dialog
        mIatDialog = new RecognizerDialog(mContext, mInitListener);
    }

    /**
     * 以手动停止方式初始化
     */
    public void initXunfei() {
        initXunfei(false);
    }

    /**
     * 无UI听写
     */
    public void startSpeedWriteNoDialog() {
        // Clears the previous session's segments so old text does not prefix the new result.
        mIatResults.clear();
        mIat.startListening(mRecordListener);
    }

    /**
     * 有UI听写
     */
    public void startSpeedWrite() {
        mIatResults.clear();
        // The listener is attached again before each show.
        mIatDialog.setListener(recognizerDialogListener);
        mIatDialog.show();
    }

    /**
     * Parses the raw JSON twice: once through JsonUtil for the segment text, and once here to read
     * its sn key.
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        String result = JsonUtil.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString returns an empty string when sn is missing. If parsing fails, sn stays
            // null. In both cases, all such segments share one map entry.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With segments sn "1" → "hello" and sn "2" → " world", the text is "hello world". If sn
        // "2" arrives again as " word", the text becomes "hello word".
        mIatResults.put(sn, result);

        StringBuilder resultBuffer = new StringBuilder();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        String resultAfter = resultBuffer.toString();
        // Every callback posts the full accumulated text, not only the new segment.
        EventBus.getDefault().post(new SpeechResultEvent(new SpeechResultBean(resultAfter, isLast)));
        LogUtil.info("isLast：" + isLast + " ---- 识别结果：" + resultAfter);
        if (isLast) { // 最后一段结果，发送完整识别文本
            // The final text is posted a second time through the String-only event, for
            // subscribers that want just the finished result.
            EventBus.getDefault().post(new SpeechResultEvent(resultAfter));
        }
    }

    /**
     * 结束说话
     */
    public void stopSpeech() {
        // Needed in manual mode, where the silence timeouts are 15000 rather than 4000, so
        // recording may keep running for a long time without it.
        mIat.stopListening();
    }
}
