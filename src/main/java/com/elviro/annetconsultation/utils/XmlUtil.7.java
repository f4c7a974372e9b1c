package com.elviro.annetconsultation.utils;

import android.util.Xml;
import com.elviro.annetconsultation.bean.AnesthesiaPatientBean;
import com.elviro.annetconsultation.bean.AnnetPushBean;
import com.elviro.annetconsultation.bean.CriticalValueBean;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.HospitalBean;
import com.elviro.annetconsultation.bean.MedicalInsuranceBean;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushPatientBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {

    /**
     * 将服务器返回的通知消息转化为消息集合
     * @param annetPushBean 推送消息
     * @param pushMsg 推送消息时间
     * @return 消息集合，annetPushBean 为空时返回 null
     */
    public static List<PushBaseBean> parseAnnetPush2BaseBean(AnnetPushBean annetPushBean, String pushMsg){
        // A null push gives null, while a push with no hospital or no patients gives an empty
        // list. Callers must handle both.
        if (annetPushBean == null){
            return null;
        }
        List<PushBaseBean> pushBaseBeans = new ArrayList<PushBaseBean>();

        // 得到标记
        String type = annetPushBean.getType();
        // Type, Count and Index belong to the whole push and are copied unchanged into every bean
        // built from it.
        String count = annetPushBean.getCount();
        String index = annetPushBean.getIndex();

        // 得到医院
        HospitalBean hospitalBean = annetPushBean.getHospitalBean();
        if (hospitalBean != null) {
            String hospitalCode = hospitalBean.getHospitalCode();
            // 得到病人集合
            List<PushPatientBean> patients = hospitalBean.getBeanList();
            if (patients != null && patients.size() > 0) {
                // The result holds one PushBaseBean per critical value and one per insurance item.
                // Patients keep their order, and each patient's critical values come before its
                // insurance items. Example: a patient with 2 critical values and 1 insurance item
                // adds 3 beans.
                for (int i = 0; i < patients.size(); i++) {
                    PushPatientBean pushPatientBean = patients.get(i);
                    String name = pushPatientBean.getName();
                    String bedNum = pushPatientBean.getBedNum();
                    String patientSno = pushPatientBean.getPatientSno();
                    String checker = pushPatientBean.getChecker();
                    String checkerTime = pushPatientBean.getCheckerTime();
                    // A patient missing a name or a bed number produces no messages at all, even
                    // if it carries critical values or insurance items.
                    if (StringUtil.StringisEmpty(name)
                            || StringUtil.StringisEmpty(bedNum)) {
                        continue;
                    }
                    // 危急值信息
                    List<CriticalValueBean> criticalValues = pushPatientBean.getCriticalValues();
                    if (criticalValues != null && criticalValues.size() > 0) {
                        for (int j = 0; j < criticalValues.size(); j++) {
                            CriticalValueBean criticalValueBean = criticalValues.get(j);
                            String title = criticalValueBean.getTitle();
                            String time = criticalValueBean.getTime();
                            HashMap<String, String> hashMap = criticalValueBean.getHashMap();
                            PushBaseBean pushBaseBean = new PushBaseBean();
                            pushBaseBean.setType(type);

                            String virtualType = criticalValueBean.getType();
                            pushBaseBean.setVirtualType(virtualType);// 虚拟类型
                            String pushFlag = criticalValueBean.getFlag();
                            pushBaseBean.setPushFlag(pushFlag);// 推送标记
                            pushBaseBean.setCount(count);
                            pushBaseBean.setIndex(index);
                            pushBaseBean.setHospitalCode(hospitalCode);
                            pushBaseBean.setPatientSno(patientSno);
                            pushBaseBean.setName(name);
                            pushBaseBean.setBedNum(bedNum);
                            pushBaseBean.setPushType("0");// 消息类型：0--危急值；1--医保
                            pushBaseBean.setIsRead("0");// 默认未读
                            pushBaseBean.setTitle(title);
                            pushBaseBean.setExamineTime(time);
                            pushBaseBean.setPushMsgTime(pushMsg);
                            // 有审核人时视为已读
                            if (!StringUtil.StringisEmpty(checker)){
                                pushBaseBean.setIsRead("1");
                            }
                            pushBaseBean.setCheckerName(checker);
                            pushBaseBean.setCheckerTime(checkerTime);
                            // The detail map is stored as a JSON object string. Example: a map
                            // with key k and value v becomes {"k":"v"}.
                            JSONObject jsonObj = new JSONObject(hashMap);
                            String descJson = jsonObj.toString();
                            pushBaseBean.setDescJson(descJson);
                            pushBaseBeans.add(pushBaseBean);
                        }// end of for
                    }
                    // 医保信息推送
                    List<MedicalInsuranceBean> medicalInsurances = pushPatientBean.getMedicalInsurances();
                    if (medicalInsurances != null && medicalInsurances.size() > 0) {
                        for (int k = 0; k < medicalInsurances.size(); k++) {
                            MedicalInsuranceBean medicalInsuranceBean = medicalInsurances.get(k);
                            String title = medicalInsuranceBean.getTitle();
                            String time = medicalInsuranceBean.getTime();
                            HashMap<String, String> hashMap = medicalInsuranceBean.getHashMap();
                            // Insurance beans set no virtual type, push flag or checker fields.
                            // They always start unread, whatever the checker is.
                            PushBaseBean pushBaseBean = new PushBaseBean();
                            pushBaseBean.setType(type);
                            pushBaseBean.setCount(count);
                            pushBaseBean.setIndex(index);
                            pushBaseBean.setHospitalCode(hospitalCode);
                            pushBaseBean.setPatientSno(patientSno);
                            pushBaseBean.setName(name);
                            pushBaseBean.setBedNum(bedNum);
                            pushBaseBean.setPushType("1");//0--危急值；1--医保
                            pushBaseBean.setIsRead("0");
                            pushBaseBean.setTitle(title);
                            pushBaseBean.setExamineTime(time);
                            pushBaseBean.setPushMsgTime(pushMsg);
                            JSONObject jsonObj = new JSONObject(hashMap);
                            String descJson = jsonObj.toString();
                            pushBaseBean.setDescJson(descJson);
                            pushBaseBeans.add(pushBaseBean);
                        }// end of for
                    }
                }// end of for
            }// end of if
        }// end of if

        return pushBaseBeans;
    }

    /**
     * 跟据推送的授权信息构造XML字符串
     * @param pab 授权信息
     * @return 授权XML字符串
     * @throws UnsupportedEncodingException
     */
    public static String generateAnnetAuthorizeXML(PCAuthorizeBean pab) throws UnsupportedEncodingException {
        // Every value passes through escapeXml, so a quote in Type stays inside its attribute and
        // markup characters in text stay text. Count and Index are always written as 1 and 0, and
        // SalesPerInfo is always sent with an empty Name and TelNo.
        String authorizeStr = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<AnnetPush Type=\"" + escapeXml(pab.getType()) + "\" Count=\"" + "1" + "\" Index=\"" + "0" + "\">" +
                "<RequestID>" + escapeXml(pab.getRequestID()) + "</RequestID>" +
                "<RespondID>"+ escapeXml(pab.getRespondID()) + "</RespondID>" +
                "<PushGUID>"+ escapeXml(pab.getPushGUID()) + "</PushGUID>" +
                "<AnnetKey>"+ escapeXml(pab.getAnnetKey()) + "</AnnetKey>" +
                "<ApplicantInfo>" +
                "<Name>"+ escapeXml(pab.getName()) + "</Name>" +
                "<TelNo>"+ escapeXml(pab.getTelNo()) + "</TelNo>" +
                "<Reason>"+ escapeXml(pab.getReason()) + "</Reason>" +
                "<Hospital>"+ escapeXml(pab.getHospital()) + "</Hospital>" +
                "<EffectiveDays>"+ escapeXml(pab.getEffectiveDays()) + "</EffectiveDays>" +
                "</ApplicantInfo>" +
                "<SalesPerInfo>" +
                "<Name></Name>" +
                "<TelNo></TelNo>" +
                "</SalesPerInfo>" +
                "</AnnetPush>";
        // This removes CRLF pairs anywhere in the string, including inside field values such as
        // Reason, and then trims the ends.
        authorizeStr = authorizeStr.replace("\r\n", "").trim();
       return authorizeStr;
    }

    /**
     * Replaces the five XML special characters with entities, so the result fits both attribute
     * values and element text. Example: a"b<c becomes a&quot;b&lt;c. A null value is written as
     * the four letters null, because String.valueOf turns null into "null".
     */
    private static String escapeXml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * 解析授权信息
     * @param pushMsg 授权XML字符串
     * @return 授权信息
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static PCAuthorizeBean parsePCAuthorizeXML(String pushMsg) throws XmlPullParserException, IOException{
        // CRLF pairs are removed before parsing, so line breaks inside element text never reach
        // the stored values.
        pushMsg = pushMsg.replace("\r\n", "");
        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream is=new ByteArrayInputStream(pushMsg.getBytes());
        parser.setInput (is,"UTF-8");
        int eventType = 0;
        try {
            // If reading the first event fails, eventType stays 0, which is START_DOCUMENT. The
            // loop still starts and advances with next().
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        PCAuthorizeBean mPCAuthorizeBean = null;
        // Name、TelNo 在 ApplicantInfo 内属于申请人，否则属于业务员
        Boolean isApplicantInfo = false;
        while (eventType!=XmlPullParser.END_DOCUMENT) {
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if ("AnnetPush".equals(tagName)) {
                        // Every child setter below writes into this instance, so the root
                        // AnnetPush element must open before any child tag. A second AnnetPush
                        // start replaces the bean and drops the fields already read.
                        mPCAuthorizeBean = new PCAuthorizeBean();
                        mPCAuthorizeBean.setType(parser.getAttributeValue(null,"Type"));
                    } else if ("RequestID".equals(tagName)) {
                        // next() moves from the start tag to its text event, and the loop's own
                        // next() at the bottom then steps past it. Because next() is used rather
                        // than nextToken(), entities such as &amp; written by escapeXml arrive
                        // already decoded.
                        parser.next();
                        mPCAuthorizeBean.setRequestID(parser.getText());
                    } else if ("RespondID".equals(tagName)) {
                        parser.next();
                        // An empty RespondID element has no text event. In that case the field is
                        // set to an empty string.
                        if (!StringUtil.StringisEmpty(parser.getText())){
                            mPCAuthorizeBean.setRespondID(parser.getText());
                        }else{
                            mPCAuthorizeBean.setRespondID("");
                        }
                    } else if ("PushGUID".equals(tagName)) {
                        parser.next();
                        mPCAuthorizeBean.setPushGUID(parser.getText());
                    } else if ("AnnetKey".equals(tagName)) {
                        parser.next();
                        mPCAuthorizeBean.setAnnetKey(parser.getText());
                    } else if ("ApplicantInfo".equals(tagName)) {
                        isApplicantInfo = true;
                    } else if ("Name".equals(tagName)) {
                        parser.next();
                        if (isApplicantInfo){
                            mPCAuthorizeBean.setName(parser.getText());
                        }else{
                            mPCAuthorizeBean.setSalesmanName(parser.getText());
                        }
                    } else if ("TelNo".equals(tagName)) {
                        parser.next();
                        if (isApplicantInfo){
                            mPCAuthorizeBean.setTelNo(parser.getText());
                        }else{
                            mPCAuthorizeBean.setSalesmanTelNo(parser.getText());
                        }
                    } else if ("Reason".equals(tagName)) {
                        parser.next();
                        mPCAuthorizeBean.setReason(parser.getText());
                    } else if ("Hospital".equals(tagName)) {
                        parser.next();
                        mPCAuthorizeBean.setHospital(parser.getText());
                    } else if ("Reason".equals(tagName)) {
                        parser.next();
                        mPCAuthorizeBean.setReason(parser.getText());
                    } else if ("EffectiveDays".equals(tagName)) {
                        parser.next();
                        mPCAuthorizeBean.setEffectiveDays(parser.getText());
                    } else if ("SalesPerInfo".equals(tagName)) {
                        // Clearing the flag here is what sends later Name and TelNo values to the
                        // salesman fields. Closing ApplicantInfo does not clear it, so
                        // SalesPerInfo must follow ApplicantInfo for the two owners to be told
                        // apart.
                        isApplicantInfo = false;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if ("AnnetPush".equals(parser.getName())) {
                        // This runs once the root element closes, after every field has been read.
                        LogUtil.info(mPCAuthorizeBean.toString());
                    }
                    break;
            }
            eventType = parser.next();//获取下一个事件
        }

        return mPCAuthorizeBean;
    }

    /**
     * 解析医生信息
     * @param result 医生信息XML字符串
     * @return 医生信息，解析失败时返回 null
     */
    public static DoctorBean parseDoctorBean(String result){
        result = result.replace("\r\n", "");
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        // Fields whose tags are absent keep the DoctorBean defaults. Tag names are matched at any
        // depth, so a tag met more than once keeps its last value.
        DoctorBean doctorBean = new DoctorBean();
        try {
            // An empty string gives null rather than an empty bean.
            if (StringUtil.StringisEmpty(result)){
                return null;
            }
            ByteArrayInputStream is=new ByteArrayInputStream(result.getBytes());
            parser.setInput (is,"UTF-8");
        } catch (XmlPullParserException e) {
            return null;
        }
        try {
            int eventType = parser.getEventType();//触发第一个事件
            while (eventType!=XmlPullParser.END_DOCUMENT) {
                switch (eventType){
                    case XmlPullParser.START_TAG:

                        if ("Gender".equals(parser.getName())){
                            parser.next();
                            doctorBean.setGender(parser.getText());
                        } else if ("GoodAt".equals(parser.getName())) {
                            parser.next();
                            doctorBean.setGoodAt(parser.getText());
                        } else if ("IdNumber".equals(parser.getName())) {
                            parser.next();
                            doctorBean.setIdNumber(parser.getText());
                        } else if ("LicenceNo".equals(parser.getName())) {
                            parser.next();
                            doctorBean.setLicenceNo(parser.getText());
                        } else if ("Name".equals(parser.getName())) {
                            parser.next();
                            doctorBean.setName(parser.getText());
                        } else if ("Office".equals(parser.getName())) {
                            parser.next();
                            doctorBean.setOffice(parser.getText());
                        } else if ("OfficeName".equals(parser.getName())) {
                            parser.next();
                            doctorBean.setOfficeName(parser.getText());
                        } else if ("OrgName".equals(parser.getName())) {
                            parser.next();
                            doctorBean.setOrgName(parser.getText());
                        } else if ("Role".equals(parser.getName())) {
                            parser.next();
                            doctorBean.setRole(parser.getText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();//获取下一个事件
            }
            return doctorBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 将麻醉病人列表XML解析为集合
     * @param asPatientArrayStr 麻醉病人列表XML字符串
     * @return 麻醉病人集合，解析失败时返回 null
     */
    public static List<AnesthesiaPatientBean> parseXML2ASBeans(String asPatientArrayStr){
        long startTime=System.currentTimeMillis();   //获取开始时间
        // Empty input gives null, while a document with no anescarelist elements gives an empty
        // list.
        if (StringUtil.StringisEmpty(asPatientArrayStr)){
            return null;
        }
        asPatientArrayStr = asPatientArrayStr.replace("\r\n","");
        List<AnesthesiaPatientBean> asBeans = new ArrayList<AnesthesiaPatientBean>();
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        AnesthesiaPatientBean asPatientBean = null;
        try {
            ByteArrayInputStream is=new ByteArrayInputStream(asPatientArrayStr.getBytes());
            parser.setInput (is,"UTF-8");
        } catch (XmlPullParserException e) {
            return null;
        }
        try {
            int eventType = parser.getEventType();//触发第一个事件
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.END_TAG:
                        // A bean joins the list only when its anescarelist element closes. An
                        // anescarelist element that never closes is not returned.
                        if (parser.getName().equals("anescarelist")) {
                            asBeans.add(asPatientBean);
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        if ("anescarelist".equals(parser.getName())) {
                            // Field tags write into the bean opened here, so they must appear
                            // inside an anescarelist element. Each new anescarelist starts a fresh
                            // bean.
                            asPatientBean = new AnesthesiaPatientBean();
                        } else if ("OPERATIONID".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOperationId(parser.getText());
                        } else if ("PATIENTNO".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setPatientNo(parser.getText());
                        } else if ("PATIENTNAME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setPatientName(parser.getText());
                        } else if ("ANESTHESIAMETHOD".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setAsMethod(parser.getText());
                        } else if ("PATIENTGENDER".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setPatientGender(parser.getText());
                        } else if ("PATIENTAGE".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setPatientAge(parser.getText());
                        } else if ("PATIENTDEPTCODE".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setDeptCode(parser.getText());
                        } else if ("PATIENTDEPTNAME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setDeptName(parser.getText());
                        } else if ("PATIENTBEDNO".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setBedNo(parser.getText());
                        } else if ("OPERATIONNAME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpName(parser.getText());
                        } else if ("OPERATIONSTARTTIME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpStartTime(parser.getText());
                        } else if ("SURGEONNAME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpDoctorName(parser.getText());
                        } else if ("ANESTHESIADOCTOR".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setAsDoctorName(parser.getText());
                        } else if ("OPERATIONROOMID".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpRoomNo(parser.getText());
                        } else if ("OPERATIONTABLEID".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpTableNo(parser.getText());
                        } else if ("OPERATIONSTATE".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpState(parser.getText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();//获取下一个事件
            }
        } catch (Exception e) {
            // A failure anywhere discards the beans collected so far. The caller gets null, not a
            // partial list.
            e.printStackTrace();
            return null;
        }
        // The logged value is the parse time in milliseconds, measured from entry, including the
        // empty check.
        long endTime=System.currentTimeMillis(); //获取结束时间
        long end = endTime-startTime;
        LogUtil.info("解析parseXML2ASBeansXML数据"+end);
        return asBeans;
    }

    /**
     * 解析单个麻醉病人信息
     * @param asPatientBeanStr 麻醉病人信息XML字符串
     * @return 麻醉病人信息，解析失败时返回 null
     */
    public static AnesthesiaPatientBean parseXML2ASBean(String asPatientBeanStr){
        long startTime=System.currentTimeMillis();   //获取开始时间
        if (StringUtil.StringisEmpty(asPatientBeanStr)){
            return null;
        }
        asPatientBeanStr = asPatientBeanStr.replace("\r\n","");
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        AnesthesiaPatientBean asPatientBean = null;
        try {
            ByteArrayInputStream is=new ByteArrayInputStream(asPatientBeanStr.getBytes());
            parser.setInput (is,"UTF-8");
        } catch (XmlPullParserException e) {
            return null;
        }
        try {
            int eventType = parser.getEventType();//触发第一个事件
            while (eventType!=XmlPullParser.END_DOCUMENT) {
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        // Only anescareinfo creates the bean. If it appears more than once the
                        // last one is returned, and if it is absent the result is null.
                        if ("anescareinfo".equals(parser.getName())) {
                            asPatientBean = new AnesthesiaPatientBean();
                        } else if ("OPERATIONID".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOperationId(parser.getText());
                        } else if ("PATIENTNO".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setPatientNo(parser.getText());
                        } else if ("PATIENTNAME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setPatientName(parser.getText());
                        } else if ("ANESTHESIAMETHOD".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setAsMethod(parser.getText());
                        } else if ("PATIENTGENDER".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setPatientGender(parser.getText());
                        } else if ("PATIENTAGE".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setPatientAge(parser.getText());
                        } else if ("PATIENTDEPTCODE".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setDeptCode(parser.getText());
                        } else if ("PATIENTDEPTNAME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setDeptName(parser.getText());
                        } else if ("PATIENTBEDNO".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setBedNo(parser.getText());
                        } else if ("OPERATIONNAME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpName(parser.getText());
                        } else if ("SURGEONNAME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpDoctorName(parser.getText());
                        } else if ("ANESTHESIADOCTOR".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setAsDoctorName(parser.getText());
                        } else if ("OPERATIONROOMID".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpRoomNo(parser.getText());
                        } else if ("OPERATIONTABLEID".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpTableNo(parser.getText());
                        } else if ("OPERATIONSTATE".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpState(parser.getText());
                        } else if ("INROOMTIME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setInRoomTime(parser.getText());
                        } else if ("OUTROOMTIME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOutRoomTime(parser.getText());
                        } else if ("ANESTHESIASTARTTIME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setAsStartTime(parser.getText());
                        } else if ("ANESTHESIAENDTIME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setAsEndTime(parser.getText());
                        } else if ("OPERATIONSTARTTIME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpStartTime(parser.getText());
                        } else if ("OPERATIONENDTIME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOpEndTime(parser.getText());
                        } else if ("INPACUTIME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setInPacuTime(parser.getText());
                        } else if ("OUTPACUTIME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOutPacuTime(parser.getText());
                        }else if ("MONITORRECORDPATH".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setMonitorRecordPath(parser.getText());
                        }else if ("INDATE".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setInDate(parser.getText());
                        }else if ("RETURNWARDTIME".equals(parser.getName())) {
                            parser.next();
                            asPatientBean.setOutOpDeptTime(parser.getText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();//获取下一个事件
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        long endTime=System.currentTimeMillis(); //获取结束时间
        long end = endTime-startTime;
        LogUtil.info("解析parseXML2ASBeansXML数据"+end);
        return asPatientBean;
    }

    /**
     * Reads EMRCONTENT and KEYWORDS from an EMR XML string with the caller's parser, which
     * setInput resets for this input. It returns null on empty input or any parse error. Unlike
     * the other parsers here, it does not strip line breaks first.
     */
    public static String getNewEmr(String emrStr, XmlPullParser parser){
        // Both values start empty, so a document with KEYWORDS but no EMRCONTENT returns just the
        // marker and keywords, for example KEYWORDS=k1.
        String emr = "";
        String keyWords = "";

        try {
            if (StringUtil.StringisEmpty(emrStr)){
                return null;
            }
            ByteArrayInputStream is=new ByteArrayInputStream(emrStr.getBytes());
            parser.setInput (is,"UTF-8");
        } catch (XmlPullParserException e) {
            return null;
        }
        try {
            int eventType = parser.getEventType();//触发第一个事件
            while (eventType!=XmlPullParser.END_DOCUMENT) {
                switch (eventType){
                    case XmlPullParser.START_TAG:

                        if ("EMRCONTENT".equals(parser.getName())) {
                            parser.next();
                            emr = parser.getText();
                        } else if ("KEYWORDS".equals(parser.getName())) {
                            parser.next();
                            keyWords = parser.getText();
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();//获取下一个事件
            }

            if (!StringUtil.StringisEmpty(keyWords)){
                // Keywords are appended right after the content with a KEYWORDS= marker and no
                // separator. Example: content abc and keywords k1 give abcKEYWORDS=k1.
                emr = emr + "KEYWORDS=" +  keyWords;
            }
            return emr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
