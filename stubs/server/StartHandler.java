package server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.Base64;

/**
 * Part of the stand-in server (see StandInServer): the endpoints of the program's start. Seed: seed/start.json
 * (versions: the builds the version host offers, by platform and app name; orgs: the partner hospital whose app
 * hands its doctors over, orgCode 123202004662860124 as WelcomeActivity sets it). The builds' files live in the table
 * "packages" ({object_name, data: the file in base64}), handed out by signed URLs.
 */
final class StartHandler implements StandInServer.Part {

    @Override
    public void routes(StandInServer.Router r) {
        // version host (update/AppUpdater)
        r.post("/version_hosting/app/index/", this::latestVersion);
        r.post("/version_hosting/app/get_signed_url", this::signedUrl);
        r.get("/version_hosting/app/object", this::packageFile);
        // app server: a doctor arriving from another hospital app (WelcomeActivity, TencentImHelper.registerUser)
        r.post("/{v}/createUser/register", this::registerUser);
    }

    /** {platform, app_name} -> the newest version offered for them; data null when none is. */
    private Object latestVersion(Call c) throws Exception {
        String platform = c.param("platform");
        String appName = c.param("app_name");
        JsonObject latest = null;
        synchronized (c.store()) {
            for (JsonObject v : c.store().table("versions")) {
                if (!String.valueOf(platform).equals(Store.text(v, "platform"))
                        || !String.valueOf(appName).equals(Store.text(v, "app_name"))) continue;
                if (latest == null || Integer.parseInt(Store.text(v, "version_code"))
                        > Integer.parseInt(Store.text(latest, "version_code"))) latest = v;
            }
        }
        return Call.ok(latest);
    }

    /** {object_name, version_uuid} of an offered build -> {signed_url}: a one-time address of its file. */
    private Object signedUrl(Call c) throws Exception {
        String object = c.param("object_name");
        JsonObject version = c.store().find("versions", "uuid", c.param("version_uuid"));
        if (version == null || object == null || !object.equals(Store.text(version, "version_package_url"))
                || c.store().find("packages", "object_name", object) == null) {
            return Call.fail("no such build");
        }
        String signature = c.store().newId() + Long.toHexString(System.nanoTime());
        JsonObject signed = new JsonObject();
        signed.addProperty("signature", signature);
        signed.addProperty("object_name", object);
        c.store().insert("signedUrls", signed);
        JsonObject data = new JsonObject();
        data.addProperty("signed_url", "https://ci.versionhost.example/version_hosting/app/object?object_name="
                + URLEncoder.encode(object, "UTF-8") + "&signature=" + signature);
        return Call.ok(data);
    }

    /** GET ?object_name&signature (a signed URL, used once) -> the build's file, its bytes. */
    private Object packageFile(Call c) throws Exception {
        String object = c.param("object_name");
        JsonObject signed = c.store().find("signedUrls", "signature", c.param("signature"));
        if (signed == null || !String.valueOf(object).equals(Store.text(signed, "object_name"))) {
            throw new StandInServer.Status(403, "signature invalid");
        }
        c.store().delete("signedUrls", "signature", c.param("signature"));
        return Base64.getDecoder().decode(Store.text(c.store().find("packages", "object_name", object), "data"));
    }

    /** {orgCode, jobNumber} -> the userId of the doctor with that job number at that organisation, created if new. */
    private Object registerUser(Call c) throws Exception {
        String orgCode = c.param("orgCode");
        String jobNumber = c.param("jobNumber");
        if (orgCode == null || orgCode.isEmpty() || jobNumber == null || jobNumber.isEmpty()) {
            return Call.fail("机构代码和工号不能为空");
        }
        synchronized (c.store()) {
            for (JsonObject user : c.store().findAll("users", "jobNumber", jobNumber)) {
                if (orgCode.equals(Store.text(user, "orgCode"))) return Call.ok(Store.text(user, "userId"));
            }
            JsonObject user = new JsonObject();
            String userId = c.store().newId();
            user.addProperty("userId", userId);
            user.addProperty("id", userId);
            user.addProperty("orgCode", orgCode);
            user.addProperty("jobNumber", jobNumber);
            user.addProperty("name", jobNumber);
            user.addProperty("nickName", jobNumber);
            c.store().insert("users", user);
            return Call.ok(userId);
        }
    }
}
