package com.elviro.annetconsultation.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.about.AboutActivity;
import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.fragment.mine.MineFragment;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.hospital.szykyy.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    /** About's "check update" offers the newer build; accepted, its file is downloaded and handed to Android's installer. */
    @Test
    public void downloadsAndInstallsTheNewerBuild() throws Exception {
        byte[] apk = "PK\u0003\u0004 build 2.0 of the app".getBytes("UTF-8");
        JsonObject version = new JsonObject();
        version.addProperty("platform", "Android");
        version.addProperty("app_name", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        version.addProperty("version_code", "2");
        version.addProperty("version_number", "2.0");
        version.addProperty("uuid", "android-2.0");
        version.addProperty("version_package_url", "android/app-2.0.apk");
        version.addProperty("version_update_time", "2026-12-01");
        version.addProperty("version_description", "新版本");
        server.store().insert("versions", version);
        JsonObject file = new JsonObject();
        file.addProperty("object_name", "android/app-2.0.apk");
        file.addProperty("data", Base64.getEncoder().encodeToString(apk));
        server.store().insert("packages", file);

        MainActivity main = HomeSupport.main();
        // as on a device, the app's external files lie under the external storage (the FileProvider's external-path)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppPaths.rootDir).getParent().getParent().getParent());
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        RecyclerView more = HomeSupport.fragment(main, MineFragment.class).getView().findViewById(R.id.rv_expand_function);
        HomeSupport.tapRow(more, more.getAdapter().getItemCount() - 1);
        AboutActivity about = HomeSupport.start(AboutActivity.class, shadowOf(main).getNextStartedActivity());
        about.findViewById(R.id.ll_setting_about_check_update).performClick();
        HomeSupport.await("the update offered", () -> popup() != null && popup().isShowing());
        assertEquals("2.0", ((TextView) popup().getContentView().findViewById(R.id.tv_version_name)).getText().toString());
        while (shadowOf(about).getNextStartedActivity() != null) ;
        popup().getContentView().findViewById(R.id.tv_confirm_update).performClick();

        HomeSupport.await("the installer asked", () -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        assertEquals("com.elviro.hospital.szykyy.zhihuMatisseFileProvider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith("/download/android-2.0.apk"));
        assertArrayEquals(apk, Files.readAllBytes(new File(AppPaths.downloadDir, "android-2.0.apk").toPath()));
    }

    /** A version the host describes in a form the app can't read ends the check with "更新失败", not silence. */
    @Test
    public void unreadableVersionEndsTheCheck() {
        JsonObject version = new JsonObject();
        version.addProperty("platform", "Android");
        version.addProperty("app_name", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        version.addProperty("version_code", "2");
        version.addProperty("version_number", "2.0");
        version.addProperty("uuid", "android-2.0");
        JsonArray notes = new JsonArray();
        notes.add(new JsonPrimitive("新版本"));
        version.add("version_description", notes);
        server.store().insert("versions", version);

        MainActivity main = HomeSupport.main();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        RecyclerView more = HomeSupport.fragment(main, MineFragment.class).getView().findViewById(R.id.rv_expand_function);
        HomeSupport.tapRow(more, more.getAdapter().getItemCount() - 1);
        AboutActivity about = HomeSupport.start(AboutActivity.class, shadowOf(main).getNextStartedActivity());
        ShadowToast.reset();
        about.findViewById(R.id.ll_setting_about_check_update).performClick();
        HomeSupport.await("the check's answer", () -> "更新失败".equals(HomeSupport.lastToast()));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
