/*
 * Turns XML patient records into lists and maps that screens can show: imaging reports, medication
 * orders, prescriptions, medical-record sections, lab results and their abnormal items. Each fetch
 * method picks its XML source from an int type, where 0 reads PatientData and, where supported, 1
 * reads PatientConsultationData (the imaging report method also accepts 3 or 4 for
 * CloudImagePatientData). The XML goes to XmlUtil, and the parsed result is then grouped, filtered
 * or sorted. Lab results pass through a chain: getExamintDatas, getExamintType, getLisDataLists,
 * getLisTimeLists and lisTimeList2Beans build a map keyed by lab name, which getExceptionLisMap,
 * getExceptionTypeList and sortCHMap can narrow and reorder. The medical-record parse helpers read
 * only the first record they are given, and getFirstDiagnose combines them to find an initial
 * diagnosis; patient gender and hospital come from CachePatientData.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.SkinTheme;
import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.bean.DoctorAdviceBean;
import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.EmrDailyVisitBean;
import com.elviro.annetconsultation.bean.EmrFirstCourseBean;
import com.elviro.annetconsultation.bean.EmrInHospitalBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.EmrOtherBean;
import com.elviro.annetconsultation.bean.EmrOtherBeanList;
import com.elviro.annetconsultation.bean.Entrust;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.bean.PatientInfoBean;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.utils.XmlUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Apart from the static instance below the class holds no fields, so one shared object serves
 * every caller; each call parses its XML source again and nothing parsed is kept here.
 */
public class ReadData {
    private static ReadData readData = null;

    /**
     * Lazily creates the single instance with double-checked locking: the outer null test skips
     * the lock once the instance exists, and the inner test stops two threads that both passed the
     * outer test from each creating one.
     */
    public static ReadData getInstance() {
        if (readData == null) {
            synchronized (ReadData.class) {
                if (readData == null) {
                    readData = new ReadData();
                }
            }
        }
        return readData;
    }

    /**
     * Only type 0 parses PatientData, and the parser's result is returned unchanged; any other
     * type returns a freshly made empty bean.
     */
    public PatientInfoBean getPatientInfo(int type) {
        PatientInfoBean patientInfoBean = new PatientInfoBean();
        if (type == 0) {
            patientInfoBean = XmlUtil.parseXML2PatientInfoBean(PatientData.getPatientInfo());
        }

        return patientInfoBean;
    }

    /**
     * Only type 0 reads the imaging report XML; other types give an empty list. A null parse
     * result is returned as is, and any other list is first ordered by
     * StringUtil.sortImageBeanByTime.
     */
    public List<PacsSummaryBean> getPacsSummaryBeans(int type) {
        List<PacsSummaryBean> summaryTypeBeans = new ArrayList<>();
        if (type == 0) {
            summaryTypeBeans = XmlUtil.parseXML2PacsSummaryBean(PatientData.getPatientPacsReport());
        }

        if (summaryTypeBeans != null) {
            StringUtil.sortImageBeanByTime(summaryTypeBeans);
        }
        return summaryTypeBeans;
    }

    /**
     * Groups imaging reports by modality. Types 0, 1, 3 and 4 pick a source, with 3 and 4 sharing
     * CloudImagePatientData; any other type leaves the list empty, so an empty map comes back, as
     * it does when parsing yields null.
     */
    public Map<String, List<PACSDetailedBean>> getPacsReportData(int type) {
        LinkedHashMap<String, List<PACSDetailedBean>> map = new LinkedHashMap<>();
        List<PACSDetailedBean> pacsReportBeans = new ArrayList<>();
        if (type == 0) {
            pacsReportBeans = XmlUtil.parseXML2PacsReportBean(PatientData.getPatientPacsReport());
        } else if (1 == type) {
            pacsReportBeans = XmlUtil.parseXML2PacsReportBean(PatientConsultationData.getPatientPacsReport());
        } else if (3 == type || 4 == type) {
            pacsReportBeans = XmlUtil.parseXML2PacsReportBean(CloudImagePatientData.getPatientPacsReport());
        }
        if (pacsReportBeans == null) {
            return map;
        }

        // A LinkedHashSet keeps each modality once, in first-seen order, so the map keys follow
        // report order. Example: modalities CT, MR, CT give keys CT then MR.
        Set<String> typeSet = new LinkedHashSet<>();
        for (PACSDetailedBean pdb : pacsReportBeans) {
            String examType = pdb.getFEXAM_MODALITY();
            typeSet.add(examType);
        }

        Iterator<String> iterator = typeSet.iterator();
        while (iterator.hasNext()) {
            List<PACSDetailedBean> list = new ArrayList<>();
            String examType = iterator.next();
            // Each pass rescans every report for the current modality, so the work grows with the
            // number of modalities times the number of reports.
            for (PACSDetailedBean pdb : pacsReportBeans) {
                if (pdb.getFEXAM_MODALITY().equals(examType)) {
                    String fEXAMID = pdb.getFEXAMID();
                    String fIN_DATE = pdb.getFIN_DATE();
                    String fSUB_DOCTOR_NAME = pdb.getFSUB_DOCTOR_NAME();
                    String fSUB_DOCTOR_ID = pdb.getFSUB_DOCTOR_ID();
                    String fSUB_DEPT_NAME = pdb.getFSUB_DEPT_NAME();
                    String fSUB_DEPT_ID = pdb.getFSUB_DEPT_ID();
                    String fEXEC_DOCTOR_NAME = pdb.getFEXEC_DOCTOR_NAME();
                    String fEXEC_DOCTOR_ID = pdb.getFEXEC_DOCTOR_ID();
                    String fEXAM_DEPT_CODE = pdb.getFEXAM_DEPT_CODE();
                    String fEXAM_DEPT = pdb.getFEXAM_DEPT();
                    String fVERIFY_TIME = pdb.getFVERIFY_TIME();
                    String fVERIFY_DOCTOR_NAME = pdb.getFVERIFY_DOCTOR_NAME();
                    String fVERIFY_DOCTOR_ID = pdb.getFVERIFY_DOCTOR_ID();
                    String fEXAMDESC = pdb.getFEXAMDESC();
                    String fEXAM_TIME = pdb.getFEXAM_TIME();
                    String fEXAM_RESULT_CODE = pdb.getFEXAM_RESULT_CODE();
                    String fIMAGE_DESC = pdb.getFIMAGE_DESC();
                    String fEXAM_REPORT_DATE = pdb.getFEXAM_REPORT_DATE();
                    String fEXAM_REPORTOR = pdb.getFEXAM_REPORTOR();
                    String fEXAM_REPORT_TIME = pdb.getFEXAM_REPORT_TIME();
                    String fEXAM_PART = pdb.getFEXAM_PART();
                    String fEXAM_MODALITY = pdb.getFEXAM_MODALITY();
                    String fEXAM_METHOD = pdb.getFEXAM_METHOD();
                    String fEXAM_KIND = pdb.getFEXAM_KIND();
                    String fEXAM_EMERGENT = pdb.getFEXAM_EMERGENT();
                    String fSTATUS = pdb.getFSTATUS();
                    String fNAME = pdb.getNAME();
                    String fIDNO = pdb.getIDNO();
                    String fPHONENO = pdb.getPHONENO();
                    String fGENDER = pdb.getGENDER();
                    String fAGE = pdb.getAGE();
                    String fPATIENT_UID = pdb.getPATIENT_UID();
                    // Each kept report is a new bean built from the parsed one's fields, so
                    // appending parts below changes only these copies and never the parsed list.
                    PACSDetailedBean bean = new PACSDetailedBean(fEXAMID, fIN_DATE, fSUB_DOCTOR_NAME, fSUB_DOCTOR_ID, fSUB_DEPT_NAME, fSUB_DEPT_ID, fEXEC_DOCTOR_NAME, fEXEC_DOCTOR_ID,
                            fEXAM_DEPT_CODE, fEXAM_DEPT, fVERIFY_TIME, fVERIFY_DOCTOR_NAME, fVERIFY_DOCTOR_ID, fEXAMDESC, fEXAM_TIME, fEXAM_RESULT_CODE,
                            fEXAM_REPORT_DATE, fEXAM_REPORTOR, fEXAM_REPORT_TIME, fEXAM_PART, fEXAM_MODALITY, fEXAM_METHOD, fEXAM_KIND, fEXAM_EMERGENT, fSTATUS, fIMAGE_DESC,
                            fNAME, fIDNO, fPHONENO, fGENDER, fAGE, fPATIENT_UID);
                    boolean isExist = false;
                    // 同一检查号的部位合并显示
                    if (SkinTheme.getTheme() != 1) {
                        if (list.size() > 0) {
                            for (PACSDetailedBean bean1 : list) {
                                if (bean1.getFEXAMID().equals(fEXAMID)) {
                                    isExist = true;
                                }
                            }
                        }
                    }
                    // Example: under merging, two reports with exam id A and parts Chest and
                    // Abdomen leave one entry whose part is Chest;Abdomen, and a third report with
                    // id A would append ;Pelvis.
                    if (!isExist) {
                        list.add(bean);
                    } else {
                        for (PACSDetailedBean pacsBean : list) {
                            if (pacsBean.getFEXAMID().equals(fEXAMID)) {
                                pacsBean.setFEXAM_PART(pacsBean.getFEXAM_PART() + ";" + bean.getFEXAM_PART());
                            }
                        }
                    }
                }
            }
            // A modality is in the set only because some report has it, so this list holds at
            // least one entry; the test keeps empty groups out of the map.
            if (list.size() > 0) {
                map.put(examType, list);
            }
        }

        return map;
    }

    /**
     * Turns parsed orders into Entrust rows. Only type 0 has a source, and a null parse result
     * gives null rather than an empty list. A forder_class of -1 keeps every order, and any other
     * value keeps only orders whose class equals it exactly. Orders with an empty class are
     * dropped in both cases. Example: classes A, empty and B with filter A keep one row.
     */
    public List<Entrust> getDoctorAdvice(int type, final String forder_class) {
        List<Entrust> result = new ArrayList<Entrust>();
        List<DoctorAdviceBean> doctorAdviceBeans = new ArrayList<DoctorAdviceBean>();
        // 读取所有
        if (type == 0) {
            doctorAdviceBeans = XmlUtil.parseXML2DoctorAdviceBean(PatientData.getPatientDoctoradvice());
        }
        if (doctorAdviceBeans == null) {
            return null;
        }
        for (DoctorAdviceBean dab : doctorAdviceBeans) {
            Entrust bean = new Entrust();
            String fehrid = dab.getFehrid();
            String forder_class2 = dab.getForder_class();
            String fusage = dab.getFusage();
            String fdrug_name = dab.getFdrug_name();
            String forder_start_date = dab.getForder_start_date();
            String forder_end_date = dab.getForder_end_date();
            String fonce_dose = dab.getFonce_dose();
            String fdrug_avge = dab.getFdrug_avge();
            // The row carries the order's drug name, single dose, usage, average, start and end
            // dates, class and record id, in that argument order.
            bean = new Entrust(fdrug_name, fonce_dose, fusage, fdrug_avge, forder_start_date, forder_end_date, forder_class2, fehrid);
            if (!StringUtil.StringisEmpty(dab.getForder_class())) {
                if (forder_class.equals("-1")) {
                    result.add(bean);
                } else {
                    if (dab.getForder_class().equals(forder_class)) {
                        result.add(bean);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Types 0 and 1 parse their order XML into prescriptions; other types return an empty list.
     * The parser's result is returned without further checks.
     */
    public List<Prescription> getPrescription(int type) {
        List<Prescription> result = new ArrayList<Prescription>();
        if (type == 0) {
            result = XmlUtil.parseXML2PrescriptionAllBean(PatientData.getPatientDoctoradvice());
        } else if (1 == type) {
            result = XmlUtil.parseXML2PrescriptionAllBean(PatientConsultationData.getPatientDoctoradvice());
        }
        return result;
    }

    /**
     * Types 0 and 1 parse their order XML into AdviceAllBean entries; other types return an empty
     * list, and the parser's result is returned without further checks.
     */
    public List<AdviceAllBean> getAllAdvice(int type) {
        List<AdviceAllBean> resultBean = new ArrayList<>();
        if (type == 0) {
            resultBean = XmlUtil.parseXML2AdviceAllBean(PatientData.getPatientDoctoradvice());
        } else if (1 == type) {
            resultBean = XmlUtil.parseXML2AdviceAllBean(PatientConsultationData.getPatientDoctoradvice());
        }
        return resultBean;
    }

    /**
     * Picks the record-list XML by type, with empty text for other types, and returns the parsed
     * list, or an empty list when parsing gives null.
     */
    public List<EmrListBean> getEmrListData(int type, String cdatype) {
        List<EmrListBean> result = new ArrayList<EmrListBean>();
        String emr = "";
        if (type == 0) {
            emr = PatientData.getPatientEMRList();
        } else if (1 == type) {
            emr = PatientConsultationData.getPatientEMRList();
        }

        List<EmrListBean> list = XmlUtil.parseXML2EMRListBean(emr);

        if (list == null) {
            return result;
        }
        if (cdatype.equals("-1")) {
            return list;
        }

        return list;
    }

    /**
     * Returns every parsed record when cdatype is -1, and otherwise only records whose cdatype
     * equals it exactly. A null parse result gives an empty list, so this method never returns
     * null; other types parse empty text.
     */
    public List<EmrBean> getEmrData(int type, String cdatype) {
        List<EmrBean> result = new ArrayList<EmrBean>();
        String emr = "";
        if (type == 0) {
            emr = PatientData.getPatientEMR();
        } else if (1 == type) {
            emr = PatientConsultationData.getPatientEMR();
        }

        List<EmrBean> list = XmlUtil.parseXML2EMRBean(emr);

        if (list == null) {
            return result;
        }
        if (cdatype.equals("-1")) {
            return list;
        }
        for (EmrBean eb : list) {
            if (eb.getCdatype().equals(cdatype)) {
                result.add(eb);
            }
        }

        return result;
    }

    /**
     * Builds one titled group per code from getTypeCode, in the order of that array rather than of
     * the records. Codes with no matching record are left out, so the result can be shorter than
     * the array, or empty.
     */
    public List<EmrOtherBeanList> getEmrOtherData(int type) {
        List<EmrOtherBeanList> result = new ArrayList<>();
        String[] cdatype = getTypeCode();
        String[] fName = getTypeName();
        List<EmrBean> emrBeans = getEmrData(type, "-1");
        if (emrBeans == null) {
            return result;
        }
        for (int i = 0; i < cdatype.length; i++) {
            List<EmrOtherBean> emrOtherBeans = new ArrayList<>();
            for (EmrBean eb : emrBeans) {
                if (eb.getCdatype().equals(cdatype[i])) {
                    // Only the record date and content carry over; ParseOtherBeans later makes the
                    // date part of each title.
                    EmrOtherBean eob = new EmrOtherBean(eb.getFrecord_date(), eb.getFemr_content());
                    emrOtherBeans.add(eob);
                }
            }
            if (emrOtherBeans.size() > 0) {
                result.add(new EmrOtherBeanList(fName[i], emrOtherBeans));
            }
        }
        return result;
    }

    /**
     * This array and getTypeName are parallel, and both hold 26 entries: index i here is labelled
     * by index i there. Both must keep the same length and order when either is edited, or
     * getEmrOtherData puts the wrong label on a group or reads past the end of fName.
     */
    private String[] getTypeCode() {
        return new String[]{"3013002", "3013003", "3013004", "3013104", "3013105",
                "3013106", "3013107", "3013108", "3013109", "3013110", "3013111", "3013112", "3013113",
                "3013114", "3013115", "3013201", "3013301", "3013401", "3013501", "3013601", "3013701",
                "3013702", "3013801", "3013901", "30131001", "30131002"};
    }

    /**
     * These labels become group titles in getEmrOtherData and title prefixes in ParseOtherBeans.
     */
    private String[] getTypeName() {
        return new String[]{"再次或多次入记录", "24小时内入出院记录", "24小时内入院死亡记录", "疑难病例讨论记录", "交（接）班记录"
                , "转科记录", "阶段小结", "抢救记录", "会诊记录", "术前小结", "术前讨论记录", "麻醉记录", "手术记录"
                , "手术护理记录", "术后首次病程记录", "手术同意书", "特殊检查、特殊治疗同意书", "出院记录", "死亡记录"
                , "死亡病例讨论记录", "临时医嘱单", "长期医嘱单", "辅助检查报告单", "体温单", "一般患者护理记录", "危重患者护理记录"};
    }

    /**
     * Parses lab results for type 0 or 1; other types hand empty text to the parser. This list is
     * the input to the getExamintType, getLisDataLists, getLisTimeLists and lisTimeList2Beans
     * chain.
     */
    public List<LisDataBean> getExamintDatas(int type) {
        String xml = "";
        if (type == 0) {
            xml = PatientData.getPatientLis();
        } else if (1 == type) {
            xml = PatientConsultationData.getPatientLis();
        }
        return XmlUtil.parseXML2LisDataBean(xml);
    }

    /**
     * Parses a ready-made map from lab name to visits and numbers each visit list through
     * sortByTime. The list sortByTime returns is discarded, so each map entry keeps its original
     * list object, and only changes made to that object in place, such as the visit numbers, show
     * up.
     */
    public LinkedHashMap<String, List<LisTimeBean>> getNewExamineDatas(int type) {
        String xml = "";
        if (type == 0) {
            xml = PatientData.getPatientExamineList();
        } else if (1 == type) {
            xml = PatientConsultationData.getPatientExamineList();
        }
        LinkedHashMap<String, List<LisTimeBean>> examineMap = XmlUtil.parseXML2ExamineList(xml);
        Iterator<Map.Entry<String, List<LisTimeBean>>> iterator = examineMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<LisTimeBean>> entry = iterator.next();
            List<LisTimeBean> value = entry.getValue();
            sortByTime(value);
        }
        return examineMap;
    }

    /**
     * 从List<LisDataBean>中提取出检验的Name组成新的List<String>
     */
    public List<String> getExamintType(List<LisDataBean> lisDataBeans) {
        List<String> typeList = new ArrayList<>();
        // Keeps each name once, in first-seen order, so the index of a name here is the index of
        // its group in getLisDataLists. Example: names X, Y, X give [X, Y].
        for (int i = 0; i < lisDataBeans.size(); i++) {
            if (!typeList.contains(lisDataBeans.get(i).getExamineName())) {
                typeList.add(lisDataBeans.get(i).getExamineName());
            }
        }

        return typeList;
    }

    /**
     * 生成List<List<LisDataBean>>用于按检验类别分类检验
     */
    public List<List<LisDataBean>> getLisDataLists(List<String> examineTypeList, List<LisDataBean> lisDataBeans) {
        // Output index i holds the results named examineTypeList[i], in their original order; a
        // name with no match still gets an empty list, which keeps the indexes aligned.
        List<List<LisDataBean>> lisDataList = new ArrayList<>();
        for (int i = 0; i < examineTypeList.size(); i++) {
            List<LisDataBean> beans = new ArrayList<>();
            for (int j = 0; j < lisDataBeans.size(); j++) {
                if (examineTypeList.get(i).equals(lisDataBeans.get(j).getExamineName())) {
                    beans.add(lisDataBeans.get(j));
                }
            }
            lisDataList.add(beans);
        }

        return lisDataList;
    }

    /**
     * 生成List<List<List<LisDataBean>>>用于按时间分类检验
     */
    public List<List<List<LisDataBean>>> getLisTimeLists(List<List<LisDataBean>> lisDataLists) {
        // Splits each name group by report time, giving a nesting of name, then time, then
        // results. Example: a group whose results r1, r2, r3 have times t1, t2, t1 becomes [r1,
        // r3] and [r2].
        List<List<List<LisDataBean>>> lisTimeDataList = new ArrayList<>();
        List<List<String>> strTimelist = new ArrayList<>();
        for (int i = 0; i < lisDataLists.size(); i++) {
            List<String> list = new ArrayList<>();
            for (int j = 0; j < lisDataLists.get(i).size(); j++) {
                if (!list.contains(lisDataLists.get(i).get(j).getReportTime())) {
                    list.add(lisDataLists.get(i).get(j).getReportTime());
                }
            }
            // If any result in a group has a null report time, a message is shown and the method
            // returns at once; the outer list is only filled in the second loop, so the caller
            // gets an empty list.
            if (list.contains(null)) {
                ToastUtil.showMessage("数据异常");
                return lisTimeDataList;
            }
            strTimelist.add(list);
        }
        // Index i of strTimelist matches index i of lisDataLists, so each distinct time is
        // compared only with results from its own group.
        for (int i = 0; i < strTimelist.size(); i++) {
            List<List<LisDataBean>> timeDatalist = new ArrayList<>();
            for (int j = 0; j < strTimelist.get(i).size(); j++) {
                List<LisDataBean> tiemBeans = new ArrayList<>();
                for (int k = 0; k < lisDataLists.get(i).size(); k++) {
                    if (strTimelist.get(i).get(j).equals(lisDataLists.get(i).get(k).getReportTime())) {
                        tiemBeans.add(lisDataLists.get(i).get(k));
                    }
                }
                timeDatalist.add(tiemBeans);
            }
            lisTimeDataList.add(timeDatalist);
        }

        return lisTimeDataList;
    }

    /**
     * Flattens the nested lists into one LisTimeBean per name and time, then regroups them into a
     * map whose keys follow examineTypeList, with each list passed through sortByTime. Null or
     * empty inputs give null, and a name with no beans still gets a key with an empty list.
     */
    public LinkedHashMap<String, List<LisTimeBean>> lisTimeList2Beans(List<String> examineTypeList, List<List<List<LisDataBean>>> lisTimelists) {
        if (examineTypeList == null || examineTypeList.size() < 1) {
            return null;
        }
        if (lisTimelists == null || lisTimelists.size() < 1) {
            return null;
        }
        LinkedHashMap<String, List<LisTimeBean>> tempLisMap = new LinkedHashMap<>();
        List<LisTimeBean> lisTimeBeans = new ArrayList<>();
        for (int i = 0; i < lisTimelists.size(); i++) {
            for (int j = 0; j < lisTimelists.get(i).size(); j++) {
                // All results in a time group share the same name and time, so setting both on
                // every pass leaves the bean with the group's values; with input from
                // getLisTimeLists, no time group is empty, since each time was taken from one of
                // its results.
                LisTimeBean bean = new LisTimeBean();
                List<LisDataBean> beans = new ArrayList<>();
                for (int k = 0; k < lisTimelists.get(i).get(j).size(); k++) {
                    String examineType = lisTimelists.get(i).get(j).get(k).getExamineName();
                    String reportTime = lisTimelists.get(i).get(j).get(k).getReportTime();
                    bean.setExamineType(examineType);
                    bean.setReportTime(reportTime);
                    LisDataBean tempBean = lisTimelists.get(i).get(j).get(k);
                    beans.add(tempBean);
                }
                bean.setBeans(beans);
                lisTimeBeans.add(bean);
            }
        }
        for (int i = 0; i < examineTypeList.size(); i++) {
            List<LisTimeBean> tempTimeBeans = new ArrayList<>();
            for (int j = 0; j < lisTimeBeans.size(); j++) {
                if (examineTypeList.get(i).equals(lisTimeBeans.get(j).getExamineType())) {
                    tempTimeBeans.add(lisTimeBeans.get(j));
                }
            }
            tempLisMap.put(examineTypeList.get(i), sortByTime(tempTimeBeans));
        }
        return tempLisMap;
    }

    /**
     * Numbers the visits from the end, so the last element gets 1 and the first gets the list
     * size. Example: three beans at indexes 0, 1 and 2 get 3, 2 and 1. The numbers are set on the
     * input list's positions after StringUtil.sortLisBeanByDate has run, and the list that call
     * returns is what comes back.
     */
    private List<LisTimeBean> sortByTime(List<LisTimeBean> tempTimeBeans) {
        List<LisTimeBean> tempLich = new ArrayList<>();
        List<LisTimeBean> list = StringUtil.sortLisBeanByDate(tempTimeBeans);
        for (int i = 0; i < tempTimeBeans.size(); i++) {
            int num = i + 1;
            tempTimeBeans.get(tempTimeBeans.size() - num).setExamineTimes(num + "");
        }
        return list;
    }

    /**
     * Keeps only abnormal items, changing the given map and its beans in place and returning the
     * same map. Every name in examineTypeList must be a key of the map, because its list is read
     * without a null check. Null or empty inputs give null.
     */
    public LinkedHashMap<String, List<LisTimeBean>> getExceptionLisMap(List<String> examineTypeList, LinkedHashMap<String, List<LisTimeBean>> tempLisMap) {
        if (examineTypeList == null || examineTypeList.size() < 1) {
            return null;
        }
        if (tempLisMap == null || tempLisMap.size() < 1) {
            return null;
        }
        List<String> noExceptionType = new ArrayList<>();
        List<String> exceptionType = new ArrayList<>();
        for (int i = 0; i < examineTypeList.size(); i++) {
            List<LisTimeBean> resultBeans = new ArrayList<>();
            List<LisTimeBean> beans = new ArrayList<>();
            beans = tempLisMap.get(examineTypeList.get(i));
            for (int j = 0; j < beans.size(); j++) {
                // A visit counts as abnormal when its up and down counts sum above zero, and its
                // items are then cut down to the abnormal ones.
                int exceptionNum = beans.get(j).getExceptionUp() + beans.get(j).getExceptionDown();
                if (exceptionNum > 0) {
                    beans.set(j, filterNoException(beans.get(j)));
                    resultBeans.add(beans.get(j));
                    // A name that first showed a normal visit and later an abnormal one moves from
                    // the normal list to the abnormal list, so it stays in the map. Example:
                    // visits with 0 and then 2 abnormal items keep the name with only the second
                    // visit.
                    if (!exceptionType.contains(beans.get(j).getExamineType())) {
                        exceptionType.add(beans.get(j).getExamineType());
                        noExceptionType.remove(beans.get(j).getExamineType());
                    }
                } else {
                    if (!exceptionType.contains(beans.get(j).getExamineType()) && !noExceptionType.contains(beans.get(j).getExamineType())) {
                        noExceptionType.add(beans.get(j).getExamineType());
                    }
                }
            }
            // Each name's list is replaced by its abnormal visits; a name whose list was already
            // empty stays in the map with an empty list, since it never reaches noExceptionType.
            tempLisMap.put(examineTypeList.get(i), resultBeans);
        }
        // 移除没有异常检验项
        for (int i = 0; i < noExceptionType.size(); i++) {
            tempLisMap.remove(noExceptionType.get(i));
        }
        return tempLisMap;
    }

    /**
     * Returns the map's keys in its iteration order, so after getExceptionLisMap or sortCHMap it
     * lists names in that order; null or empty maps give null.
     */
    public List<String> getExceptionTypeList(LinkedHashMap<String, List<LisTimeBean>> tempLisMap) {
        if (tempLisMap == null || tempLisMap.size() < 1) {
            return null;
        }
        List<String> exceptionType = new ArrayList<>();
        Iterator<Map.Entry<String, List<LisTimeBean>>> iterator = tempLisMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            exceptionType.add(entry.getKey().toString());
        }
        return exceptionType;
    }

    /**
     * Keeps items whose isException is 1 or 2 and drops all others, null included; the same bean
     * is changed and returned.
     */
    private LisTimeBean filterNoException(LisTimeBean lisTimeBean) {
        List<LisDataBean> filteredBeans = new ArrayList<>();
        List<LisDataBean> beans = lisTimeBean.getBeans();
        for (int i = 0; i < beans.size(); i++) {
            String strIsException = beans.get(i).getIsException();
            if ("1".equals(strIsException)) {
                filteredBeans.add(beans.get(i));
            } else if ("2".equals(strIsException)) {
                filteredBeans.add(beans.get(i));
            }
        }
        lisTimeBean.setBeans(filteredBeans);
        return lisTimeBean;
    }

    /**
     * Reads only the first record, so the list must not be empty. Each section is added in a fixed
     * order, and only when its text is non-null and non-empty; the map's insertion order becomes
     * the display order in InHospitalMap2Bean.
     */
    public LinkedHashMap<String, String> ParseInHospitalEmrs2Map(List<EmrBean> inHospitalEmrs) {
        EmrBean emr = inHospitalEmrs.get(0);
        LinkedHashMap<String, String> inHospitalHistoryTempMap = new LinkedHashMap<>();
        String content = "";
        content = emr.getFchief_complaint();
        if (content != null && content.length() > 0) {
            inHospitalHistoryTempMap.put("主诉", content);
        }
        content = emr.getFcurrent_medical_history();
        if (content != null && content.length() > 0) {
            inHospitalHistoryTempMap.put("现病史", content);
        }
        content = emr.getFpast_history();
        if (content != null && content.length() > 0) {
            inHospitalHistoryTempMap.put("既往史", content);
        }
        content = emr.getFpersonal_history();
        if (content != null && content.length() > 0) {
            inHospitalHistoryTempMap.put("个人史", content);
        }
        content = emr.getFfamily_history();
        if (content != null && content.length() > 0) {
            inHospitalHistoryTempMap.put("家族史", content);
        }
        content = emr.getFobstetrical_history();
        if (content != null && content.length() > 0) {
            inHospitalHistoryTempMap.put("婚育史", content);
        }
        // 女性显示月经史
        if ("2".equals(CachePatientData.getPatientGender())) {
            // The gender test reads CachePatientData rather than this record, so that cache must
            // be filled before the call for this section to appear.
            content = emr.getFmenstrual_history();
            if (content != null && content.length() > 0) {
                inHospitalHistoryTempMap.put("月经史", content);
            }
        }
        content = emr.getFinitial_diagnosis();
        if (content != null && content.length() > 0) {
            inHospitalHistoryTempMap.put("初步诊断", content);
        }
        return inHospitalHistoryTempMap;
    }

    /**
     * Turns each map entry into a titled bean in the map's order, and a null map gives an empty
     * list. A caller whose argument is typed as Map reaches the private overload further down
     * instead.
     */
    public List<EmrInHospitalBean> InHospitalMap2Bean(LinkedHashMap<String, String> emrInHospitalHistoryMap) {
        List<EmrInHospitalBean> beans = new ArrayList<>();
        if (emrInHospitalHistoryMap != null) {
            Set<Map.Entry<String, String>> set = emrInHospitalHistoryMap.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            while (it.hasNext()) {
                EmrInHospitalBean emrInHospitalBean = new EmrInHospitalBean();
                Map.Entry<String, String> entry = it.next();
                emrInHospitalBean.setTitle(entry.getKey());
                emrInHospitalBean.setContent(entry.getValue());
                beans.add(emrInHospitalBean);
            }
        }
        return beans;
    }

    /**
     * Follows the pattern of ParseInHospitalEmrs2Map for first-course fields: only the first
     * record is read, so the list must not be empty, and only non-empty sections are kept, in the
     * order written here.
     */
    public LinkedHashMap<String, String> ParseFirstCurseEmrs2Map(List<EmrBean> firstCurseEmrs) {
        EmrBean emr = firstCurseEmrs.get(0);

        // 保存首程文本
        LinkedHashMap<String, String> firstCurseTempMap = new LinkedHashMap<>();
        String content = "";
        content = emr.getFmedical_feature();
        if (content != null && content.length() > 0) {
            firstCurseTempMap.put("病历特点", content);
        }
        content = emr.getFinitial_diagnosis();
        if (content != null && content.length() > 0) {
            firstCurseTempMap.put("初步诊断", content);
        }
        content = emr.getFdiagnostic_basis();
        if (content != null && content.length() > 0) {
            firstCurseTempMap.put("诊断依据", content);
        }
        content = emr.getFdifferential_diagnosis();
        if (content != null && content.length() > 0) {
            firstCurseTempMap.put("鉴别诊断", content);
        }
        content = emr.getFmedical_process();
        if (content != null && content.length() > 0) {
            firstCurseTempMap.put("诊疗计划", content);
        }

        return firstCurseTempMap;
    }

    /**
     * Same conversion as InHospitalMap2Bean but with first-course beans; a null map gives an empty
     * list.
     */
    public List<EmrFirstCourseBean> FirstCourseMap2Bean(LinkedHashMap<String, String> emrFirstCourseMap) {
        List<EmrFirstCourseBean> beans = new ArrayList<>();
        if (emrFirstCourseMap != null) {
            Set<Map.Entry<String, String>> set = emrFirstCourseMap.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            while (it.hasNext()) {
                EmrFirstCourseBean emrFirstCourseBean = new EmrFirstCourseBean();
                Map.Entry<String, String> entry = it.next();
                emrFirstCourseBean.setTitle(entry.getKey());
                emrFirstCourseBean.setContent(entry.getValue());
                beans.add(emrFirstCourseBean);
            }
        }
        return beans;
    }

    /**
     * Records with either of the two codes checked get a type label, their record date as title
     * and their content; a record with any other code is still added, as a bean with none of these
     * set. The list is then ordered by StringUtil.sortBeanByDate.
     */
    public List<EmrDailyVisitBean> ParseDailyVisitBeans(List<EmrBean> dailyVisitEmrs) {
        List<EmrDailyVisitBean> beans = new ArrayList<>();
        for (int i = 0; i < dailyVisitEmrs.size(); i++) {
            EmrDailyVisitBean bean = new EmrDailyVisitBean();
            if ("3013102".equals(dailyVisitEmrs.get(i).getCdatype())) {
                bean.setType("日常查房");
                bean.setTitle(dailyVisitEmrs.get(i).getFrecord_date());
                bean.setContent(dailyVisitEmrs.get(i).getFemr_content());
            } else if ("3013103".equals(dailyVisitEmrs.get(i).getCdatype())) {
                bean.setType("上级医生查房");
                bean.setTitle(dailyVisitEmrs.get(i).getFrecord_date());
                bean.setContent(dailyVisitEmrs.get(i).getFemr_content());
            }

            beans.add(bean);
        }
        return StringUtil.sortBeanByDate(beans);
    }

    /**
     * Flattens the groups from getEmrOtherData into one list, keeping group order, with each group
     * sorted by StringUtil.sortOtherBeanByDate. New beans are made, so titles change only in the
     * output. Example: group name N and record date D give the title N, two spaces, then D.
     */
    public List<EmrOtherBean> ParseOtherBeans(List<EmrOtherBeanList> emrOtherBeanLists) {
        List<EmrOtherBean> tempEmrOtherBeans = new ArrayList<>();
        for (int i = 0; i < emrOtherBeanLists.size(); i++) {
            EmrOtherBeanList beanList = new EmrOtherBeanList();
            beanList = emrOtherBeanLists.get(i);
            List<EmrOtherBean> beans = new ArrayList<>();
            beans = StringUtil.sortOtherBeanByDate(beanList.getEmrOtherBeans());
            for (int j = 0; j < beans.size(); j++) {
                EmrOtherBean bean = new EmrOtherBean();
                EmrOtherBean tempBean = new EmrOtherBean();
                bean = beans.get(j);
                String space = "  ";
                tempBean.setTitle(beanList.getTypeName() + space + bean.getTitle());
                tempBean.setContent(bean.getContent());
                tempEmrOtherBeans.add(tempBean);
            }
        }
        return tempEmrOtherBeans;
    }

    /**
     * Groups temporary orders by title date, then keeps the groups whose key contains currentDate
     * as a substring. The result is a HashMap, so the grouping's key order is lost; an empty input
     * gives an empty map.
     */
    public Map<String, List<AdviceAllBean>> ParseTodayTempAdvice(String currentDate, List<AdviceAllBean> allTempList) {
        Map<String, List<AdviceAllBean>> todayTempMap = new HashMap<>();
        if (allTempList.size() > 0) {
            // 将List<AdviceAllBean>转为以标题为主体的Map
            Map<String, List<AdviceAllBean>> allTempMap = getAdviceMap(allTempList);
            if (allTempMap.size() > 0) {
                // 过滤出当天临时医嘱
                for (Map.Entry entry : allTempMap.entrySet()) {
                    if (entry.getKey().toString().contains(currentDate)) {
                        todayTempMap.put(entry.getKey().toString(), (List<AdviceAllBean>) entry.getValue());
                    }
                }
            }
        }
        return todayTempMap;
    }

    /// <summary>
    /// 按天显示医嘱
    /// </summary>
    public Map<String, List<AdviceAllBean>> getAdviceMap(List<AdviceAllBean> allAdviceList) {
        // Groups by getTitleDate in first-seen order using a LinkedHashMap; null beans are
        // skipped, and a null title date becomes a key like any other. Example: dates A, B, A give
        // keys A then B, with two orders under A.
        Map<String, List<AdviceAllBean>> resultMap = new LinkedHashMap<String, List<AdviceAllBean>>();
        for (AdviceAllBean bean : allAdviceList) {
            if (bean == null) {
                continue;
            } else {
                if (resultMap.containsKey(bean.getTitleDate())) {
                    // 已存在此key，获取集合追加
                    List<AdviceAllBean> adviceAllBeen = resultMap.get(bean.getTitleDate());
                    // A list stored here is never null, because only new lists that already hold
                    // one bean are put into the map.
                    if (adviceAllBeen != null) {
                        adviceAllBeen.add(bean);
                    }
                } else {
                    // 没有此key，创建新的集合新增
                    List<AdviceAllBean> newList = new ArrayList<>();
                    newList.add(bean);
                    resultMap.put(bean.getTitleDate(), newList);
                }
            }
        }
        return resultMap;
    }

    /**
     * Filters long-term orders with filterValidLongList and groups the survivors by title date; an
     * empty result gives an empty HashMap.
     */
    public Map<String, List<AdviceAllBean>> ParseValidLongAdvice(String currentDate, List<AdviceAllBean> allLongList) {
        Map<String, List<AdviceAllBean>> validLongMap = new HashMap<>();
        List<AdviceAllBean> validLongList = filterValidLongList(allLongList);
        if (validLongList.size() > 0) {
            // 将List<AdviceAllBean>转为以标题为主体的Map
            validLongMap = getAdviceMap(validLongList);
        }

        return validLongMap;
    }

    /**
     * When the cached hospital's org code equals the one value tested, only the two states checked
     * in that branch pass, and no other rule applies. For any other or missing hospital, an order
     * passes if any one of four tests holds: either of two state labels, an isValidLongAdvice of
     * 1, or a state of 0. Null or empty input gives an empty list.
     */
    private List<AdviceAllBean> filterValidLongList(List<AdviceAllBean> allLongList) {
        List<AdviceAllBean> validLongList = new ArrayList<>();
        if (allLongList != null && allLongList.size() > 0) {
            for (int i = 0; i < allLongList.size(); i++) {
                NewHospitalBean hospital = CachePatientData.getNewHospitalBean();
                if (hospital != null && hospital.getOrgCode().equals("12440000455350680K")) {
                    if ("审核".equals(allLongList.get(i).getState()) || "执行".equals(allLongList.get(i).getState())) {
                        validLongList.add(allLongList.get(i));
                    }
                } else if ("有效".equals(allLongList.get(i).getState())) {
                    validLongList.add(allLongList.get(i));
                } else if ("执行中".equals(allLongList.get(i).getState())) {
                    validLongList.add(allLongList.get(i));
                } else if ("1".equals(allLongList.get(i).getIsValidLongAdvice())) {
                    validLongList.add(allLongList.get(i));
                } else if ("0".equals(allLongList.get(i).getState())) {
                    validLongList.add(allLongList.get(i));
                }
            }
        }

        return validLongList;
    }


    /**
     * 获取初步诊断数据
     */
    public EmrFirstCourseBean getFirstDiagnose() {
        // Looks for the initial diagnosis first in the first-course record and then in the record
        // read by ParseInHospitalEmrs2Map, always from type 0 sources. The bean starts with an
        // empty title and content so the checks below still work when nothing is found.
        LinkedHashMap<String, String> emrFirstCourseMap = new LinkedHashMap<>();
        List<EmrFirstCourseBean> firstCourseBeans = new ArrayList<>();
        EmrFirstCourseBean firstCourseDiagnoseBean = new EmrFirstCourseBean();
        firstCourseDiagnoseBean.setTitle("");
        firstCourseDiagnoseBean.setContent("");
        //判断首程里面有没有初步诊断
        List<EmrBean> firstCurseEmrs = ReadData.getInstance().getEmrData(0, "3013101");
        if (firstCurseEmrs != null && firstCurseEmrs.size() > 0) {
            emrFirstCourseMap = ParseFirstCurseEmrs2Map(firstCurseEmrs);
            firstCourseBeans = FirstCourseMap2Bean(emrFirstCourseMap);
            for (int i = 0; i < firstCourseBeans.size(); i++) {
                // The map keys are fixed labels, so at most one title contains the diagnosis
                // label, and its content is non-empty because the parse step drops empty sections.
                if (firstCourseBeans.get(i).getTitle().contains("初步诊断")) {
                    firstCourseDiagnoseBean = firstCourseBeans.get(i);
                }
            }
        }
        // Reached with a title that is either empty or holds the diagnosis label. A non-empty
        // first-course diagnosis is returned right away; otherwise the other record's diagnosis is
        // copied in, or empty strings if that record has none.
        if (firstCourseDiagnoseBean.getTitle().contains("初步诊断") || StringUtil.StringisEmpty(firstCourseDiagnoseBean.getTitle())) {
            if (!StringUtil.StringisEmpty(firstCourseDiagnoseBean.getContent())) {
                return firstCourseDiagnoseBean;
            }
            EmrInHospitalBean firstDiagnoseBean = new EmrInHospitalBean();
            firstDiagnoseBean.setTitle("");
            firstDiagnoseBean.setContent("");
            List<EmrBean> inHospitalEmrs = ReadData.getInstance().getEmrData(0, "3013001");
            if (inHospitalEmrs != null && inHospitalEmrs.size() > 0) {
                // Because this variable is declared as Map, the call selects the private Map
                // overload of InHospitalMap2Bean rather than the public LinkedHashMap one.
                Map<String, String> emrInHospitalHistoryMap = ParseInHospitalEmrs2Map(inHospitalEmrs);
                List<EmrInHospitalBean> emrInHospitalBeans = InHospitalMap2Bean(emrInHospitalHistoryMap);
                for (int i = 0; i < emrInHospitalBeans.size(); i++) {
                    if (emrInHospitalBeans.get(i).getTitle().contains("初步诊断")) {
                        firstDiagnoseBean = emrInHospitalBeans.get(i);
                    }
                }
            }
            firstCourseDiagnoseBean.setTitle(firstDiagnoseBean.getTitle());
            firstCourseDiagnoseBean.setContent(firstDiagnoseBean.getContent());
        }
        return firstCourseDiagnoseBean;
    }

    /**
     * Same loop as the public overload; Java picks it when the argument's static type is Map
     * rather than LinkedHashMap.
     */
    private List<EmrInHospitalBean> InHospitalMap2Bean(Map<String, String> emrInHospitalHistoryMap) {
        List<EmrInHospitalBean> beans = new ArrayList<>();
        if (emrInHospitalHistoryMap != null) {
            Set<Map.Entry<String, String>> set = emrInHospitalHistoryMap.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            while (it.hasNext()) {
                EmrInHospitalBean emrFirstCourseBean = new EmrInHospitalBean();
                Map.Entry<String, String> entry = it.next();
                emrFirstCourseBean.setTitle(entry.getKey());
                emrFirstCourseBean.setContent(entry.getValue());
                beans.add(emrFirstCourseBean);
            }
        }
        return beans;
    }

    //对获取到的检验依据中文字符转拼音排序
    public LinkedHashMap<String, List<LisTimeBean>> sortCHMap(LinkedHashMap<String, List<LisTimeBean>> tempLisMap) {
        // The code treats getAllPinyin's result as each spelling mapped to its original key: it
        // sorts the keys and uses the values to look up tempLisMap. The spellings are ordered with
        // an English Collator, and the original keys are then reinserted in that order.
        LinkedHashMap<String, List<LisTimeBean>> hashMap = new LinkedHashMap<>();
        List<String> strList = new ArrayList<>();
        Iterator iterator = tempLisMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            strList.add(entry.getKey().toString());
        }
        LinkedHashMap<String, String> allPinyin = StringUtil.getAllPinyin(strList);

        List<String> typeList = new ArrayList<>();
        iterator = allPinyin.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            typeList.add(entry.getKey().toString());
        }

        // Example: originals P and Q with spellings xue and gan sort as gan, xue, so Q comes
        // before P in the result.
        Collections.sort(typeList, Collator.getInstance(Locale.ENGLISH));

        LinkedHashMap<String, String> sortPinyin = new LinkedHashMap<>();

        for (int i = 0; i < typeList.size(); i++) {
            // Inverting back maps each original key to its spelling in sorted order; the
            // LinkedHashMap keeps that order for the keys read next.
            sortPinyin.put(allPinyin.get(typeList.get(i)), typeList.get(i));
        }

        List<String> sortTypeList = new ArrayList<>();
        iterator = sortPinyin.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sortTypeList.add(entry.getKey().toString());
        }

        for (int i = 0; i < sortTypeList.size(); i++) {
            // Values are fetched from tempLisMap by original key, so the lists are shared with the
            // input map rather than copied; only the key order changes.
            hashMap.put(sortTypeList.get(i), tempLisMap.get(sortTypeList.get(i)));
        }

        return hashMap;
    }
}
