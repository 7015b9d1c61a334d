/*
 * Tests the pad settings panel inside PadHost, a minimal activity that implements
 * SettingFragment.ActivityExecuter and counts the update and quit calls it gets. The panel's pages
 * are child fragments found by tag, and shown counts a page as showing only if it exists and is
 * not hidden. The tests cover switching pages from the menu, the release-notes page's URL, handing
 * update and quit to the host, the about page returning after recreation, and setting rows built
 * in code with their dot.
 */
package com.soltazo.onemap.viewPage.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.utilPage.PadSettingButton;
import com.soltazo.onemap.utilPage.SysMenuButton;
import com.soltazo.onemap.utilPage.SysSettingButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import onemapsrv.StandInServer;

/** J13: the pad settings panel switches its pages and hands update and quit to its host. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * Set in a field initializer, so each test gets its own server (JUnit builds a new instance
     * per test method) and tearDown stops it.
     */
    private final StandInServer server = TestBackend.start();

    /**
     * onCreate adds a fresh panel with commitNow, so it is attached before setup returns. On
     * recreation the fragment manager also restores the earlier panel, which is why the recreation
     * test reads the panel from the fragment list.
     */
    public static class PadHost extends AppCompatActivity implements SettingFragment.ActivityExecuter {
        int updates, quits;
        SettingFragment panel;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            panel = SettingFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        }

        @Override
        public void update() {
            updates++;
        }

        @Override
        public void quit() {
            quits++;
        }
    }

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    private static boolean shown(PadHost host, String tag) {
        Fragment page = host.panel.getChildFragmentManager().findFragmentByTag(tag);
        // A page that was never created counts as not shown, so a missing tag fails the assertion
        // instead of throwing.
        return page != null && !page.isHidden();
    }

    private static void click(PadHost host, int id) {
        TestBackend.click(host.findViewById(id));
    }

    @Test
    public void menuSwitchesPagesAndHandsUpdateAndQuitToTheHost() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "zhangwei", "Plan2024");
        PadHost host = Robolectric.setupActivity(PadHost.class);
        // Runs work posted to the main looper, such as showing the first page, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(host, "about"));
        // The change-password menu entry is visible for this account.
        assertEquals(View.VISIBLE, host.findViewById(R.id.setting_menu_change_password).getVisibility());

        click(host, R.id.setting_menu_release_note);
        assertTrue(shown(host, "releaseNote"));
        assertFalse(shown(host, "about"));
        WebView notes = host.panel.getChildFragmentManager().findFragmentByTag("releaseNote").getView().findViewById(R.id.web_view);
        // The release-notes page loads the same server-based URL that the phone screen passes to
        // its web activity.
        assertEquals(server.baseUrl() + "/sxmobileweb/#/version/list/android?appid=qzonemap2000", shadowOf(notes).getLastLoadedUrl());

        click(host, R.id.setting_menu_change_password);
        assertTrue(shown(host, "changePassword"));
        assertFalse(shown(host, "releaseNote"));

        // The panel does not act on update or quit itself: each click raises one counter on the
        // host, checked just below.
        click(host, R.id.setting_menu_update);
        click(host, R.id.setting_menu_quit);
        assertEquals(1, host.updates);
        assertEquals(1, host.quits);
        click(host, R.id.setting_menu_clear_cache);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已清理缓存"));
    }

    @Test
    public void aPageShowingAtRecreationGivesWayToAbout() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "zhangwei", "Plan2024");
        ActivityController<PadHost> controller = Robolectric.buildActivity(PadHost.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        click(controller.get(), R.id.setting_menu_release_note);
        // Recreates the host while the release-notes page is showing, then idles so the restored
        // fragments settle.
        PadHost host = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        host.panel = (SettingFragment) host.getSupportFragmentManager().getFragments().get(0); // the restored panel
        // After recreation the panel falls back to the about page rather than restoring the page
        // that was showing.
        assertTrue(shown(host, "about"));
        assertFalse(shown(host, "releaseNote"));
    }

    @Test
    public void rowsBuiltInCodeShowAndHideTheirDot() {
        // A plain AppCompatActivity serves as context; the three row views are built in code with
        // no layout, and each still finds its own dot view.
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        PadSettingButton pad = new PadSettingButton(host);
        SysSettingButton row = new SysSettingButton(host);
        SysMenuButton menu = new SysMenuButton(host);
        pad.showDot();
        row.showDot();
        menu.showDot();
        assertEquals(View.VISIBLE, pad.findViewById(R.id.pad_setting_dot).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sys_setting_dot).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sys_menu_dot).getVisibility());
        pad.hideDot();
        // hideDot sets GONE rather than INVISIBLE, so the dot takes no space.
        assertEquals(View.GONE, pad.findViewById(R.id.pad_setting_dot).getVisibility());
    }
}
