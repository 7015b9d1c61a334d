/*
 * Runs the map screen under the xlarge-land qualifier, where settings, the layer manager and quick
 * query open as panels inside MapMainActivity, not as separate screens. setUp starts the backend,
 * saves the init config, logs in and builds the activity. Each test then clicks views by id and
 * checks panel visibility, child fragments by tag, toasts and the screen started on quitting.
 */
package com.soltazo.onemap.viewPage.mappage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.util.LoginUtil;
import com.soltazo.onemap.viewPage.login.LoginActivity;
import com.soltazo.onemap.viewPage.queryPage.QuickQueryFragment;

import onemapsrv.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J13 the pad's settings panel, and the pad's other panels on the map screen (large screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PadMapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MapMainActivity activity;

    private StandInServer server;

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.saveInitConfig(app);
        assertEquals("", TestBackend.login(app, "zhangwei", "Plan2024"));
        activity = Robolectric.buildActivity(MapMainActivity.class, new Intent(app, MapMainActivity.class)).setup().get();
        TestBackend.settle(1000);
    }

    /**
     * Unlike MapMainActivityTest's click there is no visibility check, only a 300 ms pause after
     * the click.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        TestBackend.settle(300);
    }

    /**
     * True only when the settings fragment's child manager holds a fragment with this tag that is
     * not hidden; with no settings fragment the lookup throws, so call it only after the settings
     * panel is open.
     */
    private boolean shown(String tag) {
        Fragment setting = activity.getSupportFragmentManager().findFragmentByTag("setting");
        Fragment child = setting.getChildFragmentManager().findFragmentByTag(tag);
        return child != null && !child.isHidden();
    }

    /**
     * The settings panel opens on the about page, and each menu item shows its own page and hides
     * the previous one. Only the start of the cache toast is compared. The update check gets an
     * extra pause before its toast is read.
     */
    @Test
    public void settingsPanelShowsItsPagesChecksUpdateClearsCacheAndQuits() {
        click(R.id.menu_setting);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pad_setting_frame).getVisibility());
        assertTrue(shown("about"));
        click(R.id.setting_menu_release_note);
        assertTrue(shown("releaseNote") && !shown("about"));
        click(R.id.setting_menu_change_password);
        assertTrue(shown("changePassword"));
        click(R.id.setting_menu_clear_cache);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已清理缓存"));
        click(R.id.setting_menu_update);
        TestBackend.settle(300);
        assertEquals(app.getString(com.mitatro.onemap.firkit.R.string.msg_upgrade_find), ShadowToast.getTextOfLatestToast());

        // Quitting finishes the activity, starts LoginActivity and leaves the logout state set.
        click(R.id.setting_menu_quit);
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginUtil.getLogoutState(app));
    }

    /**
     * At this screen size the meeting widget is shown. The layer manager opens behind a mask that
     * closes it when clicked; the search menu hosts QuickQueryFragment under the tag quickQuery,
     * and setQuickSearchOffForPad(false) hides that frame without finishing the activity.
     */
    @Test
    public void layerManagerAndQuickQueryOpenAsPanels() {
        MapMainFragment map = activity.mapFragment;
        assertEquals(View.VISIBLE, map.widget_meeting.getVisibility());
        map.widget_layer_manager.performClick();
        TestBackend.settle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layer_manager_mask).getVisibility());
        assertTrue(activity.findViewById(R.id.layer_manage_act_pager) != null);
        activity.findViewById(R.id.layer_manager_mask).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layer_manager_mask).getVisibility());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.pad_menu_search).getVisibility());
        click(R.id.pad_menu_search);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pad_quick_query_frame).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("quickQuery") instanceof QuickQueryFragment);
        map.setQuickSearchOffForPad(false);
        assertEquals(View.GONE, activity.findViewById(R.id.pad_quick_query_frame).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
