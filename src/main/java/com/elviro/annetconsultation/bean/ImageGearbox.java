/*
 * Keeps a ring of the last 20 download-speed samples and turns their average into an image quality
 * factor. Callers feed samples through AddSpeed and record the last load's time and size through
 * SetLastLoadTime. GetQuality maps the average speed to fixed steps chosen by status and modality,
 * while GetQuality2 scales the last load's size against its time. The ring and its index are
 * guarded by the object's monitor, but the last-load fields are not.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 带宽计算量化器
 */

public class ImageGearbox implements Serializable {

    /**
     * Next slot to write. It reaches 20 after the twentieth sample, and the next AddSpeed sends it
     * back to slot 0, so the oldest sample is overwritten.
     */
    private int nPos = 0; //位置索引
    private final int nRecord = 20; //记录条数
    /**
     * Slots start at 0 and count as empty in GetAverSpeed until a positive speed is written to
     * them.
     */
    private final float[] Speed = new float[nRecord]; //记录数据

    private float fLastLoadTime; //最近一次图像加载时间
    private float fLastLoadDataSize; //最后一次加载图像的数据大小

    private final float fDefineSpeed = 512f; //默认下载速度

    /**
     * 设置速度
     */
    public void AddSpeed(float speed) {
        synchronized (this) {
            if (nPos >= nRecord) {
                nPos = nPos - nRecord;
            }
            Speed[nPos] = speed;
            nPos++;
        }
    }

    /**
     * 设置最后一次加载时间和数据大小
     */
    public void SetLastLoadTime(float fLastLoadTime, float fLastLoadDataSize) {
        this.fLastLoadTime = fLastLoadTime;
        this.fLastLoadDataSize = fLastLoadDataSize;
    }

    /**
     * 获取平均速度
     */
    public float GetAverSpeed() {
        synchronized (this) {
            int nValidData = 0;
            float fTotalData = 0;

            for (int i = 0; i < nRecord; i++) {
                // Zero and negative entries are skipped, so only positive samples are averaged.
                // For example, samples 400 and 600 with 18 empty slots average to 500.
                if (Speed[i] > 0) {
                    nValidData++;
                    fTotalData = fTotalData + Speed[i];
                }
            }

            // With no positive sample yet, the default of 512 is returned.
            if (nValidData > 0)
                return fTotalData / nValidData;
            else
                return fDefineSpeed;
        }
    }

    /***
     * 获取对应质量
     */
    public float GetQuality(int nStatus, int nBodyPart, int nDir, int nSex, String modality) {
        float fSpeed = GetAverSpeed();
        if (nStatus == 1) {
            // DX and CR use a more gradual scale. For example, an average of 300 gives 0.35 here
            // but 0.55 for other modalities. modality must be non-null whenever nStatus is 1.
            if (modality.compareTo("DX") == 0 || modality.compareTo("CR") == 0) {
                if (fSpeed > 640) {
                    return 1.0f;
                } else if (fSpeed > 512) {
                    return 0.85f;
                } else if (fSpeed > 384) {
                    return 0.55f;
                } else if (fSpeed > 256) {
                    return 0.35f;
                } else if (fSpeed > 192) {
                    return 0.25f;
                } else if (fSpeed > 128) {
                    return 0.2f;
                } else if (fSpeed > 64) {
                    return 0.15f;
                }
                return 0.1f;
            } else {
                if (fSpeed > 512) {
                    return 1.0f;
                } else if (fSpeed > 384) {
                    return 0.85f;
                } else if (fSpeed > 256) {
                    return 0.55f;
                } else if (fSpeed > 128) {
                    return 0.25f;
                } else if (fSpeed > 64) {
                    return 0.05f;
                } else if (fSpeed > 32) {
                    return 0.03f;
                }
                return 0.01f;
            }
        } else {
            // Any status other than 1 uses a coarser scale whose lowest step is 0.5.
            if (fSpeed > 512) {
                return 1.0f;
            } else if (fSpeed > 384) {
                return 0.85f;
            } else if (fSpeed > 256) {
                return 0.65f;
            }

            return 0.5f;
        }
    }

    /***
     * 计算当前质量，下载速度与最后一次图像数据有关
     */
    public float GetQuality2(int nStatus, int nQuality, float fRadio, String modality) {
        float fSpeed = GetAverSpeed();
        // Returns the minimum 0.001 until SetLastLoadTime has stored a non-zero time and size.
        if (fLastLoadTime == 0 || fLastLoadDataSize == 0)
            return 0.001f;

        float fQuality = 0.0f;
        if (nStatus == 1) {
            // The && evaluates modality only when the speed exceeds 512. Fast CT or MR loads get
            // full quality.
            if (fSpeed > 512 && (modality.compareTo("CT") == 0 || modality.compareTo("MR") == 0))
                fQuality = 1.0f;
            else {
                // A load time under 80 is raised to 80*(1+speed/512), and this overwrites the
                // stored field, so later calls see the adjusted time. For example, speed 256 gives
                // 120; size 0.6 with fRadio 1 then yields 0.6*80/120 = 0.4.
                if (fLastLoadTime < 80) {
                    fLastLoadTime = 80 * (1 + fSpeed / fDefineSpeed);
                }

                fQuality = fLastLoadDataSize * 80 / (fRadio * fLastLoadTime);
            }
        } else {
            if (fSpeed > 512)
                fQuality = 1.0f;
            else {
                // Uses the same adjustment as status 1, but with 100 as the base time.
                if (fLastLoadTime < 100) {
                    fLastLoadTime = 100 * (1 + fSpeed / fDefineSpeed);
                }

                fQuality = fLastLoadDataSize * 100 / (fRadio * fLastLoadTime);
            }
        }

        // Clamps the result to the range 0.001 to 1.
        if (fQuality < 0.001f)
            fQuality = 0.001f;
        else if (fQuality > 1.0f)
            fQuality = 1.0f;

        return fQuality;
    }

}
