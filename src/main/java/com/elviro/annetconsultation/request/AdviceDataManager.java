/*
 * A single shared facade whose methods each forward to the ReadData singleton, which is looked up
 * again on every call.
 */
package com.elviro.annetconsultation.request;

import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PatientInfoBean;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.data.ReadData;

import java.util.List;
import java.util.Map;

/**
 * 读取已取到的患者医嘱、处方、检查、病历：新版调用处的名称，解析交给 {@link ReadData}。
 * type 与 ReadData 相同（0 住院患者，1 会诊，3 云影像）。
 */
public class AdviceDataManager {
    private static final AdviceDataManager INSTANCE = new AdviceDataManager();

    public static AdviceDataManager getInstance() {
        return INSTANCE;
    }

    private ReadData data() {
        return ReadData.getInstance();
    }

    public PatientInfoBean getPatient() {
        // Always reads patient info with type 0, whatever type the other calls use.
        return data().getPatientInfo(0);
    }

    public List<AdviceAllBean> getAdvices(int type) {
        return data().getAllAdvice(type);
    }

    /** 按医嘱分组 */
    public Map<String, List<AdviceAllBean>> groupAdvices(List<AdviceAllBean> advices) {
        return data().getAdviceMap(advices);
    }

    public Map<String, List<AdviceAllBean>> filterTodayLongAdvices(String today, List<AdviceAllBean> longAdvices) {
        // The day string is passed through unchanged; its format is whatever ReadData parses.
        return data().ParseValidLongAdvice(today, longAdvices);
    }

    public Map<String, List<AdviceAllBean>> filterTodayTempAdvices(String today, List<AdviceAllBean> tempAdvices) {
        return data().ParseTodayTempAdvice(today, tempAdvices);
    }

    public List<Prescription> getPrescriptions(int type) {
        return data().getPrescription(type);
    }

    /** 检查报告，按检查分组 */
    public Map<String, List<PACSDetailedBean>> getPacsMap(int type) {
        return data().getPacsReportData(type);
    }

    /**
     * This method and getDataByType both return exactly the PACS report map from getPacsMap for
     * the same type.
     */
    public Map<String, List<PACSDetailedBean>> getAdviceMap(int type) {
        return getPacsMap(type);
    }

    public Map<String, List<PACSDetailedBean>> getDataByType(int type) {
        return getPacsMap(type);
    }

    /**
     * Both type and cdaType are passed straight through to ReadData.
     */
    public List<EmrListBean> getEmrList(int type, String cdaType) {
        return data().getEmrListData(type, cdaType);
    }
}
