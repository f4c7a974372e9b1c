package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): the sign-in and account endpoints. Seed:
 * seed/signin.json (users, hospitals, departments, doctors, visitDepartments, serveTimeSettings, patients).
 * {v} is the app server's version segment ({appUrl} = https://app.example/v3, v1 for one flavour).
 */
final class SignInHandler implements StandInServer.Part {

    /** What a user row holds besides the fields of the app's UserBaseInfoBean. */
    private static final String[] PRIVATE = {"password", "payPassword", "balance", "loginDevice"};

    @Override
    public void routes(StandInServer.Router r) {
        // app server
        r.post("/{v}/users/loginByPhone2", this::loginByPhone);
        r.post("/{v}/users/loginByPhone", this::loginByPhone);
        r.get("/{v}/users/getPhoneCode/{phone}", this::getPhoneCode);
        r.post("/{v}/users/registerByPhone2", this::register);
        r.post("/{v}/users/forgetPwd", this::forgetPassword);
        r.post("/{v}/users/bindPhone", this::bindPhone);
        r.post("/{v}/users/checkBalances", this::checkBalances);
        r.post("/{v}/users/registerLoginByWechat", this::wechatLogin);
        // hospital server
        r.post("/doctor/login/allHospital", this::allHospital);
        r.post("/doctor/loginByPhoneCode", this::loginByPhoneCode);
        r.post("/doctor/loginByPhonePassword", this::loginByPhonePassword);
        r.post("/doctor/refreshToken", this::refreshToken);
        r.post("/doctor/getServeTimeSetting/{doctorId}", this::serveTimeSetting);
        // IM signature server
        r.get("/im/getSignature/{userId}/{appId}", this::imSignature);
    }

    // ---- app server ------------------------------------------------------------------------------------

    /** {phone, password: the app's encoding of the MD5, device?} -> the user; a master token in the reply headers. */
    private Object loginByPhone(Call c) throws Exception {
        JsonObject user = c.store().find("users", "phone", c.param("phone"));
        if (user == null) return Call.fail("该手机号未注册");
        if (!passwordMatches(user, c.param("password"))) return Call.fail("密码错误");
        signIn(c, user, c.param("device"), false);
        return Call.ok(baseInfo(user));
    }

    /** Sends (here: stores, and logs) a 6-digit code for the phone. data.userNotFind is set when no account has it. */
    private Object getPhoneCode(Call c) throws Exception {
        String phone = c.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) return Call.fail("手机号格式不正确");
        c.store().codes.issue(phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("phone", phone);
        if (c.store().find("users", "phone", phone) == null) data.put("userNotFind", "true");
        return Call.ok(data);
    }

    /** {phone, password: MD5, securityCode} -> a new user. */
    private Object register(Call c) throws Exception {
        String phone = c.param("phone");
        String password = c.param("password");
        if (phone == null || password == null || password.isEmpty()) return Call.fail("手机号和密码不能为空");
        if (c.store().find("users", "phone", phone) != null) return Call.fail("该手机号已注册");
        if (!c.store().codes.check(phone, c.param("securityCode"))) return Call.fail("验证码错误");
        JsonObject user = new JsonObject();
        user.addProperty("userId", c.store().newId());
        user.addProperty("phone", phone);
        user.addProperty("name", phone);
        user.addProperty("nickName", phone);
        user.addProperty("password", password.toUpperCase(Locale.US));
        user.addProperty("payPassword", "0");
        user.addProperty("balance", "0.00");
        c.store().insert("users", user);
        signIn(c, user, c.param("device"), false);
        return Call.ok(baseInfo(user));
    }

    /** {phone, password: new MD5, securityCode}. */
    private Object forgetPassword(Call c) throws Exception {
        String phone = c.param("phone");
        JsonObject user = c.store().find("users", "phone", phone);
        if (!c.store().codes.check(phone, c.param("securityCode"))) return Call.fail("验证码错误");
        if (user == null) return Call.fail("该手机号未注册");
        synchronized (c.store()) {
            user.addProperty("password", c.param("password").toUpperCase(Locale.US));
        }
        return Call.ok(null);
    }

    /** {userId, phone: the new one, securityCode sent to it}; needs the master token. */
    private Object bindPhone(Call c) throws Exception {
        String userId = c.requireUser();
        String phone = c.param("phone");
        if (!c.store().codes.check(phone, c.param("securityCode"))) return Call.fail("验证码错误");
        JsonObject other = c.store().find("users", "phone", phone);
        if (other != null && !userId.equals(Store.text(other, "userId"))) return Call.fail("该手机号已被其他账号绑定");
        JsonObject user = c.store().find("users", "userId", userId);
        synchronized (c.store()) {
            user.addProperty("phone", phone);
            for (JsonObject doctor : c.store().findAll("doctors", "userId", userId)) doctor.addProperty("phone", phone);
        }
        return Call.ok(null);
    }

    /** {userId} -> balance and whether a pay password is set ("0": not set); needs the master token. */
    private Object checkBalances(Call c) throws Exception {
        String userId = c.requireUser();
        JsonObject user = c.store().find("users", "userId", userId);
        if (user == null) return Call.fail("用户不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", userId);
        data.put("totalBalance", Store.text(user, "balance"));
        data.put("payPassword", "0".equals(Store.text(user, "payPassword")) ? "0" : "1");
        return Call.ok(data);
    }

    /** The body is WeChat's user info (JSON: openid, nickname, sex, headimgurl, ...): finds or makes its user. */
    private Object wechatLogin(Call c) throws Exception {
        JsonObject info = c.json();
        String openId = Store.text(info, "openid") != null ? Store.text(info, "openid") : Store.text(info, "openId");
        if (openId == null || openId.isEmpty()) return Call.fail("微信授权信息缺少openid");
        JsonObject user = c.store().find("users", "openId", openId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userId", c.store().newId());
            user.addProperty("openId", openId);
            String nick = Store.text(info, "nickname");
            user.addProperty("name", nick == null ? "" : nick);
            user.addProperty("nickName", nick == null ? "" : nick);
            String head = Store.text(info, "headimgurl");
            user.addProperty("headIconUrl", head == null ? "" : head);
            user.addProperty("phone", "");
            user.addProperty("payPassword", "0");
            user.addProperty("balance", "0.00");
            c.store().insert("users", user);
        }
        signIn(c, user, null, false);
        return Call.ok(baseInfo(user));
    }

    // ---- hospital server -------------------------------------------------------------------------------

    /** {phone, password: encoded MD5} -> the doctor's accounts at the internet hospitals; a hospital token in the headers. */
    private Object allHospital(Call c) throws Exception {
        JsonObject user = c.store().find("users", "phone", c.param("phone"));
        if (user == null) return Call.refuse(1, "该手机号未注册");
        if (!passwordMatches(user, c.param("password"))) return Call.refuse(1, "密码错误");
        signIn(c, user, null, true);
        return Call.done(hospitalData(c.store(), user));
    }

    /** {phone, device, securityCode} -> {allHospitalData, masterBody}; both tokens in the reply headers. */
    private Object loginByPhoneCode(Call c) throws Exception {
        String phone = c.param("phone");
        JsonObject user = c.store().find("users", "phone", phone);
        if (!c.store().codes.check(phone, c.param("securityCode"))) return Call.refuse(1, "验证码错误");
        if (user == null) return Call.refuse(1, "该手机号未注册");
        signIn(c, user, c.param("device"), true);
        return Call.done(loginInfo(c.store(), user, null));
    }

    /** {phone, password, securityCode?, device} -> {securityCode, allHospitalData, masterBody}; both tokens in the headers. */
    private Object loginByPhonePassword(Call c) throws Exception {
        String phone = c.param("phone");
        JsonObject user = c.store().find("users", "phone", phone);
        if (user == null) return Call.refuse(1, "该手机号未注册");
        if (!passwordMatches(user, c.param("password"))) return Call.refuse(1, "密码错误");
        String code = c.param("securityCode");
        if (code != null && !code.isEmpty() && !c.store().codes.check(phone, code)) return Call.refuse(1, "验证码错误");
        signIn(c, user, c.param("device"), true);
        return Call.done(loginInfo(c.store(), user, code));
    }

    /**
     * {token: the master token (may be stale), userId, device} -> a new master token, in the body's data and the
     * headers. A token issued for a device other than the user's last login's: "换设备登录" (the app then forces
     * the user offline).
     */
    private Object refreshToken(Call c) throws Exception {
        String[] old = c.store().tokens.lookup(c.param("token"));
        if (old == null || !Store.MASTER_HEADER.equals(old[1]) || !old[0].equals(c.param("userId"))) {
            return Call.done(Call.app("ERROR", "token无效，请重新登录", null));
        }
        JsonObject user = c.store().find("users", "userId", old[0]);
        String current = Store.text(user, "loginDevice");
        if (current != null && !current.isEmpty() && !current.equals(old[2])) {
            return Call.done(Call.app("ERROR", "您的账号已在其他设备登录，请换设备登录", null));
        }
        c.store().tokens.revoke(c.param("token"));
        String token = c.store().tokens.issue(old[0], Store.MASTER_HEADER, old[2]);
        c.replyHeader(Store.MASTER_HEADER, token);
        return Call.done(Call.ok(token));
    }

    /** The doctor's online-service hours and do-not-disturb. */
    private Object serveTimeSetting(Call c) {
        JsonObject setting = c.store().find("serveTimeSettings", "doctorId", c.path("doctorId"));
        if (setting == null) return Call.refuse(1, "未找到医生的服务设置");
        return Call.done(setting);
    }

    /** The IM signature of a user: a fresh user signature (kept, so the IM stand-in can check it). */
    private Object imSignature(Call c) {
        String userId = c.path("userId");
        if (c.store().find("users", "userId", userId) == null) return Call.refuse(1, "用户不存在");
        String sig = c.store().tokens.issue(userId, "userSig", null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accountType", "36862");
        data.put("sdkAppId", c.path("appId"));
        data.put("userSig", sig);
        data.put("privateMapKey", c.store().tokens.issue(userId, "privateMapKey", null));
        return Call.done(data);
    }

    // ---- shared --------------------------------------------------------------------------------------------

    /**
     * Issues the master token (app server) or the hospital token and puts it in the reply headers. A device given
     * at login becomes the user's current one.
     */
    private static void signIn(Call c, JsonObject user, String device, boolean hospital) {
        String userId = Store.text(user, "userId");
        synchronized (c.store()) {
            if (device != null && !device.isEmpty()) user.addProperty("loginDevice", device);
        }
        String dev = Store.text(user, "loginDevice");
        c.replyHeader(Store.MASTER_HEADER, c.store().tokens.issue(userId, Store.MASTER_HEADER, dev));
        if (hospital) c.replyHeader(Store.HOSPITAL_HEADER, c.store().tokens.issue(userId, Store.HOSPITAL_HEADER, dev));
    }

    /**
     * The app sends the password as its MD5 (upper-case hex), or that MD5's SM3 digest in hex (its
     * CompressUtils.encodeString); the server keeps the MD5.
     */
    static boolean passwordMatches(JsonObject user, String sent) {
        String md5 = Store.text(user, "password");
        if (sent == null || md5 == null || md5.isEmpty()) return false;
        return sent.equalsIgnoreCase(md5) || sent.equalsIgnoreCase(sm3Hex(md5));
    }

    static String sm3Hex(String text) {
        byte[] in = text.getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return Hex.toHexString(out);
    }

    /** The user as the app's UserBaseInfoBean. */
    static JsonObject baseInfo(JsonObject user) {
        JsonObject out = new JsonObject();
        synchronized (user) {
            for (Map.Entry<String, JsonElement> e : user.entrySet()) out.add(e.getKey(), e.getValue());
        }
        for (String key : PRIVATE) out.remove(key);
        return out;
    }

    /** UserInfoBO: {usersBaseInfo, doctorInfoBOList: [{doctorInfo, hospital, visitDepartmentList}]}. */
    static JsonObject hospitalData(Store store, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject doctor : store.findAll("doctors", "userId", Store.text(user, "userId"))) {
            JsonObject bo = new JsonObject();
            bo.add("doctorInfo", doctor);
            bo.add("hospital", store.find("hospitals", "orgCode", Store.text(doctor, "orgCode")));
            JsonArray departments = new JsonArray();
            for (JsonObject d : store.findAll("visitDepartments", "doctorId", Store.text(doctor, "doctorId"))) departments.add(d);
            bo.add("visitDepartmentList", departments);
            list.add(bo);
        }
        JsonObject out = new JsonObject();
        out.add("usersBaseInfo", baseInfo(user));
        out.add("doctorInfoBOList", list);
        return out;
    }

    /** LoginInfo: {securityCode, allHospitalData, masterBody: the app server's answer for the user}. */
    static JsonObject loginInfo(Store store, JsonObject user, String securityCode) {
        JsonObject out = new JsonObject();
        out.addProperty("securityCode", securityCode);
        out.add("allHospitalData", hospitalData(store, user));
        out.add("masterBody", Call.ok(baseInfo(user)));
        return out;
    }
}
