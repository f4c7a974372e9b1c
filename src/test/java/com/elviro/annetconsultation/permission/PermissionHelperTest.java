/*
 * Exercises a screen's permission prompt through CaptureActivity under Robolectric. Dialogs are
 * checked by searching the most recent one for its text, not by view ids. The first test goes from
 * the explanation dialog to the CAMERA request, feeds back a denial, and follows the failure
 * dialog's button to the app's system settings page. The second test feeds back empty result
 * arrays and expects the same failure dialog.
 */
package com.elviro.annetconsultation.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A screen's permission asked for with its reason, the refusal explained, the app's settings offered. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /** The first text view of the dialog shown last whose text contains these words. */
    private static TextView inLatestDialog(String words) {
        // Searches the whole decor view of the window, so the title, message and button texts can
        // all be found. If no dialog has been shown, getLatestDialog gives nothing to search and
        // the call throws.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), words);
    }

    /**
     * Depth-first search: a TextView matches when its text contains the words. Otherwise each
     * child of a ViewGroup is searched in index order and the first hit is returned. Null means no
     * match anywhere, so a caller that clicks the result throws on a missing button.
     */
    private static TextView find(View view, String words) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void cameraRefusedIsExplained() {
        // the QR scan, opened without the camera permission
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertNotNull(inLatestDialog("将请求以下权限"));
        assertNotNull("the reason for the camera", inLatestDialog("相机权限"));
        // Clicking continue leads to the permission request whose names are checked next.
        inLatestDialog("继续").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // The result is delivered by hand because Robolectric does not answer permission requests
        // itself. Here it is DENIED for the single CAMERA entry.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(inLatestDialog("应用权限获取失败"));
        assertNotNull(inLatestDialog("没有相机或录音权限，请在系统设置中开启"));
        inLatestDialog("去设置").performClick();
        // The settings button must start the app-details settings action with a package: URI
        // naming this app's own package.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** A request the system cancels (empty results) counts as refused, not as granted. */
    @Test
    public void cancelledRequestIsRefused() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        inLatestDialog("继续").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Empty name and result arrays are what the system delivers when a request is interrupted.
        // They must lead to the failure dialog, not be read as all permissions granted.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertNotNull(inLatestDialog("应用权限获取失败"));
    }
}
