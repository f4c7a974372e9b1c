package com.elviro.annetconsultation.bean;

/**
 * The download of a series' DICOM files, image by image, into strFilePath; strKey names the
 * downloaded files in the image cache. Runs while bIsValid is set.
 */
public class ImageDcmLoad {
    public boolean bIsValid;
    public boolean bSendMsg;
    public String strFilePath = "";
    public String strKey = "";
    public String strStudyID = "";
    public String strSerieUID = "";
    public int nImageNo;
    public int nCompressType;
    /** 0: the native loader picks the block size. */
    public int nBlockLength;
    public int nTransferUnit;
    public boolean bIsTileM;

    public void InitParam() {
        bIsValid = false;
        bSendMsg = false;
        strFilePath = "";
        strKey = "";
        strStudyID = "";
        strSerieUID = "";
        nImageNo = 1;
        nCompressType = 0;
        nBlockLength = 0;
        nTransferUnit = 0;
        bIsTileM = false;
    }

    /** Arms the download for the image a load task names. */
    public void CopyFrom(ImageTaskParam task, String filePath, String key, boolean isValid, boolean sendMsg) {
        strFilePath = filePath;
        strKey = key;
        bIsValid = isValid;
        bSendMsg = sendMsg;
        strStudyID = task.strStudyID;
        strSerieUID = task.strSerieUID;
        nImageNo = (int) task.FuncParam[0];
        nCompressType = task.nCompressType;
        nTransferUnit = task.nTransferUnit;
        bIsTileM = task.strTileImgNo != null && !task.strTileImgNo.isEmpty();
    }

    public void CopyFrom(ImageDcmLoad other) {
        bIsValid = other.bIsValid;
        bSendMsg = other.bSendMsg;
        strFilePath = other.strFilePath;
        strKey = other.strKey;
        strStudyID = other.strStudyID;
        strSerieUID = other.strSerieUID;
        nImageNo = other.nImageNo;
        nCompressType = other.nCompressType;
        nBlockLength = other.nBlockLength;
        nTransferUnit = other.nTransferUnit;
        bIsTileM = other.bIsTileM;
    }
}
