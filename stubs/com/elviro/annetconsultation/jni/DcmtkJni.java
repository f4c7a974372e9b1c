// Stand-in for com.elviro.annetconsultation.jni.DcmtkJni, the wrapper of the native DICOM/CDS library
// (libdicom.so, loaded by System.loadLibrary("dicom")), which can't be had here. No native call. The hospital data
// service (CDS/CDR) calls go to the stand-in server through CdsLink while the setting "app.server" names it: the
// hospital account (binding check, password change, data tokens), the long connection, wards, patient lists and
// searches, following and marking a patient, a visit's record (patient info, EMR, lab, exam reports, image series,
// record PDFs), the stored-procedure call, the medical-record call (by procedure name), the order calls, the text
// sent to a smart-input PC, the patient's document list and download and a patient's own exam (cloud image). The other calls (the PACS image transfer
// and the rest) answer as an unreachable service does (code 4, "连接到CDR服务器失败" in CommonUtil.getErrorMessage;
// "" for text; out-parameter error codes set to 4); no image is ever present; the progress fields stay 0. Only the
// password strength check works locally. Members are those the tree calls.
package com.elviro.annetconsultation.jni;

/**
 * Text-returning calls pass their named arguments to CdsLink.call with the caller's errCode array,
 * and int-returning calls use CdsLink.code, or CdsLink.file for the record PDF. The
 * stored-procedure call hands its request XML to CdsLink.procedure, and GetMedicalRecord and
 * GetMedicalRecordB put the procedure name into the call path. Calls without a CdsLink route use
 * the private helper, which sets errCode[0] to 4 when the array has a slot and returns "", or they
 * return a fixed code. DownLoadPatientMedicalFile base64-decodes the answer into the destination
 * file; it returns 4 when the call set an error and 10 when decoding or writing fails.
 */
public class DcmtkJni {

    /** The code the callers read as "could not connect to the CDR server". */
    private static final int CDS_UNREACHABLE = 4;
    /** The code the callers read as "local file could not be opened". */
    private static final int LOCAL_FILE_FAILED = 10;
    /** IsDicomExist: 0 means a complete file, 3 a broken one; anything else means no file. */
    private static final int DICOM_ABSENT = 1;

    /** Progress of the current image read, 0..100. */
    public static int nProgress = 0;
    /** Progress of the source (.dcm) download, 0..100. */
    public static int nSrcProgress = 0;
    /** Size of the source download in MB. */
    public static float fSrcTotalSize = 0;
    /** Progress of the anaesthesia record PDF download, 0..100. */
    public static int nLoadAnesFileProgress = 0;

    private static String unreachable(int[] errCode) {
        if (errCode != null && errCode.length > 0) {
            errCode[0] = CDS_UNREACHABLE;
        }
        return "";
    }

    // ---- password ----

    /**
     * 0: too simple, not usable; 1: weak but usable; 2: medium, usable (as the callers branch).
     * Classes counted: lower-case letters, upper-case letters, digits, other characters.
     */
    public int CheckPasswordSafetyLevel(String password) {
        if (password == null || password.length() < 6) {
            return 0;
        }
        boolean lower = false, upper = false, digit = false, other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else {
                other = true;
            }
        }
        int classes = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        if (classes < 2) {
            return 0;
        }
        return classes >= 3 && password.length() >= 8 ? 2 : 1;
    }

    // ---- hospital account (CDS) ----

    public String VerifyDataTokenC(int nTransferUnit, String strCdsIp, int nCdsPort, String strToken, String strTime,
                                   String strUserId, String strDataAccount, boolean bIsAdd, int[] errCode) {
        return CdsLink.call("VerifyDataTokenC", errCode, "token", strToken, "userId", strUserId,
                "dataAccount", strDataAccount, "add", String.valueOf(bIsAdd));
    }

    public String VerifyDataTokenD(int nTransferUnit, String strCdsIp, int nCdsPort, String strToken, String strTime,
                                   String strUserId, String strDataAccount, String strDataPassword, boolean bIsAdd,
                                   int[] errCode) {
        return CdsLink.call("VerifyDataTokenD", errCode, "token", strToken, "userId", strUserId,
                "dataAccount", strDataAccount, "add", String.valueOf(bIsAdd));
    }

    public String VerifyDataTokenE(int nTransferUnit, String strCdsIp, int nCdsPort, String strToken, String strTime,
                                   String strUserId, String strDataAccount, String strDataPassword, String strExtra,
                                   boolean bIsAdd, int[] errCode) {
        return CdsLink.call("VerifyDataTokenE", errCode, "token", strToken, "userId", strUserId,
                "dataAccount", strDataAccount, "add", String.valueOf(bIsAdd));
    }

    public int ModifyUserPassword(String strCdsIp, int nCdsPort, String strToken, String strTime,
                                  String strDataAccount, String strOldPassword, String strNewPassword) {
        return CdsLink.code("ModifyUserPassword", "token", strToken, "dataAccount", strDataAccount,
                "oldPassword", strOldPassword, "newPassword", strNewPassword);
    }

    public int ModifyUserPasswordA(String strCdsIp, int nCdsPort, String strToken, String strTime, String strUserId,
                                   String strDataAccount, String strOldPassword, String strNewPassword) {
        return CdsLink.code("ModifyUserPassword", "token", strToken, "userId", strUserId, "dataAccount", strDataAccount,
                "oldPassword", strOldPassword, "newPassword", strNewPassword);
    }

    public String CreateDataToken(String strToken, String strTime, String strBusinessType, String strBusinessNo,
                                  String strValidTime, String strDataType, int[] errCode) {
        return CdsLink.call("CreateDataToken", errCode, "token", strToken, "businessType", strBusinessType,
                "businessNo", strBusinessNo, "validTime", strValidTime, "dataType", strDataType);
    }

    public String GetUserBaseInfo(int nTransferUnit, String strToken, String strTime, String strAppName,
                                  String strBusinessType, String strDataAccount, int[] errCode) {
        return unreachable(errCode);
    }

    public String GetCallInterfaceResult(int nTransferUnit, String strToken, String strTime, String strUserId,
                                         String strAppName, String strRequestXml, int[] errCode) {
        return CdsLink.procedure(strRequestXml, errCode);
    }

    public String GetURLParam(int nTransferUnit, String strToken, String strTime, String strUserId,
                              String strDataAccount, String strPatientSno, int[] errCode) {
        return unreachable(errCode);
    }

    public String GetDoctorNDCUrl(int nTransferUnit, String strToken, String strTime, String strDataAccount,
                                  String strDeptCode, int[] errCode) {
        return unreachable(errCode);
    }

    // ---- departments, patients, operations ----

    public String GetDeptInfo(int nTransferUnit, String strToken, String strTime, String strDataAccount,
                              String strOrgCode, int[] errCode) {
        return CdsLink.call("GetDeptInfo", errCode, "token", strToken, "dataAccount", strDataAccount,
                "orgCode", strOrgCode);
    }

    public String GetDeptInfoB(int nTransferUnit, String strToken, String strTime, String strUserId,
                               String strDataAccount, String strOrgCode, int[] errCode) {
        return CdsLink.call("GetDeptInfoB", errCode, "token", strToken, "userId", strUserId,
                "dataAccount", strDataAccount, "orgCode", strOrgCode);
    }

    public String GetDeptInfoC(int nTransferUnit, String strToken, String strTime, String strUserId,
                               String strDataAccount, String strOrgCode, String strType, int[] errCode) {
        return CdsLink.call("GetDeptInfoC", errCode, "token", strToken, "userId", strUserId,
                "dataAccount", strDataAccount, "orgCode", strOrgCode, "type", strType);
    }

    public String GetPatientList(int nTransferUnit, String strToken, String strTime, String strOrgCode,
                                 String strDataAccount, String strDeptCode, int nType, int[] errCode) {
        return CdsLink.call("GetPatientList", errCode, "token", strToken, "orgCode", strOrgCode,
                "dataAccount", strDataAccount, "deptCode", strDeptCode, "type", String.valueOf(nType));
    }

    public String GetPatientListB(int nTransferUnit, String strToken, String strTime, String strOrgCode,
                                  String strUserId, String strDataAccount, String strDeptCode, int nType,
                                  int[] errCode) {
        return CdsLink.call("GetPatientListB", errCode, "token", strToken, "orgCode", strOrgCode, "userId", strUserId,
                "dataAccount", strDataAccount, "deptCode", strDeptCode, "type", String.valueOf(nType));
    }

    public String SearchInPatient(int nTransferUnit, String strToken, String strTime, String strDataAccount,
                                  String strCondition, int[] errCode) {
        return CdsLink.call("SearchInPatient", errCode, "token", strToken, "dataAccount", strDataAccount,
                "condition", strCondition);
    }

    public String DirectSearchPatientList(int nTransferUnit, String strToken, String strTime, String strUserId,
                                          String strDataAccount, String strPatientType, String strName,
                                          String strInpatientNo, String strPatientNo, String strSerialNo,
                                          String strIdCard, String strPhone, String strTimeType, int[] errCode) {
        return CdsLink.call("DirectSearchPatientList", errCode, "token", strToken, "userId", strUserId,
                "dataAccount", strDataAccount, "patientType", strPatientType, "name", strName,
                "inpatientNo", strInpatientNo, "patientNo", strPatientNo, "serialNo", strSerialNo, "idCard", strIdCard,
                "phone", strPhone, "timeType", strTimeType);
    }

    public String DirectSearchPatientMultiCond(int nTransferUnit, String strToken, String strTime, String strUser,
                                               String strPassword, String strName, String strCond2, String strCond3,
                                               String strCond4, String strIdCard, String strCond6, int[] errCode) {
        return CdsLink.call("DirectSearchPatientMultiCond", errCode, "token", strToken, "user", strUser,
                "name", strName, "idCard", strIdCard);
    }

    public int UpdateBindedPatient(int nTransferUnit, String strToken, String strTime, String strOrgCode,
                                   String strDataAccount, String strPatientId, boolean bAttention) {
        return CdsLink.code("UpdateBindedPatient", "token", strToken, "orgCode", strOrgCode,
                "dataAccount", strDataAccount, "patientId", strPatientId, "attention", String.valueOf(bAttention));
    }

    public int UpdateMarkedPatient(String strToken, String strTime, String strUserId, String strDataAccount,
                                   String strBusinessNo) {
        return CdsLink.code("UpdateMarkedPatient", "token", strToken, "userId", strUserId,
                "dataAccount", strDataAccount, "businessNo", strBusinessNo);
    }

    public String GetOperationSchedulingDept(int nTransferUnit, String strToken, String strTime, String strOrgCode,
                                             String strDataAccount, int[] errCode) {
        return unreachable(errCode);
    }

    public String GetOperationSchedulingDeptA(int nTransferUnit, String strToken, String strTime, String strOrgCode,
                                              String strUserId, String strDataAccount, int[] errCode) {
        return unreachable(errCode);
    }

    public String GetOperationInfoList(int nTransferUnit, String strToken, String strTime, String strOrgCode,
                                       String strDataAccount, String strDeptCode, int[] errCode) {
        return unreachable(errCode);
    }

    // ---- medical records ----

    public String GetMedicalRecord(int nTransferUnit, String strToken, String strTime, String strBusinessType,
                                   String strBusinessNo, String strProcName, String strDataType, int[] errCode) {
        return CdsLink.call("record/" + strProcName, errCode, "token", strToken, "businessType", strBusinessType,
                "businessNo", strBusinessNo, "dataType", strDataType);
    }

    public String GetMedicalRecordB(int nTransferUnit, String strToken, String strTime, String strUserId,
                                    String strDataAccount, String strBusinessType, String strBusinessNo,
                                    String strProcName, String strDataType, int[] errCode) {
        return CdsLink.call("record/" + strProcName, errCode, "token", strToken, "userId", strUserId,
                "businessType", strBusinessType, "businessNo", strBusinessNo, "dataType", strDataType);
    }

    public String GetSpecifyMedicalRecord(int nTransferUnit, String strToken, String strTime, String strUserId,
                                          String strBusinessNo, String strDataType, int[] errCode) {
        return CdsLink.call("GetSpecifyMedicalRecord", errCode, "token", strToken, "userId", strUserId,
                "businessNo", strBusinessNo, "dataType", strDataType);
    }

    public String GetPreviousMedicalRecord(int nTransferUnit, String strToken, String strTime, String strUserId,
                                           String strDataAccount, String strPatientIndex, int[] errCode) {
        return CdsLink.call("GetPreviousMedicalRecord", errCode, "token", strToken, "userId", strUserId,
                "dataAccount", strDataAccount, "patientIndex", strPatientIndex);
    }

    public String GetPatientInfo(int nTransferUnit, String strToken, String strTime, String strBusinessNo,
                                 int[] errCode) {
        return CdsLink.call("GetPatientInfo", errCode, "token", strToken, "businessNo", strBusinessNo);
    }

    public String GetEmrList(int nTransferUnit, String strToken, String strTime, String strUserId,
                             String strDataAccount, String strBusinessNo, int[] errCode) {
        return CdsLink.call("GetEmrList", errCode, "token", strToken, "userId", strUserId,
                "dataAccount", strDataAccount, "businessNo", strBusinessNo);
    }

    public String GetEmrContent(int nTransferUnit, String strToken, String strTime, String strUserId,
                                String strBusinessNo, String strEmrId, int[] errCode) {
        return CdsLink.call("GetEmrContent", errCode, "token", strToken, "userId", strUserId,
                "businessNo", strBusinessNo, "emrId", strEmrId);
    }

    public String GetLabList(int nTransferUnit, String strToken, String strTime, String strUserId,
                             String strDataAccount, String strBusinessNo, int[] errCode) {
        return CdsLink.call("GetLabList", errCode, "token", strToken, "userId", strUserId,
                "dataAccount", strDataAccount, "businessNo", strBusinessNo);
    }

    public String GetLabContent(int nTransferUnit, String strToken, String strTime, String strDataAccount,
                                String strBusinessNo, String strSn, String strType, int[] errCode) {
        return CdsLink.call("GetLabContent", errCode, "token", strToken, "dataAccount", strDataAccount,
                "businessNo", strBusinessNo, "sn", strSn, "type", strType);
    }

    public String GetLabGraph(int nTransferUnit, String strToken, String strTime, String strDataAccount,
                              String strBusinessNo, String strTestItem, int[] errCode) {
        return CdsLink.call("GetLabGraph", errCode, "token", strToken, "dataAccount", strDataAccount,
                "businessNo", strBusinessNo, "testItem", strTestItem);
    }

    public String GetPatientMedicalFileList(int nTransferUnit, String strToken, String strTime, String strUserId,
                                            String strDataAccount, String strBusinessNo, int[] errCode) {
        return CdsLink.call("GetPatientMedicalFileList", errCode, "userId", strUserId, "dataAccount", strDataAccount,
                "businessNo", strBusinessNo);
    }

    public String GetPatientPdfMedicalFileList(int nTransferUnit, String strToken, String strTime, String strUserId,
                                               String strDataAccount, String strBusinessNo, String strRecordName,
                                               int[] errCode) {
        return CdsLink.call("GetPatientPdfMedicalFileList", errCode, "token", strToken, "userId", strUserId,
                "dataAccount", strDataAccount, "businessNo", strBusinessNo, "recordName", strRecordName);
    }

    public int DownLoadPatientMedicalFile(int nTransferUnit, String strToken, String strTime, String strUserId,
                                          String strDataAccount, String strBusinessNo, String strFileId,
                                          String strDestPath) {
        int[] errCode = new int[1];
        String file = CdsLink.call("DownLoadPatientMedicalFile", errCode, "userId", strUserId, "businessNo", strBusinessNo,
                "fileId", strFileId);
        if (errCode[0] != 0) {
            return CDS_UNREACHABLE;
        }
        // the service answers the file's bytes in base64
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(strDestPath)) {
            out.write(java.util.Base64.getDecoder().decode(file.trim()));
            return 0;
        } catch (java.io.IOException | IllegalArgumentException e) {
            return LOCAL_FILE_FAILED;
        }
    }

    public int DownloadPatientPdfMedicalFile(int nTransferUnit, String strToken, String strTime, String strUserId,
                                             String strDataAccount, String strBusinessNo, String strRecordName,
                                             String strOrderId, String strDestPath) {
        return CdsLink.file("DownloadPatientPdfMedicalFile", strDestPath, "token", strToken, "userId", strUserId,
                "dataAccount", strDataAccount, "businessNo", strBusinessNo, "recordName", strRecordName,
                "orderId", strOrderId);
    }

    public int DownLoadAnesWardRcdFile(int nTransferUnit, String strToken, String strTime, String strOperationId,
                                       String strDestPath) {
        return CDS_UNREACHABLE;
    }

    // ---- orders ----

    public String SearchOrderDrug(int nTransferUnit, String strToken, String strTime, String strUserId,
                                  String strDataAccount, String strDrugName, int[] errCode) {
        return CdsLink.call("SearchOrderDrug", errCode, "userId", strUserId, "drugName", strDrugName);
    }

    public String GetOrderClass(int nTransferUnit, String strToken, String strTime, String strUserId,
                                String strDataAccount, String strType, int[] errCode) {
        return CdsLink.call("GetOrderClass", errCode, "userId", strUserId, "type", strType);
    }

    public String GetOrderType(int nTransferUnit, String strToken, String strTime, String strUserId,
                               String strDataAccount, String strType, int[] errCode) {
        return CdsLink.call("GetOrderType", errCode, "userId", strUserId, "type", strType);
    }

    public String GetOrderFrequence(int nTransferUnit, String strToken, String strTime, String strUserId,
                                    String strDataAccount, String strFreqCode, int[] errCode) {
        return CdsLink.call("GetOrderFrequence", errCode, "userId", strUserId, "freqCode", strFreqCode);
    }

    public String GetOrderUsage(int nTransferUnit, String strToken, String strTime, String strUserId,
                                String strDataAccount, String strUsageCode, int[] errCode) {
        return CdsLink.call("GetOrderUsage", errCode, "userId", strUserId, "usageCode", strUsageCode);
    }

    public String GetDrugStore(int nTransferUnit, String strToken, String strTime, String strUserId,
                               String strDataAccount, String strDrugCode, int[] errCode) {
        return CdsLink.call("GetDrugStore", errCode, "userId", strUserId, "drugCode", strDrugCode);
    }

    public String GetOrders(int nTransferUnit, String strToken, String strTime, String strUserId,
                            String strDataAccount, String strBusinessType, String strBusinessNo, int[] errCode) {
        return CdsLink.call("GetOrders", errCode, "userId", strUserId, "businessType", strBusinessType,
                "businessNo", strBusinessNo);
    }

    public int SaveOrders(String strToken, String strTime, String strUserId, String strDataAccount,
                          String strBusinessType, String strBusinessNo, String strOrderJson) {
        return CdsLink.code("SaveOrders", "userId", strUserId, "businessType", strBusinessType,
                "businessNo", strBusinessNo, "orderJson", strOrderJson);
    }

    public int StopOrders(String strToken, String strTime, String strUserId, String strDataAccount,
                          String strBusinessType, String strBusinessNo, String strOrderId) {
        return CdsLink.code("StopOrders", "userId", strUserId, "businessType", strBusinessType,
                "businessNo", strBusinessNo, "orderId", strOrderId);
    }

    // ---- long connection, PC messages ----

    public int CreateLongConn(String strSvrIp, int nSvrPort, String strToken, String strConnectNo,
                              String strOrgCode, String strUserId, String strUniqueId) {
        return CdsLink.code("CreateLongConn", "token", strToken, "connectNo", strConnectNo, "orgCode", strOrgCode,
                "userId", strUserId, "uniqueId", strUniqueId);
    }

    public int CloseLongConn(String strToken, String strConnectNo) {
        return CdsLink.code("CloseLongConn", "token", strToken, "connectNo", strConnectNo);
    }

    public int SendMessage2PC(String strIp, int nPort, String strToken, String strMessage, String strUserId) {
        return CdsLink.code("SendMessage2PC", "ip", strIp, "port", String.valueOf(nPort), "token", strToken,
                "message", strMessage, "userId", strUserId);
    }

    // ---- PACS images ----

    public String GetStudyImagePath(int nTransferUnit, String strToken, String strTime, String strExamId,
                                    int[] errCode) {
        return CdsLink.call("GetStudyImagePath", errCode, "token", strToken, "examId", strExamId);
    }

    public String GetPatientStudy(int nTransferUnit, String strToken, String strTime, String strStudyId,
                                  int[] errCode) {
        return CdsLink.call("GetPatientStudy", errCode, "token", strToken, "studyId", strStudyId);
    }

    public int DownLoadSmallFile(int nTransferUnit, String strToken, String strTime, String strStudyId,
                                 String strSeriesId, int nFileId, String strDestPath) {
        return CDS_UNREACHABLE;
    }

    public int DownloadStudySeriesSpecialFile(int nTransferUnit, String strStudyId, String strSeriesUid,
                                              String strDestPath) {
        return CDS_UNREACHABLE;
    }

    public int GetHeartBeat(String strIp, String strPort, String strStudyId, String strSerieUid, String strUniqueId,
                            int[] nLoadState, double fCdsVersion) {
        return CDS_UNREACHABLE;
    }

    public int GetSingleImageHeartBeat(String strIp, String strPort, String strStudyId, String strSerieUid,
                                       int nInstanceNo, String strUniqueId, int[] nLoadState, double fCdsVersion) {
        return CDS_UNREACHABLE;
    }

    public int GetRemoteImageInfo(String strStudyId, String strSerieUid, int nImageNo, String strLocalPath,
                                  int[] nImageInfo) {
        return CDS_UNREACHABLE;
    }

    /** Fills nothing; 0 means no overlay text was read (1 and 2 name its encoding, -1 a too small buffer). */
    public int GetShowImageInfo(String strStudyId, String strSerieUid, int nImageNo, byte[] byXmlData) {
        return 0;
    }

    public int ReadRemoteDicom(boolean bSingleImage, boolean bOnlyLoad, String strLocalPath, String strStudyId,
                               String strSerieUid, int nImageNo, int nFrameNo, int nCompressType, float fQuality,
                               int nSrcStartX, int nSrcStartY, int nSrcWidth, int nSrcHeight, int nFullWidth,
                               int nFullHeight, int nCacheWidth, int nCacheHeight, float fWindow1, float fWindow2,
                               int nTransferUnit, int[] nRange, int[] imageCache, int[] nFileState, float[] fSpeed,
                               int[] nDefWinWidth, int[] nDefWinCenter, int nFileNo) {
        return CDS_UNREACHABLE;
    }

    public int RequestDicomFile(String strFilePath, String strStudyId, String strSerieUid, int nImageNo,
                                int nCompressType, int nBlockLength, int nTransferUnit, float[] fNetworkSpeed) {
        return CDS_UNREACHABLE;
    }

    public int ReadLocalDicom(String strFilePath, String strStudyId, String strSerieUid, int nImageNo, int nFrameNo,
                              int nSrcStartX, int nSrcStartY, int nSrcWidth, int nSrcHeight, int nCacheWidth,
                              int nCacheHeight, float fWinWidth, float fWinCenter, int[] imageCache,
                              int[] nDefWinWidth, int[] nDefWinCenter) {
        return LOCAL_FILE_FAILED;
    }

    public int IsDicomExist(String strFilePath) {
        return DICOM_ABSENT;
    }

    /** 0: no image (leaves bMultiFrame as given). */
    public int IsImageExist(String strFilePath, boolean[] bMultiFrame) {
        return 0;
    }

    public void SetMinRatio(int nImageWidth, int nImageHeight) {
    }

    /** No image is loaded, so no operation parameters are computed. */
    public boolean GetOperateParam(int nOperateMode, int nImageType, int nTotalNum, int nLoadedNum, int nImageWidth,
                                   int nImageHeight, int nViewWidth, int nViewHeight, float fMinPlayDis,
                                   float fMinWindowDis, float fMinMoveDis, float fMinZoomRate, float fWindowRate,
                                   int nCurImageNo, float fCurZoomRate, float fCurOffsetX, float fCurOffsetY,
                                   float fCurWinWidth, float fCurWinCenter, int nBeginImageNo, float fSrcStartX,
                                   float fSrcStartY, float fSrcWidth, float fSrcHeight, int nCacheWidth,
                                   int nCacheHeight, float fBeginWinWidth, float fBeginWinCenter, float fDestStartX,
                                   float fDestStartY, float fDestWidth, float fDestHeight, float[] vStartCoord,
                                   float[] vCurrentCoord, float[] funcParam) {
        return false;
    }

    public boolean GetRelativeData(String strStudyId, String strSerieUid, int nOperateMode, int nViewWidth,
                                   int nViewHeight, int nImageWidth, int nImageHeight, boolean bFlag, float[] fDatas) {
        return false;
    }

    public boolean GetDoodlePosition(int nViewWidth, int nViewHeight, float[] fDestRect, float[] fSrcCoordinates,
                                     boolean bToScreen, float[] fCoordinates) {
        return false;
    }

    // ---- U-disk ----

    public int ReadUDiskDicom(String strSerieFile, String strStudyId, String strSerieUid, int nImageNo, int nFrameNo,
                              int nSrcStartX, int nSrcStartY, int nSrcWidth, int nSrcHeight, int nCacheWidth,
                              int nCacheHeight, float fWinWidth, float fWinCenter, int[] imageCache) {
        return LOCAL_FILE_FAILED;
    }

    public int GetUDiskShowInfo(String strStudyId, String strSerieUid, int nImageNo, byte[] byXmlData) {
        return 0;
    }

    public boolean GetUDiskImageInfo(String strStudyId, String strSerieUid, int nImageNo, String strSerieFile,
                                     int[] nImageInfo) {
        return false;
    }

    /** Holds no U-disk data, so there is nothing to clear. */
    public void CleanUDiskData() {
    }

    // ---- files ----

    /** The converter is native; nothing is converted (the caller then answers ""). */
    public boolean TransformIcom(String strSrcPath, String strDestPath) {
        return false;
    }
}
