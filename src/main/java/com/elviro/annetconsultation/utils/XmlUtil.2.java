package com.elviro.annetconsultation.utils;

import android.util.Xml;

import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.bean.DoctorAdviceBean;
import com.elviro.annetconsultation.bean.PatientBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static helpers that turn XML strings from the interface into beans with a pull parser. Tag names
 * are matched exactly and case-sensitively, and tags not listed in a method are skipped.
 */
public class XmlUtil {

    /**
     * 解析从接口获取的患者列表信息，每个record节点对应一个患者
     */
    public static List<PatientBean> parseXML2PatientBean02(String original) {

        // patientList stays null until a root tag is seen. patientBean is non-null only between a
        // record's opening and closing tags, so field tags outside a record are skipped.
        List<PatientBean> patientList = null;
        PatientBean patientBean = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            // The string is encoded with the platform default charset, which is UTF-8 on Android
            // and matches the encoding given to the parser. A null original throws
            // NullPointerException, which is not caught here.
            xmlPullParser.setInput(new ByteArrayInputStream(original.getBytes()), "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = xmlPullParser.getName();
                        // The list exists only once a root element has started. Without one,
                        // records are parsed but never collected and the method returns null. A
                        // second root element would start a fresh list and drop the records
                        // gathered so far.
                        if ("root".equals(startTag)) {
                            patientList = new ArrayList<PatientBean>();
                        }
                        if ("record".equals(startTag)) {
                            patientBean = new PatientBean();
                        } else if ("NAME".equals(startTag)) {
                            if (patientBean != null) {
                                // nextText() returns the element's text and leaves the parser on
                                // its END_TAG, so the next() at the bottom of the loop moves past
                                // it. A field element holding child elements makes nextText()
                                // throw, and the whole parse then returns null.
                                patientBean.setPatientName(xmlPullParser.nextText());
                            }
                        } else if ("GENDER".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setGender(xmlPullParser.nextText());
                            }
                        } else if ("AGE".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setAge(xmlPullParser.nextText());
                            }
                        } else if ("BUSINESSTYPE".equals(startTag)) {
                            if (patientBean != null) {
                                String treatType = xmlPullParser.nextText();
                                patientBean.setTreatType(treatType);
                                // Code "2" gives state "0" and keeps treat type "2". Code "9"
                                // gives state "1" and rewrites treat type to "2", so both arrive
                                // as type "2" and only the state tells them apart. Any other code
                                // is stored unchanged and leaves the state unset.
                                if ("2".equals(treatType)) {
                                    patientBean.setPatientState("0");
                                } else if ("9".equals(treatType)) {
                                    patientBean.setPatientState("1");
                                    patientBean.setTreatType("2");
                                }
                            }
                        } else if ("BUSINESSNO".equals(startTag)) {
                            if (patientBean != null) {
                                String patientSno = xmlPullParser.nextText();
                                patientBean.setPatientSno(patientSno);
                            }
                        } else if ("BEDNO".equals(startTag)) {
                            if (patientBean != null) {
                                String bedNo = xmlPullParser.nextText();
                                // Every "床" is removed, so "12床" is stored as "12". A value
                                // without it is kept as is.
                                bedNo = bedNo.replace("床", "");
                                patientBean.setBedNo(bedNo);
                            }
                        } else if ("DEPTCODE".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setDeptNo(xmlPullParser.nextText());
                            }
                        } else if ("DEPTNAME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setDeptName(xmlPullParser.nextText());
                            }
                        } else if ("BEGINTIME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientStartTime(xmlPullParser.nextText());
                            }
                        } else if ("ENDTIME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientEndTime(xmlPullParser.nextText());
                            }
                        } else if ("PATIENTNO".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientNo(xmlPullParser.nextText());
                            }
                        } else if ("DOCTORCODE".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setDoctorCode(xmlPullParser.nextText());
                            }
                        } else if ("DOCTORNAME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setDoctorName(xmlPullParser.nextText());
                            }
                        } else if ("BUSINESNO".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientNo(xmlPullParser.nextText());
                            }
                        } else if ("PATIENTINDEX".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientIndex(xmlPullParser.nextText());
                            }
                        } else if ("CONCERNED".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setConcerned(xmlPullParser.nextText());
                            }
                        }
                        break;

                    // Only the closing record tag matters here. Closing tags of field elements
                    // have already been consumed by nextText().
                    case XmlPullParser.END_TAG:
                        String endTag = xmlPullParser.getName();
                        if ("record".equals(endTag)) {
                            if (patientList != null) {
                                // The bean is added only at the closing record tag and then
                                // cleared, so all of a record's fields must sit inside it. If no
                                // root has started yet, the bean is dropped.
                                patientList.add(patientBean);
                            }
                            patientBean = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
            // A root with no record gives an empty list. Null means either no root element or a
            // parse or read failure, which is only logged.
            return patientList;

        } catch (XmlPullParserException e) {
            LogUtil.info(e);
        } catch (IOException e) {
            LogUtil.info(e);
        }
        return null;
    }

    /**
     * 解析从接口获取的患者列表信息，每个record节点对应一个患者
     */
    public static List<PatientBean> parseXML2PatientBean03(String original) {

        // patientList stays null until a root tag is seen. patientBean is non-null only inside a
        // record, so field tags outside one are skipped.
        List<PatientBean> patientList = null;
        PatientBean patientBean = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            // Same input handling as parseXML2PatientBean02. A null original throws before parsing
            // starts.
            xmlPullParser.setInput(new ByteArrayInputStream(original.getBytes()), "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = xmlPullParser.getName();
                        if ("root".equals(startTag)) {
                            patientList = new ArrayList<PatientBean>();
                        }
                        if ("record".equals(startTag)) {
                            patientBean = new PatientBean();
                        } else if ("NAME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientName(xmlPullParser.nextText());
                            }
                        } else if ("GENDER".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setGender(xmlPullParser.nextText());
                            }
                        } else if ("AGE".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setAge(xmlPullParser.nextText());
                            }
                        } else if ("BUSINESSTYPE".equals(startTag)) {
                            if (patientBean != null) {
                                String treatType = xmlPullParser.nextText();
                                patientBean.setTreatType(treatType);
                                // Same mapping as in parseXML2PatientBean02: "2" gives state "0",
                                // "9" gives state "1" with treat type forced to "2", and other
                                // codes leave the state untouched.
                                if ("2".equals(treatType)) {
                                    patientBean.setPatientState("0");
                                } else if ("9".equals(treatType)) {
                                    patientBean.setPatientState("1");
                                    patientBean.setTreatType("2");
                                }
                            }
                        } else if ("BUSINESSNO".equals(startTag)) {
                            if (patientBean != null) {
                                String patientSno = xmlPullParser.nextText();
                                patientBean.setPatientSno(patientSno);
                            }
                        } else if ("BEDNO".equals(startTag)) {
                            if (patientBean != null) {
                                String bedNo = xmlPullParser.nextText();
                                bedNo = bedNo.replace("床", "");
                                patientBean.setBedNo(bedNo);
                            }
                        } else if ("DEPTCODE".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setDeptNo(xmlPullParser.nextText());
                            }
                        } else if ("DEPTNAME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setDeptName(xmlPullParser.nextText());
                            }
                        } else if ("BEGINTIME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientStartTime(xmlPullParser.nextText());
                            }
                        } else if ("ENDTIME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientEndTime(xmlPullParser.nextText());
                            }
                        } else if ("PATIENTNO".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientNo(xmlPullParser.nextText());
                            }
                        } else if ("DOCTORCODE".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setDoctorCode(xmlPullParser.nextText());
                            }
                        } else if ("DOCTORNAME".equals(startTag)) {
                            // DOCTORNAME is ignored here
                        } else if ("BUSINESNO".equals(startTag)) {
                            // BUSINESNO and PATIENTNO both write patientNo, so the one appearing
                            // later in the record wins.
                            if (patientBean != null) {
                                patientBean.setPatientNo(xmlPullParser.nextText());
                            }
                        } else if ("PATIENTINDEX".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientIndex(xmlPullParser.nextText());
                            }
                        } else if ("ORGCODE".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setHospital(xmlPullParser.nextText());
                            }
                        } else if ("INDATE".equals(startTag)) {
                            // INDATE writes the same start time as BEGINTIME, and TIME the same
                            // end time as ENDTIME, so the tag appearing later in the record
                            // decides the value.
                            if (patientBean != null) {
                                patientBean.setPatientStartTime(xmlPullParser.nextText());
                            }
                        } else if ("TIME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientEndTime(xmlPullParser.nextText());
                            }
                        } else if ("HEALTHCARD".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setHealthcard(xmlPullParser.nextText());
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        String endTag = xmlPullParser.getName();
                        if ("record".equals(endTag)) {
                            if (patientList != null) {
                                patientList.add(patientBean);
                            }
                            patientBean = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
            // An empty list means a root with no record. Null means no root element or a logged
            // parse or read failure.
            return patientList;

        } catch (XmlPullParserException e) {
            LogUtil.info(e);
        } catch (IOException e) {
            LogUtil.info(e);
        }
        return null;
    }

    /**
     * 解析从接口获取的患者列表信息，每个PATIENTLIST节点对应一个患者
     */
    public static List<PatientBean> parseXML2PatientBean04(String original) {

        // patientList stays null until a root tag is seen. patientBean is non-null only inside a
        // PATIENTLIST element.
        List<PatientBean> patientList = null;
        PatientBean patientBean = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            // Same input handling as parseXML2PatientBean02. A null original throws before parsing
            // starts.
            xmlPullParser.setInput(new ByteArrayInputStream(original.getBytes()), "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = xmlPullParser.getName();
                        if ("root".equals(startTag)) {
                            patientList = new ArrayList<PatientBean>();
                        }
                        // Patients here are delimited by PATIENTLIST elements rather than record.
                        // The opening check and the closing check must name the same tag.
                        if ("PATIENTLIST".equals(startTag)) {
                            patientBean = new PatientBean();
                        } else if ("NAME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientName(xmlPullParser.nextText());
                            }
                        } else if ("GENDER".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setGender(xmlPullParser.nextText());
                            }
                        } else if ("AGE".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setAge(xmlPullParser.nextText());
                            }
                        } else if ("BUSINESSTYPE".equals(startTag)) {
                            if (patientBean != null) {
                                String treatType = xmlPullParser.nextText();
                                patientBean.setTreatType(treatType);
                                // Same mapping as in parseXML2PatientBean02: "2" gives state "0",
                                // "9" gives state "1" with treat type forced to "2", and other
                                // codes leave the state untouched.
                                if ("2".equals(treatType)) {
                                    patientBean.setPatientState("0");
                                } else if ("9".equals(treatType)) {
                                    patientBean.setPatientState("1");
                                    patientBean.setTreatType("2");
                                }
                            }
                        } else if ("BUSINESSNO".equals(startTag)) {
                            if (patientBean != null) {
                                String patientSno = xmlPullParser.nextText();
                                patientBean.setPatientSno(patientSno);
                            }
                        } else if ("BEDNO".equals(startTag)) {
                            if (patientBean != null) {
                                String bedNo = xmlPullParser.nextText();
                                bedNo = bedNo.replace("床", "");
                                patientBean.setBedNo(bedNo);
                            }
                        } else if ("DPETCODE".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setDeptNo(xmlPullParser.nextText());
                            }
                        } else if ("DEPTNAME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setDeptName(xmlPullParser.nextText());
                            }
                        } else if ("BEGINTIME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientStartTime(xmlPullParser.nextText());
                            }
                        } else if ("ENDTIME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientEndTime(xmlPullParser.nextText());
                            }
                        } else if ("PATIENTNO".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientNo(xmlPullParser.nextText());
                            }
                        } else if ("DOCTORCODE".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setDoctorCode(xmlPullParser.nextText());
                            }
                        }  else if ("PATIENTINDEX".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientIndex(xmlPullParser.nextText());
                            }
                        } else if ("ORGCODE".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setHospital(xmlPullParser.nextText());
                            }
                        } else if ("INDATE".equals(startTag)) {
                            // INDATE shares the start time with BEGINTIME, and TIME shares the end
                            // time with ENDTIME; the later tag in a record wins.
                            if (patientBean != null) {
                                patientBean.setPatientStartTime(xmlPullParser.nextText());
                            }
                        } else if ("TIME".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setPatientEndTime(xmlPullParser.nextText());
                            }
                        } else if ("HEALTHCARD".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setHealthcard(xmlPullParser.nextText());
                            }
                        }else if ("CONCERNED".equals(startTag)) {
                            if (patientBean != null) {
                                patientBean.setConcerned(xmlPullParser.nextText());
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        String endTag = xmlPullParser.getName();
                        // Must name the same tag that opens a bean above, or no bean is ever
                        // added.
                        if ("PATIENTLIST".equals(endTag)) {
                            if (patientList != null) {
                                patientList.add(patientBean);
                            }
                            patientBean = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
            // An empty list means a root with no PATIENTLIST. Null means no root element or a
            // logged parse or read failure.
            return patientList;

        } catch (XmlPullParserException e) {
            LogUtil.info(e);
        } catch (IOException e) {
            LogUtil.info(e);
        }
        return null;
    }

    /**
     * 解析医嘱XML，每个response节点对应一条医嘱，字段节点必须位于response节点内
     */
    public static List<DoctorAdviceBean> parseXML2DoctorAdviceBean(String original) {
        // The list is created up front, so a document without any response element yields an empty
        // list rather than null. Unlike the patient parsers, no root element is needed.
        List<DoctorAdviceBean> doctorAdviceBeanList = new ArrayList<>();
        DoctorAdviceBean doctorAdviceBean = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(new ByteArrayInputStream(original.getBytes()), "UTF-8");
            int eventType = xmlPullParser.getEventType();
            // Marks the start of the parse loop; the elapsed milliseconds are logged only after a
            // successful parse.
            Long startTime = System.currentTimeMillis();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = xmlPullParser.getName();
                        // Every field setter below expects a response element to be open.
                        // doctorAdviceBean is null before the first response and after each
                        // closing one.
                        if ("response".equals(startTag)) {
                            doctorAdviceBean = new DoctorAdviceBean();
                        } else if ("FEHRID".equals(startTag)) {
                            doctorAdviceBean.setFehrid(xmlPullParser.nextText());
                        } else if ("FORDERID".equals(startTag)) {
                            doctorAdviceBean.setForderid(xmlPullParser.nextText());
                        } else if ("FORDER_CLASS".equals(startTag)) {
                            doctorAdviceBean.setForder_class(xmlPullParser.nextText());
                        } else if ("FUSAGE".equals(startTag)) {
                            doctorAdviceBean.setFusage(xmlPullParser.nextText());
                        } else if ("FDRUG_GROUP".equals(startTag)) {
                            doctorAdviceBean.setFdrug_group(xmlPullParser.nextText());
                        } else if ("FDRUG_NAME".equals(startTag)) {
                            doctorAdviceBean.setFdrug_name(xmlPullParser.nextText());
                        } else if ("FORDER_START_DATE".equals(startTag)) {
                            doctorAdviceBean.setForder_start_date(xmlPullParser.nextText());
                        } else if ("FORDER_END_DATE".equals(startTag)) {
                            doctorAdviceBean.setForder_end_date(xmlPullParser.nextText());
                        } else if ("FONCE_DOSE".equals(startTag)) {
                            doctorAdviceBean.setFonce_dose(xmlPullParser.nextText());
                        } else if ("FDRUG_AVGE".equals(startTag)) {
                            doctorAdviceBean.setFdrug_avge(xmlPullParser.nextText());
                        } else if ("SNO".equals(startTag)) {
                            doctorAdviceBean.setSno(xmlPullParser.nextText());
                        } else if ("CREATOR".equals(startTag)) {
                            doctorAdviceBean.setCreator(xmlPullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = xmlPullParser.getName();
                        if ("response".equals(endTag)) {
                            // The bean is added only at the closing response tag and then cleared
                            // for the next one.
                            doctorAdviceBeanList.add(doctorAdviceBean);
                            doctorAdviceBean = null;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            Long parseEndTime = System.currentTimeMillis();
            // Elapsed milliseconds as text, e.g. 1500 minus 1200 gives "300".
            String time = parseEndTime - startTime + "";
            LogUtil.info("解析XML----parseXML2DoctorAdviceBean耗时：" + time);
            return doctorAdviceBeanList;
        } catch (XmlPullParserException e) {
            // Parse and read errors return null without logging, and any advice parsed so far is
            // discarded.
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 解析获取到的患者医嘱信息，每个response节点对应一条医嘱
     */
    public static List<AdviceAllBean> parseXML2AdviceAllBean(String original) {
        // Created up front, so a document without any response element yields an empty list. Null
        // comes only from a parse or read error.
        List<AdviceAllBean> adviceAllBeanList = new ArrayList<>();
        AdviceAllBean adviceAllBean = null;// 医嘱信息对象
        XmlPullParser xmlPullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        try {
            xmlPullParser.setInput(new ByteArrayInputStream(original.getBytes()), "UTF-8"); // 设置输入流 并指明编码方式
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = xmlPullParser.getName();
                        // As in parseXML2DoctorAdviceBean, field tags are expected only inside an
                        // open response element. adviceAllBean is null outside one.
                        if ("response".equals(startTag)) {
                            adviceAllBean = new AdviceAllBean();
                        } else if ("FEHRID".equals(startTag)) {
                            adviceAllBean.setEhrId(xmlPullParser.nextText());
                        } else if ("FORDERID".equals(startTag)) {
                            adviceAllBean.setAdviceId(xmlPullParser.nextText());
                        } else if ("FORDER_CLASS".equals(startTag)) {
                            adviceAllBean.setAdviceType(xmlPullParser.nextText());
                        } else if ("FUSAGE".equals(startTag)) {
                            adviceAllBean.setUsage(xmlPullParser.nextText());
                        } else if ("FDRUG_GROUP".equals(startTag)) {
                            adviceAllBean.setDrugGroup(xmlPullParser.nextText());
                        } else if ("FDRUG_NAME".equals(startTag)) {
                            adviceAllBean.setAdviceName(xmlPullParser.nextText());
                        } else if ("FORDER_START_DATE".equals(startTag)) {
                            adviceAllBean.setStartDate(xmlPullParser.nextText());
                        } else if ("FORDER_END_DATE".equals(startTag)) {
                            adviceAllBean.setEndDate(xmlPullParser.nextText());
                        } else if ("FONCE_DOSE".equals(startTag)) {
                            adviceAllBean.setDosage(xmlPullParser.nextText());
                        } else if ("FDRUG_AVGE".equals(startTag)) {
                            adviceAllBean.setFrequency(xmlPullParser.nextText());
                        } else if ("SNO".equals(startTag)) {
                            adviceAllBean.setSno(xmlPullParser.nextText());
                        } else if ("FORDER_STAT".equals(startTag)) {
                            // FORDER_STAT and FORDER_STAT1 are distinct tags, each matched
                            // exactly. They fill state and forderStat.
                            adviceAllBean.setState(xmlPullParser.nextText());
                        } else if ("SCHEDULETIME".equals(startTag)) {
                            adviceAllBean.setScheduleTime(xmlPullParser.nextText());
                        } else if ("FORDER_STAT1".equals(startTag)) {
                            adviceAllBean.setForderStat(xmlPullParser.nextText());
                        } else if ("FORDER_TYPE".equals(startTag)) {
                            adviceAllBean.setForderType(xmlPullParser.nextText());
                        } else if ("REMARK".equals(startTag)) {
                            adviceAllBean.setRemark(xmlPullParser.nextText());
                        } else if ("ORDER_OPENTIME".equals(startTag)) {
                            adviceAllBean.setOrderOpentime(xmlPullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = xmlPullParser.getName();
                        if ("response".equals(endTag)) {
                            adviceAllBeanList.add(adviceAllBean);
                            adviceAllBean = null;// 进入下一个对象
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse and read errors return null without logging, and any advice parsed so far is
            // discarded.
            return null;
        } catch (IOException e) {
            return null;
        }
        // Reached only after END_DOCUMENT. It holds one bean per closed response element, in
        // document order.
        return adviceAllBeanList;
    }
}
