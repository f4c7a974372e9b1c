/*
 * Fetches patient clinical data (orders, lab results, records, exam reports, images, files) from a
 * remote data repository through native DcmtkJni calls, and requests data-access tokens for it.
 * Most fetch methods first build two inputs. When the source flag is 0 they come from the
 * logged-in user and the cached patient. When it is 1 they come from the current consultation. The
 * inputs are a token and an "orgCode,patientSno" business number. Each method then times one
 * native call and reads the error code that the call writes into a one-element int array. It wraps
 * that code, a success flag and sometimes the reply text in a CDSRequestResult, and several
 * methods also hand the reply to WriteData.write2SDCard under a category label together with the
 * same source flag. The class keeps no per-call state of its own; all shared inputs are read from
 * the static caches at the moment of each call.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.XmlUtil;

import java.util.Calendar;
import java.util.Date;

public class GetCDRData {

    /**
     * Passed unchanged as the first argument of every DcmtkJni call here except CreateDataToken.
     */
    private static final int nTransferUnit = 24567;

    /**
     * Created when the class loads; the object has no mutable fields, so every caller of
     * getInstance shares it with no state carried from one call to the next.
     */
    private static final GetCDRData instance = new GetCDRData();

    public static GetCDRData getInstance() {
        return instance;
    }

    /**
     * Fetches doctor's orders and stores them under DOCTORADVICE; the returned result carries only
     * the code and success flag, not the text. A businessType of 1 selects the
     * APP_GET_OUTPATIENT_RECIPE procedure, and any other value selects PROC_OR_GETZYORDERS.
     */
    public CDSRequestResult getDoctorAdviceBean(int businessType, String strDatatype, int type) {
        boolean success = false;
        DcmtkJni dcmtkJni = new DcmtkJni();
        // Current epoch milliseconds as text, sent alongside the token; it is taken once on entry,
        // before the call is timed.
        String strTime = "" + System.currentTimeMillis();
        String strBusinessNo = "";
        String strToken = "";
        // Starts at 1 and is replaced from the cache for source flags 0 and 1; any other flag
        // leaves the token empty, so the method returns before the version is used.
        double cdsVersion = 1;
        // Source flag 0: the token is the MD5 of the data account and data token, each followed by
        // a semicolon. The business number joins org code and patient serial with a comma, e.g.
        // org "A01" and serial "778" give "A01,778".
        if (type == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
            cdsVersion = CacheUser.getCdsVersion();
        } else if (1 == type) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
            cdsVersion = CurrentPatientConsultationData.getCdsVersion();
        }

        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        // With an empty token no call is made and the freshly built result goes back with its
        // default code and success values.
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }

        String result = "";
        // Out parameter for the native call, which writes its error code into index 0; it stays 0
        // when no call is made.
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();
            // A version of 2 or above uses GetMedicalRecordB, which also takes the user id and
            // data account. Exactly 1 uses GetMedicalRecord. Any other value, e.g. 1.5 or 0, makes
            // no call, so the reply stays empty and success stays false.
            if (cdsVersion >= 2) {
                result = dcmtkJni.GetMedicalRecordB(nTransferUnit, strToken, strTime, CacheUser.getUserId(), CacheUser.getDataAccount(), (businessType + ""),
                        strBusinessNo, businessType == 1 ? "APP_GET_OUTPATIENT_RECIPE" : "PROC_OR_GETZYORDERS", strDatatype, errCode);
            } else if (cdsVersion == 1) {
                result = dcmtkJni.GetMedicalRecord(nTransferUnit, strToken, strTime, "" + businessType, strBusinessNo,
                        businessType == 1 ? "APP_GET_OUTPATIENT_RECIPE" : "PROC_OR_GETZYORDERS", strDatatype, errCode);
            }
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            // Logs elapsed milliseconds and the decoded error text; a call that returns an error
            // still reaches this line, and only an exception skips it.
            LogUtil.info("调用CDR----DoctorAdviceBean耗时：" + useTime + "; errCode :"+ StringUtil.getErrorInfo(errCode[0]));
        } catch (Exception ex) {
            // An exception from the native call is treated as an empty reply, so it never
            // propagates to the caller.
            result = "";
        }
        // Every double quote becomes backslash-quote before the cut below, so the stored text
        // carries escaped quotes; an empty reply stays empty and skips the block.
        String result1 = result.replaceAll("\"", "\\\\\"");
        if (!result1.equals("")) {
            String result2 = "";
            try {
                // Cuts out the response element. The search finds the quote that closes the
                // attribute just before <response>, and +2 steps over that quote and the '>'. The
                // +11 is the length of "</response>", so the closing tag is kept. For
                // ...id=\"9\"><response>x</response> this yields <response>x</response>.
                result2 = result1.substring(result1.indexOf("\"><response>") + 2, result1.lastIndexOf("</response>") + 11);
            } catch (Exception exx) {

            }
            // The cut text is stored even when it came out empty because the cut threw. Success
            // follows only from the raw reply being non-empty.
            WriteData.getInstance().write2SDCard("DOCTORADVICE", result2, type);
            success = true;
        }

        // This is the native error code, so success can be true with a non-zero code as long as
        // some text came back.
        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setRequestSuccess(success);
        return cdsRequestResult;
    }

    /**
     * 查看三单内容
     *
     * @param businessType 病历类型
     * @param strDatatype  数据类型
     * @param type         病历来源
     */
    public CDSRequestResult getThreeSingle(int businessType, String strDatatype, int type) {
        // Same request path as getDoctorAdviceBean, but with the fixed procedure
        // PROC_THREE_SINGLE_01 for every businessType. Nothing is stored: the escaped, cut
        // response text is returned in the result's data instead.
        boolean success = false;
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = "" + System.currentTimeMillis();
        String strBusinessNo = "";
        String strToken = "";
        double cdsVersion = 1;
        if (type == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
            cdsVersion = CacheUser.getCdsVersion();
        } else if (1 == type) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
            cdsVersion = CurrentPatientConsultationData.getCdsVersion();
        }

        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }

        String result = "";
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();
            if (cdsVersion >= 2) {
                result = dcmtkJni.GetMedicalRecordB(nTransferUnit, strToken, strTime, CacheUser.getUserId(), CacheUser.getDataAccount(), (businessType + ""),
                        strBusinessNo, "PROC_THREE_SINGLE_01", strDatatype, errCode);
            } else if (cdsVersion == 1) {
                result = dcmtkJni.GetMedicalRecord(nTransferUnit, strToken, strTime, "" + businessType, strBusinessNo,
                        "PROC_THREE_SINGLE_01", strDatatype, errCode);
            }
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR----DoctorAdviceBean耗时：" + useTime + "; errCode :"+ StringUtil.getErrorInfo(errCode[0]));
        } catch (Exception ex) {
            result = "";
        }
        String result1 = result.replaceAll("\"", "\\\\\"");
        if (!result1.equals("")) {
            try {
                result1 = result1.substring(result1.indexOf("\"><response>") + 2, result1.lastIndexOf("</response>") + 11);
            } catch (Exception exx) {
                // A failed cut clears the data, yet success is still set just below because the
                // raw reply was non-empty.
                result1 = "";
            }
            success = true;
        }
        cdsRequestResult.setCode(errCode[0]);
        // Data is the cut response, or an empty string when the call threw, made no call or
        // returned nothing.
        cdsRequestResult.setData(result1);
        cdsRequestResult.setRequestSuccess(success);
        return cdsRequestResult;
    }

    /**
     * Fetches lab results: a businessType of 1 selects PROC_OR_OUT_GETLABDETAIL, and other values
     * select PROC_OR_GETLABDETAIL. The escaped, cut reply is stored under LIS, and only the code
     * and success flag are returned.
     */
    public CDSRequestResult getLisDataBean(int businessType, String strDatatype, int type) {
        boolean success = false;
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = "" + System.currentTimeMillis();
        String result = "";
        String strToken = "";
        String strBusinessNo = "";
        double cdsVersion = 1;
        if (type == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
            cdsVersion = CacheUser.getCdsVersion();
        } else if (1 == type) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
            cdsVersion = CurrentPatientConsultationData.getCdsVersion();
        }

        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }

        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();
            if (cdsVersion >= 2) {
                result = dcmtkJni.GetMedicalRecordB(nTransferUnit, strToken, strTime, CacheUser.getUserId(), CacheUser.getDataAccount(), (businessType + ""),
                        strBusinessNo, businessType == 1 ? "PROC_OR_OUT_GETLABDETAIL" : "PROC_OR_GETLABDETAIL", strDatatype, errCode);
            } else if (cdsVersion == 1) {
                result = dcmtkJni.GetMedicalRecord(nTransferUnit, strToken, strTime, "" + businessType, strBusinessNo,
                        businessType == 1 ? "PROC_OR_OUT_GETLABDETAIL" : "PROC_OR_GETLABDETAIL", strDatatype, errCode);
            }
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            // Prints the raw numeric code rather than the decoded error text used by the order and
            // report fetches.
            LogUtil.info("调用CDR----LisDataBean耗时：" + useTime + "; errCode :" + errCode[0]);
        } catch (Exception ex) {
            result = "";
        }
        String result1 = result.replaceAll("\"", "\\\\\"");
        if (!result1.equals("")) {
            String result2 = "";
            try {
                result2 = result1.substring(result1.indexOf("\"><response>") + 2, result1.lastIndexOf("</response>") + 11);
            } catch (Exception exx) {

            }
            // As with the orders, an empty cut is still stored and success depends only on the raw
            // reply being non-empty.
            WriteData.getInstance().write2SDCard("LIS", result2, type);
            success = true;
        }

        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setRequestSuccess(success);
        return cdsRequestResult;
    }

    /**
     * Type 1 takes the consultation's token and CDS version, and an empty token returns an empty
     * result without a call, as the methods above do.
     */
    public CDSRequestResult getPatientInfoBean(int businessType, String strDatatype, int type) {
        // Fetches patient information and stores it under PATIENTINFO. A businessType of 1 selects
        // PROC_OR_OUT_GETPATIENTINFO, and other values select PROC_OR_GETPATIENTINFO; only the
        // code and flag are returned.
        boolean infoSuccess = false;

        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = "" + System.currentTimeMillis();
        String result = "";
        String strToken = "";
        String strBusinessNo = "";
        // Unlike the other versioned fetches, the version starts from the cached user's value, so
        // flag 0 keeps it and only flag 1 replaces it.
        double cdsVersion = CacheUser.getCdsVersion();
        if (type == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
        } else if (1 == type) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
            cdsVersion = CurrentPatientConsultationData.getCdsVersion();
        }
        if (StringUtil.StringisEmpty(strToken)) {
            return new CDSRequestResult();
        }
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();
            if (cdsVersion >= 2) {
                result = dcmtkJni.GetMedicalRecordB(nTransferUnit, strToken, strTime, CacheUser.getUserId(), CacheUser.getDataAccount(), (businessType + ""),
                        strBusinessNo, businessType == 1 ? "PROC_OR_OUT_GETPATIENTINFO" : "PROC_OR_GETPATIENTINFO", strDatatype, errCode);
            } else if (cdsVersion == 1) {
                result = dcmtkJni.GetMedicalRecord(nTransferUnit, strToken, strTime, "" + businessType, strBusinessNo,
                        businessType == 1 ? "PROC_OR_OUT_GETPATIENTINFO" : "PROC_OR_GETPATIENTINFO", strDatatype, errCode);
            }

            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR----PatientInfoBean耗时：" + useTime + "; errCode :" + errCode[0]);
        } catch (Exception ex) {
            result = "";
        }
        String result1 = result.replaceAll("\"", "\\\\\"");
        if (!result1.equals("")) {
            String result2 = "";
            try {
                result2 = result1.substring(result1.indexOf("\"><response>") + 2, result1.lastIndexOf("</response>") + 11);
            } catch (Exception exx) {

            }
            // The stored text is the escaped response element, or empty if the cut threw.
            WriteData.getInstance().write2SDCard("PATIENTINFO", result2, type);
            infoSuccess = true;
        }

        // The result of a call is created only after it.
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setRequestSuccess(infoSuccess);
        return cdsRequestResult;
    }

    /**
     * Fixes businessType at 2, so the business number goes out without the outpatient suffix.
     */
    public CDSRequestResult getNewEMRListBean(String strDatatype, int type) {
        return getNewEMRListBean(2, strDatatype, type);
    }

    /**
     * Fetches the record list with GetEmrList, which has no CDS-version branch. The raw reply is
     * stored under EMRLIST without escaping or cutting and is also returned in data.
     */
    public CDSRequestResult getNewEMRListBean(int businessType, String strDatatype, int type) {
        boolean emrSuccess = false;

        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = "" + System.currentTimeMillis();
        String strToken = "";
        String strBusinessNo = "";
        if (type == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
        } else if (1 == type) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
        }
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }
        String result;
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();

            // A businessType of 1 adds a third comma field, e.g. "A01,778,PROC_GET_OUT_EMR"; any
            // other value sends "A01,778" as built.
            result = dcmtkJni.GetEmrList(nTransferUnit, strToken, strTime, CacheUser.getUserId(), CacheUser.getDataAccount(),
                    (businessType == 1 ? strBusinessNo + "," + "PROC_GET_OUT_EMR" : strBusinessNo), errCode);

            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR----getNewEMRListBean耗时：" + useTime + "; errCode :"+ StringUtil.getErrorInfo(errCode[0]));
        } catch (Exception ex) {
            result = "";
        }
        // There is no error-code check here: success depends only on the reply text being
        // non-empty.
        if (!result.equals("")) {
            WriteData.getInstance().write2SDCard("EMRLIST", result, type);
            emrSuccess = true;
        }

        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setRequestSuccess(emrSuccess);
        cdsRequestResult.setData(result);
        return cdsRequestResult;
    }

    /**
     * Fetches one record's content by its id. The reply is turned into text by
     * XmlUtil.parseXML2NewEMRBean and returned, not stored.
     */
    public CDSRequestResult getNewEMRBean(String strEmrId, int type) {
        boolean emrSuccess = false;

        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = "" + System.currentTimeMillis();
        String strToken = "";
        String strBusinessNo = "";

        if (type == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
        } else if (1 == type) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
        }
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }
        String result;
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();
            // GetEmrContent receives the data account in its user position, whereas the list call
            // passes CacheUser.getUserId separately from the account.
            String strUserId = CacheUser.getDataAccount();
            result = dcmtkJni.GetEmrContent(nTransferUnit, strToken, strTime, strUserId, strBusinessNo, strEmrId,
                    errCode);
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR----EmrBean耗时：" + useTime + "; errCode :" + errCode[0]);
        } catch (Exception ex) {
            result = "";
        }
        if (!result.equals("")) {
            try {
                result = XmlUtil.parseXML2NewEMRBean(result);
            } catch (Exception exx) {
                // A parse failure leaves empty data while success still becomes true, because the
                // native reply itself was non-empty.
                result = "";
            }
            emrSuccess = true;
        }
        // Trimming is guarded by the emptiness check, so an empty result passes through untouched.
        if (!StringUtil.StringisEmpty(result)) {
            result = result.trim();
        }
        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setRequestSuccess(emrSuccess);
        cdsRequestResult.setData(result);
        return cdsRequestResult;
    }

    /**
     * Full record fetch with the fixed procedure proc_emr_get_all for every businessType. The cut
     * reply is stored under EMR and also returned in data.
     */
    public CDSRequestResult getEMRBean(int businessType, String strDatatype, int type) {
        boolean emrSuccess = false;
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = "" + System.currentTimeMillis();
        String result = "";
        String strToken = "";
        String strBusinessNo = "";
        double cdsVersion = 1;
        if (type == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
            cdsVersion = CacheUser.getCdsVersion();
        } else if (1 == type) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
            cdsVersion = CurrentPatientConsultationData.getCdsVersion();
        }
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();
            if (cdsVersion >= 2) {
                result = dcmtkJni.GetMedicalRecordB(nTransferUnit, strToken, strTime, CacheUser.getUserId(),
                        CacheUser.getDataAccount(), (businessType + ""), strBusinessNo, "proc_emr_get_all",
                        strDatatype, errCode);
            } else if (cdsVersion == 1) {
                result = dcmtkJni.GetMedicalRecord(nTransferUnit, strToken, strTime, "" + businessType, strBusinessNo,
                        "proc_emr_get_all", strDatatype, errCode);
            }
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR----EmrBean耗时：" + useTime + "; errCode :" + errCode[0]);
        } catch (Exception ex) {
            result = "";
        }
        if (!result.equals("")) {
            try {
                // Unlike the other versioned fetches, quotes are not escaped first, so the stored
                // and returned text keeps plain quotes. The same search still matches because the
                // pattern itself begins with a plain quote.
                result = result.substring(result.indexOf("\"><response>") + 2, result.lastIndexOf("</response>") + 11);
            } catch (Exception exx) {
                // A failed cut stores and returns empty text, and success is still set from the
                // raw reply.
                result = "";
            }
            WriteData.getInstance().write2SDCard("EMR", result, type);
            emrSuccess = true;
        }
        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setRequestSuccess(emrSuccess);
        cdsRequestResult.setData(result);
        return cdsRequestResult;
    }

    /**
     * 获取就诊的病历list
     *
     * @param strPatientIndex 就诊标识
     */
    public CDSRequestResult getTreatmentList(String strPatientIndex) { //返回数据未处理
        // Fetches earlier visit records for a visit index. It always uses the logged-in user's MD5
        // token and calls without an empty-token check, returning the raw reply unprocessed.
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = "" + System.currentTimeMillis();
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String result = "";
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();
            result = dcmtkJni.GetPreviousMedicalRecord(nTransferUnit, strToken, strTime, CacheUser.getUserId(),
                    CacheUser.getDataAccount(), strPatientIndex, errCode);
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR----EmrBean耗时：" + useTime + "; errCode :" + errCode[0]);
        } catch (Exception ex) {
            result = "";
        }
        // requestSuccess is true in every case, so callers must read the outcome from the code and
        // the data.
        boolean emrSucess = true;
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setRequestSuccess(emrSucess);
        cdsRequestResult.setData(result);
        return cdsRequestResult;

    }

    /**
     * Fetches examination reports: a businessType of 1 selects PROC_OR_OUT_GETEHRCOMMEXAM, and
     * other values select PROC_OR_GETEHRCOMMEXAM. The escaped, cut reply is stored under
     * PACSREPORT, and only the code and flag are returned.
     */
    public CDSRequestResult getPacsReportBean(int businessType, String strDatatype, int type) {
        boolean pacsSuccess = false;

        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = "" + System.currentTimeMillis();
        String result = "";
        String strBusinessNo = "";
        String strToken = "";
        double cdsVersion = 1;
        if (type == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
            cdsVersion = CacheUser.getCdsVersion();
        } else if (1 == type) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
            cdsVersion = CurrentPatientConsultationData.getCdsVersion();
        }
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();
            if (cdsVersion >= 2) {
                result = dcmtkJni.GetMedicalRecordB(nTransferUnit, strToken, strTime, CacheUser.getUserId(), CacheUser.getDataAccount(),
                        (businessType + ""), strBusinessNo, businessType == 1 ? "PROC_OR_OUT_GETEHRCOMMEXAM" : "PROC_OR_GETEHRCOMMEXAM",
                        strDatatype, errCode);
            } else if (cdsVersion == 1) {
                result = dcmtkJni.GetMedicalRecord(nTransferUnit, strToken, strTime, "" + businessType, strBusinessNo,
                        businessType == 1 ? "PROC_OR_OUT_GETEHRCOMMEXAM" : "PROC_OR_GETEHRCOMMEXAM", strDatatype,
                        errCode);
            }
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR----PACSDetailedBean耗时：" + useTime + "; errCode :"+ StringUtil.getErrorInfo(errCode[0]));
        } catch (Exception ex) {
            result = "";
        }
        String result1 = result.replaceAll("\"", "\\\\\"");
        if (!result1.equals("")) {
            String result2 = "";
            try {
                result2 = result1.substring(result1.indexOf("\"><response>") + 2, result1.lastIndexOf("</response>") + 11);
            } catch (Exception exx) {

            }
            // An empty cut is stored as well, and success reflects only that the raw reply was
            // non-empty.
            WriteData.getInstance().write2SDCard("PACSREPORT", result2, type);
            pacsSuccess = true;
        }

        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setRequestSuccess(pacsSuccess);
        return cdsRequestResult;
    }


    /**
     * Static fetch of base patient data for a given business number. It passes the user id itself
     * as the token, not the MD5 token used elsewhere. Nothing is returned, so a failure shows only
     * in the log.
     */
    public static void getPatientInfo(String strBussinessNo, int type) {
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strToken = CacheUser.getUserId();
        String strTime = "" + System.currentTimeMillis();
        String resultXml = "";
        int[] ErrorCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();
            resultXml = dcmtkJni.GetPatientInfo(nTransferUnit, strToken, strTime, strBussinessNo, ErrorCode);
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR----Patients耗时：" + useTime + "; errCode :"+ StringUtil.getErrorInfo(ErrorCode[0]));
        } catch (Exception ex) {
            // After an exception the reply stays empty, which blocks the write below.
            LogUtil.info(ex);
        }
        // Stores under BASEINFO only when the code is 0 and the text is non-empty.
        if ((ErrorCode[0] == 0) && !StringUtil.StringisEmpty(resultXml)) {
            WriteData.getInstance().write2SDCard("BASEINFO", resultXml, type);
        }
    }

    /**
     * Asks GetStudyImagePath for the image path text of one exam id and retries on one specific
     * code.
     */
    public static String getSmallPicPath(String strFEXAMID) {
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strToken = CacheUser.getUserId();
        String strTime = "" + System.currentTimeMillis();
        String resultXml = "";

        int[] ErrorCode = new int[1];
        int nWaitTimes = 0;
        long userTime = 0L;
        // Makes at most five calls. Code 0 stops at once, any code other than 54 is logged and
        // stops, and 54 waits one second and tries again. Five replies of 54 mean five calls and
        // five sleeps, adding about five seconds.
        while (nWaitTimes < 5) {
            nWaitTimes++;
            long startTime = System.currentTimeMillis();
            // strTime was fixed before the loop, so every retry resends the same timestamp.
            resultXml = dcmtkJni.GetStudyImagePath(nTransferUnit, strToken, strTime, strFEXAMID, ErrorCode);
            long endTime = System.currentTimeMillis();
            userTime = (endTime - startTime);
            String useTime = userTime + "";

            if (ErrorCode[0] == 0) {
                break;
            } else if (ErrorCode[0] != 54) {
                LogUtil.info("调用CDR----getSmallPicPath耗时：" + useTime + "--errorCode = " + ErrorCode[0]);
                break;
            }

            try {
                Thread.sleep(1000); //1000毫秒
            } catch (InterruptedException ex) {
                // An interrupt only prints the stack trace, and the loop goes on to its next
                // attempt.
                ex.printStackTrace();
            }

        }

        // Returns the last reply whatever its code; the code itself is not passed back to the
        // caller.
        return resultXml;
    }

    /**
     * Downloads one small image file into the given cache path and returns the native code
     * unchanged. With no try block, an exception from the native call reaches the caller.
     */
    public static int DownLoadSmallFile(String strStudyID, String strSeriesID, int nFileID, String pPhotoCachePath) {
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strToken = CacheUser.getUserId();
        String strTime = "" + System.currentTimeMillis();
        int errorCode = dcmtkJni.DownLoadSmallFile(nTransferUnit, strToken, strTime, strStudyID, strSeriesID, nFileID,pPhotoCachePath);
        return errorCode;
    }

    /**
     * 获取token
     *
     * @param businessType 业务类型
     * @param strDatatype  数据类型
     * @param strToken     token
     * @param lValidTime   有效时间默认为毫秒 可以设置可以不设置
     */
    public CDSRequestResult createDataToken(int businessType, String strDatatype, String strToken, String strBusinessNo, String lValidTime) {
        // Requests a data-access token and returns it as the result's data; empty arguments fall
        // back to cached values.
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = "" + System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // With no validity given, the expiry is absolute: now plus 36 months when the app key
        // equals one fixed value, otherwise now plus one month, as epoch milliseconds.
        if (StringUtil.StringisEmpty(lValidTime)) {
            if (CCPApplication.getAppKey().equals("妇幼远程通"))
                calendar.add(Calendar.MONTH, 36); //默认为三年有效期
            else
                calendar.add(Calendar.MONTH, 1); //默认为一个月有效期
            long monthTime = calendar.getTimeInMillis();
            lValidTime = monthTime + "";
        } else {
            long monthTime = calendar.getTimeInMillis();
            // A given value is read as a millisecond offset from now, e.g. "86400000" gives an
            // expiry one day ahead. The parse sits outside the try, so non-numeric text throws
            // NumberFormatException to the caller.
            lValidTime = (Long.parseLong(lValidTime) + monthTime) + "";
            LogUtil.info("lValidTime:" + lValidTime);
        }
        // An empty token falls back to the logged-in user's MD5 token, and an empty business
        // number falls back to the cached patient's "org,serial" pair.
        if (StringUtil.StringisEmpty(strToken)) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        }

        if (StringUtil.StringisEmpty(strBusinessNo)) {
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
        }
        String result = "";
        int[] errCode = new int[1];
        try {
            LogUtil.info("strTime：" + strTime + "\tbusinessType：" + businessType + "\tstrBusinessNo：" + strBusinessNo + "\tlValidTime：" + lValidTime);
            String data_Token = dcmtkJni.CreateDataToken(strToken, strTime, businessType + "", strBusinessNo, lValidTime, strDatatype, errCode);
            String lastResult = data_Token;
            // Codes 4, 6 and 7 cause exactly one repeat with identical arguments, including the
            // same strTime; the second call's code overwrites the first.
            if (4 == errCode[0] || 6 == errCode[0] || 7 == errCode[0]) {
                lastResult = dcmtkJni.CreateDataToken(strToken, strTime, businessType + "", strBusinessNo, lValidTime, strDatatype, errCode);
            }
            result = lastResult;
        } catch (Exception ex) {
            LogUtil.info(ex);
            result = "";
        }
        LogUtil.info("result empty = " + StringUtil.StringisEmpty(result) + ":" + errCode[0]);
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        cdsRequestResult.setCode(errCode[0]);
        // Success means the token text is non-empty, regardless of the code.
        cdsRequestResult.setRequestSuccess(!StringUtil.StringisEmpty(result));
        cdsRequestResult.setData(result);
        return cdsRequestResult;
    }

    /**
     * Fetches records of one data type for the cached patient, always with the logged-in user's
     * token; there is no source flag.
     */
    public CDSRequestResult GetSpecifyMedicalRecord(String strDatatype) {
        boolean pacsSuccess = false;
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = "" + System.currentTimeMillis();
        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
        String result;
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();
            result = dcmtkJni.GetSpecifyMedicalRecord(nTransferUnit, strToken, strTime, CacheUser.getUserId(), strBusinessNo, strDatatype, errCode);
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR----GetSpecifyMedicalRecord耗时：" + useTime + "; errCode :" + errCode[0]);
        } catch (Exception ex) {
            result = "";
        }
        if (!StringUtil.StringisEmpty(result)) {
            // Non-empty text is passed through StringUtil.xmlFilter and then trimmed before being
            // returned.
            result = StringUtil.xmlFilter(result).trim();
        }
        // Success here depends only on the code being 0, not on whether any text came back.
        if (errCode[0] == 0) {
            pacsSuccess = true;
        }

        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setRequestSuccess(pacsSuccess);
        cdsRequestResult.setData(result);
        return cdsRequestResult;
    }

    /**
     * 获取分享会诊令牌
     */
    public CDSRequestResult createShareRecordDataToken(NewHospitalBean hospital, PatientBean patientBean, long powerTime) {
        // Returns null rather than an empty result when the hospital or the patient is missing.
        // The token is built from the hospital's own data account, not the logged-in user's.
        if (hospital == null || patientBean == null) {
            LogUtil.info("createShareRecordDataToken ---- hospital == null || patient == null");
            return null;
        }
        String result;
        final int businessType = 2;
        String strDataType = "";
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = "" + System.currentTimeMillis();
        // The expiry is absolute: now plus powerTime milliseconds, e.g. 3600000 gives one hour
        // from now.
        String lValidTime = System.currentTimeMillis() + powerTime + "";
        NewHospitalBean.UserDataAccountBean userDataAccount = hospital.getUserDataAccount();
        String dataAccount = userDataAccount.getDataAccount();
        String dataToken = userDataAccount.getDataToken();
        String strToken = StringUtil.getMD5(dataAccount + ";" + dataToken + ";");
        String tempPatientSno = patientBean.getPatientSno();
        // An empty patient serial falls back to the patient number, so the business number becomes
        // "orgCode,patientNo".
        if (StringUtil.StringisEmpty(tempPatientSno))
            tempPatientSno = patientBean.getPatientNo();
        String strBusinessNo = hospital.getOrgCode() + "," + tempPatientSno;
        int[] errCode = new int[1];
        try {
            String data_Token = dcmtkJni.CreateDataToken(strToken, strTime, businessType + "", strBusinessNo, lValidTime, strDataType, errCode);
            String lastResult = data_Token;
            // Same single repeat as createDataToken on codes 4, 6 and 7; success again means a
            // non-empty token.
            if (4 == errCode[0] || 6 == errCode[0] || 7 == errCode[0]) {
                lastResult = dcmtkJni.CreateDataToken(strToken, strTime, businessType + "", strBusinessNo, lValidTime, strDataType, errCode);
            }
            result = lastResult;
        } catch (Exception ex) {
            result = "";
        }
        LogUtil.info("result empty = " + StringUtil.StringisEmpty(result) + ":" + StringUtil.getErrorInfo(errCode[0]));
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setRequestSuccess(!StringUtil.StringisEmpty(result));
        cdsRequestResult.setData(result);
        return cdsRequestResult;
    }

    /**
     * Uses businessType 2, which sends the business number without a suffix.
     */
    public CDSRequestResult getNewLisDataBean(int type) {
        return getNewLisDataBean(type, 2);
    }

    /**
     * Fetches the lab list with GetLabList; on success the text is stored under EXAMINELIST, and
     * it is returned in data either way.
     */
    public CDSRequestResult getNewLisDataBean(int type, int businessType) {
        boolean success = false;
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = String.valueOf(System.currentTimeMillis());
        String strToken = "";
        String strBusinessNo = "";

        if (type == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
        } else if (1 == type) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
        }

        String result;
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();

            // businessType 2 sends "A01,778" unchanged, and any other value appends the outpatient
            // procedure, e.g. "A01,778,PROC_OR_OUT_GETLABDETAIL".
            result = dcmtkJni.GetLabList(nTransferUnit, strToken, strTime, CacheUser.getUserId(),
                    CacheUser.getDataAccount(), businessType == 2 ? strBusinessNo : strBusinessNo + ",PROC_OR_OUT_GETLABDETAIL", errCode);
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR----LisDataBean耗时：" + useTime + "; errCode :"+ StringUtil.getErrorInfo(errCode[0]));
        } catch (Exception ex) {
            result = "";
        }
        // Both storing and success need code 0 and non-empty text.
        if ((errCode[0] == 0) && !StringUtil.StringisEmpty(result)) {
            WriteData.getInstance().write2SDCard("EXAMINELIST", result, type);
            success = true;
        }

        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setData(result);
        cdsRequestResult.setRequestSuccess(success);
        return cdsRequestResult;

    }

    /**
     * Fetches one lab item's detail by serial and type string; Datatype is the 0/1 source flag.
     * The text is returned, not stored, and the same businessType suffix rule as the lab list
     * applies.
     */
    public CDSRequestResult getExamineDetailData(String sn, String type, int Datatype, int businessType) {
        boolean success = false;
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = String.valueOf(System.currentTimeMillis());
        String strToken = "";
        String strBusinessNo = "";

        if (Datatype == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
        } else if (1 == Datatype) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
        }

        String result;
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();

            result = dcmtkJni.GetLabContent(nTransferUnit, strToken, strTime, CacheUser.getDataAccount(),
                    businessType == 2 ? strBusinessNo : strBusinessNo + ",PROC_OR_OUT_GETLABDETAIL", sn, type, errCode);
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR----getExamineDetailData 耗时：" + useTime + "; errCode :" + errCode[0]);
        } catch (Exception ex) {
            result = "";
        }
        if ((errCode[0] == 0) && !StringUtil.StringisEmpty(result)) {
            success = true;
        }

        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setData(result);
        cdsRequestResult.setRequestSuccess(success);
        return cdsRequestResult;

    }

    /**
     * Returns null for an empty test item before any token is built. Otherwise it works like the
     * detail fetch, using GetLabGraph with the item name.
     */
    public CDSRequestResult getExamineDetailGraph(String testItem, int Datatype, int businessType) {
        if (StringUtil.StringisEmpty(testItem)) {
            return null;
        }
        boolean success = false;
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = String.valueOf(System.currentTimeMillis());
        String strToken = "";
        String strBusinessNo = "";

        if (Datatype == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
        } else if (1 == Datatype) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
        }

        String result;
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();

            result = dcmtkJni.GetLabGraph(nTransferUnit, strToken, strTime, CacheUser.getDataAccount(),
                    businessType == 2 ? strBusinessNo : strBusinessNo + ",PROC_OR_OUT_GETLABDETAIL", testItem, errCode);
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR----getExamineDetailData 耗时：" + useTime + "; errCode :" + errCode[0]);
        } catch (Exception ex) {
            result = "";
        }
        if ((errCode[0] == 0) && !StringUtil.StringisEmpty(result)) {
            success = true;
        }

        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setData(result);
        cdsRequestResult.setRequestSuccess(success);
        return cdsRequestResult;

    }

    /**
     * 获取病历文件列表
     */
    public CDSRequestResult getPatientMedicalFileList(int Datatype) {
        // Lists the patient's record files for the chosen source. Success needs code 0 and a
        // non-empty reply, and the text is returned in data.
        boolean success = false;
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = String.valueOf(System.currentTimeMillis());
        String strToken = "";
        String strBusinessNo = "";


        if (Datatype == 0) {
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        } else if (1 == Datatype) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
        }

        String result;
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }
        int[] errCode = new int[1];
        try {
            long startTime = System.currentTimeMillis();
            result = dcmtkJni.GetPatientMedicalFileList(nTransferUnit, strToken, strTime, CacheUser.getUserId(),
                    CacheUser.getDataAccount(), strBusinessNo, errCode);
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR ---- getPatientMedicalFileList 耗时：" + useTime + "; errCode :" + errCode[0]);
        } catch (Exception ex) {
            result = "";
        }
        if ((errCode[0] == 0) && !StringUtil.StringisEmpty(result)) {
            success = true;
        }

        cdsRequestResult.setCode(errCode[0]);
        cdsRequestResult.setData(result);
        cdsRequestResult.setRequestSuccess(success);
        return cdsRequestResult;
    }

    /**
     * 下载病历文件
     */
    public CDSRequestResult downLoadPatientMedicalFile(int Datatype, String fileID, String destPath) {
        // Downloads one record file to destPath. The native call returns its code directly instead
        // of through an out array, and an exception maps to -1.
        boolean success = false;
        DcmtkJni dcmtkJni = new DcmtkJni();
        String strTime = String.valueOf(System.currentTimeMillis());
        String strToken = "";
        String strBusinessNo = "";

        if (Datatype == 0) {
            strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
            strBusinessNo = CachePatientData.getOrgCode() + "," + CachePatientData.getPatientSno();
        } else if (1 == Datatype) {
            strBusinessNo = CurrentPatientConsultationData.getmOrgCode() + ","
                    + CurrentPatientConsultationData.getmPatientSno();
            strToken = CurrentPatientConsultationData.getmConsultationToken();
        }

        int result;
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        if (StringUtil.StringisEmpty(strToken)) {
            return cdsRequestResult;
        }
        try {
            long startTime = System.currentTimeMillis();
            result = dcmtkJni.DownLoadPatientMedicalFile(nTransferUnit, strToken, strTime, CacheUser.getUserId(),
                    CacheUser.getDataAccount(), strBusinessNo, fileID, destPath);
            long endTime = System.currentTimeMillis();
            String useTime = (endTime - startTime) + "";
            LogUtil.info("调用CDR ---- downLoadPatientMedicalFile 耗时：" + useTime + "; errCode :" + result);
        } catch (Exception ex) {
            result = -1;
        }
        // Success only for code 0; the data carries the code as text, e.g. "0" or "-1".
        if ((result == 0) && !StringUtil.StringisEmpty(result + "")) {
            success = true;
        }

        cdsRequestResult.setCode(result);
        cdsRequestResult.setData(result + "");
        cdsRequestResult.setRequestSuccess(success);
        return cdsRequestResult;
    }

    /**
     * 获取医生二级科室客户端指定地址
     *
     * @param deptCode 二级科室
     */
    public String getDoctorNDCUrl(String deptCode) {
        // Looks up a doctor's address for a second-level department code, always with the
        // logged-in user's token. There is no empty-token check or try block, so an exception from
        // the native call reaches the caller.
        DcmtkJni dcmtkJni = new DcmtkJni();

        String strToken = StringUtil.getMD5(CacheUser.getDataAccount() + ";" + CacheUser.getDataToken() + ";");
        String strTime = String.valueOf(System.currentTimeMillis());
        int[] errCode = new int[1];
        String result = dcmtkJni.GetDoctorNDCUrl(nTransferUnit, strToken, strTime, CacheUser.getDataAccount(), deptCode, errCode);
        // An empty reply is normalised to an empty string and its code logged before parsing.
        if (StringUtil.StringisEmpty(result)) {
            result = "";
            LogUtil.info("StringUtil.StringisEmpty(result) errCode = " + errCode[0]);
        }
        LogUtil.info("result" + result);
        // Returns whatever XmlUtil.parseDoctorNDCUrl extracts from the raw reply text.
        return XmlUtil.parseDoctorNDCUrl(result);

    }
}
