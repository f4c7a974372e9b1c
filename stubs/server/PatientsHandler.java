package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server (see StandInServer): the endpoints of patients and hospital data. Seed:
 * seed/patients.json (orgs: the hospitals' data-service settings; dataAccounts: doctors' hospital accounts;
 * medicalRecords; clinicRecords: internet-clinic visits, prescriptions, lab and exam reports by kind;
 * reports: the szlh lab and imaging reports; unscrambles). It also stands in for the same-screen server
 * (a line-per-message TCP relay of the experts in one consultation room, started with the handler).
 * {v} is the app server's version segment; hospital-server paths come under the hospital's base path
 * (three or four segments, e.g. /org-a/39992/hospital-a).
 */
final class PatientsHandler implements StandInServer.Part {

    private static final String[] HOSPITAL_BASES = {"/{o}/{p}/{h}", "/{o}/{p}/{h}/{v}"};
    private final SameScreenRelay relay = new SameScreenRelay();

    @Override
    public void routes(StandInServer.Router r) {
        // app server: hospital data accounts
        r.any("/{v}/users/getAllDataAccount", this::allDataAccounts);
        r.any("/{v}/users/getDataAccount", this::dataAccount);
        r.any("/{v}/org/getOrgInfo", this::orgInfo);
        r.any("/{v}/org/searchOrg/{name}", this::searchOrg);
        r.any("/{v}/users/addDataAccount", this::addDataAccount);
        r.any("/{v}/users/updateReadDisclaimer", this::readDisclaimer);
        // app server: record screen
        r.any("/{v}/version/getScreen/{version}", this::sameScreen);
        r.any("/{v}/consultation/saveShortNumber", this::shortNumber);
        // app server: pocket medical records
        r.any("/{v}/medical/createMedical", this::createMedical);
        r.any("/{v}/medical/modifyMedical", this::modifyMedical);
        r.any("/{v}/medical/getMedicalInfo/{medicalId}", this::medicalInfo);
        r.any("/{v}/medical/getMedicalList/{consultationId}", this::medicalList);
        r.any("/{v}/medical/deleteMedical", this::deleteMedical);
        r.any("/{v}/medical/addMedicalAttachment", this::addAttachments);
        r.any("/{v}/medical/deleteMedicalAttachment", this::deleteAttachments);
        // hospital server: the internet clinic's records of a patient
        for (String base : HOSPITAL_BASES) {
            r.any(base + "/patient/getPatientRecords", c -> clinicList(c, "visit"));
            r.any(base + "/recipe/getRecipeInfo3MList", c -> clinicList(c, "recipe"));
            r.any(base + "/recipe/getRecipeInfoListByDate", c -> clinicList(c, "recipe"));
            r.any(base + "/lis/getLisList3M", c -> clinicList(c, "lis"));
            r.any(base + "/lis/getLisListByDate", c -> clinicList(c, "lis"));
            r.any(base + "/pacs/getExamList3M", c -> clinicList(c, "exam"));
            r.any(base + "/pacs/getExamListByDate", c -> clinicList(c, "exam"));
            r.any(base + "/emr/getAllEPRdata", c -> clinicList(c, "epr"));
            r.any(base + "/recipe/getRecipeDetailList", c -> clinicDetails(c, "recipeDetail", "recipeNo"));
            r.any(base + "/lis/getLisDetail", c -> clinicDetails(c, "lisDetail", "sampleId"));
            r.any(base + "/pacs/getExamDetail", this::examDetail);
        }
        // szlh report service
        r.any("/szlh/report/getLisReports", c -> reportPage(c, "lis"));
        r.any("/szlh/report/getRisReports", c -> reportPage(c, "ris"));
        r.any("/szlh/report/getLisReportDetails", c -> reportDetails(c, "lisDetail"));
        r.any("/szlh/report/getRisReportDetails", c -> reportDetails(c, "risDetail"));
        // interpretation of a report or a medication
        r.any("/v2/unscramble/exec", this::unscramble);
        // cloud image (remote reading) web service
        r.soap("UserCloudImageWebService", "addUserCloudImage", this::addCloudImage);
        r.any("/medical/pay/wechatAppCloudImagePay", this::cloudImagePayOrder);
        // help guide of the image viewer
        r.any("/{v}/guide/dicomGuide", this::dicomGuide);
        r.get("/{v}/guide/page/{name}", this::guidePage);
    }

    // ---- hospital data accounts ------------------------------------------------------------------------

    /**
     * A hospital as the app's NewHospitalBean: org and settings, with the user's data account when bound and the
     * patient the account has in focus (an empty object when none).
     */
    private static JsonObject hospital(JsonObject org, JsonObject account) {
        JsonObject h = copy(org);
        h.addProperty("isSelected", false);
        h.add("focusPatient", account != null && account.has("focusPatient") ? account.get("focusPatient") : new JsonObject());
        if (account != null) {
            JsonObject a = copy(account);
            a.remove("orgCode");
            h.add("userDataAccount", a);
        }
        return h;
    }

    /** {userId} -> the hospitals the user has bound a data account at. */
    private Object allDataAccounts(Call c) throws Exception {
        String userId = c.param("userId");
        JsonArray out = new JsonArray();
        synchronized (c.store()) {
            for (JsonObject account : c.store().findAll("dataAccounts", "userId", userId)) {
                JsonObject org = c.store().find("orgs", "orgCode", Store.text(account, "orgCode"));
                if (org != null) out.add(hospital(org, account));
            }
        }
        return Call.ok(out);
    }

    /** {orgCode, userId} -> the hospital with the user's data account (none when not bound). */
    private Object dataAccount(Call c) throws Exception {
        JsonObject org = c.store().find("orgs", "orgCode", c.param("orgCode"));
        if (org == null) return Call.fail("机构不存在");
        return Call.ok(hospital(org, account(c.store(), c.param("userId"), c.param("orgCode"))));
    }

    private Object orgInfo(Call c) throws Exception {
        JsonObject org = c.store().find("orgs", "orgCode", c.param("orgCode"));
        return org == null ? Call.fail("机构不存在") : Call.ok(org);
    }

    /** The hospitals whose name holds the text. */
    private Object searchOrg(Call c) throws Exception {
        String name = c.path("name");
        JsonArray out = new JsonArray();
        synchronized (c.store()) {
            for (JsonObject org : c.store().table("orgs")) {
                String orgName = Store.text(org, "orgName");
                if (name != null && !name.isEmpty() && orgName != null && orgName.contains(name)) out.add(org);
            }
        }
        return Call.ok(out);
    }

    private static JsonObject account(Store store, String userId, String orgCode) {
        synchronized (store) {
            for (JsonObject a : store.findAll("dataAccounts", "userId", userId)) {
                if (orgCode != null && orgCode.equals(Store.text(a, "orgCode"))) return a;
            }
        }
        return null;
    }

    /**
     * Binds (or re-binds, e.g. after a password change) the user's account at a hospital: {userId, orgCode,
     * dataAccount, dataToken: MD5 of the hospital password, name, deptCode, deptName, office, phone, ...}.
     * The account must be one the hospital's data service knows (its hospitalUsers), with that password.
     */
    private Object addDataAccount(Call c) throws Exception {
        String userId = c.param("userId");
        String orgCode = c.param("orgCode");
        String dataAccount = c.param("dataAccount");
        String dataToken = c.param("dataToken");
        if (isBlank(userId) || isBlank(orgCode) || isBlank(dataAccount) || isBlank(dataToken)) {
            return Call.fail("参数不能为空");
        }
        if (c.store().find("orgs", "orgCode", orgCode) == null) return Call.fail("机构不存在");
        JsonObject known = null;
        synchronized (c.store()) {
            for (JsonObject u : c.store().findAll("hospitalUsers", "orgCode", orgCode)) {
                if (dataAccount.equals(Store.text(u, "dataAccount"))) known = u;
            }
        }
        if (known == null || !dataToken.equalsIgnoreCase(Store.text(known, "dataToken"))) {
            return Call.fail("账号或密码错误，请重新关联");
        }
        synchronized (c.store()) {
            for (JsonObject other : c.store().findAll("dataAccounts", "orgCode", orgCode)) {
                if (dataAccount.equals(Store.text(other, "dataAccount")) && !userId.equals(Store.text(other, "userId"))) {
                    return Call.fail("该账号已被其他用户绑定");
                }
            }
            JsonObject a = account(c.store(), userId, orgCode);
            if (a == null) {
                a = new JsonObject();
                a.addProperty("userId", userId);
                a.addProperty("orgCode", orgCode);
                a.addProperty("isReadDisclaimer", "0");
                c.store().insert("dataAccounts", a);
            }
            a.addProperty("dataAccount", dataAccount);
            a.addProperty("dataToken", dataToken.toUpperCase(java.util.Locale.US));
            a.addProperty("name", orEmpty(c.param("name")));
            a.addProperty("office", orEmpty(c.param("office")));
            a.addProperty("depCode", orEmpty(c.param("deptCode")));
            a.addProperty("deptName", orEmpty(c.param("deptName")));
            a.addProperty("phone", orEmpty(c.param("phone")));
            known.addProperty("dataToken", dataToken.toUpperCase(java.util.Locale.US));
        }
        return Call.ok(null);
    }

    /** {userId, orgCode, isReadDisclaimer} */
    private Object readDisclaimer(Call c) throws Exception {
        synchronized (c.store()) {
            JsonObject a = account(c.store(), c.param("userId"), c.param("orgCode"));
            if (a == null) return Call.fail("未绑定该医院");
            a.addProperty("isReadDisclaimer", c.param("isReadDisclaimer"));
        }
        return Call.ok(null);
    }

    // ---- record screen ---------------------------------------------------------------------------------

    /** Where the same-screen server is (this stand-in's relay). */
    private Object sameScreen(Call c) throws Exception {
        relay.start();
        JsonObject data = new JsonObject();
        data.addProperty("ip", "127.0.0.1");
        data.addProperty("port", String.valueOf(relay.port()));
        return Call.ok(data);
    }

    /** {consultationId} -> {id: the consultation's short number}, the same number each time. */
    private Object shortNumber(Call c) throws Exception {
        String consultationId = c.param("consultationId");
        if (isBlank(consultationId)) return Call.fail("会诊编号不能为空");
        synchronized (c.store()) {
            JsonObject row = c.store().find("shortNumbers", "consultationId", consultationId);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("consultationId", consultationId);
                row.addProperty("id", String.valueOf(100000 + c.store().table("shortNumbers").size() + 1));
                c.store().insert("shortNumbers", row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", Store.text(row, "id"));
            return Call.ok(data);
        }
    }

    // ---- pocket medical records ------------------------------------------------------------------------

    /** The body is the MedicalRecordBean -> {medicalId}. */
    private Object createMedical(Call c) throws Exception {
        JsonObject record = copy(c.json());
        String id = c.store().newId();
        record.addProperty("medicalId", id);
        record.addProperty("createTime", now());
        if (!record.has("attachments") || record.get("attachments").isJsonNull()) record.add("attachments", new JsonArray());
        c.store().insert("medicalRecords", record);
        JsonObject data = new JsonObject();
        data.addProperty("medicalId", id);
        return Call.ok(data);
    }

    /** The record's fields to change (the whole bean, or {medicalId, state, userId}). */
    private Object modifyMedical(Call c) throws Exception {
        JsonObject change = c.json();
        synchronized (c.store()) {
            JsonObject record = c.store().find("medicalRecords", "medicalId", Store.text(change, "medicalId"));
            if (record == null) return Call.fail("病历不存在");
            for (Map.Entry<String, JsonElement> e : change.entrySet()) {
                if (!"attachments".equals(e.getKey()) && !e.getValue().isJsonNull()) record.add(e.getKey(), e.getValue());
            }
        }
        return Call.ok(null);
    }

    private Object medicalInfo(Call c) {
        JsonObject record = c.store().find("medicalRecords", "medicalId", c.path("medicalId"));
        return record == null ? Call.fail("病历不存在") : Call.ok(record);
    }

    /** The records of a consultation; a user's own records when the id is a user id (the custom record list). */
    private Object medicalList(Call c) {
        List<JsonObject> records = c.store().findAll("medicalRecords", "consultationId", c.path("consultationId"));
        return Call.ok(array(records.isEmpty() ? c.store().findAll("medicalRecords", "userId", c.path("consultationId")) : records));
    }

    private Object deleteMedical(Call c) throws Exception {
        return c.store().delete("medicalRecords", "medicalId", c.param("medicalId")) ? Call.ok(null) : Call.fail("病历不存在");
    }

    /** The body is a list of Attachment, each naming its medicalId -> the list with attachment ids. */
    private Object addAttachments(Call c) throws Exception {
        JsonArray list = new JsonParser().parse(c.readBody()).getAsJsonArray();
        JsonArray out = new JsonArray();
        synchronized (c.store()) {
            for (JsonElement e : list) {
                JsonObject attachment = copy(e.getAsJsonObject());
                JsonObject record = c.store().find("medicalRecords", "medicalId", Store.text(attachment, "medicalId"));
                if (record == null) return Call.fail("病历不存在");
                attachment.addProperty("medicalAttachmentId", c.store().newId());
                record.getAsJsonArray("attachments").add(attachment);
                out.add(attachment);
            }
        }
        return Call.ok(out);
    }

    /** {medicalId, attachmentIds} */
    private Object deleteAttachments(Call c) throws Exception {
        JsonObject body = c.json();
        synchronized (c.store()) {
            JsonObject record = c.store().find("medicalRecords", "medicalId", Store.text(body, "medicalId"));
            if (record == null) return Call.fail("病历不存在");
            List<String> ids = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray("attachmentIds")) ids.add(id.getAsString());
            JsonArray kept = new JsonArray();
            for (JsonElement a : record.getAsJsonArray("attachments")) {
                if (!ids.contains(Store.text(a.getAsJsonObject(), "medicalAttachmentId"))) kept.add(a);
            }
            record.add("attachments", kept);
        }
        return Call.ok(null);
    }

    // ---- internet clinic -------------------------------------------------------------------------------

    /** The query data the app posts (a patient card's or a list item's): its patientId picks the patient. */
    private static List<JsonObject> clinicRows(Call c, String kind, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (c.store()) {
            for (JsonObject row : c.store().findAll("clinicRecords", "kind", kind)) {
                if (value != null && value.equals(Store.text(row, field))) out.add(row);
            }
        }
        return out;
    }

    /** A patient's visits, prescriptions, lab or exam reports or records; visitDate, when sent, narrows them. */
    private Object clinicList(Call c, String kind) throws Exception {
        String visitDate = c.param("visitDate");
        JsonArray out = new JsonArray();
        for (JsonObject row : clinicRows(c, kind, "patientId", c.param("patientId"))) {
            if (visitDate != null && !visitDate.equals(Store.text(row, "visitDate"))) continue;
            out.add(row.has("data") ? row.get("data") : row);
        }
        return Call.done(out);
    }

    /** The lines of one prescription or lab report, chosen by the item's own query data. */
    private Object clinicDetails(Call c, String kind, String key) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonObject row : clinicRows(c, kind, key, c.param(key))) out.add(row);
        return Call.done(out);
    }

    private Object examDetail(Call c) throws Exception {
        List<JsonObject> rows = clinicRows(c, "examDetail", "checkSerialNum", c.param("checkSerialNum"));
        return rows.isEmpty() ? Call.refuse(1, "检查报告不存在") : Call.done(rows.get(0));
    }

    // ---- szlh reports ----------------------------------------------------------------------------------

    /** {patientCardNo, page: {number, size}} -> that page of the patient's lab or imaging reports. */
    private Object reportPage(Call c, String kind) throws Exception {
        JsonObject body = c.json();
        String cardNo = Store.text(body, "patientCardNo");
        JsonObject page = body.has("page") ? body.getAsJsonObject("page") : new JsonObject();
        int number = page.has("number") ? page.get("number").getAsInt() : 0;
        int size = page.has("size") ? page.get("size").getAsInt() : 10;
        List<JsonObject> rows = new ArrayList<>();
        synchronized (c.store()) {
            for (JsonObject row : c.store().findAll("reports", "kind", kind)) {
                if (cardNo != null && cardNo.equals(Store.text(row, "patientCardNo"))) rows.add(row);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = number * size; i < rows.size() && i < (number + 1) * size; i++) out.add(rows.get(i));
        return Call.done(out);
    }

    /** {reportId, patientId} -> the report. */
    private Object reportDetails(Call c, String kind) throws Exception {
        String reportId = c.param("reportId");
        synchronized (c.store()) {
            for (JsonObject row : c.store().findAll("reports", "kind", kind)) {
                if (reportId != null && reportId.equals(Store.text(row, "reportId"))) return Call.done(row);
            }
        }
        return Call.refuse(1, "报告不存在");
    }

    // ---- interpretation --------------------------------------------------------------------------------

    /** The body is an UnscrambleCommit -> the saved interpretation, marked done. */
    private Object unscramble(Call c) throws Exception {
        JsonObject commit = copy(c.json());
        JsonObject unscramble = commit.has("unscramble") && commit.get("unscramble").isJsonObject()
                ? commit.getAsJsonObject("unscramble") : new JsonObject();
        if (!commit.has("unscrambleContentList") || commit.getAsJsonArray("unscrambleContentList").size() == 0) {
            return Call.refuse(1, "解读内容不能为空");
        }
        if (!unscramble.has("id")) unscramble.addProperty("id", c.store().newId());
        unscramble.addProperty("unscrambled", true);
        commit.add("unscramble", unscramble);
        c.store().delete("unscrambles", "id", Store.text(unscramble, "id"));
        JsonObject row = copy(commit);
        row.addProperty("id", Store.text(unscramble, "id"));
        c.store().insert("unscrambles", row);
        return Call.done(commit);
    }

    // ---- cloud image -----------------------------------------------------------------------------------

    /** Books a remote reading of an exam: {userId, orgCode, studyId, ...}; an exam booked before answers 5002. */
    private Object addCloudImage(Call c) throws Exception {
        String studyId = c.param("studyId");
        String orgCode = c.param("orgCode");
        JsonObject out = new JsonObject();
        if (isBlank(studyId) || isBlank(orgCode)) {
            out.addProperty("statusCode", "1");
            return out.toString();
        }
        synchronized (c.store()) {
            for (JsonObject row : c.store().findAll("cloudImages", "studyId", studyId)) {
                if (orgCode.equals(Store.text(row, "orgCode"))) {
                    out.addProperty("statusCode", "5002");
                    return out.toString();
                }
            }
            JsonObject row = new JsonObject();
            for (String k : new String[]{"userId", "orgCode", "studyId", "orgName", "patientName", "modality", "studyDate", "status", "businessType"}) {
                row.addProperty(k, c.param(k));
            }
            c.store().insert("cloudImages", row);
        }
        out.addProperty("statusCode", "0");
        out.addProperty("data", "");
        return out.toString();
    }

    /**
     * A WeChat app-pay order for a remote reading: {userId, orgCode, totlefee, body, studyId, appType} -> the
     * order as WeChat's unified-order XML (return_code, appid, partnerid, prepayid, noncestr, timestamp,
     * package, sign, out_trade_no). The order stays unpaid: no WeChat can pay it here.
     */
    private Object cloudImagePayOrder(Call c) throws Exception {
        String studyId = c.param("studyId");
        String fee = c.param("totlefee");
        if (isBlank(studyId) || isBlank(fee)) return "<xml><return_code>FAIL</return_code><return_msg>参数不能为空</return_msg></xml>";
        String tradeNo = "CI" + c.store().newId();
        JsonObject order = new JsonObject();
        order.addProperty("outTradeNo", tradeNo);
        order.addProperty("userId", c.param("userId"));
        order.addProperty("orgCode", c.param("orgCode"));
        order.addProperty("studyId", studyId);
        order.addProperty("totalFee", fee);
        order.addProperty("state", "NOTPAY");
        c.store().insert("cloudImagePays", order);
        String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String prepayId = "wx" + c.store().newId();
        c.replyHeader("Content-Type", "text/xml;charset=utf-8");
        return "<xml><return_code>SUCCESS</return_code><appid>YOUR_WECHAT_APP_ID</appid><partnerid>YOUR_MCH_ID</partnerid>"
                + "<prepayid>" + prepayId + "</prepayid><noncestr>" + nonce + "</noncestr><timestamp>" + timestamp + "</timestamp>"
                + "<package>Sign=WXPay</package><sign>" + Integer.toHexString((prepayId + nonce + timestamp).hashCode()).toUpperCase(java.util.Locale.US)
                + "</sign><out_trade_no>" + tradeNo + "</out_trade_no></xml>";
    }

    /** The image viewer's help pages: [{title, url}]. */
    private Object dicomGuide(Call c) {
        synchronized (c.store()) {
            return Call.ok(array(c.store().table("guides")));
        }
    }

    /** A help page's text as HTML. */
    private Object guidePage(Call c) {
        JsonObject guide = c.store().find("guides", "name", c.path("name"));
        if (guide == null) throw new StandInServer.Status(404, "no such page");
        c.replyHeader("Content-Type", "text/html;charset=utf-8");
        return "<html><head><meta charset=\"utf-8\"><title>" + Store.text(guide, "title") + "</title></head><body><h3>"
                + Store.text(guide, "title") + "</h3><p>" + Store.text(guide, "text") + "</p></body></html>";
    }

    // ---- shared ----------------------------------------------------------------------------------------

    /** Rows as a JSON array (Gson would wrap JsonObjects found in a List). */
    private static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(row);
        return out;
    }

    /** A copy of a JSON object (this Gson has no deepCopy). */
    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date());
    }

    /**
     * Stand-in for the same-screen server: experts in one consultation room see each other's record-screen
     * actions. One JSON message per line: {"cmd":"enter",orgCode,userId,roomId,roomKey} answered
     * {"cmd":"enter","code":0 (entered) | 3 (room opened)}; {"cmd":"task","task":...} passed to the room's
     * other members; {"cmd":"leave"}.
     */
    static final class SameScreenRelay {
        private ServerSocket server;
        private final Map<Socket, String> rooms = new ConcurrentHashMap<>();

        synchronized void start() throws java.io.IOException {
            if (server != null) return;
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(this::accept, "same-screen-relay");
            t.setDaemon(true);
            t.start();
        }

        synchronized int port() {
            return server.getLocalPort();
        }

        private void accept() {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s), "same-screen-member");
                    t.setDaemon(true);
                    t.start();
                } catch (Exception e) {
                    return;
                }
            }
        }

        private void serve(Socket s) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    JsonObject msg = new JsonParser().parse(line).getAsJsonObject();
                    String cmd = Store.text(msg, "cmd");
                    if ("enter".equals(cmd)) {
                        String room = Store.text(msg, "roomId");
                        boolean open = rooms.containsValue(room);
                        rooms.put(s, room);
                        JsonObject reply = new JsonObject();
                        reply.addProperty("cmd", "enter");
                        reply.addProperty("code", open ? 0 : 3);
                        send(s, reply);
                    } else if ("task".equals(cmd)) {
                        String room = rooms.get(s);
                        for (Map.Entry<Socket, String> other : rooms.entrySet()) {
                            if (other.getKey() != s && other.getValue().equals(room)) send(other.getKey(), msg);
                        }
                    } else if ("leave".equals(cmd)) {
                        break;
                    }
                }
            } catch (Exception ignored) {
                // the member went away
            } finally {
                rooms.remove(s);
                try {
                    s.close();
                } catch (Exception ignored) {
                    // closed already
                }
            }
        }

        private static void send(Socket s, JsonObject msg) {
            try {
                synchronized (s) {
                    Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                    w.write(msg + "\n");
                    w.flush();
                }
            } catch (Exception ignored) {
                // the member went away; its reader cleans up
            }
        }
    }
}
