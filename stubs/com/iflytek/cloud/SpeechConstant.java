// Stand-in for iFlytek's speech SDK (com.iflytek.cloud): see SpeechUtility. Parameter names as the SDK spells them.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String RESULT_TYPE = "result_type";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String ASR_PTT = "asr_ptt";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
}
