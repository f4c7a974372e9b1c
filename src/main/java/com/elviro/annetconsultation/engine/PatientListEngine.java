/*
 * Fetches department, surgery-schedule and patient lists from a CDS server through DcmtkJni calls,
 * and builds the organization list from JSON. Each request signs itself with the MD5 of
 * "account;token;" plus the current time in milliseconds. It then picks a DcmtkJni call by the
 * organization's CDS version and returns a CDSRequestResult holding the error code and the parsed
 * list. getHospitalList produces the NewHospitalBean objects that the other methods take as input.
 * The class is a singleton, and only getPatientList touches its static fields.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.PatientOperationOrderBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description: ( 获取 CDS 是患者列表 )
 */

public class PatientListEngine {
    /**
     * Passed unchanged as the first argument of every DcmtkJni call in this class.
     */
    private static final int nTransferUnit = 24567;

    /**
     * Static, so shared across all callers; getPatientList writes both, while the other methods
     * declare locals of the same names and never see these.
     */
    private static String orgCode = "";
    private static String dataAccount = "";

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    static PatientListEngine instance = new PatientListEngine();

    private PatientListEngine() {

    }

    public static PatientListEngine getInstance() {
        return instance;
    }

    /**
     * A null orgbean or an empty CDS address skips the request entirely, returning a result with
     * an empty department list and whatever code CDSRequestResult starts with.
     */
    public CDSRequestResult getDepartmentList(NewHospitalBean orgbean) {
        String orgCode;
        String dataAccount;
        String dataToken;
        CDSRequestResult result = new CDSRequestResult();
        List<PatientDepartmentBean> parserDepartList = new ArrayList<>();
        if (orgbean == null) {
            LogUtil.info(PatientListEngine.class, "医院信息不能为空");
        } else {
            String cdsAddress = orgbean.getOrganizationConfig().getCdsAddress();
            orgCode = orgbean.getOrgCode();
            dataAccount = orgbean.getUserDataAccount().getDataAccount();
            dataToken = orgbean.getUserDataAccount().getDataToken();
            String focusDepartCode = orgbean.getFocusInfo().getDepartmentCode();
            String strTime = System.currentTimeMillis() + "";
            // The token is the MD5 of account and token joined by semicolons, so account "a" and
            // token "b" give MD5("a;b;"); the same recipe appears in every method here.
            String strToken = StringUtil.getMD5(dataAccount + ";" + dataToken + ";");
            if (!StringUtil.StringisEmpty(cdsAddress)) {
                String[] split = cdsAddress.split(":");
                String ip = split[0];
                int port = StringUtil.StringToInt(split[1]);
                // One-element array used as an out-parameter: the DcmtkJni call writes its error
                // code into slot 0, and it stays 0 if no call is made.
                int[] errCode = new int[1];
                DcmtkJni dcmtkJni = new DcmtkJni();
                long startTime = System.currentTimeMillis();
                String resultStr = "";
                // Versions 2.0 and above use the B call, which also sends the cached user id;
                // exactly 1.0 uses the older call; a version such as 1.5 matches neither, so the
                // response stays "" and the code stays 0.
                if (orgbean.getOrganizationConfig().getCdsVersion() >= 2.0) {
                    resultStr = dcmtkJni.GetDeptInfoB(nTransferUnit, strToken, strTime, CacheUser.getUserId(), dataAccount, orgCode, errCode);
                } else if (orgbean.getOrganizationConfig().getCdsVersion() == 1.0) {
                    resultStr = dcmtkJni.GetDeptInfo(nTransferUnit, strToken, strTime, dataAccount, orgCode, errCode);
                }
                long endTime = System.currentTimeMillis();
                LogUtil.info(PatientListEngine.class, "getDepartmentList time:" + (endTime - startTime) + " ;errCode =" + errCode[0]);
                // The focus department code is handed to the parser along with the raw response.
                parserDepartList = XmlUtil.parserDepartList(resultStr, focusDepartCode);
                result.setCode(errCode[0]);
                result.setData(resultStr);
                // The raw response is logged only when the server reported success yet nothing was
                // parsed, which helps diagnose unexpected response formats.
                if (errCode[0] == 0) {
                    if (parserDepartList == null || parserDepartList.size() < 1) {
                        LogUtil.info(PatientListEngine.class, "getDepartmentList result:" + resultStr);
                    }
                }
            } else {
                LogUtil.info(PatientListEngine.class, "cdr地址为空");
            }
        }
        // Always set, so callers receive an empty list rather than null when no request was made.
        result.setDepartmentList(parserDepartList);
        return result;
    }

    /**
     * Follows the same steps as getDepartmentList but for surgery-scheduling departments; unlike
     * it, the raw response is not stored in the result and is not logged on an empty parse.
     */
    public CDSRequestResult getOperationDepartmentList(NewHospitalBean bean) {
        String cdsAddress;
        String orgCode;
        String dataAccount;
        String dataToken;
        CDSRequestResult result = new CDSRequestResult();
        List<PatientDepartmentBean> parserDepartList = new ArrayList<>();
        if (bean == null) {
            LogUtil.info(PatientListEngine.class, "getOperationDepartmentList ---- 医院信息不能为空");
        } else {

            NewHospitalBean.OrganizationConfigBean configBean = bean.getOrganizationConfig();
            NewHospitalBean.HospitalFocusInfoBean focusInfo = bean.getFocusInfo();
            NewHospitalBean.UserDataAccountBean userDataAccount = bean.getUserDataAccount();
            cdsAddress = configBean.getCdsAddress();
            orgCode = bean.getOrgCode();
            double cdsVersion = configBean.getCdsVersion();
            dataAccount = userDataAccount.getDataAccount();
            dataToken = userDataAccount.getDataToken();
            String focusDepartCode = focusInfo.getDepartmentCode();
            String strTime = System.currentTimeMillis() + "";
            String strToken = StringUtil.getMD5(dataAccount + ";" + dataToken + ";");
            if (!StringUtil.StringisEmpty(cdsAddress)) {
                int[] errCode = new int[1];
                DcmtkJni dcmtkJni = new DcmtkJni();
                long startTime = System.currentTimeMillis();
                String resultStr = "";
                // The version 2 call takes orgCode before the user id and data account, an
                // argument order that differs from GetDeptInfoB.
                if (cdsVersion >= 2.0) {
                    resultStr = dcmtkJni.GetOperationSchedulingDeptA(nTransferUnit, strToken, strTime, orgCode, CacheUser.getUserId(), dataAccount, errCode);
                } else if (cdsVersion == 1.0) {
                    resultStr = dcmtkJni.GetOperationSchedulingDept(nTransferUnit, strToken, strTime, orgCode, dataAccount, errCode);
                }
                long endTime = System.currentTimeMillis();
                result.setCode(errCode[0]);
                LogUtil.info(PatientListEngine.class, "getOperationDepartmentList time:" + (endTime - startTime));
                parserDepartList = XmlUtil.parserDepartList(resultStr, focusDepartCode);
            } else {
                LogUtil.info(PatientListEngine.class, "getOperationDepartmentList ---- cdr地址为空");
            }
        }
        result.setDepartmentList(parserDepartList);
        return result;
    }


    /**
     * Makes one call with no CDS version switch, asking for operations of the focus department,
     * then sorts whatever was parsed.
     */
    public CDSRequestResult getOperationList(NewHospitalBean bean) {
        CDSRequestResult result = new CDSRequestResult();
        List<PatientOperationOrderBean> parser = new ArrayList<>();
        if (bean == null) {
            LogUtil.info(PatientListEngine.class, "医院信息不能为空");
        } else {
            String cdsAddress = bean.getOrganizationConfig().getCdsAddress();
            String orgCode = bean.getOrgCode();
            String dataAccount = bean.getUserDataAccount().getDataAccount();
            String dataToken = bean.getUserDataAccount().getDataToken();
            String focusDepartCode = bean.getFocusInfo().getDepartmentCode();

            String strTime = System.currentTimeMillis() + "";
            String strToken = StringUtil.getMD5(dataAccount + ";" + dataToken + ";");
            if (!StringUtil.StringisEmpty(cdsAddress)) {
                int[] errCode = new int[1];
                DcmtkJni dcmtkJni = new DcmtkJni();
                long startTime = System.currentTimeMillis();
                // The focus department code is sent to the server and also passed to the parser
                // below.
                String resultSt = dcmtkJni.GetOperationInfoList(nTransferUnit, strToken, strTime, orgCode, dataAccount, focusDepartCode, errCode);
                long endTime = System.currentTimeMillis();
                result.setCode(errCode[0]);
                LogUtil.info(PatientListEngine.class, "getDepartmentList time:" + (endTime - startTime));
                parser = XmlUtil.parserOpeartionList(resultSt, focusDepartCode);
            } else {
                LogUtil.info(PatientListEngine.class, "cdr地址为空");
            }
        }
        // Sorts ascending by operation time via compareTo; an empty list sorts without effect, but
        // an entry whose operation time is null makes the sort throw.
        Collections.sort(parser, new Comparator<PatientOperationOrderBean>() {
            @Override
            public int compare(PatientOperationOrderBean arg0, PatientOperationOrderBean arg1) {
                return arg0.getOperationTime().compareTo(arg1.getOperationTime());
            }
        });
        result.setOperationOrderList(parser);
        return result;
    }

    /**
     * Reads the hospital from CachePatientData rather than taking it as a parameter, and returns
     * "" when none is cached; otherwise it returns the integer result of the call as text.
     */
    public String updateBindPatient(PatientBean bean) {
        NewHospitalBean newHospitalBean = CachePatientData.getNewHospitalBean();
        if (newHospitalBean == null) {
            return "";
        }
        String patientid = bean.getPatientSno();
        // The serial number gets a trailing semicolon, so "123" is sent as "123;".
        patientid += ";";
        String strTime = System.currentTimeMillis() + "";
        String orgCode = newHospitalBean.getOrgCode();
        String dataAccount = newHospitalBean.getUserDataAccount().getDataAccount();
        String dataToken = newHospitalBean.getUserDataAccount().getDataToken();
        String strToken = StringUtil.getMD5(dataAccount + ";" + dataToken + ";");
        DcmtkJni dcmtkJni = new DcmtkJni();
        // The flag passed to the call is true exactly when the patient's concerned value is the
        // string "0".
        boolean isAttention = "0".equals(bean.getConcerned());
        int result = dcmtkJni.UpdateBindedPatient(nTransferUnit, strToken, strTime, orgCode, dataAccount, patientid, isAttention);
        return result + "";
    }

    /**
     * Unlike the other list methods, there is no null check: a null orgbean throws before any
     * request is made.
     */
    public CDSRequestResult getPatientList(String orgCode, String depNo, NewHospitalBean orgbean, int type) {
        CDSRequestResult result = new CDSRequestResult();
        List<PatientBean> parser = new ArrayList<>();
        // Overwrites the shared static fields on every call; dataAccount below is that static
        // field, not a local.
        PatientListEngine.orgCode = orgCode;
        dataAccount = orgbean.getUserDataAccount().getDataAccount();
        DcmtkJni dcmtkJni = new DcmtkJni();
        String resultSt = "";
        String dataToken = orgbean.getUserDataAccount().getDataToken();
        String strToken = StringUtil.getMD5(dataAccount + ";" + dataToken + ";");
        String strTime = System.currentTimeMillis() + "";
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();
            if (orgbean.getOrganizationConfig().getCdsVersion() >= 2.0) {
                resultSt = dcmtkJni.GetPatientListB(nTransferUnit, strToken, strTime, orgCode, CacheUser.getUserId(), dataAccount, depNo, type, errCode);
            } else if (orgbean.getOrganizationConfig().getCdsVersion() == 1.0) {
                resultSt = dcmtkJni.GetPatientList(nTransferUnit, strToken, strTime, orgCode, dataAccount, depNo, type, errCode);
            }
            long endTime = System.currentTimeMillis();
            LogUtil.info(PatientListEngine.class, "getPatientList time:" + (endTime - startTime) + "  errCode :" + errCode[0]);
            // The code is set only if the call returns normally; when it throws, the response is
            // reset to "" and the result keeps its initial code.
            result.setCode(errCode[0]);
        } catch (Exception e) {
            resultSt = "";
        }

        try {
            if (!StringUtil.StringisEmpty(resultSt)) {
                // Cuts from the first "<root>" through the end of the last "</root>" (7 characters
                // long). For example, "xx<root>a</root>yy" becomes "<root>a</root>". A response
                // without "<root>" makes substring throw; the catch below swallows it, and the
                // list stays empty.
                resultSt = resultSt.substring(resultSt.indexOf("<root>"), resultSt.lastIndexOf("</root>") + 7);
                // The type argument is passed both to the server and to the parser.
                parser = XmlUtil.parseXML2PatientBean(resultSt, type);
                if (errCode[0] == 0) {
                    if (parser == null || parser.size() < 1) {
                        LogUtil.info(PatientListEngine.class, "getPatientList result:" + resultSt);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        result.setPatientList(parser);
        return result;
    }

    /**
     * @Description( 获取组织信息)
     * @param requestNetData
     */
    public List<NewHospitalBean> getHospitalList(RequestNetDataBean requestNetData,NewHospitalBean selectedOrgination) {
        // Parses a JSON array of SelectedHospital entries; each entry's info string is itself JSON
        // for a NewHospitalBean. Exactly one bean ends up selected unless the saved organization
        // code matches several entries.
        List<NewHospitalBean> returnList = new ArrayList<>();
        Boolean orgselected = false;
        String data = requestNetData.getData();
        if (StringUtil.StringisEmpty(data)) {
            return returnList;
        }
        try {
            // An empty data string, or an array with no entries, returns an empty list before any
            // selection is made.
            List<SelectedHospital> selectedHospitalList = JsonUtil.jsons2Beans(data, SelectedHospital[].class);
            if (selectedHospitalList == null || selectedHospitalList.size() < 1) {
                return returnList;
            }
            for (SelectedHospital b : selectedHospitalList) {
                String orgInfo = b.getInfo();
                NewHospitalBean temphospital = JsonUtil.json2Bean(orgInfo,NewHospitalBean.class);
                // Entries whose info fails to parse into a bean are dropped silently.
                if (null != temphospital) {
                    // The account, token, department and profile fields come from the outer entry
                    // and overwrite whatever the info JSON held for them.
                    temphospital.getUserDataAccount().setDataAccount(b.getUserDataAccount().getDataAccount());
                    temphospital.getUserDataAccount().setDataToken(b.getUserDataAccount().getDataToken());
                    temphospital.getUserDataAccount().setDepCode(b.getUserDataAccount().getDepCode());
                    temphospital.getUserDataAccount().setDeptName(b.getUserDataAccount().getDeptName());
                    temphospital.getUserDataAccount().setGender(b.getUserDataAccount().getGender());
                    temphospital.getUserDataAccount().setGoodAt(b.getUserDataAccount().getGoodAt());
                    temphospital.getUserDataAccount().setOffice(b.getUserDataAccount().getOffice());
                    // Every entry whose orgCode equals the previously selected organization's code
                    // is flagged, so duplicate codes would flag more than one.
                    if (selectedOrgination != null && !StringUtil.StringisEmpty(selectedOrgination.getOrgCode())) {
                        if (selectedOrgination.getOrgCode().equals(temphospital.getOrgCode())) {
                            temphospital.setIsSelected(true);
                            orgselected = true;
                        }
                    }
                    returnList.add(temphospital);
                }
            }
            // Falls back to selecting the first hospital. If no entry parsed, get(0) throws
            // IndexOutOfBoundsException; the catch logs it, and an empty list is returned.
            if (!orgselected) {
                NewHospitalBean orgBean = returnList.get(0);
                orgBean.setIsSelected(true);
            }
        } catch (Exception e) {
            String error = e.getMessage();
            LogUtil.info(PatientListEngine.class,"getHospitalList()：" + error );
            e.printStackTrace();
        }
        return returnList;
    }
}
