/*
 * Mutable holder for one displayed row: an int series number and a string dcm number, which the
 * popup builds and the adapter reads.
 */
package com.elviro.annetconsultation.view.ai;

public class AiAnalyzeBean {
    //如果seriesNo是3，dcmNo就是切片index
    private int seriesNo;
    private String dcmNo;

    public AiAnalyzeBean(int seriesNo, String dcmNo) {
        this.seriesNo = seriesNo;
        this.dcmNo = dcmNo;
    }

    public int getSeriesNo() {
        return seriesNo;
    }

    public void setSeriesNo(int seriesNo) {
        this.seriesNo = seriesNo;
    }

    public String getDcmNo() {
        return dcmNo;
    }

    public void setDcmNo(String dcmNo) {
        this.dcmNo = dcmNo;
    }
}
