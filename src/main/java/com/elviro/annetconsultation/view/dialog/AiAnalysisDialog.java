package com.elviro.annetconsultation.view.dialog;

import android.app.Activity;

import com.elviro.annetconsultation.bean.image.ImageParseBean;
import com.elviro.annetconsultation.view.ai.AiAnalyzePopupWindow;

/**
 * {@link AiAnalyzePopupWindow} under the names the PACS viewer uses: the AI result, the parse
 * result and its tab, and the choice the doctor confirms.
 */
public class AiAnalysisDialog extends AiAnalyzePopupWindow {

    public AiAnalysisDialog(Activity activity) {
        super(activity);
    }

    public void setOnResultListener(OnAiConfirmSelect listener) {
        setAiConfirmSelect(listener);
    }

    public void setParseBean(ImageParseBean parseBean) {
        setImageParseBean(parseBean);
    }

    /** 第二个结果（解析结果）标签的可见性 */
    public void setParseVisibility(int visibility) {
        setAnalyzeTwo(visibility);
    }

    public void showDialog() {
        show();
    }
}
