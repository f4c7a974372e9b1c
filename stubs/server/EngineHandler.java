package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Part of the stand-in server (see StandInServer): the endpoints of the engines' and tools' calls and the
 * pages no screen hosts. Seed: seed/engine.json (consultations with their members; subAccounts: a main
 * doctor's sub-doctors; unions: the medical-union members; partners: a user's partner hospitals; treatments:
 * partner-clinic visits; cockpits: the dean's-cockpit page per hospital). It reads signin.json's doctors,
 * hospitals, departments and patients and patients.json's orgs and dataAccounts. {v} is the app server's version
 * segment.
 */
final class EngineHandler implements StandInServer.Part {

    @Override
    public void routes(StandInServer.Router r) {
        // consultations (ConsultationService)
        r.post("/{v}/consultation/isAccept", this::accept);
        r.post("/{v}/consultation/signed", this::sign);
        r.post("/{v}/consultation/gradeCreate", this::gradeCreate);
        r.post("/{v}/consultation/gradeMember/{userId}", this::gradeMembers);
        r.get("/{v}/consultation/getConsultation/{userId}/{condition}/{page}/{size}", this::consultations);
        r.get("/{v}/consultation/getPatientConsultation/{userId}/{patientId}/{page}/{size}", this::patientConsultations);
        r.get("/{v}/consultation/getMedicalConsultation/{userId}/{page}/{size}", this::myConsultations);
        r.post("/order/unifiedorderByScan", this::payOrder);
        // nurse's location on a home visit (LocationUploader)
        r.post("/v2/appointNurse/recordNurseLocation", this::nurseLocation);
        // OSS credentials (OssClientProvider)
        r.get("/oss/getSecurityToken", this::ossToken);
        // partner hospitals and a hospital's colleagues (HospitalEngineImpl)
        r.post("/{v}/users/getOrgContactList", this::orgContacts);
        r.post("/{v}/users/getOrgCodeContacts", this::orgColleagues);
        // find a doctor (FindDoctorFragment, SelectDoctorActivity and its dialogs)
        r.post("/department/all/{orgCode}", this::departments);
        r.post("/doctor/searchDoctor", this::searchDoctors);
        r.post("/doctor/searchDoctorListNew", this::searchDoctorsPaged);
        r.post("/position/all", this::positions);
        // consulting-room dialogs
        r.post("/doctorSubAccount/getMainAccountSubs/{doctorId}", this::subDoctors);
        r.post("/proxy/partnerServer/partnersite/patient/getInpatientBaseInfo", c -> gatewayPatients(c, true));
        r.post("/proxy/partnerServer/partnersite/patient/getOutPatientBaseInfo", c -> gatewayPatients(c, false));
        r.post("/v2/consultingRoom/createDoctorToPatientRoom", this::createRoom);
        r.post("/thirdparty/partnerclinic/inquiry/add", this::partnerInquiry);
        // medical union (AcademicManager.fetchUnionList) and the dean's cockpit (FoundToolFragment)
        r.any("/videoList/union.json", c -> Call.ok(array(rows(c, "unions"))));
        r.post("/deanCockpit/mainPage", this::cockpit);
        r.get("/deanCockpit/page", this::cockpitPage);
    }

    private static List<JsonObject> rows(Call c, String table) {
        synchronized (c.store()) {
            return new ArrayList<>(c.store().table(table));
        }
    }

    /** A copy of a row, so the answer can change without touching the store. */
    private static JsonObject copy(JsonObject row) {
        return new JsonParser().parse(row.toString()).getAsJsonObject();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static JsonObject member(JsonObject consultation, String userId) {
        if (consultation == null || !consultation.has("members")) return null;
        for (JsonElement m : consultation.getAsJsonArray("members")) {
            if (userId != null && userId.equals(Store.text(m.getAsJsonObject(), "userId"))) return m.getAsJsonObject();
        }
        return null;
    }

    /** A member accepts ("1") or refuses ("0", with a reason) an invitation. */
    private Object accept(Call c) throws Exception {
        JsonObject consultation = c.store().find("consultations", "consultationId", c.param("conId"));
        if (consultation == null) return Call.fail("会诊不存在");
        synchronized (c.store()) {
            JsonObject m = member(consultation, c.param("userId"));
            if (m == null) return Call.fail("不是该会诊的成员");
            m.addProperty("isAccept", c.param("isAccept"));
            m.addProperty("refuseReason", c.param("refuseReason"));
        }
        return Call.ok(null);
    }

    /** A member signs the consultation (the applicant too: isCreated "1"). */
    private Object sign(Call c) throws Exception {
        JsonObject consultation = c.store().find("consultations", "consultationId", c.param("consultationId"));
        if (consultation == null) return Call.fail("会诊不存在");
        synchronized (c.store()) {
            JsonObject m = member(consultation, c.param("userId"));
            if (m == null) return Call.fail("不是该会诊的成员");
            m.addProperty("isSigned", "1");
            m.addProperty("signTime", c.param("signTime"));
        }
        return Call.ok(null);
    }

    private static void storeGrade(Call c, String gradedBy, JsonObject grade) {
        JsonObject row = new JsonObject();
        row.addProperty("gradedBy", gradedBy);
        row.addProperty("userId", Store.text(grade, "userId"));
        row.addProperty("score", Store.text(grade, "score"));
        row.addProperty("time", now());
        c.store().insert("grades", row);
    }

    /** The applicant's grade of a member. */
    private Object gradeCreate(Call c) throws Exception {
        JsonObject grade = c.json();
        if (Store.text(grade, "userId") == null || Store.text(grade, "score") == null) return Call.fail("评分不完整");
        storeGrade(c, null, grade);
        return Call.ok(null);
    }

    /** A member's grades of the others (a JSON list of {userId, score}). */
    private Object gradeMembers(Call c) throws Exception {
        JsonElement body = new JsonParser().parse(c.readBody());
        if (!body.isJsonArray() || body.getAsJsonArray().size() == 0) return Call.fail("评分不完整");
        for (JsonElement g : body.getAsJsonArray()) {
            storeGrade(c, c.path("userId"), g.getAsJsonObject());
        }
        return Call.ok(null);
    }

    /** Rows as a JSON array (Call.tree takes no JsonElements inside Lists). */
    private static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(row);
        return out;
    }

    private static JsonArray page(List<JsonObject> all, Call c) {
        int page = Integer.parseInt(c.path("page"));
        int size = Integer.parseInt(c.path("size"));
        int from = Math.min(all.size(), Math.max(0, page) * size);
        return array(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The consultations a doctor created ("create") or is invited to ("invited"), newest first. */
    private Object consultations(Call c) {
        String userId = c.path("userId");
        boolean created = "create".equals(c.path("condition"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(c, "consultations")) {
            boolean mine = userId.equals(Store.text(row, "userId"));
            if (created ? mine : !mine && member(row, userId) != null) out.add(row);
        }
        out.sort((a, b) -> String.valueOf(Store.text(b, "applyTime")).compareTo(String.valueOf(Store.text(a, "applyTime"))));
        return Call.ok(page(out, c));
    }

    /** A patient's consultations that the doctor takes part in. */
    private Object patientConsultations(Call c) {
        String userId = c.path("userId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(c, "consultations")) {
            if (c.path("patientId").equals(Store.text(row, "patientSno"))
                    && (userId.equals(Store.text(row, "userId")) || member(row, userId) != null)) out.add(row);
        }
        return Call.ok(page(out, c));
    }

    /** All consultations the doctor takes part in. */
    private Object myConsultations(Call c) {
        String userId = c.path("userId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(c, "consultations")) {
            if (userId.equals(Store.text(row, "userId")) || member(row, userId) != null) out.add(row);
        }
        return Call.ok(page(out, c));
    }

    /**
     * A WeChat scan-to-pay order for a consultation: the QR text to show. No payment can be made here, so
     * the order stays unpaid.
     */
    private Object payOrder(Call c) throws Exception {
        if (c.param("productId") == null || c.param("totalFee") == null) return Call.fail("订单参数不完整");
        JsonObject order = new JsonObject();
        String orderNo = "SO" + c.store().newId();
        order.addProperty("orderNo", orderNo);
        order.addProperty("productId", c.param("productId"));
        order.addProperty("totalFee", c.param("totalFee"));
        order.addProperty("userId", c.param("userId"));
        order.addProperty("paid", false);
        c.store().insert("payOrders", order);
        return Call.ok("weixin://wxpay/bizpayurl?pr=" + orderNo);
    }

    /** The nurse's positions on a home visit, kept by appointment. */
    private Object nurseLocation(Call c) throws Exception {
        JsonObject body = c.json();
        if (!body.has("appointRecId") || !body.has("locationList")) return Call.refuse(1, "参数不完整");
        for (JsonElement l : body.getAsJsonArray("locationList")) {
            JsonObject row = copy(l.getAsJsonObject());
            row.addProperty("appointRecId", Store.text(body, "appointRecId"));
            c.store().insert("nurseLocations", row);
        }
        return Call.done(null);
    }

    /** Short-lived credentials for the file store, new on every call. */
    private Object ossToken(Call c) {
        JsonObject key = new JsonObject();
        // These keys are random strings that no file-store service issued, so a real OSS endpoint
        // rejects any request signed with them; only the fields' shape and a one-hour expiration,
        // in this server's local time, match what the app expects.
        key.addProperty("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        key.addProperty("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        key.addProperty("securityToken", UUID.randomUUID().toString());
        key.addProperty("expiration", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + 3600_000L)));
        return Call.done(key);
    }

    /** A user's partner hospitals: {orgCode, orgName, logoUrl}. */
    private Object orgContacts(Call c) throws Exception {
        String userId = c.param("userId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : rows(c, "partners")) {
            if (userId != null && userId.equals(Store.text(p, "userId"))) {
                JsonObject org = c.store().find("orgs", "orgCode", Store.text(p, "orgCode"));
                JsonObject row = new JsonObject();
                row.addProperty("orgCode", Store.text(p, "orgCode"));
                row.addProperty("orgName", org == null ? Store.text(p, "orgName") : Store.text(org, "orgName"));
                row.addProperty("logoUrl", org == null ? "" : Store.text(org, "logoUrl"));
                out.add(row);
            }
        }
        return Call.ok(array(out));
    }

    /** The colleagues of a hospital (its users). */
    private Object orgColleagues(Call c) throws Exception {
        String orgCode = c.param("orgCode");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : rows(c, "users")) {
            if (orgCode != null && orgCode.equals(Store.text(u, "orgCode"))) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", Store.text(u, "userId"));
                row.addProperty("name", Store.text(u, "name"));
                row.addProperty("deptName", Store.text(u, "departmentName"));
                row.addProperty("orgCode", orgCode);
                row.addProperty("orgName", Store.text(u, "orgName"));
                row.addProperty("gender", Store.text(u, "gender"));
                out.add(row);
            }
        }
        return Call.ok(array(out));
    }

    /** A hospital's departments as the internet clinic lists them. */
    private Object departments(Call c) {
        String orgCode = c.path("orgCode");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : rows(c, "departments")) {
            if ("smsyy".equals(orgCode) || orgCode.equals(Store.text(d, "orgCode"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", Long.parseLong(Store.text(d, "departmentId")));
                row.addProperty("name", Store.text(d, "departmentName"));
                row.addProperty("code", Store.text(d, "departmentCode"));
                row.addProperty("serialNum", Store.text(d, "departmentId"));
                row.addProperty("orgCode", Store.text(d, "orgCode"));
                row.addProperty("superId", 0);
                row.addProperty("haveChild", 0);
                row.addProperty("isEnable", 1);
                out.add(row);
            }
        }
        return Call.done(array(out));
    }

    private static boolean matches(JsonObject doctor, JsonObject filter) {
        String orgCode = Store.text(filter, "orgCode");
        String name = Store.text(filter, "name");
        String position = Store.text(filter, "position");
        String departmentId = Store.text(filter, "departmentId");
        return (orgCode == null || orgCode.equals(Store.text(doctor, "orgCode")))
                && (name == null || name.isEmpty() || String.valueOf(Store.text(doctor, "name")).contains(name))
                && (position == null || position.isEmpty() || "全部".equals(position) || position.equals(Store.text(doctor, "position")))
                && (departmentId == null || departmentId.isEmpty() || departmentId.equals(Store.text(doctor, "departmentId")));
    }

    /** A doctor as the clinic lists him: {info, hospital}. */
    private static JsonObject doctorInfo(Call c, JsonObject doctor) {
        JsonObject out = new JsonObject();
        out.add("info", copy(doctor));
        JsonObject hospital = c.store().find("hospitals", "orgCode", Store.text(doctor, "orgCode"));
        out.add("hospital", hospital == null ? new JsonObject() : copy(hospital));
        return out;
    }

    /** Doctors of a hospital (recommended on the find-a-doctor page). */
    private Object searchDoctors(Call c) throws Exception {
        JsonObject filter = c.json();
        int size = filter.has("size") ? filter.get("size").getAsInt() : 100;
        JsonArray out = new JsonArray();
        for (JsonObject d : rows(c, "doctors")) {
            if (out.size() < size && matches(d, filter)) out.add(doctorInfo(c, d));
        }
        return Call.done(out);
    }

    /** Doctors by the search dialog's conditions, a page at a time: {content, number, size, totalElements}. */
    private Object searchDoctorsPaged(Call c) throws Exception {
        JsonObject body = c.json();
        JsonObject filter = body.has("searchParam") ? body.getAsJsonObject("searchParam") : new JsonObject();
        int number = body.has("number") ? body.get("number").getAsInt() : 0;
        int size = body.has("size") ? body.get("size").getAsInt() : 10;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : rows(c, "doctors")) {
            if (matches(d, filter)) found.add(doctorInfo(c, d));
        }
        JsonArray content = new JsonArray();
        for (int i = number * size; i < Math.min(found.size(), (number + 1) * size); i++) content.add(found.get(i));
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("number", number);
        page.addProperty("size", size);
        page.addProperty("totalElements", found.size());
        return Call.done(page);
    }

    /** The doctors' titles. */
    private Object positions(Call c) {
        List<String> names = new ArrayList<>();
        JsonArray out = new JsonArray();
        for (JsonObject d : rows(c, "doctors")) {
            String p = Store.text(d, "position");
            if (p != null && !names.contains(p)) {
                names.add(p);
                JsonObject row = new JsonObject();
                row.addProperty("name", p);
                out.add(row);
            }
        }
        return Call.done(out);
    }

    /** The sub-doctors of a main doctor's account. */
    private Object subDoctors(Call c) {
        String main = c.path("doctorId");
        JsonArray out = new JsonArray();
        for (JsonObject s : rows(c, "subAccounts")) {
            if (main.equals(Store.text(s, "mainDoctorId"))) {
                JsonObject doctor = c.store().find("doctors", "doctorId", Store.text(s, "doctorId"));
                if (doctor != null) out.add(copy(doctor));
            }
        }
        return Call.done(out);
    }

    /**
     * The partner hospital's patients by name, patient number or ID card: in-patients in the hospital's own
     * field names, out-patients as the app names them; none found is the marker the app looks for.
     */
    private Object gatewayPatients(Call c, boolean inpatients) throws Exception {
        String name = c.param("name");
        String number = c.param("patientId");
        String idCard = c.param("idCard");
        JsonArray out = new JsonArray();
        for (JsonObject p : rows(c, "patients")) {
            boolean hit = (name != null && !name.isEmpty() && String.valueOf(Store.text(p, "patientName")).contains(name))
                    || (number != null && !number.isEmpty() && number.equals(Store.text(p, "patientNo")))
                    || (idCard != null && !idCard.isEmpty() && idCard.equals(Store.text(p, "idCard")));
            if (!hit || inpatients != "2".equals(Store.text(p, "treatType"))) continue;
            JsonObject row = new JsonObject();
            if (inpatients) {
                row.addProperty("patName", Store.text(p, "patientName"));
                row.addProperty("InPatientNo", Store.text(p, "patientNo"));
                row.addProperty("idCard", Store.text(p, "idCard"));
                row.addProperty("phone", Store.text(p, "phone"));
                row.addProperty("patSex", "1".equals(Store.text(p, "gender")) ? "男" : "女");
                row.addProperty("patAge", Store.text(p, "birthday"));
                row.addProperty("baseDose", Store.text(p, "patientId"));
            } else {
                row.addProperty("patientName", Store.text(p, "patientName"));
                row.addProperty("patientSno", Store.text(p, "patientNo"));
                row.addProperty("patientIdCard", Store.text(p, "idCard"));
                row.addProperty("patientTel", Store.text(p, "phone"));
                row.addProperty("patientGender", "1".equals(Store.text(p, "gender")) ? "男" : "女");
                row.addProperty("patientBirthday", Store.text(p, "birthday"));
                row.addProperty("cardNo", Store.text(p, "patientId"));
            }
            out.add(row);
        }
        if (out.size() == 0) out.add(new JsonPrimitive("后台检索无数据"));
        return Call.done(out);
    }

    /** A consulting room a doctor opens with a hospital patient: the room with its doctor and patient card. */
    private Object createRoom(Call c) throws Exception {
        String doctorId = c.param("doctorId");
        JsonObject doctor = c.store().find("doctors", "doctorId", doctorId);
        if (doctor == null || c.param("cardName") == null) return Call.refuse(1, "参数不完整");
        String roomNo = "R" + c.store().newId();
        JsonObject room = new JsonObject();
        room.addProperty("consultingRoomNo", roomNo);
        room.addProperty("doctorId", doctorId);
        room.addProperty("patientId", c.param("patientNo"));
        room.addProperty("groupId", "G" + roomNo);
        room.addProperty("patientSource", c.param("patientSource"));
        JsonObject card = new JsonObject();
        card.addProperty("name", c.param("cardName"));
        card.addProperty("idNumber", c.param("cardNo"));
        card.addProperty("phone", c.param("cardPhone"));
        card.addProperty("patientCardId", c.param("patientNo"));
        card.addProperty("inHospital", "住院".equals(c.param("patientSource")) ? 1 : 0);
        JsonObject bean = new JsonObject();
        bean.add("consultingRoom", room);
        bean.add("doctorInfo", copy(doctor));
        bean.add("patientCard", card);
        c.store().insert("consultingRooms", bean);
        return Call.done(bean);
    }

    /** A partner-clinic visit confirmed by the doctor: an inquiry in a room; answers the room's number. */
    private Object partnerInquiry(Call c) throws Exception {
        JsonObject treatment = c.store().find("treatments", "cureNo", c.param("cureNo"));
        if (treatment == null || c.param("doctorId") == null) return Call.refuse(1, "就诊记录不存在");
        synchronized (c.store()) {
            treatment.addProperty("dealStatus", "1");
            treatment.addProperty("doctorId", c.param("doctorId"));
        }
        return Call.done("R" + c.param("cureNo"));
    }

    /** The dean's cockpit of a hospital: the page to open. */
    private Object cockpit(Call c) throws Exception {
        String orgName = c.param("orgName");
        if (c.param("userId") == null || orgName == null) return Call.fail("参数不完整");
        JsonObject data = new JsonObject();
        data.addProperty("url", "http://" + c.header("Host") + "/deanCockpit/page?orgName="
                + java.net.URLEncoder.encode(orgName, "UTF-8"));
        return Call.ok(data);
    }

    /** The cockpit page: the hospital's figures. */
    private Object cockpitPage(Call c) throws Exception {
        String orgName = c.param("orgName");
        c.replyHeader("Content-Type", "text/html;charset=utf-8");
        StringBuilder html = new StringBuilder("<html><head><meta charset='utf-8'><title>院长驾驶舱</title></head><body><h3>")
                .append(orgName).append("</h3><table>");
        for (JsonObject row : rows(c, "cockpits")) {
            if (orgName != null && orgName.equals(Store.text(row, "orgName"))) {
                html.append("<tr><td>").append(Store.text(row, "label")).append("</td><td>")
                        .append(Store.text(row, "value")).append("</td></tr>");
            }
        }
        return html.append("</table></body></html>").toString();
    }
}
