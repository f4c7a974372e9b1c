package com.elviro.annetconsultation.bean;

/**
 * One queued image load or render of a series. FuncParam holds the 21 operate values laid out as
 * in {@link ImageParam}; the task is only acted on while bIsValid is set.
 */
public class ImageTaskParam {
    public boolean bIsValid;
    public long lTaskTime;
    public int nOperateMode;
    /** The image number of a tiled load; empty when the series is not tiled. */
    public String strTileImgNo = "";
    public float[] FuncParam = new float[21];
    public String strStudyID = "";
    public String strSerieFile = "";
    public String strSerieUID = "";
    public int nDisplayMode;
    public boolean bIsMultiFrame;
    public int nCompressType;
    public float fQuality = 1;
    public int nTransferUnit;
    /** Started on this device (true) or by the other side of a same-screen session. */
    public boolean bLocalOperat = true;
    public int nImageType;
    public int nInstanceNo;
    public boolean bIsJpg;
}
