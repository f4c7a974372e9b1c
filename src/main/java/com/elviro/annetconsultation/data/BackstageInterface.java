/*
 * Gives older call sites static query methods that each forward to a DataRequest method this class
 * inherits. The surgical-diagnosis, surgery-base-info and ECT-check-goal lookups pass a fixed
 * procedure name, with the keyword sent under the parameter name KEYWORD.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.request.DataRequest;

/**
 * 旧版调用处的存储过程查询名称：查询交给 {@link DataRequest}。
 */
public class BackstageInterface extends DataRequest {

    public static void request(String procName, Callback callback) {
        // The procedure name goes through unchanged and no parameters are added, unlike the
        // keyword lookups below.
        callProcedure(procName, callback);
    }

    public static void requestFrequencyCode(Callback callback) {
        requestFrequencyList(callback);
    }

    public static void requestGroupDetails(String groupId, Callback callback) {
        getGroupDetails(groupId, callback);
    }

    public static void requestDrugState(String keyword, String code, String deptNo, Callback callback) {
        // The arguments keep the same order in the forwarded call: keyword, code, then department
        // number.
        searchDrugs(keyword, code, deptNo, callback);
    }

    public static void searchNonDrugInfo(String category, String keyword, Callback callback) {
        searchNonDrugs(category, keyword, callback);
    }

    public static void requestSurgicalDiagnosis(String keyword, Callback callback) {
        callProcedure("PROC_GET_SURGICAL_DIAGNOSIS", callback, "KEYWORD", keyword);
    }

    public static void requestSurgeryBaseInfo(String keyword, Callback callback) {
        callProcedure("PROC_GET_SURGERY_BASEINFO", callback, "KEYWORD", keyword);
    }

    public static void requestECTCheckGoals(String keyword, Callback callback) {
        callProcedure("PROC_GET_ECT_CHECK_GOALS", callback, "KEYWORD", keyword);
    }
}
