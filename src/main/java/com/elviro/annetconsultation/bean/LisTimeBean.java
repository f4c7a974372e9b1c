/*
 * Groups the LisDataBean results of one examination time with their type and report time, and
 * counts the results flagged high ("1") or low ("2"). The no-argument count getters recount from
 * beans and cache the totals in exceptionUp and exceptionDown. The boolean overloads and toString
 * only read that cache, so after beans change, call a counting getter first. setReportTime
 * reformats any non-blank time through DateUtils before storing it.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.DateUtils;

import java.io.Serializable;
import java.util.List;

/**
 * lis检验数据按检验时间进行分组
 *
 */

public class LisTimeBean implements Serializable {

    /*检查日期*/
    private String examineTimes;
    /*检查类类型*/
    private String examineType;
    /*报告日期*/
    private String reportTime;
    /*偏高异常数目*/
    private int exceptionUp;
    /*偏低异常数目*/
    private int exceptionDown;
    /*该日期下的检验数据集合*/
    private List<LisDataBean> beans;

    public LisTimeBean() {
    }

    public LisTimeBean(String examineTimes, String examineType, String reportTime, List<LisDataBean> beans) {
        this.examineTimes = examineTimes;
        this.examineType = examineType;
        this.reportTime = reportTime;
        this.beans = beans;
    }


    public List<LisDataBean> getBeans() {
        return beans;
    }

    public String getExamineTimes() {
        return examineTimes;
    }

    public String getExamineType() {
        return examineType;
    }

    public int getExceptionDown() {
        // With a null or empty list nothing is recounted, and the cached value comes back: 0 by
        // default, or whatever setExceptionDown stored. Otherwise the list is recounted; flags
        // "2", "1", "2" set the count to 2.
        if (beans != null && beans.size() > 0) {
            int count = 0;
            for (int i = 0; i < beans.size(); i++) {
                if ("2".equals(beans.get(i).getIsException())) {
                    count++;
                }
            }
            exceptionDown = count;
        }
        return exceptionDown;
    }

    public int getExceptionUp() {
        // Caches the same way as getExceptionDown but counts "1" flags, so "2", "1", "2" gives 1.
        if (beans != null && beans.size() > 0) {
            int count = 0;
            for (int i = 0; i < beans.size(); i++) {
                if ("1".equals(beans.get(i).getIsException())) {
                    count++;
                }
            }
            exceptionUp = count;
        }
        return exceptionUp;
    }

    /*参数为true时返回偏低异常数目（标记2），否则返回0*/
    public int getExceptionDown(boolean isRead) {
        // Reads the cached field without recounting, so before any getExceptionDown() call it
        // returns 0 or the value last set.
        return isRead ? exceptionDown : 0;
    }

    /**
     * 参数为true时返回偏高异常数目（标记1），否则返回0
     *
     * @return 偏高异常数目或0
     */
    public int getExceptionUp(boolean isRead) {
        return isRead ? exceptionUp : 0;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setBeans(List<LisDataBean> beans) {
        this.beans = beans;
    }

    public void setExamineTimes(String examineTimes) {
        this.examineTimes = examineTimes;
    }

    public void setExamineType(String examineType) {
        this.examineType = examineType;
    }

    public void setExceptionDown(int exceptionDown) {
        this.exceptionDown = exceptionDown;
    }

    public void setExceptionUp(int exceptionUp) {
        this.exceptionUp = exceptionUp;
    }

    /*报告时间获取到之后 进行二次处理 变为正确的日期*/
    public void setReportTime(String reportTime) {
        // Blank input is stored unchanged. Non-blank text is passed to DateUtils.formatDate with
        // the "yyyy-MM-dd HH:mm:ss" pattern, and the result is stored.
        if (!CommonUtil.isBlank(reportTime)) {
            this.reportTime = DateUtils.formatDate(reportTime, "yyyy-MM-dd HH:mm:ss");
        } else {
            this.reportTime = reportTime;
        }
    }

    @Override
    public String toString() {
        // Shows the cached counts, which can be stale if the list changed after the last counting
        // getter call.
        return "LisTimeBean [examineTimes=" + examineTimes + ", examineType="
                + examineType + ", reportTime=" + reportTime
                + ", exceptionUp=" + exceptionUp + ", exceptionDown="
                + exceptionDown + ", beans=" + beans + "]";
    }
}
