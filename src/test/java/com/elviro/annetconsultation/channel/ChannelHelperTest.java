package com.elviro.annetconsultation.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.MediaTests;
import com.elviro.annetconsultation.activity.UdiskPacsActivity;
import com.elviro.annetconsultation.activity.WelcomeActivity;
import com.elviro.annetconsultation.activity.main.HomeSupport;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.fragment.mine.MineFragment;
import com.elviro.hospital.szykyy.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import server.TestServer;

/**
 * Mine's "U盘阅片": the search for a U-disk, and a plugged U-disk's images opened. The device is the
 * media broadcast Android sends for a mounted volume, received by the receiver the app's start (WelcomeActivity)
 * registers, and the system's volume table (vold.fstab) the search reads; the U-disk is a folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChannelHelperTest.SystemRoot.class)
public class ChannelHelperTest {

    @Rule
    public HomeSupport server = new HomeSupport();

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's system partition, where vold.fstab lies: a folder here. */
    @Implements(Environment.class)
    public static class SystemRoot extends ShadowEnvironment {
        static final File DIR = new File(System.getProperty("java.io.tmpdir"), "system-" + ProcessHandle.current().pid());

        @Implementation
        protected static File getRootDirectory() {
            return DIR;
        }
    }

    private static final File FSTAB = new File(SystemRoot.DIR, "etc/vold.fstab");

    @After
    public void endSearch() {
        ChannelHelper.getInstance().destoryTask();
        FSTAB.delete();
        FSTAB.getParentFile().delete();
        SystemRoot.DIR.delete();
    }

    /** The app's start: its splash registers the U-disk receiver. */
    private WelcomeActivity startApp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return HomeSupport.start(WelcomeActivity.class);
    }

    /** A U-disk's mount folder; with the doctor's export, 系统文件/DoctorSpecial holds annet.ahr and a series. */
    private File udisk(boolean export) throws IOException {
        File mount = media.newFolder("usb0");
        if (export) {
            File dir = new File(mount, "系统文件/DoctorSpecial");
            assertTrue(dir.mkdirs());
            assertTrue(new File(dir, "annet.ahr").createNewFile());
            assertTrue(new File(dir, "CT0001.dcm").createNewFile());
        }
        return mount;
    }

    /** Android's broadcast for the volume at that folder. */
    private void media(String action, File mount) {
        app.sendBroadcast(new Intent(action, Uri.fromFile(mount)));
        ShadowLooper.idleMainLooper();
    }

    /** Signs in, opens the Mine tab and taps its "U盘阅片" tool. */
    private static MainActivity tapMineUsb() {
        MainActivity main = HomeSupport.main();
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        View mine = HomeSupport.fragment(main, MineFragment.class).getView();
        HomeSupport.await("the doctor's detail", () -> "30".equals(((TextView) mine.findViewById(R.id.tv_interviews_today_max)).getText().toString()));
        RecyclerView tools = mine.findViewById(R.id.rv_tool);
        HomeSupport.layOut(tools);
        for (int i = 0; i < tools.getAdapter().getItemCount(); i++) {
            View row = tools.findViewHolderForAdapterPosition(i).itemView;
            if (HomeSupport.withText(row, "U盘阅片") != null) {
                row.performClick();
                return main;
            }
        }
        throw new AssertionError("no U盘阅片 tool");
    }

    private static Dialog searching() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertNotNull("the search's words", HomeSupport.withText(dialog.getWindow().getDecorView(), "正在查找U盘…"));
        return dialog;
    }

    /** Mine's U-disk tool searches the system's volume table each second; a volume added there meanwhile is
     * looked into at its mount point, and the export found there opens while the search ends. */
    @Test
    public void searchFindsTheVolumeAddedToTheTable() throws IOException {
        Files.createDirectories(FSTAB.getParentFile().toPath());
        Files.write(FSTAB.toPath(), "dev_mount sdcard /mnt/sdcard auto /devices/platform/msm_sdcc.1/mmc_host\n".getBytes(StandardCharsets.UTF_8));
        startApp();
        MainActivity main = tapMineUsb();
        Dialog dialog = searching();
        HomeSupport.await("the first look at the table", () -> ChannelHelper.getInstance().messageCount > 0);

        File mount = udisk(true);
        Files.write(FSTAB.toPath(), ("dev_mount udisk " + mount.getPath() + " auto /devices/platform/ehci-omap.0/usb1\n")
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        Intent opened = MediaTests.awaitStarted(main, UdiskPacsActivity.class);
        assertEquals(new File(mount, "系统文件/DoctorSpecial").getPath(), opened.getStringExtra("UDISKPATH"));
        assertFalse(dialog.isShowing());
    }

    /** The search's 取消 ends it, and the tool starts a new one. */
    @Test
    public void cancelledSearchCanStartAgain() {
        startApp();
        MainActivity main = tapMineUsb();
        Dialog first = searching();
        HomeSupport.withText(first.getWindow().getDecorView(), "取消").performClick();
        assertFalse(first.isShowing());

        View mine = HomeSupport.fragment(main, MineFragment.class).getView();
        RecyclerView tools = mine.findViewById(R.id.rv_tool);
        for (int i = 0; i < tools.getAdapter().getItemCount(); i++) {
            View row = tools.findViewHolderForAdapterPosition(i).itemView;
            if (HomeSupport.withText(row, "U盘阅片") != null) row.performClick();
        }
        Dialog second = searching();
        assertTrue(second != first && second.isShowing());
    }

    /** A plugged disk with the doctor's export opens the U-disk screen listing its files; pulled out, it closes. */
    @Test
    public void pluggedDiskOpensItsImagesAndClosesWhenPulled() throws IOException {
        WelcomeActivity welcome = startApp();
        File mount = udisk(true);
        media(Intent.ACTION_MEDIA_MOUNTED, mount);
        assertEquals("检测到U盘插入", TestServer.lastToast());
        Intent opened = MediaTests.awaitStarted(welcome, UdiskPacsActivity.class);

        UdiskPacsActivity screen = HomeSupport.start(UdiskPacsActivity.class, opened);
        ListView files = screen.findViewById(R.id.lv_udisk_files);
        boolean series = false;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            series |= "CT0001.dcm".equals(files.getAdapter().getItem(i));
        }
        assertTrue("the series listed", series);

        media(Intent.ACTION_MEDIA_EJECT, mount);
        assertEquals("检测到U盘拔出", TestServer.lastToast());
        assertTrue(screen.isFinishing());
    }

    /** A disk without the doctor's export (no DoctorSpecial/annet.ahr) opens nothing. */
    @Test
    public void diskWithoutTheExportOpensNothing() throws IOException {
        WelcomeActivity welcome = startApp();
        media(Intent.ACTION_MEDIA_MOUNTED, udisk(false));
        assertEquals("检测到U盘插入", TestServer.lastToast());
        Intent next;
        while ((next = shadowOf(welcome).getNextStartedActivity()) != null) {
            assertFalse(UdiskPacsActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        }
    }
}
