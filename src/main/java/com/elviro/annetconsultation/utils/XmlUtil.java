package com.elviro.annetconsultation.utils;

import android.util.Xml;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.PatientOperationOrderBean;
import com.elviro.annetconsultation.bean.WechatPayBean;
import com.elviro.annetconsultation.bean.WechatQROrder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {

    private static final String TAG = "XmlUtil";

    /**
     * Builds nested elements from the map in its own iteration order, so element order follows the
     * Map implementation passed in. A null map gives "". No XML declaration or root element is
     * added.
     */
    public static String toXMLStr(Map<String, Object> xmlMaps){
        if(xmlMaps==null){//判断map是否为空
            return "";
        }
        StringBuilder xmlStr = new StringBuilder();
        Set<Map.Entry<String, Object>> entrys = xmlMaps.entrySet();
        for(Iterator it = entrys.iterator(); it.hasNext();){
            Map.Entry<String, Object> node = (Map.Entry<String, Object>)it.next();//遍历map
            Object value = node.getValue();//获取键值对的值
            String key = node.getKey();//获取标签名
            if(value!=null){
                // A Map value recurses and becomes child elements. Any other non-null value is
                // written with toString().
                if(value instanceof Map){//判断获取的值是不是map
                    xmlStr.append("<").append(key).append(">");
                    xmlStr.append(toXMLStr((Map) value));
                    xmlStr.append("</").append(key).append(">");
                }else{
                    xmlStr.append("<").append(key).append(">");
                    xmlStr.append(value.toString());
                    xmlStr.append("</").append(key).append(">");
                }
            }else{
                //空值
                xmlStr.append("<").append(key).append("></").append(key).append(">");
            }

        }
        return  xmlStr.toString();
    }

    public static void XML2Bean(String xmlStr, Object obj) {
        System.out.println("\n将xml转换为Java对象！");
    }

    /**
     * Reads a payment response into a new bean. Tags that are absent leave their fields at the
     * bean's defaults. When a tag repeats, the last occurrence wins.
     */
    public static WechatPayBean Xml2WechatOrder(InputStream inputStream) throws XmlPullParserException, IOException {
        WechatPayBean payBean = new WechatPayBean();

        int eventType;
        //<!--xml解析方式一：使用Android提供的pull解析器PullParse  -->	
        XmlPullParser pullParser = Xml.newPullParser();//创建pull解析器对象
        pullParser.setInput(inputStream, "UTF-8");//得到解析器对象的输入流，并指定编码方式
        eventType = pullParser.getEventType();

        while (eventType != pullParser.END_DOCUMENT) {//源码中规定了：END_DOCUMENT值为1
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT: // 文档开始(值为0)
                    break;
                case XmlPullParser.START_TAG: // 标签开始（返回标签名称getname() 值为2）
                    if ("return_code".equals(pullParser.getName())) {
                        // The ifs are not chained with else, which works only because nextText()
                        // leaves the parser on the matching END_TAG, so every later getName()
                        // check sees the same name and none of them match. The return_code text is
                        // read and thrown away; the bean has no field for it.
                        pullParser.nextText();
                    }
                    if ("appid".equals(pullParser.getName())) {
                        payBean.setAppid(pullParser.nextText());//next()执行完后再向下面继续生成对象属性
                    }
                    if ("timestamp".equals(pullParser.getName())) {
                        payBean.setTimestamp(pullParser.nextText());
                    }
                    // The package value is stored through setPackagee.
                    if ("package".equals(pullParser.getName())) {
                        payBean.setPackagee(pullParser.nextText());
                    }
                    if ("noncestr".equals(pullParser.getName())) {
                        payBean.setNoncestr(pullParser.nextText());
                    }
                    if ("out_trade_no".equals(pullParser.getName())) {
                        payBean.setOut_trade_no(pullParser.nextText());
                    }
                    if ("sign".equals(pullParser.getName())) {
                        payBean.setSign(pullParser.nextText());
                    }
                    if ("partnerid".equals(pullParser.getName())) {
                        payBean.setPartnerid(pullParser.nextText());
                    }
                    if ("prepayid".equals(pullParser.getName())) {
                        payBean.setPrepayid(pullParser.nextText());
                    }

                    break;
                case XmlPullParser.TEXT://文本（相当于调用了getText() 值为4）
                    break;
                case XmlPullParser.END_TAG://标签结束（相当于调用了getName() 值为3）
                    break;
            }
            eventType = pullParser.next();
        }
        return payBean;
    }

    /**
     * Reads only return_code, code_url and out_trade_no. All other tags are passed over.
     */
    public static WechatQROrder Xml2WechatQROrder(InputStream inputStream) throws XmlPullParserException, IOException {
        WechatQROrder payBean = new WechatQROrder();

        int eventType;
        XmlPullParser pullParser = Xml.newPullParser();//创建pull解析器对象
        pullParser.setInput(inputStream, "UTF-8");//得到解析器对象的输入流，并指定编码方式
        eventType = pullParser.getEventType();

        while (eventType != pullParser.END_DOCUMENT) {//源码中规定了：END_DOCUMENT值为1
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT: // 文档开始(值为0)
                    break;
                case XmlPullParser.START_TAG: // 标签开始（返回标签名称getname() 值为2）
                    if ("return_code".equals(pullParser.getName())) {
                        // return_code is stored only when it is exactly "SUCCESS". Any other value
                        // leaves the field at the bean's default, so callers can test the field
                        // alone for success.
                        String code = pullParser.nextText();
                        if ("SUCCESS".equals(code)) {
                            payBean.setReturn_code(code);
                        }
                    }
                    if ("code_url".equals(pullParser.getName())) {
                        payBean.setCode_url(pullParser.nextText());//next()执行完后再向下面继续生成对象属性
                    }
                    if ("out_trade_no".equals(pullParser.getName())) {
                        payBean.setOut_trade_no(pullParser.nextText());
                    }
                    break;
                case XmlPullParser.TEXT://文本（相当于调用了getText() 值为4）
                    break;
                case XmlPullParser.END_TAG://标签结束（相当于调用了getName() 值为3）
                    break;
            }
            eventType = pullParser.next();
        }
        return payBean;
    }

    /**
     * Parses department elements into beans, flagging the one whose code equals currentDeptCode.
     */
    public static List<PatientDepartmentBean> parserDepartList(String xmlStr, String currentDeptCode) {
        List<PatientDepartmentBean> departList = new ArrayList<PatientDepartmentBean>();
        PatientDepartmentBean departmentBean = null;
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        try {
            // Empty input returns an empty list rather than null, as does a failure in setInput.
            if (StringUtil.StringisEmpty(xmlStr)){
                return departList;
            }
            // getBytes() encodes with the platform default charset, and the parser is then told
            // the bytes are UTF-8, so the two must agree. Android's default charset is UTF-8.
            InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
            parser.setInput(inputStream, "UTF-8");               //设置输入流 并指明编码方式
        } catch (XmlPullParserException e1) {
            return departList;
        }
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("dept".equals(parser.getName())) {       //判断开始标签元素是否是dept
                            departmentBean = new PatientDepartmentBean();
                            // The department code comes from the "code" attribute of the dept
                            // element, not from a child element.
                            departmentBean.setDepCode(parser.getAttributeValue(null, "code"));
                        } else if ("DeptName".equals(parser.getName())) {
                            // next() moves onto the text event so getText() reads the element's
                            // content. Because eventType is overwritten here, the loop's trailing
                            // next() then steps past this field's END_TAG. Only the "dept" END_TAG
                            // is acted on, so skipping a field's END_TAG changes nothing.
                            eventType = parser.next();
                            departmentBean.setDepartmentName(parser.getText());
                        }else if ("PatientNum".equals(parser.getName())) {
                            eventType = parser.next();
                            // Numeric counts are converted with StringUtil.StringToInt.
                            departmentBean.setPatientNum(StringUtil.StringToInt(parser.getText()));
                        }else if ("TotalBedNum".equals(parser.getName())) {
                            eventType = parser.next();
                            departmentBean.setTotalBedNum(StringUtil.StringToInt(parser.getText()));
                        }else if ("UsedBedNum".equals(parser.getName())) {
                            eventType = parser.next();
                            departmentBean.setUsedBedNum(StringUtil.StringToInt(parser.getText()));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // A department is added only when its closing tag is reached, so the code
                        // attribute read at the start tag is already set when it is compared with
                        // currentDeptCode below.
                        if(parser.getName().equals("dept")){
                            //当前科室的判断
                            if (!StringUtil.StringisEmpty(currentDeptCode) && currentDeptCode.equals(departmentBean.getDepCode())){
                                departmentBean.setIsCurrentDepartment("1");
                            }
                            departList.add(departmentBean);
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();          //下一个事件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return departList;
    }

    /**
     * 科室查询的 xml 解析
     *
     * @param xmlStr
     * @return
     */
    public static List<PatientDepartmentBean> parserDepartList(String xmlStr) {
        List<PatientDepartmentBean> departList = new ArrayList<PatientDepartmentBean>();
        PatientDepartmentBean departmentBean = null;
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        try {
            if (StringUtil.StringisEmpty(xmlStr)){
                return departList;
            }
            InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
            parser.setInput(inputStream, "UTF-8");               //设置输入流 并指明编码方式
        } catch (XmlPullParserException e1) {
            return departList;
        }
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("dept".equals(parser.getName())) {       //判断开始标签元素是否是dept
                            departmentBean = new PatientDepartmentBean();
                            departmentBean.setDepCode(parser.getAttributeValue(null, "code"));
                        } else if ("DeptName".equals(parser.getName())) {
                            eventType = parser.next();
                            departmentBean.setDepartmentName(parser.getText());
                        }else if ("PatientNum".equals(parser.getName())) {
                            eventType = parser.next();
                            departmentBean.setPatientNum(StringUtil.StringToInt(parser.getText()));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if(parser.getName().equals("dept")){
                            departList.add(departmentBean);
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();          //下一个事件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return departList;
    }

    /**
     * xml 测试的解析
     * @param tstStr
     */
    public static List<String> parserXMLtest(String tstStr){

        List<String> testSTRList = new ArrayList<String>();
        String testStr = null;
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        try {
            InputStream inputStream = new ByteArrayInputStream(tstStr.getBytes());
            parser.setInput(inputStream, "UTF-8"); // 设置输入流 并指明编码方式
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("div".equals(parser.getName())) { // 判断开始标签元素是否是div
                            // nextText() accepts only text content. A div containing child
                            // elements throws, and the outer catch then returns the texts
                            // collected so far.
                            testStr = parser.nextText();
                            LogUtil.info(testStr);
                            testSTRList.add(testStr);
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        break;

                    default:
                        break;
                }
                eventType = parser.next();          //下一个事件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return testSTRList;
    }

    /**
     * 手术安排 queryOperationSchedule
     *
     * @param patientOpeationXMLstr
     * @param deptCode
     * @return
     */
    public static List<PatientOperationOrderBean> parserOpeartionList(String patientOpeationXMLstr, String deptCode){
        List<PatientOperationOrderBean> patientOpeationList = new ArrayList<PatientOperationOrderBean>();
        PatientOperationOrderBean patientOpeation = null;
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        try {
            // Empty input returns an empty list, as does a failure in setInput.
            if (StringUtil.StringisEmpty(patientOpeationXMLstr)) {
                return patientOpeationList;
            }
            // The bytes are produced with the platform default charset and declared as UTF-8, as
            // in parserDepartList.
            InputStream inputStream = new ByteArrayInputStream(patientOpeationXMLstr.getBytes());
            parser.setInput(inputStream, "UTF-8");               //设置输入流 并指明编码方式
        } catch (XmlPullParserException e1) {
            return patientOpeationList;
        }
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // A new bean is started at each operation start tag and added to the list
                        // at its end tag. Field tags are read through next() plus getText(), as in
                        // parserDepartList.
                        if ("operation".equals(parser.getName())) {       //判断开始标签元素是否是operation
                            patientOpeation = new PatientOperationOrderBean();
                        } else if ("OPERATIONDATE".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setOperationDate(parser.getText());
                        }else if ("OPERATIONID".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setOperationId(parser.getText());
                        }else if ("OPERATIONNAME".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setOperationName(parser.getText());
                        }else if ("OPERATIONROOMID".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setOperationRoomId(parser.getText());
                        }else if ("OPERATIONSTATE".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setOperationState(parser.getText());
                        }else if ("OPERATIONTABLEID".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setOperationTableId(parser.getText());
                        }else if ("OPERATIONTIME".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setOperationTime(parser.getText());
                        }else if ("PATIENTAGE".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setPatientAge(parser.getText());
                        }else if ("PATIENTBEDNO".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setPatientBedNo(parser.getText());
                        }else if ("PATIENTDEPTCODE".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setPatientDeptCode(parser.getText());
                        }
                        else if ("PATIENTDEPTNAME".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setPatientDeptName(parser.getText());
                        }
                        else if ("PATIENTGENDER".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setPatientGender(parser.getText());
                        }
                        else if ("PATIENTNAME".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setPatientName(parser.getText());
                        }
                        else if ("PATIENTSNO".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setPatientSno(parser.getText());
                        }
                        else if ("SURGEONNAME".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setSurgeonName(parser.getText());
                        }
                        else if ("ASSISTANT1".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setAssistant1(parser.getText());
                        }
                        else if ("ASSISTANT2".equals(parser.getName())) {
                            eventType = parser.next();
                            patientOpeation.setAssistant2(parser.getText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Only the operation closing tag adds a bean. All other end tags are
                        // passed over.
                        if(parser.getName().equals("operation")){
                            patientOpeationList.add(patientOpeation);
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();          //下一个事件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patientOpeationList;
    }

    /**
     * 解析 patientList 的 xml 文件
     *
     * @param XMLstr
     * @param type
     * @return
     */
    public static List<PatientBean> parseXML2PatientBean(String XMLstr, int type) {
        PatientBean bean = null;
        List<PatientBean> list = null;

        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        try {
            // 得到解析器对象的输入流，并指定编码方式
            parser.setInput(new ByteArrayInputStream(XMLstr.getBytes()), "UTF-8");// 设置输入流 并指明编码方式
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {// 源码中规定了：END_DOCUMENT值为1
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: // 文档开始(值为0)
                        break;
                    case XmlPullParser.START_TAG: // 标签开始

                        // The tag name is read once and used both for starting a record and for
                        // matching a field. A record tag like "patient" matches no field branch
                        // below.
                        String tagName = parser.getName();

                        // The element that starts a record depends on type: "patient" for 1 or
                        // 111, "Attention" for 2, "Marked" for 4. For any other type no bean is
                        // ever created, so every field tag is ignored. If a root element is
                        // present, the result is then an empty list.
                        if (1 == type || 111 == type) {
                            if ("patient".equals(tagName)) {
                                bean = new PatientBean();
                            }
                        } else if (2 == type) {
                            if ("Attention".equals(tagName)) {
                                bean = new PatientBean();
                            }
                        } else if (4 == type) {
                            if ("Marked".equals(tagName)) {
                                bean = new PatientBean();
                            }
                        }

                        // The list exists only after a "root" start tag. A document without root
                        // returns null, and a second root start tag replaces the list and drops
                        // the records collected before it.
                        if ("root".equals(tagName)) {
                            list = new ArrayList<PatientBean>();
                        } else if ("BIRTHDAY".equals(tagName)) {
                            // bean is null outside a record element, so field tags that appear
                            // between records are skipped rather than attached to the previous
                            // patient.
                            if (bean != null) {
                                bean.setBirthday(parser.nextText());// next()执行完后再向下面继续生成对象属性
                            }
                        } else if ("NAME".equals(tagName)) {
                            if (bean != null) {
                                bean.setPatientName(parser.nextText());
                            }
                        } else if ("AGE".equals(tagName)) {
                            if (bean != null) {
                                bean.setAge(parser.nextText());
                            }
                        } else if ("PATIENTNO".equals(tagName)) {
                            if (bean != null) {
                                bean.setPatientNo(parser.nextText());
                            }
                        } else if ("PATIENTSTARTTIME".equals(tagName)) {
                            if (bean != null) {
                                bean.setPatientStartTime(parser.nextText());
                            }
                        } else if ("DEPTNAME".equals(tagName)) {
                            if (bean != null) {
                                bean.setDeptName(parser.nextText());
                            }
                        } else if ("IDNO".equals(tagName)) {
                            if (bean != null) {
                                bean.setIdNo(parser.nextText());
                            }
                        } else if ("TREATTYPE".equals(tagName)) {
                            if (bean != null) {
                                bean.setTreatType(parser.nextText());
                            }
                        } else if ("BEDNO".equals(tagName)) {
                            if (bean != null) {
                                // Every "床" is removed from the bed number. For example, "12床" is
                                // stored as "12".
                                bean.setBedNo(parser.nextText().replace("床", ""));
                            }
                        } else if ("DEPTNO".equals(tagName)) {
                            if (bean != null) {
                                bean.setDeptNo(parser.nextText());
                            }
                        } else if ("GENDER".equals(tagName)) {
                            if (bean != null) {
                                bean.setGender(parser.nextText());
                            }
                        } else if ("PATIENTSNO".equals(tagName)) {
                            if (bean != null) {
                                bean.setPatientSno(parser.nextText());
                            }
                        } else if ("PATIENTINSTATE".equals(tagName)) {
                            if (bean != null) {
                                bean.setPatientState(parser.nextText());
                            }
                        } else if ("OPERATIONPATIENT".equals(tagName)) {
                            if (bean != null) {
                                bean.setOperationPatient(parser.nextText());
                            }
                        } else if ("CONCERNED".equals(tagName)) {
                            if (bean != null) {
                                bean.setConcerned(parser.nextText());
                            }
                        } else if ("MARKED".equals(tagName)) {
                            if (bean != null) {
                                bean.setMarked(parser.nextText());
                            }
                        } else if ("NURSING_GRADE".equals(tagName)) {
                            if (bean != null) {
                                bean.setNursingGrade(parser.nextText());
                            }
                        } else if ("INPATIENTAREANO".equals(tagName)) {
                            if (bean != null) {
                                bean.setBqId(parser.nextText());
                            }
                        } else if ("DOCTORCODE".equals(tagName)) {
                            if (bean != null) {
                                bean.setDoctorCode(parser.nextText());
                            }
                        } else if ("DOCTORNAME".equals(tagName)) {
                            if (bean != null) {
                                bean.setDoctorName(parser.nextText());
                            }
                        } else if ("TREATMENTDOCTOR".equals(tagName)) {
                            if (bean != null) {
                                bean.setTreatmentDoctor(parser.nextText());
                            }
                        } else if ("TUBEBEDDOCTOR".equals(tagName)) {
                            if (bean != null) {
                                bean.setBedDoctor(parser.nextText());
                            }
                        } else if ("ADMITTEDDOCTOR".equals(tagName)) {
                            if (bean != null) {
                                bean.setAdmittedDoctor(parser.nextText());
                            }
                        } else if ("CRITICALPATIENT".equals(tagName)) {
                            if (bean != null) {
                                bean.setCriticalPatient(parser.nextText());
                            }
                        } else if ("PATIENTINDEX".equals(tagName)) {
                            if (bean != null) {
                                bean.setPatientIndex(parser.nextText());
                            }
                        } else if ("PATIENTMARK".equals(tagName)) {
                            if (bean != null) {
                                bean.setPatientmark(parser.nextText());
                            }
                        }

                        break;
                    case XmlPullParser.TEXT:// 文本（相当于调用了getText() 值为4）
                        break;
                    case XmlPullParser.END_TAG:// 标签结束（相当于调用了getName() 值为3）

                        String patientEndName = parser.getName();
                        if (1 == type || 111 == type) {
                            // The bean is added at the record's closing tag and then reset to
                            // null. This keeps fields that follow one record from landing on the
                            // previous bean.
                            if ("patient".equals(patientEndName)) {
                                if (list != null) {
                                    list.add(bean);
                                }
                                bean = null;
                            }
                        }else if (2 == type) {
                            if ("Attention".equals(patientEndName)) {
                                if (null != bean){
                                    // For the Attention list, concerned is forced to "1" after all
                                    // fields are read, which overrides any CONCERNED value in the
                                    // record.
                                    bean.setConcerned("1");
                                }
                                if (list != null) {
                                    list.add(bean);
                                }
                                bean = null;
                            }
                        } else if (4 == type) {
                            if ("Marked".equals(patientEndName)) {
                                if (null != bean){
                                    // For the Marked list, marked is forced to "1" in the same
                                    // way, overriding any MARKED value in the record.
                                    bean.setMarked("1");
                                }
                                if (list != null) {
                                    list.add(bean);
                                }
                                bean = null;
                            }
                        }

                        break;
                }
                eventType = parser.next();
            }


        } catch (XmlPullParserException e) {
            // Both parse and read failures return null, so callers must handle a null result
            // separately from an empty list.
            LogUtil.info(e);
            return null;
        } catch (IOException e) {
            LogUtil.info(e);
            return null;
        }

        return list;
    }
}
