/*
 * Fetches operation-scheduling data through the native DcmtkJni bridge and turns the returned JSON
 * into result beans. Both request methods read the organization code, data account and token from
 * the hospital bean passed in, hash "account;token;" with MD5, and pass that with the current
 * millisecond time to a native call. They then store the native error code and the parsed list in
 * a new CDSRequestResult. updatePatientBinding instead takes the hospital from HospitalCache and
 * returns the native result as a string. The single instance keeps no state between calls.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.PatientOperationOrderBean;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CdsOperationEngine {
    /**
     * Created eagerly when the class loads; with the constructor private, getInstance always
     * returns this object.
     */
    static CdsOperationEngine instance = new CdsOperationEngine();

    private CdsOperationEngine() {
    }

    public static CdsOperationEngine getInstance() {
        return instance;
    }

    /**
     * When the hospital is null or its CDS address is blank, only a log line is written: the
     * department list is empty, never null, and the code keeps the result's default.
     */
    public CDSRequestResult getOperationDepartments(NewHospitalBean currentHospital) {
        NewHospitalBean hospitalInfo = currentHospital;
        CDSRequestResult result = new CDSRequestResult();
        List<PatientDepartmentBean> patientDepartmentList = new ArrayList<>();
        NewHospitalBean.OrganizationConfigBean configBean;
        NewHospitalBean.HospitalFocusInfoBean focusInfoBean;
        NewHospitalBean.UserDataAccountBean userAccount;

        if (hospitalInfo != null) {
            configBean = hospitalInfo.getOrganizationConfig();
            focusInfoBean = hospitalInfo.getFocusInfo();
            userAccount = hospitalInfo.getUserDataAccount();
            // Only the hospital itself is null-checked, so its organization config, focus info and
            // data account must all be set before calling.
            String cdsAddress = configBean.getCdsAddress();
            String orgCode = hospitalInfo.getOrgCode();
            double version = configBean.getCdsVersion();
            String dataAccount = userAccount.getDataAccount();
            String token = userAccount.getDataToken();
            String selectedDeptCode = focusInfoBean.getDepartmentCode();
            String reqTimeNow = System.currentTimeMillis() + "";
            // The hash input ends each part with a semicolon, e.g. account "a" and token "t" give
            // md5Hex("a;t;").
            String md5ST = CommonUtil.md5Hex(dataAccount + ";" + token + ";");

            if (!CommonUtil.isBlank(cdsAddress)) {

                // One-element array that the native call fills with its error code, copied into
                // the result just below.
                int[] errCode = new int[1];
                DcmtkJni dicomJni = new DcmtkJni();
                long startTime = System.currentTimeMillis();

                String rtn = "";

                // Versions 2 and above use the call that also takes the session user id, and
                // exactly 1 uses the shorter call. Any other value makes no native call, so rtn
                // stays "" and the code stays 0 before parsing.
                if (version >= 2) {
                    rtn = dicomJni.GetOperationSchedulingDeptA(24567, md5ST, reqTimeNow, orgCode, UserSession.getUserId(), dataAccount, errCode);
                } else if (version == 1) {
                    rtn = dicomJni.GetOperationSchedulingDept(24567, md5ST, reqTimeNow, orgCode, dataAccount, errCode);
                }
                long endTime = System.currentTimeMillis();
                result.setCode(errCode[0]);
                LogUtils.logWithTag(CdsOperationEngine.class, "getOperationDepartmentList time:" + (endTime - startTime));

                patientDepartmentList = JsonParser.parseOperationDepartments(rtn, selectedDeptCode);
            } else {
                LogUtils.logWithTag(CdsOperationEngine.class, "getOperationDepartmentList ---- cdr地址为空");
            }
        } else {
            LogUtils.logWithTag(CdsOperationEngine.class, "getOperationDepartmentList ---- 医院信息不能为空");
        }
        result.setDepartmentList(patientDepartmentList);
        return result;
    }

    /**
     * Same flow as getOperationDepartments, but a single native call that also takes the selected
     * department code. The order list is empty, never null, when the hospital is null or the
     * address is blank.
     */
    public CDSRequestResult getOperationOrders(NewHospitalBean currentHospital) {

        NewHospitalBean hospitalInfo = currentHospital;
        CDSRequestResult result = new CDSRequestResult();
        List<PatientOperationOrderBean> patientList = new ArrayList<>();
        if (hospitalInfo != null) {

            String cdsAddress = hospitalInfo.getOrganizationConfig().getCdsAddress();
            String orgCode = hospitalInfo.getOrgCode();

            String dataAccount = hospitalInfo.getUserDataAccount().getDataAccount();
            String token = hospitalInfo.getUserDataAccount().getDataToken();
            String selectedDeptCode = hospitalInfo.getFocusInfo().getDepartmentCode();
            String reqTimeNow = System.currentTimeMillis() + "";
            String md5ST = CommonUtil.md5Hex(dataAccount + ";" + token + ";");

            if (!CommonUtil.isBlank(cdsAddress)) {

                int[] errCode = new int[1];
                DcmtkJni dicomJni = new DcmtkJni();
                long startTime = System.currentTimeMillis();

                String rtn = dicomJni.GetOperationInfoList(24567, md5ST, reqTimeNow, orgCode, dataAccount, selectedDeptCode, errCode);
                long endTime = System.currentTimeMillis();
                result.setCode(errCode[0]);
                LogUtils.logWithTag(CdsOperationEngine.class, "getDepartmentList time:" + (endTime - startTime));

                patientList = JsonParser.parseOperationOrders(rtn, selectedDeptCode);
            } else {
                LogUtils.logWithTag(CdsOperationEngine.class, "cdr地址为空");
            }
        } else {
            LogUtils.logWithTag(CdsOperationEngine.class, "医院信息不能为空");
        }
        // 按手术时间升序排列
        Collections.sort(patientList, new Comparator<PatientOperationOrderBean>() {
            @Override
            public int compare(PatientOperationOrderBean o1, PatientOperationOrderBean o2) {
                // Orders are sorted ascending by the natural order of their operation time, so
                // each parsed order needs a non-null time.
                return o1.getOperationTime().compareTo(o2.getOperationTime());
            }
        });
        result.setOperationOrderList(patientList);
        return result;
    }

    /**
     * Reads the hospital from HospitalCache rather than taking it as an argument, and returns ""
     * when none is cached.
     */
    public String updatePatientBinding(PatientBean patientBean) {
        NewHospitalBean currentHospital = HospitalCache.getCurrentHospital();
        if (currentHospital == null) return "";
        String patientSNo = patientBean.getPatientSno();//患病sno
        // A semicolon is appended to the patient sno before it is passed to the native call.
        patientSNo = patientSNo + ";";
        String reqTimeNow = System.currentTimeMillis() + "";
        String orgCode = currentHospital.getOrgCode();//机构代码
        String dataAccount = currentHospital.getUserDataAccount().getDataAccount();//数据账号
        String dataToken = currentHospital.getUserDataAccount().getDataToken();//数据令牌
        String md5ST = CommonUtil.md5Hex(dataAccount + ";" + dataToken + ";");
        DcmtkJni jni = new DcmtkJni();
        // The final argument is true only when the bean's concerned flag is exactly "0"; the
        // native result becomes a string by concatenation.
        return "" + jni.UpdateBindedPatient(24567, md5ST, reqTimeNow, orgCode, dataAccount, patientSNo, "0".equals(patientBean.getConcerned()));
    }

}
