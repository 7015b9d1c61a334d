/*
 * Drives each button of the more-settings screen after a login against a test server. click taps a
 * view and returns the intent it started, so navigation buttons are checked by target class and
 * extras. The clear-cache and update buttons are checked by their toast and dialog. Every button
 * press is expected to send one log entry to the server, read back through loggedMessages. A
 * second test logs in as another account and opens the screen with a new-version extra to check
 * which rows show.
 */
package com.soltazo.onemap.viewPage.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatro.onemap.firkit.ui.UpdateDialog;
import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.viewPage.about.AboutActivity;
import com.soltazo.onemap.viewPage.layerDownload.LayerDownloadActivity;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import onemapsrv.StandInServer;

/** J08: each button of the phone's more-settings screen, logged first. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // Stores start-up configuration before any activity starts; the release-notes URL checked
        // later begins with this server's base URL.
        TestBackend.saveInitConfig(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    /**
     * getNextStartedActivity hands back and consumes the next started intent, or null if none, so
     * one click's intent is never seen by the next call.
     */
    private static Intent click(MoreSettingActivity act, int id) {
        TestBackend.click(act.findViewById(id));
        return shadowOf(act).getNextStartedActivity();
    }

    /**
     * Collects the message field of every log entry the server has received, in the order logs()
     * returns them.
     */
    private List<String> loggedMessages() {
        List<String> messages = new ArrayList<>();
        for (JsonObject log : server.logs()) messages.add(log.get("message").getAsString());
        return messages;
    }

    @Test
    public void eachButtonDoesItsJob() {
        // This account sees the change-password button; the account in the other test does not.
        TestBackend.login(RuntimeEnvironment.getApplication(), "zhangwei", "Plan2024");
        MoreSettingActivity act = Robolectric.setupActivity(MoreSettingActivity.class);
        assertEquals("更多设置", act.getTitle().toString());

        assertEquals(AboutActivity.class.getName(), click(act, R.id.about_setting_btn).getComponent().getClassName());
        assertEquals(ChangePasswordActivity.class.getName(), click(act, R.id.change_password_btn).getComponent().getClassName());
        assertEquals(LayerDownloadActivity.class.getName(), click(act, R.id.offline_setting_btn).getComponent().getClassName());
        Intent notes = click(act, R.id.release_note_setting_btn);
        assertEquals(CommonWebActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("更新日志", notes.getStringExtra("title"));
        assertEquals(server.baseUrl() + "/sxmobileweb/#/version/list/android?appid=qzonemap2000", notes.getStringExtra("url"));

        click(act, R.id.clear_cache_setting_btn);
        // The freed size depends on whatever the cache holds, so only the format is checked:
        // digits, a point, two decimals and KB.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("已清理缓存\\d+\\.\\d\\dKB"));

        click(act, R.id.update_setting_btn);
        // The update check answers asynchronously, so the test waits until the latest dialog is an
        // UpdateDialog.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_version_text_view)).getText().toString().contains("2.6.3"));

        // Log entries may arrive after their screens open, so the test waits for at least six, one
        // per pressed button. It compares them as a set, ignoring order and duplicates.
        TestBackend.waitFor(() -> loggedMessages().size() >= 6);
        assertEquals(new HashSet<>(Arrays.asList("关于我们", "修改密码", "离线下载", "更新日志", "清理缓存", "检查更新")),
                new HashSet<>(loggedMessages()));
    }

    @Test
    public void changePasswordOnlyWithItsModule() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "lina", "Patrol66");
        // Logged in as this account, the change-password row is hidden. The HasNewVersion extra
        // set to true makes the update row show its dot.
        MoreSettingActivity act = Robolectric.buildActivity(MoreSettingActivity.class,
                new Intent().putExtra("HasNewVersion", true)).setup().get();
        assertEquals(View.GONE, act.findViewById(R.id.change_password_btn).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.update_setting_btn).findViewById(R.id.sys_setting_dot).getVisibility());
    }
}
