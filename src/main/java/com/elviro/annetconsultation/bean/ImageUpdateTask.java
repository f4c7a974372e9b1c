package com.elviro.annetconsultation.bean;

/**
 * A queued change of the shown image: nType 1 moves or zooms the current bitmap, 2 replaces it.
 * FuncParam holds the 21 operate values laid out as in {@link ImageParam}.
 */
public class ImageUpdateTask {
    public int nType;
    public long lTaskTime;
    public String strSerieUID = "";
    public int nUpadateSeDpMode;
    public float[] FuncParam = new float[21];
    public int nOperateMode;
    public boolean bLocalOperat = true;
    public float fQuality = 1;
}
