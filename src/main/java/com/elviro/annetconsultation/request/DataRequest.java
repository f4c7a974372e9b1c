/*
 * Builds CDS stored-procedure calls. callProcedure turns a procedure name plus alternating
 * key/value strings into an ordered parameter map, passes it to
 * CdsJsonData.requestCallInterfaceResult, and adapts that ResponseCallBack to the two-argument
 * Callback. Every other method is a named shortcut that fixes the procedure name and parameter
 * keys. None of them returns data: results arrive only through the callback.
 */
package com.elviro.annetconsultation.request;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.data.CdsJsonData;

import java.util.LinkedHashMap;

/**
 * 医院数据中心（CDS）的存储过程查询：按过程名和参数调用，返回 XML 文本。开医嘱、检查申请、手术申请等用到的
 * 字典、科室、频次、药品等都经此查询；各个方法只是过程名和参数不同。过程名不以 "PROC_" 开头时按字典类别查询
 * （PROC_GET_DICTIONARY，参数 DICT_TYPE）。
 */
public class DataRequest {
    public static final String DICTIONARY_PROC = "PROC_GET_DICTIONARY";

    /** 查询结果：success 为 true 时 data 为返回的 XML，否则为失败原因 */
    public interface Callback {
        void onResult(boolean success, String data);
    }

    /**
     * 调用存储过程 procName，参数依次为 key、value、key、value……
     */
    public static void callProcedure(String procName, Callback callback, String... keyValues) {
        // LinkedHashMap keeps insertion order. DICT_TYPE, when added, comes first and the pairs
        // follow in the order given. A repeated key keeps its first position but takes the last
        // value.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String name = procName;
        // A null name skips rerouting and is passed on as null. The prefix check is
        // case-sensitive. Example: "ABC" becomes PROC_GET_DICTIONARY with {DICT_TYPE=ABC}, while
        // "PROC_GET_FREQUENCY" is sent unchanged without DICT_TYPE.
        if (procName != null && !procName.startsWith("PROC_")) {
            name = DICTIONARY_PROC;
            params.put("DICT_TYPE", procName);
        }
        // Stepping by two while i + 1 < length drops an unpaired trailing key. For ("A", "1", "B")
        // only A=1 is sent. Null values are sent as empty strings, and keys go in unchecked.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        CdsJsonData.requestCallInterfaceResult(name, params, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                // String.valueOf turns a null success object into the text "null" rather than
                // null.
                callback.onResult(true, String.valueOf(object));
            }

            @Override
            public void failCallBack(String errInfo) {
                callback.onResult(false, errInfo);
            }
        });
    }

    public static void callProcedure(String procName, Callback callback) {
        // The explicit empty array forces the varargs overload. Writing callProcedure(procName,
        // callback) here would resolve to this same two-argument method and recurse without end.
        callProcedure(procName, callback, new String[0]);
    }

    public static void query(String procName, Callback callback) {
        callProcedure(procName, callback);
    }

    public static void requestProcedure(String procName, Callback callback) {
        callProcedure(procName, callback);
    }

    public static void requestDictionary(String dictType, Callback callback) {
        // Any dictionary type without the PROC_ prefix is wrapped as DICT_TYPE; requestDictionary,
        // getDictionary, loadDictionary and loadGroupTypes all behave the same way.
        callProcedure(dictType, callback);
    }

    public static void getDictionary(String dictType, Callback callback) {
        callProcedure(dictType, callback);
    }

    public static void loadDictionary(String dictType, Callback callback) {
        callProcedure(dictType, callback);
    }

    public static void loadGroupTypes(String dictType, Callback callback) {
        callProcedure(dictType, callback);
    }

    // ---- 频次 ----

    public static void requestFrequencyList(Callback callback) {
        // Because of the PROC_ prefix, this name is sent as given and not wrapped in a dictionary
        // query.
        callProcedure("PROC_GET_FREQUENCY", callback);
    }

    public static void loadFrequencies(Callback callback) {
        requestFrequencyList(callback);
    }

    // ---- 检查申请 ----

    public static void getDiagnosis(String patientSno, Callback callback) {
        callProcedure("PROC_GET_DIAGNOSE", callback, "PATIENT_SNO", patientSno);
    }

    public static void getNonDrugInfo(String classCode, String itemCode, Callback callback) {
        callProcedure("PROC_GET_NONDRUG_INFO", callback, "CLASS_CODE", classCode, "ITEM_CODE", itemCode);
    }

    public static void getScheduledShifts(String feeCode, String appointmentCode, String beginDate, String endDate, Callback callback) {
        // All four values go out as strings; any date format for BEGIN_DATE and END_DATE is
        // decided by the caller.
        callProcedure("PROC_GET_SCHEDULED_SHIFT", callback, "FEE_CODE", feeCode, "APPOINTMENT_CODE", appointmentCode,
                "BEGIN_DATE", beginDate, "END_DATE", endDate);
    }

    public static void getExecDeptCodes(String mtCode, Callback callback) {
        callProcedure("PROC_GET_EXEC_DEPT", callback, "MT_CODE", mtCode);
    }

    // ---- 组套 ----

    public static void loadGroupFolders(String deptCode, String doctorCode, Callback callback) {
        callProcedure("PROC_GET_GROUP_FOLDER", callback, "DEPT_CODE", deptCode, "DOCT_CODE", doctorCode);
    }

    public static void loadGroups(String deptCode, String doctorCode, Callback callback) {
        callProcedure("PROC_GET_GROUP", callback, "DEPT_CODE", deptCode, "DOCT_CODE", doctorCode);
    }

    public static void getGroupDetails(String groupId, Callback callback) {
        callProcedure("PROC_GET_GROUP_DETAILS", callback, "GROUP_ID", groupId);
    }

    // ---- 药品、非药品 ----

    public static void searchDrugs(String keyword, String code, String deptNo, Callback callback) {
        // Null keyword, code or dept values reach the procedure as empty strings.
        callProcedure("PROC_GET_DRUG_STATE", callback, "KEYWORD", keyword, "CODE", code, "DEPT_NO", deptNo);
    }

    public static void searchNonDrugs(String category, String keyword, Callback callback) {
        callProcedure("PROC_GET_NONDRUG", callback, "CLASS_CODE", category, "KEYWORD", keyword);
    }
}
