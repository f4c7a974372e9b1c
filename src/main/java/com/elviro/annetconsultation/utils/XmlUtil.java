/*
 * Turns XML text from service responses into beans, lists and one map, and builds two small XML
 * strings in the other direction. Nearly every parser follows one pattern. A pull parser from
 * android.util.Xml or XmlPullParserFactory walks the events in order. A wrapper start tag such as
 * record, response, File or operation opens a fresh bean, and field start tags copy their text
 * into its setters. The wrapper's end tag, or a chosen last field, adds the bean to the result.
 * Several entry points hand a caller-owned list and parser to a private helper, then retry once on
 * text passed through FilterXMLUtil.filterIllegalityCharInLis if the first pass throws. For push
 * messages, parseAnnetPush builds a nested bean tree and parseAnnetPush2BaseBean then flattens it
 * into one PushBaseBean per entry.
 */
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
import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.bean.DoctorAdviceBean;
import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.bean.DicomViewAroundParam;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.bean.PatientInfoBean;
import org.xmlpull.v1.XmlPullParserFactory;
import com.elviro.annetconsultation.bean.AnnetPushBean;
import com.elviro.annetconsultation.bean.CriticalValueBean;
import com.elviro.annetconsultation.bean.HospitalBean;
import com.elviro.annetconsultation.bean.MedicalInsuranceBean;
import com.elviro.annetconsultation.bean.PushPatientBean;
import com.elviro.annetconsultation.bean.URecord;
import com.elviro.annetconsultation.bean.UStudy;
import com.elviro.annetconsultation.bean.Uattachment;
import com.elviro.annetconsultation.bean.Usubattachment;
import java.util.LinkedHashMap;
import com.elviro.annetconsultation.bean.AnesthesiaPatientBean;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.bean.PushBaseBean;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import org.json.JSONObject;
import com.elviro.annetconsultation.bean.DeptListBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.MedicalFileBean;
import com.elviro.annetconsultation.bean.NurseBean;
import com.elviro.annetconsultation.bean.RecordPDFBean;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DepartmentInfo;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.bean.dictionary.AttachmentInfo;
import com.elviro.annetconsultation.bean.dictionary.DepartmentAuthority;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.OperatorBaseInfo;
import com.elviro.annetconsultation.bean.dictionary.ScheduledShift;
import com.elviro.annetconsultation.bean.dictionary.SurgeryBaseInfo;
import com.elviro.annetconsultation.bean.dictionary.SurgicalDiagnosis;
import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.bean.ThreeSingle;
import com.elviro.annetconsultation.bean.ThreeSingleForm;
import com.elviro.annetconsultation.bean.dictionary.Anesthesia;
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;
import com.elviro.annetconsultation.bean.dictionary.GroupDetails;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.elviro.annetconsultation.bean.ConsultationDetails;
import com.elviro.annetconsultation.bean.ConsultationSummary;
import com.elviro.annetconsultation.bean.ThreeSingleFormItem;
import com.elviro.annetconsultation.bean.ThreeSingleFormNew;
import com.elviro.annetconsultation.bean.signfiles.SignFilesContent;
import com.elviro.annetconsultation.bean.signfiles.SignFilesInfo;
import com.elviro.annetconsultation.bean.signfiles.UploadResponse;

/**
 * Keeps no mutable fields. Each public method creates its own parser, and the private helpers work
 * only on the input, list and parser their caller passes in, so separate calls share no parsing
 * state. Results are plain beans and collections built anew on every call.
 */
public class XmlUtil {

    private static final String TAG = "XmlUtil";

    /**
     * Writes a map as a run of sibling elements with no XML declaration and no root. Each entry
     * becomes <key>value</key>, a nested Map recurses into child elements, and a null value gives
     * an empty pair. For example, a LinkedHashMap of a=1 and b={c=null} yields
     * <a>1</a><b><c></c></b>. A null map returns the empty string, and so does an empty map. Any
     * other value is written through its toString(), so the caller chooses its text form.
     */
    public static String toXMLStr(Map<String, Object> xmlMaps){
        if(xmlMaps==null){//判断map是否为空
            return "";
        }
        StringBuilder xmlStr = new StringBuilder();
        Set<Map.Entry<String, Object>> entrys = xmlMaps.entrySet();
        // Entries are visited in the map's own iteration order. A LinkedHashMap therefore gives
        // elements in insertion order, while a HashMap gives an order the map implementation
        // chooses. The raw Iterator is why each element needs the cast back to Map.Entry<String,
        // Object>.
        for(Iterator it = entrys.iterator(); it.hasNext();){
            Map.Entry<String, Object> node = (Map.Entry<String, Object>)it.next();//遍历map
            Object value = node.getValue();//获取键值对的值
            String key = node.getKey();//获取标签名
            if(value!=null){
                // The Map test runs before toString, so a nested map becomes child elements
                // instead of its own string form such as {c=null}. The recursive call receives a
                // raw Map, and inside it every key is read as a String, so keys at every depth
                // must be Strings or the recursion fails with a ClassCastException.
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
     * Reads one response document from the caller's stream and copies the text of appid,
     * timestamp, package, noncestr, out_trade_no, sign, partnerid and prepayid into a new
     * WechatPayBean, wherever those elements sit in the tree. The stream is neither closed nor
     * reset here, so the caller keeps ownership of it. Parser and I/O errors propagate to the
     * caller. An element that never appears leaves the matching bean field at the bean's own
     * default.
     */
    public static WechatPayBean Xml2WechatOrder(InputStream inputStream) throws XmlPullParserException, IOException {
        WechatPayBean payBean = new WechatPayBean();

        int eventType;
        //<!--xml解析方式一：使用Android提供的pull解析器PullParse  -->	
        XmlPullParser pullParser = Xml.newPullParser();//创建pull解析器对象
        // Passing an explicit encoding makes the parser decode the bytes as UTF-8 rather than
        // detect the encoding from the document.
        pullParser.setInput(inputStream, "UTF-8");//得到解析器对象的输入流，并指定编码方式
        eventType = pullParser.getEventType();

        while (eventType != pullParser.END_DOCUMENT) {//源码中规定了：END_DOCUMENT值为1
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT: // 文档开始(值为0)
                    break;
                case XmlPullParser.START_TAG: // 标签开始（返回标签名称getname() 值为2）
                    // The tests are separate ifs, not an else-if chain, but at most one fires per
                    // start tag. After nextText the parser stands on that element's end tag, whose
                    // getName() is the same name, so every later comparison fails. return_code is
                    // read and thrown away, which only moves the parser past its text.
                    if ("return_code".equals(pullParser.getName())) {
                        pullParser.nextText();
                    }
                    if ("appid".equals(pullParser.getName())) {
                        payBean.setAppid(pullParser.nextText());//next()执行完后再向下面继续生成对象属性
                    }
                    if ("timestamp".equals(pullParser.getName())) {
                        payBean.setTimestamp(pullParser.nextText());
                    }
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
            // This single advance also steps past the end tag that nextText left the parser on.
            // TEXT and END_TAG events need no work of their own because every value has already
            // been taken at its start tag.
            eventType = pullParser.next();
        }
        return payBean;
    }

    /**
     * Reads return_code, code_url and out_trade_no into a new WechatQROrder with the same event
     * loop as Xml2WechatOrder. The caller keeps ownership of the stream, and parser or I/O errors
     * propagate.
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
                        // return_code is stored only when its text is exactly SUCCESS, compared
                        // case-sensitively. Any other value, such as FAIL or success, leaves that
                        // field at its default, so a caller can test this one field to tell a
                        // successful response. code_url and out_trade_no are copied whatever the
                        // code says.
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
     * Builds one PatientDepartmentBean per dept element. The code comes from the code attribute,
     * and the name and counts come from the DeptName, PatientNum, TotalBedNum and UsedBedNum
     * children. The bean whose code equals currentDeptCode is flagged. Empty input or a setInput
     * failure returns an empty list. An exception during the walk is printed, and the departments
     * closed before it are returned, so every return path yields a list.
     */
    public static List<PatientDepartmentBean> parserDepartList(String xmlStr, String currentDeptCode) {
        List<PatientDepartmentBean> departList = new ArrayList<PatientDepartmentBean>();
        PatientDepartmentBean departmentBean = null;
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        try {
            if (StringUtil.StringisEmpty(xmlStr)){
                return departList;
            }
            // getBytes() encodes with the platform default charset, which on Android is UTF-8,
            // matching the encoding passed to setInput. Non-ASCII department names therefore
            // survive the round trip from String to bytes and back.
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
                        // Child tags must sit inside a dept element. departmentBean stays null
                        // until the first dept start tag, so a DeptName before it throws a
                        // NullPointerException. The outer catch turns that into an early return of
                        // the departments closed so far.
                        if ("dept".equals(parser.getName())) {       //判断开始标签元素是否是dept
                            departmentBean = new PatientDepartmentBean();
                            departmentBean.setDepCode(parser.getAttributeValue(null, "code"));
                        } else if ("DeptName".equals(parser.getName())) {
                            // Uses next() plus getText() instead of nextText(). next() moves from
                            // the start tag onto its text, getText() reads it, and the loop's own
                            // next() then skips the end tag. An empty element such as
                            // <DeptName></DeptName> puts the parser straight on its end tag, where
                            // getText() returns null, so the name is stored as null.
                            eventType = parser.next();
                            departmentBean.setDepartmentName(parser.getText());
                        }else if ("PatientNum".equals(parser.getName())) {
                            eventType = parser.next();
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
                        if(parser.getName().equals("dept")){
                            //当前科室的判断
                            if (!StringUtil.StringisEmpty(currentDeptCode) && currentDeptCode.equals(departmentBean.getDepCode())){
                                departmentBean.setIsCurrentDepartment("1");
                            }
                            // A bean is appended at each closing dept tag. A new one is created at
                            // the next dept start, so the children of one department never write
                            // into a bean that is already in the list.
                            departList.add(departmentBean);
                        }
                        break;

                    default:
                        break;
                }
                // This one advance serves every event. Branches that already called next() for a
                // field rely on it to skip that field's end tag; without those extra calls, the
                // loop would visit the TEXT event and then the END_TAG event on its own.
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
        // Same walk as the two-argument overload, but it reads only the code attribute, DeptName
        // and PatientNum, and it marks no current department. TotalBedNum and UsedBedNum fall
        // through as unknown tags. Empty input or a setInput failure gives an empty list. A
        // failure part-way through returns the departments completed before it.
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

        // Collects the text of every div element in document order. tstStr must not be null,
        // because its getBytes call sits in a try that catches only XmlPullParserException, so a
        // NullPointerException there reaches the caller. Each collected text is also written to
        // the log.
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
                            // nextText expects the div to hold only text. A div that contains a
                            // child element makes nextText throw, and the outer catch then returns
                            // the texts gathered before that div.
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
        // Maps each operation element to a PatientOperationOrderBean, with one setter per
        // upper-case child tag from OPERATIONDATE through ASSISTANT2. Empty input or a setInput
        // failure returns an empty list. A failure during the walk is printed, and the operations
        // closed before it are returned.
        List<PatientOperationOrderBean> patientOpeationList = new ArrayList<PatientOperationOrderBean>();
        PatientOperationOrderBean patientOpeation = null;
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        try {
            if (StringUtil.StringisEmpty(patientOpeationXMLstr)) {
                return patientOpeationList;
            }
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
                        if ("operation".equals(parser.getName())) {       //判断开始标签元素是否是operation
                            patientOpeation = new PatientOperationOrderBean();
                        } else if ("OPERATIONDATE".equals(parser.getName())) {
                            // Every field uses next() plus getText(). An empty element leaves the
                            // parser on its end tag and stores null, so <PATIENTAGE></PATIENTAGE>
                            // gives a null age rather than "". A field tag before the first
                            // operation start meets a null bean, and the resulting exception ends
                            // the walk through the catch.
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
                        if(parser.getName().equals("operation")){
                            // The bean is appended at </operation> and replaced only at the next
                            // <operation>. Until then this variable still refers to the object
                            // already in the list.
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
        // Parses a patient list whose per-patient wrapper depends on type: 1 or 111 use patient, 2
        // uses Attention and 4 uses Marked. The list is created only at root, so a document
        // without a root element returns null even when it holds patients. Parser and I/O errors
        // also return null. Any other type never opens a bean, so the result is an empty list when
        // root is present.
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

                        String tagName = parser.getName();

                        // The wrapper check runs before the field chain and is not part of it. The
                        // wrapper of one type is just an unknown tag for another: with type 2, a
                        // patient element opens no bean, and its fields are dropped by the null
                        // checks below.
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

                        // root opens a fresh list. A second root start would replace that
                        // reference and lose the patients collected so far.
                        if ("root".equals(tagName)) {
                            list = new ArrayList<PatientBean>();
                        } else if ("BIRTHDAY".equals(tagName)) {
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
                                // Every occurrence of the character 床 is removed from the bed
                                // number, so 12床 is stored as 12. A value without that character
                                // is stored unchanged.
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
                            // Several tags use setters with different names: INPATIENTAREANO goes
                            // to setBqId, TUBEBEDDOCTOR to setBedDoctor and PATIENTMARK to
                            // setPatientmark. Search by tag, not by setter, when tracing where a
                            // value comes from.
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
                        // Each type closes only its own wrapper. A closed patient is added only if
                        // root has already created the list; otherwise it is discarded. bean is
                        // reset to null, so field tags between two wrappers are skipped by the
                        // null checks.
                        if (1 == type || 111 == type) {
                            if ("patient".equals(patientEndName)) {
                                if (list != null) {
                                    list.add(bean);
                                }
                                bean = null;
                            }
                        }else if (2 == type) {
                            if ("Attention".equals(patientEndName)) {
                                // For type 2, every listed patient ends with concerned set to "1",
                                // whatever CONCERNED text it carried. For example,
                                // <Attention><CONCERNED>0</CONCERNED></Attention> is stored with
                                // concerned "1". Type 4 does the same for the marked flag.
                                if (null != bean){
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
            LogUtil.info(e);
            return null;
        } catch (IOException e) {
            LogUtil.info(e);
            return null;
        }

        return list;
    }

    /**
     * 解析从接口获取的患者列表信息，每个record节点对应一个患者
     */
    public static List<PatientBean> parseXML2PatientBean02(String original) {

        // Builds patients from record elements under root. Unlike parseXML2PatientBean, it maps
        // BUSINESSTYPE into both treat type and state, reads DEPTCODE, BEGINTIME and ENDTIME, and
        // accepts both PATIENTNO and BUSINESNO as the patient number. It returns null when root is
        // missing or the parser or stream fails. Other exceptions, such as the one from a null
        // original, propagate to the caller.
        List<PatientBean> patientList = null;
        PatientBean patientBean = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(new ByteArrayInputStream(original.getBytes()), "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = xmlPullParser.getName();
                        // root is tested in its own if. The else-if chain below then runs on the
                        // same name and matches nothing, so root needs no branch there. A second
                        // root start would swap in a new list and drop the patients gathered so
                        // far.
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
                                // BUSINESSTYPE 2 keeps treat type 2 and sets state 0. Type 9 is
                                // rewritten to treat type 2 with state 1. Any other value is kept
                                // as the treat type and leaves the state unset. For example,
                                // <BUSINESSTYPE>9</BUSINESSTYPE> yields treatType 2 and
                                // patientState 1.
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

        // Same record walk as parseXML2PatientBean02, with extra fields: ORGCODE fills the
        // hospital and HEALTHCARD the health card, while INDATE and TIME write the same start and
        // end times as BEGINTIME and ENDTIME. DOCTORNAME is matched but not stored, and CONCERNED
        // is not read. It returns null when root is missing or parsing fails.
        List<PatientBean> patientList = null;
        PatientBean patientBean = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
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

        // Same walk with PATIENTLIST as the per-patient wrapper instead of record. The department
        // code is read from the tag spelled DPETCODE, so a DEPTCODE element is ignored here.
        // CONCERNED, ORGCODE, INDATE, TIME and HEALTHCARD are read, but DOCTORNAME and BUSINESNO
        // are not. Null is returned when root is missing or parsing fails.
        List<PatientBean> patientList = null;
        PatientBean patientBean = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(new ByteArrayInputStream(original.getBytes()), "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = xmlPullParser.getName();
                        if ("root".equals(startTag)) {
                            patientList = new ArrayList<PatientBean>();
                        }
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
                        // A patient closes at </PATIENTLIST>. One that closes before root has
                        // created the list is discarded, and the bean is cleared so tags between
                        // patients are ignored.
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
        // Fills one DoctorAdviceBean per response element. The field setters run without a null
        // check, so every field tag must sit inside a response; otherwise a NullPointerException
        // is thrown, and this method does not catch it. Only parser and I/O errors are caught, and
        // they produce a null result. The parse time is logged in milliseconds.
        List<DoctorAdviceBean> doctorAdviceBeanList = new ArrayList<>();
        DoctorAdviceBean doctorAdviceBean = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            // original must not be null: its getBytes call would throw a NullPointerException,
            // which neither catch below handles.
            xmlPullParser.setInput(new ByteArrayInputStream(original.getBytes()), "UTF-8");
            int eventType = xmlPullParser.getEventType();
            Long startTime = System.currentTimeMillis();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = xmlPullParser.getName();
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
                            // The bean is appended and cleared at </response>. A response with no
                            // known fields still adds a bean whose fields are all at their
                            // defaults.
                            doctorAdviceBeanList.add(doctorAdviceBean);
                            doctorAdviceBean = null;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            Long parseEndTime = System.currentTimeMillis();
            // Subtracting the two boxed Long values unboxes them, and appending "" turns the
            // millisecond difference into text, for example 12 for a twelve-millisecond parse.
            String time = parseEndTime - startTime + "";
            LogUtil.info("解析XML----parseXML2DoctorAdviceBean耗时：" + time);
            return doctorAdviceBeanList;
        } catch (XmlPullParserException e) {
            // A parser or I/O failure discards everything parsed so far and returns null. Callers
            // therefore need to tell null apart from an empty list, which means the document held
            // no response element.
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 解析获取到的患者医嘱信息，每个response节点对应一条医嘱
     */
    public static List<AdviceAllBean> parseXML2AdviceAllBean(String original) {
        // Maps each response element to an AdviceAllBean, renaming tags on the way: FORDERID
        // becomes the advice id, FDRUG_NAME the advice name, FORDER_CLASS the advice type,
        // FONCE_DOSE the dosage and FDRUG_AVGE the frequency. Parser and I/O errors return null. A
        // field tag before the first response throws a NullPointerException that this method does
        // not catch.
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
            return null;
        } catch (IOException e) {
            return null;
        }
        return adviceAllBeanList;
    }

    /**
     * 用Pull解析器解析用药医嘱
     * */
    public static List<Prescription> parseXML2PrescriptionAllBean(String result) {
        // Maps each response element to a Prescription. bean starts as a fresh object rather than
        // null, so field tags before the first response write into that throwaway object instead
        // of throwing. It reaches the list only if a </response> closes it. Parser and I/O errors
        // return null.
        List<Prescription> list = new ArrayList<Prescription>();
        Prescription bean = new Prescription();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = null;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if ("response".equals(tagName)) {
                            bean = new Prescription();
                        } else if ("ADDRESS".equals(tagName)) {
                            bean.setAddress(parser.nextText());
                        } else if ("AGE".equals(tagName)) {
                            bean.setAge(parser.nextText());
                        } else if ("AGENT_IDNO".equals(tagName)) {
                            bean.setAgent_idno(parser.nextText());
                        } else if ("AGENT_NAME".equals(tagName)) {
                            bean.setAgent_name(parser.nextText());
                        } else if ("ANAPHYLAXIS".equals(tagName)) {
                            bean.setAnaphylaxis(parser.nextText());
                        } else if ("BEGIN_DATE".equals(tagName)) {
                            bean.setBegin_date(parser.nextText());
                        } else if ("CLINIC_CODE".equals(tagName)) {
                            bean.setClinic_code(parser.nextText());
                        } else if ("DAYS".equals(tagName)) {
                            bean.setDays(parser.nextText());
                        } else if ("DEPT_CODE".equals(tagName)) {
                            bean.setDept_code(parser.nextText());
                        } else if ("DEPT_NAME".equals(tagName)) {
                            bean.setDept_name(parser.nextText());
                        } else if ("DIAGNOSIS".equals(tagName)) {
                            bean.setDiagnosis(parser.nextText());
                        } else if ("DOCTOR_CODE".equals(tagName)) {
                            bean.setDoctor_code(parser.nextText());
                        } else if ("DOCTOR_NAME".equals(tagName)) {
                            bean.setDoctor_name(parser.nextText());
                        } else if ("DOSE_ONCE".equals(tagName)) {
                            bean.setDose_once(parser.nextText());
                        } else if ("DOSE_UNIT".equals(tagName)) {
                            bean.setDose_unit(parser.nextText());
                        } else if ("DRUG_QUALITY".equals(tagName)) {
                            bean.setDrug_quality(parser.nextText());
                        } else if ("DRUG_SUM".equals(tagName)) {
                            bean.setDrug_sum(parser.nextText());
                        } else if ("FEXAM_PART".equals(tagName)) {
                            bean.setFexam_part(parser.nextText());
                        } else if ("FEXEC_DEPT".equals(tagName)) {
                            bean.setFexec_dept(parser.nextText());
                        } else if ("FSUB_DEPT".equals(tagName)) {
                            bean.setFsub_dept(parser.nextText());
                        } else if ("GENDER".equals(tagName)) {
                            bean.setGender(parser.nextText());
                        } else if ("GROUPID".equals(tagName)) {
                            bean.setGroupid(parser.nextText());
                        } else if ("IDNO".equals(tagName)) {
                            bean.setIdno(parser.nextText());
                        } else if ("ITEM_CODE".equals(tagName)) {
                            bean.setItem_code(parser.nextText());
                        } else if ("ITEM_NAME".equals(tagName)) {
                            bean.setItem_name(parser.nextText());
                        } else if ("LIMIT_FLAG".equals(tagName)) {
                            bean.setLimit_flag(parser.nextText());
                        } else if ("NAME".equals(tagName)) {
                            bean.setName(parser.nextText());
                        } else if ("OPERATE_DATE".equals(tagName)) {
                            bean.setOperate_date(parser.nextText());
                        } else if ("ORG_CODE".equals(tagName)) {
                            bean.setOrg_code(parser.nextText());
                        } else if ("PACK_QTY".equals(tagName)) {
                            bean.setPack_qty(parser.nextText());
                        } else if ("PAYKIND".equals(tagName)) {
                            bean.setPaykind(parser.nextText());
                        } else if ("PRICE_UNIT".equals(tagName)) {
                            bean.setPrice_unit(parser.nextText());
                        } else if ("QTY".equals(tagName)) {
                            bean.setQty(parser.nextText());
                        } else if ("QTY_UNIT".equals(tagName)) {
                            bean.setQty_unit(parser.nextText());
                        } else if ("RECIPE_AVGE".equals(tagName)) {
                            bean.setRecipe_avge(parser.nextText());
                        } else if ("RECIPE_AVGE_CODE".equals(tagName)) {
                            bean.setRecipe_avge_code(parser.nextText());
                        } else if ("RECIPE_DEPT".equals(tagName)) {
                            bean.setRecipe_dept(parser.nextText());
                        } else if ("RECIPE_NO".equals(tagName)) {
                            bean.setRecipe_no(parser.nextText());
                        } else if ("RECIPE_TYPE".equals(tagName)) {
                            bean.setRecipe_type(parser.nextText());
                        } else if ("REMARK".equals(tagName)) {
                            bean.setRemark(parser.nextText());
                        } else if ("SKIN_TEST".equals(tagName)) {
                            bean.setSkin_test(parser.nextText());
                        } else if ("TIMES".equals(tagName)) {
                            bean.setTimes(parser.nextText());
                        } else if ("TREAT_TYPE".equals(tagName)) {
                            bean.setTreat_type(parser.nextText());
                        } else if ("UNIT_PRICE".equals(tagName)) {
                            bean.setUnit_price(parser.nextText());
                        } else if ("URGENT_FLAG".equals(tagName)) {
                            bean.setUrgent_flag(parser.nextText());
                        } else if ("USE_NAME".equals(tagName)) {
                            bean.setUse_name(parser.nextText());
                        }

                        //小写标签的解析
                        //--> recipe_avge_code
                        //recipe_avge
                        //fsub_dept
                        else if("USE_NAME".equals(tagName)){
                            bean.setUse_name(parser.nextText());
                        } else if("recipe_avge_code".equals(tagName)){
                            bean.setRecipe_avge_code(parser.nextText());
                        }else if("recipe_avge".equals(tagName)){
                            bean.setRecipe_avge(parser.nextText());
                        }else if("fsub_dept".equals(tagName)){
                            bean.setFsub_dept(parser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        if ("response".equals(tagName)) {
                            list.add(bean);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return list;
    }

    /**
     * 用Pull解析器解析检验报告对象
     * */
    public static List<LisDataBean> parseXML2LisDataBean(String result) {
       // Returns the LisDataBean entries that getLisDataBean collects from response elements. If
       // the first pass throws anything, the raw text is passed through
       // FilterXMLUtil.filterIllegalityCharInLis and parsed again with the same parser. setInput
       // resets a pull parser, so one parser can serve both passes. A parser or I/O error in the
       // retry returns null.
       List<LisDataBean> list = new ArrayList<LisDataBean>();
       // bean is handed to the helper as null. The helper's assignments change only its own
       // parameter, so this variable stays null and serves only as the starting value.
       LisDataBean bean = null;
       XmlPullParser parser = Xml.newPullParser();
       try {
           //开始解析XML
           getLisDataBean(result,list,bean,parser);
       } catch (Exception e) {
           //解析失败，先过滤特殊字符后重新解析
           long start = System.currentTimeMillis() ;
           String tempStr = FilterXMLUtil.filterIllegalityCharInLis(result);
           long end = System.currentTimeMillis();
           // The list is cleared before the retry, so beans appended by the failed first pass do
           // not appear twice once the filtered text is parsed again.
           list.clear();
           long spendtime = end - start;
            try {
                //重新解析XML
                getLisDataBean(tempStr,list,bean,parser);
            }  catch (XmlPullParserException exception) {
                // Only parser and I/O errors of the retry become null. A NullPointerException from
                // a misplaced field in the filtered text still propagates to the caller.
                return null;
            }catch (IOException exception) {
                return null;
            }
       }
       return list;
    }

    /**
     * Walks the document once and appends each finished response bean to the caller's list. It
     * returns nothing and throws parser and I/O errors, so the caller decides whether to retry.
     * Because the list is filled in place, a failure part-way leaves the earlier entries in it,
     * which is why callers clear the list before a second pass.
     */
    private static void getLisDataBean(String result,List<LisDataBean> list,LisDataBean bean,XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
        int eventType = parser.getEventType();
        long start = System.currentTimeMillis();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = null;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if ("response".equals(tagName)) {
                        // A field tag before any response start meets a null bean and throws a
                        // NullPointerException. parseXML2LisDataBean catches every exception on
                        // the first pass, so this also leads to the filtered retry.
                        bean = new LisDataBean();
                    } else if ("FMPIID".equals(tagName)) {
                        bean.setMpiId(parser.nextText());
                    } else if ("FLABID".equals(tagName)) {
                        bean.setExamineId(parser.nextText());
                    } else if ("FEHRID".equals(tagName)) {
                        bean.setEhrId(parser.nextText());
                    } else if ("FDATA_TYPE".equals(tagName)) {
                        bean.setDataType(parser.nextText());
                    } else if ("FLAB_NAME".equals(tagName)) {
                        bean.setExamineName(parser.nextText());
                    } else if ("FREPORTTIME".equals(tagName)) {
                        bean.setReportTime(parser.nextText());
                    } else if ("FPATIENT_NAME".equals(tagName)) {
                        bean.setPatientName(parser.nextText());
                    } else if ("FLAB_ITEM_CH_NAME".equals(tagName)) {
                        bean.setItemChName(parser.nextText());
                    } else if ("FLAB_ITEM_CODE".equals(tagName)) {
                        bean.setItemCode(parser.nextText());
                    } else if ("FLAB_ITEM_EN_NAME".equals(tagName)) {
                        bean.setItemEnName(parser.nextText());
                    } else if ("FLAB_RESULT_CODE".equals(tagName)) {
                        bean.setResultCode(parser.nextText());
                    } else if ("FRESULT_REFERENCE".equals(tagName)) {
                        bean.setResultReference(parser.nextText());
                    } else if ("FRESULT_UNIT".equals(tagName)) {
                        bean.setResultUnit(parser.nextText());
                    } else if ("FRESULT_VALUE".equals(tagName)) {
                        // The parser has already decoded entities once, so these replacements
                        // decode a second level. For example, raw "&amp;lt;5" comes out of
                        // nextText as "&lt;5" and is stored as "<5". Because &amp; is replaced
                        // last, parsed text "&amp;lt;" becomes "&lt;" and is not turned into "<".
                        bean.setResultValue(parser.nextText()
                                .replaceAll("&lt;","<")
                                .replaceAll("&gt;",">")
                                .replaceAll("&amp;","&")
                                .replaceAll("&apos;","'"));
                        // trueValue starts as a copy of the already unescaped result value, so
                        // after parsing both fields hold the same text.
                        bean.setTrueValue(bean.getResultValue());
                    } else if ("FACT_SNO".equals(tagName)) {
                        bean.setHospitalSerialId(parser.nextText());
                    } else if ("ISEXCEPTION".equals(tagName)) {
                        bean.setIsException(parser.nextText());
                    } else if ("FSNO_HOSPITAL".equals(tagName)) {
                        bean.setHospitalId(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if ("response".equals(tagName)) {
                        // Only responses that carried an FLABID are kept. For example, a response
                        // with FLAB_NAME but no FLABID never reaches the list; its bean stays
                        // current until the next response start replaces it.
                        if (bean.getExamineId() != null) {
                            list.add(bean);
                            bean = null;
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        long end = System.currentTimeMillis();
        long spendtime = end - start;
        String spend = spendtime + "";
        LogUtil.info("解析XML----getLisDataBean耗时：" + spend);
    }

    /**
     * Single-pass helper for PACSDetailedBean records. Each response fills a bean through setters
     * named after the tags, and only records with an FEXAMID are appended to the caller's list.
     * Parser and I/O errors propagate so parseXML2PacsReportBean can clear the list and retry on
     * filtered text. A field outside a response meets the null bean and throws, which leads to the
     * same retry.
     */
    private static void getPacsReportBean(String result,List<PACSDetailedBean> list,PACSDetailedBean bean,XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");

        int eventType = parser.getEventType();
        long start = System.currentTimeMillis() ;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = null;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if ("response".equals(tagName)) {
                        bean = new PACSDetailedBean();
                    }else if ("FIN_DATE".equals(tagName)) {
                        bean.setFIN_DATE(parser.nextText());
                    } else if ("FEXAMID".equals(tagName)) {
                        bean.setFEXAMID(parser.nextText());
                    } else if ("FSUB_DOCTOR_NAME".equals(tagName)) {
                        bean.setFSUB_DOCTOR_NAME(parser.nextText());
                    } else if ("FSUB_DOCTOR_ID".equals(tagName)) {
                        bean.setFSUB_DOCTOR_ID(parser.nextText());
                    }else if ("FSUB_DEPT_NAME".equals(tagName)) {
                        bean.setFSUB_DEPT_NAME(parser.nextText());
                    } else if ("FSUB_DEPT_ID".equals(tagName)) {
                        bean.setFSUB_DEPT_ID(parser.nextText());
                    } else if ("FEXEC_DOCTOR_NAME".equals(tagName)) {
                        bean.setFEXEC_DOCTOR_NAME(parser.nextText());
                    } else if ("FEXEC_DOCTOR_ID".equals(tagName)) {
                        bean.setFEXEC_DOCTOR_ID(parser.nextText());
                    }  else if ("FEXAM_DEPT_CODE".equals(tagName)) {
                        bean.setFEXAM_DEPT_CODE(parser.nextText());
                    } else if ("FEXAM_DEPT".equals(tagName)) {
                        bean.setFEXAM_DEPT(parser.nextText());
                    } else if ("FVERIFY_TIME".equals(tagName)) {
                        bean.setFVERIFY_TIME(parser.nextText());
                    }  else if ("FVERIFY_DOCTOR_NAME".equals(tagName)) {
                        bean.setFVERIFY_DOCTOR_NAME(parser.nextText());
                    } else if ("FVERIFY_DOCTOR_ID".equals(tagName)) {
                        bean.setFVERIFY_DOCTOR_ID(parser.nextText());
                    }  else if ("FEXAMDESC".equals(tagName)) {
                        bean.setFEXAMDESC(parser.nextText());
                    }else if ("FEXAM_TIME".equals(tagName)) {
                        bean.setFEXAM_TIME(parser.nextText());
                    } else if ("FEXAM_RESULT_CODE".equals(tagName)) {
                        bean.setFEXAM_RESULT_CODE(parser.nextText());
                    } else if ("FIMAGE_DESC".equals(tagName)) {
                        bean.setFIMAGE_DESC(parser.nextText());
                    } else if ("FEXAM_REPORT_DATE".equals(tagName)) {
                        bean.setFEXAM_REPORT_DATE(parser.nextText());
                    } else if ("FEXAM_REPORTOR".equals(tagName)) {
                        bean.setFEXAM_REPORTOR(parser.nextText());
                    } else if ("FEXAM_REPORT_TIME".equals(tagName)) {
                        bean.setFEXAM_REPORT_TIME(parser.nextText());
                    } else if ("FEXAM_PART".equals(tagName)) {
                        bean.setFEXAM_PART(parser.nextText());
                    } else if ("FEXAM_MODALITY".equals(tagName)) {
                        bean.setFEXAM_MODALITY(parser.nextText());
                    } else if ("FEXAM_METHOD".equals(tagName)) {
                        bean.setFEXAM_METHOD(parser.nextText());
                    } else if ("FEXAM_KIND".equals(tagName)) {
                        bean.setFEXAM_KIND(parser.nextText());
                    }  else if ("FEXAM_EMERGENT".equals(tagName)) {
                        bean.setFEXAM_EMERGENT(parser.nextText());
                    } else if ("FSTATUS".equals(tagName)) {
                        bean.setFSTATUS(parser.nextText());
                    } else if("NAME".equals(tagName)){
                        bean.setNAME(parser.nextText());
                    } else if("IDNO".equals(tagName)){
                        bean.setIDNO(parser.nextText());
                    } else if("PHONENO".equals(tagName)){
                        bean.setPHONENO(parser.nextText());
                    } else if("GENDER".equals(tagName)){
                        bean.setGENDER(parser.nextText());
                    } else if("AGE".equals(tagName)){
                        bean.setAGE(parser.nextText());
                    } else if("PATIENT_UID".equals(tagName)){
                        bean.setPATIENT_UID(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if ("response".equals(tagName)) {
                        // A response without FEXAMID is not added. Its bean stays current until
                        // the next response start replaces it, so a later response never inherits
                        // its fields.
                        if(bean.getFEXAMID() != null){
                            list.add(bean);
                            bean = null;
                        }

                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        long end = System.currentTimeMillis();
        long spendtime = end - start;
        String spend = spendtime + "";
        LogUtil.info("解析XML----getPacsReportBean耗时：" + spend);
    }

    /**
     * 用Pull解析器解析电子病历
     * */
    public static List<EmrBean> parseXML2EMRBean(String result) {
        // Collects EmrBean records through getEMRBean using the same clear, filter and retry steps
        // as parseXML2LisDataBean. Any exception from the first pass triggers one retry on text
        // passed through FilterXMLUtil.filterIllegalityCharInLis. A parser or I/O failure in that
        // retry returns null.
        List<EmrBean> list = new ArrayList<EmrBean>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            getEMRBean(result,list,parser);
        } catch (Exception e) {
            //解析失败，先过滤特殊字符后重新解析
            String tempStr = FilterXMLUtil.filterIllegalityCharInLis(result);
            list.clear();
            try {
                //重新解析XML
                getEMRBean(tempStr,list,parser);
            }  catch (XmlPullParserException exception) {
                return null;
            }catch (IOException exception) {
                return null;
            }
        }

        return list;
    }

    /**
     * Returns the EMRCONTENT text from getNewEmr, with the KEYWORDS text appended when there is
     * any. getNewEmr reports failure by returning null instead of throwing, so this method turns a
     * null result for non-empty input into an exception to reach the filtered retry. Empty input
     * yields null with no retry. A null or an exception from the retry is returned as null.
     */
    public static String parseXML2NewEMRBean(String result) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            String emr = getNewEmr(result,parser);
            // For example, input that does not parse makes getNewEmr return null. Because that
            // input is not empty, this throw sends control to the catch, and the filtered text is
            // parsed once more.
            if (emr == null && !StringUtil.StringisEmpty(result)) {
                throw new XmlPullParserException("解析失败");
            }
            // result now holds the parsed content instead of the raw input. The catch still
            // filters the raw input, because the only throws happen before this assignment.
            result= emr;

        } catch (Exception e) {
            //解析失败，先过滤特殊字符后重新解析
            String tempStr = FilterXMLUtil.filterIllegalityCharInLis(result);
            try {
                //重新解析XML
                result= getNewEmr(tempStr, parser);
            }  catch (Exception exception) {
                return null;
            }
        }

        return result;
    }


    /**
     * 用Pull解析器解析电子病历列表
     * */
    public static List<EmrListBean> parseXML2EMRListBean(String result) {
        // Collects EmrListBean entries from record elements through getEMRListBean. It retries
        // once on filtered text after any exception in the first pass, and returns null if the
        // retry hits a parser or I/O error.
        List<EmrListBean> list = new ArrayList<EmrListBean>();
        EmrListBean bean = null ;
        XmlPullParser parser = Xml.newPullParser();
        try {
           getEMRListBean(result,list,bean,parser);
        } catch (Exception e) {
            //解析失败，先过滤特殊字符后重新解析
            String tempStr = FilterXMLUtil.filterIllegalityCharInLis(result);
            list.clear();
            try {
                //重新解析XML
                getEMRListBean(tempStr,list,bean,parser);
            }  catch (XmlPullParserException exception) {
                return null;
            }catch (IOException exception) {
                return null;
            }
        }

        return list;
    }

    /**
     * Appends one EmrListBean per record that has an EMRID; records without one are skipped. Field
     * tags need an open record, or the null bean throws and the caller retries on filtered text.
     * The elapsed time is logged under the getEMRBean label, the same text the EmrBean helper
     * uses.
     */
    private static void getEMRListBean(String result, List<EmrListBean> list, EmrListBean bean, XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");

        int eventType = parser.getEventType();
        long start = System.currentTimeMillis() ;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = null;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if ("record".equals(tagName)) {
                        bean = new EmrListBean();
                    } else if ("EMRID".equals(tagName)) {
                        bean.setEMRID(parser.nextText());
                    } else if ("CREATETIME".equals(tagName)) {
                        bean.setCREATETIME(parser.nextText());
                    } else if ("CREATOR".equals(tagName)) {
                        bean.setCREATOR(parser.nextText());
                    } else if ("EMRNAME".equals(tagName)) {
                        bean.setEMRNAME(parser.nextText());
                    } else if ("MODIFYTIME".equals(tagName)) {
                        bean.setMODIFYTIME(parser.nextText());
                    } else if ("GROUPNAME".equals(tagName)) {
                        bean.setGROUPNAME(parser.nextText());
                    } else if ("GROUPID".equals(tagName)) {
                        bean.setGROUPID(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if ("record".equals(tagName)) {
                        if(bean.getEMRID() != null){
                            list.add(bean);
                            bean = null;
                        }

                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        long end = System.currentTimeMillis();
        long spendtime = end - start;
        String spend = spendtime + "";
        LogUtil.info("解析XML----getEMRBean耗时：" + spend);
    }

    /**
     * Reads EMR records from an XML string with an XmlPullParser and fills an
     * EmrBean for each response element, adding it to the supplied list when
     * its CDATYPE is set.
     */
    private static void getEMRBean(String xml, List<EmrBean> list, XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException {
        xmlPullParser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
        int eventType = xmlPullParser.getEventType();
        long startTime = System.currentTimeMillis();

        // bean is local here, unlike the helpers that receive one as a parameter. Every field
        // branch checks it for null, so field tags outside a response are skipped instead of
        // throwing. Any tag missing from a response leaves that EmrBean field at its default.
        EmrBean bean = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = xmlPullParser.getName();
                    if ("response".equals(tagName)) {
                        bean = new EmrBean();
                    } else if ("CDATYPE".equals(tagName)) {
                        if (bean != null)
                            bean.setCdatype(xmlPullParser.nextText());
                    } else if ("FEMR_CONTENT".equals(tagName)) {
                        if (bean != null)
                            bean.setFemr_content(xmlPullParser.nextText());
                    } else if ("FIN_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFin_date(xmlPullParser.nextText());
                    } else if ("FRECORD_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFrecord_date(xmlPullParser.nextText());
                    } else if ("F_EPRESENTOR".equals(tagName)) {
                        if (bean != null)
                            bean.setF_epresentor(xmlPullParser.nextText());
                    } else if ("FCHIEF_COMPLAINT".equals(tagName)) {
                        if (bean != null)
                            bean.setFchief_complaint(xmlPullParser.nextText());
                    } else if ("FCURRENT_MEDICAL_HISTORY".equals(tagName)) {
                        if (bean != null)
                            bean.setFcurrent_medical_history(xmlPullParser.nextText());
                    } else if ("FPAST_HISTORY".equals(tagName)) {
                        if (bean != null)
                            bean.setFpast_history(xmlPullParser.nextText());
                    } else if ("FPERSONAL_HISTORY".equals(tagName)) {
                        if (bean != null)
                            bean.setFpersonal_history(xmlPullParser.nextText());
                    } else if ("FOBSTETRICAL_HISTORY".equals(tagName)) {
                        if (bean != null)
                            bean.setFobstetrical_history(xmlPullParser.nextText());
                    } else if ("FMENSTRUAL_HISTORY".equals(tagName)) {
                        if (bean != null)
                            bean.setFmenstrual_history(xmlPullParser.nextText());
                    } else if ("FFAMILY_HISTORY".equals(tagName)) {
                        if (bean != null)
                            bean.setFfamily_history(xmlPullParser.nextText());
                    } else if ("FINITIAL_DIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFinitial_diagnosis(xmlPullParser.nextText());
                    } else if ("FTIMES_HOSPITALIZATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFtimes_hospitalization(xmlPullParser.nextText());
                    } else if ("FBODY_TEMPERATURE".equals(tagName)) {
                        if (bean != null)
                            bean.setFbody_temperature(xmlPullParser.nextText());
                    } else if ("FPULSE".equals(tagName)) {
                        if (bean != null)
                            bean.setFpulse(xmlPullParser.nextText());
                    } else if ("FBREATHING".equals(tagName)) {
                        if (bean != null)
                            bean.setFbreathing(xmlPullParser.nextText());
                    } else if ("FBLOOD_PRESSURE".equals(tagName)) {
                        if (bean != null)
                            bean.setFblood_pressure(xmlPullParser.nextText());
                    } else if ("FGENERAL_INFO".equals(tagName)) {
                        if (bean != null)
                            bean.setFgeneral_info(xmlPullParser.nextText());
                    } else if ("FSKIN".equals(tagName)) {
                        if (bean != null)
                            bean.setFskin(xmlPullParser.nextText());
                    } else if ("FMUCOSAL".equals(tagName)) {
                        if (bean != null)
                            bean.setFmucosal(xmlPullParser.nextText());
                    } else if ("FLYMPH_NODES".equals(tagName)) {
                        if (bean != null)
                            bean.setFlymph_nodes(xmlPullParser.nextText());
                    } else if ("FHEAD".equals(tagName)) {
                        if (bean != null)
                            bean.setFhead(xmlPullParser.nextText());
                    } else if ("FNECK".equals(tagName)) {
                        if (bean != null)
                            bean.setFneck(xmlPullParser.nextText());
                    } else if ("FCHEST".equals(tagName)) {
                        if (bean != null)
                            bean.setFchest(xmlPullParser.nextText());
                    } else if ("FABDOMEN".equals(tagName)) {
                        if (bean != null)
                            bean.setFabdomen(xmlPullParser.nextText());
                    } else if ("FRECTUM_ANUS".equals(tagName)) {
                        if (bean != null)
                            bean.setFrectum_anus(xmlPullParser.nextText());
                    } else if ("FEXTERNAL_GENITALIA".equals(tagName)) {
                        if (bean != null)
                            bean.setFexternal_genitalia(xmlPullParser.nextText());
                    } else if ("FSPINE".equals(tagName)) {
                        if (bean != null)
                            bean.setFspine(xmlPullParser.nextText());
                    } else if ("FARMS_LEGS".equals(tagName)) {
                        if (bean != null)
                            bean.setFarms_legs(xmlPullParser.nextText());
                    } else if ("FNERVOUS_SYSTEM".equals(tagName)) {
                        if (bean != null)
                            bean.setFnervous_system(xmlPullParser.nextText());
                    } else if ("FEMR_CONTENT_BODY".equals(tagName)) {
                        if (bean != null)
                            bean.setFemr_content_body(xmlPullParser.nextText());
                    } else if ("FADMIT_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFadmit_date(xmlPullParser.nextText());
                    } else if ("FDISCHARGE_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFdischarge_date(xmlPullParser.nextText());
                    } else if ("FCHIEF_COMPLIANT".equals(tagName)) {
                        // FCHIEF_COMPLIANT and FCHIEF_COMPLAINT are distinct tags with distinct
                        // setters, as are FADMIT_DES and FADMIT_DESC, FDISCHARGE_DES and
                        // FDISCHARGE_DESC, and FDOCTOR and FDORCTOR. A document that uses one
                        // spelling fills only the matching field, and the other stays at its
                        // default.
                        if (bean != null)
                            bean.setFchief_compliant(xmlPullParser.nextText());
                    } else if ("FADMIT_DES".equals(tagName)) {
                        if (bean != null)
                            bean.setFadmit_des(xmlPullParser.nextText());
                    } else if ("FADMIT_DIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFadmit_diagnosis(xmlPullParser.nextText());
                    } else if ("FMEDICAL_PROCESS".equals(tagName)) {
                        if (bean != null)
                            bean.setFmedical_process(xmlPullParser.nextText());
                    } else if ("FDISCHARGE_DES".equals(tagName)) {
                        if (bean != null)
                            bean.setFdischarge_des(xmlPullParser.nextText());
                    } else if ("FDISCHARGE_DIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFdischarge_diagnosis(xmlPullParser.nextText());
                    } else if ("FDISCHARGE_ORDER".equals(tagName)) {
                        if (bean != null)
                            bean.setFdischarge_order(xmlPullParser.nextText());
                    } else if ("FDOCTOR_NAME".equals(tagName)) {
                        if (bean != null)
                            bean.setFdoctor_name(xmlPullParser.nextText());
                    } else if ("FDEATH_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFdeath_date(xmlPullParser.nextText());
                    } else if ("FDEATH_REASON".equals(tagName)) {
                        if (bean != null)
                            bean.setFdeath_reason(xmlPullParser.nextText());
                    } else if ("FDEATH_DIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFdeath_diagnosis(xmlPullParser.nextText());
                    } else if ("FMAIN_CAUSE".equals(tagName)) {
                        if (bean != null)
                            bean.setFmain_cause(xmlPullParser.nextText());
                    } else if ("FMEDICAL_FEATURE".equals(tagName)) {
                        if (bean != null)
                            bean.setFmedical_feature(xmlPullParser.nextText());
                    } else if ("FDIAGNOSTIC_BASIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFdiagnostic_basis(xmlPullParser.nextText());
                    } else if ("FDIFFERENTIAL_DIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFdifferential_diagnosis(xmlPullParser.nextText());
                    } else if ("FMEDICAL_DISCUSS".equals(tagName)) {
                        if (bean != null)
                            bean.setFmedical_discuss(xmlPullParser.nextText());
                    } else if ("FRECORD_CONTENT".equals(tagName)) {
                        if (bean != null)
                            bean.setFrecord_content(xmlPullParser.nextText());
                    } else if ("ROUND_TYPE".equals(tagName)) {
                        if (bean != null)
                            bean.setRound_type(xmlPullParser.nextText());
                    } else if ("ROUND_TYPE_NAME".equals(tagName)) {
                        if (bean != null)
                            bean.setRound_type_name(xmlPullParser.nextText());
                    } else if ("FDISCUSS_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFdiscuss_date(xmlPullParser.nextText());
                    } else if ("FCOMPERE".equals(tagName)) {
                        if (bean != null)
                            bean.setFcompere(xmlPullParser.nextText());
                    } else if ("FPARTICIPANT".equals(tagName)) {
                        if (bean != null)
                            bean.setFparticipant(xmlPullParser.nextText());
                    } else if ("FPROFESSIONAL_TECHNICIANS".equals(tagName)) {
                        if (bean != null)
                            bean.setFprofessional_technicians(xmlPullParser.nextText());
                    } else if ("FSUGGESTION".equals(tagName)) {
                        if (bean != null)
                            bean.setFsuggestion(xmlPullParser.nextText());
                    } else if ("FSHIFT_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFshift_date(xmlPullParser.nextText());
                    } else if ("FNAME".equals(tagName)) {
                        if (bean != null)
                            bean.setFname(xmlPullParser.nextText());
                    } else if ("FSEX".equals(tagName)) {
                        if (bean != null)
                            bean.setFsex(xmlPullParser.nextText());
                    } else if ("FAGE".equals(tagName)) {
                        if (bean != null)
                            bean.setFage(xmlPullParser.nextText());
                    } else if ("FCURRENT_DES".equals(tagName)) {
                        if (bean != null)
                            bean.setFcurrent_des(xmlPullParser.nextText());
                    } else if ("FCURRENT_DIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFcurrent_diagnosis(xmlPullParser.nextText());
                    } else if ("FNOTICE".equals(tagName)) {
                        if (bean != null)
                            bean.setFnotice(xmlPullParser.nextText());
                    } else if ("FMEDICAL_PLAN".equals(tagName)) {
                        if (bean != null)
                            bean.setFmedical_plan(xmlPullParser.nextText());
                    } else if ("FTYPE".equals(tagName)) {
                        if (bean != null)
                            bean.setFtype(xmlPullParser.nextText());
                    } else if ("FTRANSFER_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFtransfer_date(xmlPullParser.nextText());
                    } else if ("FSITUATION_CHANGES".equals(tagName)) {
                        if (bean != null)
                            bean.setFsituation_changes(xmlPullParser.nextText());
                    } else if ("FRESCUING_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFrescuing_date(xmlPullParser.nextText());
                    } else if ("FRESCUING_METHOD".equals(tagName)) {
                        if (bean != null)
                            bean.setFrescuing_method(xmlPullParser.nextText());
                    } else if ("FCONSULT_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFconsult_date(xmlPullParser.nextText());
                    } else if ("FAPPLY_CONSULT_REASON".equals(tagName)) {
                        if (bean != null)
                            bean.setFapply_consult_reason(xmlPullParser.nextText());
                    } else if ("FAPPLY_CONSULT_AIM".equals(tagName)) {
                        if (bean != null)
                            bean.setFapply_consult_aim(xmlPullParser.nextText());
                    } else if ("FAPPLICANT".equals(tagName)) {
                        if (bean != null)
                            bean.setFapplicant(xmlPullParser.nextText());
                    } else if ("FCONSULT_SUGGESTION".equals(tagName)) {
                        if (bean != null)
                            bean.setFconsult_suggestion(xmlPullParser.nextText());
                    } else if ("FCONSULTANT".equals(tagName)) {
                        if (bean != null)
                            bean.setFconsultant(xmlPullParser.nextText());
                    } else if ("FCONSULTANT_DEPT".equals(tagName)) {
                        if (bean != null)
                            bean.setFconsultant_dept(xmlPullParser.nextText());
                    } else if ("FILLNESS_STATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFillness_state(xmlPullParser.nextText());
                    } else if ("FDIAGNOSIS".equals(tagName)) {
                        if (bean != null)
                            bean.setFdiagnosis(xmlPullParser.nextText());
                    } else if ("FOPERATION_INDICATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_indication(xmlPullParser.nextText());
                    } else if ("FOPERATION_NAME".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_name(xmlPullParser.nextText());
                    } else if ("FOPERATION_METHOD".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_method(xmlPullParser.nextText());
                    } else if ("FANESTHESIA_WAY".equals(tagName)) {
                        if (bean != null)
                            bean.setFanesthesia_way(xmlPullParser.nextText());
                    } else if ("FATTENTIONS".equals(tagName)) {
                        if (bean != null)
                            bean.setFattentions(xmlPullParser.nextText());
                    } else if ("FRECORDOR".equals(tagName)) {
                        if (bean != null)
                            bean.setFrecordor(xmlPullParser.nextText());
                    } else if ("FPATIENT_STATUS".equals(tagName)) {
                        if (bean != null)
                            bean.setFpatient_status(xmlPullParser.nextText());
                    } else if ("FDRUG_BEFORE_ANESTHESIA".equals(tagName)) {
                        if (bean != null)
                            bean.setFdrug_before_anesthesia(xmlPullParser.nextText());
                    } else if ("FDIAGNOSIS_BEFORE_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFdiagnosis_before_operation(xmlPullParser.nextText());
                    } else if ("FDIAGNOSIS_OPERATING".equals(tagName)) {
                        if (bean != null)
                            bean.setFdiagnosis_operating(xmlPullParser.nextText());
                    } else if ("FWAY_ANESTHESIA".equals(tagName)) {
                        if (bean != null)
                            bean.setFway_anesthesia(xmlPullParser.nextText());
                    } else if ("FDRUG_IN_ANESTHESIA".equals(tagName)) {
                        if (bean != null)
                            bean.setFdrug_in_anesthesia(xmlPullParser.nextText());
                    } else if ("FOPERATION_TIME".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_time(xmlPullParser.nextText());
                    } else if ("FOPERATION_BEGIN_TIME".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_begin_time(xmlPullParser.nextText());
                    } else if ("FOPERATION_END_TIME".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_end_time(xmlPullParser.nextText());
                    } else if ("FANESTHESIA_DOCTOR".equals(tagName)) {
                        if (bean != null)
                            bean.setFanesthesia_doctor(xmlPullParser.nextText());
                    } else if ("FDEPT".equals(tagName)) {
                        if (bean != null)
                            bean.setFdept(xmlPullParser.nextText());
                    } else if ("FROOM".equals(tagName)) {
                        if (bean != null)
                            bean.setFroom(xmlPullParser.nextText());
                    } else if ("FBED_NUMBER".equals(tagName)) {
                        if (bean != null)
                            bean.setFbed_number(xmlPullParser.nextText());
                    } else if ("FIN_SNO".equals(tagName)) {
                        if (bean != null)
                            bean.setFin_sno(xmlPullParser.nextText());
                    } else if ("FOPERATION_DOCTOR".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_doctor(xmlPullParser.nextText());
                    } else if ("FASSISTANT".equals(tagName)) {
                        if (bean != null)
                            bean.setFassistant(xmlPullParser.nextText());
                    } else if ("FDRUG_IN_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFdrug_in_operation(xmlPullParser.nextText());
                    } else if ("FOPERATION_PROCESS".equals(tagName)) {
                        if (bean != null)
                            bean.setFoperation_process(xmlPullParser.nextText());
                    } else if ("FNURSE_IN_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFnurse_in_operation(xmlPullParser.nextText());
                    } else if ("FRECORD_TEXT".equals(tagName)) {
                        if (bean != null)
                            bean.setFrecord_text(xmlPullParser.nextText());
                    } else if ("FTOUR_NURSE".equals(tagName)) {
                        if (bean != null)
                            bean.setFtour_nurse(xmlPullParser.nextText());
                    } else if ("FAPPLIANCE_NURSE".equals(tagName)) {
                        if (bean != null)
                            bean.setFappliance_nurse(xmlPullParser.nextText());
                    } else if ("FWAY_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFway_operation(xmlPullParser.nextText());
                    } else if ("FMEASURE_AFTER_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFmeasure_after_operation(xmlPullParser.nextText());
                    } else if ("FITEMS_AFTER_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFitems_after_operation(xmlPullParser.nextText());
                    } else if ("FRISK_OPERATION".equals(tagName)) {
                        if (bean != null)
                            bean.setFrisk_operation(xmlPullParser.nextText());
                    } else if ("FPATIENT_NAME".equals(tagName)) {
                        if (bean != null)
                            bean.setFpatient_name(xmlPullParser.nextText());
                    } else if ("FDOCTOR".equals(tagName)) {
                        if (bean != null)
                            bean.setFdoctor(xmlPullParser.nextText());
                    } else if ("FITEM_NAME".equals(tagName)) {
                        if (bean != null)
                            bean.setFitem_name(xmlPullParser.nextText());
                    } else if ("FPURPOSE".equals(tagName)) {
                        if (bean != null)
                            bean.setFpurpose(xmlPullParser.nextText());
                    } else if ("FRISK_DESC".equals(tagName)) {
                        if (bean != null)
                            bean.setFrisk_desc(xmlPullParser.nextText());
                    } else if ("FADMIT_DESC".equals(tagName)) {
                        if (bean != null)
                            bean.setFadmit_desc(xmlPullParser.nextText());
                    } else if ("FDISCHARGE_DESC".equals(tagName)) {
                        if (bean != null)
                            bean.setFdischarge_desc(xmlPullParser.nextText());
                    } else if ("FDORCTOR".equals(tagName)) {
                        if (bean != null)
                            bean.setFdorctor(xmlPullParser.nextText());
                    } else if ("FORDER_CONTENT".equals(tagName)) {
                        if (bean != null)
                            bean.setForder_content(xmlPullParser.nextText());
                    } else if ("FEXEC_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFexec_date(xmlPullParser.nextText());
                    } else if ("FEXEC_NURSER".equals(tagName)) {
                        if (bean != null)
                            bean.setFexec_nurser(xmlPullParser.nextText());
                    } else if ("FPAGE".equals(tagName)) {
                        if (bean != null)
                            bean.setFpage(xmlPullParser.nextText());
                    } else if ("FORDER_BEGIN_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setForder_begin_date(xmlPullParser.nextText());
                    } else if ("FORDER_END_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setForder_end_date(xmlPullParser.nextText());
                    } else if ("FEXAM_ITEM".equals(tagName)) {
                        if (bean != null)
                            bean.setFexam_item(xmlPullParser.nextText());
                    } else if ("FEXAM_RESULT".equals(tagName)) {
                        if (bean != null)
                            bean.setFexam_result(xmlPullParser.nextText());
                    } else if ("FEXAM_DATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFexam_date(xmlPullParser.nextText());
                    } else if ("FREPORTOR".equals(tagName)) {
                        if (bean != null)
                            bean.setFreportor(xmlPullParser.nextText());
                    } else if ("FTIMES_DEFECATE".equals(tagName)) {
                        if (bean != null)
                            bean.setFtimes_defecate(xmlPullParser.nextText());
                    } else if ("FINOUTPUT_BODY_FLUID".equals(tagName)) {
                        if (bean != null)
                            bean.setFinoutput_body_fluid(xmlPullParser.nextText());
                    } else if ("FWEIGHT".equals(tagName)) {
                        if (bean != null)
                            bean.setFweight(xmlPullParser.nextText());
                    } else if ("FIN_WEEKS".equals(tagName)) {
                        if (bean != null)
                            bean.setFin_weeks(xmlPullParser.nextText());
                    } else if ("FILLNESS_STATUS".equals(tagName)) {
                        if (bean != null)
                            bean.setFillness_status(xmlPullParser.nextText());
                    } else if ("FNURSE_METHOD".equals(tagName)) {
                        if (bean != null)
                            bean.setFnurse_method(xmlPullParser.nextText());
                    } else if ("FNURSE_EFFECT".equals(tagName)) {
                        if (bean != null)
                            bean.setFnurse_effect(xmlPullParser.nextText());
                    } else if ("FNURSER".equals(tagName)) {
                        if (bean != null)
                            bean.setFnurser(xmlPullParser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("response".equals(xmlPullParser.getName())) {
                        // A response is kept only if it carried CDATYPE. For example,
                        // <response><FNAME>x</FNAME></response> adds nothing. The dropped bean
                        // stays current until the next response start replaces it.
                        if (bean != null && bean.getCdatype() != null) {
                            list.add(bean);
                            bean = null;
                        }
                    }
                    break;
            }
            eventType = xmlPullParser.next();// 进入下一个元素
        }

        long endTime = System.currentTimeMillis();
        String useTime = "" + (endTime - startTime);
        LogUtil.info("解析XML----getEMRBean耗时：" + useTime);
    }

    /**
     * 解析病人基本信息
     */
    public static PatientInfoBean parseXML2PatientInfoBean(String xml) {
        // Returns a single PatientInfoBean. The first pass and, after any exception, a pass over
        // filtered text both go through getPatientInfoBean; a parser or I/O error in the retry
        // returns null. If the first pass throws, the assignment never completes, so the retry
        // starts from the initial empty bean rather than from a half-filled one.
        PatientInfoBean patientInfoBean = new PatientInfoBean();
        XmlPullParser parser = Xml.newPullParser();
        //使用android.util.Xml创建一个xmlpull解析器

        try {
            patientInfoBean = getPatientInfoBean(xml, patientInfoBean, parser);
        } catch (Exception e) {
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
     * Handles only start tags. Each response start replaces the bean with a new one, and field
     * tags write into whichever bean is current, so the result is the last response with its own
     * fields only. Field tags before any response write into the bean passed in, which keeps them
     * only if no response follows. Parser and I/O errors propagate to the caller's retry logic.
     */
    private static PatientInfoBean getPatientInfoBean(String xml, PatientInfoBean patientInfoBean, XmlPullParser parser) throws XmlPullParserException, IOException {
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
                        patientInfoBean = new PatientInfoBean();
                    } else if ("NAME".equals(name)) {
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
        String useTime = (endTime - startTime) + "";
        LogUtil.info("解析XML----getPatientInfoBean耗时：" + useTime);
        return patientInfoBean;
    }

    /**
     * 解析Pacs简要信息
     */
    public static List<PacsSummaryBean> parseXML2PacsSummaryBean(String xml) {
        List<PacsSummaryBean> list = new ArrayList<PacsSummaryBean>();
        PacsSummaryBean pacsSummaryBean = null;
        XmlPullParser parser = Xml.newPullParser(); //使用android.util.Xml创建一个xmlpull解析器

        try {
            // The helper fills the list in place and returns nothing. The bean argument is always
            // null here, and beans the helper creates never reach this method. Entries added
            // before a failed first pass are cleared before the retry runs.
            getPacsSummaryBean(xml, list, pacsSummaryBean, parser);
        } catch (Exception e) {
            String xmlnew = FilterXMLUtil.filterIllegalityCharInLis(xml);
            list.clear();
            try {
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
     * Appends one PacsSummaryBean per response that has an FEXAMID, mapping the F-prefixed tags to
     * readable setters, for example FIN_DATE to setInDate and FEXAM_REPORTOR to setExamReportor.
     * Field tags outside a response meet a null bean and throw, which the caller treats as a
     * failed first pass.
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
                        // Reassigning the parameter creates the bean for this response only; the
                        // caller's variable is not affected.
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
                // The name is compared before the bean is read, so end tags other than response
                // never touch the bean, which may be null between responses. At </response> the
                // bean exists, because that response's start tag created it.
                case XmlPullParser.END_TAG:
                    //结束一条记录，有检查号时加入列表
                    if (endNodeTag.equals(parser.getName()) && pacsSummaryBean.getExamineId() != null) {
                        list.add(pacsSummaryBean);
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
        // Fills PACSDetailedBean entries through getPacsReportBean. After any exception in the
        // first pass it clears the list and retries on filtered text. A parser or I/O error in the
        // retry returns null.
        List<PACSDetailedBean > list = new ArrayList<PACSDetailedBean>();
        PACSDetailedBean pacsDetailedBean = null;
        XmlPullParser parser = Xml.newPullParser(); //使用android.util.Xml创建一个xmlpull解析器

        try {
            getPacsReportBean(xml, list, pacsDetailedBean, parser);
        } catch (Exception e) {
            String xmlnew = FilterXMLUtil.filterIllegalityCharInLis(xml);
            list.clear();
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

        // Reads a single patient under root with a parser from XmlPullParserFactory rather than
        // android.util.Xml. Any exception, including one from a null input or from a field before
        // root, is printed, and the bean built so far is returned; that is null if root was never
        // reached. Two values change meaning on the way: PATIENTSTARTTIME is stored as the
        // on-hospital days and TREATTYPE as the patient state.
        PatientBean patientBean = null;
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
                        if ("root".equals(startTag)) {
                            patientBean = new PatientBean();
                        } else if ("AGE".equals(startTag)) {
                            // next() plus getText() reads the value. An empty element leaves the
                            // parser on its end tag, so the field is stored as null, and the
                            // loop's next() then skips that end tag.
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
            // Closing a ByteArrayInputStream has no effect, so skipping this call on the exception
            // path holds nothing open.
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
        // Reads one DicomViewAroundParam from the ImageParam element and its children. Empty input
        // returns null without parsing. Errors are printed, and the partly filled object is
        // returned, or null if ImageParam never appeared. Children that come before ImageParam
        // meet the null object and end the walk the same way.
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
                            dParam = new DicomViewAroundParam();
                        } else if("PatientName".equals(startTag)) {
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
                            // PatientPosition is not stored raw. Its text goes through
                            // StringUtil.getDicomViewDirection, and the bean keeps the converted
                            // value.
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

    /**
     * 接收的数据是URecord
     */
    public static List<URecord> parserUrecordresult(String result) {
        // Removes every occurrence of the four characters /r/n written with forward slashes.
        // Actual carriage returns and line feeds are left for the parser. result must not be null,
        // because this call runs before the empty check and outside the try.
        String xml = result.replace("/r/n", "");
        List<URecord> recordList = new ArrayList<URecord>();
        URecord urecord = null;
        UStudy ustudy = null;
        Uattachment uattachment = null;
        // usubattachments starts as an empty list, is handed to the first attachment when its item
        // closes, and is then set to null. A later attachment gets a list only if a subitem end
        // creates a new one. So the first attachment in a document always receives a list, while a
        // later attachment without subitems gets none.
        List<Usubattachment> usubattachments = new ArrayList<Usubattachment>();
        Usubattachment usubattachment = null;
        if (StringUtil.StringisEmpty(xml)) {
            return recordList;
        }
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = factory.newPullParser();
            pullParser.setInput(inputStream, "UTF-8");
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        String nodeName = pullParser.getName();
                        // One URecord is open at a time. The simple fields from id through
                        // selfdepiction write into it without a null check, so they must sit
                        // inside a record. Otherwise the NullPointerException ends the walk, and
                        // the records finished so far are returned.
                        if ("record".equals(nodeName)) {
                            urecord = new URecord();
                        } else if ("id".equals(nodeName)) {
                            event = pullParser.next();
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
                            // The item's name attribute picks the mode. study opens a UStudy and
                            // clears the attachment, and attachment opens a Uattachment and clears
                            // the study, so at most one of them is non-null. Any other name leaves
                            // both as the previous item's end left them. A missing name attribute
                            // gives null, and the equals call then throws and ends the walk.
                            String itemname = pullParser.getAttributeValue(null, "name");
                            if (itemname.equals("study")) {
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
                                uattachment.setRecordid(pullParser.getText());
                            }
                        } else if ("subitemid".equals(pullParser.getName())) {
                            // subitemid belongs to the study when one is open, and otherwise to
                            // the open subitem of an attachment. With an attachment open but no
                            // subitem, the text is read and dropped.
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
                                // parentitemname goes to the attachment while no subitem is open,
                                // and to the subitem while one is. For example, attachment,
                                // parentitemname A, subitem, parentitemname B stores A on the
                                // attachment and B on the subitem. After a subitem closes,
                                // usubattachment is null again, so a further parentitemname
                                // overwrites the attachment's value.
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
                            // A subitem opens only inside an attachment. Under a study it is
                            // ignored, and its child fields then find no subitem and are dropped.
                            if (uattachment != null) {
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
                            // The record is added even if no item closed inside it; its study and
                            // attachment then stay at their defaults.
                            recordList.add(urecord);
                            urecord = null;
                        } else if ("item".equals(pullParser.getName())) {
                            //归零
                            if (ustudy != null) {
                                //加入urecord里面
                                urecord.setuStudy(ustudy);
                                // A record keeps one study. setuStudy replaces any earlier study
                                // item in the same record, and clearing ustudy lets the next item
                                // choose its mode afresh.
                                ustudy = null;
                            } else if (uattachment != null) {
                                //加入urecord
                                if (usubattachments != null) {
                                    // The collected subitem list moves to the attachment, and the
                                    // local reference is cleared so the next attachment cannot
                                    // share it. setUattachment then links this attachment to the
                                    // record, replacing any earlier attachment in that record.
                                    uattachment.setUsubattachments(usubattachments);
                                }
                                //附件在一个record里面，所以每次都进行了新建
                                usubattachments = null;
                                urecord.setUattachment(uattachment);
                                uattachment = null;
                            }
                        } else if ("subitem".equals(pullParser.getName())) {
                            if (uattachment != null) {
                                if (usubattachments == null) {
                                    usubattachments = new ArrayList<Usubattachment>();
                                }
                                // The list is created lazily at the first subitem end after a
                                // reset. The finished subitem is appended, and the reference is
                                // cleared for the next one.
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
        // CRLF pairs are removed first. Nothing here is wrapped in a try, so parser and I/O
        // errors, and null-pointer errors from missing or out-of-order elements, go to the caller.
        // Elements must nest as AnnetPush, Hospital, Patient, and then CriticalValues or
        // MedicalInsurance holding Node children, because each level uses objects that the level
        // above created.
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
                    String name = pullParser.getName();
                    if ("AnnetPush".equals(name)) {
                        annetPushBean = new AnnetPushBean();
                        annetPushBean.setType(pullParser.getAttributeValue(null, "Type"));//消息类型
                        annetPushBean.setCount(pullParser.getAttributeValue(null, "Count"));//患者总数
                        annetPushBean.setIndex(pullParser.getAttributeValue(null, "Index"));//当前为第几条
                        // The HospitalBean is created here but attached to the push bean only when
                        // a Hospital element starts. A message without Hospital therefore returns
                        // a push bean that has no hospital.
                        hospitalBean = new HospitalBean();
                    } else if ("Hospital".equals(name)) {
                        hospitalBean.setHospitalCode(pullParser.getAttributeValue(null, "CODE"));//医院编码
                        annetPushBean.setHospitalBean(hospitalBean);
                        beanList = new ArrayList<>();
                    } else if ("Patient".equals(name)) {
                        pushPatientBean = new PushPatientBean();
                        pushPatientBean.setPatientSno(pullParser.getAttributeValue(null, "Sno"));//用户住院号
                        // A patient joins the list as soon as its start tag is seen, before its
                        // children are read, so its name, bed and value lists are filled through
                        // the same reference. Each patient gets fresh criticalValues and
                        // medicalInsurances lists, so values never leak from one patient to the
                        // next.
                        beanList.add(pushPatientBean);
                        criticalValues = new ArrayList<>();//实例化该患者的强检结果
                        medicalInsurances = new ArrayList<>();//实例化该患者的查看项目
                    } else if ("Name".equals(name)) {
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
                        // The value bean is added to the patient's list now, and its Node map is
                        // attached at the matching end tag. hashMap is replaced so the nodes of
                        // this block collect in their own map.
                        criticalValues.add(criticalValueBean);
                        hashMap = new LinkedHashMap<>();
                    } else if ("MedicalInsurance".equals(name)) {
                        medicalInsuranceBean = new MedicalInsuranceBean();
                        medicalInsuranceBean.setTitle(pullParser.getAttributeValue(null, "Title"));
                        medicalInsuranceBean.setTime(pullParser.getAttributeValue(null, "Time"));
                        medicalInsurances.add(medicalInsuranceBean);
                        hashMap = new LinkedHashMap<>();
                    } else if ("Node".equals(name)) {
                        // The key is the value of the first attribute by position, whatever that
                        // attribute is called; for example, <Node Name="K">V</Node> stores K
                        // mapped to V. next() moves onto the text, and the loop's own next() skips
                        // the end tag. An empty Node leaves the parser on its end tag, getText()
                        // returns null, and the replaceAll call throws.
                        String key = pullParser.getAttributeValue(0);
                        type = pullParser.next();
                        String value = pullParser.getText()
                                .replaceAll("&lt;", "<")
                                .replaceAll("&gt;", ">")
                                .replaceAll("&amp;", "&")
                                .replaceAll("&apos;", "'");
                        // LinkedHashMap keeps the nodes in document order. A repeated key replaces
                        // the earlier value but keeps the position of its first occurrence.
                        hashMap.put(key, value);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = pullParser.getName();
                    // At each </Patient> the same beanList is set on the hospital again, so after
                    // the last patient the hospital holds every patient seen. Clearing
                    // pushPatientBean ends this patient's scope.
                    if ("Patient".equals(pullParser.getName())) {
                        hospitalBean.setBeanList(beanList);
                        pushPatientBean = null;
                    } else if ("CriticalValues".equals(pullParser.getName())) {
                        // The patient receives its own criticalValues list again at every
                        // </CriticalValues>. Because it is the same list object, the end result is
                        // one entry per CriticalValues block, each with its node map attached.
                        pushPatientBean.setCriticalValues(criticalValues);
                        criticalValueBean.setHashMap(hashMap);
                        criticalValueBean = null;
                        hashMap = null;
                    } else if ("MedicalInsurance".equals(pullParser.getName())) {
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

    /**
     * 将服务器返回的通知消息转化为消息集合
     * @param annetPushBean 推送消息
     * @param pushMsg 推送消息时间
     * @return 消息集合，annetPushBean 为空时返回 null
     */
    public static List<PushBaseBean> parseAnnetPush2BaseBean(AnnetPushBean annetPushBean, String pushMsg){
        if (annetPushBean == null){
            return null;
        }
        // Each patient with a non-empty name and bed number yields one PushBaseBean per critical
        // value and one per medical-insurance entry, all stamped with the message type, count,
        // index and hospital code. For example, a patient with two critical values and one
        // insurance entry adds three beans, while a patient with an empty bed number adds none. A
        // missing hospital or an empty patient list gives an empty list.
        List<PushBaseBean> pushBaseBeans = new ArrayList<PushBaseBean>();

        // 得到标记
        String type = annetPushBean.getType();
        String count = annetPushBean.getCount();
        String index = annetPushBean.getIndex();

        // 得到医院
        HospitalBean hospitalBean = annetPushBean.getHospitalBean();
        if (hospitalBean != null) {
            String hospitalCode = hospitalBean.getHospitalCode();
            // 得到病人集合
            List<PushPatientBean> patients = hospitalBean.getBeanList();
            if (patients != null && patients.size() > 0) {
                for (int i = 0; i < patients.size(); i++) {
                    PushPatientBean pushPatientBean = patients.get(i);
                    String name = pushPatientBean.getName();
                    String bedNum = pushPatientBean.getBedNum();
                    String patientSno = pushPatientBean.getPatientSno();
                    String checker = pushPatientBean.getChecker();
                    String checkerTime = pushPatientBean.getCheckerTime();
                    // Both fields are checked with StringUtil.StringisEmpty. A patient with a name
                    // but no bed number is left out entirely, together with all of its values.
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
                            // Critical values get push type "0" and insurance entries "1", so
                            // consumers can tell them apart after flattening. The critical value's
                            // own Type attribute travels separately as the virtual type, and its
                            // Flag as the push flag.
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
                            // The node map becomes a JSON object string, so nodes K=V and L=W give
                            // a description such as {"K":"V","L":"W"} for the consumer to read
                            // back.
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
        // Builds the authorization document as one string. It has an AnnetPush root carrying the
        // bean's Type with Count fixed to 1 and Index to 0, the four identifiers, an ApplicantInfo
        // block and an empty SalesPerInfo block. Every bean value goes through escapeXml, so a
        // value a&b is written as a&amp;b, and a null getter result as the letters null.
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
        // The literals contain no line breaks, so this removes only CRLF pairs that arrive inside
        // bean values, which escapeXml leaves untouched. For example, a reason of A, CRLF, B is
        // sent as AB. trim() finds nothing to strip, because the text starts with < and ends with
        // >.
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
        // Characters other than the five special ones are copied as they are, including tabs, line
        // breaks and non-ASCII text. The builder is sized to the input and grows when entities
        // make the output longer.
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
        // Reads a document laid out like the one generateAnnetAuthorizeXML builds back into a
        // PCAuthorizeBean, after removing CRLF pairs. The bean is created at AnnetPush, so field
        // tags before it throw a NullPointerException. Parser and I/O errors from setInput and
        // next() propagate. A failing getEventType is only printed and leaves eventType 0, the
        // START_DOCUMENT value, so the loop still runs.
        pushMsg = pushMsg.replace("\r\n", "");
        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream is=new ByteArrayInputStream(pushMsg.getBytes());
        parser.setInput (is,"UTF-8");
        int eventType = 0;
        try {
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
                        // For an empty RespondID, next() lands on the end tag and getText() is
                        // null. This branch stores "" whenever StringisEmpty reports the text
                        // empty, so an empty element does not leave RespondID null.
                        parser.next();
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
                        // The flag turns on at the ApplicantInfo start and turns off only at the
                        // SalesPerInfo start, not at </ApplicantInfo>. With the generated layout,
                        // the applicant's Name and TelNo go to the applicant fields. The empty
                        // SalesPerInfo pair goes to the salesman fields as null, because next()
                        // lands on their end tags, where getText() returns null.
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
                        isApplicantInfo = false;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if ("AnnetPush".equals(parser.getName())) {
                        // The finished bean is logged through its toString at the end of the root
                        // element.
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
        // CRLF pairs are removed, then empty input or a setInput failure returns null. There is no
        // wrapper element: a Gender, GoodAt, Name or other known tag anywhere in the document
        // overwrites its field, so the last occurrence wins. Any exception during the walk prints
        // and returns null, discarding the fields already read. result must not be null, because
        // replace runs before the empty check.
        result = result.replace("\r\n", "");
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        DoctorBean doctorBean = new DoctorBean();
        try {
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
                            // Tag names here are mixed case, such as GoodAt and LicenceNo, and
                            // matching is case-sensitive, so GOODAT would be ignored. next() plus
                            // getText() stores null for an empty element.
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
        // Returns one AnesthesiaPatientBean per anescarelist element. It returns null for empty
        // input, a setInput failure or any error during the walk, so unlike the list parsers that
        // keep partial results, a failure here discards the whole list. On success, the
        // milliseconds elapsed since entry are logged.
        long startTime=System.currentTimeMillis();   //获取开始时间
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
                        // END_TAG is listed before START_TAG, but the order of cases has no
                        // effect, because each event matches exactly one. The bean is appended at
                        // its own end tag and replaced at the next anescarelist start.
                        if (parser.getName().equals("anescarelist")) {
                            asBeans.add(asPatientBean);
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        if ("anescarelist".equals(parser.getName())) {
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
            e.printStackTrace();
            return null;
        }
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
        // Reads a single anescareinfo block: the same fields as the list parser plus INROOMTIME,
        // OUTROOMTIME, the start and end times, the PACU times, MONITORRECORDPATH, INDATE and
        // RETURNWARDTIME. Several anescareinfo elements leave only the last one. A document
        // without one returns null, and any exception also returns null.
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
                            // RETURNWARDTIME is stored through setOutOpDeptTime; the tag and
                            // setter names differ.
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
     * Returns the EMRCONTENT text, with "KEYWORDS=" and the KEYWORDS text appended when keywords
     * are non-empty; for example, abc with keywords k1 gives abcKEYWORDS=k1. It returns null for
     * empty input, a setInput failure or any error during the walk. It returns "" when the
     * document parses but has no EMRCONTENT. The caller supplies the parser, and setInput resets
     * it, so one parser can serve both attempts in parseXML2NewEMRBean.
     */
    public static String getNewEmr(String emrStr, XmlPullParser parser){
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
                            // An empty EMRCONTENT leaves the parser on its end tag, so emr becomes
                            // null. With no keywords, null is returned, which the caller reads as
                            // a failure. With keywords, string concatenation writes the null as
                            // the letters null before KEYWORDS=.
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
                emr = emr + "KEYWORDS=" +  keyWords;
            }
            return emr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<DeptListBean> parseXML2DeptList(String deptListStr) {
        // Groups department names by Section. Each Section start opens a DeptListBean named by its
        // sectionName attribute, department children add their non-empty deptName attributes, and
        // the Section end appends the bean. Any exception, including one from a null input, is
        // printed, and the sections completed so far are returned.
        List<DeptListBean> returnList = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(deptListStr.getBytes()), "UTF-8");
            int type = parser.getEventType();
            DeptListBean bean = null;
            List<String> detpStrList = null;
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT swaps in a new empty list. Nothing has been added at that
                        // point, so the result is the same as the list created above.
                        returnList = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("Section".equals(parser.getName())) {
                            bean = new DeptListBean();
                            String sectionName = parser.getAttributeValue(null, "sectionName");
                            bean.setSectionName(sectionName);
                            detpStrList = new ArrayList<>();
                        } else if ("department".equals(parser.getName())) {
                            String deptName = parser.getAttributeValue(null, "deptName");
                            // detpStrList is not cleared at </Section>. Department tags between
                            // two sections are therefore appended to the previous section's list,
                            // which that bean still holds. Department tags before the first
                            // Section are dropped by the null check.
                            if (detpStrList != null) {
                                if (!StringUtil.StringisEmpty(deptName))
                                    detpStrList.add(deptName);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("Section".equals(parser.getName())) {
                            if (bean != null) {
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
        // Builds a map from each LABNAME to its LisTimeBean list, keeping record order. The map is
        // created at START_DOCUMENT, so a setInput failure returns null, while an error during the
        // walk keeps what was already stored. Within a record, TIME opens a bean stamped with the
        // current LABNAME, HIGH and LOW fill the two counts through StringUtil.str2Int, and LOW
        // appends the bean.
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
                            // Each LABNAME opens a new list. A TIME seen before any LABNAME gets
                            // an empty type and, with list still null, is never stored.
                            examineType = parser.nextText();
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
                            if (bean != null) {
                                String s = parser.nextText();
                                int number = StringUtil.str2Int(s);
                                bean.setExceptionDown(number);
                                // A bean joins the list only when its LOW arrives, so a TIME
                                // without a LOW is dropped. A HIGH that follows LOW still updates
                                // the listed bean, because the list holds the same object.
                                if (list != null)
                                    list.add(bean);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            // The list is stored under examineType at </record>. A LABNAME
                            // repeated in a later record replaces the earlier list under that key,
                            // while LinkedHashMap keeps the key at its first position. For
                            // example, records A, B, A leave two keys in the order A then B, with
                            // A mapped to the last list.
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
        LogUtil.info("解析XML----getLisDataBean耗时：" + timeUse);
        return examineMap;
    }

    /**
     * 根据报告时间 将检验数据填入对应的检验时间对象
     */
    public static List<LisTimeBean> getLisDataBean(String xml, List<LisTimeBean> lisTimeBeans) {
        // Attaches parsed items to the matching LisTimeBean entries and returns the same list it
        // was given, changed in place. Each TIME opens a new item list, normalizes its text with
        // TimeUtil.dateFormat to yyyy-MM-dd HH:mm:ss, and sets that list on every bean whose
        // report time equals it. CNNAME through EXCE build one LisDataBean per item, appended at
        // EXCE. Errors are printed, and the partly filled input list is returned.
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
                            time = TimeUtil.dateFormat(time,"yyyy-MM-dd HH:mm:ss");
                            // Every matching bean receives the same list object, and tempTimeBean
                            // ends as the last match. With no match, tempTimeBean keeps the
                            // previous TIME's bean, so the following items copy that bean's time
                            // and type while going into a list no bean holds. A bean whose report
                            // time is null makes equals throw, which ends the walk.
                            for (LisTimeBean b : dataBeans) {
                                String time2 = b.getReportTime();
                                if (time2.equals(time)) {
                                    b.setBeans(list);
                                    tempTimeBean = b;
                                }
                            }
                        } else if ("CNNAME".equals(parser.getName())) {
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
                            if (bean != null) {
                                bean.setIsException(parser.nextText());
                            }
                            if (list != null) {
                                // An item is appended when its EXCE arrives, so EXCE marks the end
                                // of each item. Fields that come after it still reach the same
                                // listed object.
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
        // Builds chart points for one indicator. MAXVALUE opens the list and stores the maximum,
        // MINVALUE stores the minimum, and each TIME starts a LisDataBean labelled with dataKey
        // and stamped with both bounds. VALUE is unescaped into the result value, and TVALUE
        // stores the true value and appends the point. A document without MAXVALUE gives null;
        // errors are printed and the points gathered so far are returned.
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
                            lisDataBeanList = new ArrayList<>();
                            maxValue = parser.nextText();
                        } else if ("MINVALUE".equals(parser.getName())) {
                            minValue = parser.nextText();
                        } else if ("TIME".equals(parser.getName())) {
                            lisDataBean = new LisDataBean();
                            lisDataBean.setItemEnName(dataKey);
                            // The bounds are copied when TIME starts, so MAXVALUE and MINVALUE
                            // must come before the points; a MINVALUE after some points affects
                            // only the later ones. For example, MAXVALUE 10, MINVALUE 2, TIME t1,
                            // VALUE 5 and TVALUE 5 yield one point of 5 with bounds 10 and 2.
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
        // Lists MedicalFileBean entries from record elements under root. Each record is appended
        // when its FILETITLE is read, not at its end tag, so a record without FILETITLE is left
        // out, and fields after FILETITLE still reach the listed object. Without root the result
        // is null; errors are printed and the records appended so far are returned.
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
        // Returns the text of the last URL element, or the input unchanged when no URL appears. On
        // a parse error it returns the value reached so far: the input if no URL was read yet,
        // otherwise that URL. A null input throws inside the try, is printed, and null is
        // returned.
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
        // Lists RecordPDFBean entries under root, appending each record when its MODIFYTIME is
        // read, so a record without MODIFYTIME is omitted. RECORDTOPIC is stored as the record
        // title, and CREATETIME goes through setCreatTime. Without root the result is null, and
        // errors keep the records appended so far.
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
        // Returns the text of the last BINGRENID element, or the input itself when there is none.
        // The fallback and error handling match parseDoctorNDCUrl.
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
        // Lists NurseBean entries under root, appending each record when its RECORDID is read.
        // Setters run without a null check, so a field before the first record throws; the catch
        // prints it, and the result is whatever was appended, or null if root had not started.
        // EMRNAME is stored as the title.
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
        // Maps each record's CODE and NAME into a CodeName and appends it at </record>. bean
        // starts as a fresh object rather than null, so stray fields before the first record are
        // absorbed without throwing and are never listed. Any exception, including one from a null
        // input, is printed, and the list built so far is returned.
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
                        } else if ("CODE".equals(parser.getName())) {
                            bean.setCode(parser.nextText());
                        } else if ("NAME".equals(parser.getName())) {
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
     * 解析科室定义
     */
    public static List<DepartmentInfo> parseDepartmentInfo(String result) {
        // Same record walk as parseCodeName, filling DepartmentInfo from DEPTCODE and DEPTNAME.
        // Every return path yields a list.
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
        // Fills CodeName from DEPT_CODE and DEPT_NAME, the underscore spellings.
        // parseDepartmentInfo instead reads DEPTCODE and DEPTNAME into DepartmentInfo.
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
        // Maps record elements to NonDrugInfo and renames many fields: SPELL_CODE goes to
        // setPinYinCode, WB_CODE to setWuBiCode, INPUT_CODE to setCustomCode, SPECIAL_FLAG to
        // setSelfPayFlag, UNITFLAG to setIsSet and APPLICABILITYAREA to setScopeOfUse. Records are
        // appended at </record>, and errors keep those already appended.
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

    public static List<ScheduledShift> parseScheduledShift(String xml) {
        // Builds ScheduledShift entries from record elements. Several tags differ from their
        // setters: SEE_DATE sets the date, BOOK_LMT, HOST_LMT and PUBLIC_LMT set the three limits,
        // BOOK_NUM, HOST_NUM and PUBLIC_NUM the reserved counts, and STOP_OPER the stopper code.
        // Every value stays text, and errors keep the records appended so far.
        List<ScheduledShift> list = new ArrayList<>();
        ScheduledShift scheduledShift = new ScheduledShift();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            scheduledShift = new ScheduledShift();
                        } else if ("ID".equals(parser.getName())) {
                            scheduledShift.setId(parser.nextText());
                        } else if ("SEE_DATE".equals(parser.getName())) {
                            scheduledShift.setDate(parser.nextText());
                        } else if ("WEEK".equals(parser.getName())) {
                            scheduledShift.setWeek(parser.nextText());
                        } else if ("ITEM_CODE".equals(parser.getName())) {
                            scheduledShift.setItemCode(parser.nextText());
                        } else if ("ITEM_NAME".equals(parser.getName())) {
                            scheduledShift.setItemName(parser.nextText());
                        } else if ("TYPE_CODE".equals(parser.getName())) {
                            scheduledShift.setTypeCode(parser.nextText());
                        } else if ("TYPE_NAME".equals(parser.getName())) {
                            scheduledShift.setTypeName(parser.nextText());
                        } else if ("DOCT_CODE".equals(parser.getName())) {
                            scheduledShift.setDoctorCode(parser.nextText());
                        } else if ("DOCT_NAME".equals(parser.getName())) {
                            scheduledShift.setDoctorName(parser.nextText());
                        } else if ("BEGIN_TIME".equals(parser.getName())) {
                            scheduledShift.setBeginTime(parser.nextText());
                        } else if ("END_TIME".equals(parser.getName())) {
                            scheduledShift.setEndTime(parser.nextText());
                        } else if ("BOOK_LMT".equals(parser.getName())) {
                            scheduledShift.setReservationLimit(parser.nextText());
                        } else if ("HOST_LMT".equals(parser.getName())) {
                            scheduledShift.setHospitalLimit(parser.nextText());
                        } else if ("PUBLIC_LMT".equals(parser.getName())) {
                            scheduledShift.setPublicLimit(parser.nextText());
                        } else if ("BOOK_NUM".equals(parser.getName())) {
                            scheduledShift.setAlreadyReserved(parser.nextText());
                        } else if ("HOST_NUM".equals(parser.getName())) {
                            scheduledShift.setHospitalAlreadyReserved(parser.nextText());
                        } else if ("PUBLIC_NUM".equals(parser.getName())) {
                            scheduledShift.setPublicAlreadyReserved(parser.nextText());
                        } else if ("ISSTOP".equals(parser.getName())) {
                            scheduledShift.setIsStop(parser.nextText());
                        } else if ("STOP_REASON".equals(parser.getName())) {
                            scheduledShift.setStopReason(parser.nextText());
                        } else if ("STOP_DATE".equals(parser.getName())) {
                            scheduledShift.setStopDate(parser.nextText());
                        } else if ("STOP_OPER".equals(parser.getName())) {
                            scheduledShift.setStopperCode(parser.nextText());
                        } else if ("IS_VALID".equals(parser.getName())) {
                            scheduledShift.setIsValid(parser.nextText());
                        } else if ("TIME_NO".equals(parser.getName())) {
                            scheduledShift.setTimeNo(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(scheduledShift);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<SurgicalDiagnosis> parseSurgicalDiagnosis(String xml) {
        // Same record walk for SurgicalDiagnosis. ICD_NAME, ICD_NAMEA and ICD_NAMEB fill icdName,
        // icdName2 and icdName3. SICD and SICD_CODE are separate tags with separate setters, and
        // SORT_ID is stored as the serial number. Values stay text, and every return path yields a
        // list.
        List<SurgicalDiagnosis> list = new ArrayList<>();
        SurgicalDiagnosis surgicalDiagnosis = new SurgicalDiagnosis();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            surgicalDiagnosis = new SurgicalDiagnosis();
                        } else if ("SEQUENCE_NO".equals(parser.getName())) {
                            surgicalDiagnosis.setSequenceNo(parser.nextText());
                        } else if ("ICD_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setIcdCode(parser.nextText());
                        } else if ("SICD".equals(parser.getName())) {
                            surgicalDiagnosis.setsICD(parser.nextText());
                        } else if ("STAT_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setStatisticalCode(parser.nextText());
                        } else if ("SPELL_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setPinYiCode(parser.nextText());
                        } else if ("WB_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setWuBiCode(parser.nextText());
                        } else if ("ICD_NAME".equals(parser.getName())) {
                            surgicalDiagnosis.setIcdName(parser.nextText());
                        } else if ("ICD_NAMEA".equals(parser.getName())) {
                            surgicalDiagnosis.setIcdName2(parser.nextText());
                        } else if ("ICD_NAMEB".equals(parser.getName())) {
                            surgicalDiagnosis.setIcdName3(parser.nextText());
                        } else if ("DIE_REASON".equals(parser.getName())) {
                            surgicalDiagnosis.setDeathReason(parser.nextText());
                        } else if ("DISEASE_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setDiseaseCode(parser.nextText());
                        } else if ("STANDARD_DATE".equals(parser.getName())) {
                            surgicalDiagnosis.setStandardDate(parser.nextText());
                        } else if ("DISEASE_FLAG".equals(parser.getName())) {
                            surgicalDiagnosis.setDiseaseFlag(parser.nextText());
                        } else if ("INFECT_FLAG".equals(parser.getName())) {
                            surgicalDiagnosis.setInfectFlag(parser.nextText());
                        } else if ("CANCER_FLAG".equals(parser.getName())) {
                            surgicalDiagnosis.setCancerFlag(parser.nextText());
                        } else if ("INP_GRADE".equals(parser.getName())) {
                            surgicalDiagnosis.setHospitalLevel(parser.nextText());
                        } else if ("VALID_STATE".equals(parser.getName())) {
                            surgicalDiagnosis.setValidState(parser.nextText());
                        } else if ("SORT_ID".equals(parser.getName())) {
                            surgicalDiagnosis.setSerialNumber(parser.nextText());
                        } else if ("OPRT_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setOperatorCode(parser.nextText());
                        } else if ("OPER_NAME".equals(parser.getName())) {
                            surgicalDiagnosis.setOperatorName(parser.nextText());
                        } else if ("OPER_DATE".equals(parser.getName())) {
                            surgicalDiagnosis.setOperatingTime(parser.nextText());
                        } else if ("SICD_CODE".equals(parser.getName())) {
                            surgicalDiagnosis.setsICDCode(parser.nextText());
                        } else if ("SEXTYPE".equals(parser.getName())) {
                            surgicalDiagnosis.setApplicableGender(parser.nextText());
                        } else if ("TRADITIONALFLAG".equals(parser.getName())) {
                            surgicalDiagnosis.setTraditionalFlag(parser.nextText());
                        } else if ("CATEGORY".equals(parser.getName())) {
                            surgicalDiagnosis.setCategory(parser.nextText());
                        } else if ("OPERTYPE".equals(parser.getName())) {
                            surgicalDiagnosis.setOperatingType(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(surgicalDiagnosis);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    public static List<AttachmentInfo> parseAttachmentInfo(String xml) {
        // Same record walk for AttachmentInfo, with tags renamed on the way; for example, COMBAREA
        // goes to setGroupRange, FEERULE to setChargeRule, and ENTENDA, ENTENDB and ENTENDC to the
        // three expansion fields. Every value is stored as text without conversion.
        List<AttachmentInfo> list = new ArrayList<>();
        AttachmentInfo attachmentInfo = new AttachmentInfo();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            attachmentInfo = new AttachmentInfo();
                        } else if ("AREA".equals(parser.getName())) {
                            attachmentInfo.setScopeOfUse(parser.nextText());
                        } else if ("TYPE_CODE".equals(parser.getName())) {
                            attachmentInfo.setUsageTupe(parser.nextText());
                        } else if ("DEPT_CODE".equals(parser.getName())) {
                            attachmentInfo.setDepartmentCode(parser.nextText());
                        } else if ("ITEM_CODE".equals(parser.getName())) {
                            attachmentInfo.setItemCode(parser.nextText());
                        } else if ("QTY".equals(parser.getName())) {
                            attachmentInfo.setCount(parser.nextText());
                        } else if ("COMBAREA".equals(parser.getName())) {
                            attachmentInfo.setGroupRange(parser.nextText());
                        } else if ("FEERULE".equals(parser.getName())) {
                            attachmentInfo.setChargeRule(parser.nextText());
                        } else if ("LIMITTYPE".equals(parser.getName())) {
                            attachmentInfo.setLimitType(parser.nextText());
                        } else if ("FIRSTFEEFLAG".equals(parser.getName())) {
                            attachmentInfo.setChargeTypeFlag(parser.nextText());
                        } else if ("OPER_CODE".equals(parser.getName())) {
                            attachmentInfo.setOperatorCode(parser.nextText());
                        } else if ("OPER_DATE".equals(parser.getName())) {
                            attachmentInfo.setOperatingTime(parser.nextText());
                        } else if ("ORDER_TYPE".equals(parser.getName())) {
                            attachmentInfo.setRestrictedCategory(parser.nextText());
                        } else if ("ISALLOWREFEE".equals(parser.getName())) {
                            attachmentInfo.setIsRepeatCharge(parser.nextText());
                        } else if ("ISALLOWPOPCHOSE".equals(parser.getName())) {
                            attachmentInfo.setIsPopupChoose(parser.nextText());
                        } else if ("ISCALCULATEBYONCEDOSE".equals(parser.getName())) {
                            attachmentInfo.setIsCalculateLimit(parser.nextText());
                        } else if ("DOSEUNIT".equals(parser.getName())) {
                            attachmentInfo.setDoseUnit(parser.nextText());
                        } else if ("ONCEDOSEFROM".equals(parser.getName())) {
                            attachmentInfo.setOnceDoseBegin(parser.nextText());
                        } else if ("ONCEDOSETO".equals(parser.getName())) {
                            attachmentInfo.setOnceDoseEnd(parser.nextText());
                        } else if ("ENTENDA".equals(parser.getName())) {
                            attachmentInfo.setExpansion1(parser.nextText());
                        } else if ("ENTENDB".equals(parser.getName())) {
                            attachmentInfo.setExpansion2(parser.nextText());
                        } else if ("ENTENDC".equals(parser.getName())) {
                            attachmentInfo.setExpansion3(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(attachmentInfo);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<OperatorBaseInfo> parseOperatorBaseInfo(String xml) {
        // Reads EMPL_CODE, EMPL_NAME, DEPT_CODE, NURSE_CELL_CODE and VALID_STATE from each record
        // into an OperatorBaseInfo, appended at </record>.
        List<OperatorBaseInfo> list = new ArrayList<>();
        OperatorBaseInfo operatorBaseInfo = new OperatorBaseInfo();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            operatorBaseInfo = new OperatorBaseInfo();
                        } else if ("EMPL_CODE".equals(parser.getName())) {
                            operatorBaseInfo.setOperatorCode(parser.nextText());
                        } else if ("EMPL_NAME".equals(parser.getName())) {
                            operatorBaseInfo.setOperatorName(parser.nextText());
                        } else if ("DEPT_CODE".equals(parser.getName())) {
                            operatorBaseInfo.setDepartmentCode(parser.nextText());
                        } else if ("NURSE_CELL_CODE".equals(parser.getName())) {
                            operatorBaseInfo.setNursingStationCode(parser.nextText());
                        } else if ("VALID_STATE".equals(parser.getName())) {
                            operatorBaseInfo.setValidState(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(operatorBaseInfo);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<SurgeryBaseInfo> parseSurgeryBaseInfo(String xml) {
        // Reads CODE, NAME, INPUT_CODE, MARK and VALID_STATE into one SurgeryBaseInfo per record.
        // MARK is stored as the surgery level and VALID_STATE as the valid flag.
        List<SurgeryBaseInfo> surgeryBaseInfoList = new ArrayList<>();
        SurgeryBaseInfo surgeryBaseInfo = new SurgeryBaseInfo();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            surgeryBaseInfo = new SurgeryBaseInfo();
                        } else if ("CODE".equals(parser.getName())) {
                            surgeryBaseInfo.setCode(parser.nextText());
                        } else if ("NAME".equals(parser.getName())) {
                            surgeryBaseInfo.setName(parser.nextText());
                        } else if ("INPUT_CODE".equals(parser.getName())) {
                            surgeryBaseInfo.setInputCode(parser.nextText());
                        } else if ("MARK".equals(parser.getName())) {
                            surgeryBaseInfo.setSurgeryLevel(parser.nextText());
                        } else if ("VALID_STATE".equals(parser.getName())) {
                            surgeryBaseInfo.setValidFlag(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            surgeryBaseInfoList.add(surgeryBaseInfo);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return surgeryBaseInfoList;
    }

    public static List<DepartmentAuthority> parseDepartmentAuthority(String xml) {
        // Reads CODE, NAME, INPUT_CODE and VALID_STATE into one DepartmentAuthority per record,
        // appended at </record>. These are the same tags as parseSurgeryBaseInfo without MARK.
        List<DepartmentAuthority> list = new ArrayList<>();
        DepartmentAuthority departmentAuthority = new DepartmentAuthority();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            departmentAuthority = new DepartmentAuthority();
                        } else if ("CODE".equals(parser.getName())) {
                            departmentAuthority.setCode(parser.nextText());
                        } else if ("NAME".equals(parser.getName())) {
                            departmentAuthority.setName(parser.nextText());
                        } else if ("INPUT_CODE".equals(parser.getName())) {
                            departmentAuthority.setInputCode(parser.nextText());
                        } else if ("VALID_STATE".equals(parser.getName())) {
                            departmentAuthority.setValidFlag(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(departmentAuthority);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<DrugState> parseDrugState(String xml) {
        // Maps each record to a DrugState. Prices, quantities and doses such as RETAIL_PRICE,
        // REALQTY and BASE_DOSE stay as text. TRADE_NAME becomes the drug name, DEPTNAME the drug
        // department name and ITEM_GRADE the item level. Errors keep the records appended so far.
        List<DrugState> list = new ArrayList<>();
        DrugState drugStat = new DrugState();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("record".equals(parser.getName())) {
                            drugStat = new DrugState();
                        } else if ("DRUG_CODE".equals(parser.getName())) {
                            drugStat.setDrugCode(parser.nextText());
                        } else if ("TRADE_NAME".equals(parser.getName())) {
                            drugStat.setDrugName(parser.nextText());
                        } else if ("PACK_QTY".equals(parser.getName())) {
                            drugStat.setPackQTY(parser.nextText());
                        } else if ("SPECS".equals(parser.getName())) {
                            drugStat.setDrugSpecs(parser.nextText());
                        } else if ("FEE_CODE".equals(parser.getName())) {
                            drugStat.setFeeCode(parser.nextText());
                        } else if ("CLASS_CODE".equals(parser.getName())) {
                            drugStat.setClassCode(parser.nextText());
                        } else if ("PACK_UNIT".equals(parser.getName())) {
                            drugStat.setPackUnit(parser.nextText());
                        } else if ("MIN_UNIT".equals(parser.getName())) {
                            drugStat.setMinUnit(parser.nextText());
                        } else if ("DRUG_TYPE".equals(parser.getName())) {
                            drugStat.setDrugType(parser.nextText());
                        } else if ("DRUG_QUALITY".equals(parser.getName())) {
                            drugStat.setDrugQuality(parser.nextText());
                        } else if ("RETAIL_PRICE".equals(parser.getName())) {
                            drugStat.setRetailPrice(parser.nextText());
                        } else if ("REALQTY".equals(parser.getName())) {
                            drugStat.setRealQty(parser.nextText());
                        } else if ("DRUG_DEPT_CODE".equals(parser.getName())) {
                            drugStat.setDrugDepartmentCode(parser.nextText());
                        } else if ("DEPTNAME".equals(parser.getName())) {
                            drugStat.setDrugDepartmentName(parser.nextText());
                        } else if ("DOSE_UNIT".equals(parser.getName())) {
                            drugStat.setDoseUnit(parser.nextText());
                        } else if ("BASE_DOSE".equals(parser.getName())) {
                            drugStat.setBaseDose(parser.nextText());
                        } else if ("DOSE_MODEL_CODE".equals(parser.getName())) {
                            drugStat.setDoseModelCode(parser.nextText());
                        } else if ("USAGE_CODE".equals(parser.getName())) {
                            drugStat.setUsageCode(parser.nextText());
                        } else if ("FREQUENCY_CODE".equals(parser.getName())) {
                            drugStat.setFrequencyCode(parser.nextText());
                        } else if ("ITEM_GRADE".equals(parser.getName())) {
                            drugStat.setItemLevel(parser.nextText());
                        } else if ("SPECIAL_FLAG".equals(parser.getName())) {
                            drugStat.setSpecialFlag(parser.nextText());
                        } else if ("SPECIAL_FLAGA".equals(parser.getName())) {
                            drugStat.setSpecialFlagA(parser.nextText());
                        } else if ("SPECIAL_FLAGB".equals(parser.getName())) {
                            drugStat.setSpecialFlagB(parser.nextText());
                        } else if ("SPECIAL_FLAGC".equals(parser.getName())) {
                            drugStat.setSpecialFlagC(parser.nextText());
                        } else if ("SPLIT_TYPE".equals(parser.getName())) {
                            drugStat.setSplitType(parser.nextText());
                        } else if ("RETAIL_PRICEB".equals(parser.getName())) {
                            drugStat.setRetailPriceB(parser.nextText());
                        } else if ("SELF_FLAG".equals(parser.getName())) {
                            drugStat.setSelf_flag(parser.nextText());
                        } else if ("TEST_FLAG".equals(parser.getName())) {
                            drugStat.setTestFlag(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("record".equals(parser.getName())) {
                            list.add(drugStat);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

	public static List<PatientBean> parseOutpatientBaseInfo(String result) {
		// Builds PatientBean entries from record elements. AGE carries a timestamp, which is
		// stored as the birthday and turned into an age in years. GENDER letters are mapped to
		// codes, CARDNO becomes the patient number and BUSINESSNO the serial number. Errors are
		// printed, and the records appended so far are returned.
		List<PatientBean> list = new ArrayList<PatientBean>();
		PatientBean patientBean = new PatientBean();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("record".equals(pullParser.getName())) {
						patientBean = new PatientBean();
					} else if ("PHYSICIANID".equals(pullParser.getName())) {
						patientBean.setDoctorCode(pullParser.nextText());
					} else if ("PATIENTTYPT".equals(pullParser.getName())) {
						// PATIENTTYPT, spelled as shown, sets the treat type unchanged, without
						// the BUSINESSTYPE mapping that parseXML2PatientBean02 applies.
						String treatType = pullParser.nextText();
						patientBean.setTreatType(treatType);
					} else if ("AGE".equals(pullParser.getName())) {
						String age = pullParser.nextText();
						// The age is the difference of calendar years only, since Date.getYear
						// counts years from 1900 for both dates. A birthday later in the current
						// year therefore still counts as a full year. A value not in yyyy-MM-dd
						// HH:mm:ss form leaves the age unset and logs a message, but the raw text
						// is still kept as the birthday.
						patientBean.setBirthday(age);
						try {
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss", Locale.US);
							Date birthDate = format.parse(age);
							int years = new Date().getYear() - birthDate.getYear();
							patientBean.setAge(String.valueOf(years));
						} catch (ParseException e) {
							LogUtil.info("格式化时间异常");
						}
					} else if ("CARDNO".equals(pullParser.getName())) {
						String cardNo = pullParser.nextText();
						patientBean.setPatientNo(cardNo);
					} else if ("BUSINESSNO".equals(pullParser.getName())) {
						String businessno = pullParser.nextText();
						patientBean.setPatientSno(businessno);
					} else if ("BUSINESSNOTYPE".equals(pullParser.getName())) {
						// ignored
					}

					else if ("DEPTCODE".equals(pullParser.getName())) {
						patientBean.setDeptNo(pullParser.nextText());
					} else if ("DEPTNAME".equals(pullParser.getName())) {
						patientBean.setDeptName(pullParser.nextText());
					} else if ("BEGINTIME".equals(pullParser.getName())) {
						patientBean.setPatientStartTime(pullParser.nextText());
					} else if ("ENDTIME".equals(pullParser.getName())) {
						patientBean.setPatientEndTime(pullParser.nextText());
					} else if ("GENDER".equals(pullParser.getName())) {
						String gender = pullParser.nextText();
						// F maps to "2" and M to "1", compared case-sensitively. Anything else,
						// such as 1, 2 or f, is stored unchanged.
						if ("F".equals(gender)) {
							patientBean.setGender("2");
						} else if ("M".equals(gender)) {
							patientBean.setGender("1");
						} else {
							patientBean.setGender(gender);
						}
					} else if ("NAME".equals(pullParser.getName())) {
						patientBean.setPatientName(pullParser.nextText());
					} else if ("ISFIRST".equals(pullParser.getName())) {
						patientBean.setIsFirst(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("record".equals(pullParser.getName())) {
						list.add(patientBean);
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<FrequencyMedication> parseFrequencyMedication(
			String result) {
		// Maps records to FrequencyMedication. USE_NAME is stored as the usage name and OPER_DATE
		// as the operate time. Values stay text, and a null input is caught and gives an empty
		// list.
		List<FrequencyMedication> list = new ArrayList<FrequencyMedication>();
		FrequencyMedication frequencyMedication = new FrequencyMedication();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("record".equals(pullParser.getName())) {
						frequencyMedication = new FrequencyMedication();
					} else if ("FREQUENCY_CODE".equals(pullParser.getName())) {
						frequencyMedication.setFrequencyCode(pullParser
								.nextText());
					} else if ("FREQUENCY_NAME".equals(pullParser.getName())) {
						frequencyMedication.setFrequencyName(pullParser
								.nextText());
					} else if ("DEPT_CODE".equals(pullParser.getName())) {
						frequencyMedication.setDepartmentCode(pullParser
								.nextText());
					} else if ("FREQUENCY_TIME".equals(pullParser.getName())) {
						frequencyMedication.setFrequencyTime(pullParser
								.nextText());
					} else if ("USAGE_CODE".equals(pullParser.getName())) {
						frequencyMedication.setUsageCode(pullParser.nextText());
					} else if ("USE_NAME".equals(pullParser.getName())) {
						frequencyMedication.setUsageName(pullParser.nextText());
					} else if ("SORT_ID".equals(pullParser.getName())) {
						frequencyMedication.setSortId(pullParser.nextText());
					} else if ("OPER_CODE".equals(pullParser.getName())) {
						frequencyMedication.setOperatorCode(pullParser
								.nextText());
					} else if ("OPER_DATE".equals(pullParser.getName())) {
						frequencyMedication.setOperateTime(pullParser
								.nextText());
					} else if ("ENGLISH_AB".equals(pullParser.getName())) {
						frequencyMedication.setEnglishAB(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("record".equals(pullParser.getName())) {
						list.add(frequencyMedication);
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<Anesthesia> parseAnesthesia(String result) {
		// Reads CODE, NAME and VALID_STATE into one Anesthesia per record, appended at </record>.
		List<Anesthesia> list = new ArrayList<Anesthesia>();
		Anesthesia anesthesia = new Anesthesia();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("record".equals(pullParser.getName())) {
						anesthesia = new Anesthesia();
					} else if ("CODE".equals(pullParser.getName())) {
						anesthesia.setCode(pullParser.nextText());
					} else if ("NAME".equals(pullParser.getName())) {
						anesthesia.setName(pullParser.nextText());
					} else if ("VALID_STATE".equals(pullParser.getName())) {
						anesthesia.setValidState(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("record".equals(pullParser.getName())) {
						list.add(anesthesia);
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String parseAuthority(String result) {
		// Returns the text of the first AUTHORITY element and stops the walk there. A document
		// without one, a parse error or a null input gives "". Unlike parseDoctorNDCUrl, the first
		// match wins and the input is never returned.
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("AUTHORITY".equals(pullParser.getName())) {
						return pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String parseInputCode(String result) {
		// Returns the text of the first INPUTCODE element, or "" when it is absent or on any
		// error.
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("INPUTCODE".equals(pullParser.getName())) {
						return pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String parseOperationNo(String result) {
		// Returns the text of the first OPERATIONNO element, or "" when it is absent or on any
		// error.
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("OPERATIONNO".equals(pullParser.getName())) {
						return pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String parseBottomCenter(String result) {
		// Returns the text of the first MARK element, or "" when it is absent or on any error.
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("MARK".equals(pullParser.getName())) {
						return pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static List<PrescriptionGroup> parsePrescriptionGroup(String result,
			String type) {
		// Builds PrescriptionGroup entries from records and stamps each with the caller's type at
		// its record start. The pre-made bean used before the first record never receives the type
		// and is never listed.
		List<PrescriptionGroup> list = new ArrayList<PrescriptionGroup>();
		PrescriptionGroup group = new PrescriptionGroup();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("record".equals(pullParser.getName())) {
						group = new PrescriptionGroup();
						group.setType(type);
					} else if ("FOLDER_NAME".equals(pullParser.getName())) {
						group.setFolder_name(pullParser.nextText());
					} else if ("FOLDER_ID".equals(pullParser.getName())) {
						group.setFolder_id(pullParser.nextText());
					} else if ("GROUP_TYPE".equals(pullParser.getName())) {
						group.setGroup_type(pullParser.nextText());
					} else if ("DEPT_CODE".equals(pullParser.getName())) {
						group.setDept_code(pullParser.nextText());
					} else if ("DOCT_CODE".equals(pullParser.getName())) {
						group.setDoct_code(pullParser.nextText());
					} else if ("GROUP_KIND".equals(pullParser.getName())) {
						group.setGroup_kind(pullParser.nextText());
					} else if ("PARENT_ID".equals(pullParser.getName())) {
						group.setParent_id(pullParser.nextText());
					} else if ("GROUPID".equals(pullParser.getName())) {
						group.setGroupId(pullParser.nextText());
					} else if ("GROUPNAME".equals(pullParser.getName())) {
						group.setGroupName(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("record".equals(pullParser.getName())) {
						list.add(group);
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<GroupDetails> parseGroupDetails(String result) {
		// Builds GroupDetails from records and converts some values: ONCE_DOSE, QTY and DAYS
		// through Double.valueOf, SORT_ID through Integer.valueOf, and DATE_BGN and DATE_END
		// through StringUtil.String2DateNew. A value that does not convert throws; the catch
		// prints it and returns the records completed before, dropping the current one.
		List<GroupDetails> list = new ArrayList<GroupDetails>();
		GroupDetails details = new GroupDetails();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("record".equals(pullParser.getName())) {
						details = new GroupDetails();
					} else if ("GROUPID".equals(pullParser.getName())) {
						details.setGroupid(pullParser.nextText());
					} else if ("SEQID".equals(pullParser.getName())) {
						details.setSeqid(pullParser.nextText());
					} else if ("ITEM_CODE".equals(pullParser.getName())) {
						details.setItem_code(pullParser.nextText());
					} else if ("ITEM_NAME".equals(pullParser.getName())) {
						details.setItem_name(pullParser.nextText());
					} else if ("TYPE_CODE".equals(pullParser.getName())) {
						details.setType_code(pullParser.nextText());
					} else if ("FREQUENCY_CODE".equals(pullParser.getName())) {
						details.setFrequency_code(pullParser.nextText());
					} else if ("USAGE_CODE".equals(pullParser.getName())) {
						details.setUsage_code(pullParser.nextText());
					} else if ("ONCE_DOSE".equals(pullParser.getName())) {
						// Double.valueOf trims surrounding whitespace, so " 1.5 " gives 1.5, while
						// Integer.valueOf below does not, so " 3" fails. An empty element gives ""
						// from nextText, which fails both conversions.
						details.setOnce_dose(Double
								.valueOf(pullParser.nextText()));
					} else if ("DOSE_UNIT".equals(pullParser.getName())) {
						details.setDose_unit(pullParser.nextText());
					} else if ("QTY".equals(pullParser.getName())) {
						details.setQty(Double.valueOf(pullParser.nextText()));
					} else if ("QTY_UNIT".equals(pullParser.getName())) {
						details.setQty_unit(pullParser.nextText());
					} else if ("DAYS".equals(pullParser.getName())) {
						details.setDays(Double.valueOf(pullParser.nextText()));
					} else if ("COMB_NO".equals(pullParser.getName())) {
						details.setComb_no(pullParser.nextText());
					} else if ("MAIN_DRUG".equals(pullParser.getName())) {
						details.setMain_drug(pullParser.nextText());
					} else if ("ITEM_NOTE".equals(pullParser.getName())) {
						details.setItem_note(pullParser.nextText());
					} else if ("EXE_DEPTCODE".equals(pullParser.getName())) {
						details.setExe_deptcode(pullParser.nextText());
					} else if ("DATE_BGN".equals(pullParser.getName())) {
						details.setDate_bgn(StringUtil.String2DateNew(pullParser.nextText()));
					} else if ("DATE_END".equals(pullParser.getName())) {
						details.setDate_end(StringUtil.String2DateNew(pullParser.nextText()));
					} else if ("REMARK".equals(pullParser.getName())) {
						details.setRemark(pullParser.nextText());
					} else if ("REMARK_COMB".equals(pullParser.getName())) {
						details.setRemark_comb(pullParser.nextText());
					} else if ("USAGE".equals(pullParser.getName())) {
						details.setUsage(pullParser.nextText());
					} else if ("INTERVALDAYS".equals(pullParser.getName())) {
						details.setIntervaldays(pullParser.nextText());
					} else if ("CLASS_CODE".equals(pullParser.getName())) {
						details.setClass_code(pullParser.nextText());
					} else if ("EXT_CODE".equals(pullParser.getName())) {
						details.setExt_code(pullParser.nextText());
					} else if ("MINUNIT_FLAG".equals(pullParser.getName())) {
						details.setMinunit_flag(pullParser.nextText());
					} else if ("EXT_CODE1".equals(pullParser.getName())) {
						details.setExt_code1(pullParser.nextText());
					} else if ("DISPLAY_DOSEONCE".equals(pullParser.getName())) {
						details.setDisplay_doseonce(pullParser.nextText());
					} else if ("DISPLAY_DOSEUNIT".equals(pullParser.getName())) {
						details.setDisplay_doseunit(pullParser.nextText());
					} else if ("SORT_ID".equals(pullParser.getName())) {
						details.setSort_id(Integer.valueOf(pullParser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if ("record".equals(pullParser.getName())) {
						list.add(details);
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String parseDiagnose(String result) {
		// Returns the text of the first DIAGNAME element, or "" when it is missing or on error.
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("DIAGNAME".equals(pullParser.getName())) {
						return pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String parseHaveDiagnose(String result) {
		// Returns the text of the first NUM element as a string, leaving any conversion to the
		// caller; "" when it is missing or on error.
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("NUM".equals(pullParser.getName())) {
						return pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/* 体征数据 */
	public static ArrayList<ThreeSingle> parseThreeSingle(String xml) {
		// Lists ThreeSingle rows, one per response element, with every field guarded by a null
		// check so stray tags are skipped. Input that StringUtil.StringisEmpty reports empty gives
		// an empty list, and a parser or I/O error gives null.
		ArrayList<ThreeSingle> datas = new ArrayList<ThreeSingle>();
		if (StringUtil.StringisEmpty(xml))
			return datas;
		XmlPullParser pullParer = Xml.newPullParser();
		ThreeSingle data = null;
		try {
			pullParer.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
			int event = pullParer.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String name = pullParer.getName();
					if ("response".equals(name)) {
						data = new ThreeSingle();
					} else if ("AFTEROPSDAYS".equals(name)) {
						if (data != null) {
							data.setAfterOpsDays(pullParer.nextText());
						}
					} else if ("ATEM".equals(name)) {
						if (data != null) {
							data.setaTem(pullParer.nextText());
						}
					} else if ("BREATH".equals(name)) {
						if (data != null) {
							data.setBreath(pullParer.nextText());
						}
					} else if ("DAYS".equals(name)) {
						if (data != null) {
							data.setDays(pullParer.nextText());
						}
					} else if ("EARTEM".equals(name)) {
						if (data != null) {
							data.setEarTem(pullParer.nextText());
						}
					} else if ("HEARTRATE".equals(name)) {
						if (data != null) {
							data.setHearTrate(pullParer.nextText());
						}
					} else if ("MTEP".equals(name)) {
						if (data != null) {
							data.setmTep(pullParer.nextText());
						}
					} else if ("PULSES".equals(name)) {
						if (data != null) {
							data.setPulses(pullParer.nextText());
						}
					} else if ("RECORDDATE".equals(name)) {
						if (data != null) {
							data.setRecordDate(pullParer.nextText());
						}
					} else if ("RTEM".equals(name)) {
						if (data != null) {
							data.setrTem(pullParer.nextText());
						}
					} else if ("PAINLEVEL".equals(name)) {
						if (data != null) {
							data.setPainLevel(pullParer.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String name1 = pullParer.getName();
					if ("response".equals(name1)) {
						datas.add(data);
						data = null;
					}
					break;
				}
				event = pullParer.next();
			}
		} catch (XmlPullParserException e) {
			LogUtil.info(e);
			return null;
		} catch (IOException e) {
			LogUtil.info(e);
			return null;
		}
		return datas;
	}

	/* 三测单 */
	public static ArrayList<ThreeSingleForm> parseThreeSingleForm(String xml) {
		// Same response walk for ThreeSingleForm rows, reading AMBLDPRESSURE, PMBLDPRESSURE,
		// INPUT, URINEVOLUME, WEIGHT, SKINTEST, STOOLTIMES, RECORDDATE, OTHERSA and OTHERSB. Empty
		// input gives an empty list and a parser or I/O error gives null.
		ArrayList<ThreeSingleForm> datas = new ArrayList<ThreeSingleForm>();
		if (StringUtil.StringisEmpty(xml))
			return datas;
		XmlPullParser pullParer = Xml.newPullParser();
		ThreeSingleForm data = null;
		try {
			pullParer.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
			int event = pullParer.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String name = pullParer.getName();
					if ("response".equals(name)) {
						data = new ThreeSingleForm();
					} else if ("AMBLDPRESSURE".equals(name)) {
						if (data != null) {
							data.setAmBldPressure(pullParer.nextText());
						}
					} else if ("INPUT".equals(name)) {
						if (data != null) {
							data.setInput(pullParer.nextText());
						}
					} else if ("OTHERSA".equals(name)) {
						if (data != null) {
							data.setOthersA(pullParer.nextText());
						}
					} else if ("OTHERSB".equals(name)) {
						if (data != null) {
							data.setOthersB(pullParer.nextText());
						}
					} else if ("URINEVOLUME".equals(name)) {
						if (data != null) {
							data.setUrineVolume(pullParer.nextText());
						}
					} else if ("WEIGHT".equals(name)) {
						if (data != null) {
							data.setWeight(pullParer.nextText());
						}
					} else if ("PMBLDPRESSURE".equals(name)) {
						if (data != null) {
							data.setPmBldPressure(pullParer.nextText());
						}
					} else if ("SKINTEST".equals(name)) {
						if (data != null) {
							data.setSkinTest(pullParer.nextText());
						}
					} else if ("RECORDDATE".equals(name)) {
						if (data != null) {
							data.setRecordDate(pullParer.nextText());
						}
					} else if ("STOOLTIMES".equals(name)) {
						if (data != null) {
							data.setStoolTimes(pullParer.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String name1 = pullParer.getName();
					if ("response".equals(name1)) {
						datas.add(data);
						data = null;
					}
					break;
				}
				event = pullParer.next();
			}
		} catch (XmlPullParserException e) {
			LogUtil.info(e);
			return null;
		} catch (IOException e) {
			LogUtil.info(e);
			return null;
		}
		return datas;
	}

    public static ArrayList<ThreeSingleFormNew> parseThreeSingleFormNew(String response) {
        // Lists ThreeSingleFormNew rows, one per response element. Tags such as SKSC, CH, SZCX and
        // XTTS are copied as they are into their matching setters, each guarded against a missing
        // response.
        ArrayList<ThreeSingleFormNew> details = new ArrayList<>();
        ThreeSingleFormNew detail = null;
        if (StringUtil.StringisEmpty(response)) {
            return details;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        String tagName = pullParser.getName();
                        if ("response".equals(tagName)) {
                            detail = new ThreeSingleFormNew();
                        } else if ("RECORDDATE".equals(tagName)) {
                            if (detail != null) detail.setRecordDate(pullParser.nextText());
                        } else if ("DAYS".equals(tagName)) {
                            if (detail != null) detail.setDays(pullParser.nextText());
                        } else if ("AFTEROPSDAYS".equals(tagName)) {
                            if (detail != null) detail.setAfterOpsDays(pullParser.nextText());
                        } else if ("HEIGHT".equals(tagName)) {
                            if (detail != null) detail.setHeight(pullParser.nextText());
                        } else if ("WEIGHT".equals(tagName)) {
                            if (detail != null) detail.setWeight(pullParser.nextText());
                        } else if ("AMBLDPRESSURE".equals(tagName)) {
                            if (detail != null) detail.setAmBldPressure(pullParser.nextText());
                        } else if ("STOOLTIMES".equals(tagName)) {
                            if (detail != null) detail.setStoolTimes(pullParser.nextText());
                        } else if ("INPUT".equals(tagName)) {
                            if (detail != null) detail.setInput(pullParser.nextText());
                        } else if ("GASTROINTESTINAL".equals(tagName)) {
                            if (detail != null) detail.setGastrointestinal(pullParser.nextText());
                        } else if ("CONDMEASURE".equals(tagName)) {
                            if (detail != null) detail.setCondMeasure(pullParser.nextText());
                        } else if ("URINEVOLUME".equals(tagName)) {
                            if (detail != null) detail.setUrineVolume(pullParser.nextText());
                        } else if ("CONDPOS".equals(tagName)) {
                            if (detail != null) detail.setCondPos(pullParser.nextText());
                        } else if ("SUBPRESSUREDREC".equals(tagName)) {
                            if (detail != null) detail.setSubpressureDrec(pullParser.nextText());
                        } else if ("SKSC".equals(tagName)) {
                            if (detail != null) detail.setSksc(pullParser.nextText());
                        } else if ("CH".equals(tagName)) {
                            if (detail != null) detail.setCh(pullParser.nextText());
                        } else if ("SZCX".equals(tagName)) {
                            if (detail != null) detail.setSZCX(pullParser.nextText());
                        } else if ("XTTS".equals(tagName)) {
                            if (detail != null) detail.setXTTS(pullParser.nextText());
                        } else if ("SENSITIVE".equals(tagName)) {
                            if (detail != null) detail.setSensitive(pullParser.nextText());
                        } else if ("REST".equals(tagName)) {
                            if (detail != null) detail.setRest(pullParser.nextText());
                        } else if ("OTHERSA".equals(tagName)) {
                            if (detail != null) detail.setOthersA(pullParser.nextText());
                        } else if ("BILE".equals(tagName)) {
                            if (detail != null) detail.setBile(pullParser.nextText());
                        } else if ("CHEST".equals(tagName)) {
                            if (detail != null) detail.setChest(pullParser.nextText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = pullParser.getName();
                        if ("response".equals(name)) {
                            details.add(detail);
                            detail = null;
                        }
                        break;
                    }
                }
                type = pullParser.next();
            }
            // The success return sits inside the try, so reaching the final return null means a
            // parser or I/O error was caught. Callers get an empty list only for empty input or a
            // document without response elements.
            return details;
        } catch (XmlPullParserException e1) {
            LogUtil.info(e1);
        } catch (IOException e2) {
            LogUtil.info(e2);
        }
        return null;
    }

    public static ArrayList<ThreeSingleFormItem> parseThreeSingleFormItem(String response) {
        // Lists RECORDDATE, ITEMNAME and ITEMVALUE as one ThreeSingleFormItem per response. Empty
        // input gives an empty list and a parser or I/O error gives null.
        ArrayList<ThreeSingleFormItem> details = new ArrayList<>();
        ThreeSingleFormItem detail = null;
        if (StringUtil.StringisEmpty(response)) {
            return details;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        String tagName = pullParser.getName();
                        if ("response".equals(tagName)) {
                            detail = new ThreeSingleFormItem();
                        } else if ("RECORDDATE".equals(tagName)) {
                            if (detail != null) detail.setRecordDate(pullParser.nextText());
                        } else if ("ITEMNAME".equals(tagName)) {
                            if (detail != null) detail.setItemName(pullParser.nextText());
                        } else if ("ITEMVALUE".equals(tagName)) {
                            if (detail != null) detail.setItemValue(pullParser.nextText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = pullParser.getName();
                        if ("response".equals(name)) {
                            details.add(detail);
                            detail = null;
                        }
                        break;
                    }
                }
                type = pullParser.next();
            }
            return details;
        } catch (XmlPullParserException e1) {
            LogUtil.info(e1);
        } catch (IOException e2) {
            LogUtil.info(e2);
        }
        return null;
    }

    public static List<ConsultationSummary> parseConsultationSummary(String response) {
        // Lists ConsultationSummary rows per response with APPLYDATE, CONSULTATIONID and
        // INVITEDEPT. It gives the same results for empty input and errors as
        // parseThreeSingleFormItem.
        List<ConsultationSummary> summarys = new ArrayList<>();
        ConsultationSummary summary = null;
        if (StringUtil.StringisEmpty(response)) {
            return summarys;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        String tagName = pullParser.getName();
                        if ("response".equals(tagName)) {
                            summary = new ConsultationSummary();
                        } else if ("APPLYDATE".equals(tagName)) {
                            if (summary != null) summary.setApplyDate(pullParser.nextText());
                        } else if ("CONSULTATIONID".equals(tagName)) {
                            if (summary != null) summary.setConsultationId(pullParser.nextText());
                        } else if ("INVITEDEPT".equals(tagName)) {
                            if (summary != null) summary.setInviteDept(pullParser.nextText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = pullParser.getName();
                        if ("response".equals(name)) {
                            summarys.add(summary);
                            summary = null;
                        }
                        break;
                    }
                }
                type = pullParser.next();
            }
            return summarys;
        } catch (XmlPullParserException e1) {
            LogUtil.info(e1);
        } catch (IOException e2) {
            LogUtil.info(e2);
        }
        return null;
    }

    public static ConsultationDetails parseConsultationDetails(String response) {
        // Fills one ConsultationDetails from tags met before the first </response>, wherever they
        // sit, without needing a response start. The object is created up front and returned on
        // every path, including after a logged parser or I/O error, so its fields are simply as
        // far as parsing got.
        ConsultationDetails details = new ConsultationDetails();
        if (StringUtil.StringisEmpty(response)) {
            return details;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        String tagName = pullParser.getName();
                        if ("AGE".equals(tagName)) {
                            details.setAge(pullParser.nextText());
                        } else if ("APPLYDATE".equals(tagName)) {
                            details.setApplyDate(pullParser.nextText());
                        } else if ("APPLYDEPT".equals(tagName)) {
                            details.setApplyDept(pullParser.nextText());
                        } else if ("APPLYDOCTOR".equals(tagName)) {
                            details.setApplyDoctor(pullParser.nextText());
                        } else if ("APPLYREASON".equals(tagName)) {
                            details.setApplyReason(pullParser.nextText());
                        } else if ("CONSULTATIONDATE".equals(tagName)) {
                            details.setConsultationDate(pullParser.nextText());
                        } else if ("CONSULTATIONDEPT".equals(tagName)) {
                            details.setConsultationDept(pullParser.nextText());
                        } else if ("CONSULTATIONDOC".equals(tagName)) {
                            details.setConsultationDoc(pullParser.nextText());
                        } else if ("CONSULTATIONOPINION".equals(tagName)) {
                            details.setConsultationOpinion(pullParser.nextText());
                        } else if ("GENDER".equals(tagName)) {
                            details.setGender(pullParser.nextText());
                        } else if ("NAME".equals(tagName)) {
                            details.setName(pullParser.nextText());
                        } else if ("TYPE".equals(tagName)) {
                            details.setType(pullParser.nextText());
                        } else if ("ZYNO".equals(tagName)) {
                            details.setZyNo(pullParser.nextText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = pullParser.getName();
                        if ("response".equals(name)) {
                            // Returning here stops the walk at the first response, so later
                            // responses are never read. A document with no </response> is read to
                            // the end, and the last value of each tag is kept.
                            return details;
                        }
                        break;
                    }
                }
                type = pullParser.next();
            }
        } catch (XmlPullParserException e1) {
            LogUtil.info(e1);
        } catch (IOException e2) {
            LogUtil.info(e2);
        }
        return details;
    }

    public static List<SignFilesInfo> parseSignFilesInfoList(String response) {
        // Lists one SignFilesInfo per File element. The String switch would throw on a null name,
        // but getName() on a start tag returns the tag's name. The pdf_data text is stored through
        // setTotalCount. Any exception is logged, and the files appended so far are returned.
        List<SignFilesInfo> signFilesInfo = new ArrayList<>();
        SignFilesInfo info = null;
        if (StringUtil.StringisEmpty(response)) {
            return signFilesInfo;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        switch (tagName) {
                            case "File":
                                info = new SignFilesInfo();
                                break;
                            case "patient_id":
                                if (info != null) info.setPatientId(pullParser.nextText());
                                break;
                            case "visit_id":
                                if (info != null) info.setVisitId(pullParser.nextText());
                                break;
                            case "inp_no":
                                if (info != null) info.setInpNo(pullParser.nextText());
                                break;
                            case "file_topic":
                                if (info != null) info.setFileTopic(pullParser.nextText());
                                break;
                            case "file_unique_id":
                                if (info != null) info.setFileUniqueId(pullParser.nextText());
                                break;
                            case "pdf_data":
                                if (info != null) info.setTotalCount(pullParser.nextText());
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String name = pullParser.getName();
                        if ("File".equals(name)) {
                            // info is appended at </File> and kept until the next File start
                            // replaces it.
                            signFilesInfo.add(info);
                        }
                        break;
                }
                type = pullParser.next();
            }
        } catch (Exception e) {
            LogUtil.info(e);
        }
        return signFilesInfo;
    }

    public static List<SignFilesContent> parseSignFilesContentList(String response) {
        // Same File walk as parseSignFilesInfoList, but it builds SignFilesContent and stores the
        // pdf_data text through setPdfData. Empty input gives an empty list, and errors keep the
        // files appended so far.
        List<SignFilesContent> signFilesInfo = new ArrayList<>();
        SignFilesContent info = null;
        if (StringUtil.StringisEmpty(response)) {
            return signFilesInfo;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        switch (tagName) {
                            case "File":
                                info = new SignFilesContent();
                                break;
                            case "patient_id":
                                if (info != null) info.setPatientId(pullParser.nextText());
                                break;
                            case "visit_id":
                                if (info != null) info.setVisitId(pullParser.nextText());
                                break;
                            case "inp_no":
                                if (info != null) info.setInpNo(pullParser.nextText());
                                break;
                            case "file_topic":
                                if (info != null) info.setFileTopic(pullParser.nextText());
                                break;
                            case "file_unique_id":
                                if (info != null) info.setFileUniqueId(pullParser.nextText());
                                break;
                            case "pdf_data":
                                if (info != null) info.setPdfData(pullParser.nextText());
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String name = pullParser.getName();
                        if ("File".equals(name)) {
                            signFilesInfo.add(info);
                        }
                        break;
                }
                type = pullParser.next();
            }
        } catch (Exception e) {
            LogUtil.info(e);
        }
        return signFilesInfo;
    }

    public static UploadResponse parseUploadResponse(String response) {
        // Reads RESULT_CODE, DOCUMENT_ID and RESULT_MESSAGE from anywhere in the document into one
        // UploadResponse; the last occurrence of each wins. Empty input returns the untouched
        // object. A parser or I/O error is logged, and the object as filled so far is returned, so
        // every return path yields that object.
        UploadResponse details = new UploadResponse();
        if (StringUtil.StringisEmpty(response)) {
            return details;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int type = pullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        String tagName = pullParser.getName();
                        if ("RESULT_CODE".equals(tagName)) {
                            details.setResultCode(pullParser.nextText());
                        } else if ("DOCUMENT_ID".equals(tagName)) {
                            details.setDocumentId(pullParser.nextText());
                        } else if ("RESULT_MESSAGE".equals(tagName)) {
                            details.setResultMessage(pullParser.nextText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        break;
                    }
                }
                type = pullParser.next();
            }
        } catch (XmlPullParserException|IOException e1) {
            LogUtil.info(e1);
        }
        return details;
    }
}
