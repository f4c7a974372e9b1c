package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Part of the stand-in server (see StandInServer): the hospital data service (CDS/CDR), reached through the
 * native library's stand-in (jni.CdsLink: POST /cds/{method}, the call's arguments as form fields; a medical-record
 * call as POST /cds/record/{procedure}). A refusal goes back as the header "Cds-Code" (the native error code, e.g.
 * 55 account or password wrong, 58 no right to the data, 62 no images) with an empty body; a call answering a code
 * answers it as its body.
 * <ul>
 * <li>Accounts: the hospital accounts are hospitalUsers (patients.json, password as MD5). A call carries
 * the signature MD5("account;MD5(password);"), or a data token issued here by CreateDataToken for one patient
 * (business number "orgCode,patientSno", until its valid time), and is refused otherwise. VerifyDataToken (binding
 * check: the doctor's data as XML), ModifyUserPassword, CreateDataToken, CreateLongConn/CloseLongConn.</li>
 * <li>Wards and patients: GetDeptInfo (wards, or with type "1" the clinics; with the doctor's followed "GZBR" and
 * marked "GZBR1" lists), GetPatientList (type 1 a ward's or clinic's patients, 111 the doctor's own, 2 followed, 4
 * marked), SearchInPatient ("NAME:text"), DirectSearchPatientList (outpatient or discharged visits by one condition
 * and time range), DirectSearchPatientMultiCond and GetPreviousMedicalRecord (a person's visits),
 * UpdateBindedPatient (follow, unfollow), UpdateMarkedPatient; XML as XmlUtil parses it.</li>
 * <li>A visit's record: GetPatientInfo and the procedures PROC_OR_[OUT_]GETPATIENTINFO, proc_emr_get_all,
 * PROC_OR_[OUT_]GETLABDETAIL, PROC_OR_[OUT_]GETEHRCOMMEXAM (&lt;root code="0"&gt;&lt;response&gt;...); GetEmrList,
 * GetEmrContent, GetSpecifyMedicalRecord; GetLabList, GetLabContent, GetLabGraph (values flagged 1 high, 2 low from
 * their reference range); GetPatientPdfMedicalFileList and DownloadPatientPdfMedicalFile (a PDF of the record, in
 * base64); GetStudyImagePath (an exam's image series); PROC_OR_GETZYORDERS and APP_GET_OUTPATIENT_RECIPE (the
 * visit's orders, an outpatient's prescriptions; every field the parsers read, empty where the seed has no value, as
 * the service answers).</li>
 * <li>Cloud image: a patient proves himself with his id number's last 6 digits as the token of CreateLongConn and
 * GetPatientStudy ("orgCode,examId": that exam's report row, refused 58 for another person's exam).</li>
 * </ul>
 * Seed: seed/cds.json (cdsDepts: wards and clinics; cdsPatients: visits, by orgCode and patientSno, a person's visits
 * sharing patientIndex; cdsFollowed, cdsMarked; cdsEmrs (a CDS 1.x record's sections by tag, e.g. FCHIEF_COMPLAINT), cdsLabs, cdsExams, cdsOrders (an optional remark and schedule), cdsRecipes by business number). A date "@-N HH:mm:ss"
 * is N days before today. Issued tokens go to cdsDataTokens, open connections to cdsConnections.
 */
final class CdsHandler implements StandInServer.Part {

    static final String CODE_HEADER = "Cds-Code";
    private static final int BAD_REQUEST = 5;
    private static final int WRONG_ACCOUNT = 55;
    private static final int ALREADY_BOUND = 56;
    private static final int NO_RIGHT = 58;
    private static final int NO_IMAGES = 62;
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void routes(StandInServer.Router r) {
        // accounts, tokens, the long connection
        for (String m : new String[]{"VerifyDataTokenC", "VerifyDataTokenD", "VerifyDataTokenE"}) r.post("/cds/" + m, this::verifyAccount);
        r.post("/cds/ModifyUserPassword", this::modifyPassword);
        r.post("/cds/CreateDataToken", this::createDataToken);
        r.post("/cds/CreateLongConn", this::openConnection);
        r.post("/cds/CloseLongConn", this::closeConnection);
        // wards, patients
        for (String m : new String[]{"GetDeptInfo", "GetDeptInfoB", "GetDeptInfoC"}) r.post("/cds/" + m, this::departments);
        r.post("/cds/GetPatientList", this::patientList);
        r.post("/cds/GetPatientListB", this::patientList);
        r.post("/cds/SearchInPatient", this::searchInPatient);
        r.post("/cds/DirectSearchPatientList", this::searchVisits);
        r.post("/cds/DirectSearchPatientMultiCond", this::searchPerson);
        r.post("/cds/GetPreviousMedicalRecord", this::previousVisits);
        r.post("/cds/UpdateBindedPatient", this::follow);
        r.post("/cds/UpdateMarkedPatient", this::mark);
        // a visit's record
        r.post("/cds/GetPatientInfo", c -> patientInfo(c, true));
        for (String p : new String[]{"PROC_OR_GETPATIENTINFO", "PROC_OR_OUT_GETPATIENTINFO"}) r.post("/cds/record/" + p, c -> patientInfo(c, false));
        r.post("/cds/record/proc_emr_get_all", this::allEmrs);
        for (String p : new String[]{"PROC_OR_GETLABDETAIL", "PROC_OR_OUT_GETLABDETAIL"}) r.post("/cds/record/" + p, this::labDetails);
        for (String p : new String[]{"PROC_OR_GETEHRCOMMEXAM", "PROC_OR_OUT_GETEHRCOMMEXAM"}) r.post("/cds/record/" + p, this::examReports);
        r.post("/cds/record/PROC_OR_GETZYORDERS", this::orders);
        r.post("/cds/record/APP_GET_OUTPATIENT_RECIPE", this::orders);
        r.post("/cds/GetEmrList", this::emrList);
        r.post("/cds/GetEmrContent", this::emrContent);
        r.post("/cds/GetSpecifyMedicalRecord", this::specifyRecord);
        r.post("/cds/GetLabList", this::labList);
        r.post("/cds/GetLabContent", this::labContent);
        r.post("/cds/GetLabGraph", this::labGraph);
        r.post("/cds/GetPatientPdfMedicalFileList", this::pdfList);
        r.post("/cds/DownloadPatientPdfMedicalFile", this::pdfFile);
        r.post("/cds/GetStudyImagePath", this::studyImages);
        r.post("/cds/GetPatientStudy", this::patientStudy);
    }

    // ---- accounts, tokens, connection ------------------------------------------------------------------------

    /** The account the signature stands for (a hospitalUsers row), or null. A ",1" (refresh) suffix is ignored. */
    private static JsonObject accountOf(Call c, String token) {
        if (blank(token)) return null;
        String sign = token.split(",")[0];
        for (JsonObject u : snapshot(c, "hospitalUsers")) {
            if (sign.equalsIgnoreCase(signature(Store.text(u, "dataAccount"), Store.text(u, "dataToken")))) return u;
        }
        return null;
    }

    /** A fresh data token issued here (a cdsDataTokens row), or null. */
    private static JsonObject dataToken(Call c, String token) {
        JsonObject t = blank(token) ? null : c.store().find("cdsDataTokens", "token", token);
        return t != null && number(Store.text(t, "validTime")) > System.currentTimeMillis() ? t : null;
    }

    /** 0 when the call's token may read the visit "org,sno": an account of that hospital or a token for it. */
    private static int access(Call c, String businessNo) throws Exception {
        String token = c.param("token");
        JsonObject account = accountOf(c, token);
        if (account != null) return org(businessNo).equals(Store.text(account, "orgCode")) ? 0 : NO_RIGHT;
        JsonObject issued = dataToken(c, token);
        if (issued != null) return businessNo.equals(Store.text(issued, "businessNo")) ? 0 : NO_RIGHT;
        return c.store().find("cdsDataTokens", "token", token) != null ? NO_RIGHT : WRONG_ACCOUNT;
    }

    /** The binding check: the account must exist with that password (in the signature) and not be another user's. */
    private Object verifyAccount(Call c) throws Exception {
        JsonObject account = accountOf(c, c.param("token"));
        if (account == null || !Store.text(account, "dataAccount").equals(c.param("dataAccount"))) return refuse(c, WRONG_ACCOUNT);
        if (Boolean.parseBoolean(c.param("add"))) {
            for (JsonObject bound : c.store().findAll("dataAccounts", "dataAccount", c.param("dataAccount"))) {
                if (Store.text(account, "orgCode").equals(Store.text(bound, "orgCode")) && !Objects.equals(Store.text(bound, "userId"), c.param("userId"))) {
                    return refuse(c, ALREADY_BOUND);
                }
            }
        }
        JsonObject org = c.store().find("orgs", "orgCode", Store.text(account, "orgCode"));
        return new Xml().open("root").el("Name", Store.text(account, "name")).el("Gender", or(Store.text(account, "gender"), "1"))
                .el("Office", Store.text(account, "depCode")).el("OfficeName", Store.text(account, "deptName"))
                .el("Role", or(Store.text(account, "role"), "医师")).el("GoodAt", Store.text(account, "goodAt"))
                .el("IdNumber", Store.text(account, "idNumber")).el("LicenceNo", Store.text(account, "licenceNo"))
                .el("OrgName", org == null ? "" : Store.text(org, "orgName")).close("root").toString();
    }

    /** The signature must be made with the old password (MD5); the new one (MD5) replaces it. */
    private Object modifyPassword(Call c) throws Exception {
        JsonObject account = accountOf(c, c.param("token"));
        if (account == null || !Store.text(account, "dataAccount").equals(c.param("dataAccount"))
                || !Store.text(account, "dataToken").equalsIgnoreCase(c.param("oldPassword")) || blank(c.param("newPassword"))) {
            return String.valueOf(WRONG_ACCOUNT);
        }
        synchronized (c.store()) {
            account.addProperty("dataToken", c.param("newPassword").toUpperCase(Locale.US));
        }
        return "0";
    }

    /**
     * A token for one patient's data ("org,sno"), valid until validTime (ms), asked by an account of that hospital or
     * by a terminal of a connected user (MD5("orgCode;userId;") of an open connection's user).
     */
    private Object createDataToken(Call c) throws Exception {
        String businessNo = c.param("businessNo");
        JsonObject account = accountOf(c, c.param("token"));
        String owner;
        if (account != null) {
            if (!org(businessNo).equals(Store.text(account, "orgCode"))) return refuse(c, NO_RIGHT);
            owner = Store.text(account, "dataAccount");
        } else {
            owner = connectedUser(c, c.param("token"));
            if (owner == null) return refuse(c, WRONG_ACCOUNT);
        }
        long valid = (long) number(c.param("validTime"));
        if (valid <= System.currentTimeMillis()) return refuse(c, BAD_REQUEST);
        JsonObject t = new JsonObject();
        t.addProperty("token", "DT" + c.store().newId() + Long.toHexString(System.nanoTime()).toUpperCase(Locale.US));
        t.addProperty("businessNo", businessNo);
        t.addProperty("businessType", c.param("businessType"));
        t.addProperty("dataType", c.param("dataType"));
        t.addProperty("validTime", String.valueOf(valid));
        t.addProperty("owner", owner);
        c.store().insert("cdsDataTokens", t);
        return Store.text(t, "token");
    }

    /** The app user whose terminal id (MD5 "orgCode;userId;") the token is, while one of their accounts is connected. */
    private static String connectedUser(Call c, String token) {
        for (JsonObject conn : snapshot(c, "cdsConnections")) {
            for (JsonObject bound : c.store().findAll("dataAccounts", "dataAccount", Store.text(conn, "userId"))) {
                String userId = Store.text(bound, "userId");
                if (md5(Store.text(conn, "orgCode") + ";" + userId + ";").equalsIgnoreCase(token)) return userId;
            }
        }
        return null;
    }

    /** A connection to a hospital's service, for an account of it or a data token for one of its patients. */
    private Object openConnection(Call c) throws Exception {
        String orgCode = c.param("orgCode");
        JsonObject account = accountOf(c, c.param("token"));
        JsonObject issued = dataToken(c, c.param("token"));
        boolean ok = account != null ? Store.text(account, "orgCode").equals(orgCode)
                : issued != null ? org(Store.text(issued, "businessNo")).equals(orgCode) : !patientsById(c, orgCode, c.param("token")).isEmpty();
        if (!ok) return String.valueOf(account == null && issued == null ? WRONG_ACCOUNT : NO_RIGHT);
        JsonObject conn = new JsonObject();
        for (String k : new String[]{"token", "connectNo", "orgCode", "userId", "uniqueId"}) conn.addProperty(k, c.param(k));
        c.store().insert("cdsConnections", conn);
        return "0";
    }

    private Object closeConnection(Call c) throws Exception {
        c.store().delete("cdsConnections", "token", c.param("token"));
        return "0";
    }

    // ---- wards, patients -------------------------------------------------------------------------------------

    /** The hospital's wards (GetDeptInfoC type "1": its clinics) with patient and bed counts, then the doctor's lists. */
    private Object departments(Call c) throws Exception {
        String orgCode = c.param("orgCode");
        JsonObject account = accountOf(c, c.param("token"));
        if (account == null || !Store.text(account, "orgCode").equals(orgCode)) return refuse(c, account == null ? WRONG_ACCOUNT : NO_RIGHT);
        String kind = "1".equals(c.param("type")) ? "clinic" : "ward";
        Xml xml = new Xml().open("root");
        for (JsonObject d : snapshot(c, "cdsDepts")) {
            if (!orgCode.equals(Store.text(d, "orgCode")) || !kind.equals(Store.text(d, "kind"))) continue;
            List<JsonObject> patients = deptPatients(c, orgCode, Store.text(d, "code"));
            xml.b.append("<dept code=\"").append(escape(Store.text(d, "code"))).append("\">");
            xml.el("DeptName", Store.text(d, "name")).el("PatientNum", String.valueOf(patients.size()));
            if ("ward".equals(kind)) xml.el("TotalBedNum", or(Store.text(d, "beds"), "0")).el("UsedBedNum", String.valueOf(patients.size()));
            xml.close("dept");
        }
        if ("ward".equals(kind)) {
            String dataAccount = Store.text(account, "dataAccount");
            xml.b.append("<dept code=\"GZBR\">");
            xml.el("DeptName", "关注病人").el("PatientNum", String.valueOf(listed(c, "cdsFollowed", orgCode, dataAccount).size())).close("dept");
            xml.b.append("<dept code=\"GZBR1\">");
            xml.el("DeptName", "标记病人").el("PatientNum", String.valueOf(listed(c, "cdsMarked", orgCode, dataAccount).size())).close("dept");
        }
        return xml.close("root").toString();
    }

    /** A ward's patients in hospital now, or a clinic's visits of the last 7 days. */
    private static List<JsonObject> deptPatients(Call c, String orgCode, String deptCode) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : snapshot(c, "cdsPatients")) {
            if (!orgCode.equals(Store.text(p, "orgCode")) || !deptCode.equals(Store.text(p, "deptCode"))) continue;
            boolean clinic = "1".equals(Store.text(p, "treatType"));
            if (clinic ? daysAgo(when(Store.text(p, "startTime"))) <= 7 : inHospital(p)) out.add(p);
        }
        return out;
    }

    /** The visits of the hospital in a doctor's list (cdsFollowed or cdsMarked). */
    private static List<JsonObject> listed(Call c, String table, String orgCode, String dataAccount) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : c.store().findAll(table, "dataAccount", dataAccount)) {
            if (!orgCode.equals(Store.text(row, "orgCode"))) continue;
            JsonObject p = visit(c, orgCode, Store.text(row, "patientSno"));
            if (p != null) out.add(p);
        }
        return out;
    }

    /** type 1: the ward's (clinic's) patients; 111: those the doctor treats; 2: followed ("Attention"); 4: marked. */
    private Object patientList(Call c) throws Exception {
        String orgCode = c.param("orgCode");
        JsonObject account = accountOf(c, c.param("token"));
        if (account == null || !Store.text(account, "orgCode").equals(orgCode)) return refuse(c, account == null ? WRONG_ACCOUNT : NO_RIGHT);
        String dataAccount = Store.text(account, "dataAccount");
        String type = or(c.param("type"), "1");
        List<JsonObject> patients;
        String element = "patient";
        if ("2".equals(type)) {
            patients = listed(c, "cdsFollowed", orgCode, dataAccount);
            element = "Attention";
        } else if ("4".equals(type)) {
            patients = listed(c, "cdsMarked", orgCode, dataAccount);
            element = "Marked";
        } else {
            patients = deptPatients(c, orgCode, or(c.param("deptCode"), ""));
            if ("111".equals(type)) patients.removeIf(p -> !dataAccount.equals(Store.text(p, "doctorCode")));
        }
        Xml xml = new Xml().open("root");
        for (JsonObject p : patients) patientRow(c, xml, element, p, dataAccount);
        return xml.close("root").toString();
    }

    private static void patientRow(Call c, Xml xml, String element, JsonObject p, String dataAccount) {
        String orgCode = Store.text(p, "orgCode");
        String sno = Store.text(p, "patientSno");
        String start = when(Store.text(p, "startTime"));
        xml.open(element).el("PATIENTSNO", sno).el("PATIENTNO", Store.text(p, "patientNo")).el("NAME", Store.text(p, "name"))
                .el("GENDER", Store.text(p, "gender")).el("BIRTHDAY", Store.text(p, "birthday")).el("AGE", age(p) + "岁")
                .el("IDNO", Store.text(p, "idNo")).el("TREATTYPE", Store.text(p, "treatType"))
                .el("DEPTNO", Store.text(p, "deptCode")).el("DEPTNAME", Store.text(p, "deptName")).el("BEDNO", Store.text(p, "bedNo"))
                .el("PATIENTSTARTTIME", start).el("PATIENTINSTATE", inHospital(p) ? "1" : "0")
                .el("INPATIENTAREANO", Store.text(p, "deptCode")).el("NURSING_GRADE", Store.text(p, "nursingGrade"))
                .el("CRITICALPATIENT", Store.text(p, "critical")).el("DOCTORCODE", Store.text(p, "doctorCode"))
                .el("DOCTORNAME", Store.text(p, "doctorName")).el("TREATMENTDOCTOR", Store.text(p, "doctorName"))
                .el("TUBEBEDDOCTOR", Store.text(p, "doctorName")).el("ADMITTEDDOCTOR", Store.text(p, "doctorName"))
                .el("PATIENTINDEX", Store.text(p, "patientIndex"))
                .el("CONCERNED", inList(c, "cdsFollowed", orgCode, dataAccount, sno) ? "1" : "0")
                .el("MARKED", inList(c, "cdsMarked", orgCode, dataAccount, sno) ? "1" : "0").close(element);
    }

    private static boolean inList(Call c, String table, String orgCode, String dataAccount, String sno) {
        for (JsonObject row : c.store().findAll(table, "dataAccount", dataAccount)) {
            if (orgCode.equals(Store.text(row, "orgCode")) && sno.equals(Store.text(row, "patientSno"))) return true;
        }
        return false;
    }

    /** condition "NAME:text" (or another list field "PATIENTNO:...", "BEDNO:..."): the hospital's inpatients that match. */
    private Object searchInPatient(Call c) throws Exception {
        JsonObject account = accountOf(c, c.param("token"));
        if (account == null) return refuse(c, WRONG_ACCOUNT);
        String condition = or(c.param("condition"), "");
        int colon = condition.indexOf(':');
        if (colon < 0) return refuse(c, BAD_REQUEST);
        String key = condition.substring(0, colon).trim().toUpperCase(Locale.ROOT);
        String field = "NAME".equals(key) ? "name" : "PATIENTNO".equals(key) ? "patientNo" : "BEDNO".equals(key) ? "bedNo" : null;
        if (field == null) return refuse(c, BAD_REQUEST);
        String text = condition.substring(colon + 1).trim();
        Xml xml = new Xml().open("root");
        for (JsonObject p : snapshot(c, "cdsPatients")) {
            if (Store.text(account, "orgCode").equals(Store.text(p, "orgCode")) && inHospital(p) && contains(Store.text(p, field), text)) {
                patientRow(c, xml, "patient", p, Store.text(account, "dataAccount"));
            }
        }
        return xml.close("root").toString();
    }

    /**
     * patientType "1": outpatient visits, "2": discharged stays, matching the one condition given (name part, or
     * admission no., patient no., serial no., ID card, phone exactly), begun within timeType 1: half a year, 2: a
     * year, 3: two years, else any time.
     */
    private Object searchVisits(Call c) throws Exception {
        JsonObject account = accountOf(c, c.param("token"));
        if (account == null) return refuse(c, WRONG_ACCOUNT);
        String[][] conditions = {{"name", c.param("name")}, {"patientNo", c.param("inpatientNo")}, {"patientNo", c.param("patientNo")},
                {"patientSno", c.param("serialNo")}, {"idNo", c.param("idCard")}, {"phone", c.param("phone")}};
        boolean any = false;
        for (String[] cond : conditions) any |= !blank(cond[1]);
        if (!any) return refuse(c, BAD_REQUEST);
        String timeType = c.param("timeType");
        int days = "1".equals(timeType) ? 182 : "2".equals(timeType) ? 365 : "3".equals(timeType) ? 730 : Integer.MAX_VALUE;
        boolean outpatient = "1".equals(c.param("patientType"));
        Xml xml = new Xml().open("root");
        for (JsonObject p : snapshot(c, "cdsPatients")) {
            if (!Store.text(account, "orgCode").equals(Store.text(p, "orgCode"))) continue;
            if (outpatient ? !"1".equals(Store.text(p, "treatType")) : !"2".equals(Store.text(p, "treatType")) || inHospital(p)) continue;
            if (daysAgo(when(Store.text(p, "startTime"))) > days) continue;
            boolean match = true;
            for (int i = 0; i < conditions.length && match; i++) {
                String want = conditions[i][1];
                if (blank(want)) continue;
                match = i == 0 ? contains(Store.text(p, "name"), want) : want.trim().equalsIgnoreCase(Store.text(p, conditions[i][0]));
            }
            if (match) visitRecord(c, xml, p, Store.text(account, "dataAccount"));
        }
        return xml.close("root").toString();
    }

    /** A visit as a record (XmlUtil.parseXML2PatientBean02): BUSINESSTYPE 1 outpatient, 2 in hospital, 9 discharged. */
    private static void visitRecord(Call c, Xml xml, JsonObject p, String dataAccount) {
        String businessType = "1".equals(Store.text(p, "treatType")) ? "1" : inHospital(p) ? "2" : "9";
        xml.open("record").el("BUSINESSNO", Store.text(p, "patientSno")).el("BUSINESSTYPE", businessType)
                .el("PATIENTNO", Store.text(p, "patientNo")).el("NAME", Store.text(p, "name")).el("GENDER", Store.text(p, "gender"))
                .el("AGE", age(p) + "岁").el("DEPTCODE", Store.text(p, "deptCode")).el("DEPTNAME", Store.text(p, "deptName"))
                .el("BEDNO", Store.text(p, "bedNo")).el("BEGINTIME", when(Store.text(p, "startTime")))
                .el("ENDTIME", when(Store.text(p, "endTime"))).el("DOCTORCODE", Store.text(p, "doctorCode"))
                .el("DOCTORNAME", Store.text(p, "doctorName")).el("PATIENTINDEX", Store.text(p, "patientIndex"))
                .el("CONCERNED", inList(c, "cdsFollowed", Store.text(p, "orgCode"), dataAccount, Store.text(p, "patientSno")) ? "1" : "0")
                .close("record");
    }

    /** All visits of the hospital's patients with that name (and ID card when given), as the base-info records. */
    private Object searchPerson(Call c) throws Exception {
        JsonObject account = accountOf(c, c.param("token"));
        if (account == null) return refuse(c, WRONG_ACCOUNT);
        String name = c.param("name");
        String idCard = c.param("idCard");
        if (blank(name) && blank(idCard)) return refuse(c, BAD_REQUEST);
        Xml xml = new Xml().open("root");
        for (JsonObject p : snapshot(c, "cdsPatients")) {
            if (!Store.text(account, "orgCode").equals(Store.text(p, "orgCode"))) continue;
            if (!blank(name) && !name.trim().equals(Store.text(p, "name"))) continue;
            if (!blank(idCard) && !idCard.trim().equalsIgnoreCase(Store.text(p, "idNo"))) continue;
            xml.open("record").el("BUSINESSNO", Store.text(p, "patientSno")).el("PATIENTTYPT", Store.text(p, "treatType"))
                    .el("CARDNO", Store.text(p, "patientNo")).el("NAME", Store.text(p, "name"))
                    .el("GENDER", "1".equals(Store.text(p, "gender")) ? "M" : "F").el("AGE", Store.text(p, "birthday") + " 00:00:00")
                    .el("DEPTCODE", Store.text(p, "deptCode")).el("DEPTNAME", Store.text(p, "deptName"))
                    .el("BEGINTIME", when(Store.text(p, "startTime"))).el("ENDTIME", when(Store.text(p, "endTime")))
                    .el("PHYSICIANID", Store.text(p, "doctorCode")).el("ISFIRST", firstVisit(c, p) ? "1" : "0").close("record");
        }
        return xml.close("root").toString();
    }

    private static boolean firstVisit(Call c, JsonObject p) {
        String start = when(Store.text(p, "startTime"));
        for (JsonObject other : c.store().findAll("cdsPatients", "patientIndex", Store.text(p, "patientIndex"))) {
            if (when(Store.text(other, "startTime")).compareTo(start) < 0) return false;
        }
        return true;
    }

    /** A person's visits (patientIndex) at the account's hospital. */
    private Object previousVisits(Call c) throws Exception {
        JsonObject account = accountOf(c, c.param("token"));
        if (account == null) return refuse(c, WRONG_ACCOUNT);
        Xml xml = new Xml().open("root");
        for (JsonObject p : c.store().findAll("cdsPatients", "patientIndex", c.param("patientIndex"))) {
            if (Store.text(account, "orgCode").equals(Store.text(p, "orgCode"))) visitRecord(c, xml, p, Store.text(account, "dataAccount"));
        }
        return xml.close("root").toString();
    }

    /** patientId "sno;sno;...": attention true follows them, false unfollows. */
    private Object follow(Call c) throws Exception {
        String orgCode = c.param("orgCode");
        JsonObject account = accountOf(c, c.param("token"));
        if (account == null || !Store.text(account, "orgCode").equals(orgCode)) return String.valueOf(account == null ? WRONG_ACCOUNT : NO_RIGHT);
        String dataAccount = Store.text(account, "dataAccount");
        boolean attention = Boolean.parseBoolean(c.param("attention"));
        List<String> snos = new ArrayList<>();
        for (String sno : or(c.param("patientId"), "").split(";")) {
            if (blank(sno)) continue;
            if (visit(c, orgCode, sno.trim()) == null) return String.valueOf(BAD_REQUEST);
            snos.add(sno.trim());
        }
        if (snos.isEmpty()) return String.valueOf(BAD_REQUEST);
        synchronized (c.store()) {
            for (String sno : snos) {
                c.store().table("cdsFollowed").removeIf(row -> dataAccount.equals(Store.text(row, "dataAccount"))
                        && orgCode.equals(Store.text(row, "orgCode")) && sno.equals(Store.text(row, "patientSno")));
                if (attention) c.store().insert("cdsFollowed", listRow(orgCode, dataAccount, sno));
            }
        }
        return "0";
    }

    /** businessNo "org,sno": the visit goes on the doctor's marked list. */
    private Object mark(Call c) throws Exception {
        String businessNo = or(c.param("businessNo"), "");
        JsonObject account = accountOf(c, c.param("token"));
        if (account == null) return String.valueOf(WRONG_ACCOUNT);
        String orgCode = org(businessNo);
        if (!orgCode.equals(Store.text(account, "orgCode"))) return String.valueOf(NO_RIGHT);
        String sno = sno(businessNo);
        if (visit(c, orgCode, sno) == null) return String.valueOf(BAD_REQUEST);
        String dataAccount = Store.text(account, "dataAccount");
        synchronized (c.store()) {
            if (!inList(c, "cdsMarked", orgCode, dataAccount, sno)) c.store().insert("cdsMarked", listRow(orgCode, dataAccount, sno));
        }
        return "0";
    }

    private static JsonObject listRow(String orgCode, String dataAccount, String sno) {
        JsonObject row = new JsonObject();
        row.addProperty("orgCode", orgCode);
        row.addProperty("dataAccount", dataAccount);
        row.addProperty("patientSno", sno);
        return row;
    }

    // ---- a visit's record ------------------------------------------------------------------------------------

    /** The visit the call's business number names, when the token may read it; else null after a refusal. */
    private static JsonObject readable(Call c) throws Exception {
        String businessNo = businessNo(c.param("businessNo"));
        int code = access(c, businessNo);
        if (code != 0) {
            refuse(c, code);
            return null;
        }
        JsonObject p = visit(c, org(businessNo), sno(businessNo));
        if (p == null) refuse(c, BAD_REQUEST);
        return p;
    }

    /** The answer of a medical-record procedure: &lt;root code="0"&gt; and one &lt;response&gt; per row. */
    private static Xml recordAnswer() {
        Xml xml = new Xml();
        xml.b.append("<root code=\"0\">");
        return xml;
    }

    /** GetPatientInfo (its token may also be the id of a user with an account at the hospital) or the procedure. */
    private Object patientInfo(Call c, boolean plain) throws Exception {
        String businessNo = businessNo(c.param("businessNo"));
        JsonObject p;
        boolean userOfOrg = false;
        for (JsonObject a : c.store().findAll("dataAccounts", "userId", c.param("token"))) userOfOrg |= org(businessNo).equals(Store.text(a, "orgCode"));
        if (plain && userOfOrg) {
            p = visit(c, org(businessNo), sno(businessNo));
            if (p == null) return refuse(c, BAD_REQUEST);
        } else {
            p = readable(c);
            if (p == null) return "";
        }
        int stays = 0;
        for (JsonObject v : c.store().findAll("cdsPatients", "patientIndex", Store.text(p, "patientIndex"))) {
            if ("2".equals(Store.text(v, "treatType"))) stays++;
        }
        boolean outpatient = "1".equals(Store.text(p, "treatType"));
        Xml xml = recordAnswer().open("response").el("NAME", Store.text(p, "name"))
                .el("SEX", "1".equals(Store.text(p, "gender")) ? "男" : "女").el("BIRTHDAY", Store.text(p, "birthday"))
                .el("NATION", Store.text(p, "nation")).el("COUNTRY", "中国").el("MARRIAGE", Store.text(p, "marriage"))
                .el("ID_NO", Store.text(p, "idNo")).el("ZY_NO", outpatient ? "" : Store.text(p, "patientNo"))
                .el("MZ_NO", outpatient ? Store.text(p, "patientNo") : "").el("SELF_NUM", Store.text(p, "phone"))
                .el("WORK_UNIT", Store.text(p, "workUnit")).el("HOME_ADDR", Store.text(p, "address"))
                .el("DOMICILE_ADDRESS", Store.text(p, "address")).el("NOW_ADDRESS", Store.text(p, "address"))
                .el("EXAM_COUNT", String.valueOf(c.store().findAll("cdsExams", "businessNo", businessNo).size()))
                .el("LAB_COUNT", String.valueOf(c.store().findAll("cdsLabs", "businessNo", businessNo).size()))
                .el("INTIMES", String.valueOf(stays)).el("BALANCE", Store.text(p, "balance")).close("response");
        return xml.close("root").toString();
    }

    /** Every EMR document of the visit (CDS 1.x), by its CDA type: its text, then its seeded sections (tag: text). */
    private Object allEmrs(Call c) throws Exception {
        JsonObject p = readable(c);
        if (p == null) return "";
        Xml xml = recordAnswer();
        for (JsonObject e : emrs(c, p)) {
            xml.open("response").el("CDATYPE", Store.text(e, "cdaType")).el("FIN_DATE", when(Store.text(p, "startTime")))
                    .el("FRECORD_DATE", when(Store.text(e, "createTime"))).el("F_EPRESENTOR", Store.text(e, "creator"))
                    .el("FEMR_CONTENT", Store.text(e, "content"));
            JsonObject sections = e.getAsJsonObject("sections");
            if (sections != null) for (java.util.Map.Entry<String, JsonElement> s : sections.entrySet()) xml.el(s.getKey(), s.getValue().getAsString());
            xml.close("response");
        }
        return xml.close("root").toString();
    }

    private static List<JsonObject> emrs(Call c, JsonObject p) {
        return c.store().findAll("cdsEmrs", "businessNo", Store.text(p, "orgCode") + "," + Store.text(p, "patientSno"));
    }

    /** Every lab value of the visit (CDS 1.x), one response each. */
    private Object labDetails(Call c) throws Exception {
        JsonObject p = readable(c);
        if (p == null) return "";
        Xml xml = recordAnswer();
        for (JsonObject lab : labs(c, p)) {
            for (JsonElement i : lab.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                xml.open("response").el("FLABID", Store.text(lab, "labId")).el("FLAB_NAME", Store.text(lab, "labName"))
                        .el("FDATA_TYPE", Store.text(lab, "labName")).el("FREPORTTIME", when(Store.text(lab, "time")))
                        .el("FPATIENT_NAME", Store.text(p, "name")).el("FLAB_ITEM_CH_NAME", Store.text(item, "cn"))
                        .el("FLAB_ITEM_CODE", Store.text(item, "en")).el("FLAB_ITEM_EN_NAME", Store.text(item, "en"))
                        .el("FRESULT_VALUE", Store.text(item, "value")).el("FRESULT_UNIT", Store.text(item, "unit"))
                        .el("FRESULT_REFERENCE", range(item)).el("ISEXCEPTION", flag(item)).close("response");
            }
        }
        return xml.close("root").toString();
    }

    /** The lab reports of a visit, oldest first. */
    private static List<JsonObject> labs(Call c, JsonObject p) {
        List<JsonObject> out = c.store().findAll("cdsLabs", "businessNo", Store.text(p, "orgCode") + "," + Store.text(p, "patientSno"));
        out.sort((a, b) -> when(Store.text(a, "time")).compareTo(when(Store.text(b, "time"))));
        return out;
    }

    /** The visit's exam reports. */
    private Object examReports(Call c) throws Exception {
        JsonObject p = readable(c);
        if (p == null) return "";
        Xml xml = recordAnswer();
        for (JsonObject e : c.store().findAll("cdsExams", "businessNo", Store.text(p, "orgCode") + "," + Store.text(p, "patientSno"))) {
            exam(xml, e, p);
        }
        return xml.close("root").toString();
    }

    /** The visit's orders: an inpatient's (class 1 temporary, 2 long-term, 3 discharge), an outpatient's prescriptions. */
    private Object orders(Call c) throws Exception {
        JsonObject p = readable(c);
        if (p == null) return "";
        String visit = Store.text(p, "orgCode") + "," + Store.text(p, "patientSno");
        Xml xml = recordAnswer();
        for (JsonObject o : c.store().findAll("cdsOrders", "businessNo", visit)) {
            xml.open("response").el("FEHRID", visit).el("FORDERID", Store.text(o, "orderId")).el("FORDER_CLASS", Store.text(o, "class"))
                    .el("FUSAGE", Store.text(o, "usage")).el("FDRUG_GROUP", Store.text(o, "orderId")).el("FDRUG_NAME", Store.text(o, "name"))
                    .el("FORDER_START_DATE", when(Store.text(o, "start"))).el("FORDER_END_DATE", when(Store.text(o, "end")))
                    .el("FONCE_DOSE", Store.text(o, "dose")).el("FDRUG_AVGE", Store.text(o, "frequency")).el("SNO", Store.text(p, "patientSno"))
                    .el("FORDER_STAT", Store.text(o, "state")).el("FORDER_STAT1", "0").el("FORDER_TYPE", Store.text(o, "type"))
                    .el("SCHEDULETIME", when(Store.text(o, "schedule"))).el("REMARK", or(Store.text(o, "remark"), ""))
                    .el("CREATOR", Store.text(p, "doctorName")).el("ORDER_OPENTIME", when(Store.text(o, "start"))).close("response");
        }
        for (JsonObject r : c.store().findAll("cdsRecipes", "businessNo", visit)) {
            xml.open("response").el("RECIPE_NO", Store.text(r, "recipeNo")).el("ITEM_NAME", Store.text(r, "item"))
                    .el("DOSE_ONCE", Store.text(r, "dose")).el("DOSE_UNIT", Store.text(r, "unit")).el("USE_NAME", Store.text(r, "usage"))
                    .el("RECIPE_AVGE", Store.text(r, "frequency")).el("DAYS", Store.text(r, "days")).el("QTY", Store.text(r, "qty"))
                    .el("QTY_UNIT", Store.text(r, "qtyUnit")).el("RECIPE_TYPE", Store.text(r, "type"))
                    .el("OPERATE_DATE", when(Store.text(r, "time"))).el("BEGIN_DATE", when(Store.text(r, "time")))
                    .el("NAME", Store.text(p, "name")).el("DEPT_NAME", Store.text(p, "deptName"))
                    .el("DOCTOR_NAME", Store.text(p, "doctorName")).el("DIAGNOSIS", Store.text(p, "diagnosis"))
                    .el("ORG_CODE", Store.text(p, "orgCode")).el("CLINIC_CODE", Store.text(p, "patientNo")).el("GENDER", Store.text(p, "gender"))
                    .el("IDNO", Store.text(p, "idNo")).el("ADDRESS", Store.text(p, "address")).el("TREAT_TYPE", Store.text(p, "treatType"))
                    .el("DEPT_CODE", Store.text(p, "deptCode")).el("RECIPE_DEPT", Store.text(p, "deptName"))
                    .el("DOCTOR_CODE", Store.text(p, "doctorCode")).el("GROUPID", Store.text(r, "recipeNo"));
            for (String empty : new String[]{"AGE", "AGENT_IDNO", "AGENT_NAME", "ANAPHYLAXIS", "DRUG_QUALITY", "DRUG_SUM", "FEXAM_PART",
                    "FEXEC_DEPT", "FSUB_DEPT", "ITEM_CODE", "LIMIT_FLAG", "PACK_QTY", "PAYKIND", "PRICE_UNIT", "RECIPE_AVGE_CODE", "REMARK",
                    "SKIN_TEST", "TIMES", "UNIT_PRICE", "URGENT_FLAG"}) {
                xml.el(empty, "");
            }
            xml.close("response");
        }
        return xml.close("root").toString();
    }

    /** A cloud-image request: the exam "org,examId" of a patient proving himself by his id number's last 6 digits. */
    private Object patientStudy(Call c) throws Exception {
        String[] study = or(c.param("studyId"), "").split(",");
        JsonObject e = study.length < 2 ? null : c.store().find("cdsExams", "examId", study[1].trim());
        if (e == null || !org(Store.text(e, "businessNo")).equals(study[0].trim())) return refuse(c, BAD_REQUEST);
        JsonObject p = visit(c, org(Store.text(e, "businessNo")), sno(Store.text(e, "businessNo")));
        if (p == null || !patientsById(c, Store.text(p, "orgCode"), c.param("token")).contains(p)) return refuse(c, NO_RIGHT);
        return exam(recordAnswer(), e, p).close("root").toString();
    }

    /** The visits at the hospital of the person whose id number ends with these 6 characters. */
    private static List<JsonObject> patientsById(Call c, String orgCode, String last6) {
        List<JsonObject> out = new ArrayList<>();
        if (blank(last6) || last6.length() != 6) return out;
        for (JsonObject p : c.store().findAll("cdsPatients", "orgCode", or(orgCode, ""))) {
            if (Store.text(p, "idNo") != null && Store.text(p, "idNo").endsWith(last6)) out.add(p);
        }
        return out;
    }

    /** One exam report as a &lt;response&gt; row. */
    private static Xml exam(Xml xml, JsonObject e, JsonObject p) {
        xml.open("response").el("FEXAMID", Store.text(e, "examId")).el("FIN_DATE", when(Store.text(p, "startTime")))
                .el("FSUB_DOCTOR_NAME", Store.text(p, "doctorName")).el("FSUB_DOCTOR_ID", Store.text(p, "doctorCode"))
                .el("FSUB_DEPT_NAME", Store.text(p, "deptName")).el("FSUB_DEPT_ID", Store.text(p, "deptCode"))
                .el("FEXEC_DOCTOR_NAME", Store.text(e, "reportor")).el("FEXAM_DEPT_CODE", Store.text(e, "deptCode"))
                .el("FEXAM_DEPT", Store.text(e, "dept")).el("FVERIFY_TIME", when(Store.text(e, "reportTime")))
                .el("FVERIFY_DOCTOR_NAME", Store.text(e, "verifier")).el("FEXAMDESC", Store.text(e, "impression"))
                .el("FIMAGE_DESC", Store.text(e, "findings")).el("FEXAM_TIME", when(Store.text(e, "time")))
                .el("FEXAM_REPORT_DATE", when(Store.text(e, "reportTime"))).el("FEXAM_REPORT_TIME", when(Store.text(e, "reportTime")))
                .el("FEXAM_REPORTOR", Store.text(e, "reportor")).el("FEXAM_PART", Store.text(e, "part"))
                .el("FEXAM_MODALITY", Store.text(e, "modality")).el("FEXAM_METHOD", Store.text(e, "method"))
                .el("FEXAM_KIND", Store.text(e, "kind")).el("FEXAM_EMERGENT", "0").el("FSTATUS", "1")
                .el("NAME", Store.text(p, "name")).el("IDNO", Store.text(p, "idNo")).el("PHONENO", Store.text(p, "phone"))
                .el("GENDER", Store.text(p, "gender")).el("AGE", String.valueOf(age(p)))
                .el("PATIENT_UID", Store.text(p, "patientIndex")).close("response");
        return xml;
    }

    /** The visit's EMR documents (CDS 2.x): id, name, group, author, times. */
    private Object emrList(Call c) throws Exception {
        JsonObject p = readable(c);
        if (p == null) return "";
        Xml xml = new Xml().open("root");
        for (JsonObject e : emrs(c, p)) {
            xml.open("record").el("EMRID", Store.text(e, "emrId")).el("EMRNAME", Store.text(e, "name"))
                    .el("GROUPID", Store.text(e, "groupId")).el("GROUPNAME", Store.text(e, "groupName"))
                    .el("CREATOR", Store.text(e, "creator")).el("CREATETIME", when(Store.text(e, "createTime")))
                    .el("MODIFYTIME", when(Store.text(e, "modifyTime"))).close("record");
        }
        return xml.close("root").toString();
    }

    /** One document's text and its key words ("A;B;C"). */
    private Object emrContent(Call c) throws Exception {
        JsonObject p = readable(c);
        if (p == null) return "";
        for (JsonObject e : emrs(c, p)) {
            if (Store.text(e, "emrId").equals(c.param("emrId"))) {
                return new Xml().open("root").el("EMRID", Store.text(e, "emrId")).el("EMRCONTENT", Store.text(e, "content"))
                        .el("KEYWORDS", Store.text(e, "keywords")).close("root").toString();
            }
        }
        return refuse(c, BAD_REQUEST);
    }

    /** The text of the visit's document of that kind (dataType 1 admission record, 2 first course, 3 outpatient). */
    private Object specifyRecord(Call c) throws Exception {
        JsonObject p = readable(c);
        if (p == null) return "";
        for (JsonObject e : emrs(c, p)) {
            if (!blank(c.param("dataType")) && c.param("dataType").equals(Store.text(e, "specifyType"))) return escape(Store.text(e, "content"));
        }
        return "";
    }

    /** The visit's lab names, each with its report times and their counts of high and low values. */
    private Object labList(Call c) throws Exception {
        JsonObject p = readable(c);
        if (p == null) return "";
        List<String> names = new ArrayList<>();
        List<JsonObject> labs = labs(c, p);
        for (JsonObject lab : labs) if (!names.contains(Store.text(lab, "labName"))) names.add(Store.text(lab, "labName"));
        Xml xml = new Xml().open("root");
        for (String name : names) {
            xml.open("record").el("LABNAME", name);
            for (JsonObject lab : labs) {
                if (!name.equals(Store.text(lab, "labName"))) continue;
                int high = 0, low = 0;
                for (JsonElement i : lab.getAsJsonArray("items")) {
                    String f = flag(i.getAsJsonObject());
                    if ("1".equals(f)) high++;
                    if ("2".equals(f)) low++;
                }
                xml.el("TIME", when(Store.text(lab, "time"))).el("HIGH", String.valueOf(high)).el("LOW", String.valueOf(low));
            }
            xml.close("record");
        }
        return xml.close("root").toString();
    }

    /** sn: a lab name; every report of it, by time, with its values (EXCE 1 high, 2 low, 0 normal). */
    private Object labContent(Call c) throws Exception {
        JsonObject p = readable(c);
        if (p == null) return "";
        String name = c.param("sn");
        Xml xml = new Xml().open("root");
        for (JsonObject lab : labs(c, p)) {
            if (!Store.text(lab, "labName").equals(name)) continue;
            xml.open("record").el("TIME", when(Store.text(lab, "time")));
            for (JsonElement i : lab.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                xml.open("item").el("CNNAME", Store.text(item, "cn")).el("ENNAME", Store.text(item, "en"))
                        .el("VALUE", Store.text(item, "value")).el("UNIT", Store.text(item, "unit")).el("REF", range(item))
                        .el("EXCE", flag(item)).close("item");
            }
            xml.close("record");
        }
        return xml.close("root").toString();
    }

    /** testItem: an item's English name; its reference range and every value the visit has of it, by time. */
    private Object labGraph(Call c) throws Exception {
        JsonObject p = readable(c);
        if (p == null) return "";
        String testItem = c.param("testItem");
        Xml xml = new Xml().open("root");
        boolean first = true;
        for (JsonObject lab : labs(c, p)) {
            for (JsonElement i : lab.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                if (!Store.text(item, "en").equals(testItem)) continue;
                if (first) xml.el("MAXVALUE", Store.text(item, "high")).el("MINVALUE", Store.text(item, "low"));
                first = false;
                xml.open("record").el("TIME", when(Store.text(lab, "time"))).el("VALUE", Store.text(item, "value"))
                        .el("TVALUE", String.valueOf(number(Store.text(item, "value")))).close("record");
            }
        }
        if (first) return refuse(c, BAD_REQUEST);
        return xml.close("root").toString();
    }

    /** The record's documents a PDF is made of: PROC_GET_PDF_EMR the EMRs, _LABDETAIL the lab reports, _ZYORDERS the orders. */
    private static List<String[]> pdfDocuments(Call c, JsonObject p, String recordName) {
        String businessNo = Store.text(p, "orgCode") + "," + Store.text(p, "patientSno");
        List<String[]> out = new ArrayList<>(); // {id, group id, group, title, creator, created, modified, text}
        if ("PROC_GET_PDF_LABDETAIL".equals(recordName)) {
            for (JsonObject lab : labs(c, p)) {
                StringBuilder text = new StringBuilder();
                for (JsonElement i : lab.getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject();
                    text.append(Store.text(item, "cn")).append(' ').append(Store.text(item, "value")).append(' ')
                            .append(Store.text(item, "unit")).append(" (").append(range(item)).append(")\n");
                }
                String time = when(Store.text(lab, "time"));
                out.add(new String[]{Store.text(lab, "labId"), "LAB", "检验报告", Store.text(lab, "labName"), "检验科", time, time, text.toString()});
            }
        } else if ("PROC_GET_PDF_ZYORDERS".equals(recordName)) {
            StringBuilder text = new StringBuilder();
            String first = "";
            for (JsonObject o : c.store().findAll("patientOrders", "businessNo", businessNo)) {
                if (first.isEmpty()) first = Store.text(o, "startTime");
                text.append(Store.text(o, "startTime")).append(' ').append(Store.text(o, "drugName")).append(' ')
                        .append(or(Store.text(o, "onceDosage"), "")).append(' ').append(or(Store.text(o, "orderFrequence"), ""))
                        .append(o.has("stopped") && o.get("stopped").getAsBoolean() ? " 已停止" : "").append('\n');
            }
            if (text.length() > 0) {
                out.add(new String[]{"ORD-" + Store.text(p, "patientSno"), "ORDERS", "医嘱单", "医嘱单", Store.text(p, "doctorName"), first, first, text.toString()});
            }
        } else {
            for (JsonObject e : emrs(c, p)) {
                out.add(new String[]{Store.text(e, "emrId"), Store.text(e, "groupId"), Store.text(e, "groupName"), Store.text(e, "name"),
                        Store.text(e, "creator"), when(Store.text(e, "createTime")), when(Store.text(e, "modifyTime")), Store.text(e, "content")});
            }
        }
        return out;
    }

    private Object pdfList(Call c) throws Exception {
        JsonObject p = readable(c);
        if (p == null) return "";
        Xml xml = new Xml().open("root");
        for (String[] d : pdfDocuments(c, p, c.param("recordName"))) {
            xml.open("record").el("GROUPID", d[1]).el("GROUPNAME", d[2]).el("RECORDID", d[0]).el("RECORDTOPIC", d[3])
                    .el("CREATOR", d[4]).el("CREATETIME", d[5]).el("MODIFYTIME", d[6]).close("record");
        }
        return xml.close("root").toString();
    }

    /** orderId: a document of the list; its PDF, in base64. */
    private Object pdfFile(Call c) throws Exception {
        JsonObject p = readable(c);
        if (p == null) return "";
        for (String[] d : pdfDocuments(c, p, c.param("recordName"))) {
            if (d[0].equals(c.param("orderId"))) {
                List<String> lines = new ArrayList<>();
                lines.add(d[3]);
                lines.add(Store.text(p, "name") + "  " + Store.text(p, "deptName") + "  " + or(Store.text(p, "bedNo"), "")
                        + "  " + Store.text(p, "patientNo"));
                lines.add(d[4] + "  " + d[5]);
                lines.add("");
                for (String line : d[7].split("\n")) lines.add(line);
                return Base64.getEncoder().encodeToString(pdf(lines));
            }
        }
        return refuse(c, BAD_REQUEST);
    }

    /** examId: the exam's image series (none: 62). */
    private Object studyImages(Call c) throws Exception {
        JsonObject exam = c.store().find("cdsExams", "examId", c.param("examId"));
        if (exam == null) return refuse(c, NO_IMAGES);
        String businessNo = Store.text(exam, "businessNo");
        boolean userOfOrg = false;
        for (JsonObject a : c.store().findAll("dataAccounts", "userId", c.param("token"))) userOfOrg |= org(businessNo).equals(Store.text(a, "orgCode"));
        int code = userOfOrg ? 0 : access(c, businessNo);
        if (code != 0) return refuse(c, code);
        if (exam.getAsJsonArray("series").size() == 0) return refuse(c, NO_IMAGES);
        Xml xml = new Xml().open("root");
        for (JsonElement s : exam.getAsJsonArray("series")) {
            JsonObject series = s.getAsJsonObject();
            xml.open("Series").el("StudyID", Store.text(exam, "studyId")).el("SGUIDName", Store.text(series, "uid"))
                    .el("SerieName", Store.text(series, "name")).el("SerieFile", Store.text(series, "uid"))
                    .el("SeriesDesc", Store.text(series, "desc")).el("ImageNo", "1").el("InstanceNo", "1")
                    .el("ImageCount", Store.text(series, "count")).el("DisplayMode", "0").el("Protocol", Store.text(exam, "modality"))
                    .el("IsJpg", "0").el("IsDcm", "1").el("IsPdf", "0").el("IsPlay", number(Store.text(series, "count")) > 1 ? "1" : "0")
                    .close("Series");
        }
        return xml.close("root").toString();
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    /** Refuses the call with a native error code (header Cds-Code), answering no text. */
    private static String refuse(Call c, int code) {
        c.replyHeader(CODE_HEADER, String.valueOf(code));
        return "";
    }

    private static JsonObject visit(Call c, String orgCode, String sno) {
        for (JsonObject p : c.store().findAll("cdsPatients", "patientSno", sno)) {
            if (orgCode.equals(Store.text(p, "orgCode"))) return p;
        }
        return null;
    }

    private static boolean inHospital(JsonObject p) {
        return "2".equals(Store.text(p, "treatType")) && blank(Store.text(p, "endTime"));
    }

    /** "org,sno" of a business number that may carry a procedure after them. */
    private static String businessNo(String raw) {
        String[] parts = or(raw, "").split(",");
        return parts.length < 2 ? or(raw, "") : parts[0].trim() + "," + parts[1].trim();
    }

    private static String org(String businessNo) {
        return or(businessNo, "").split(",")[0].trim();
    }

    private static String sno(String businessNo) {
        String[] parts = or(businessNo, "").split(",");
        return parts.length < 2 ? "" : parts[1].trim();
    }

    /** 1 above the reference range, 2 below, 0 in it. */
    private static String flag(JsonObject item) {
        double v = number(Store.text(item, "value"));
        if (!blank(Store.text(item, "high")) && v > number(Store.text(item, "high"))) return "1";
        if (!blank(Store.text(item, "low")) && v < number(Store.text(item, "low"))) return "2";
        return "0";
    }

    private static String range(JsonObject item) {
        return Store.text(item, "low") + "-" + Store.text(item, "high");
    }

    /** A seed date: "@-N HH:mm:ss" is N days before today at that time; anything else as it is. */
    static String when(String date) {
        if (date == null || !date.startsWith("@")) return date == null ? "" : date;
        String[] parts = date.substring(1).trim().split(" ", 2);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0]));
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
        return day + " " + (parts.length > 1 ? parts[1] : "00:00:00");
    }

    /** Whole days from a "yyyy-MM-dd HH:mm:ss" time to now. */
    private static long daysAgo(String time) {
        try {
            Date d = new SimpleDateFormat(TIME, Locale.US).parse(time);
            return (System.currentTimeMillis() - d.getTime()) / 86_400_000L;
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    /** Age in years from the birthday (yyyy-MM-dd). */
    private static int age(JsonObject p) {
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(Store.text(p, "birthday")));
            Calendar now = Calendar.getInstance();
            int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) years--;
            return years;
        } catch (Exception e) {
            return 0;
        }
    }

    static String signature(String account, String passwordMd5) {
        return md5(account + ";" + passwordMd5 + ";");
    }

    /** Upper-case hex MD5, as the app computes it. */
    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JsonObject> snapshot(Call c, String table) {
        synchronized (c.store()) {
            return new ArrayList<>(c.store().table(table));
        }
    }

    private static boolean contains(String value, String query) {
        return value != null && query != null && !query.trim().isEmpty() && value.contains(query.trim());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String or(String s, String otherwise) {
        return blank(s) ? otherwise : s;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A one-page A4 PDF of the lines (the Chinese font STSong-Light, not embedded: readers bring it). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 18 TL\n");
        int shown = 0;
        for (String line : lines) {
            for (int from = 0; from < Math.max(1, line.length()) && shown < 44; from += 40, shown++) {
                String part = line.substring(from, Math.min(line.length(), from + 40));
                StringBuilder hex = new StringBuilder();
                for (char ch : part.toCharArray()) hex.append(String.format("%04X", (int) ch));
                text.append('<').append(hex).append("> Tj T*\n");
            }
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) "
                        + "/Supplement 2 >> /FontDescriptor 7 0 R >>",
                "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0 "
                        + "/Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Builds the XML answers: elements with escaped text. */
    private static final class Xml {
        final StringBuilder b = new StringBuilder();

        Xml open(String tag) {
            b.append('<').append(tag).append('>');
            return this;
        }

        Xml close(String tag) {
            b.append("</").append(tag).append('>');
            return this;
        }

        Xml el(String tag, String value) {
            return open(tag).text(value).close(tag);
        }

        Xml text(String value) {
            b.append(escape(value));
            return this;
        }

        @Override
        public String toString() {
            return b.toString();
        }
    }
}
