/*
 * Holds the shared work queues for image tasks: a list of ImageTaskParam, a list of
 * DicomFirstLoadTask and a single-slot ImageUpdateTask list, each guarded by synchronizing on the
 * list itself. Two counters with their own lock objects track task totals, and two public Handler
 * fields are left for other code to set. Consumers peek at a queue's head with a get method and
 * later drop it with a remove method, whose result tells whether the removed task had operate mode
 * 0 and was not local. Empty queues yield fresh default objects, so get methods return null only
 * if a list field is null.
 */
package com.elviro.annetconsultation.bean;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class PacsTaskParam {
    private final List<ImageTaskParam> mListTaskParam = new ArrayList<>();
    public Handler mTaskProHandler = null;
    /**
     * The counters are boxed Integers that ++ and -- replace with new objects, so they are guarded
     * by separate fixed lock objects rather than by themselves.
     */
    private Integer mTaskSize = 0;
    private final Object mTaskSizeLock = new Object();
    private final List<DicomFirstLoadTask> mListFirstLoadTask = new ArrayList<>();
    public Handler mFirstLoadTaskProHandler = null;
    private Integer mFirstLoadTaskSize = 0;
    private final Object mFirstLoadTaskSizeLock = new Object();
    /**
     * Holds at most one task, because addUpdateTask clears it before adding.
     */
    private final List<ImageUpdateTask> mListUpdateTask = new ArrayList<>();


    public final void addFirstLoadTask(DicomFirstLoadTask task) {
        if (mListFirstLoadTask != null) {
            synchronized (mListFirstLoadTask) {
                mListFirstLoadTask.add(task);
            }
        }
    }

    /**
     * Returns false and queues nothing when a valid param has quality outside (0, 1] or a size
     * entry at index 5 or 6 below 1; otherwise queues it and returns true.
     */
    public boolean addTaskParam(ImageTaskParam param) {
        if (mListTaskParam != null) {
            synchronized (mListTaskParam) {
                if (param.bIsValid && (param.fQuality <= 0 || param.fQuality > 1 || param.FuncParam[5] < 1 || param.FuncParam[6] < 1)) {
                    return false;
                } else {
                    // Scale the target size by the quality factor, then reset quality to full
                    if (param.bIsValid && param.fQuality < 1) {
                        // Both entries scale by the square root, so the area scales by the
                        // quality. Example: quality 0.25 with 512 and 512 gives 256 and 256, and
                        // indices 19 and 20 receive the same values.
                        param.FuncParam[5] *= (float) Math.sqrt(param.fQuality);
                        param.FuncParam[6] *= (float) Math.sqrt(param.fQuality);
                        param.FuncParam[19] = param.FuncParam[5];
                        param.FuncParam[20] = param.FuncParam[6];
                        param.fQuality = 1;
                    }
                }
                // Params with bIsValid false skip both the check and the scaling and are queued as
                // given.
                mListTaskParam.add(param);
            }
        }
        return true;
    }

    /**
     * Keeps only the newest update task; any unread one is dropped.
     */
    public final void addUpdateTask(ImageUpdateTask task) {
        if (mListUpdateTask != null) {
            synchronized (mListUpdateTask) {
                mListUpdateTask.clear();
                mListUpdateTask.add(task);
            }
        }
    }

    /**
     * Stops at zero, so extra decrements never make the count negative.
     */
    public final void decreaseFirstLoadTaskSize() {
        synchronized (mFirstLoadTaskSizeLock) {
            if (mFirstLoadTaskSize > 0) {
                mFirstLoadTaskSize--;
            }
        }
    }

    public final void decreaseTaskSize() {
        synchronized (mTaskSizeLock) {
            if (mTaskSize > 0) {
                mTaskSize = mTaskSize - 1;
            }
        }
    }

    /**
     * Peeks without removing; an empty queue gives a new default task.
     */
    public final DicomFirstLoadTask getFirstLoadTask() {
        if (mListFirstLoadTask != null) {
            synchronized (mListFirstLoadTask) {
                DicomFirstLoadTask task = new DicomFirstLoadTask();
                if (mListFirstLoadTask.size() > 0) {
                    task = mListFirstLoadTask.get(0);
                }
                return task;
            }
        } else {
            return null;
        }
    }

    public final int getFirstLoadTaskSize() {
        synchronized (mFirstLoadTaskSizeLock) {
            return mFirstLoadTaskSize;
        }
    }

    /**
     * Peeks without removing; on an empty queue the caller gets a new param with bIsValid false to
     * test instead of null.
     */
    public ImageTaskParam getFirstTaskParam() {
        if (null != mListTaskParam) {
            synchronized (mListTaskParam) {
                ImageTaskParam param = new ImageTaskParam();
                param.bIsValid = false;
                if (mListTaskParam.size() > 0) {
                    param = mListTaskParam.get(0);
                }
                return param;
            }
        } else {
            return null;
        }
    }

    /**
     * Unlike the other get methods this removes the task it returns, and gives a new default task
     * when the slot is empty.
     */
    public final ImageUpdateTask getFirstUpdateTask() {
        ImageUpdateTask task = new ImageUpdateTask();
        if (mListUpdateTask != null) {
            synchronized (mListUpdateTask) {
                if (mListUpdateTask.size() > 0) {
                    task = mListUpdateTask.get(0);
                    mListUpdateTask.remove(0);
                }
            }
        }
        return task;
    }

    public final int getTaskSize() {
        synchronized (mTaskSizeLock) {
            return mTaskSize;
        }
    }

    public final void increaseFirstLoadTaskSize() {
        synchronized (mFirstLoadTaskSizeLock) {
            mFirstLoadTaskSize++;
        }
    }

    public final void increaseTaskSize() {
        synchronized (mTaskSizeLock) {
            mTaskSize++;
        }
    }

    /**
     * An index outside the list returns false and removes nothing; otherwise the task is removed
     * and true comes back only when it is non-null, has operate mode 0 and bLocalOperate is false.
     */
    public final boolean removeFirstLoadTask(int nIndex) {
        if (mListFirstLoadTask != null) {
            synchronized (mListFirstLoadTask) {
                boolean result = false;
                if (nIndex < 0 || nIndex >= mListFirstLoadTask.size()) {
                    return false;
                } else {
                    DicomFirstLoadTask task = mListFirstLoadTask.get(nIndex);
                    if (task != null && task.nOperateMode == 0) {
                        result = !task.bLocalOperate;
                    } else {
                        result = false;
                    }
                    mListFirstLoadTask.remove(nIndex);
                }
                return result;
            }
        }
        return false;
    }

    /**
     * Same rule as removeFirstLoadTask, using the param's nOperateMode and bLocalOperat.
     */
    public final boolean removeTaskParam(int nIndex) {
        if (mListTaskParam != null) {
            synchronized (mListTaskParam) {
                boolean result = false;
                if (nIndex < 0 || nIndex >= mListTaskParam.size()) {
                    return false;
                } else {
                    ImageTaskParam param = mListTaskParam.get(nIndex);
                    if (param != null && param.nOperateMode == 0) {
                        result = !param.bLocalOperat;
                    } else {
                        result = false;
                    }
                    mListTaskParam.remove(nIndex);
                }
                return result;
            }
        }
        return false;
    }
}
