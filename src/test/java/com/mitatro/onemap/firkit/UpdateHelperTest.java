/*
 * Tests UpdateHelper.checkUpdate against a StandInServer started for each test. When the server's
 * build is newer, an UpdateDialog shows its version and log. The confirm button starts
 * DownloadService with an apk URL; after the test runs that service, the installer intent, full
 * progress, the relabelled button and the finish toast are checked. When the installed package
 * matches the server's build, only the "latest" toast appears. Replies come from other threads, so
 * await polls them while running the main looper.
 */
package com.mitatro.onemap.firkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.mitatro.onemap.firkit.service.DownloadService;
import com.mitatro.onemap.firkit.ui.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import onemapsrv.StandInServer;

/** J11: the update check against the server's latest build, its download and the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private AppCompatActivity activity;
    private String updateUrl;

    @Before
    public void setUp() {
        // A fresh server for each test; tearDown stops it.
        server = StandInServer.start();
        // the init config's update URL (the server's build is 20 / 2.6.3, the app's 19 / 2.6.2)
        updateUrl = server.baseUrl() + "/WxOpenBackend/api/MiniProgram/getLatestApp?firAppId={firAppId}&api_token={firApiToken}";
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // FileProvider keeps its roots in a static cache, which would hold this test's temporary dirs
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // getDeclaredField with setAccessible reaches the private field, and get(null) reads it
        // because it is static.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Checks done, then runs the main looper and sleeps 20 ms, repeating until done holds. The
     * sleep lets background HTTP and download threads make progress. Fails with the label if 15
     * seconds of wall time pass first.
     */
    private static void await(String what, BooleanSupplier done) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void newerBuildIsShownDownloadedWithProgressAndOfferedForInstall() {
        UpdateHelper.checkUpdate(updateUrl, activity, false);
        await("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2.6.3", ((TextView) dialog.findViewById(R.id.update_version_text_view)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.update_log_text_view)).getText().toString().contains("巡查历史回放"));

        dialog.findViewById(R.id.confirm_update_btn).performClick();
        // The shadow only records the started service and does not run it, so the test builds
        // DownloadService from that intent and calls startCommand with startId 1 itself.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("url").startsWith(server.baseUrl() + "/onemapsrv/apk/"));
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

        // (the dialog first asks for the install permission)
        final Intent[] installer = new Intent[1];
        // Each poll consumes one recorded activity start and keeps only an ACTION_VIEW one, so
        // earlier starts such as the permission screen are discarded.
        await("the installer", () -> {
            installer[0] = shadowOf(app).getNextStartedActivity();
            return installer[0] != null && Intent.ACTION_VIEW.equals(installer[0].getAction());
        });
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // Runs the looper once more so pending progress and label updates reach the dialog before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NumberProgressBar progress = (NumberProgressBar) dialog.findViewById(R.id.number_progress);
        assertEquals(100, progress.getProgress());
        assertEquals("立即安装", ((Button) dialog.findViewById(R.id.confirm_update_btn)).getText().toString());
        assertEquals(app.getString(R.string.msg_download_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameBuildIsTheLatest() throws Exception {
        // The installed package is given versionCode 20 and versionName "2.6.3", the same as the
        // server's build.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 20;
        installed.versionName = "2.6.3";
        UpdateHelper.checkUpdate(updateUrl, activity, false);
        // Waits for any toast, then checks that it is the "latest" message and that no
        // UpdateDialog opened.
        await("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.msg_upgrade_latest), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
