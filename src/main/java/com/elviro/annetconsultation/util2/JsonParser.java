/*
 * Turns hospital-interface XML into beans and lists by handing each string to a matching XmlUtil
 * method. Several names lead to one parser, such as the three CodeName methods or the two
 * frequency methods, so callers may use either name. Most methods pass XmlUtil's result and
 * exceptions through untouched. parsePushBean and parseWechatPayBean instead catch any exception,
 * log it and return null, while parseAuthorizeBean declares the XML and IO exceptions for its
 * caller. No state is held.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.bean.AnnetPushBean;
import com.elviro.annetconsultation.bean.DeptListBean;
import com.elviro.annetconsultation.bean.DicomViewAroundParam;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.MedicalFileBean;
import com.elviro.annetconsultation.bean.NurseBean;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.PatientOperationOrderBean;
import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.ThreeSingle;
import com.elviro.annetconsultation.bean.WechatPayBean;
import com.elviro.annetconsultation.bean.dictionary.Anesthesia;
import com.elviro.annetconsultation.bean.dictionary.CodeName;
import com.elviro.annetconsultation.bean.dictionary.DepartmentInfo;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;
import com.elviro.annetconsultation.bean.dictionary.GroupDetails;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.bean.dictionary.OperatorBaseInfo;
import com.elviro.annetconsultation.bean.dictionary.ScheduledShift;
import com.elviro.annetconsultation.utils.XmlUtil;

import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析医院接口（CDS、WebService）返回的 XML：新版调用处的名称，解析交给 {@link XmlUtil}。
 */
public class JsonParser {

    // ---- 字典 ----

    public static List<CodeName> parseCodeNames(String xml) {
        return XmlUtil.parseCodeName(xml);
    }

    public static List<CodeName> parseCodeNameList(String xml) {
        return XmlUtil.parseCodeName(xml);
    }

    public static List<CodeName> parseBodyParts(String xml) {
        // Body-part lists go through the same CodeName parser, so they are read with the same XML
        // layout.
        return XmlUtil.parseCodeName(xml);
    }

    /**
     * Department info here and the DeptListBean list from parseDeptList come from different
     * XmlUtil parsers.
     */
    public static List<DepartmentInfo> parseDepartments(String xml) {
        return XmlUtil.parseDepartmentInfo(xml);
    }

    public static List<DepartmentInfo> parseDepartmentList(String xml) {
        return XmlUtil.parseDepartmentInfo(xml);
    }

    public static List<NonDrugInfo> parseNonDrugInfos(String xml) {
        return XmlUtil.parseNonDrugInfo(xml);
    }

    public static List<DrugState> parseDrugStates(String xml) {
        return XmlUtil.parseDrugState(xml);
    }

    public static List<ScheduledShift> parseScheduledShifts(String xml) {
        return XmlUtil.parseScheduledShift(xml);
    }

    public static List<Anesthesia> parseAnesthesias(String xml) {
        return XmlUtil.parseAnesthesia(xml);
    }

    public static List<OperatorBaseInfo> parseOperators(String xml) {
        return XmlUtil.parseOperatorBaseInfo(xml);
    }

    public static List<FrequencyMedication> parseFrequencyList(String xml) {
        return XmlUtil.parseFrequencyMedication(xml);
    }

    public static List<FrequencyMedication> parseFrequencies(String xml) {
        return XmlUtil.parseFrequencyMedication(xml);
    }

    public static List<GroupDetails> parseGroupDetails(String xml) {
        return XmlUtil.parseGroupDetails(xml);
    }

    /**
     * type is passed to XmlUtil unchanged and selects nothing in this method.
     */
    public static List<PrescriptionGroup> parsePrescriptionGroups(String xml, String type) {
        return XmlUtil.parsePrescriptionGroup(xml, type);
    }

    /** 执行科室的权限，逗号分隔的科室编码 */
    public static String parseExecDeptCodes(String xml) {
        // The codes come back as one string; splitting them is left to the caller.
        return XmlUtil.parseAuthority(xml);
    }

    public static String parseDiagnosis(String xml) {
        return XmlUtil.parseDiagnose(xml);
    }

    public static List<DeptListBean> parseDeptList(String xml) {
        return XmlUtil.parseXML2DeptList(xml);
    }

    // ---- 患者 ----

    public static List<PatientBean> parsePatientList(String xml, int type) {
        // type is forwarded to XmlUtil untouched.
        return XmlUtil.parseXML2PatientBean(xml, type);
    }

    public static List<PatientBean> parseCdsPatients(String xml) {
        // The three patient methods call three different XmlUtil parsers, so they are not
        // interchangeable.
        return XmlUtil.parseXML2PatientBean02(xml);
    }

    public static List<PatientBean> parsePatients(String xml) {
        return XmlUtil.parseOutpatientBaseInfo(xml);
    }

    public static ArrayList<ThreeSingle> parseThreeSingle(String xml) {
        return XmlUtil.parseThreeSingle(xml);
    }

    public static List<PatientDepartmentBean> parseOperationDepartments(String xml, String currentDeptCode) {
        // currentDeptCode is only forwarded; any filtering or marking by it happens in XmlUtil.
        return XmlUtil.parserDepartList(xml, currentDeptCode);
    }

    public static List<PatientOperationOrderBean> parseOperationOrders(String xml, String deptCode) {
        return XmlUtil.parserOpeartionList(xml, deptCode);
    }

    /** 把异常值并入各时间点的检验数据 */
    public static List<LisTimeBean> mergeAbnormalData(String xml, List<LisTimeBean> lisTimeBeans) {
        // The given list is handed to XmlUtil together with the XML, and the result is whatever
        // XmlUtil returns.
        return XmlUtil.getLisDataBean(xml, lisTimeBeans);
    }

    public static List<MedicalFileBean> parseMedicalFiles(String xml) {
        return XmlUtil.parseAnesthesiaBean(xml);
    }

    public static List<NurseBean> parseNurseBeans(String xml) {
        return XmlUtil.parseNurseZsly(xml);
    }

    public static String parseBingrenId(String xml) {
        return XmlUtil.parseNurseLhfy(xml);
    }

    // ---- 医生、影像 ----

    public static DoctorBean parseDoctorBean(String xml) {
        return XmlUtil.parseDoctorBean(xml);
    }

    public static DicomViewAroundParam parseAroundParam(String xml) {
        return XmlUtil.parserDicomAroundInfoResult(xml);
    }

    // ---- 推送 ----

    /**
     * 解析失败时为 null。
     */
    public static AnnetPushBean parsePushBean(String xml) {
        try {
            // Catching here means a malformed push reaches callers as null instead of as an
            // exception.
            return XmlUtil.parseAnnetPush(xml);
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            return null;
        }
    }

    public static List<PushBaseBean> toPushBeans(AnnetPushBean pushBean, String pushMsg) {
        // Takes the bean already produced by parsePushBean plus the raw message text, so
        // parsePushBean runs first.
        return XmlUtil.parseAnnetPush2BaseBean(pushBean, pushMsg);
    }

    public static PCAuthorizeBean parseAuthorizeBean(String xml) throws XmlPullParserException, IOException {
        // Unlike the push and payment parsers, failures here propagate to the caller.
        return XmlUtil.parsePCAuthorizeXML(xml);
    }

    // ---- 支付 ----

    /**
     * 微信下单结果；为空或解析失败时为 null。
     */
    public static WechatPayBean parseWechatPayBean(String xml) {
        // Checked first because getBytes would throw on null.
        if (xml == null) {
            return null;
        }
        try {
            // The text is encoded to UTF-8 bytes because this XmlUtil method reads an InputStream,
            // not a String.
            return XmlUtil.Xml2WechatOrder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            return null;
        }
    }
}
