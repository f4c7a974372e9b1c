/*
 * Tracks which patient-data requests have succeeded, so a caller can tell when loading is
 * complete.
 */
package com.elviro.annetconsultation.data;

//主要存放请求接口是否成功
public class MedicalLoad {
    public boolean isGetEMRSuccess = false;//获取电子病历内容成功
    public boolean isGetAdviceSuccess = false;//获取医嘱信息成功
    public boolean isGetLisSuccess = false;//获取lis数据成功
    public boolean isGetPacsSuccess = false;//获取pacs数据成功
    public boolean isGetBaseInfoSuccess = false;//获取病人基本信息成功
    public boolean isGetSummarySuccess = false;//获取摘要信息成功
    public boolean isGetCustomRecordPhotoSuccess = false;//获取自定义照片信息成功
    //重置非外来请求接口数据
    public void cleanData() {
        // Resets five flags only; isGetSummarySuccess and isGetCustomRecordPhotoSuccess keep their
        // values across a reset.
        isGetEMRSuccess = false;
        isGetAdviceSuccess = false;
        isGetLisSuccess = false;
        isGetPacsSuccess = false;
        isGetBaseInfoSuccess = false;
    }

    public void setGetEMRSuccess(boolean getEMRSuccess) {
        isGetEMRSuccess = getEMRSuccess;
    }

    public void setGetAdviceSuccess(boolean getAdviceSuccess) {
        isGetAdviceSuccess = getAdviceSuccess;
    }

    public void setGetLisSuccess(boolean getLisSuccess) {
        isGetLisSuccess = getLisSuccess;
    }

    public void setGetPacsSuccess(boolean getPacsSuccess) {
        isGetPacsSuccess = getPacsSuccess;
    }

    public void setGetBaseInfoSuccess(boolean getBaseInfoSuccess) {
        isGetBaseInfoSuccess = getBaseInfoSuccess;
    }

    public void setGetSummarySuccess(boolean getSummarySuccess) {
        isGetSummarySuccess = getSummarySuccess;
    }

    /**
     * Complete only when the EMR, advice, LIS, PACS and base-info flags are all true; the summary
     * and custom-photo flags play no part, e.g. all five true with summary false still returns
     * true.
     */
    public boolean loadingFinish() {
        return isGetEMRSuccess &&
                isGetAdviceSuccess &&
                isGetLisSuccess &&
                isGetPacsSuccess &&
                isGetBaseInfoSuccess;
    }
}
