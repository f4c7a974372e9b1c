package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the stand-in server (see StandInServer): the media endpoints. Clinical photos (photo mode), a
 * custom record sent to a discussion group, the nursing orders of a doctor and the sound recorded on a home visit,
 * the smart-note service of a PC (notes kept by the app and by the PC), the smart-input PC that receives dictated
 * text (the CDS call SendMessage2PC), the patient's documents in the hospital data service (CDS file list and
 * download), a record's pictures moved to another kind, the document camera's images, medical terms and their
 * translation for a PubMed search, and the cloud storage (OSS) that pictures and recordings are put to. Seed:
 * seed/media.json (photoAttachments, notePcs, notes, inputPcs, medicalFiles, documentCameraImages, medicalTerms);
 * the nursing appointments are the consulting rooms' (chat.json), the custom records patients.json's
 * medicalRecords.
 */
final class MediaHandler implements StandInServer.Part {

    /** The deepest object key the cloud storage takes (segments). */
    private static final int OSS_DEPTH = 8;
    /** The top folders of the app's object keys (tools.ALiYunTools, util.FileUploadHelper), each with its folders. */
    private static final String[][] OSS_FOLDERS = {
            {"annetConsultation", "certification", "consultationAttachment", "medicalRecordAttachment", "photoAttachment",
                    "remoteRoundAttachment", "transConsultationAttachment", "userLog"},
            {"internetHospital", "chatItem", "disease", "headimage", "nurse"}};

    @Override
    public void routes(StandInServer.Router r) {
        // app server: clinical photos, discussion of a custom record
        r.post("/{v}/photo/getPhotos/{userId}", this::photosOfUser);
        r.any("/{v}/photo/getPhotoAttachmentByPatient/{orgCode}/{patientSno}", this::photosOfPatient);
        r.post("/{v}/photo/createPhotoAttachment", this::createPhoto);
        r.post("/{v}/photo/deletePhotoAttachment/{id}", this::deletePhoto);
        r.post("/{v}/discussion/createDiscussion", this::createDiscussion);
        // a record's pictures moved to another kind (RecordImageEngine.updateChangeList)
        r.post("/{v}/medical/modifyMedicalAttachment", this::moveAttachments);
        // internet hospital: nursing orders, the visit's recordings
        r.post("/v2/appointNurse/appointRecordPage", this::nursingOrders);
        r.post("/v2/appointNurse/addSoundRecording", this::addSoundRecording);
        // the smart-note service of a PC (https://{ip}:{port}/note/...)
        r.any("/note/appLogin", this::noteLogin);
        r.any("/note/getHistory", this::noteHistory);
        r.any("/note/refreshMsg", this::noteRefresh);
        r.any("/note/send", this::noteSend);
        r.any("/note/appDelete", this::noteDelete);
        // the hospital data service (jni.CdsLink): text to a smart-input PC, the patient's documents
        r.post("/cds/SendMessage2PC", this::sendToPc);
        r.post("/cds/GetPatientMedicalFileList", this::medicalFiles);
        r.post("/cds/DownLoadPatientMedicalFile", this::downloadMedicalFile);
        // the document camera
        r.get("/gaopaiyi/image/{patientSno}", this::documentCameraImage);
        // medical terms, translation (vh1 option service)
        r.post("/vh1/option/smartMed/lexer", this::lexer);
        r.post("/vh1/option/translate/youdao", this::translate);
        // cloud storage: PUT (and GET) of an object under its key. To an endpoint that is an address (app.server's), the
        // SDK sends the bucket and the whole key as the path: PUT /{bucket}/{key}; an object's public URL (the bucket in
        // its host name) keeps the key alone: GET /{key}
        for (String[] folders : OSS_FOLDERS) {
            for (int i = 1; i < folders.length; i++) {
                String folder = folders[0] + "/" + folders[i];
                StringBuilder pattern = new StringBuilder("/{bucket}/" + folder);
                for (int depth = 3; depth <= OSS_DEPTH; depth++) {
                    pattern.append("/{k").append(depth).append('}');
                    r.add("PUT", pattern.toString(), c -> putObject(c, folder));
                    r.add("GET", pattern.toString(), c -> getObject(c, folder));
                    r.add("GET", pattern.substring("/{bucket}".length()), c -> getObject(c, folder));
                }
            }
        }
    }

    // ---- clinical photos -------------------------------------------------------------------------------

    private Object photosOfUser(Call c) {
        return Call.ok(array(newestFirst(c.store().findAll("photoAttachments", "attachmentOwner", c.path("userId")))));
    }

    private Object photosOfPatient(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : c.store().findAll("photoAttachments", "patientSno", c.path("patientSno"))) {
            if (c.path("orgCode").equals(Store.text(row, "orgCode"))) rows.add(row);
        }
        return Call.ok(array(newestFirst(rows)));
    }

    /** {attachmentOwner, attachmentType, attachmentUrl, orgCode, patientSno, photoLabels, remark} -> the photo with its id. */
    private Object createPhoto(Call c) throws Exception {
        JsonObject body = c.json();
        if (blank(Store.text(body, "attachmentUrl")) || blank(Store.text(body, "attachmentOwner"))) {
            return Call.fail("照片地址或拍摄人为空");
        }
        JsonObject photo = new JsonObject();
        for (String f : new String[]{"attachmentOwner", "attachmentType", "attachmentUrl", "orgCode", "patientSno", "remark"}) {
            photo.addProperty(f, Store.text(body, f));
        }
        photo.add("photoLabels", body.has("photoLabels") && body.get("photoLabels").isJsonArray() ? body.get("photoLabels") : new JsonArray());
        photo.addProperty("id", "PH" + c.store().newId());
        photo.addProperty("createTime", now());
        c.store().insert("photoAttachments", photo);
        return Call.ok(photo);
    }

    private Object deletePhoto(Call c) {
        return c.store().delete("photoAttachments", "id", c.path("id")) ? Call.ok(null) : Call.fail("照片不存在");
    }

    /** [{medicalId, medicalAttachmentId, attachmentAttribute}]: each picture of a record takes its new kind. */
    private Object moveAttachments(Call c) throws Exception {
        JsonArray moved = new JsonParser().parse(c.readBody()).getAsJsonArray();
        synchronized (c.store()) {
            for (JsonElement e : moved) {
                JsonObject m = e.getAsJsonObject();
                JsonObject record = c.store().find("medicalRecords", "medicalId", Store.text(m, "medicalId"));
                if (record == null) return Call.fail("病历不存在");
                for (JsonElement a : record.getAsJsonArray("attachments")) {
                    String id = Store.text(a.getAsJsonObject(), "medicalAttachmentId");
                    if (id != null && id.equals(Store.text(m, "medicalAttachmentId"))) {
                        a.getAsJsonObject().addProperty("attachmentAttribute", Store.text(m, "attachmentAttribute"));
                    }
                }
            }
        }
        return Call.ok(null);
    }

    /** {sendUserId, sessionId, members}: the record's discussion in that group; the members join it. */
    private Object createDiscussion(Call c) throws Exception {
        JsonObject body = c.json();
        String sessionId = Store.text(body, "sessionId");
        String sender = Store.text(body, "sendUserId");
        if (blank(sessionId) || blank(sender)) return Call.fail("讨论组或发送人为空");
        synchronized (c.store()) {
            JsonObject discussion = new JsonObject();
            discussion.addProperty("discussionId", "D" + c.store().newId());
            discussion.addProperty("sessionId", sessionId);
            discussion.addProperty("sendUserId", sender);
            discussion.addProperty("createTime", now());
            c.store().insert("discussions", discussion);
            JsonElement members = body.get("members");
            if (members != null && members.isJsonArray()) {
                for (JsonElement e : members.getAsJsonArray()) {
                    if (!e.isJsonObject()) continue;
                    String userId = Store.text(e.getAsJsonObject(), "userId");
                    boolean in = false;
                    for (JsonObject row : c.store().findAll("discussionMembers", "sessionId", sessionId)) {
                        in |= userId != null && userId.equals(Store.text(row, "userId"));
                    }
                    if (userId != null && !in) {
                        JsonObject member = copy(e.getAsJsonObject());
                        member.addProperty("sessionId", sessionId);
                        c.store().insert("discussionMembers", member);
                    }
                }
            }
            return Call.ok(discussion);
        }
    }

    // ---- nursing orders ----------------------------------------------------------------------------------

    /** {number, size, doctorId} -> the doctor's home-nursing appointments (AppointNurseBO), newest first, a page. */
    private Object nursingOrders(Call c) throws Exception {
        String doctorId = c.param("doctorId");
        int number = intOf(c.param("number"), 0);
        int size = Math.max(1, intOf(c.param("size"), 10));
        if (blank(doctorId)) return Call.refuse(1, "医生id为空");
        List<JsonObject> orders = new ArrayList<>();
        synchronized (c.store()) {
            for (JsonObject room : c.store().table("consultingRooms")) {
                JsonElement bo = room.get("appointNurseBO");
                JsonElement info = room.get("consultingRoom");
                if (bo == null || !bo.isJsonObject() || info == null || !info.isJsonObject()) continue;
                if (doctorId.equals(Store.text(info.getAsJsonObject(), "doctorId"))) orders.add(bo.getAsJsonObject());
            }
        }
        orders.sort((a, b) -> Long.compare(recordId(b), recordId(a)));
        JsonArray content = new JsonArray();
        for (int i = number * size; i < Math.min(orders.size(), (number + 1) * size); i++) content.add(orders.get(i));
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("number", number);
        page.addProperty("size", size);
        page.addProperty("totalElements", orders.size());
        page.addProperty("totalPages", (orders.size() + size - 1) / size);
        return Call.done(page);
    }

    private static long recordId(JsonObject bo) {
        JsonElement record = bo.get("appointNurseRecord");
        String id = record != null && record.isJsonObject() ? Store.text(record.getAsJsonObject(), "id") : null;
        try {
            return id == null ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** {appointRecId, recordingList:[{reportTime, soundUrl, duration, startTime, endTime}]} -> how many were kept. */
    private Object addSoundRecording(Call c) throws Exception {
        JsonObject body = c.json();
        String recId = Store.text(body, "appointRecId");
        JsonElement list = body.get("recordingList");
        if (blank(recId) || list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Call.refuse(1, "录音为空");
        }
        boolean known = false;
        synchronized (c.store()) {
            for (JsonObject room : c.store().table("consultingRooms")) {
                JsonElement bo = room.get("appointNurseBO");
                known |= bo != null && bo.isJsonObject() && recId.equals(String.valueOf(recordId(bo.getAsJsonObject())));
            }
            if (!known) return Call.refuse(1, "护理预约不存在");
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject row = copy(e.getAsJsonObject());
                row.addProperty("appointRecId", recId);
                c.store().insert("nurseRecordings", row);
            }
        }
        return Call.done(list.getAsJsonArray().size());
    }

    // ---- the smart-note service ------------------------------------------------------------------------
    // Answers {"code":"0","msg":"success","data":...}; a refusal names no "success" (the app looks for the word).

    private static JsonObject note(boolean ok, String msg, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", ok ? "0" : "1");
        out.addProperty("msg", msg);
        if (data != null) out.add("data", data);
        return out;
    }

    /** ?userId&uuid: the app logs in to the PC whose QR code it scanned (its uuid). */
    private Object noteLogin(Call c) throws Exception {
        String userId = c.param("userId");
        String uuid = c.param("uuid");
        if (blank(userId) || c.store().find("notePcs", "uuid", uuid) == null) return note(false, "二维码已失效，请重新扫码", null);
        synchronized (c.store()) {
            c.store().delete("noteSessions", "userId", userId);
            JsonObject session = new JsonObject();
            session.addProperty("userId", userId);
            session.addProperty("uuid", uuid);
            session.addProperty("loginTime", now());
            c.store().insert("noteSessions", session);
        }
        return note(true, "success", null);
    }

    private static boolean loggedIn(Call c, String userId) {
        return userId != null && c.store().find("noteSessions", "userId", userId) != null;
    }

    /** ?userId&page&size -> a page of the user's notes, oldest first; page 0 holds the newest. */
    private Object noteHistory(Call c) throws Exception {
        String userId = c.param("userId");
        if (!loggedIn(c, userId)) return note(false, "未登录", null);
        int page = intOf(c.param("page"), 0);
        int size = Math.max(1, intOf(c.param("size"), 20));
        List<JsonObject> notes = byTime(c.store().findAll("notes", "userId", userId));
        int end = Math.max(0, notes.size() - page * size);
        int start = Math.max(0, end - size);
        return note(true, "success", array(notes.subList(start, end)));
    }

    /** ?userId&timeStamp -> the notes the PC took after that time. */
    private Object noteRefresh(Call c) throws Exception {
        String userId = c.param("userId");
        if (!loggedIn(c, userId)) return note(false, "未登录", null);
        long since = longOf(c.param("timeStamp"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : byTime(c.store().findAll("notes", "userId", userId))) {
            if ("2".equals(Store.text(n, "msgSource")) && longOf(Store.text(n, "msgTime")) > since) out.add(n);
        }
        return note(true, "success", array(out));
    }

    /** ?userId&message -> the note the app took. */
    private Object noteSend(Call c) throws Exception {
        String userId = c.param("userId");
        String message = c.param("message");
        if (!loggedIn(c, userId)) return note(false, "未登录", null);
        if (blank(message)) return note(false, "内容为空", null);
        JsonObject n = new JsonObject();
        n.addProperty("userId", userId);
        n.addProperty("msgId", "N" + c.store().newId());
        n.addProperty("msgContent", message);
        n.addProperty("msgSource", "1");
        n.addProperty("msgTime", String.valueOf(System.currentTimeMillis()));
        c.store().insert("notes", n);
        return note(true, "success", n);
    }

    /** ?userId&msgId: deletes one of the user's notes. */
    private Object noteDelete(Call c) throws Exception {
        String userId = c.param("userId");
        String msgId = c.param("msgId");
        if (!loggedIn(c, userId)) return note(false, "未登录", null);
        synchronized (c.store()) {
            JsonObject n = c.store().find("notes", "msgId", msgId);
            if (n == null || !userId.equals(Store.text(n, "userId"))) return note(false, "笔记不存在", null);
            c.store().table("notes").remove(n);
        }
        return note(true, "success", null);
    }

    // ---- the hospital data service ---------------------------------------------------------------------

    /** {ip, port, token, message, userId} -> "0" when the PC of that QR token is on line, "3" (token invalid) else. */
    private Object sendToPc(Call c) throws Exception {
        String token = c.param("token");
        if (blank(token) || c.store().find("inputPcs", "token", token) == null) return "3";
        JsonObject row = new JsonObject();
        row.addProperty("token", token);
        row.addProperty("userId", c.param("userId"));
        row.addProperty("message", c.param("message"));
        row.addProperty("time", now());
        c.store().insert("pcMessages", row);
        return "0";
    }

    /** {businessNo: "orgCode,patientSno"} -> the patient's documents as the CDS lists them (XML). */
    private Object medicalFiles(Call c) throws Exception {
        List<JsonObject> files = c.store().findAll("medicalFiles", "businessNo", c.param("businessNo"));
        StringBuilder xml = new StringBuilder("<root>");
        for (JsonObject f : files) {
            xml.append("<record>");
            for (String[] tag : new String[][]{{"FILEDATE", "fileDate"}, {"FILEHEADLINE", "fileHeadline"}, {"FILEPATH", "filePath"},
                    {"FILESUFFIX", "fileSuffix"}, {"FILEPATHTYPE", "filePathType"}, {"FILETITLE", "fileTitle"}}) {
                xml.append('<').append(tag[0]).append('>').append(escape(Store.text(f, tag[1]))).append("</").append(tag[0]).append('>');
            }
            xml.append("</record>");
        }
        return xml.append("</root>").toString();
    }

    /** {businessNo, fileId (its path)} -> the document, base64 (a one-page PDF naming it); 404 when unknown. */
    private Object downloadMedicalFile(Call c) throws Exception {
        String fileId = c.param("fileId");
        for (JsonObject f : c.store().findAll("medicalFiles", "businessNo", c.param("businessNo"))) {
            if (fileId != null && fileId.equals(Store.text(f, "filePath"))) {
                return Base64.getEncoder().encodeToString(CdsHandler.pdf(java.util.Collections.singletonList(Store.text(f, "filePath") + "  " + Store.text(f, "fileDate"))));
            }
        }
        throw new StandInServer.Status(404, "no such file: " + fileId);
    }

    // ---- the document camera ---------------------------------------------------------------------------

    /** -> the patient's latest document-camera shot set (LisImageBean). */
    private Object documentCameraImage(Call c) {
        List<JsonObject> rows = c.store().findAll("documentCameraImages", "patientSno", c.path("patientSno"));
        return rows.isEmpty() ? Call.fail("没有高拍仪图片") : Call.ok(rows.get(rows.size() - 1));
    }

    // ---- medical terms -------------------------------------------------------------------------------

    /** The known terms in the text, longest match first from the left, each once: [{item}]. */
    private static List<JsonObject> terms(Store store, String text) {
        List<JsonObject> dictionary = store.table("medicalTerms");
        Set<String> seen = new LinkedHashSet<>();
        List<JsonObject> found = new ArrayList<>();
        int i = 0;
        while (text != null && i < text.length()) {
            JsonObject best = null;
            for (JsonObject t : dictionary) {
                String term = Store.text(t, "term");
                if (term != null && text.startsWith(term, i) && (best == null || term.length() > Store.text(best, "term").length())) best = t;
            }
            if (best == null) {
                i++;
                continue;
            }
            i += Store.text(best, "term").length();
            if (seen.add(Store.text(best, "term"))) found.add(best);
        }
        return found;
    }

    /** {text} -> {code:0, data:[{item}]}. */
    private Object lexer(Call c) throws Exception {
        String text = c.param("text");
        if (blank(text)) return Call.refuse(1, "文本为空");
        JsonArray items = new JsonArray();
        for (JsonObject t : terms(c.store(), text)) {
            JsonObject item = new JsonObject();
            item.addProperty("item", Store.text(t, "term"));
            items.add(item);
        }
        return Call.done(items);
    }

    /** {query} -> {code:0, data:{translate}}: the English of the terms in it (Latin text as it is). */
    private Object translate(Call c) throws Exception {
        String query = c.param("query");
        if (blank(query)) return Call.refuse(1, "检索内容为空");
        StringBuilder english = new StringBuilder();
        if (query.matches("[\\x20-\\x7e]+")) {
            english.append(query.trim());
        } else {
            for (JsonObject t : terms(c.store(), query)) {
                english.append(english.length() == 0 ? "" : " ").append(Store.text(t, "english"));
            }
        }
        if (english.length() == 0) return Call.refuse(1, "无法翻译：" + query);
        JsonObject data = new JsonObject();
        data.addProperty("query", query);
        data.addProperty("translate", english.toString());
        return Call.done(data);
    }

    // ---- cloud storage ---------------------------------------------------------------------------------

    /** PUT /{bucket}/{key}: keeps the object's key, bytes, size and type; the SDK reads only the status and headers. */
    private Object putObject(Call c, String folder) throws Exception {
        String key = folder;
        for (int depth = 3; depth <= OSS_DEPTH && c.path("k" + depth) != null; depth++) key += "/" + c.path("k" + depth);
        byte[] data = c.readBytes();
        JsonObject row = new JsonObject();
        row.addProperty("key", key);
        row.addProperty("size", String.valueOf(data.length));
        row.addProperty("contentType", c.header("Content-Type"));
        row.addProperty("data", Base64.getEncoder().encodeToString(data));
        row.addProperty("time", now());
        synchronized (c.store()) {
            c.store().delete("ossObjects", "key", key);
            c.store().insert("ossObjects", row);
        }
        c.replyHeader("ETag", "\"" + Integer.toHexString(key.hashCode()) + "\"");
        c.replyHeader("x-oss-request-id", c.store().newId());
        return "";
    }

    /** GET /{bucket}/{key} (the same key as the PUT): the object's bytes. */
    private Object getObject(Call c, String folder) throws Exception {
        String key = folder;
        for (int depth = 3; depth <= OSS_DEPTH && c.path("k" + depth) != null; depth++) key += "/" + c.path("k" + depth);
        JsonObject row = c.store().find("ossObjects", "key", key);
        if (row == null) throw new StandInServer.Status(404, "NoSuchKey: " + key);
        String type = Store.text(row, "contentType");
        c.replyHeader("Content-Type", type != null ? type : "application/octet-stream");
        c.replyHeader("x-oss-request-id", c.store().newId());
        return Base64.getDecoder().decode(Store.text(row, "data"));
    }

    // ---- helpers -------------------------------------------------------------------------------------

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> String.valueOf(Store.text(b, "createTime")).compareTo(String.valueOf(Store.text(a, "createTime"))));
        return out;
    }

    private static List<JsonObject> byTime(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> Long.compare(longOf(Store.text(a, "msgTime")), longOf(Store.text(b, "msgTime"))));
        return out;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(copy(row));
        return out;
    }

    private static JsonObject copy(JsonObject row) {
        return new JsonParser().parse(row.toString()).getAsJsonObject();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static int intOf(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static long longOf(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
