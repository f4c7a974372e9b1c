package com.elviro.annetconsultation.utils;

import android.util.Xml;
import com.elviro.annetconsultation.bean.DeptListBean;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.MedicalFileBean;
import com.elviro.annetconsultation.bean.NurseBean;
import com.elviro.annetconsultation.bean.RecordPDFBean;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DepartmentInfo;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each parser here walks a pull parser over a string held in memory. It matches exact,
 * case-sensitive tag names and swallows any exception after printing it. On malformed input a
 * caller gets whatever was built before the failure. That may be a partial list, or null where the
 * list is only created on a start tag.
 */
public class XmlUtil {

    /**
     * Builds one DeptListBean per Section element, holding the non-empty deptName attributes of
     * the department elements inside it. It returns an empty list, never null, when no Section is
     * found or parsing fails early.
     */
    public static List<DeptListBean> parseXML2DeptList(String deptListStr) {
        List<DeptListBean> returnList = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            // getBytes uses the platform default charset, which on Android is UTF-8, the same
            // encoding named to setInput.
            parser.setInput(new ByteArrayInputStream(deptListStr.getBytes()), "UTF-8");
            int type = parser.getEventType();
            DeptListBean bean = null;
            List<String> detpStrList = null;
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        // The parser reports START_DOCUMENT first, so this replaces a list that is
                        // still empty.
                        returnList = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("Section".equals(parser.getName())) {
                            bean = new DeptListBean();
                            String sectionName = parser.getAttributeValue(null, "sectionName");
                            bean.setSectionName(sectionName);
                            // A fresh list per Section keeps beans from sharing department lists.
                            detpStrList = new ArrayList<>();
                        } else if ("department".equals(parser.getName())) {
                            String deptName = parser.getAttributeValue(null, "deptName");
                            // The list stays null until the first Section starts, so a department
                            // element before any Section is dropped.
                            if (detpStrList != null) {
                                if (!StringUtil.StringisEmpty(deptName))
                                    detpStrList.add(deptName);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("Section".equals(parser.getName())) {
                            if (bean != null) {
                                // The bean is only added on the closing Section tag, so a Section
                                // cut off by a parse error is not returned.
                                bean.setDeptList(detpStrList);
                                returnList.add(bean);
                            }
                        }
                        break;
                }
                type = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnList;
    }

    /**
     * 按检验类型分组获取检验时间List
     */
    public static LinkedHashMap<String, List<LisTimeBean>> parseXML2ExamineList(String xml) {
        long starttime = System.currentTimeMillis();
        LinkedHashMap<String, List<LisTimeBean>> examineMap = null;
        List<LisTimeBean> list = null;
        LisTimeBean bean = null;
        String examineType = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        examineMap = new LinkedHashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("LABNAME".equals(parser.getName())) {
                            // nextText reads the element's text and leaves the parser on its
                            // END_TAG. It throws if the element has child elements, which would
                            // end the whole parse.
                            examineType = parser.nextText();
                            // Each LABNAME starts a new list, so the record's TIME entries must
                            // follow its LABNAME.
                            list = new ArrayList<>();
                        } else if ("TIME".equals(parser.getName())) {
                            bean = new LisTimeBean();
                            bean.setExamineType(examineType);
                            bean.setReportTime(parser.nextText());
                        } else if ("HIGH".equals(parser.getName())) {
                            if (bean != null) {
                                String s = parser.nextText();
                                int number = StringUtil.str2Int(s);
                                bean.setExceptionUp(number);
                            }
                        } else if ("LOW".equals(parser.getName())) {
                            // LOW acts as the closing field of a TIME entry: the bean is added to
                            // the list only here. A TIME entry without LOW is never added, and
                            // HIGH must come before LOW to be kept.
                            if (bean != null) {
                                String s = parser.nextText();
                                int number = StringUtil.str2Int(s);
                                bean.setExceptionDown(number);
                                if (list != null)
                                    list.add(bean);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            // put replaces any earlier list for the same LABNAME, so a repeated
                            // lab name keeps only its last record.
                            if (examineMap != null)
                                examineMap.put(examineType, list);
                        }
                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        long endtime = System.currentTimeMillis();
        long temptime = endtime - starttime;
        String timeUse = "";
        timeUse += temptime;
        // Logs the elapsed time in milliseconds.
        LogUtil.info("解析XML----getLisDataBean耗时：" + timeUse);
        return examineMap;
    }

    /**
     * 根据报告时间 将检验数据填入对应的检验时间对象
     */
    public static List<LisTimeBean> getLisDataBean(String xml, List<LisTimeBean> lisTimeBeans) {
        long starttime = System.currentTimeMillis();
        List<LisTimeBean> dataBeans = lisTimeBeans;
        List<LisDataBean> list = null;
        LisTimeBean tempTimeBean = null;

        LisDataBean bean = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("TIME".equals(parser.getName())) {
                            list = new ArrayList<>();
                            String time = parser.nextText();
                            // The TIME text is normalised to "yyyy-MM-dd HH:mm:ss" before
                            // comparison. Report times in lisTimeBeans must already be in that
                            // exact format to match.
                            time = TimeUtil.dateFormat(time,"yyyy-MM-dd HH:mm:ss");
                            for (LisTimeBean b : dataBeans) {
                                String time2 = b.getReportTime();
                                if (time2.equals(time)) {
                                    // Every matching time bean gets the same list instance, and
                                    // the beans added later land in all of them. tempTimeBean ends
                                    // up as the last match.
                                    b.setBeans(list);
                                    tempTimeBean = b;
                                }
                            }
                        } else if ("CNNAME".equals(parser.getName())) {
                            // CNNAME opens a new data item, so it must come before that item's
                            // ENNAME, VALUE, UNIT, REF and EXCE.
                            bean = new LisDataBean();
                            if (tempTimeBean != null) {
                                bean.setReportTime(tempTimeBean.getReportTime());
                                bean.setDataType(tempTimeBean.getExamineType());
                            }
                            bean.setItemChName(parser.nextText());
                        } else if ("ENNAME".equals(parser.getName())) {
                            if (bean != null)
                                bean.setItemEnName(parser.nextText());
                        } else if ("VALUE".equals(parser.getName())) {
                            if (bean != null) {
                                String s = parser.nextText();
                                // nextText has already decoded one level of entities. These
                                // replacements undo a second level: raw "&amp;lt;5.0" arrives as
                                // "&lt;5.0" and is stored as "<5.0". &lt; and &gt; are replaced
                                // before &amp;, so "&amp;lt;" in the text becomes "&lt;" rather
                                // than "<". replaceAll takes a regex, but none of these patterns
                                // contain metacharacters.
                                s = s.replaceAll("&lt;", "<");
                                s = s.replaceAll("&gt;", ">");
                                s = s.replaceAll("&amp;", "&");
                                s = s.replaceAll("&apos;", "'");
                                bean.setResultValue(s);
                            }
                        } else if ("UNIT".equals(parser.getName())) {
                            if (bean != null)
                                bean.setResultUnit(parser.nextText());
                        } else if ("REF".equals(parser.getName())) {
                            if (bean != null) {
                                String s = parser.nextText();
                                s = s.replaceAll("&lt;", "<");
                                s = s.replaceAll("&gt;", ">");
                                s = s.replaceAll("&amp;", "&");
                                s = s.replaceAll("&apos;", "'");
                                bean.setResultReference(s);
                            }
                        } else if ("EXCE".equals(parser.getName())) {
                            // EXCE closes a data item and appends it to the list opened by the
                            // last TIME.
                            if (bean != null) {
                                bean.setIsException(parser.nextText());
                            }
                            if (list != null) {
                                list.add(bean);
                            }
                        }

                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        long endtime = System.currentTimeMillis();
        long temptime = endtime - starttime;
        String timeUse = "";
        timeUse += temptime;
        LogUtil.info("解析XML----getLisDataBean耗时：" + timeUse);
        return dataBeans;
    }

    /**
     * 解析检验指标数据图表
     */
    public static List<LisDataBean> parseExamineGraphData(String xml, String dataKey) {
        long starttime = System.currentTimeMillis();
        List<LisDataBean> lisDataBeanList = null;
        LisDataBean lisDataBean = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            String maxValue = "";
            String minValue = "";
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("MAXVALUE".equals(parser.getName())) {
                            // Each MAXVALUE starts a new list, so points collected before a later
                            // MAXVALUE are dropped from the result.
                            lisDataBeanList = new ArrayList<>();
                            maxValue = parser.nextText();
                        } else if ("MINVALUE".equals(parser.getName())) {
                            minValue = parser.nextText();
                        } else if ("TIME".equals(parser.getName())) {
                            // Max and min are copied as they stand now, so MAXVALUE and MINVALUE
                            // must precede the TIME elements they apply to.
                            lisDataBean = new LisDataBean();
                            lisDataBean.setItemEnName(dataKey);
                            lisDataBean.setMaxValue(maxValue);
                            lisDataBean.setMinValue(minValue);
                            String time = parser.nextText();
                            lisDataBean.setReportTime(time);
                        } else if ("VALUE".equals(parser.getName())) {
                            if (lisDataBean != null) {
                                String s = parser.nextText();
                                // Same second-level unescaping as in getLisDataBean: a stored
                                // "&gt;10" becomes ">10".
                                s = s.replaceAll("&lt;", "<");
                                s = s.replaceAll("&gt;", ">");
                                s = s.replaceAll("&amp;", "&");
                                s = s.replaceAll("&apos;", "'");
                                lisDataBean.setResultValue(s);
                            }
                        } else if ("TVALUE".equals(parser.getName())) {
                            if (lisDataBean != null) {
                                String s = parser.nextText();
                                lisDataBean.setTrueValue(s);
                            }
                            // TVALUE is the closing field of a point, and only it adds the bean to
                            // the list.
                            if (lisDataBeanList != null) {
                                lisDataBeanList.add(lisDataBean);
                            }
                        }

                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        long endtime = System.currentTimeMillis();
        long temptime = endtime - starttime;
        String timeUse = "";
        timeUse += temptime;
        LogUtil.info("解析XML----getLisDataBean耗时：" + timeUse);
        return lisDataBeanList;
    }

    /**
     * 获取麻醉 list
     */
    public static List<MedicalFileBean> parseAnesthesiaBean(String data) {
        long starttime = System.currentTimeMillis();
        List<MedicalFileBean> resultList = null;
        MedicalFileBean b = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(data.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("root".equals(parser.getName())) {
                            resultList = new ArrayList<>();
                        } else if ("record".equals(parser.getName())) {
                            b = new MedicalFileBean();
                        } else if ("FILEDATE".equals(parser.getName())) {
                            if (b != null) {
                                String desc = parser.nextText();
                                b.setFileDate(desc);
                            }
                        } else if ("FILEHEADLINE".equals(parser.getName())) {
                            if (b != null)
                                b.setFileHeadline(parser.nextText());
                        } else if ("FILEPATH".equals(parser.getName())) {
                            if (b != null)
                                b.setFilePath(parser.nextText());
                        } else if ("FILESUFFIX".equals(parser.getName())) {
                            if (b != null)
                                b.setFileSuffix(parser.nextText());
                        } else if ("FILEPATHTYPE".equals(parser.getName())) {
                            if (b != null)
                                b.setFilePathType(parser.nextText());
                        } else if ("FILETITLE".equals(parser.getName())) {
                            // FILETITLE is the closing field: the bean is added here. Fields that
                            // follow it within the same record still update that already-added
                            // bean, since it is the same object.
                            if (b != null)
                                b.setFileTitle(parser.nextText());
                            if (resultList != null) {
                                resultList.add(b);
                            }
                        }

                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        long endtime = System.currentTimeMillis();
        long temptime = endtime - starttime;
        String timeUse = "";
        timeUse += temptime;
        LogUtil.info("解析XML----getLisDataBean耗时：" + timeUse);
        return resultList;
    }

    /**
     * 解析返回数据中的URL，没有URL时返回原数据
     */
    public static String parseDoctorNDCUrl(String result) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("URL".equals(parser.getName())) {
                            result = parser.nextText();
                        }

                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析获得 病程记录 生成PDF记录
     */
    public static List<RecordPDFBean> parseRecordPdf(String data) {
        List<RecordPDFBean> resultList = null;
        RecordPDFBean b = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(data.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("root".equals(parser.getName())) {
                            resultList = new ArrayList<>();
                        } else if ("record".equals(parser.getName())) {
                            b = new RecordPDFBean();
                        } else if ("GROUPID".equals(parser.getName())) {
                            if (b != null)
                                b.setGroupId(parser.nextText());
                        } else if ("GROUPNAME".equals(parser.getName())) {
                            if (b != null)
                                b.setGroupName(parser.nextText());
                        } else if ("RECORDID".equals(parser.getName())) {
                            if (b != null)
                                b.setRecordId(parser.nextText());
                        } else if ("RECORDTOPIC".equals(parser.getName())) {
                            if (b != null)
                                b.setRecordTitle(parser.nextText());
                        } else if ("CREATOR".equals(parser.getName())) {
                            if (b != null)
                                b.setCreator(parser.nextText());
                        } else if ("CREATETIME".equals(parser.getName())) {
                            if (b != null)
                                b.setCreatTime(parser.nextText());
                        } else if ("MODIFYTIME".equals(parser.getName())) {
                            if (b != null) {
                                b.setModifyTime(parser.nextText());
                            }
                            // MODIFYTIME closes a record and triggers the add, so a record without
                            // MODIFYTIME is not returned.
                            if (resultList != null)
                                resultList.add(b);
                        }

                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * 获取护理当前病人ID信息
     */
    public static String parseNurseLhfy(String result) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("BINGRENID".equals(parser.getName())) {
                            result = parser.nextText();
                        }

                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析护理住院记录list
     */
    public static List<NurseBean> parseNurseZsly(String result) {
        List<NurseBean> resultList = null;
        NurseBean b = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("root".equals(parser.getName())) {
                            resultList = new ArrayList<>();
                        } else if ("record".equals(parser.getName())) {
                            b = new NurseBean();
                        } else if ("EMRNAME".equals(parser.getName())) {
                            // Field tags are expected only after a record start tag has created b.
                            b.setTitle(parser.nextText());
                        } else if ("GROUPID".equals(parser.getName())) {
                            b.setGroupId(parser.nextText());
                        } else if ("GROUPNAME".equals(parser.getName())) {
                            b.setGroupName(parser.nextText());
                        } else if ("INPATIENTID".equals(parser.getName())) {
                            b.setInpatientID(parser.nextText());
                        } else if ("OUT".equals(parser.getName())) {
                            b.setOut(parser.nextText());
                        } else if ("RECORDID".equals(parser.getName())) {
                            b.setRecordID(parser.nextText());
                            // RECORDID closes a record and triggers the add, so fields after
                            // RECORDID in the same record still change the bean already in the
                            // list.
                            if (resultList != null)
                                resultList.add(b);
                        }

                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * 解析文书code的xml  表单
     */
    public static List<CodeName> parseCodeName(String result) {
        List<CodeName> list = new ArrayList<>();
        // Starting with a bean lets CODE or NAME outside any record be read without failing. Such
        // values are only returned if a later record end tag adds that bean.
        CodeName bean = new CodeName();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            // A new instance per record stops entries in the list from sharing one
                            // object.
                            bean = new CodeName();
                        } else if ("CODE".equals(parser.getName())) {
                            bean.setCode(parser.nextText());
                        } else if ("NAME".equals(parser.getName())) {
                            bean.setName(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            // Adding on the closing tag keeps every record, including one that
                            // lacks CODE or NAME.
                            list.add(bean);
                        }
                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析科室定义
     */
    public static List<DepartmentInfo> parseDepartmentInfo(String result) {
        List<DepartmentInfo> list = new ArrayList<>();
        DepartmentInfo bean = new DepartmentInfo();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            bean = new DepartmentInfo();
                        } else if ("DEPTCODE".equals(parser.getName())) {
                            bean.setDeptCode(parser.nextText());
                        } else if ("DEPTNAME".equals(parser.getName())) {
                            bean.setDeptName(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(bean);
                        }
                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析 手术室
     */
    public static List<CodeName> parseOperatingRoom(String result) {
        List<CodeName> list = new ArrayList<>();
        CodeName bean = new CodeName();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            bean = new CodeName();
                        } else if ("DEPT_CODE".equals(parser.getName())) {
                            bean.setCode(parser.nextText());
                        } else if ("DEPT_NAME".equals(parser.getName())) {
                            bean.setName(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(bean);
                        }
                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析非药品数据
     */
    public static List<NonDrugInfo> parseNonDrugInfo(String result) {
        List<NonDrugInfo> list = new ArrayList<>();
        NonDrugInfo bean = new NonDrugInfo();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            bean = new NonDrugInfo();
                        } else if ("ITEM_CLASS".equals(parser.getName())) {
                            bean.setItemCategory(parser.nextText());
                        } else if ("ITEM_CODE".equals(parser.getName())) {
                            bean.setItemCode(parser.nextText());
                        } else if ("ITEM_NAME".equals(parser.getName())) {
                            bean.setItemName(parser.nextText());
                        } else if ("SPELL_CODE".equals(parser.getName())) {
                            bean.setPinYinCode(parser.nextText());
                        } else if ("WB_CODE".equals(parser.getName())) {
                            bean.setWuBiCode(parser.nextText());
                        } else if ("INPUT_CODE".equals(parser.getName())) {
                            bean.setCustomCode(parser.nextText());
                        } else if ("FEE_CODE".equals(parser.getName())) {
                            bean.setFeeCode(parser.nextText());
                        } else if ("UNIT_PRICE".equals(parser.getName())) {
                            bean.setPrice(parser.nextText());
                        } else if ("STOCK_UNIT".equals(parser.getName())) {
                            bean.setUnit(parser.nextText());
                        } else if ("SPECIAL_FLAG".equals(parser.getName())) {
                            bean.setSelfPayFlag(parser.nextText());
                        } else if ("ITEM_GRADE".equals(parser.getName())) {
                            bean.setInsuranceLevel(parser.nextText());
                        } else if ("EXEDEPT_CODE".equals(parser.getName())) {
                            bean.setExecuteCode(parser.nextText());
                        } else if ("CONFIRM_FLAG".equals(parser.getName())) {
                            bean.setConfirmFlag(parser.nextText());
                        } else if ("UNITFLAG".equals(parser.getName())) {
                            bean.setIsSet(parser.nextText());
                        } else if ("DEFAULT_SAMPLE".equals(parser.getName())) {
                            bean.setDefaultSample(parser.nextText());
                        } else if ("MTTYPECODE".equals(parser.getName())) {
                            bean.setAppointmentCode(parser.nextText());
                        } else if ("MTTYPENAME".equals(parser.getName())) {
                            bean.setAppointmentName(parser.nextText());
                        } else if ("APPLICABILITYAREA".equals(parser.getName())) {
                            bean.setScopeOfUse(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            // A record is added once its end tag is reached, whatever subset of
                            // fields it carried.
                            list.add(bean);
                        }
                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
