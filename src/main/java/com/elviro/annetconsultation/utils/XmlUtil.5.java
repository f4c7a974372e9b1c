package com.elviro.annetconsultation.utils;

import android.util.Xml;
import com.elviro.annetconsultation.bean.DicomViewAroundParam;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientInfoBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml 文件解析工具类
 */

public class XmlUtil {

    /**
     * 解析病人基本信息
     */
    public static PatientInfoBean parseXML2PatientInfoBean(String xml) {
        // Used only when the XML has no <response> start tag. Otherwise the helper replaces it.
        PatientInfoBean patientInfoBean = new PatientInfoBean();
        XmlPullParser parser = Xml.newPullParser();
        //使用android.util.Xml创建一个xmlpull解析器

        try {
            patientInfoBean = getPatientInfoBean(xml, patientInfoBean, parser);
        } catch (Exception e) {
            // Any failure of the first pass, not only a parse error, leads to one retry on the
            // text with illegal characters filtered out. Only XmlPullParserException and
            // IOException from the retry turn into a null result. Any other exception from the
            // retry reaches the caller.
            String xmlnew = FilterXMLUtil.filterIllegalityCharInLis(xml);
            try {
                patientInfoBean = getPatientInfoBean(xmlnew, patientInfoBean, parser);
            } catch (XmlPullParserException e1) {
                return null;
            } catch (IOException e1) {
                return null;
            }
        }
        return patientInfoBean;
    }

    /**
     * Reads the XML into a PatientInfoBean from the first START_TAG through END_DOCUMENT. Tags not
     * listed here are skipped.
     */
    private static PatientInfoBean getPatientInfoBean(String xml, PatientInfoBean patientInfoBean, XmlPullParser parser) throws XmlPullParserException, IOException {
        // getBytes() encodes with the platform default charset, which is UTF-8 on Android. This
        // matches the encoding passed to the parser.
        parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
        //设置输入流

        int type = parser.getEventType();
        //首先获取解析到的事件类型

        long startTime = System.currentTimeMillis();
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    //如果是开始标记<>

                    String name = parser.getName();
                    //获取标记名称

                    if ("response".equals(name)) {
                        // Each <response> start tag discards the bean built so far. With several
                        // <response> elements, only the fields of the last one are returned.
                        // Fields that appear before the first <response> go to the bean the caller
                        // passed in, and are lost once a <response> follows.
                        patientInfoBean = new PatientInfoBean();
                    } else if ("NAME".equals(name)) {
                        // nextText() returns the element's text and leaves the parser on its
                        // END_TAG, so the next() at the bottom of the loop moves past it. An
                        // element with child tags makes nextText() throw, and that starts the
                        // filtered retry.
                        patientInfoBean.setName(parser.nextText());
                    } else if ("SEX".equals(name)) {
                        patientInfoBean.setSex(parser.nextText());
                    } else if ("BIRTHDAY".equals(name)) {
                        patientInfoBean.setBirthday(parser.nextText());
                    } else if ("NATION".equals(name)) {
                        patientInfoBean.setNation(parser.nextText());
                    } else if ("COUNTRY".equals(name)) {
                        patientInfoBean.setCountry(parser.nextText());
                    } else if ("MARRIAGE".equals(name)) {
                        patientInfoBean.setMarriage(parser.nextText());
                    } else if ("ID_NO".equals(name)) {
                        patientInfoBean.setId_no(parser.nextText());
                    } else if ("YL_NO".equals(name)) {
                        patientInfoBean.setYl_no(parser.nextText());
                    } else if ("MZ_NO".equals(name)) {
                        patientInfoBean.setMz_no(parser.nextText());
                    } else if ("ZY_NO".equals(name)) {
                        patientInfoBean.setZy_no(parser.nextText());
                    } else if ("TJ_NO".equals(name)) {
                        patientInfoBean.setTj_no(parser.nextText());
                    } else if ("SELF_NUM".equals(name)) {
                        patientInfoBean.setSelf_num(parser.nextText());
                    } else if ("MATE_NUM".equals(name)) {
                        patientInfoBean.setMate_num(parser.nextText());
                    } else if ("WORK_NUM".equals(name)) {
                        patientInfoBean.setWork_num(parser.nextText());
                    } else if ("HOME_NUM".equals(name)) {
                        patientInfoBean.setHome_num(parser.nextText());
                    } else if ("WORK_UNIT".equals(name)) {
                        patientInfoBean.setWork_unit(parser.nextText());
                    } else if ("HOME_ADDR".equals(name)) {
                        patientInfoBean.setHome_addr(parser.nextText());
                    } else if ("EXAM_COUNT".equals(name)) {
                        patientInfoBean.setExam_count(parser.nextText());
                    } else if ("LAB_COUNT".equals(name)) {
                        patientInfoBean.setLab_count(parser.nextText());
                    } else if ("INTIMES".equals(name)) {
                        patientInfoBean.setIntimes(parser.nextText());
                    } else if ("BALANCE".equals(name)) {
                        patientInfoBean.setBalance(parser.nextText());
                    } else if ("DOMICILE_ADDRESS".equals(name)) {
                        patientInfoBean.setDomicileAddress(parser.nextText());
                    } else if ("NOW_ADDRESS".equals(name)) {
                        patientInfoBean.setNowAddress(parser.nextText());
                    }
                    break;
            }
            type = parser.next();
        }

        long endTime = System.currentTimeMillis();
        // Elapsed wall time in milliseconds as text. For example, a start of 1000 and an end of
        // 1042 logs "42".
        String useTime = (endTime - startTime) + "";
        LogUtil.info("解析XML----getPatientInfoBean耗时：" + useTime);
        return patientInfoBean;
    }

    /**
     * 解析Pacs简要信息
     */
    public static List<PacsSummaryBean> parseXML2PacsSummaryBean(String xml) {
        // An empty list is returned when the XML has no <response> element that carries an
        // FEXAMID.
        List<PacsSummaryBean> list = new ArrayList<PacsSummaryBean>();
        PacsSummaryBean pacsSummaryBean = null;
        XmlPullParser parser = Xml.newPullParser(); //使用android.util.Xml创建一个xmlpull解析器

        try {
            // The helper fills the list in place and returns nothing. The bean argument is always
            // null here, and beans the helper creates never reach this method. Entries added
            // before a failed first pass are still in the list when the retry runs.
            getPacsSummaryBean(xml, list, pacsSummaryBean, parser);
        } catch (Exception e) {
            String xmlnew = FilterXMLUtil.filterIllegalityCharInLis(xml);
            try {
                // The retry uses the same parser. setInput resets it, so parsing starts again from
                // the beginning of the filtered text.
                getPacsSummaryBean(xmlnew, list, pacsSummaryBean, parser);
            } catch (XmlPullParserException e1) {
                return null;
            } catch (IOException e1) {
                return null;
            }
        }
        return list;
    }

    /**
     * Walks the whole document. Each <response> element becomes one PacsSummaryBean, which is
     * appended to the list when its </response> closes. Tags not listed are ignored.
     */
    private static void getPacsSummaryBean(String xml, List<PacsSummaryBean> list, PacsSummaryBean pacsSummaryBean, XmlPullParser parser) throws XmlPullParserException, IOException {
        String endNodeTag = "response";
        parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
        //设置输入流

        int type = parser.getEventType();
        //首先获取解析到的事件类型

        long startTime = System.currentTimeMillis();
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    //如果是开始标记<>

                    String name = parser.getName();
                    //获取标记名称

                    if ("response".equals(name)) {
                        // A new bean per <response>. The FEXAMID and other field tags must follow
                        // this start tag, because before it the bean is null.
                        pacsSummaryBean = new PacsSummaryBean();
                    } else if ("FEXAMID".equals(name)) {
                        pacsSummaryBean.setExamineId(parser.nextText());
                    } else if ("FIN_DATE".equals(name)) {
                        pacsSummaryBean.setInDate(parser.nextText());
                    } else if ("FSUB_DOCTOR_NAME".equals(name)) {
                        pacsSummaryBean.setSubDoctorName(parser.nextText());
                    } else if ("FSUB_DOCTOR_ID".equals(name)) {
                        pacsSummaryBean.setSubDoctorId(parser.nextText());
                    } else if ("FSUB_DEPT_NAME".equals(name)) {
                        pacsSummaryBean.setSubDepartmentName(parser.nextText());
                    } else if ("FSUB_DEPT_ID".equals(name)) {
                        pacsSummaryBean.setSubDepartmentId(parser.nextText());
                    } else if ("FEXEC_DOCTOR_NAME".equals(name)) {
                        pacsSummaryBean.setExecDoctorName(parser.nextText());
                    } else if ("FEXEC_DOCTOR_ID".equals(name)) {
                        pacsSummaryBean.setExecDoctorId(parser.nextText());
                    } else if ("FEXAM_DEPT_CODE".equals(name)) {
                        pacsSummaryBean.setExamDepartmentCode(parser.nextText());
                    } else if ("FEXAM_DEPT".equals(name)) {
                        pacsSummaryBean.setExamDepartment(parser.nextText());
                    } else if ("FVERIFY_TIME".equals(name)) {
                        pacsSummaryBean.setVerifyTime(parser.nextText());
                    } else if ("FVERIFY_DOCTOR_NAME".equals(name)) {
                        pacsSummaryBean.setVerifyDoctorName(parser.nextText());
                    } else if ("FVERIFY_DOCTOR_ID".equals(name)) {
                        pacsSummaryBean.setVerifyDoctorId(parser.nextText());
                    } else if ("FEXAMDESC".equals(name)) {
                        pacsSummaryBean.setExamDesc(parser.nextText());
                    } else if ("FEXAM_TIME".equals(name)) {
                        pacsSummaryBean.setExamTime(parser.nextText());
                    } else if ("FEXAM_RESULT_CODE".equals(name)) {
                        pacsSummaryBean.setExamResultCode(parser.nextText());
                    } else if ("FIMAGE_DESC".equals(name)) {
                        pacsSummaryBean.setImageDesc(parser.nextText());
                    } else if ("FEXAM_REPORT_DATE".equals(name)) {
                        pacsSummaryBean.setExamReportDate(parser.nextText());
                    } else if ("FEXAM_REPORTOR".equals(name)) {
                        pacsSummaryBean.setExamReportor(parser.nextText());
                    } else if ("FEXAM_REPORT_TIME".equals(name)) {
                        pacsSummaryBean.setExamReportTime(parser.nextText());
                    } else if ("FEXAM_PART".equals(name)) {
                        pacsSummaryBean.setExamPart(parser.nextText());
                    } else if ("FEXAM_MODALITY".equals(name)) {
                        pacsSummaryBean.setExamModality(parser.nextText());
                    } else if ("FEXAM_METHOD".equals(name)) {
                        pacsSummaryBean.setExamMethod(parser.nextText());
                    } else if ("FEXAM_KIND".equals(name)) {
                        pacsSummaryBean.setExamKind(parser.nextText());
                    } else if ("FEXAM_EMERGENT".equals(name)) {
                        pacsSummaryBean.setExamEmergent(parser.nextText());
                    } else if ("FSTATUS".equals(name)) {
                        pacsSummaryBean.setStatus(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    //结束一条记录，有检查号时加入列表
                    if (endNodeTag.equals(parser.getName()) && pacsSummaryBean.getExamineId() != null) {
                        list.add(pacsSummaryBean);
                        // Cleared so that fields after this record cannot change the bean already
                        // stored in the list.
                        pacsSummaryBean = null;
                    }
                    break;
            }
            type = parser.next();
        }

        long endTime = System.currentTimeMillis();
        String useTime = (endTime - startTime) + "";
        LogUtil.info("解析XML----getPacsSummaryBean耗时：" + useTime);
    }

    /**
     * 解析pacs详细信息
     */
    public static List<PACSDetailedBean> parseXML2PacsReportBean(String xml) {
        List<PACSDetailedBean > list = new ArrayList<PACSDetailedBean>();
        PACSDetailedBean pacsDetailedBean = null;
        // The bean argument stays null in this method. The helper builds the beans and adds them
        // to the list.
        XmlPullParser parser = Xml.newPullParser(); //使用android.util.Xml创建一个xmlpull解析器

        try {
            getPacsReportBean(xml, list, pacsDetailedBean, parser);
        } catch (Exception e) {
            String xmlnew = FilterXMLUtil.filterIllegalityCharInLis(xml);
            try {
                getPacsReportBean(xmlnew, list, pacsDetailedBean, parser);
            } catch (XmlPullParserException e1) {
                return null;
            } catch (IOException e1) {
                return null;
            }
        }
        return list;
    }

    /**
     * 解析患者信息
     */
    public static PatientBean parserPatientInfoResult(String result) {

        PatientBean patientBean = null;
        try {
            // A null result throws at getBytes(). The catch below handles it, and the method
            // returns null.
            ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(result.getBytes());
            // 获取XmlPullParserFactory的实例
            XmlPullParserFactory tFactory = XmlPullParserFactory.newInstance();
            // 获取XmlPullParser的实例
            XmlPullParser tParser = tFactory.newPullParser();
            tParser.setInput(tInputStringStream, "UTF-8");
            int tEventType = tParser.getEventType();
            while (tEventType != XmlPullParser.END_DOCUMENT) {
                switch (tEventType) {

                    case XmlPullParser.START_TAG:
                        String startTag = tParser.getName();
                        if ("root".equals(startTag)) {
                            // The bean exists only after <root>. A listed tag before it
                            // dereferences null, and the catch then returns whatever was assigned
                            // so far, which is null here. A second <root> replaces the first bean.
                            patientBean = new PatientBean();
                        } else if ("AGE".equals(startTag)) {
                            // next() moves onto the element's text, and getText() reads it. For an
                            // empty element, next() lands on END_TAG instead. getText() then
                            // returns null, and the field is set to null. The value stored in
                            // tEventType is overwritten by the next() at the bottom of the loop.
                            tEventType = tParser.next();
                            patientBean.setAge(tParser.getText());
                        } else if ("BEDNO".equals(startTag)) {
                            tEventType = tParser.next();
                            patientBean.setBedNo(tParser.getText());
                        } else if ("DEPTNO".equals(startTag)) {
                            tEventType = tParser.next();
                            patientBean.setDeptNo(tParser.getText());
                        } else if ("GENDER".equals(startTag)) {
                            tEventType = tParser.next();
                            patientBean.setGender(tParser.getText());
                        } else if ("NAME".equals(startTag)) {
                            tEventType = tParser.next();
                            patientBean.setPatientName(tParser.getText());
                        } else if ("PATIENTNO".equals(startTag)) {
                            tEventType = tParser.next();
                            patientBean.setPatientNo(tParser.getText());
                        } else if ("PATIENTSNO".equals(startTag)) {
                            tEventType = tParser.next();
                            patientBean.setPatientSno(tParser.getText());
                        } else if ("PATIENTSTARTTIME".equals(startTag)) {
                            tEventType = tParser.next();
                            // The PATIENTSTARTTIME text is stored unchanged as the hospital-days
                            // value.
                            patientBean.setOnHospitalDays(tParser.getText());
                        } else if ("DEPTNAME".equals(startTag)) {
                            tEventType = tParser.next();
                            patientBean.setDeptName(tParser.getText());
                        } else if ("TREATTYPE".equals(startTag)) {
                            tEventType = tParser.next();
                            patientBean.setPatientState(tParser.getText());
                        }
                        break;
                }

                tEventType = tParser.next();
            }
            // This close is skipped when an exception is thrown. A ByteArrayInputStream holds no
            // system resource, so nothing stays open.
            tInputStringStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return patientBean;
    }

    /**
     * 解析dicom信息
     */
    public static DicomViewAroundParam parserDicomAroundInfoResult(String result) {
        DicomViewAroundParam dParam = null;
        //不解析空的结果
        if (StringUtil.StringisEmpty(result)) return dParam;

        try {
            ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(result.getBytes());
            // 获取XmlPullParserFactory的实例
            XmlPullParserFactory tFactory = XmlPullParserFactory.newInstance();
            // 获取XmlPullParser的实例
            XmlPullParser tParser = tFactory.newPullParser();
            tParser.setInput(tInputStringStream, "UTF-8");
            int tEventType = tParser.getEventType();
            while (tEventType != XmlPullParser.END_DOCUMENT) {
                switch (tEventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = tParser.getName();
                        //解析结构信息
                        if ("ImageParam".equals(startTag)) {
                            // The parameters exist only after <ImageParam>. A listed tag before it
                            // fails on null, and the method then returns null. A later
                            // <ImageParam> starts over and drops the earlier values.
                            dParam = new DicomViewAroundParam();
                        } else if("PatientName".equals(startTag)) {
                            // Same pattern as the patient parser: the text node follows the start
                            // tag directly, and an empty element gives null.
                            tEventType = tParser.next();
                            dParam.setPatientName(tParser.getText());
                        } else if("PatientSex".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setPatientGender(tParser.getText());
                        } else if("PatientBirthDate".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setPatientBirthDate(tParser.getText());
                        } else if("PatientAge".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setPatientAge(tParser.getText());
                        } else if("StudyID".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setStudyID(tParser.getText());
                        } else if("Modality".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setModality(tParser.getText());
                        } else if("Manufacturer".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setManufacturer(tParser.getText());
                        } else if("ManufacturerModelName".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setManufacturerModelName(tParser.getText());
                        } else if("InstitutionName".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setInstitutionName(tParser.getText());
                        } else if("StudyDate".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setStudyDate(tParser.getText());
                        } else if("StudyTime".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setStudyTime(tParser.getText());
                        } else if("ContentTime".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setContentTime(tParser.getText());
                        } else if("WindowWidth".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setWindowWidth(tParser.getText());
                        }else if("WindowCenter".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setWindowCenter(tParser.getText());
                        }else if("PatientPosition".equals(startTag)) {
                            tEventType = tParser.next();
                            // PatientPosition is the only field that goes through a conversion,
                            // StringUtil.getDicomViewDirection, before it is stored. All other
                            // fields keep the raw text.
                            dParam.setPatientPosition(StringUtil.getDicomViewDirection(tParser.getText()));
                        }else if("PatientID".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setPatientId(tParser.getText());
                        } else if ("SeriesDescription".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setSeriesDescription(tParser.getText());
                        } else if ("BodyPartExamined".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setBodyPartExamined(tParser.getText());
                        } else if ("ContentDate".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setContentDate(tParser.getText());
                        } else if ("SliceLocation".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setSliceLocation(tParser.getText());
                        } else if ("SliceThickness".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setSliceThickness(tParser.getText());
                        } else if ("Rows".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setRows(tParser.getText());
                        } else if ("Columns".equals(startTag)) {
                            tEventType = tParser.next();
                            dParam.setColumns(tParser.getText());
                        }
                       break;
                }
                tEventType = tParser.next();
            }
            tInputStringStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dParam;
    }

}
