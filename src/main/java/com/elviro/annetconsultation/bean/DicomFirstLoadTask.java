package com.elviro.annetconsultation.bean;

/** The first load of the series at thumbnail nIconIndex; nIconIndex -1 means no task. */
public class DicomFirstLoadTask {
    public int nIconIndex = -1;
    public long lTaskTime;
    public int nTotalImageNum;
    public int nOperateMode;
    public boolean bLocalOperate = true;
}
