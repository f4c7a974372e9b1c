/*
 * Registers in routes one handler per endpoint and procedure, and each handler reads its input
 * from the Call (path segments, params, or a JSON object or array body) and answers from tables of
 * the shared Store. Handlers that edit stored rows in place, or check and then insert, hold the
 * Store's monitor, and several list reads iterate a snapshot of the table's list taken under it.
 * Most rows handed back are deep copies made by reparsing their JSON text, so changes to a result
 * leave the stored row alone. A consultation or referral is created in state "0", when it can
 * still be deleted, and modifying it moves it to "1"; the lists skip state "0", sort by the time
 * text newest first and page from 1. Procedure answers are XML records holding only upper-case
 * fields, and exam slots get an id of the date digits, TIME_NO and type, which is what their
 * bookings are counted by, with a cancel flag of "0" marking a cancelled booking.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in server (see StandInServer): the endpoints of consultations and what hangs on them.
 * <ul>
 * <li>App server ({v} is its version segment): consultations created, changed, read, deleted and listed per
 * patient, with their attachments (the table consultations, shared with EngineHandler); referrals created, changed,
 * read, deleted, listed (by creator or invitee, patient, medical record) with attachments and opinions (referrals);
 * the consultation centres (expertLabels) and their experts (centreExperts); internet hospitals by name
 * (netHospitals); the usages of a consultation advice (orders.json's orderUsages); remote ward rounds (remoteRounds);
 * academic posts, comments and likes (academics, academicComments, academicLikes).</li>
 * <li>The hospital web service (SOAP): IT news (itPapers) and the hospitals a user holds data accounts in
 * (dataAccounts and orgs).</li>
 * <li>The hospital data service (CDS) stored procedures the exam and surgery requests call, answered as
 * &lt;root&gt;&lt;record&gt;...&lt;/record&gt;&lt;/root&gt;: a patient's diagnosis, a check item's appointment type,
 * scheduled slots (generated for the next days from shiftTemplates), execution departments, the surgery
 * dictionaries (surgeryDictionary), operators, surgical diagnoses, surgery names and exam purposes; the
 * dictionaries ArrivalPattern and HistoryAllergy are rows of cdsDictionary.</li>
 * <li>The doctor-advice service (zl-doctor-advice): a patient's exam orders with their bookings (checkOrders,
 * checkBookings), booking and cancelling a slot, surgery applications (surgeryApplications).</li>
 * <li>Hospital and api hosts: remote family-visit appointments and their audit (visitAppointments), a doctor's
 * public profile (doctors), doctor teams and their QR codes (doctorTeams), a questionnaire sent into a
 * consulting room (roomTemplateMessages; the room must exist in consultingRooms), an organisation's questionnaires
 * (questionnaires).</li>
 * </ul>
 * Seed: seed/consultations.json. Lists paged by the app server count pages from 1 (0 is read as 1).
 */
final class ConsultationsHandler implements StandInServer.Part {

    private static final String ADVICE = "/zl-doctor-advice-0.0.1-SNAPSHOT";

    @Override
    public void routes(StandInServer.Router r) {
        // consultations
        r.post("/{v}/consultation/createConsultation", this::createConsultation);
        r.post("/{v}/consultation/modifyConsultation", this::modifyConsultation);
        r.any("/{v}/consultation/getConsultationInfo/{consultationId}", this::consultationInfo);
        r.post("/{v}/consultation/deleteConsultation", this::deleteConsultation);
        r.post("/{v}/consultation/addConsultationAttachments", this::addConsultationAttachments);
        r.post("/{v}/consultation/getPatientConsultation/{patientSno}/{orgCode}/{page}/{size}", this::patientConsultations);
        r.post("/{v}/consultation/getMedicalConsultation/{medicalId}/{page}/{size}", this::medicalConsultations);
        // referrals
        r.post("/{v}/referral/createReferral", this::createReferral);
        r.post("/{v}/referral/modifyReferral", this::modifyReferral);
        r.any("/{v}/referral/getReferralInfo/{referralId}", this::referralInfo);
        r.post("/{v}/referral/deleteReferral", this::deleteReferral);
        r.post("/{v}/referral/addReferralAttachments", this::addReferralAttachments);
        r.post("/{v}/referral/deleteReferralAttachments", this::deleteReferralAttachments);
        r.post("/{v}/referral/uploadOpinion", this::uploadOpinion);
        r.any("/{v}/referral/getReferral/{userId}/{model}/{page}/{size}", this::userReferrals);
        r.any("/{v}/referral/getPatientReferral/{patientSno}/{orgCode}/{page}/{size}", this::patientReferrals);
        r.any("/{v}/referral/getMedicalReferral/{id}/{page}/{size}", this::medicalReferrals);
        // centres and experts, internet hospitals, advice usages
        r.any("/{v}/org/getExpertLabel/{orgCode}", this::expertLabels);
        r.any("/{v}/org/getExpert/{labelId}", this::centreExperts);
        r.any("/{v}/hospital/searchHospital/{name}", this::searchNetHospitals);
        r.any("/{v}/doctorAdvice/findAllUsage", this::adviceUsages);
        // remote ward rounds
        r.post("/{v}/remoteRound/createRemoteRound", this::createRemoteRound);
        r.any("/{v}/remoteRound/getRemoteRound/{orgCode}/{patientSno}", this::remoteRounds);
        r.post("/{v}/remoteRound/deleteRemoteRound", this::deleteRemoteRound);
        // academic posts
        r.get("/{v}/academic/list/{hospCode}/{page}/{size}", this::academics);
        r.post("/{v}/academic/comment/create/", this::academicComment);
        r.post("/{v}/academic/likes/", this::academicLike);
        // hospital web service
        r.soap("ITNewTimeWebService", "getAllPaper", this::itPapers);
        r.soap("UserWebService", "selectAllDataAccount", this::dataAccountHospitals);
        // hospital data service: stored procedures of the exam and surgery requests
        r.post("/cds/proc/PROC_GET_DIAGNOSE", this::patientDiagnosis);
        r.post("/cds/proc/PROC_GET_NONDRUG_INFO", this::nonDrugInfo);
        r.post("/cds/proc/PROC_GET_SCHEDULED_SHIFT", this::scheduledShifts);
        r.post("/cds/proc/PROC_GET_EXEC_DEPT", this::execDepts);
        for (String type : new String[]{"PROC_VANNET_SURGERYTYPE", "PROC_VANNET_CASEANESTYPE", "PROC_VANNET_INFECTIONTYPERESULT",
                "PROC_VANNET_OPERATOINAPPRNOTE", "PROC_VANNET_OPERATOINORDER", "PROC_VANNET_INCITYPE"}) {
            r.post("/cds/proc/" + type, c -> records(c.store().findAll("surgeryDictionary", "type", type), "type"));
        }
        r.post("/cds/proc/PROC_VANNET_OPERATOR", c -> records(snapshot(c, "operators"), "orgCode"));
        r.post("/cds/proc/PROC_GET_SURGICAL_DIAGNOSIS", c -> keywordRecords(c, "surgicalDiagnoses", "ICD_NAME", "SPELL_CODE", "ICD_CODE"));
        r.post("/cds/proc/PROC_GET_SURGERY_BASEINFO", c -> keywordRecords(c, "surgeryNames", "NAME", "INPUT_CODE", "CODE"));
        r.post("/cds/proc/PROC_GET_ECT_CHECK_GOALS", c -> keywordRecords(c, "checkGoals", "NAME", "NAME", "CODE"));
        // doctor-advice service
        r.post(ADVICE + "/medicalOrder/getMedicalOrderList/{patientSno}", this::checkOrders);
        r.post(ADVICE + "/medicalAppointment/add", this::bookCheck);
        r.post(ADVICE + "/medicalAppointment/cancelAppointment", this::cancelCheck);
        r.post(ADVICE + "/surgicalApplication/add", this::applySurgery);
        // hospital and api hosts
        r.post("/v2/remoteVisit/appointRec/doctorGetAppointPage", this::visitAppointments);
        r.post("/v2/remoteVisit/appointRec/auditAppoint", this::auditVisit);
        r.post("/doctor/detail/{doctorId}", this::doctorDetail);
        r.post("/v2/doctorCombination/doctor/details/{doctorId}", this::doctorTeams);
        r.post("/v2/doctorCombination/createQRCode/{hospitalId}/{teamId}", c -> teamQrCode(c, null));
        r.post("/v2/doctorCombination/member/createQRCode/{hospitalId}/{teamId}/{doctorId}", c -> teamQrCode(c, c.path("doctorId")));
        r.post("/v2/temMessageSend/sendRealTimeTextTemMessage", this::sendQuestionnaire);
        r.post("/thirdparty/deepaint/questionnaire/getQuestionnaireList", this::questionnaires);
    }

    // ---- helpers -------------------------------------------------------------------------------------------

    private static List<JsonObject> snapshot(Call c, String table) {
        synchronized (c.store()) {
            return new ArrayList<>(c.store().table(table));
        }
    }

    private static JsonObject copy(JsonObject row) {
        return new JsonParser().parse(row.toString()).getAsJsonObject();
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(row);
        return out;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String text(JsonObject row, String field, String orElse) {
        String s = Store.text(row, field);
        return s == null ? orElse : s;
    }

    /** Page {page} (from 1; 0 counts as 1) of {size} rows. */
    private static JsonArray page(List<JsonObject> all, Call c) {
        int page = Math.max(1, Integer.parseInt(c.path("page")));
        int size = Math.max(1, Integer.parseInt(c.path("size")));
        int from = Math.min(all.size(), (page - 1) * size);
        return array(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The body as a JSON array (a list the app posts); empty when it is none. */
    private static JsonArray bodyArray(Call c) throws Exception {
        JsonElement body = new JsonParser().parse(c.readBody().isEmpty() ? "[]" : c.readBody());
        return body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
    }

    /** Copies the body's fields (those present) onto the row. */
    private static void put(JsonObject row, JsonObject body, String... fields) {
        for (String f : fields) {
            if (body.has(f)) row.add(f, body.get(f));
        }
    }

    private static JsonObject member(JsonObject row, String userId) {
        if (row == null || !row.has("members") || !row.get("members").isJsonArray()) return null;
        for (JsonElement m : row.getAsJsonArray("members")) {
            if (userId != null && userId.equals(Store.text(m.getAsJsonObject(), "userId"))) return m.getAsJsonObject();
        }
        return null;
    }

    /** The state's words as the lists show them. */
    private static String stateText(String state) {
        switch (state == null ? "" : state) {
            case "0":
                return "未提交";
            case "1":
            case "50":
                return "进行中";
            case "2":
            case "10":
                return "待审核";
            case "25":
                return "待受理";
            case "60":
                return "已完成";
            case "70":
                return "已取消";
            default:
                return "";
        }
    }

    /** The doctor-advice service's answers. */
    private static JsonObject adviceOk(Object data) {
        return Call.app("0", "success", data);
    }

    private static JsonObject adviceFail(String why) {
        return Call.app("1", why, null);
    }

    // ---- consultations ---------------------------------------------------------------------------------------

    /**
     * {userId, name, orgCode, orgName, departmentNo, departmentName, role, phone, patient fields, diagnosis, title,
     * consultationType, appointmentTime, purpose, state} -> {consultationId}: a new consultation not yet sent
     * (state "0"), its applicant the only member.
     */
    private Object createConsultation(Call c) throws Exception {
        JsonObject body = c.json();
        if (blank(Store.text(body, "userId"))) return Call.fail("申请人为空");
        if (blank(Store.text(body, "patientName")) && blank(Store.text(body, "patientSno"))) return Call.fail("病人信息为空");
        JsonObject row = new JsonObject();
        String id = "C" + c.store().newId();
        row.addProperty("consultationId", id);
        put(row, body, "userId", "name", "orgCode", "orgName", "departmentNo", "departmentName", "role", "phone",
                "patientHospital", "patientHospitalCode", "patientDepartmentCode", "patientDepartment", "patientName",
                "patientGender", "patientAge", "patientBedNo", "patientSno", "patientNo", "patientSnoType", "diagnosis",
                "title", "consultationType", "appointmentTime", "purpose");
        row.addProperty("state", "0");
        row.addProperty("stateText", stateText("0"));
        row.addProperty("applyTime", now());
        row.addProperty("referralMode", false);
        row.addProperty("effective", false);
        row.addProperty("consultationEntrance", "");
        row.addProperty("memberCount", "1");
        JsonArray members = new JsonArray();
        JsonObject applicant = new JsonObject();
        put(applicant, body, "userId", "name", "orgCode", "orgName", "departmentNo", "departmentName", "role");
        applicant.addProperty("consultationId", id);
        applicant.addProperty("isApplicant", "1");
        applicant.addProperty("isAccept", "1");
        applicant.addProperty("isSigned", "0");
        members.add(applicant);
        row.add("members", members);
        row.add("attachments", new JsonArray());
        c.store().insert("consultations", row);
        JsonObject data = new JsonObject();
        data.addProperty("consultationId", id);
        return Call.ok(data);
    }

    /**
     * The consultation filled in and sent: purpose, type, time and place, members (the applicant stays), centre
     * belongs, IM session, record token and state. A consultation needs at least one member besides the applicant
     * unless it goes to a centre (memberCount "1" with belongs).
     */
    private Object modifyConsultation(Call c) throws Exception {
        JsonObject body = c.json();
        JsonObject row = c.store().find("consultations", "consultationId", Store.text(body, "consultationId"));
        if (row == null) return Call.fail("会诊不存在");
        String userId = Store.text(body, "userId");
        if (userId != null && !userId.equals(Store.text(row, "userId"))) return Call.fail("只有申请人可以修改会诊");
        JsonArray given = body.has("members") && body.get("members").isJsonArray() ? body.getAsJsonArray("members") : new JsonArray();
        JsonArray belongs = body.has("consultationBelongs") && body.get("consultationBelongs").isJsonArray()
                ? body.getAsJsonArray("consultationBelongs") : new JsonArray();
        if (given.size() == 0 && belongs.size() == 0) return Call.fail("请选择会诊成员");
        synchronized (c.store()) {
            put(row, body, "title", "consultationType", "appointmentTime", "purpose", "diagnosis", "sessionId", "token",
                    "state", "ignoreController", "location", "consultationEntrance");
            JsonArray members = new JsonArray();
            for (JsonElement m : row.getAsJsonArray("members")) {
                if ("1".equals(Store.text(m.getAsJsonObject(), "isApplicant"))) members.add(m);
            }
            for (JsonElement e : given) {
                JsonObject m = copy(e.getAsJsonObject());
                if (blank(Store.text(m, "userId")) || member(row, Store.text(m, "userId")) != null
                        && "1".equals(Store.text(member(row, Store.text(m, "userId")), "isApplicant"))) continue;
                m.addProperty("consultationId", Store.text(row, "consultationId"));
                m.addProperty("isApplicant", "0");
                if (!m.has("isAccept")) m.addProperty("isAccept", "");
                if (!m.has("isSigned")) m.addProperty("isSigned", "0");
                members.add(m);
            }
            row.add("members", members);
            row.add("consultationCenterBelongs", belongs);
            row.addProperty("memberCount", String.valueOf(members.size()));
            if (blank(Store.text(row, "state")) || "0".equals(Store.text(row, "state"))) row.addProperty("state", "1");
            row.addProperty("stateText", stateText(Store.text(row, "state")));
            if (row.get("consultationEntrance") == null || row.get("consultationEntrance").isJsonNull()) {
                row.addProperty("consultationEntrance", "");
            }
        }
        return Call.ok(null);
    }

    /** One consultation as the app reads it; applicant is the applicant's user id. */
    private Object consultationInfo(Call c) {
        JsonObject row = c.store().find("consultations", "consultationId", c.path("consultationId"));
        if (row == null) return Call.fail("会诊不存在");
        synchronized (c.store()) {
            JsonObject out = copy(row);
            if (!out.has("effective")) out.addProperty("effective", false);
            if (!out.has("consultationEntrance") || out.get("consultationEntrance").isJsonNull()) out.addProperty("consultationEntrance", "");
            out.addProperty("applicant", Store.text(row, "userId"));
            return Call.ok(out);
        }
    }

    /** {consultationId}: a consultation not yet sent is dropped (the applicant backed out). */
    private Object deleteConsultation(Call c) throws Exception {
        String id = c.param("consultationId");
        JsonObject row = c.store().find("consultations", "consultationId", id);
        if (row == null) return Call.fail("会诊不存在");
        if (!"0".equals(Store.text(row, "state"))) return Call.fail("会诊已发起，不能删除");
        c.store().delete("consultations", "consultationId", id);
        return Call.ok(null);
    }

    /** [Attachment]: each joins the consultation its consultationId names. */
    private Object addConsultationAttachments(Call c) throws Exception {
        JsonArray list = bodyArray(c);
        if (list.size() == 0) return Call.fail("附件为空");
        synchronized (c.store()) {
            for (JsonElement e : list) {
                JsonObject a = e.getAsJsonObject();
                JsonObject row = c.store().find("consultations", "consultationId", Store.text(a, "consultationId"));
                if (row == null) return Call.fail("会诊不存在");
                if (blank(Store.text(a, "attachmentUrl"))) return Call.fail("附件地址为空");
                if (!row.has("attachments")) row.add("attachments", new JsonArray());
                JsonObject att = copy(a);
                att.addProperty("medicalAttachmentId", c.store().newId());
                row.getAsJsonArray("attachments").add(att);
            }
        }
        return Call.ok(null);
    }

    /** A patient's consultations at one hospital (patientSno, and the patient's or applicant's org), newest first. */
    private Object patientConsultations(Call c) {
        String sno = c.path("patientSno");
        String org = c.path("orgCode");
        return consultationList(c, row -> sno.equals(Store.text(row, "patientSno")) && (blank(org)
                || org.equals(Store.text(row, "patientHospitalCode")) || org.equals(Store.text(row, "orgCode"))));
    }

    /** The consultations sent from a pocket record (its medical id as their patientSno), newest first. */
    private Object medicalConsultations(Call c) {
        String id = c.path("medicalId");
        return consultationList(c, row -> id.equals(Store.text(row, "patientSno")));
    }

    /** The sent consultations that {@code keep} takes, newest first. */
    private Object consultationList(Call c, java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : snapshot(c, "consultations")) {
            if ("0".equals(Store.text(row, "state")) || !keep.test(row)) continue;
            JsonObject bean = copy(row);
            if (!bean.has("effective")) bean.addProperty("effective", false);
            out.add(bean);
        }
        out.sort((a, b) -> text(b, "applyTime", "").compareTo(text(a, "applyTime", "")));
        return Call.ok(page(out, c));
    }

    // ---- referrals -------------------------------------------------------------------------------------------

    /** A referral row as the app reads it (a Consultation in referral mode). */
    private static JsonObject referralBean(JsonObject row) {
        JsonObject out = copy(row);
        out.addProperty("transConsultationId", Store.text(row, "referralId"));
        out.addProperty("referralMode", true);
        out.addProperty("userId", Store.text(row, "applyUserId"));
        out.addProperty("name", Store.text(row, "applyName"));
        out.addProperty("orgCode", Store.text(row, "applyOrgCode"));
        out.addProperty("orgName", Store.text(row, "applyOrgName"));
        out.addProperty("departmentNo", Store.text(row, "applyDepartmentNo"));
        out.addProperty("departmentName", Store.text(row, "applyDepartmentName"));
        out.addProperty("patientDepartment", Store.text(row, "patientDepartmentName"));
        out.addProperty("patientHospital", Store.text(row, "patientOrgName"));
        out.addProperty("purpose", Store.text(row, "referralPurpose"));
        out.addProperty("transConsultationType", Store.text(row, "referralType"));
        out.addProperty("stateText", stateText(Store.text(row, "state")));
        if (!out.has("effective")) out.addProperty("effective", false);
        return out;
    }

    private static final String[] REFERRAL_FIELDS = {"applyUserId", "applyName", "applyOrgCode", "applyOrgName",
            "applyDepartmentNo", "applyDepartmentName", "patientDepartmentName", "patientDepartmentNo", "patientOrgCode",
            "patientOrgName", "patientName", "patientGender", "patientAge", "patientBedNo", "patientSno", "patientSnoType",
            "patientNo", "referralOrgCode", "referralOrgName", "referralDepartmentNo", "referralDepartmentName",
            "referralPurpose", "transCode", "referralType", "sessionId", "token", "remark", "diagnosis", "consultationType",
            "appointmentTime", "state", "ignoreController", "memberCount", "title"};

    /** The referral fields -> {referralId}: a new referral not yet sent (state "0"). */
    private Object createReferral(Call c) throws Exception {
        JsonObject body = c.json();
        if (blank(Store.text(body, "applyUserId"))) return Call.fail("申请人为空");
        if (blank(Store.text(body, "patientSno")) && blank(Store.text(body, "patientName"))) return Call.fail("病人信息为空");
        JsonObject row = new JsonObject();
        String id = "R" + c.store().newId();
        row.addProperty("referralId", id);
        put(row, body, REFERRAL_FIELDS);
        if (body.has("tittle")) row.add("title", body.get("tittle"));
        row.addProperty("state", "0");
        row.addProperty("applyTime", now());
        row.add("members", new JsonArray());
        row.add("attachments", new JsonArray());
        row.add("opinions", new JsonArray());
        c.store().insert("referrals", row);
        JsonObject data = new JsonObject();
        data.addProperty("referralId", id);
        return Call.ok(data);
    }

    /** The referral filled in and sent: ICD-10 code, target, purpose, members, belongs, session, state. */
    private Object modifyReferral(Call c) throws Exception {
        JsonObject body = c.json();
        JsonObject row = c.store().find("referrals", "referralId", Store.text(body, "referralId"));
        if (row == null) return Call.fail("转诊不存在");
        if (blank(Store.text(body, "transCode"))) return Call.fail("请填写诊断编码");
        JsonArray given = body.has("members") && body.get("members").isJsonArray() ? body.getAsJsonArray("members") : new JsonArray();
        JsonArray belongs = body.has("referralBelongs") && body.get("referralBelongs").isJsonArray()
                ? body.getAsJsonArray("referralBelongs") : new JsonArray();
        if (given.size() == 0 && belongs.size() == 0) return Call.fail("请选择转诊医生");
        synchronized (c.store()) {
            put(row, body, REFERRAL_FIELDS);
            JsonArray members = new JsonArray();
            for (JsonElement e : given) {
                JsonObject m = copy(e.getAsJsonObject());
                if (blank(Store.text(m, "userId"))) continue;
                m.addProperty("isApplicant", "0");
                members.add(m);
            }
            row.add("members", members);
            row.add("referralCenterBelongs", belongs);
            if (blank(Store.text(row, "state")) || "0".equals(Store.text(row, "state"))) row.addProperty("state", "1");
        }
        return Call.ok(null);
    }

    private Object referralInfo(Call c) {
        JsonObject row = c.store().find("referrals", "referralId", c.path("referralId"));
        if (row == null) return Call.fail("转诊不存在");
        synchronized (c.store()) {
            return Call.ok(referralBean(row));
        }
    }

    /** {referralId}: a referral not yet sent is dropped. */
    private Object deleteReferral(Call c) throws Exception {
        String id = c.param("referralId");
        JsonObject row = c.store().find("referrals", "referralId", id);
        if (row == null) return Call.fail("转诊不存在");
        if (!"0".equals(Store.text(row, "state"))) return Call.fail("转诊已发起，不能删除");
        c.store().delete("referrals", "referralId", id);
        return Call.ok(null);
    }

    /** [Attachment with referralId]. */
    private Object addReferralAttachments(Call c) throws Exception {
        JsonArray list = bodyArray(c);
        if (list.size() == 0) return Call.fail("附件为空");
        synchronized (c.store()) {
            for (JsonElement e : list) {
                JsonObject a = e.getAsJsonObject();
                JsonObject row = c.store().find("referrals", "referralId", Store.text(a, "referralId"));
                if (row == null) return Call.fail("转诊不存在");
                if (blank(Store.text(a, "attachmentUrl"))) return Call.fail("附件地址为空");
                row.getAsJsonArray("attachments").add(copy(a));
            }
        }
        return Call.ok(null);
    }

    /** [Attachment with referralId]: those with the same URL leave the referral. */
    private Object deleteReferralAttachments(Call c) throws Exception {
        JsonArray list = bodyArray(c);
        if (list.size() == 0) return Call.fail("附件为空");
        synchronized (c.store()) {
            for (JsonElement e : list) {
                JsonObject a = e.getAsJsonObject();
                JsonObject row = c.store().find("referrals", "referralId", Store.text(a, "referralId"));
                if (row == null) return Call.fail("转诊不存在");
                JsonArray kept = new JsonArray();
                for (JsonElement old : row.getAsJsonArray("attachments")) {
                    if (!String.valueOf(Store.text(a, "attachmentUrl")).equals(Store.text(old.getAsJsonObject(), "attachmentUrl"))) kept.add(old);
                }
                row.add("attachments", kept);
            }
        }
        return Call.ok(null);
    }

    /** {referralId, userId, referralOpinion, state}: a member's opinion; the state moves on. */
    private Object uploadOpinion(Call c) throws Exception {
        JsonObject row = c.store().find("referrals", "referralId", c.param("referralId"));
        if (row == null) return Call.fail("转诊不存在");
        String userId = c.param("userId");
        if (!String.valueOf(userId).equals(Store.text(row, "applyUserId")) && member(row, userId) == null) {
            return Call.fail("不是该转诊的成员");
        }
        if (blank(c.param("referralOpinion"))) return Call.fail("转诊意见为空");
        synchronized (c.store()) {
            JsonObject opinion = new JsonObject();
            opinion.addProperty("userId", userId);
            opinion.addProperty("referralOpinion", c.param("referralOpinion"));
            opinion.addProperty("opinionTime", now());
            row.getAsJsonArray("opinions").add(opinion);
            if (!blank(c.param("state"))) row.addProperty("state", c.param("state"));
        }
        return Call.ok(null);
    }

    private Object referralList(Call c, java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : snapshot(c, "referrals")) {
            if (!"0".equals(Store.text(row, "state")) && keep.test(row)) out.add(referralBean(row));
        }
        out.sort((a, b) -> text(b, "applyTime", "").compareTo(text(a, "applyTime", "")));
        return Call.ok(page(out, c));
    }

    /** The referrals a user created ("create") or is invited to ("invited"). */
    private Object userReferrals(Call c) {
        String userId = c.path("userId");
        boolean created = "create".equals(c.path("model"));
        return referralList(c, row -> created ? userId.equals(Store.text(row, "applyUserId"))
                : !userId.equals(Store.text(row, "applyUserId")) && member(row, userId) != null);
    }

    private Object patientReferrals(Call c) {
        String sno = c.path("patientSno");
        String org = c.path("orgCode");
        return referralList(c, row -> sno.equals(Store.text(row, "patientSno"))
                && (blank(org) || org.equals(Store.text(row, "patientOrgCode")) || org.equals(Store.text(row, "applyOrgCode"))));
    }

    /** The referrals of a medical record (its id is the record's patientSno). */
    private Object medicalReferrals(Call c) {
        String id = c.path("id");
        return referralList(c, row -> id.equals(Store.text(row, "patientSno")));
    }

    // ---- centres, experts, internet hospitals, usages ---------------------------------------------------------

    /** The consultation centres open to a hospital's doctors (a centre without servedOrgs is open to all). */
    private Object expertLabels(Call c) {
        String org = c.path("orgCode");
        JsonArray out = new JsonArray();
        for (JsonObject row : snapshot(c, "expertLabels")) {
            JsonElement served = row.get("servedOrgs");
            boolean open = served == null || !served.isJsonArray() || served.getAsJsonArray().size() == 0;
            if (!open) {
                for (JsonElement s : served.getAsJsonArray()) if (s.getAsString().equals(org)) open = true;
            }
            if (!open) continue;
            JsonObject bean = copy(row);
            bean.remove("servedOrgs");
            out.add(bean);
        }
        return Call.ok(out);
    }

    private Object centreExperts(Call c) {
        String labelId = c.path("labelId");
        JsonObject label = c.store().find("expertLabels", "id", labelId);
        if (label == null) return Call.fail("会诊中心不存在");
        JsonArray out = new JsonArray();
        for (JsonObject row : c.store().findAll("centreExperts", "labelId", labelId)) {
            JsonObject bean = copy(row);
            bean.remove("labelId");
            bean.addProperty("orgCode", Store.text(label, "orgCode"));
            bean.addProperty("orgName", Store.text(label, "orgName"));
            out.add(bean);
        }
        return Call.ok(out);
    }

    /** Internet hospitals whose name holds the text. */
    private Object searchNetHospitals(Call c) {
        String name = c.path("name");
        if (blank(name)) return Call.fail("请输入医院名称");
        JsonArray out = new JsonArray();
        for (JsonObject row : snapshot(c, "netHospitals")) {
            if (text(row, "hospitalName", "").contains(name.trim())) out.add(copy(row));
        }
        return Call.ok(out);
    }

    /** The usages (orders.json's orderUsages) as the consultation advice reads them. */
    private Object adviceUsages(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject u : snapshot(c, "orderUsages")) {
            JsonObject bean = new JsonObject();
            bean.addProperty("usageDescription", Store.text(u, "name"));
            out.add(bean);
        }
        return Call.ok(out);
    }

    // ---- remote ward rounds ----------------------------------------------------------------------------------

    /** {orgCode, patientSno, officeId, userId, attachments, content, name, state}: a note needs text or attachments. */
    private Object createRemoteRound(Call c) throws Exception {
        JsonObject body = c.json();
        if (blank(Store.text(body, "orgCode")) || blank(Store.text(body, "patientSno"))) return Call.fail("病人信息为空");
        if (blank(Store.text(body, "userId"))) return Call.fail("查房医生为空");
        JsonArray attachments = body.has("attachments") && body.get("attachments").isJsonArray()
                ? body.getAsJsonArray("attachments") : new JsonArray();
        if (blank(Store.text(body, "content")) && attachments.size() == 0) return Call.fail("请添加远程查房信息");
        JsonObject row = new JsonObject();
        row.addProperty("remoteRoundId", "RR" + c.store().newId());
        put(row, body, "orgCode", "patientSno", "officeId", "userId", "content", "name", "state");
        row.add("remoteRoundAttachments", attachments);
        row.addProperty("createDate", now());
        c.store().insert("remoteRounds", row);
        return Call.ok(null);
    }

    /** A patient's remote rounds, newest first. */
    private Object remoteRounds(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : snapshot(c, "remoteRounds")) {
            if (c.path("orgCode").equals(Store.text(row, "orgCode")) && c.path("patientSno").equals(Store.text(row, "patientSno"))) {
                out.add(copy(row));
            }
        }
        out.sort((a, b) -> text(b, "createDate", "").compareTo(text(a, "createDate", "")));
        return Call.ok(array(out));
    }

    /** {remoteRoundId, userId}: only its writer deletes a round. */
    private Object deleteRemoteRound(Call c) throws Exception {
        String id = c.param("remoteRoundId");
        JsonObject row = c.store().find("remoteRounds", "remoteRoundId", id);
        if (row == null) return Call.fail("查房记录不存在");
        if (!String.valueOf(c.param("userId")).equals(Store.text(row, "userId"))) return Call.fail("只能删除自己的查房记录");
        c.store().delete("remoteRounds", "remoteRoundId", id);
        return Call.ok(null);
    }

    // ---- academic posts --------------------------------------------------------------------------------------

    /** A hospital's posts with their comments, likes and whether the signed-in user likes each. */
    private Object academics(Call c) {
        String user = null;
        String[] token = c.store().tokens.lookup(c.header(Store.MASTER_HEADER));
        if (token != null) user = token[0];
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : snapshot(c, "academics")) {
            if (!c.path("hospCode").equals(Store.text(row, "patientOrgCode"))) continue;
            JsonObject bean = copy(row);
            String id = Store.text(row, "id");
            JsonArray comments = new JsonArray();
            for (JsonObject comment : c.store().findAll("academicComments", "academicId", id)) comments.add(copy(comment));
            bean.add("academicComments", comments);
            List<JsonObject> likes = c.store().findAll("academicLikes", "academicId", id);
            bean.addProperty("likes", String.valueOf(likes.size()));
            boolean mine = false;
            for (JsonObject like : likes) if (user != null && user.equals(Store.text(like, "userId"))) mine = true;
            bean.addProperty("isLike", mine ? "1" : "0");
            out.add(bean);
        }
        out.sort((a, b) -> text(b, "createTime", "").compareTo(text(a, "createTime", "")));
        return Call.ok(page(out, c));
    }

    /** {academicId, name, userId, content, parentName, parentUserId}. */
    private Object academicComment(Call c) throws Exception {
        JsonObject body = c.json();
        if (c.store().find("academics", "id", Store.text(body, "academicId")) == null) return Call.fail("学术圈不存在");
        if (blank(Store.text(body, "content"))) return Call.fail("评论内容为空");
        JsonObject row = new JsonObject();
        put(row, body, "academicId", "name", "userId", "content", "parentName", "parentUserId");
        row.addProperty("createTime", now());
        c.store().insert("academicComments", row);
        return Call.ok(null);
    }

    /** {academicId, userId}: likes or takes the like back -> {isLike, likes}. */
    private Object academicLike(Call c) throws Exception {
        String id = c.param("academicId");
        String userId = c.param("userId");
        if (c.store().find("academics", "id", id) == null) return Call.fail("学术圈不存在");
        if (blank(userId)) return Call.fail("用户为空");
        boolean liked;
        int count;
        synchronized (c.store()) {
            liked = !c.store().table("academicLikes").removeIf(l -> id.equals(Store.text(l, "academicId")) && userId.equals(Store.text(l, "userId")));
            if (liked) {
                JsonObject like = new JsonObject();
                like.addProperty("academicId", id);
                like.addProperty("userId", userId);
                c.store().insert("academicLikes", like);
            }
            count = c.store().findAll("academicLikes", "academicId", id).size();
        }
        JsonObject data = new JsonObject();
        data.addProperty("isLike", liked ? "1" : "0");
        data.addProperty("likes", String.valueOf(count));
        return Call.ok(data);
    }

    // ---- hospital web service --------------------------------------------------------------------------------

    private static JsonObject webService(String statusCode, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("statusCode", statusCode);
        out.addProperty("data", data == null ? "" : data instanceof String ? (String) data : Call.tree(data).toString());
        return out;
    }

    /** getAllPaper(): the IT news, newest first. */
    private Object itPapers(Call c) {
        List<JsonObject> out = snapshot(c, "itPapers");
        out.sort((a, b) -> text(b, "paperDate", "").compareTo(text(a, "paperDate", "")));
        return webService("0", array(out));
    }

    /** selectAllDataAccount(userId): each hospital the user holds a data account in, with its account. */
    private Object dataAccountHospitals(Call c) throws Exception {
        String userId = c.param("userId");
        if (blank(userId)) return webService("2001", "");
        JsonArray out = new JsonArray();
        for (JsonObject account : c.store().findAll("dataAccounts", "userId", userId)) {
            JsonObject org = c.store().find("orgs", "orgCode", Store.text(account, "orgCode"));
            JsonObject info = new JsonObject();
            info.addProperty("orgCode", Store.text(account, "orgCode"));
            info.addProperty("orgName", org == null ? Store.text(account, "orgCode") : Store.text(org, "orgName"));
            JsonObject config = org != null && org.has("organizationConfig") ? org.getAsJsonObject("organizationConfig") : null;
            info.addProperty("cdrIP", config == null ? "" : text(config, "cdsIp", ""));
            info.addProperty("cdrPort", config == null ? 0 : Integer.parseInt(text(config, "cdsPort", "0")));
            info.addProperty("isSelected", "0");
            JsonObject item = new JsonObject();
            item.addProperty("orgInfo", info.toString());
            item.addProperty("dataAccount", Store.text(account, "dataAccount"));
            item.addProperty("dataToken", Store.text(account, "dataToken"));
            out.add(item);
        }
        return webService(out.size() == 0 ? "2031" : "0", out);
    }

    // ---- hospital data service: stored procedures --------------------------------------------------------------

    /** Rows as the procedures' XML; the fields named in leaveOut and lower-case fields stay out. */
    private static String records(List<JsonObject> rows, String... leaveOut) {
        StringBuilder xml = new StringBuilder("<root>");
        for (JsonObject row : rows) {
            xml.append("<record>");
            for (java.util.Map.Entry<String, JsonElement> f : row.entrySet()) {
                if (java.util.Arrays.asList(leaveOut).contains(f.getKey()) || !f.getKey().matches("[A-Z][A-Z0-9_]*")) continue;
                String value = f.getValue().isJsonNull() ? "" : f.getValue().getAsString();
                xml.append('<').append(f.getKey()).append('>').append(escape(value)).append("</").append(f.getKey()).append('>');
            }
            xml.append("</record>");
        }
        return xml.append("</root>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The rows whose name, input code or code holds KEYWORD (all when it is blank). */
    private static String keywordRecords(Call c, String table, String name, String inputCode, String code) throws Exception {
        String keyword = c.param("KEYWORD");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : snapshot(c, table)) {
            if (blank(keyword) || text(row, name, "").contains(keyword) || text(row, inputCode, "").toUpperCase(Locale.ROOT)
                    .contains(keyword.toUpperCase(Locale.ROOT)) || text(row, code, "").equalsIgnoreCase(keyword)) {
                out.add(row);
            }
        }
        return records(out);
    }

    /** PATIENT_SNO -> the patient's current diagnosis (DIAGNAME). */
    private Object patientDiagnosis(Call c) throws Exception {
        List<JsonObject> rows = c.store().findAll("patientDiagnoses", "PATIENT_SNO", c.param("PATIENT_SNO"));
        return records(rows, "PATIENT_SNO");
    }

    /** CLASS_CODE, ITEM_CODE -> the item (orders.json's cdsNonDrugs) with its appointment type (MTTYPECODE). */
    private Object nonDrugInfo(Call c) throws Exception {
        String itemCode = c.param("ITEM_CODE");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : c.store().findAll("cdsNonDrugs", "ITEM_CODE", itemCode)) {
            String cls = c.param("CLASS_CODE");
            if (!blank(cls) && !cls.equals(Store.text(item, "ITEM_CLASS"))) continue;
            JsonObject row = copy(item);
            JsonObject type = c.store().find("checkAppointTypes", "ITEM_CODE", itemCode);
            if (type != null) {
                row.addProperty("MTTYPECODE", Store.text(type, "MTTYPECODE"));
                row.addProperty("MTTYPENAME", Store.text(type, "MTTYPENAME"));
            }
            out.add(row);
        }
        return records(out);
    }

    /**
     * FEE_CODE, APPOINTMENT_CODE, BEGIN_DATE, END_DATE -> the slots of that appointment type on the working days of
     * the range (shiftTemplates: one per half day), less the bookings already made.
     */
    private Object scheduledShifts(Call c) throws Exception {
        String type = c.param("APPOINTMENT_CODE");
        List<JsonObject> templates = c.store().findAll("shiftTemplates", "TYPE_CODE", type);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date begin = parseDay(c.param("BEGIN_DATE"), new Date());
        Calendar end = Calendar.getInstance();
        end.setTime(parseDay(c.param("END_DATE"), begin));
        Calendar cal = Calendar.getInstance();
        cal.setTime(begin);
        List<JsonObject> out = new ArrayList<>();
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        for (int i = 0; i < 92 && !cal.after(end); i++, cal.add(Calendar.DAY_OF_MONTH, 1)) {
            int dow = cal.get(Calendar.DAY_OF_WEEK);
            if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) continue;
            String date = day.format(cal.getTime());
            for (JsonObject t : templates) {
                JsonObject row = copy(t);
                String id = date.replace("-", "") + text(t, "TIME_NO", "1") + type;
                row.addProperty("ID", id);
                row.addProperty("SEE_DATE", date);
                row.addProperty("WEEK", weeks[dow - 1]);
                row.addProperty("BEGIN_TIME", date + " " + text(t, "startTime", "08:00:00"));
                row.addProperty("END_TIME", date + " " + text(t, "endTime", "12:00:00"));
                row.addProperty("BOOK_NUM", String.valueOf(bookedOn(c, id)));
                out.add(row);
            }
        }
        return records(out);
    }

    /** The bookings of a slot not cancelled. */
    private static int bookedOn(Call c, String shiftId) {
        int n = 0;
        for (JsonObject b : c.store().findAll("checkBookings", "shiftId", shiftId)) {
            if (!"0".equals(Store.text(b.getAsJsonObject("record"), "cancle_flag"))) n++;
        }
        return n;
    }

    private static Date parseDay(String s, Date orElse) {
        if (blank(s)) return orElse;
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(s.trim());
        } catch (Exception e) {
            return orElse;
        }
    }

    /** MT_CODE -> the departments (AUTHORITY, comma-separated) that carry out that appointment type. */
    private Object execDepts(Call c) throws Exception {
        JsonObject row = c.store().find("execDepts", "MT_CODE", c.param("MT_CODE"));
        return "<root><record><AUTHORITY>" + (row == null ? "" : escape(text(row, "AUTHORITY", ""))) + "</AUTHORITY></record></root>";
    }

    // ---- doctor-advice service --------------------------------------------------------------------------------

    /** A patient's exam orders (checkOrders), each with its booking (checkBookings) when it has one. */
    private Object checkOrders(Call c) {
        String sno = c.path("patientSno");
        JsonArray out = new JsonArray();
        for (JsonObject order : c.store().findAll("checkOrders", "patientSno", sno)) {
            JsonObject item = new JsonObject();
            JsonObject detail = order.getAsJsonObject("metOrdRecipeDetail");
            item.add("metOrdRecipeDetail", copy(detail));
            JsonObject booking = null;
            for (JsonObject b : c.store().findAll("checkBookings", "clinic_code", sno)) {
                if (String.valueOf(Store.text(detail, "item_code")).equals(Store.text(b.getAsJsonObject("record"), "item_code"))) booking = b;
            }
            if (booking != null) {
                item.add("finOprOrderRecord", copy(booking.getAsJsonObject("record")));
                if (booking.has("log")) item.add("metOprApplyFromLog", copy(booking.getAsJsonObject("log")));
            }
            out.add(item);
        }
        return adviceOk(out);
    }

    /** ApplyCheckOrder {finOprOrderRecord, metOprApplyFromLog}: books the slot, unless full or already booked. */
    private Object bookCheck(Call c) throws Exception {
        JsonObject body = c.json();
        JsonObject record = body.has("finOprOrderRecord") ? body.getAsJsonObject("finOprOrderRecord") : null;
        if (record == null) return adviceFail("预约信息为空");
        String sno = Store.text(record, "clinic_code");
        String item = Store.text(record, "item_code");
        if (blank(sno) || blank(item)) return adviceFail("预约信息不完整");
        if (blank(Store.text(record, "begin_time"))) return adviceFail("请选择预约时间");
        synchronized (c.store()) {
            for (JsonObject b : c.store().findAll("checkBookings", "clinic_code", sno)) {
                JsonObject old = b.getAsJsonObject("record");
                if (item.equals(Store.text(old, "item_code")) && !"0".equals(Store.text(old, "cancle_flag"))) {
                    return adviceFail("此检查已经预约");
                }
            }
            String shiftId = Store.text(record, "arrange_id");
            JsonObject template = c.store().find("shiftTemplates", "TYPE_CODE", Store.text(record, "type_code"));
            int limit = template == null ? 0 : Integer.parseInt(text(template, "BOOK_LMT", "0"));
            if (blank(shiftId)) return adviceFail("请选择预约时间");
            if (limit > 0 && bookedOn(c, shiftId) >= limit) return adviceFail("该时段已约满");
            JsonObject booking = new JsonObject();
            booking.addProperty("clinic_code", sno);
            booking.addProperty("shiftId", shiftId);
            JsonObject stored = copy(record);
            stored.addProperty("cancle_flag", "1");
            booking.add("record", stored);
            if (body.has("metOprApplyFromLog")) booking.add("log", body.get("metOprApplyFromLog"));
            c.store().insert("checkBookings", booking);
        }
        return adviceOk(null);
    }

    /** ApplyCheckOrder: the booking of that patient's item is cancelled. */
    private Object cancelCheck(Call c) throws Exception {
        JsonObject body = c.json();
        JsonObject record = body.has("finOprOrderRecord") ? body.getAsJsonObject("finOprOrderRecord") : null;
        if (record == null) return adviceFail("预约信息为空");
        synchronized (c.store()) {
            for (JsonObject b : c.store().findAll("checkBookings", "clinic_code", Store.text(record, "clinic_code"))) {
                JsonObject old = b.getAsJsonObject("record");
                if (String.valueOf(Store.text(record, "item_code")).equals(Store.text(old, "item_code")) && !"0".equals(Store.text(old, "cancle_flag"))) {
                    old.addProperty("cancle_flag", "0");
                    old.addProperty("cancel_date", Store.text(record, "cancel_date"));
                    return adviceOk(null);
                }
            }
        }
        return adviceFail("没有可取消的预约");
    }

    /**
     * SurgicalApplicationOrder: the application (metOpsApply) with its surgery items and pre-op diagnoses; it needs
     * a main diagnosis, a main surgery item, a surgeon and an anaesthesia type.
     */
    private Object applySurgery(Call c) throws Exception {
        JsonObject body = c.json();
        JsonObject apply = findObject(body, "metOpsApply");
        if (apply == null) return adviceFail("手术申请单为空");
        if (blank(Store.text(apply, "ops_docd"))) return adviceFail("请选择手术医生");
        if (blank(Store.text(apply, "anes_type"))) return adviceFail("请选择麻醉方式");
        JsonArray items = findArray(body, "metOpsOperationItem");
        JsonArray diagnoses = findArray(body, "metComDiagnose");
        if (!hasMain(items)) return adviceFail("请填写手术名称");
        if (!hasMain(diagnoses)) return adviceFail("请填写术前诊断");
        JsonObject row = copy(body);
        row.addProperty("applicationId", "S" + c.store().newId());
        row.addProperty("receivedTime", now());
        c.store().insert("surgeryApplications", row);
        return adviceOk(null);
    }

    /** The first object field of the body whose name ends with one of the names (any case). */
    private static JsonObject findObject(JsonObject body, String... names) {
        for (java.util.Map.Entry<String, JsonElement> e : body.entrySet()) {
            for (String n : names) {
                if (e.getKey().equalsIgnoreCase(n) && e.getValue().isJsonObject()) return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray findArray(JsonObject body, String... names) {
        for (java.util.Map.Entry<String, JsonElement> e : body.entrySet()) {
            for (String n : names) {
                if (e.getKey().equalsIgnoreCase(n) && e.getValue().isJsonArray()) return e.getValue().getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    private static boolean hasMain(JsonArray rows) {
        for (JsonElement e : rows) {
            if (e.isJsonObject() && "1".equals(Store.text(e.getAsJsonObject(), "main_flag"))) return true;
        }
        return false;
    }

    // ---- hospital and api hosts ------------------------------------------------------------------------------

    private static final String[] AUDIT = {"NO_AUDIT", "PASSED", "REJECTED"};
    private static final String[] EXEC = {"NO_START", "ONGOING", "ENDED"};

    private static boolean statusIn(JsonObject body, String field, String[] names, Integer value) {
        JsonElement wanted = body.get(field);
        if (wanted == null || !wanted.isJsonArray()) return true;
        for (JsonElement w : wanted.getAsJsonArray()) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(w.getAsString()) && value != null && value == i * 10) return true;
            }
        }
        return false;
    }

    /** {doctorId, auditStatuses, execStatuses, page: {number from 0, size}} -> {content, totalElements}. */
    private Object visitAppointments(Call c) throws Exception {
        JsonObject body = c.json();
        String doctorId = Store.text(body, "doctorId");
        if (blank(doctorId)) return Call.refuse(1, "医生ID为空");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject row : snapshot(c, "visitAppointments")) {
            JsonObject rec = row.getAsJsonObject("appointRec");
            if (!doctorId.equals(Store.text(rec, "doctorId"))) continue;
            Integer audit = rec.get("auditStatus").getAsInt();
            Integer exec = rec.get("execStatus").getAsInt();
            if (statusIn(body, "auditStatuses", AUDIT, audit) && statusIn(body, "execStatuses", EXEC, exec)) all.add(copy(row));
        }
        all.sort((a, b) -> text(b.getAsJsonObject("appointRec"), "createTime", "")
                .compareTo(text(a.getAsJsonObject("appointRec"), "createTime", "")));
        JsonObject page = body.has("page") ? body.getAsJsonObject("page") : new JsonObject();
        int number = page.has("number") ? page.get("number").getAsInt() : 0;
        int size = page.has("size") ? Math.max(1, page.get("size").getAsInt()) : 15;
        int from = Math.min(all.size(), Math.max(0, number) * size);
        JsonObject data = new JsonObject();
        data.add("content", array(all.subList(from, Math.min(all.size(), from + size))));
        data.addProperty("totalElements", all.size());
        data.addProperty("number", number);
        data.addProperty("size", size);
        return Call.done(data);
    }

    /** {appointRecNo, pass, explain}: a pending appointment passed (10) or rejected (20, with a reason). */
    private Object auditVisit(Call c) throws Exception {
        JsonObject body = c.json();
        String no = Store.text(body, "appointRecNo");
        boolean pass = body.has("pass") && body.get("pass").getAsBoolean();
        String explain = Store.text(body, "explain");
        if (!pass && blank(explain)) return Call.refuse(1, "请填写驳回原因");
        synchronized (c.store()) {
            for (JsonObject row : c.store().table("visitAppointments")) {
                JsonObject rec = row.getAsJsonObject("appointRec");
                if (!String.valueOf(no).equals(Store.text(rec, "appointRecNo"))) continue;
                if (rec.get("auditStatus").getAsInt() != 0) return Call.refuse(1, "该预约已审核");
                rec.addProperty("auditStatus", pass ? 10 : 20);
                rec.addProperty("auditTime", now());
                rec.addProperty("auditExplain", explain == null ? "" : explain);
                return Call.done(null);
            }
        }
        return Call.refuse(1, "预约不存在");
    }

    /** A doctor's public profile: {info, pandect, visitDepartmentList} from the doctors table. */
    private Object doctorDetail(Call c) {
        JsonObject doctor = c.store().find("doctors", "doctorId", c.path("doctorId"));
        if (doctor == null) return Call.refuse(1, "医生不存在");
        JsonObject data = new JsonObject();
        data.add("info", copy(doctor));
        JsonObject pandect = c.store().find("doctorPandects", "doctorId", c.path("doctorId"));
        if (pandect != null) data.add("pandect", copy(pandect));
        JsonArray departments = new JsonArray();
        for (JsonObject d : c.store().findAll("visitDepartments", "doctorId", c.path("doctorId"))) departments.add(copy(d));
        data.add("visitDepartmentList", departments);
        return Call.done(data);
    }

    /** The teams a doctor belongs to, with their members' profiles. */
    private Object doctorTeams(Call c) {
        String doctorId = c.path("doctorId");
        JsonArray out = new JsonArray();
        for (JsonObject team : snapshot(c, "doctorTeams")) {
            JsonArray ids = team.getAsJsonArray("doctorIds");
            boolean in = false;
            for (JsonElement id : ids) if (id.getAsString().equals(doctorId)) in = true;
            if (!in) continue;
            JsonObject info = new JsonObject();
            JsonObject combination = copy(team);
            combination.remove("doctorIds");
            combination.remove("teamVisits");
            info.add("combination", combination);
            JsonArray doctors = new JsonArray();
            for (JsonElement id : ids) {
                JsonObject d = c.store().find("doctors", "doctorId", id.getAsString());
                if (d == null) continue;
                JsonObject userInfo = new JsonObject();
                userInfo.add("info", copy(d));
                doctors.add(userInfo);
            }
            info.add("doctorInfoList", doctors);
            JsonObject department = new JsonObject();
            department.addProperty("departmentName", Store.text(team, "departmentName"));
            info.add("department", department);
            info.add("teamVisits", team.get("teamVisits"));
            out.add(info);
        }
        return Call.done(out);
    }

    /** A team's (or a member's) QR code: a PNG of the team's page address, as Base64 ("stream"). */
    private Object teamQrCode(Call c, String doctorId) throws Exception {
        JsonObject team = c.store().find("doctorTeams", "id", c.path("teamId"));
        if (team == null) return Call.refuse(1, "团队不存在");
        if (doctorId != null) {
            boolean in = false;
            for (JsonElement id : team.getAsJsonArray("doctorIds")) if (id.getAsString().equals(doctorId)) in = true;
            if (!in) return Call.refuse(1, "不是该团队的成员");
        }
        String content = "https://app.example/team/" + c.path("hospitalId") + "/" + c.path("teamId")
                + (doctorId == null ? "" : "/" + doctorId);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject data = new JsonObject();
        data.addProperty("type", "stream");
        data.addProperty("data", Base64.getEncoder().encodeToString(png.toByteArray()));
        return Call.done(data);
    }

    /** {orgCode}: the organisation's follow-up questionnaires (questionnaires, by template_org_code). */
    private Object questionnaires(Call c) throws Exception {
        String orgCode = Store.text(c.json(), "orgCode");
        if (blank(orgCode)) return Call.refuse(1, "机构编码为空");
        return Call.done(array(c.store().findAll("questionnaires", "template_org_code", orgCode)));
    }

    /** {consultingRoomNo, title, url}: the follow-up form sent into the room (the room must exist). */
    private Object sendQuestionnaire(Call c) throws Exception {
        JsonObject body = c.json();
        String roomNo = Store.text(body, "consultingRoomNo");
        if (ChatHandler.findRoom(c.store(), "consultingRoomNo", roomNo) == null) return Call.refuse(1, "诊室不存在");
        if (blank(Store.text(body, "url"))) return Call.refuse(1, "问卷地址为空");
        JsonObject row = copy(body);
        row.addProperty("sendTime", now());
        c.store().insert("roomTemplateMessages", row);
        return Call.done(null);
    }
}
