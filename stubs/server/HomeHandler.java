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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in server (see StandInServer): the home endpoints. Seed: seed/home.json.
 * <p>
 * The hospital server's doctor (detail, today's inquiry count, profile and switch updates, the visit department)
 * over signin.json's doctors, visitDepartments and hospitals, with each doctor's settings (doctorSettings); the
 * consulting-room pages and patient cards over chat.json's consultingRooms (rooms of the day clinic carry
 * createWay 4) and followed patients (collects); sub-accounts
 * (subAccounts: mainUserId, subUserId) and switching to one; the doctor's QR codes (a real QR PNG of the doctor's
 * page address); the app server's profile change and password reset over users; follow-up forms (followups),
 * patients' ratings (appraises), the inquiry auto-reply (autoReplies); the remote-consultation price of the
 * WeChat-doctor web service (weChatDoctors). (The log upload's file store is MediaHandler's object PUT.)
 */
final class HomeHandler implements StandInServer.Part {

    @Override
    public void routes(StandInServer.Router r) {
        // hospital server (hospital, api, api.consult hosts): the doctor
        r.any("/doctor/detail/{doctorId}", this::doctorDetail);
        r.any("/doctor/getTodayInquiryNum/{doctorId}", this::todayInquiryNum);
        r.post("/doctor/updateInfo", this::updateInfo);
        r.post("/doctor/setVisitDepartment", this::setVisitDepartment);
        // consulting rooms, patient cards, followed patients (labels are ChatHandler's)
        r.post("/v2/consultingRoom/getPage", this::roomPage);
        r.post("/v2/consultingRoom/roomInquiry/patientCardList", this::patientCards);
        r.post("/doctor/collectList", this::collectList);
        // sub-accounts
        r.any("/doctorSubAccount/get/{userId}", c -> accounts(c, true));
        r.any("/doctorSubAccount/getMain/{userId}", c -> accounts(c, false));
        r.any("/doctorSubAccount/login/{userId}", this::switchTo);
        r.any("/doctorSubAccount/loginMain/{userId}", this::switchTo);
        // QR codes
        r.any("/user/createQRCode/{orgCode}/{userId}", this::doctorQrCode);
        // app server
        r.post("/{v}/users/modifyUserInfo", this::modifyUserInfo);
        r.post("/{v}/users/resetPassword", this::resetPassword);
        // service host: follow-up forms, ratings; telemed host: auto-reply
        r.post("/v2/pathLink/pathLinkPage", this::followups);
        r.post("/v2/appraise/page", this::appraises);
        r.post("/v2/autoReply/inquiry/doctor/get/{doctorId}", this::autoReply);
        r.post("/v2/autoReply/inquiry/doctor/set", this::setAutoReply);
        // web service: the remote-consultation (WeChat doctor) settings
        r.soap("WechatDoctorWebService", "selectWeChatDoctor", this::weChatDoctor);
    }

    // ---- the doctor ---------------------------------------------------------------------------------------

    /**
     * NetHospitalUserInfo: {info, setting, pandect, visitDepartmentList, hospital} (pandect: consultations.json's
     * doctorPandects). Registered before ConsultationsHandler, whose answer to the same path lacks setting and hospital.
     */
    private Object doctorDetail(Call c) {
        JsonObject doctor = c.store().find("doctors", "doctorId", c.path("doctorId"));
        if (doctor == null) return Call.refuse(1, "医生不存在");
        JsonObject out = new JsonObject();
        synchronized (c.store()) {
            out.add("info", copy(doctor));
            JsonObject setting = c.store().find("doctorSettings", "doctorId", c.path("doctorId"));
            out.add("setting", setting == null ? new JsonObject() : copy(setting));
            JsonObject pandect = c.store().find("doctorPandects", "doctorId", c.path("doctorId"));
            if (pandect != null) out.add("pandect", copy(pandect));
            JsonArray departments = new JsonArray();
            for (JsonObject d : c.store().findAll("visitDepartments", "doctorId", c.path("doctorId"))) departments.add(copy(d));
            out.add("visitDepartmentList", departments);
            JsonObject hospital = c.store().find("hospitals", "orgCode", Store.text(doctor, "orgCode"));
            out.add("hospital", hospital == null ? null : copy(hospital));
        }
        return Call.done(out);
    }

    /** {number}: the doctor's rooms whose last inquiry started today. */
    private Object todayInquiryNum(Call c) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        long n = 0;
        for (JsonObject bean : rows(c, "consultingRooms")) {
            JsonObject room = room(bean);
            if (room != null && c.path("doctorId").equals(Store.text(room, "doctorId"))
                    && String.valueOf(inquiryTime(room)).startsWith(today)) {
                n++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("number", n);
        return Call.done(out);
    }

    /** A DoctorInfo holding doctorId and the fields to change (the others absent): the doctor as changed. */
    private Object updateInfo(Call c) throws Exception {
        JsonObject body = c.json();
        JsonObject doctor = c.store().find("doctors", "doctorId", Store.text(body, "doctorId"));
        if (doctor == null) return Call.refuse(1, "医生不存在");
        synchronized (c.store()) {
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (!e.getValue().isJsonNull() && !"doctorId".equals(e.getKey())) doctor.add(e.getKey(), e.getValue());
            }
            return Call.done(copy(doctor));
        }
    }

    /** {doctorId, departmentId}: that department becomes the one the doctor receives visits in. */
    private Object setVisitDepartment(Call c) throws Exception {
        String doctorId = c.param("doctorId");
        String departmentId = c.param("departmentId");
        synchronized (c.store()) {
            List<JsonObject> departments = c.store().findAll("visitDepartments", "doctorId", doctorId);
            boolean known = false;
            for (JsonObject d : departments) known |= departmentId != null && departmentId.equals(Store.text(d, "departmentId"));
            if (!known) return Call.refuse(1, "不是该医生的出诊科室");
            for (JsonObject d : departments) d.addProperty("visiting", departmentId.equals(Store.text(d, "departmentId")));
        }
        return Call.done(null);
    }

    // ---- consulting rooms and patient cards ---------------------------------------------------------------

    /**
     * {doctorId, patientCardName?, roomTypes?, payed?, number, size}: a page of the doctor's rooms
     * (ConsultingRoomBean), newest inquiry first.
     */
    private Object roomPage(Call c) throws Exception {
        JsonObject body = c.json();
        String doctorId = Store.text(body, "doctorId");
        String name = Store.text(body, "patientCardName");
        List<String> types = new ArrayList<>();
        if (body.has("roomTypes") && body.get("roomTypes").isJsonArray()) {
            for (JsonElement t : body.getAsJsonArray("roomTypes")) types.add(t.getAsString());
        }
        String payed = Store.text(body, "payed");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject bean : rows(c, "consultingRooms")) {
            JsonObject room = room(bean);
            if (room == null || doctorId == null || !doctorId.equals(Store.text(room, "doctorId"))) continue;
            if (!types.isEmpty() && !types.contains(String.valueOf(Store.text(room, "roomType")))) continue;
            if (payed != null && !payed.equals(String.valueOf(Store.text(room, "payed")))) continue;
            if (name != null && !name.isEmpty() && !String.valueOf(Store.text(room, "patientCardName")).contains(name)) continue;
            found.add(bean);
        }
        found.sort((a, b) -> String.valueOf(inquiryTime(room(b))).compareTo(String.valueOf(inquiryTime(room(a)))));
        return Call.done(page(found, body));
    }

    /**
     * {doctorId, payed?, startTime?, endTime?, createWay?, number, size}: a page of the doctor's patients
     * (one Patient per patient card: card, collected, consultingRoomNo, info, lastInquiryStartTime) whose last
     * inquiry falls between the times, newest first.
     */
    private Object patientCards(Call c) throws Exception {
        JsonObject body = c.json();
        String doctorId = Store.text(body, "doctorId");
        String payed = Store.text(body, "payed");
        String start = Store.text(body, "startTime");
        String end = Store.text(body, "endTime");
        String createWay = Store.text(body, "createWay");
        List<JsonObject> found = new ArrayList<>();
        List<String> cards = new ArrayList<>();
        List<JsonObject> rooms = rows(c, "consultingRooms");
        rooms.sort((a, b) -> String.valueOf(inquiryTime(room(b))).compareTo(String.valueOf(inquiryTime(room(a)))));
        for (JsonObject bean : rooms) {
            JsonObject room = room(bean);
            if (room == null || doctorId == null || !doctorId.equals(Store.text(room, "doctorId"))) continue;
            if (payed != null && !payed.equals(String.valueOf(Store.text(room, "payed")))) continue;
            if (createWay != null && !createWay.equals(Store.text(room, "createWay"))) continue;
            String time = inquiryTime(room);
            if (start != null && (time == null || time.compareTo(start) < 0)) continue;
            if (end != null && (time == null || time.compareTo(end) > 0)) continue;
            JsonObject patient = patient(c.store(), doctorId, bean);
            if (patient == null || cards.contains(Store.text(patient.getAsJsonObject("card"), "id"))) continue;
            cards.add(Store.text(patient.getAsJsonObject("card"), "id"));
            found.add(patient);
        }
        return Call.done(page(found, body));
    }

    /** {doctorId, number, size}: the followed patients (Patient), as a list. */
    private Object collectList(Call c) throws Exception {
        JsonObject body = c.json();
        String doctorId = Store.text(body, "doctorId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows(c, "collects")) {
            if (doctorId == null || !doctorId.equals(Store.text(row, "doctorId"))) continue;
            for (JsonObject bean : rows(c, "consultingRooms")) {
                JsonObject card = bean.has("patientCard") && bean.get("patientCard").isJsonObject() ? bean.getAsJsonObject("patientCard") : null;
                JsonObject room = room(bean);
                if (card != null && room != null && doctorId.equals(Store.text(room, "doctorId"))
                        && String.valueOf(Store.text(row, "cardId")).equals(Store.text(card, "id"))) {
                    found.add(patient(c.store(), doctorId, bean));
                    break;
                }
            }
        }
        JsonObject page = page(found, body);
        return Call.done(page.get("content"));
    }

    private static JsonObject patient(Store store, String doctorId, JsonObject bean) {
        JsonObject room = room(bean);
        if (!bean.has("patientCard") || !bean.get("patientCard").isJsonObject()) return null;
        JsonObject card = copy(bean.getAsJsonObject("patientCard"));
        boolean collected = false;
        synchronized (store) {
            for (JsonObject row : store.findAll("collects", "doctorId", doctorId)) {
                collected |= String.valueOf(Store.text(row, "cardId")).equals(Store.text(card, "id"));
            }
        }
        JsonObject out = new JsonObject();
        out.add("card", card);
        out.addProperty("collected", collected);
        out.addProperty("consultingRoomNo", Store.text(room, "consultingRoomNo"));
        out.add("info", bean.has("patientInfo") ? copy(bean.getAsJsonObject("patientInfo")) : null);
        out.addProperty("lastInquiryStartTime", inquiryTime(room));
        return out;
    }

    // ---- sub-accounts -------------------------------------------------------------------------------------

    /**
     * The accounts a user can switch to (SwitchAccount: subAccount, usersBaseInfo): a main account's sub-accounts
     * (subs true), or a sub-account's main account.
     */
    private Object accounts(Call c, boolean subs) {
        String userId = c.path("userId");
        JsonArray out = new JsonArray();
        for (JsonObject link : rows(c, "subAccounts")) {
            if (!userId.equals(Store.text(link, subs ? "mainUserId" : "subUserId"))) continue;
            JsonObject user = c.store().find("users", "userId", Store.text(link, subs ? "subUserId" : "mainUserId"));
            if (user == null) continue;
            JsonObject account = new JsonObject();
            account.add("subAccount", copy(link));
            account.add("usersBaseInfo", SignInHandler.baseInfo(user));
            out.add(account);
        }
        return Call.done(out);
    }

    /**
     * Signs in as the sub-account (or main account) named: both tokens in the reply headers; data is its UserInfoBO
     * (usersBaseInfo, doctorInfoBOList) with the user's base info alongside.
     */
    private Object switchTo(Call c) {
        JsonObject user = c.store().find("users", "userId", c.path("userId"));
        if (user == null) return Call.refuse(1, "账号不存在");
        String userId = Store.text(user, "userId");
        c.replyHeader(Store.MASTER_HEADER, c.store().tokens.issue(userId, Store.MASTER_HEADER, Store.text(user, "loginDevice")));
        c.replyHeader(Store.HOSPITAL_HEADER, c.store().tokens.issue(userId, Store.HOSPITAL_HEADER, Store.text(user, "loginDevice")));
        JsonObject data = SignInHandler.hospitalData(c.store(), user);
        for (Map.Entry<String, JsonElement> e : SignInHandler.baseInfo(user).entrySet()) data.add(e.getKey(), e.getValue());
        return Call.done(data);
    }

    // ---- QR codes -----------------------------------------------------------------------------------------

    /**
     * The doctor's own QR code (the teams' codes are ConsultationsHandler's): {type: "stream", data: a Base64 PNG of
     * the QR code of the doctor's page address}.
     */
    private Object doctorQrCode(Call c) throws Exception {
        if (c.store().find("users", "userId", c.path("userId")) == null) return Call.refuse(1, "用户不存在");
        String page = "https://app.example/doctor/" + c.path("orgCode") + "/" + c.path("userId");
        BitMatrix matrix = new QRCodeWriter().encode(page, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject out = new JsonObject();
        out.addProperty("type", "stream");
        out.addProperty("data", Base64.getEncoder().encodeToString(png.toByteArray()));
        return Call.done(out);
    }

    // ---- app server ---------------------------------------------------------------------------------------

    /** The user's base info (UserBaseInfoBean, userId names it): the fields sent replace the stored ones. */
    private Object modifyUserInfo(Call c) throws Exception {
        JsonObject body = c.json();
        JsonObject user = c.store().find("users", "userId", Store.text(body, "userId"));
        if (user == null) return Call.fail("用户不存在");
        synchronized (c.store()) {
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                if (!e.getValue().isJsonNull() && !"userId".equals(e.getKey()) && !"password".equals(e.getKey())
                        && !"payPassword".equals(e.getKey())) {
                    user.add(e.getKey(), e.getValue());
                }
            }
        }
        return Call.ok(null);
    }

    /** {userId, password: MD5 of the old one, confirmPwd: MD5 of the new one}. */
    private Object resetPassword(Call c) throws Exception {
        JsonObject user = c.store().find("users", "userId", c.param("userId"));
        if (user == null) return Call.fail("用户不存在");
        if (!SignInHandler.passwordMatches(user, c.param("password"))) return Call.fail("原密码错误");
        String next = c.param("confirmPwd");
        if (next == null || next.isEmpty()) return Call.fail("新密码不能为空");
        synchronized (c.store()) {
            user.addProperty("password", next.toUpperCase(Locale.US));
        }
        return Call.ok(null);
    }

    // ---- follow-ups, ratings, auto-reply ------------------------------------------------------------------

    /** {orgCode, doctorId, type, number, size}: a page of the doctor's follow-up forms (FollowupBean), newest first. */
    private Object followups(Call c) throws Exception {
        JsonObject body = c.json();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject f : rows(c, "followups")) {
            if (String.valueOf(Store.text(body, "doctorId")).equals(Store.text(f, "doctorId"))
                    && (Store.text(body, "orgCode") == null || Store.text(body, "orgCode").equals(Store.text(f, "orgCode")))
                    && (Store.text(body, "type") == null || Store.text(body, "type").equals(Store.text(f, "type")))) {
                found.add(f);
            }
        }
        found.sort((a, b) -> String.valueOf(Store.text(b, "createTime")).compareTo(String.valueOf(Store.text(a, "createTime"))));
        return Call.done(page(found, body));
    }

    /** {doctorId, itemTypeList, number, size}: a page of patients' ratings of the doctor (AppraiseBO). */
    private Object appraises(Call c) throws Exception {
        JsonObject body = c.json();
        List<String> types = new ArrayList<>();
        if (body.has("itemTypeList") && body.get("itemTypeList").isJsonArray()) {
            for (JsonElement t : body.getAsJsonArray("itemTypeList")) types.add(t.getAsString());
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : rows(c, "appraises")) {
            JsonObject appraise = a.getAsJsonObject("appraise");
            if (String.valueOf(Store.text(body, "doctorId")).equals(Store.text(a, "doctorId"))
                    && (types.isEmpty() || types.contains(Store.text(appraise, "itemType")))) {
                JsonObject row = copy(a);
                row.remove("doctorId");
                found.add(row);
            }
        }
        return Call.done(page(found, body));
    }

    /** The doctor's inquiry auto-reply (AutomaticResponse); off and empty until set. */
    private Object autoReply(Call c) {
        JsonObject reply = c.store().find("autoReplies", "doctorId", c.path("doctorId"));
        if (reply != null) return Call.done(copy(reply));
        if (c.store().find("doctors", "doctorId", c.path("doctorId")) == null) return Call.refuse(1, "医生不存在");
        JsonObject out = new JsonObject();
        out.addProperty("doctorId", c.path("doctorId"));
        out.addProperty("opened", false);
        out.addProperty("content", "");
        return Call.done(out);
    }

    /** {doctorId, opened, content}: the auto-reply as saved. */
    private Object setAutoReply(Call c) throws Exception {
        JsonObject body = c.json();
        String doctorId = Store.text(body, "doctorId");
        if (doctorId == null || c.store().find("doctors", "doctorId", doctorId) == null) return Call.refuse(1, "医生不存在");
        synchronized (c.store()) {
            JsonObject reply = c.store().find("autoReplies", "doctorId", doctorId);
            if (reply == null) {
                reply = new JsonObject();
                reply.addProperty("doctorId", doctorId);
                c.store().insert("autoReplies", reply);
            }
            reply.addProperty("opened", body.has("opened") && body.get("opened").getAsBoolean());
            reply.addProperty("content", Store.text(body, "content") == null ? "" : Store.text(body, "content"));
            return Call.done(copy(reply));
        }
    }

    // ---- web service --------------------------------------------------------------------------

    /** userId: {statusCode "0", data: {consultPrice}} of the doctor's remote consultation; 2001 when unset. */
    private Object weChatDoctor(Call c) throws Exception {
        JsonObject row = c.store().find("weChatDoctors", "userId", c.param("userId"));
        JsonObject out = new JsonObject();
        out.addProperty("statusCode", row == null ? "2001" : "0");
        JsonObject data = new JsonObject();
        if (row != null) data.addProperty("consultPrice", Store.text(row, "consultPrice"));
        out.addProperty("data", row == null ? "" : data.toString());
        return out;
    }

    // ---- shared -------------------------------------------------------------------------------------------

    private static JsonObject room(JsonObject bean) {
        return bean != null && bean.has("consultingRoom") && bean.get("consultingRoom").isJsonObject() ? bean.getAsJsonObject("consultingRoom") : null;
    }

    /** When the room's last inquiry started (its start time, else its time). */
    private static String inquiryTime(JsonObject room) {
        String start = Store.text(room, "lastInquiryStartTime");
        return start != null ? start : Store.text(room, "lastInquiryTime");
    }

    private static List<JsonObject> rows(Call c, String table) {
        synchronized (c.store()) {
            return new ArrayList<>(c.store().table(table));
        }
    }

    private static JsonObject copy(JsonObject row) {
        return new JsonParser().parse(row.toString()).getAsJsonObject();
    }

    /** A page as the app's PageBean: {content, number, size, totalElements, totalPages}; number counts from 0. */
    private static JsonObject page(List<JsonObject> all, JsonObject body) {
        int number = body.has("number") && !body.get("number").isJsonNull() ? body.get("number").getAsInt() : 0;
        int size = body.has("size") && !body.get("size").isJsonNull() ? body.get("size").getAsInt() : 20;
        int from = Math.min(all.size(), Math.max(0, number) * Math.max(1, size));
        JsonArray content = new JsonArray();
        for (JsonObject row : all.subList(from, Math.min(all.size(), from + Math.max(1, size)))) content.add(copy(row));
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.addProperty("number", number);
        out.addProperty("size", size);
        out.addProperty("totalElements", all.size());
        out.addProperty("totalPages", (all.size() + Math.max(1, size) - 1) / Math.max(1, size));
        return out;
    }
}
