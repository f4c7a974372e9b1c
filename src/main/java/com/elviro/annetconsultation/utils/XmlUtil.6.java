package com.elviro.annetconsultation.utils;

import android.util.Xml;
import com.elviro.annetconsultation.bean.AnnetPushBean;
import com.elviro.annetconsultation.bean.CriticalValueBean;
import com.elviro.annetconsultation.bean.HospitalBean;
import com.elviro.annetconsultation.bean.MedicalInsuranceBean;
import com.elviro.annetconsultation.bean.PushPatientBean;
import com.elviro.annetconsultation.bean.URecord;
import com.elviro.annetconsultation.bean.UStudy;
import com.elviro.annetconsultation.bean.Uattachment;
import com.elviro.annetconsultation.bean.Usubattachment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static helpers that turn XML strings into beans with an XmlPullParser. Each one walks the events
 * once and keeps the open elements in local variables, so a tag is matched by its name alone,
 * wherever it is nested.
 */
public class XmlUtil {

    /**
     * 接收的数据是URecord
     */
    public static List<URecord> parserUrecordresult(String result) {
        // This runs before the try, so a null result throws NullPointerException to the caller
        // instead of returning an empty list.
        String xml = result.replace("/r/n", "");
        List<URecord> recordList = new ArrayList<URecord>();
        URecord urecord = null;
        UStudy ustudy = null;
        Uattachment uattachment = null;
        List<Usubattachment> usubattachments = new ArrayList<Usubattachment>();
        Usubattachment usubattachment = null;
        // Empty input gives an empty list, never null.
        if (StringUtil.StringisEmpty(xml)) {
            return recordList;
        }
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = factory.newPullParser();
            // UTF-8 is declared here, so the bytes from getBytes must be UTF-8, which is Android's
            // default charset.
            pullParser.setInput(inputStream, "UTF-8");
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        String nodeName = pullParser.getName();
                        if ("record".equals(nodeName)) {
                            urecord = new URecord();
                        } else if ("id".equals(nodeName)) {
                            // Leaf pattern: next() moves onto the element's text and getText reads
                            // it. For an empty element this lands on END_TAG and getText gives
                            // null. The next() at the loop end then steps past that END_TAG, so
                            // leaf end tags never reach the END_TAG case.
                            event = pullParser.next();
                            // Record fields that appear before any record, or after it closes,
                            // find urecord null and throw. Parsing then stops, and only the
                            // completed records are returned.
                            urecord.setId(pullParser.getText());
                        } else if ("name".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setName(pullParser.getText());
                        } else if ("sex".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setSex(pullParser.getText());
                        } else if ("age".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setAge(pullParser.getText());
                        } else if ("orgid".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setOrgid(pullParser.getText());
                        } else if ("orgname".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setOrgname(pullParser.getText());
                        } else if ("departmentid".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setDepartmentid(pullParser.getText());
                        } else if ("departmentname".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setDepartmentname(pullParser.getText());
                        } else if ("starttime".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setStarttime(pullParser.getText());
                        } else if ("endtime".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setEndtime(pullParser.getText());
                        } else if ("recordtype".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setRecordtype(pullParser.getText());
                        } else if ("userid".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setUserid(pullParser.getText());
                        } else if ("diagnosis".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setDiagnosis(pullParser.getText());
                        } else if ("selfdepiction".equals(nodeName)) {
                            event = pullParser.next();
                            urecord.setSelfdepiction(pullParser.getText());
                        } else if ("item".equals(nodeName)) {
                            String itemname = pullParser.getAttributeValue(null, "name");
                            // Every item needs a name attribute. Without one this throws
                            // NullPointerException, which is caught below, and only the records
                            // closed so far are returned. A name other than study or attachment
                            // leaves the current state unchanged.
                            if (itemname.equals("study")) {
                                // At most one of ustudy and uattachment is non-null at a time. The
                                // shared tags recordid, subitemid and itemname are routed by
                                // whichever one is set.
                                ustudy = new UStudy();
                                uattachment = null;
                            } else if (itemname.equals("attachment")) {
                                uattachment = new Uattachment();
                                ustudy = null;
                            }
                        } else if ("recordid".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setRecordid(pullParser.getText());
                            } else if (uattachment != null) {
                                uattachment.setItemname(pullParser.getText());
                            }
                        } else if ("subitemid".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setSubitemid(pullParser.getText());
                            } else if (uattachment != null && usubattachment != null) {
                                usubattachment.setSubitemid(pullParser.getText());
                            }
                        } else if ("itemname".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setItemname(pullParser.getText());
                            } else if (uattachment != null) {
                                uattachment.setItemname(pullParser.getText());
                            }
                        } else if ("FEXAMID".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAMID(pullParser.getText());
                            }
                        } else if ("FIN_DATE".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFIN_DATE(pullParser.getText());
                            }
                        } else if ("FSUB_DOCTOR_NAME".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFSUB_DOCTOR_NAME(pullParser.getText());
                            }
                        } else if ("FSUB_DOCTOR_ID".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFSUB_DOCTOR_ID(pullParser.getText());
                            }
                        } else if ("FSUB_DEPT_NAME".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFSUB_DEPT_NAME(pullParser.getText());
                            }
                        } else if ("FSUB_DEPT_ID".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFSUB_DEPT_ID(pullParser.getText());
                            }
                        } else if ("FEXEC_DOCTOR_NAME".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXEC_DOCTOR_NAME(pullParser.getText());
                            }
                        } else if ("FEXEC_DOCTOR_ID".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXEC_DOCTOR_ID(pullParser.getText());
                            }
                        } else if ("FEXAM_DEPT_CODE".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAM_DEPT_CODE(pullParser.getText());
                            }
                        } else if ("FEXAM_DEPT".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAM_DEPT(pullParser.getText());
                            }
                        } else if ("FVERIFY_TIME".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFVERIFY_TIME(pullParser.getText());
                            }
                        } else if ("FVERIFY_DOCTOR_NAME".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFVERIFY_DOCTOR_NAME(pullParser.getText());
                            }
                        } else if ("FVERIFY_DOCTOR_ID".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFVERIFY_DOCTOR_ID(pullParser.getText());
                            }
                        } else if ("FEXAMDESC".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAMDESC(pullParser.getText());
                            }
                        } else if ("FEXAM_TIME".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAM_TIME(pullParser.getText());
                            }
                        } else if ("FEXAM_RESULT_CODE".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAM_RESULT_CODE(pullParser.getText());
                            }
                        } else if ("FIMAGE_DESC".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFIMAGE_DESC(pullParser.getText());
                            }
                        } else if ("FEXAM_REPORT_DATE".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAM_REPORT_DATE(pullParser.getText());
                            }
                        } else if ("FEXAM_REPORTO".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAM_REPORTO(pullParser.getText());
                            }
                        } else if ("FEXAM_REPORT_TIME".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAM_REPORT_TIME(pullParser.getText());
                            }
                        } else if ("FEXAM_PART".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAM_PART(pullParser.getText());
                            }
                        } else if ("FEXAM_MODALITY".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAM_MODALITY(pullParser.getText());
                            }
                        } else if ("FEXAM_METHOD".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAM_METHOD(pullParser.getText());
                            }
                        } else if ("FEXAM_KIND".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAM_KIND(pullParser.getText());
                            }
                        } else if ("FEXAM_EMERGENT".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (ustudy != null) {
                                ustudy.setFEXAM_EMERGENT(pullParser.getText());
                            }
                        } else if ("itemdesc".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null) {
                                uattachment.setItemdesc(pullParser.getText());
                            }
                        } else if ("parentitemtype".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null) {
                                uattachment.setParentitemtype(pullParser.getText());
                            }
                        } else if ("parentitemname".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null) {
                                // Before the first subitem opens, and between subitems
                                // (usubattachment is cleared at each subitem end), parentitemname
                                // goes to the attachment. Inside a subitem it goes to the subitem.
                                if (usubattachment == null) {
                                    uattachment.setParentitemname(pullParser.getText());
                                }
                            }
                            if (uattachment != null && usubattachment != null) {
                                usubattachment.setParentitemname(pullParser.getText());
                            }
                        } else if ("parentsubitemid".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null) {
                                uattachment.setParentsubitemid(pullParser.getText());
                            }
                        } else if ("businesstype".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null) {
                                uattachment.setBusinesstype(pullParser.getText());
                            }
                        } else if ("subitem".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null) {
                                // A subitem is created only inside an attachment. The subitem
                                // fields below are dropped while either one is null.
                                usubattachment = new Usubattachment();
                            }
                        } else if ("relativepath".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null && usubattachment != null) {
                                usubattachment.setRelativepath(pullParser.getText());
                            }
                        } else if ("path".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null && usubattachment != null) {
                                usubattachment.setPath(pullParser.getText());
                            }
                        } else if ("netaddress".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null && usubattachment != null) {
                                usubattachment.setNetaddress(pullParser.getText());
                            }
                        } else if ("osskey".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null && usubattachment != null) {
                                usubattachment.setOsskey(pullParser.getText());
                            }
                        } else if ("osssecret".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null && usubattachment != null) {
                                usubattachment.setOsssecret(pullParser.getText());
                            }
                        } else if ("endpoint".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null && usubattachment != null) {
                                usubattachment.setEndpoint(pullParser.getText());
                            }
                        } else if ("bucket".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null && usubattachment != null) {
                                usubattachment.setBucket(pullParser.getText());
                            }
                        } else if ("foldername".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null && usubattachment != null) {
                                usubattachment.setFoldername(pullParser.getText());
                            }
                        } else if ("suffix".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null && usubattachment != null) {
                                usubattachment.setSuffix(pullParser.getText());
                            }
                        } else if ("filetype".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null && usubattachment != null) {
                                usubattachment.setFiletype(pullParser.getText());
                            }
                        } else if ("remark".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null && usubattachment != null) {
                                usubattachment.setRemark(pullParser.getText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(pullParser.getName())) {
                            event = pullParser.next();
                            // A record is added only at its end tag, so a record that is never
                            // closed is not returned. Clearing urecord makes fields after the
                            // close fail rather than write into a record already in the list.
                            recordList.add(urecord);
                            urecord = null;
                        } else if ("item".equals(pullParser.getName())) {
                            event = pullParser.next();
                            //归零
                            if (ustudy != null) {
                                //加入urecord里面
                                urecord.setuStudy(ustudy);
                                ustudy = null;
                            } else if (uattachment != null) {
                                //加入urecord
                                if (usubattachments != null) {
                                    uattachment.setUsubattachments(usubattachments);
                                }
                                //附件在一个record里面，所以每次都进行了新建
                                usubattachments = null;
                                // urecord must still be open here; an item closing outside a
                                // record throws, and the exception ends the parse.
                                urecord.setUattachment(uattachment);
                                uattachment = null;
                            }
                        } else if ("subitem".equals(pullParser.getName())) {
                            event = pullParser.next();
                            if (uattachment != null) {
                                if (usubattachments == null) {
                                    // This list is created lazily at the first subitem end of each
                                    // attachment after the first.
                                    usubattachments = new ArrayList<Usubattachment>();
                                }
                                usubattachments.add(usubattachment);
                                usubattachment = null;
                            }
                        }
                        break;
                }
                event = pullParser.next();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordList;
    }


    /**
     * 解析强检消息
     */
    public static AnnetPushBean parseAnnetPush(String pushMsg) throws XmlPullParserException,
            IOException {
        // Only CRLF pairs are removed; a lone "\n" stays and arrives as whitespace text that no
        // branch reads. A null pushMsg throws NullPointerException. Unlike parserUrecordresult,
        // parse errors propagate to the caller.
        String replace = pushMsg.replace("\r\n", "");
        AnnetPushBean annetPushBean = null;
        HospitalBean hospitalBean = null;
        List<PushPatientBean> beanList = null;//患者列表
        PushPatientBean pushPatientBean = null;//患者
        List<CriticalValueBean> criticalValues = null;//单个患者的所有强检项目
        List<MedicalInsuranceBean> medicalInsurances = null;//单个患者的所有查看项目
        CriticalValueBean criticalValueBean = null;//单个患者的强检项目
        MedicalInsuranceBean medicalInsuranceBean = null;//单个患者的查看项目
        LinkedHashMap<String, String> hashMap = null;
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(new ByteArrayInputStream(replace.getBytes()),
                "UTF-8");// 为pull解析器设置要解析的xml数据
        int type = pullParser.getEventType();
        long time2 = System.currentTimeMillis();
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Elements must come in the order AnnetPush, Hospital, Patient, then the
                    // patient's children, because each one creates the state the next one uses.
                    // Out of order, a null field throws NullPointerException to the caller.
                    String name = pullParser.getName();
                    if ("AnnetPush".equals(name)) {
                        annetPushBean = new AnnetPushBean();
                        annetPushBean.setType(pullParser.getAttributeValue(null, "Type"));//消息类型
                        // Count and Index are kept as unparsed strings, and as null when absent.
                        annetPushBean.setCount(pullParser.getAttributeValue(null, "Count"));//患者总数
                        annetPushBean.setIndex(pullParser.getAttributeValue(null, "Index"));//当前为第几条
                        // There is one HospitalBean per AnnetPush. A second Hospital element
                        // reuses it and starts a new beanList, which replaces the earlier patients
                        // at the next Patient end.
                        hospitalBean = new HospitalBean();
                    } else if ("Hospital".equals(name)) {
                        hospitalBean.setHospitalCode(pullParser.getAttributeValue(null, "CODE"));//医院编码
                        annetPushBean.setHospitalBean(hospitalBean);
                        beanList = new ArrayList<>();
                    } else if ("Patient".equals(name)) {
                        pushPatientBean = new PushPatientBean();
                        pushPatientBean.setPatientSno(pullParser.getAttributeValue(null, "Sno"));//用户住院号
                        // A patient is added when it opens, so the list keeps document order. The
                        // hospital receives the list only at a Patient end tag.
                        beanList.add(pushPatientBean);
                        // These lists are new for each patient, so one patient's blocks never join
                        // another's.
                        criticalValues = new ArrayList<>();//实例化该患者的强检结果
                        medicalInsurances = new ArrayList<>();//实例化该患者的查看项目
                    } else if ("Name".equals(name)) {
                        // nextText returns the element text and leaves the parser on END_TAG,
                        // which the next() at the loop end steps past. An empty element gives "".
                        pushPatientBean.setName(pullParser.nextText());
                    } else if ("BedNo".equals(name)) {
                        pushPatientBean.setBedNum(pullParser.nextText());
                    } else if ("Checker".equals(name)) {
                        pushPatientBean.setChecker(pullParser.nextText());
                    } else if ("CheckTime".equals(name)) {
                        pushPatientBean.setCheckerTime(pullParser.nextText());
                    } else if ("CriticalValues".equals(name)) {
                        criticalValueBean = new CriticalValueBean();
                        // The parser has already decoded entities once, so this chain undoes one
                        // more level. For example, raw "&amp;amp;lt;" arrives here as "&amp;lt;"
                        // and leaves as "&lt;", because &lt; is replaced before &amp;. Type, Title
                        // and Time must be present, since a missing one gives null and the chain
                        // throws; Flag may be absent and is then stored as null.
                        criticalValueBean.setType(pullParser.getAttributeValue(null, "Type")
                                .replaceAll("&lt;", "<")
                                .replaceAll("&gt;", ">")
                                .replaceAll("&amp;", "&")
                                .replaceAll("&apos;", "'"));//消息类别
                        criticalValueBean.setFlag(pullParser.getAttributeValue(null, "Flag"));
                        criticalValueBean.setTitle(pullParser.getAttributeValue(null, "Title")
                                .replaceAll("&lt;", "<")
                                .replaceAll("&gt;", ">")
                                .replaceAll("&amp;", "&")
                                .replaceAll("&apos;", "'"));
                        criticalValueBean.setTime(pullParser.getAttributeValue(null, "Time")
                                .replaceAll("&lt;", "<")
                                .replaceAll("&gt;", ">")
                                .replaceAll("&amp;", "&")
                                .replaceAll("&apos;", "'"));
                        criticalValues.add(criticalValueBean);
                        // Each block gets a new map, and Node entries go to the block opened most
                        // recently.
                        hashMap = new LinkedHashMap<>();
                    } else if ("MedicalInsurance".equals(name)) {
                        medicalInsuranceBean = new MedicalInsuranceBean();
                        // Unlike CriticalValues, these attributes are stored exactly as the parser
                        // returns them, and a missing one is stored as null.
                        medicalInsuranceBean.setTitle(pullParser.getAttributeValue(null, "Title"));
                        medicalInsuranceBean.setTime(pullParser.getAttributeValue(null, "Time"));
                        medicalInsurances.add(medicalInsuranceBean);
                        hashMap = new LinkedHashMap<>();
                    } else if ("Node".equals(name)) {
                        // The key is the first attribute, whatever its name. A Node with no
                        // attributes makes getAttributeValue(0) throw IndexOutOfBoundsException. A
                        // repeated key overwrites the earlier value but keeps its first position
                        // in the LinkedHashMap.
                        String key = pullParser.getAttributeValue(0);
                        type = pullParser.next();
                        // next() steps onto the text inside Node. An empty Node lands on END_TAG
                        // instead, where getText returns null and the replaceAll chain throws
                        // NullPointerException.
                        String value = pullParser.getText()
                                .replaceAll("&lt;", "<")
                                .replaceAll("&gt;", ">")
                                .replaceAll("&amp;", "&")
                                .replaceAll("&apos;", "'");
                        hashMap.put(key, value);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = pullParser.getName();
                    if ("Patient".equals(pullParser.getName())) {
                        hospitalBean.setBeanList(beanList);
                        pushPatientBean = null;
                    } else if ("CriticalValues".equals(pullParser.getName())) {
                        // The same list is set again at every CriticalValues end, so the final
                        // call holds all of the patient's blocks. The map is attached only at the
                        // close.
                        pushPatientBean.setCriticalValues(criticalValues);
                        criticalValueBean.setHashMap(hashMap);
                        criticalValueBean = null;
                        // After this a Node outside any block finds hashMap null and throws.
                        hashMap = null;
                    } else if ("MedicalInsurance".equals(pullParser.getName())) {
                        // As with CriticalValues, the full list is set again at each close, and
                        // the Nodes read since the opening tag are attached now.
                        pushPatientBean.setMedicalInsurances(medicalInsurances);
                        medicalInsuranceBean.setHashMap(hashMap);
                        medicalInsuranceBean = null;
                        hashMap = null;
                    }
                    break;
            }
            type = pullParser.next();// 获取下一个事件类型
        }
        long time3 = System.currentTimeMillis();
        String string = "" + (time3 - time2);
        return annetPushBean;
    }

}
