package server;

import app.security.sdk.crypto.core.algorithm.SmCrypto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): the endpoints of the cloud-certificate (signing) server the
 * signing SDK calls under the server URL the app gives it (/{base}/mobile/v1/..., /{base}/m2/...: base is "coss" in
 * the code's URL), and the hospital's CA code for an inquiry. Seed: seed/signing.json (signingApps, signingPersons:
 * the people with their activation codes, signingPolicy, signJobs: the jobs waiting for a person's signature,
 * caInquiries), and the demo screen's images (seed/images).
 *
 * The work: activation binds a person's device to a new user (msspId); enrolment takes the hash of the device's key
 * share (made from the PIN, see SmCrypto), makes the user's SM2 key and issues its certificate, signed by this
 * server's CA key; login gives a token; a signing job (or a PIN challenge) is finished when the device's part
 * proves the share (a wrong PIN fails) and names the hash of the job's data: the server then signs it with the
 * user's key (a real SM2 signature the certificate verifies). The real shared-key scheme is not in the tree.
 * /mobile/v1 answers {"status":200|4xx,"message","data"} with HTTP 200; m2 answers its fields, or HTTP 400.
 */
final class SigningHandler implements StandInServer.Part {

    private static final Provider BC = new BouncyCastleProvider();
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String TOKEN_KIND = "signing";

    private final KeyPair ca = newKeyPair();

    @Override
    public void routes(StandInServer.Router r) {
        for (String base : new String[]{"", "/{base}"}) {
            r.post(base + "/mobile/v1/regwithauthcode", this::registerWithCode);
            r.post(base + "/mobile/v1/regWithAuthCodeWithIdenVerify", this::registerWithIdentity);
            r.post(base + "/mobile/v1/genkey", this::genKey);
            r.post(base + "/mobile/v1/reqcert", this::reqCert);
            r.post(base + "/mobile/v1/askForCert", this::askForCert);
            r.post(base + "/mobile/v1/userlogin", this::login);
            r.post(base + "/mobile/v1/signinit", this::signInit);
            r.post(base + "/mobile/v1/challengePin", this::challengePin);
            r.post(base + "/mobile/v1/signfinish", this::signFinish);
            r.post(base + "/m2/getappconfig", c -> new JsonObject());
            r.post(base + "/m2/activedevice", this::activeDevice);
        }
        // hospital server
        r.post("/szlh/ca/getAuthCode", this::caAuthCode);
        // the image host of the demo screen (aatest/ImageTestActivity): files of seed/images
        r.get("/temp/{name}", this::demoImage);
    }

    /** A file of seed/images by its name, as an image; 404 when there is none. */
    private Object demoImage(Call c) throws Exception {
        java.io.File file = new java.io.File(StandInServer.seedDir(), "images/" + c.path("name"));
        if (!file.isFile()) throw new StandInServer.Status(404, "no such image: " + c.path("name"));
        c.replyHeader("Content-Type", file.getName().endsWith(".jpg") ? "image/jpeg" : "image/png");
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    // ---- activation --------------------------------------------------------------------------------------

    /** {activeCode, appId, deviceKey, ...} -> a new user for the code's person on this device. */
    private Object registerWithCode(Call c) throws Exception {
        if (!appKnown(c)) return answer(403, "应用未授权", null);
        JsonObject person = personByCode(c, c.param("activeCode"));
        if (person == null) return answer(400, "激活码无效", null);
        if (!useCode(c, person)) return answer(400, "激活码已使用", null);
        return answer(200, "成功", newUser(c, person, c.param("deviceKey"), c.param("appId")));
    }

    /** {authCode, userName, cardNumber, ...}: as registerWithCode, when the name and ID number are the code's person's. */
    private Object registerWithIdentity(Call c) throws Exception {
        if (!appKnown(c)) return answer(403, "应用未授权", null);
        JsonObject person = personByCode(c, c.param("authCode"));
        if (person == null) return answer(400, "激活码无效", null);
        if (!sameIdentity(person, c.param("userName"), c.param("cardNumber"))) return answer(400, "身份信息与激活码不符", null);
        if (!useCode(c, person)) return answer(400, "激活码已使用", null);
        return answer(200, "成功", newUser(c, person, c.param("deviceKey"), c.param("appId")));
    }

    /** m2: {deviceInfo, userInfo {name, cardNumber}} -> a new user for the person with that identity. */
    private Object activeDevice(Call c) throws Exception {
        JsonObject user = c.json().getAsJsonObject("userInfo");
        JsonObject device = c.json().getAsJsonObject("deviceInfo");
        JsonObject person = null;
        synchronized (c.store()) {
            for (JsonObject p : c.store().table("signingPersons")) {
                if (user != null && sameIdentity(p, Store.text(user, "name"), Store.text(user, "cardNumber"))) person = p;
            }
        }
        if (person == null) throw new StandInServer.Status(400, "未找到该身份的用户");
        Map<String, Object> data = newUser(c, person, device == null ? null : Store.text(device, "deviceKey"), null);
        JsonObject out = new JsonObject();
        out.addProperty("msspId", (String) data.get("msspId"));
        out.addProperty("mobile", (String) data.get("mobile"));
        out.addProperty("token", (String) data.get("accessToken"));
        out.addProperty("policy", (String) data.get("policy"));
        return out;
    }

    private Map<String, Object> newUser(Call c, JsonObject person, String deviceKey, String appId) {
        JsonObject user = new JsonObject();
        String msspId = "MS" + c.store().newId() + Long.toHexString(RANDOM.nextLong() & 0xffffffL);
        user.addProperty("msspId", msspId);
        user.addProperty("personId", Store.text(person, "personId"));
        user.addProperty("deviceKey", deviceKey);
        user.addProperty("appId", appId);
        c.store().insert("signingUsers", user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msspId", msspId);
        data.put("name", Store.text(person, "name"));
        data.put("mobile", Store.text(person, "mobile"));
        data.put("accessToken", c.store().tokens.issue(msspId, TOKEN_KIND, deviceKey));
        data.put("policy", policy(c));
        return data;
    }

    // ---- certificates ------------------------------------------------------------------------------------

    /**
     * {certs: [{id, p10Hash}], token}: keeps each hash of the device's key share, makes the user's key for that
     * policy entry, and asks the device to prove the share: data {keyId, data: [{id, p10, hash, signParam, cert}]}.
     */
    private Object genKey(Call c) throws Exception {
        String msspId = userOf(c, c.param("token"));
        if (msspId == null) return answer(401, "登录已失效", null);
        JsonArray items = new JsonParser().parse(c.param("certs")).getAsJsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String policyId = Store.text(item, "id");
            String p10Hash = Store.text(item, "p10Hash");
            if (policyId == null || p10Hash == null || Base64.decode(p10Hash).length != 32) {
                return answer(400, "证书请求参数错误", null);
            }
            KeyPair pair = newKeyPair();
            JsonObject key = new JsonObject();
            key.addProperty("msspId", msspId);
            key.addProperty("policyId", policyId);
            key.addProperty("commitment", p10Hash);
            key.addProperty("publicKey", Base64.toBase64String(pair.getPublic().getEncoded()));
            key.addProperty("privateKey", Base64.toBase64String(pair.getPrivate().getEncoded()));
            key.addProperty("hash", Base64.toBase64String(random(32)));
            key.addProperty("signParam", Base64.toBase64String(random(16)));
            key.addProperty("certStatus", "WAITING");
            synchronized (c.store()) {
                c.store().table("signingKeys").removeIf(k -> msspId.equals(Store.text(k, "msspId")) && policyId.equals(Store.text(k, "policyId")));
                c.store().insert("signingKeys", key);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", policyId);
            o.addProperty("p10", Store.text(key, "publicKey"));
            o.addProperty("hash", Store.text(key, "hash"));
            o.addProperty("signParam", Store.text(key, "signParam"));
            o.add("cert", JsonNull.INSTANCE);
            out.add(o);
        }
        String keyId = "K" + c.store().newId();
        JsonObject user = c.store().find("signingUsers", "msspId", msspId);
        synchronized (c.store()) {
            user.addProperty("keyId", keyId);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("keyId", keyId);
        data.put("data", out.toString());
        return answer(200, "成功", data);
    }

    /** {certs: [{id, hash, sign: random;proof;hash}], token}: checks the proof, issues the certificates: data {data: [{id, cert}]}. */
    private Object reqCert(Call c) throws Exception {
        String msspId = userOf(c, c.param("token"));
        if (msspId == null) return answer(401, "登录已失效", null);
        JsonArray out = new JsonArray();
        for (JsonElement e : new JsonParser().parse(c.param("certs")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject key = key(c, msspId, Store.text(item, "id"));
            if (key == null) return answer(400, "请先申请密钥", null);
            byte[][] part = parts(Store.text(item, "sign"));
            if (part == null || !Arrays.equals(part[2], Base64.decode(Store.text(key, "hash")))
                    || !proves(key, Base64.decode(Store.text(key, "signParam")), part)) {
                return answer(400, "密钥证明验证失败", null);
            }
            JsonObject person = c.store().find("signingPersons", "personId",
                    Store.text(c.store().find("signingUsers", "msspId", msspId), "personId"));
            String cert = issue(Store.text(person, "name"), publicKey(key));
            synchronized (c.store()) {
                key.addProperty("cert", cert);
                key.addProperty("certStatus", "ACTIVE");
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.text(key, "policyId"));
            o.addProperty("cert", cert);
            o.addProperty("certStatus", "ACTIVE");
            out.add(o);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", out.toString());
        return answer(200, "成功", data);
    }

    /** {msspId, appId, keyId} -> data {certStatus, cert} of the user's certificate. */
    private Object askForCert(Call c) throws Exception {
        JsonObject user = c.store().find("signingUsers", "msspId", c.param("msspId"));
        if (user == null || !String.valueOf(Store.text(user, "keyId")).equals(c.param("keyId"))) return answer(404, "用户不存在", null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("certStatus", "WAITING");
        synchronized (c.store()) {
            for (JsonObject k : c.store().findAll("signingKeys", "msspId", c.param("msspId"))) {
                data.put("certStatus", Store.text(k, "certStatus"));
                data.put("cert", Store.text(k, "cert"));
            }
        }
        return answer(200, "成功", data);
    }

    // ---- login and signing -------------------------------------------------------------------------------

    /** {appId, msspId, keyId, deviceKey, ...} -> data {accessToken, name, mobile, policy}. */
    private Object login(Call c) throws Exception {
        if (!appKnown(c)) return answer(403, "应用未授权", null);
        JsonObject user = c.store().find("signingUsers", "msspId", c.param("msspId"));
        if (user == null) return answer(404, "用户不存在", null);
        if (!String.valueOf(Store.text(user, "deviceKey")).equals(c.param("deviceKey"))) return answer(403, "设备未激活", null);
        if (!String.valueOf(Store.text(user, "keyId")).equals(c.param("keyId"))) return answer(403, "证书未申请", null);
        JsonObject person = c.store().find("signingPersons", "personId", Store.text(user, "personId"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accessToken", c.store().tokens.issue(Store.text(user, "msspId"), TOKEN_KIND, c.param("deviceKey")));
        data.put("name", Store.text(person, "name"));
        data.put("mobile", Store.text(person, "mobile"));
        data.put("policy", policy(c));
        return answer(200, "成功", data);
    }

    /** {signData: the job's id, accessToken} -> what the job asks to sign, and a fresh signParame for the device's part. */
    private Object signInit(Call c) throws Exception {
        String msspId = userOf(c, c.param("accessToken"));
        if (msspId == null) return answer(401, "登录已失效", null);
        JsonObject job = c.store().find("signJobs", "signId", c.param("signData"));
        if (job == null) return answer(404, "签名任务不存在", null);
        if (!personOf(c, msspId).equals(Store.text(job, "personId"))) return answer(403, "无权签署该任务", null);
        if ("SIGNED".equals(Store.text(job, "state"))) return answer(400, "签名任务已完成", null);
        return answer(200, "成功", open(c, job, msspId));
    }

    /** {token} -> a PIN challenge: random data to sign, under its own id (chalPinId). */
    private Object challengePin(Call c) throws Exception {
        String msspId = userOf(c, c.param("token"));
        if (msspId == null) return answer(401, "登录已失效", null);
        JsonObject job = new JsonObject();
        job.addProperty("signId", "CP_" + c.store().newId());
        job.addProperty("personId", personOf(c, msspId));
        job.addProperty("data", Base64.toBase64String(random(32)));
        job.addProperty("dataType", "CLEAR_DATA");
        job.addProperty("algoPolicy", "SM3withSM2");
        job.addProperty("signType", "SIGN");
        job.addProperty("memo", "PIN码验证");
        job.addProperty("senderName", "签名服务");
        c.store().insert("signJobs", job);
        Map<String, Object> data = open(c, job, msspId);
        data.put("chalPinId", Store.text(job, "signId"));
        return answer(200, "成功", data);
    }

    /**
     * {accessToken, signJobId, signedData: random;proof;hash}: the hash must be the job data's SM2 hash under the
     * user's key and the proof must match the share's hash kept at enrolment (else the PIN was wrong); then the
     * server signs: data {signature} (DER, Base64).
     */
    private Object signFinish(Call c) throws Exception {
        String msspId = userOf(c, c.param("accessToken"));
        if (msspId == null) return answer(401, "登录已失效", null);
        JsonObject job = c.store().find("signJobs", "signId", c.param("signJobId"));
        if (job == null || !msspId.equals(Store.text(job, "openedBy"))) return answer(404, "签名任务不存在", null);
        JsonObject key = signingKey(c, msspId, Store.text(job, "signType"));
        if (key == null || Store.text(key, "cert") == null) return answer(400, "用户无证书", null);
        byte[] e = messageHash(job, publicKey(key));
        byte[][] part = parts(c.param("signedData"));
        if (part == null || !Arrays.equals(part[2], e)) return answer(400, "签名数据不符", null);
        if (!proves(key, Base64.decode(Store.text(job, "signParame")), part)) return answer(400, "PIN码错误", null);
        String signature = Base64.toBase64String(sign(privateKey(key), e));
        synchronized (c.store()) {
            job.addProperty("state", "SIGNED");
            job.addProperty("signature", signature);
            job.addProperty("cert", Store.text(key, "cert"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("signature", signature);
        return answer(200, "成功", data);
    }

    private Map<String, Object> open(Call c, JsonObject job, String msspId) {
        String nonce = Base64.toBase64String(random(16));
        synchronized (c.store()) {
            job.addProperty("signParame", nonce);
            job.addProperty("openedBy", msspId);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String f : new String[]{"senderName", "algoPolicy", "dataType", "signType", "memo", "data"}) data.put(f, Store.text(job, f));
        data.put("signParame", nonce);
        return data;
    }

    // ---- the hospital's CA code --------------------------------------------------------------------------

    /** {inquiryNo, idNumber} -> {code: the activation code of that person, msspId: their user when activated}. */
    private Object caAuthCode(Call c) throws Exception {
        String inquiryNo = c.param("inquiryNo");
        String idNumber = c.param("idNumber");
        boolean known = false;
        synchronized (c.store()) {
            for (JsonObject q : c.store().findAll("caInquiries", "inquiryNo", inquiryNo)) {
                if (idNumber != null && idNumber.equals(Store.text(q, "idNumber"))) known = true;
            }
        }
        if (!known) return Call.refuse(1, "问诊单与身份证号不符");
        JsonObject person = c.store().find("signingPersons", "idNumber", idNumber);
        if (person == null) return Call.refuse(1, "未找到CA用户");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", Store.text(person, "authCode"));
        JsonObject user = c.store().find("signingUsers", "personId", Store.text(person, "personId"));
        data.put("msspId", user == null ? "" : Store.text(user, "msspId"));
        return Call.done(data);
    }

    // ---- helpers -----------------------------------------------------------------------------------------

    private static JsonObject answer(int status, String message, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("message", message);
        out.add("data", data == null ? JsonNull.INSTANCE : Call.tree(data));
        return out;
    }

    private static boolean appKnown(Call c) throws Exception {
        return c.store().find("signingApps", "appId", c.param("appId")) != null;
    }

    private static JsonObject personByCode(Call c, String code) {
        return code == null ? null : c.store().find("signingPersons", "authCode", code.trim().toUpperCase());
    }

    /** An activation code activates once. */
    private static boolean useCode(Call c, JsonObject person) {
        synchronized (c.store()) {
            if ("true".equals(Store.text(person, "codeUsed"))) return false;
            person.addProperty("codeUsed", "true");
            return true;
        }
    }

    private static boolean sameIdentity(JsonObject person, String name, String idNumber) {
        return name != null && idNumber != null && name.trim().equals(Store.text(person, "name"))
                && idNumber.trim().equalsIgnoreCase(Store.text(person, "idNumber"));
    }

    private static String userOf(Call c, String token) {
        return c.store().tokens.userOf(token, TOKEN_KIND);
    }

    private static String personOf(Call c, String msspId) {
        return String.valueOf(Store.text(c.store().find("signingUsers", "msspId", msspId), "personId"));
    }

    /** The app policy as the SDK keeps it: {"policy":[...]} as text. */
    private static String policy(Call c) {
        JsonArray items = new JsonArray();
        synchronized (c.store()) {
            for (JsonObject p : c.store().table("signingPolicy")) items.add(p);
        }
        JsonObject policy = new JsonObject();
        policy.add("policy", items);
        return policy.toString();
    }

    private static JsonObject key(Call c, String msspId, String policyId) {
        synchronized (c.store()) {
            for (JsonObject k : c.store().findAll("signingKeys", "msspId", msspId)) {
                if (String.valueOf(policyId).equals(Store.text(k, "policyId"))) return k;
            }
        }
        return null;
    }

    /** The user's key for the use (SIGN or AUTH) by the policy. */
    private static JsonObject signingKey(Call c, String msspId, String signType) {
        synchronized (c.store()) {
            for (JsonObject p : c.store().table("signingPolicy")) {
                if (String.valueOf(signType).equalsIgnoreCase(Store.text(p, "signType"))) {
                    JsonObject k = key(c, msspId, Store.text(p, "id"));
                    if (k != null) return k;
                }
            }
        }
        return null;
    }

    /** "random;proof;hash" (Base64 parts) as bytes; null when not of that form. */
    private static byte[][] parts(String signed) {
        String[] p = signed == null ? new String[0] : signed.split(";");
        if (p.length != 3) return null;
        try {
            return new byte[][]{Base64.decode(p[0]), Base64.decode(p[1]), Base64.decode(p[2])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean proves(JsonObject key, byte[] param, byte[][] part) {
        byte[] expected = SmCrypto.proof(Base64.decode(Store.text(key, "commitment")), param, part[0], part[2]);
        return java.security.MessageDigest.isEqual(expected, part[1]);
    }

    /** The SM2 message hash of the job's data (CLEAR_DATA), or the data itself when it is a hash. */
    private static byte[] messageHash(JsonObject job, PublicKey key) {
        byte[] data = Base64.decode(String.valueOf(Store.text(job, "data")));
        return "CLEAR_DATA".equalsIgnoreCase(Store.text(job, "dataType")) ? SmCrypto.hashWithPublicKey(key, data) : data;
    }

    /** SM2 signature (DER r,s) of the message hash e. */
    private static byte[] sign(PrivateKey key, byte[] e) throws Exception {
        BigInteger d = ((ECPrivateKey) key).getD();
        BigInteger n = SM2.getN();
        BigInteger eValue = new BigInteger(1, e);
        while (true) {
            BigInteger k = new BigInteger(n.bitLength(), RANDOM).mod(n);
            if (k.signum() == 0) continue;
            ECPoint p = SM2.getG().multiply(k).normalize();
            BigInteger r = eValue.add(p.getAffineXCoord().toBigInteger()).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) continue;
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() == 0) continue;
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1Integer(r));
            v.add(new ASN1Integer(s));
            return new DERSequence(v).getEncoded(ASN1Encoding.DER);
        }
    }

    /** An X.509 certificate (DER, Base64) for the user's public key, signed by this server's CA key. */
    private String issue(String name, PublicKey key) throws Exception {
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(new BigInteger(64, RANDOM)));
        tbs.setIssuer(new X500Name("CN=Stand-in Signing CA,O=stand-in"));
        tbs.setSubject(new X500Name("CN=" + name.replace(",", " ")));
        long now = System.currentTimeMillis();
        tbs.setStartDate(new Time(new Date(now - 60_000L)));
        tbs.setEndDate(new Time(new Date(now + 365L * 24 * 3600 * 1000)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
        tbs.setSignature(algorithm);
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SM3withSM2", BC);
        signer.initSign(ca.getPrivate());
        signer.update(certificate.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(certificate);
        v.add(algorithm);
        v.add(new DERBitString(signer.sign()));
        return Base64.toBase64String(new DERSequence(v).getEncoded(ASN1Encoding.DER));
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
            generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static PublicKey publicKey(JsonObject key) throws Exception {
        return KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(Base64.decode(Store.text(key, "publicKey"))));
    }

    private static PrivateKey privateKey(JsonObject key) throws Exception {
        return KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(Store.text(key, "privateKey"))));
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
