/*
 * Wraps calls made through the native DcmtkJni bridge and reports each result on a
 * ResponseCallBack as a success or a failure. The calls cover medical orders, inpatient and
 * department lists, patient PDFs, DICOM images and PDFs, user details, temporary tokens and
 * long-connection switching. Most requests are signed with an MD5 of a data account and data token
 * joined as "account;token;", plus the current time in milliseconds as a decimal string; the
 * identity comes from CacheUser or, depending on the call, from CachePatientData,
 * CurrentPatientConsultationData or a passed hospital bean. The class keeps no fields, each native
 * call is made on a DcmtkJni created for it, and native errors come back either as the return
 * value or through a one-element int array that is read after the call. Some methods block the
 * calling thread and others start a new Thread, so the callback runs on whichever thread made the
 * native call; getPdfData alone returns a value instead.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.AdviceClasses;
import com.elviro.annetconsultation.bean.AdviceDrugs;
import com.elviro.annetconsultation.bean.AdviceFrequences;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.AdviceTypes;
import com.elviro.annetconsultation.bean.AdviceUsageResults;
import com.elviro.annetconsultation.bean.AnesthesiaPatientBean;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.DrugStores;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LongConnBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientBeanComparator;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.RecordPDFBean;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.network.LongConnTask;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.XmlUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Has no fields, so every instance behaves the same and a caller may create a fresh CdsJsonData
 * per request. The instance and static methods share nothing except the static caches they read.
 */
public class CdsJsonData {

    /**
     * 查询医嘱药品
     *
     * @param strDrugName
     * @param responseCallBack
     */
    public void searchOrderDrug(final String strDrugName, final ResponseCallBack responseCallBack) {
        // Runs on the calling thread, so the native search blocks and the callback fires before
        // this method returns.
        DcmtkJni dcmtkJni = new DcmtkJni();

        // This fixed value is passed as the first native argument here and in the other lookups;
        // it does not depend on any input.
        int nTransferUnit = 24567;
        // The request token is an MD5 of the cached data account and data token, each followed by
        // a semicolon. For example, account "acc" and token "tok" hash the string "acc;tok;". The
        // same recipe is repeated throughout the class, so a change to it has to be made in every
        // copy.
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        // Current time in milliseconds as a decimal string, taken once per request and sent with
        // the token.
        String strTime = "" + System.currentTimeMillis();
        // One-element array that the native call writes its error code into; it starts at 0 and is
        // only read when the returned string is empty.
        int[] errCode = new int[1];

        // The timing around the native call feeds only the log line below and has no effect on the
        // result.
        long startTime = System.currentTimeMillis();

        String result = dcmtkJni.SearchOrderDrug(nTransferUnit,
                strToken,
                strTime,
                CacheUser.getUserId(),
                CacheUser.getDataAccount(),
                strDrugName,
                errCode);

        long endTime = System.currentTimeMillis();
        long useTime = endTime - startTime;

        LogUtil.info(CdsJsonData.class, "searchOrderDrug ---- " + useTime);

        // An empty result is a failure whatever the error code. A non-empty one is parsed as JSON
        // into a single AdviceDrugs without checking the code, and that bean becomes the success
        // payload.
        if (StringUtil.StringisEmpty(result)) {
            responseCallBack.failCallBack("searchOrderDrug ---- " + errCode[0]);
        } else {
            responseCallBack.successCallBack(JsonUtil.json2Bean(result, AdviceDrugs.class));
        }
    }

    /**
     * 医嘱模板分类
     *
     * @param strType
     * @param responseCallBack
     */
    public void getOrderClass(String strType, final ResponseCallBack responseCallBack) {
        // Same request shape as searchOrderDrug, with the type string as the only query argument
        // and no timing.
        DcmtkJni dcmtkJni = new DcmtkJni();

        int nTransferUnit = 24567;
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        int[] errCode = new int[1];

        String result = dcmtkJni.GetOrderClass(nTransferUnit,
                strToken,
                strTime,
                CacheUser.getUserId(),
                CacheUser.getDataAccount(),
                strType,
                errCode);

        // Success or failure is decided only by whether the text is empty. Failure carries the
        // method name and the raw native error code; success carries the parsed AdviceClasses.
        if (StringUtil.StringisEmpty(result)) {
            responseCallBack.failCallBack("getOrderClass ---- " + errCode[0]);
        } else {
            responseCallBack.successCallBack(JsonUtil.json2Bean(result, AdviceClasses.class));
        }
    }

    /**
     * 医嘱组套
     *
     * @param strType
     * @param responseCallBack
     */
    public void getOrderType(String strType, final ResponseCallBack responseCallBack) {
        // Same blocking pattern as the other order lookups; only the native entry point and the
        // target bean, AdviceTypes, differ.
        DcmtkJni dcmtkJni = new DcmtkJni();

        int nTransferUnit = 24567;
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        int[] errCode = new int[1];

        String result = dcmtkJni.GetOrderType(nTransferUnit,
                strToken,
                strTime,
                CacheUser.getUserId(),
                CacheUser.getDataAccount(),
                strType,
                errCode);

        if (StringUtil.StringisEmpty(result)) {
            responseCallBack.failCallBack("getOrderType ---- " + errCode[0]);
        } else {
            responseCallBack.successCallBack(JsonUtil.json2Bean(result, AdviceTypes.class));
        }
    }

    /**
     * 医嘱模板频率
     *
     * @param strFreqCode
     * @param responseCallBack
     */
    public void getOrderFrequence(String strFreqCode, final ResponseCallBack responseCallBack) {
        // Looks up frequency entries by code using the same token, time and error-array pattern,
        // and parses the reply into AdviceFrequences.
        DcmtkJni dcmtkJni = new DcmtkJni();

        int nTransferUnit = 24567;
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        int[] errCode = new int[1];

        String result = dcmtkJni.GetOrderFrequence(nTransferUnit,
                strToken,
                strTime,
                CacheUser.getUserId(),
                CacheUser.getDataAccount(),
                strFreqCode,
                errCode);

        if (StringUtil.StringisEmpty(result)) {
            responseCallBack.failCallBack("getOrderFrequence ---- " + errCode[0]);
        } else {
            responseCallBack.successCallBack(JsonUtil.json2Bean(result, AdviceFrequences.class));
        }
    }

    /**
     * 医嘱模板用法
     *
     * @param strUsageCode
     * @param responseCallBack
     */
    public void getOrderUsage(String strUsageCode, final ResponseCallBack responseCallBack) {
        // Looks up usage entries by code in the same way, and parses the reply into
        // AdviceUsageResults.
        DcmtkJni dcmtkJni = new DcmtkJni();

        int nTransferUnit = 24567;
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        int[] errCode = new int[1];

        String result = dcmtkJni.GetOrderUsage(nTransferUnit,
                strToken,
                strTime,
                CacheUser.getUserId(),
                CacheUser.getDataAccount(),
                strUsageCode,
                errCode);

        if (StringUtil.StringisEmpty(result)) {
            responseCallBack.failCallBack("getOrderUsage ---- " + errCode[0]);
        } else {
            responseCallBack.successCallBack(JsonUtil.json2Bean(result, AdviceUsageResults.class));
        }
    }

    /**
     * 获取可用药信息
     *
     * @param strDrugCode
     * @param responseCallBack
     */
    public void getDrugStore(String strDrugCode, final ResponseCallBack responseCallBack) {
        // Looks up stock for one drug code in the same way, and parses the reply into DrugStores.
        DcmtkJni dcmtkJni = new DcmtkJni();

        int nTransferUnit = 24567;
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        int[] errCode = new int[1];

        String result = dcmtkJni.GetDrugStore(nTransferUnit,
                strToken,
                strTime,
                CacheUser.getUserId(),
                CacheUser.getDataAccount(),
                strDrugCode,
                errCode);

        if (StringUtil.StringisEmpty(result)) {
            responseCallBack.failCallBack("getOrderUsage ---- " + errCode[0]);
        } else {
            responseCallBack.successCallBack(JsonUtil.json2Bean(result, DrugStores.class));
        }
    }

    /**
     * 获取已有医嘱
     *
     * @param strBusinessType
     * @param strBusinessno
     * @param responseCallBack
     */
    public void getOrders(String strBusinessType, String strBusinessno, final ResponseCallBack responseCallBack) {
        // Unlike the lookups above, this call is keyed by business type plus business number. Its
        // JSON reply is a top-level array, which jsons2Beans parses into AdviceModelBean[] rather
        // than a single bean.
        DcmtkJni dcmtkJni = new DcmtkJni();

        int nTransferUnit = 24567;
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        int[] errCode = new int[1];

        String result = dcmtkJni.GetOrders(nTransferUnit,
                strToken,
                strTime,
                CacheUser.getUserId(),
                CacheUser.getDataAccount(),
                strBusinessType,
                strBusinessno,
                errCode);

        if (StringUtil.StringisEmpty(result)) {
            responseCallBack.failCallBack("getOrderUsage ---- " + errCode[0]);
        } else {
            // Callers receive an array, not a List, as the success payload.
            responseCallBack.successCallBack(JsonUtil.jsons2Beans(result, AdviceModelBean[].class));
        }
    }

    /**
     * 保存医嘱
     *
     * @param strBusinessType
     * @param strBusinessno
     * @param strOrderJson
     * @param responseCallBack
     */
    public void saveOrders(String strBusinessType, String strBusinessno, String strOrderJson, final ResponseCallBack responseCallBack) {
        // Saving gets its status straight from the native return value instead of an out-array,
        // and it takes no leading fixed value the way the lookups do. The array is used only to
        // hold that status.
        DcmtkJni dcmtkJni = new DcmtkJni();

        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        int[] errCode = new int[1];

        LogUtil.info("getDataAccount:" + CacheUser.getDataAccount() + "CacheUser.getUserId():" + CacheUser.getUserId());
        errCode[0] = dcmtkJni.SaveOrders(strToken,
                strTime,
                CacheUser.getUserId(),
                CacheUser.getDataAccount(),
                strBusinessType,
                strBusinessno,
                strOrderJson);

        // Zero is the only success status, and the success callback receives the Integer 0 itself.
        // Any other status becomes a failure message that contains the code.
        if (errCode[0] == 0) {
            responseCallBack.successCallBack(errCode[0]);
        } else {
            responseCallBack.failCallBack("saveOrders ---- " + errCode[0]);
        }
    }

    /**
     * 停止医嘱
     *
     * @param strBusinessType
     * @param strBusinessno
     * @param strOrderId
     * @param responseCallBack
     */
    public void stopOrders(String strBusinessType, String strBusinessno, String strOrderId, final ResponseCallBack responseCallBack) {
        // Same status convention as saveOrders: the native return value is the result and zero
        // means success. The order ID string picks the order within the business number.
        DcmtkJni dcmtkJni = new DcmtkJni();

        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        int[] errCode = new int[1];

        errCode[0] = dcmtkJni.StopOrders(strToken,
                strTime,
                CacheUser.getUserId(),
                CacheUser.getDataAccount(),
                strBusinessType,
                strBusinessno,
                strOrderId);

        // On success the callback gets a text message rather than a number, unlike saveOrders, so
        // the two methods do not hand callers the same payload type.
        if (errCode[0] == 0) {
            responseCallBack.successCallBack("saveOrders ---- " + errCode[0]);
        } else {
            responseCallBack.failCallBack("stopOrders ---- " + errCode[0]);
        }
    }

    /**
     * 发送信息到PC端
     *
     * @param smartInputInfoBean
     * @param message
     * @param responseCallBack
     */
    public void sendMessage2PC(SmartInputInfoBean smartInputInfoBean, String message, final ResponseCallBack responseCallBack) {
        // A null bean or an empty message is reported through the fail callback without making
        // the native call.
        if (smartInputInfoBean == null) {
            LogUtil.info(CdsJsonData.class, "smartInputInfoBean == null");
            responseCallBack.failCallBack("smartInputInfoBean == null");
            return;
        }

        if (StringUtil.StringisEmpty(message)) {
            LogUtil.info(CdsJsonData.class, "StringUtil.StringisEmpty(message))");
            responseCallBack.failCallBack("message 入参为空！");
            return;
        }

        // The port arrives as text on the bean and is converted with str2Int before the call. The
        // bean's IP, port and token address the PC side directly; the cached data account is not
        // used.
        DcmtkJni dcmtkJni = new DcmtkJni();
        int errCode = dcmtkJni.SendMessage2PC(
                smartInputInfoBean.getIP(),
                StringUtil.str2Int(smartInputInfoBean.getPORT()),
                smartInputInfoBean.getTOKEN(),
                message,
                CacheUser.getUserId());

        // Status 0 is success, and 1 to 4 map to fixed messages for a failed send, a failed reply,
        // an invalid token and the PC program being offline. Any other code is passed on as the
        // raw number.
        if (errCode == 0) {
            responseCallBack.successCallBack("sendMessage2PC ---- " + errCode);
        } else if (errCode == 1) {
            responseCallBack.failCallBack("发送信息失败");
        } else if (errCode == 2) {
            responseCallBack.failCallBack("接受服务器反馈信息失败");
        } else if (errCode == 3) {
            responseCallBack.failCallBack("Token无效");
        } else if (errCode == 4) {
            responseCallBack.failCallBack("PC端程序下线了");
        } else {
            responseCallBack.failCallBack("sendMessage2PC ---- " + errCode);
        }
    }

    /**
     * 获取住院患者列表
     *
     * @param orgCode
     * @param deptCode
     * @param hospital
     */
    public void getPatientList(String orgCode,
                               String deptCode,
                               NewHospitalBean hospital,
                               Boolean forceFlush,
                               String searchType,
                               final ResponseCallBack responseCallBack) {

        // Inputs are checked in order, and the first missing one ends the call with its own
        // message before any token or native work. The hospital must carry both an organization
        // config and a user data account.
        if (StringUtil.StringisEmpty(orgCode)) {
            responseCallBack.failCallBack("orgCode 入参为空！");
            return;
        }

        if (StringUtil.StringisEmpty(deptCode)) {
            responseCallBack.failCallBack("deptCode 入参为空！");
            return;
        }

        if (hospital == null) {
            responseCallBack.failCallBack("hospital 入参为空！");
            return;
        }

        NewHospitalBean.OrganizationConfigBean organizationConfig = hospital.getOrganizationConfig();

        if (organizationConfig == null) {
            responseCallBack.failCallBack("organizationConfig 入参为空！");
            return;
        }

        NewHospitalBean.UserDataAccountBean userDataAccount = hospital.getUserDataAccount();

        if (userDataAccount == null) {
            responseCallBack.failCallBack("userDataAccount 入参为空！");
            return;
        }

        // Account and token come from the hospital bean, not from CacheUser, so the list is signed
        // for that hospital's account.
        double mCdsVersion = organizationConfig.getCdsVersion();
        String mDataAccount = userDataAccount.getDataAccount();
        String mDataToken = userDataAccount.getDataToken();

        int mNUnit = 24567;
        // searchType is parsed to an int and sent in the native port argument, then passed again
        // to parseXML2PatientBean, so the request and the parser see the same number.
        int strHospPort = StringUtil.str2Int(searchType);
        String strResult = "";
        int[] nErrorCode = new int[1];
        String strToken = StringUtil.getMD5(mDataAccount + ";" + mDataToken + ";");
        String mTime = "" + System.currentTimeMillis();

        // A forced refresh is signalled by appending ",1" to the MD5 token, giving "<hash>,1";
        // without it the plain hash is sent.
        if (forceFlush) {
            strToken += ",1";
        }

        DcmtkJni mCDataJni = new DcmtkJni();

        // Version 2.0 or higher uses the B entry point, which also takes the user ID, and exactly
        // 1.0 uses the older one. Any other version, such as 1.5, calls neither. The result then
        // stays empty and the code stays 0, which ends in the empty-result failure.
        if (mCdsVersion >= 2.0) {
            strResult = mCDataJni.GetPatientListB(mNUnit, strToken, mTime, orgCode, CacheUser.getUserId(), mDataAccount, deptCode, strHospPort, nErrorCode);
        } else if (mCdsVersion == 1.0) {
            strResult = mCDataJni.GetPatientList(mNUnit, strToken, mTime, orgCode, mDataAccount, deptCode, strHospPort, nErrorCode);
        }

        if (nErrorCode[0] == 0) {
            if (StringUtil.StringisEmpty(strResult)) {
                responseCallBack.failCallBack("result为空");
            } else {
                try {
                    // Keeps only the span from the first <root> to the end of the last </root>,
                    // where 7 is the length of "</root>". For example, "xx<root>a</root>yy"
                    // becomes "<root>a</root>". A reply without <root> makes the begin index -1,
                    // so substring throws and the catch below turns that into a failure.
                    strResult = strResult.substring(strResult.indexOf("<root>"), strResult.lastIndexOf("</root>") + 7);
                    List<PatientBean> list = XmlUtil.parseXML2PatientBean(strResult, strHospPort);

                    if (list == null || list.size() < 1) {
                        responseCallBack.failCallBack("result为空");
                        LogUtil.info(CdsJsonData.class, "getPatientList ---- " + "list == null || list.size() < 1");
                    } else {
                        // Sorting happens before the department fill-in below, so the callback
                        // receives the list in PatientBeanComparator's order.
                        Collections.sort(list, new PatientBeanComparator());

                        // Null entries are skipped. A patient whose department number is empty
                        // gets the requested deptCode, which was checked non-empty above, so every
                        // non-null bean in the result carries one.
                        for (PatientBean bean : list) {
                            if (bean != null) {
                                //记录科室号
                                if (StringUtil.StringisEmpty(bean.getDeptNo())) {
                                    bean.setDeptNo(deptCode);
                                }
                            }
                        }

                        responseCallBack.successCallBack(list);
                    }
                } catch (Exception ex) {
                    // Any substring or parse error becomes a failure whose message is the
                    // exception text.
                    ex.printStackTrace();
                    LogUtil.info(CdsJsonData.class, ex);
                    responseCallBack.failCallBack("Exception：" + ex.getMessage());
                }
            }
        } else {
            // A nonzero native code is turned into readable text by getErrorInfo before it reaches
            // the callback, and the result string is ignored.
            responseCallBack.failCallBack("错误码：" + StringUtil.getErrorInfo(nErrorCode[0]));
        }
    }

    /**
     * 获取科室列表
     *
     * @param isHospital
     * @param hospital
     */
    public void getDepartmentList(boolean isHospital, NewHospitalBean hospital,
                                  final ResponseCallBack responseCallBack) {

        // The hospital, config and account beans are checked first; each missing one fails with
        // its own message and stops the call.
        if (hospital == null) {
            responseCallBack.failCallBack("hospital == null");
            return;
        }

        NewHospitalBean.OrganizationConfigBean organizationConfig = hospital.getOrganizationConfig();

        if (organizationConfig == null) {
            responseCallBack.failCallBack("organizationConfig == null");
            return;
        }

        NewHospitalBean.UserDataAccountBean userDataAccount = hospital.getUserDataAccount();

        if (userDataAccount == null) {
            responseCallBack.failCallBack("userDataAccount == null");
            return;
        }

        double mCdsVersion = organizationConfig.getCdsVersion();
        String mHosptialURI = organizationConfig.getCdsAddress();
        String mHosptialOrgCode = hospital.getOrgCode();
        String mDataAccount = userDataAccount.getDataAccount();
        String mDataToken = userDataAccount.getDataToken();

        // The focused department code is read here and later handed to parserDepartList together
        // with the reply. The token and time are also built before the string checks below.
        String strDeptNo = hospital.getFocusInfo().getDepartmentCode();
        String mTime = "" + System.currentTimeMillis();
        String strToken = StringUtil.getMD5(mDataAccount + ";" + mDataToken + ";");
        String mOpenOutpatientList = organizationConfig.getOpenOutpatientList();

        // The address, org code, account and token must all be non-empty; the first empty one
        // fails the call before the native request.
        if (StringUtil.StringisEmpty(mHosptialURI)) {
            responseCallBack.failCallBack("cdrAddress 入参为空！");
            return;
        }

        if (StringUtil.StringisEmpty(mHosptialOrgCode)) {
            responseCallBack.failCallBack("orgCode 入参为空！");
            return;
        }

        if (StringUtil.StringisEmpty(mDataAccount)) {
            responseCallBack.failCallBack("dataAccount 入参为空！");
            return;
        }

        if (StringUtil.StringisEmpty(mDataToken)) {
            responseCallBack.failCallBack("dataToken 入参为空！");
            return;
        }

        DcmtkJni mCDataJni = new DcmtkJni();
        int mNUnit = 24567;
        int[] nErrorCode = new int[1];
        String strResult = "";
        // The default query type is "1"; it is only sent on the GetDeptInfoC path.
        String strType = "1";

        // The outpatient-list flag takes precedence over the version: when it equals "1",
        // GetDeptInfoC is used with type "2" for hospital lists and "1" otherwise. Without the
        // flag, version 2.0 or above picks GetDeptInfoB and exactly 1.0 picks GetDeptInfo. Any
        // other version makes no call and falls into the empty-result failure.
        if ("1".equals(mOpenOutpatientList)) {
            if (isHospital) {
                strType = "2";
            }

            strResult = mCDataJni.GetDeptInfoC(mNUnit, strToken, mTime, CacheUser.getUserId(), mDataAccount,
                    mHosptialOrgCode, strType, nErrorCode);
        } else if (mCdsVersion >= 2.0) {
            strResult = mCDataJni.GetDeptInfoB(mNUnit, strToken, mTime, CacheUser.getUserId(), mDataAccount,
                    mHosptialOrgCode, nErrorCode);
        } else if (mCdsVersion == 1.0) {
            strResult = mCDataJni.GetDeptInfo(mNUnit, strToken, mTime, mDataAccount, mHosptialOrgCode, nErrorCode);
        }

        if (nErrorCode[0] == 0) {
            if (StringUtil.StringisEmpty(strResult)) {
                responseCallBack.failCallBack("result为空");
            } else {
                try {
                    // parserDepartList receives the raw reply, without the <root> trimming that
                    // getPatientList applies.
                    List<PatientDepartmentBean> list = XmlUtil.parserDepartList(strResult, strDeptNo);

                    if (list == null || list.size() < 1) {
                        responseCallBack.failCallBack("结果为空：" + "list == null || list.size() < 1");
                    } else {
                        responseCallBack.successCallBack(list);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.info(CdsJsonData.class, ex);
                    responseCallBack.failCallBack("Exception：" + ex.getMessage());
                }
            }
        } else {
            // Here the failure message is only the getErrorInfo text, without the prefix that
            // getPatientList adds.
            responseCallBack.failCallBack(StringUtil.getErrorInfo(nErrorCode[0]));
        }
    }

    /**
     * 更新患者标记
     *
     * @param orgCode
     * @param sno
     */
    public void dateMarkedPatient(String orgCode, String sno, final ResponseCallBack responseCallBack) {

        // Both codes are needed because they are joined into the business number; an empty one
        // fails before the native call.
        if (StringUtil.StringisEmpty(orgCode)) {
            responseCallBack.failCallBack("orgCode 入参为空！");
            return;
        }

        if (StringUtil.StringisEmpty(sno)) {
            responseCallBack.failCallBack("sno 入参为空！");
            return;
        }

        DcmtkJni mCDataJni = new DcmtkJni();
        int[] nErrorCode = new int[1];
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        // The business number is "orgCode,sno"; for example, org "H01" and sno "88" give "H01,88".
        // The diagnosis, PDF and token calls in this class use the same comma form.
        String strBusinessNo = orgCode + "," + sno;

        // The update status is the native return value. Zero is success, and the callback text in
        // both branches includes the code.
        nErrorCode[0] = mCDataJni.UpdateMarkedPatient(strToken, strTime, CacheUser.getUserId(), CacheUser.getDataAccount(), strBusinessNo);

        if (nErrorCode[0] == 0) {
            responseCallBack.successCallBack("dateMarkedPatient ---- " + nErrorCode[0]);
        } else {
            responseCallBack.failCallBack("dateMarkedPatient ---- " + nErrorCode[0]);
        }
    }

    /**
     * 检查是否有PDF数据
     *
     * @param dataType
     * @param type
     * @return
     */
    public static boolean getPdfData(int dataType, int type) {
        // Blocking yes/no check. It returns true only when the native call reports code 0, the
        // reply is non-empty and parseRecordPdf yields at least one record. Every other outcome,
        // including a parse exception, returns false.
        int nUnit = 24567;
        String strToken = "";
        String strTime = "" + System.currentTimeMillis();
        String strBusinessNo = "";
        boolean isHasData = true;

        // dataType 0 signs with the cached user's hashed account token and uses the cached
        // patient. dataType 1 uses the consultation's own token, sent without hashing, and the
        // consultation's patient. Any other value leaves the token and business number as empty
        // strings.
        if (dataType == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();

        } else if (1 == dataType) {
            strToken = CurrentPatientConsultationData.getmConsultationToken();
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + "," + CurrentPatientConsultationData.getmPatientSno();
        }

        // The record kind maps to a procedure name: 1001 and any unlisted type give the EMR name,
        // 1003 the lab-detail name and 1004 the inpatient-orders name.
        String mName = "PROC_GET_PDF_EMR";

        if (type == 1001) {
            mName = "PROC_GET_PDF_EMR";
        } else if (type == 1003) {
            mName = "PROC_GET_PDF_LABDETAIL";
        } else if (type == 1004) {
            mName = "PROC_GET_PDF_ZYORDERS";
        }

        int[] errCode = new int[1];

        DcmtkJni mCDataJni = new DcmtkJni();
        String strResult = mCDataJni.GetPatientPdfMedicalFileList(nUnit, strToken, strTime, CacheUser.getUserId(), CacheUser.getDataAccount(), strBusinessNo, mName, errCode);

        if (errCode[0] == 0) {
            if (StringUtil.StringisEmpty(strResult)) {
                return false;
            } else {
                try {
                    List<RecordPDFBean> list = XmlUtil.parseRecordPdf(strResult);
                    if (list == null || list.size() < 1) {
                        return false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.info(ex);
                    return false;
                }
            }
        } else {
            return false;
        }
        // Reaching here means every failure branch above was skipped, so the flag, still true, is
        // returned.
        return isHasData;
    }

    /**
     * 获取诊断
     *
     * @param orgCode
     * @param patientSno
     * @param dataType
     * @param responseCallBack
     */
    public static void getDiagnosis(final String orgCode, final String patientSno, final String dataType, final ResponseCallBack responseCallBack) {
        // The lookup runs on a new thread and this method returns at once, so the callback is
        // invoked from that background thread. The captured arguments are final so the anonymous
        // class can use them.
        new Thread() {
            @Override
            public void run() {
                int iUnit = 24567;
                String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
                String strTime = "" + System.currentTimeMillis();
                String strUserId = CacheUser.getUserId();
                String strBusinessNo = orgCode + "," + patientSno;

                DcmtkJni mCDataJni = new DcmtkJni();

                int[] errCode = new int[1];
                String result = null;

                try {
                    long start = System.currentTimeMillis();
                    // dataType is forwarded unchanged as a string. This call takes the user ID and
                    // business number but no data account, unlike most calls here.
                    result = mCDataJni.GetSpecifyMedicalRecord(iUnit, strToken, strTime, strUserId, strBusinessNo, dataType, errCode);

                    long mConnectCDRTime = System.currentTimeMillis();
                    String useTime = "" + (mConnectCDRTime - start);
                    LogUtil.info("调用CDR----GetSpecifyMedicalRecord耗时：" + useTime + "; errCode :" + errCode[0] + StringUtil.getErrorInfo(errCode[0]));

                    // Non-empty text is passed through xmlFilter, trimmed and cut to its first
                    // 1500 characters, so a 4000-character record reaches the callback as
                    // characters 0 to 1499.
                    if (!StringUtil.StringisEmpty(result)) {
                        result = StringUtil.xmlFilter(result).trim();
                        if (result.length() > 1500) {
                            result = result.substring(0, 1500);
                        }
                    }

                    // Success depends only on the error code, so code 0 with an empty or null
                    // result still calls successCallBack with that value.
                    if (errCode[0] == 0) {
                        responseCallBack.successCallBack(result);
                    } else {
                        responseCallBack.failCallBack("GetSpecifyMedicalRecord失败" + " errorCode：" + StringUtil.getErrorInfo(errCode[0]));
                    }
                } catch (Exception ex) {
                    // An exception reports the error code as it stood when it was thrown, which is
                    // 0 if the native call had not written one.
                    LogUtil.info(ex);
                    responseCallBack.failCallBack("GetSpecifyMedicalRecord失败" + " errorCode：" + StringUtil.getErrorInfo(errCode[0]));
                }
            }
        }.start();
    }

    /**
     * 获取体温单或血糖单
     *
     * @param sno
     * @param responseCallBack
     */
    public static void getPatientAnimalHeatByPatientid(String sno, int type, final ResponseCallBack responseCallBack) {
        String interfaceName;
        // Type 1 chooses the blood-glucose PDF procedure; every other value falls to the
        // temperature procedure.
        if (type == 1) {//血糖
            interfaceName = "PROC_GET_XTDPDF";
        }else{//体温
            interfaceName = "PROC_GET_TWDPDF";
        }


        // The patient serial number is the only parameter, under the key FIN_SNO. The request runs
        // on the calling thread through requestCallInterfaceResult, which also signs it.
        HashMap<String, String> params = new HashMap<>();
        params.put("FIN_SNO", sno);

        requestCallInterfaceResult(interfaceName, params, responseCallBack);
    }

    /**
     * 调CDR的GetPatientPdfMedicalFileList接口（获取PDF）
     *
     * @param type
     * @param responseCallBack
     */
    public void getRecordPdf(int type, final ResponseCallBack responseCallBack) {
        // Blocking variant that always lists EMR PDFs; the overload that takes a record name sends
        // that name instead. type 0 uses the cached user and patient, 1 uses the consultation
        // token and patient, and other values send an empty token and business number.
        int nUnit = 24567;
        String strToken = "";
        String strTime = "" + System.currentTimeMillis();
        String strBusinessNo = "";

        if (type == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();

        } else if (1 == type) {
            strToken = CurrentPatientConsultationData.getmConsultationToken();
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + "," + CurrentPatientConsultationData.getmPatientSno();
        }

        String mName = "PROC_GET_PDF_EMR";

        int[] errCode = new int[1];

        DcmtkJni mCDataJni = new DcmtkJni();
        String strResult = mCDataJni.GetPatientPdfMedicalFileList(nUnit, strToken, strTime, CacheUser.getUserId(), CacheUser.getDataAccount(), strBusinessNo, mName, errCode);

        // A reply with records reaches the callback as a List of RecordPDFBean. An empty reply, an
        // empty parse or a parse exception each fail with their own message. A native error is
        // reported as the bare code, not through getErrorInfo.
        if (errCode[0] == 0) {
            if (StringUtil.StringisEmpty(strResult)) {
                responseCallBack.failCallBack("result为空");
            } else {
                try {
                    List<RecordPDFBean> list = XmlUtil.parseRecordPdf(strResult);

                    if (list == null || list.size() < 1) {
                        responseCallBack.failCallBack("结果为空：" + "list == null || list.size() < 1");
                    } else {
                        responseCallBack.successCallBack(list);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.info(ex);
                    responseCallBack.failCallBack("Exception：" + ex.getMessage());
                }
            }
        } else {
            responseCallBack.failCallBack("错误码：" + errCode[0]);
        }
    }

    /**
     * 下载dicom图像转pdf
     *
     * @param pacsSmallPicBean
     * @param responseCallBack
     */
    public void downDicomPdf(final PACSSmallPicBean pacsSmallPicBean, final ResponseCallBack responseCallBack) {
        // The download runs on a new thread, and the caller learns of completion only through the
        // callback, which is called from that thread.
        new Thread() {
            @Override
            public void run() {
                int nUnit = 24567;
                String strTime = "" + System.currentTimeMillis();
                String strStudyId = pacsSmallPicBean.getStudyID();
                String strSeriesUid = pacsSmallPicBean.getSGUIDName();// 序列UID
                // The file is named after the study ID: study "S1" lands at DOWNLOAD_PDF +
                // "/S1.pdf", so a second download of the same study targets the same path.
                String strDestPath = FileAccessor.DOWNLOAD_PDF + "/" + strStudyId + ".pdf";

                // initFileAccess is called first and the folder's existence is tested afterwards.
                // If the folder is missing, the call fails without calling the native download.
                FileAccessor.initFileAccess();
                File file = new File(FileAccessor.DOWNLOAD_PDF);

                if (!file.exists()) {
                    responseCallBack.failCallBack("本地路径创建失败");
                } else {

                    DcmtkJni mCDataJni = new DcmtkJni();
                    // This download takes only the study, the series and the destination, with no
                    // token or account.
                    int errCode = mCDataJni.DownloadStudySeriesSpecialFile(nUnit, strStudyId, strSeriesUid, strDestPath);

                    // Success passes null, so the caller has to open the file at the destination
                    // path, which it can rebuild from the study ID.
                    if (errCode == 0) {
                        responseCallBack.successCallBack(null);
                    } else {
                        responseCallBack.failCallBack("下载PDF失败 errorCode：" + errCode);
                    }
                }
            }
        }.start();
    }

    /**
     * 手麻pdf
     *
     * @param bean
     * @param responseCallBack
     */
    public void downAsPdf(final AnesthesiaPatientBean bean, final ResponseCallBack responseCallBack) {
        new Thread() {
            @Override
            public void run() {
                // The null check runs inside the thread, so even this failure reaches the callback
                // from the background thread after the method has returned.
                if (bean == null) {
                    responseCallBack.failCallBack("bean == null");
                    return;
                }

                int nUnit = 24567;
                String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
                String strTime = "" + System.currentTimeMillis();
                String operationId = bean.getOperationId();// 手麻ID
                // The output path is ANESTHESIA_PDF + "/" + operationId + ".pdf". String
                // concatenation turns a null operation ID into the name "null.pdf".
                String strDestPath = FileAccessor.ANESTHESIA_PDF + "/" + operationId + ".pdf";

                FileAccessor.initFileAccess();
                File file = new File(FileAccessor.ANESTHESIA_PDF);
                if (!file.exists()) {
                    responseCallBack.failCallBack("本地路径创建失败");
                } else {
                    DcmtkJni mCDataJni = new DcmtkJni();
                    int errCode = mCDataJni.DownLoadAnesWardRcdFile(nUnit, strToken, strTime, operationId, strDestPath);

                    // Zero means the download succeeded; other codes go through getErrorInfo to
                    // build the message.
                    if (errCode == 0) {
                        responseCallBack.successCallBack(null);
                    } else {
                        responseCallBack.failCallBack("下载手麻PDF失败：" + StringUtil.getErrorInfo(errCode));
                    }
                }
            }
        }.start();
    }

    /**
     * Same flow as the single-argument getRecordPdf, but the procedure name comes from the caller
     * instead of being fixed to the EMR name. It runs on the calling thread and reports records as
     * a List of RecordPDFBean.
     */
    public void getRecordPdf(int type, String strMedicalRecordName, final ResponseCallBack responseCallBack) {
        int nUnit = 24567;
        String strToken = "";
        String strTime = "" + System.currentTimeMillis();
        String strBusinessNo = "";

        if (type == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();

        } else if (1 == type) {
            strToken = CurrentPatientConsultationData.getmConsultationToken();
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + "," + CurrentPatientConsultationData.getmPatientSno();
        }

        int[] errCode = new int[1];

        DcmtkJni mCDataJni = new DcmtkJni();
        String strResult = mCDataJni.GetPatientPdfMedicalFileList(nUnit, strToken, strTime, CacheUser.getUserId(), CacheUser.getDataAccount(), strBusinessNo, strMedicalRecordName, errCode);

        if (errCode[0] == 0) {
            if (StringUtil.StringisEmpty(strResult)) {
                responseCallBack.failCallBack("result为空");
            } else {
                try {
                    List<RecordPDFBean> list = XmlUtil.parseRecordPdf(strResult);

                    if (list == null || list.size() < 1) {
                        responseCallBack.failCallBack("结果为空：" + "list == null || list.size() < 1");
                    } else {
                        responseCallBack.successCallBack(list);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.info(ex);
                    responseCallBack.failCallBack("Exception：" + ex.getMessage());
                }
            }
        } else {
            responseCallBack.failCallBack("错误码：" + errCode[0]);
        }
    }

    /**
     * 获取URL参数
     *
     * @param orgCode
     * @param patientSno
     * @param responseCallBack
     */
    public static void GetURLParam(String orgCode, String patientSno, final ResponseCallBack responseCallBack) {
        // Blocking call in which the patient serial number identifies the patient to the native
        // side, together with the cached user ID and data account.
        int iUnit = 24567;
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        String strUserId = CacheUser.getUserId();
        String strBusinessNo = orgCode + "," + patientSno;
        String mDataAccount = CacheUser.getDataAccount();

        DcmtkJni mCDataJni = new DcmtkJni();

        int[] errCode = new int[1];
        String result;

        try {
            long start = System.currentTimeMillis();
            result = mCDataJni.GetURLParam(iUnit, strToken, strTime, strUserId, mDataAccount, patientSno, errCode);

            long mConnectCDRTime = System.currentTimeMillis();
            String useTime = "" + (mConnectCDRTime - start);
            LogUtil.info("调用CDR----GetSpecifyMedicalRecord耗时：" + useTime + "; errCode :" + StringUtil.getErrorInfo(errCode[0]));

            // Non-empty replies are passed through xmlFilter and trimmed but, unlike in
            // getDiagnosis, not shortened.
            if (!StringUtil.StringisEmpty(result)) {
                result = StringUtil.xmlFilter(result).trim();
            }

            // Success is decided by the code alone, so code 0 with an empty result still reaches
            // successCallBack.
            if (errCode[0] == 0) {
                responseCallBack.successCallBack(result);
            } else {
                responseCallBack.failCallBack("GetSpecifyMedicalRecord失败" + " errorCode：" + StringUtil.getErrorInfo(errCode[0]));
            }
        } catch (Exception ex) {
            LogUtil.info(ex);
            responseCallBack.failCallBack("GetSpecifyMedicalRecord失败" + " errorCode：" + StringUtil.getErrorInfo(errCode[0]));
        }
    }

    /**
     * 创建临时业务身份token
     *
     * @param orgCode
     * @param patientSno
     * @param responseCallBack
     */
    public static void getTempDataToken(String orgCode, String patientSno, final ResponseCallBack responseCallBack) {
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        String strUserId = CacheUser.getUserId();
        String strBusinessNo = orgCode + "," + patientSno;

        DcmtkJni mCDataJni = new DcmtkJni();

        int[] errCode = new int[1];
        String result;

        try {
            long start = System.currentTimeMillis();

            // Business type "2" and an empty data-type string are fixed for this token request.
            String businessType = "2";
            String strDataType = "";
            //有效期为 90 天
            String startTime = (start + 90L * 24 * 60 * 60 * 1000) + "";

            result = mCDataJni.CreateDataToken(strToken, strTime, businessType, strBusinessNo, startTime, strDataType, errCode);

            // Both a zero code and a non-empty result are needed; the callback then receives the
            // returned string.
            if (errCode[0] == 0 && !StringUtil.StringisEmpty(result)) {
                responseCallBack.successCallBack(result);
            } else {
                responseCallBack.failCallBack("getTempDataToken 失败" + " errorCode：" + errCode[0]);
            }
        } catch (Exception ex) {
            LogUtil.info(ex);
            responseCallBack.failCallBack("getTempDataToken 失败" + " errorCode：" + errCode[0]);
        }
    }

    /**
     * 获取pacs检查小图路径
     *
     * @param examId
     * @param responseCallBack
     */
    public void getSmallPicPath(String examId, final ResponseCallBack responseCallBack) {
        // Runs on its own thread, because the retry loop below can make up to five one-second
        // sleeps. examId is captured by the anonymous class, so it has to stay effectively final.
        new Thread() {
            @Override
            public void run() {
                int nUnit = 24567;
                String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
                // The time string is taken once and reused by every retry.
                String strTime = "" + System.currentTimeMillis();
                String strResult = "";
                DcmtkJni mCDataJni = new DcmtkJni();

                int[] errCode = new int[1];

                try {
                    long start = System.currentTimeMillis();

                    int nWaitTimes = 0;
                    //5次机会失败重试
                    while (nWaitTimes < 5) {
                        nWaitTimes++;
                        strResult = mCDataJni.GetStudyImagePath(nUnit, strToken, strTime, examId, errCode);

                        if (errCode[0] == 0) {
                            break;
                        } else if (errCode[0] == 54) {
                            LogUtil.info(StringUtil.getErrorInfo(errCode[0]));
                            Thread.sleep(1000);
                        } else if (errCode[0] == 61) {
                            LogUtil.info(StringUtil.getErrorInfo(errCode[0]));
                            Thread.sleep(1000);
                        } else if (errCode[0] == 62) {
                            LogUtil.info(StringUtil.getErrorInfo(errCode[0]));
                            break;
                        }
                    }

                    LogUtil.info("调用CDR----getSmallPicPath 耗时：" + (System.currentTimeMillis() - start));

                    // Only code 0 with a non-empty reply is parsed; an empty parse result shows
                    // the no-data string.
                    if (errCode[0] == 0 && !StringUtil.StringisEmpty(strResult)) {
                        List<PACSSmallPicBean> list = PACSSmallPicBean.parsePACSSmallPicBeanXMl(strResult);

                        if (list != null && list.size() > 0) {
                            responseCallBack.successCallBack(list);
                        } else {
                            LogUtil.info("获取小图路径为空！");
                            responseCallBack.failCallBack(CCPApplication.getInstance().getResources().getString(R.string.pacs_image_series_load_no_data));
                        }
                    } else {
                        LogUtil.info(StringUtil.getErrorInfo(errCode[0]));

                        // The remaining codes map to messages. 54 or 61 show the still-preparing
                        // string, 62 or 59 the no-data string, and all others, including 0 with an
                        // empty reply, the load-error string.
                        if (errCode[0] == 61 || errCode[0] == 54) {
                            responseCallBack.failCallBack(CCPApplication.getInstance().getResources().getString(R.string.pacs_image_series_on_preparing));
                        } else if (errCode[0] == 62 || errCode[0] == 59) {
                            responseCallBack.failCallBack(CCPApplication.getInstance().getResources().getString(R.string.pacs_image_series_load_no_data));
                        } else {
                            responseCallBack.failCallBack(CCPApplication.getInstance().getResources().getString(R.string.pacs_image_series_load_error));
                        }
                    }
                } catch (Exception ex) {
                    // Exceptions, including an InterruptedException from the sleeps, end in the
                    // load-error string.
                    LogUtil.info(ex);
                    responseCallBack.failCallBack(CCPApplication.getInstance().getResources().getString(R.string.pacs_image_series_load_error));
                }
            }
        }.start();
    }

    /**
     * 获取某一个检查信息
     *
     * @param strToken
     * @param strStudyId
     * @param responseCallBack
     */
    public void getPatientStudy(String strToken, String strStudyId, final ResponseCallBack responseCallBack) {
        // The token and study ID are checked on the calling thread, so those failures arrive
        // synchronously; the native query then runs on a new thread. The token is used as given,
        // not hashed.
        if (StringUtil.StringisEmpty(strToken)) {
            responseCallBack.failCallBack("strToken不能为空");
            return;
        }

        if (StringUtil.StringisEmpty(strStudyId)) {
            responseCallBack.failCallBack("strStudyId不能为空！");
            return;
        }

        new Thread() {
            @Override
            public void run() {
                int nUnit = 24567;
                String strTime = "" + System.currentTimeMillis();

                int[] errCode = new int[1];

                DcmtkJni mCDataJni = new DcmtkJni();
                String strResult = mCDataJni.GetPatientStudy(nUnit, strToken, strTime, strStudyId, errCode);

                // An empty reply with code 0 is a failure; a non-empty one is passed to the
                // callback as the raw string, without parsing.
                if (errCode[0] == 0) {
                    if (StringUtil.StringisEmpty(strResult)) {
                        responseCallBack.failCallBack("获取指定检查信息为空！");
                    } else {
                        responseCallBack.successCallBack(strResult);
                    }
                } else {
                    responseCallBack.failCallBack(StringUtil.getErrorInfo(errCode[0]));
                }
            }
        }.start();
    }

    /**
     * Reads the IP, port, org code and the raw data account and token from the hospital bean, and
     * hands them to the string overload, which hashes the token. A null hospital is only logged,
     * and the callback is not called in that case.
     */
    public static void changeLongLink(NewHospitalBean hospital, final ResponseCallBack responseCallBack) {
        if (hospital == null) {
            LogUtil.info("医院数据不能为空！");
            return;
        }

        NewHospitalBean.OrganizationConfigBean organizationConfig = hospital.getOrganizationConfig();

        String strIP = organizationConfig.getCdsIp();
        int strPort = organizationConfig.getCdsPort();
        String strOrgCode = hospital.getOrgCode();

        NewHospitalBean.UserDataAccountBean userDataAccount = hospital.getUserDataAccount();
        String mDataAccount = userDataAccount.getDataAccount();
        String mDataToken = userDataAccount.getDataToken();

        changeLongLink(strIP, strPort, strOrgCode, mDataAccount, mDataToken, responseCallBack);
    }

    /**
     * @param cdsIp
     * @param cdsPort
     * @param orgCode
     * @param dataAccount
     * @param dataToken
     * @param responseCallBack
     */
    public static void changeLongLink(String cdsIp, int cdsPort, String orgCode, String dataAccount,
                                      String dataToken, final ResponseCallBack responseCallBack) {
        // Hashes the raw account and token into the "account;token;" MD5 form before switching.
        // Callers of this overload pass the plain token, while callers of switchLongLink pass a
        // token that is already prepared.
        String strToken = StringUtil.getMD5(dataAccount + ";" + dataToken + ";");

        switchLongLink(cdsIp, cdsPort, orgCode, dataAccount, strToken, responseCallBack);
    }

    /**
     * Checks the connection parameters, then starts a LongConnTask on a bean that describes the
     * target. responseCallBack may be null here; the failure path checks for that before using it.
     */
    public static void switchLongLink(String cdsIp, int cdsPort, String orgCode, String dataAccount,
                                      String dataToken, final ResponseCallBack responseCallBack) {
        // The port is turned into text before the empty check, and an int always converts to at
        // least one digit, so only the IP, org code, account or token can trigger this branch.
        if (StringUtil.StringisEmpty(cdsIp) || StringUtil.StringisEmpty(cdsPort + "")
                || StringUtil.StringisEmpty(orgCode) || StringUtil.StringisEmpty(dataAccount)
                || StringUtil.StringisEmpty(dataToken)) {
            LogUtil.info("长连接参数不能为空", cdsIp, cdsPort + "", orgCode, dataAccount, dataToken);
            if (responseCallBack != null) {
                responseCallBack.failCallBack("长连接参数不能为空");
            }
            return;
        }

        LongConnBean longConnBean = LongConnBean.getInstance(cdsIp, cdsPort, dataToken, orgCode, dataAccount);
        // The bean is fully configured before execute, because the task receives it as its
        // argument.
        longConnBean.setCloseLongConn(true);
        longConnBean.setOpenLongConn(true);

        LongConnTask<LongConnBean> longConnTask = new LongConnTask<>();
        // The callback is handed to the task, so the outcome of the switch is reported from there,
        // not from this method.
        longConnTask.setCallBack(responseCallBack);
        longConnTask.execute(longConnBean);
    }

    /**
     * IP and port come from the consultation, with the port parsed by StringToInt. The
     * consultation's token is passed through without hashing, and the cached user ID is sent as
     * the data account. A null consultation returns without calling the callback.
     */
    public static void changeLongLink(Consultation consultation, final ResponseCallBack responseCallBack) {
        if (consultation == null) {
            return;
        }

        String strIP = consultation.getOrgIP();
        int strPort = StringUtil.StringToInt(consultation.getOrgPort());

        String strToken = consultation.getToken();
        String strOrgCode = consultation.getOrgCode();
        String mDataAccount = CacheUser.getUserId();

        switchLongLink(strIP, strPort, strOrgCode, mDataAccount, strToken, responseCallBack);
    }

    /**
     * 查询用户信息
     *
     * @param dataAccount
     * @param responseCallBack
     */
    public static void GetUserBaseInfo(String dataAccount, final ResponseCallBack responseCallBack) {
        // Blocking lookup signed with the cached account and token. The cached user ID and data
        // account fill the two identity arguments, and dataAccount is the account being queried.
        int iUnit = 24567;
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        String strAppName = CacheUser.getUserId();
        String strBusinessType = CacheUser.getDataAccount();

        DcmtkJni mCDataJni = new DcmtkJni();

        int[] errCode = new int[1];
        String result;

        try {
            result = mCDataJni.GetUserBaseInfo(iUnit, strToken, strTime, strAppName, strBusinessType, dataAccount, errCode);

            // Success needs code 0 and non-empty text, and the callback receives the raw result
            // string.
            if (errCode[0] == 0 && !StringUtil.StringisEmpty(result)) {
                responseCallBack.successCallBack(result);
            } else {
                responseCallBack.failCallBack("getTempDataToken 失败" + " errorCode：" + errCode[0]);
            }
        } catch (Exception ex) {
            // An exception is reported with an empty message, so the failure text does not
            // distinguish it.
            LogUtil.info(ex);
            responseCallBack.failCallBack("");
        }
    }

    /**
     * 查询用户信息
     *
     * @param dataAccount
     * @param hospitalBean
     * @param responseCallBack
     */
    public static void GetCdsUserInfo(String dataAccount, NewHospitalBean hospitalBean, final ResponseCallBack responseCallBack) {
        // Same request as GetUserBaseInfo, but on a new thread and signed with the hospital bean's
        // own account and token instead of the cached ones. hospitalBean must carry a user data
        // account, and it is read when the thread runs, not when this method is called.
        new Thread(){
            @Override
            public void run(){
                int iUnit = 24567;
                String strToken = StringUtil.getMD5(hospitalBean.getUserDataAccount().getDataAccount()
                        + ";" + hospitalBean.getUserDataAccount().getDataToken() + ";");
                String strTime = "" + System.currentTimeMillis();
                String strAppName = CacheUser.getUserId();
                String strBusinessType = hospitalBean.getUserDataAccount().getDataAccount();

                DcmtkJni mCDataJni = new DcmtkJni();

                int[] errCode = new int[1];
                String result;

                try {
                    result = mCDataJni.GetUserBaseInfo(iUnit, strToken, strTime, strAppName, strBusinessType, dataAccount, errCode);

                    if (errCode[0] == 0 && !StringUtil.StringisEmpty(result)) {
                        responseCallBack.successCallBack(result);
                    } else {
                        responseCallBack.failCallBack("getTempDataToken 失败" + " errorCode：" + errCode[0]);
                    }
                } catch (Exception ex) {
                    LogUtil.info(ex);
                    responseCallBack.failCallBack("");
                }
            }
        }.start();
    }


    /**
     * 获取基础信息
     *
     * @param sno
     * @param responseCallBack
     */
    public static void getPatientinfoByPatientid(String sno, final ResponseCallBack responseCallBack) {
        // Generic interface request named APP_GET_CONSULTATION_LIST, with FIN_SNO set to the
        // patient serial number. The reply string is passed to the callback unchanged.
        String interfaceName = "APP_GET_CONSULTATION_LIST";
        HashMap<String, String> params = new HashMap<>();
        params.put("FIN_SNO", sno);

        requestCallInterfaceResult(interfaceName, params, responseCallBack);
    }

    /**
     * 获取其它电子病历PDF文件的路径
     *
     * @param recordPDFBean
     * @param dataType
     * @param strMedicalRecordName
     * @param responseCallBack
     */
    public void downEmrPdf(final RecordPDFBean recordPDFBean, final int dataType, final String strMedicalRecordName,
                           final ResponseCallBack responseCallBack) {
        // Downloads one electronic record PDF on a background thread. The token and business
        // number follow the same dataType rule as getRecordPdf: 0 uses the cached user and
        // patient, 1 the consultation, and other values send empty strings.
        new Thread() {
            @Override
            public void run() {
                int nUnit = 24567;
                String strToken = "";
                String strTime = "" + System.currentTimeMillis();
                String strBusinessNo = "";

                if (dataType == 0) {
                    strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
                    strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();

                } else if (1 == dataType) {
                    strToken = CurrentPatientConsultationData.getmConsultationToken();
                    strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + "," + CurrentPatientConsultationData.getmPatientSno();
                }

                // The record ID is both the native order ID argument and the file name, so the
                // file lands at DOWNLOAD_PDF/<recordId>.pdf, the same folder the DICOM PDFs use.
                String strOrderId = recordPDFBean.getRecordId();
                String strDestPath = FileAccessor.DOWNLOAD_PDF + "/" + recordPDFBean.getRecordId() + ".pdf";
                FileAccessor.initFileAccess();
                File file = new File(FileAccessor.DOWNLOAD_PDF);

                if (!file.exists()) {
                    responseCallBack.failCallBack("本地路径创建失败");
                } else {
                    DcmtkJni mCDataJni = new DcmtkJni();
                    int errCode = mCDataJni.DownloadPatientPdfMedicalFile(nUnit, strToken, strTime, CacheUser.getUserId(), CacheUser.getDataAccount(), strBusinessNo, strMedicalRecordName, strOrderId, strDestPath);

                    // Success passes null, and the caller opens the PDF at the path built from the
                    // record ID.
                    if (errCode == 0) {
                        responseCallBack.successCallBack(null);
                    } else {
                        responseCallBack.failCallBack("下载电子病历PDF失败 errorCode：" + errCode);
                    }
                }
            }
        }.start();
    }

    /**
     * 获取详细信息
     *
     * @param consultationId
     * @param responseCallBack
     */
    public static void getConsultationInfo(String consultationId, final ResponseCallBack responseCallBack) {
        // Requests consultation details by ID through the generic interface call, with the ID in
        // the CONSULTATIONID parameter.
        String interfaceName = "APP_GET_CONSULTATION_INFO";

        HashMap<String, String> params = new HashMap<>();
        params.put("CONSULTATIONID", consultationId);

        requestCallInterfaceResult(interfaceName, params, responseCallBack);
    }

    /**
     * 调用CDR接口，获取结果
     *
     * @param interfaceName
     * @param params
     * @param responseCallBack
     */
    public static void requestCallInterfaceResult(String interfaceName, HashMap<String, String> params,
                                                  final ResponseCallBack responseCallBack) {
        // Runs on the calling thread. The cached data account is both the first part of the token
        // and the app-name argument, while the user ID is sent separately.
        int iUnit = 24567;
        String strAppName = CacheUser.getDataAccount();
        String strToken = StringUtil.getMD5(strAppName + ";" + CacheUser.getDataToken() + ";");
        String strTime = "" + System.currentTimeMillis();
        String strUserId = CacheUser.getUserId();
        // The XML request is built from the interface name and parameters before the native call.
        String strRequestXml = getCallInterfaceParam(interfaceName, params);
        int[] errCode = new int[1];

        DcmtkJni mCDataJni = new DcmtkJni();
        String strResult;

        try {
            strResult = mCDataJni.GetCallInterfaceResult(iUnit, strToken, strTime, strUserId, strAppName, strRequestXml, errCode);

            // Code 0 with a non-empty reply is success, and the callback gets the reply as a
            // string. Anything else fails with the code, and an exception fails with an empty
            // message.
            if (errCode[0] == 0 && !StringUtil.StringisEmpty(strResult)) {
                responseCallBack.successCallBack(strResult);
            } else {
                responseCallBack.failCallBack("请求失败 errorCode：" + errCode[0]);
            }
        } catch (Exception ex) {
            LogUtil.info(ex);
            responseCallBack.failCallBack("");
        }
    }

    /**
     * 获取接口调用String
     *
     * @param interfaceName
     * @param params
     * @return
     */
    private static String getCallInterfaceParam(String interfaceName, HashMap<String, String> params) {
        // Wraps the interface name and one element per parameter in a fixed root. For example,
        // name "APP_GET_CONSULTATION_INFO" with CONSULTATIONID "7" gives
        // <root><InterfaceName>APP_GET_CONSULTATION_INFO</InterfaceName><Param><CONSULTATIONID>7</CONSULTATIONID></Param></root>.
        // An empty map yields an empty <Param></Param>.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<root><InterfaceName>");
        stringBuilder.append(interfaceName);
        stringBuilder.append("</InterfaceName><Param>");

        // HashMap iteration order is unspecified, so with several parameters the child elements
        // can appear in any order.
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Each entry becomes <key>value</key>, with the key used as the tag name; string
            // appending writes a null value as the text "null".
            stringBuilder.append("<").append(key).append(">").append(value).append("</").append(key).append(">");
        }

        stringBuilder.append("</Param></root>");

        return stringBuilder.toString();
    }
}
