package com.elviro.annetconsultation.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnails (series) of the open exam and the start times that tell current image tasks from
 * stale ones: a task made before the latest operate, first load or view update of its series is
 * dropped.
 */
public class PacsBeanDatas {
    public List<PACSSmallPicBean> mSmallPicBeans = new ArrayList<>();

    private long operateStartTime;
    private long firstLoadTaskStartTime;
    private long updateStartTime;
    private String updateSerieUid = "";
    private long startLoadingTime;
    private long startDwLdSeriesDcm;
    private int serieLoadNum;

    public synchronized void UpdateOperateStartTime(String serieUid) {
        operateStartTime = System.currentTimeMillis();
    }

    public synchronized long GetOperateStartTime() {
        return operateStartTime;
    }

    public synchronized void UpdateFirstLoadTaskStartTime(String serieUid) {
        firstLoadTaskStartTime = System.currentTimeMillis();
    }

    public synchronized long GetFirstLoadTaskStartTime() {
        return firstLoadTaskStartTime;
    }

    /** Records the latest view update: its time and series. */
    public synchronized void UpdateUpdateStartTime(long taskTime, String serieUid) {
        if (taskTime >= updateStartTime) {
            updateStartTime = taskTime;
            updateSerieUid = serieUid;
        }
    }

    /**
     * True when an update made at taskTime for this series is still the latest view update. The
     * display mode is not recorded, so it is not compared.
     */
    public synchronized boolean IsUpdateViewStart(long taskTime, String serieUid, int displayMode) {
        return taskTime >= updateStartTime && serieUid != null && serieUid.equals(updateSerieUid);
    }

    public synchronized void UpdateStartLoadingTime() {
        startLoadingTime = System.currentTimeMillis();
    }

    public synchronized long GetStartLoadingTime() {
        return startLoadingTime;
    }

    public synchronized void UpdateStartDwLdSeriesDcm() {
        startDwLdSeriesDcm = System.currentTimeMillis();
    }

    public synchronized long GetStartDwLdSeriesDcm() {
        return startDwLdSeriesDcm;
    }

    public synchronized void SetSerieLoadNum(int num) {
        serieLoadNum = num;
    }

    public synchronized int GetSerieLoadNum() {
        return serieLoadNum;
    }

    private PACSSmallPicBean at(int index) {
        if (mSmallPicBeans == null || index < 0 || index >= mSmallPicBeans.size()) {
            return null;
        }
        return mSmallPicBeans.get(index);
    }

    public String getSGUIDName(int index) {
        PACSSmallPicBean bean = at(index);
        return bean == null ? "" : bean.getSGUIDName();
    }

    public String getSerieFile(int index) {
        PACSSmallPicBean bean = at(index);
        return bean == null ? "" : bean.getSerieFile();
    }

    public String getImageNo(int index) {
        PACSSmallPicBean bean = at(index);
        return bean == null ? "" : bean.getImageNo();
    }

    public int getInstanceNo(int index) {
        PACSSmallPicBean bean = at(index);
        return bean == null ? 0 : bean.getInstanceNo();
    }

    public int getImageCount(int index) {
        PACSSmallPicBean bean = at(index);
        return bean == null ? 0 : bean.getImageCount();
    }

    public int getDisplayMode(int index) {
        PACSSmallPicBean bean = at(index);
        return bean == null ? 0 : bean.getDisplayMode();
    }

    public boolean isDcm(int index) {
        PACSSmallPicBean bean = at(index);
        return bean != null && bean.isDcm();
    }

    public boolean isJpg(int index) {
        PACSSmallPicBean bean = at(index);
        return bean != null && bean.isJpg();
    }
}
