// Stand-in for iFlytek's speech SDK (com.iflytek.cloud): see SpeechUtility. With no iFlytek service here, dictation
// runs on the device's own recognition service (android.speech.SpeechRecognizer): listening starts it, its sound
// level comes as the volume (0-30), its text as iFlytek's JSON result (one segment, sn 1: the partial texts, then the
// last), its failure as a SpeechError.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every parameter except the language is stored and never read, and startListening always returns
 * 0, whereas the SDK applies settings such as the speech timeouts and returns an error code when
 * it fails.
 */
public class SpeechRecognizer {
    private final Map<String, String> parameters = new HashMap<>();
    private final Context context;
    private android.speech.SpeechRecognizer device;

    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> initListener.onInit(0));
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        if (device == null) {
            device = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
        }
        device.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // Volume is rmsdB times 3, rounded and clamped to 0-30, so rmsdB 4.2 gives 13. The
                // audio bytes are null here, whereas the SDK passes the recorded data.
                listener.onVolumeChanged(Math.max(0, Math.min(30, Math.round(rmsdB * 3))), null);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            @Override
            public void onError(int error) {
                // Every device error becomes code 21001, and the device's own code appears only in
                // the message text.
                listener.onError(new SpeechError(SpeechError.ERROR_ENGINE_NOT_SUPPORTED, "语音识别失败（" + error + "）"));
            }

            @Override
            public void onResults(Bundle results) {
                listener.onResult(result(results, true), true);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                listener.onResult(result(partialResults, false), false);
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, parameters.getOrDefault(SpeechConstant.LANGUAGE, "zh_cn").replace('_', '-'))
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        device.startListening(intent);
        return 0;
    }

    public void stopListening() {
        if (device != null) {
            device.stopListening();
        }
    }

    /** The recognised text as iFlytek's result: {"sn":1,"ls":last,"ws":[{"cw":[{"w":text}]}]}. */
    private static RecognizerResult result(Bundle results, boolean last) {
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
        String text = texts == null || texts.isEmpty() ? "" : texts.get(0);
        try {
            JSONObject json = new JSONObject().put("sn", 1).put("ls", last)
                    .put("ws", new JSONArray().put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", text)))));
            return new RecognizerResult(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
