package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;

import java.util.List;

/**
 * The names the PACS viewer gives {@link AiResultManager}'s mark work: the AI findings merged into
 * the series, and one series' circle marks worked out per image.
 */
public class AiMarkHelper {

    private static final AiMarkHelper instance = new AiMarkHelper();

    private AiMarkHelper() {
    }

    public static AiMarkHelper getInstance() {
        return instance;
    }

    public List<PACSSmallPicBean> mergeAiResult(AIDicom aiDicom, List<PACSSmallPicBean> series) {
        return AiResultManager.getInstance().applyAiResults(aiDicom, series);
    }

    public List<PACSSmallPicBean> loadSeriesMarks(int seriesIndex, List<PACSSmallPicBean> series) {
        return AiResultManager.getInstance().fillShapeDescs(seriesIndex, series);
    }
}
