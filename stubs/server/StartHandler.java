package server;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in server (see StandInServer): part 1's endpoints, the program's start. Seed: seed/start.json
 * (versions: the builds the version host offers, by platform and app name; orgs: the partner hospital whose app
 * hands its doctors over, orgCode 123202004662860124 as WelcomeActivity sets it).
 */
final class StartHandler implements StandInServer.Part {

    @Override
    public void routes(StandInServer.Router r) {
        // version host (update/AppUpdater)
        r.post("/version_hosting/app/index/", this::latestVersion);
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
