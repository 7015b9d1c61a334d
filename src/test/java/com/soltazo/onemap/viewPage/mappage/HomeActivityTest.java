package com.soltazo.onemap.viewPage.mappage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.bean.FunctionData;
import com.soltazo.onemap.bean.LoginRecorder;
import com.soltazo.onemap.util.LoginUtil;
import com.soltazo.onemap.viewPage.about.AboutActivity;
import com.soltazo.onemap.viewPage.layerDownload.LayerDownloadActivity;
import com.soltazo.onemap.viewPage.login.LoginActivity;
import com.soltazo.onemap.viewPage.setting.CustomSettingActivity;
import com.soltazo.onemap.viewPage.starter.SplashActivity;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;

import onemapsrv.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J15 home screen, J06 logout; and the login guard of the app's pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private StandInServer server;

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.saveInitConfig(app);
    }

    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsTheUserAndTilesThatOpenTheirScreens() {
        assertEquals("", TestBackend.login(app, "zhangwei", "Plan2024"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        TestBackend.settle(600);
        assertEquals("张伟", ((TextView) home.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("规划编制科", ((TextView) home.findViewById(R.id.tv_department)).getText().toString());
        GridView grid = home.findViewById(R.id.home_func_grid);
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("新", ((FunctionData) grid.getAdapter().getItem(5)).getTag());

        Class<?>[] screens = {null, LayerDownloadActivity.class, CustomSettingActivity.class, null, AboutActivity.class,
                null, CommonWebActivity.class, CommonWebActivity.class};
        for (int i = 1; i < screens.length; i++) {
            shadowOf(grid).performItemClick(i);
            assertEquals(screens[i] == null ? null : screens[i].getName(), nextScreen(home));
        }
        shadowOf(grid).performItemClick(3);
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        shadowOf(grid).performItemClick(0);
        assertTrue(home.isFinishing());
        assertNull(nextScreen(home));
    }

    @Test
    public void quitFromHomeLogsOutThroughTheMapAndAutoLoginWaitsForTheNextLogin() {
        assertEquals("", TestBackend.login(app, "zhangwei", "Plan2024"));
        LoginUtil.updateRecorder(app, new LoginRecorder("zhangwei", "Plan2024", true, true));
        Intent start = new Intent(app, MapMainActivity.class).putExtra("NeedShowHome", true);
        MapMainActivity map = Robolectric.buildActivity(MapMainActivity.class, start).setup().get();
        TestBackend.settle(300);
        ShadowActivity.IntentForResult toHome = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(HomeActivity.REQUEST_HOME, toHome.requestCode);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome.intent).setup().get();
        home.findViewById(R.id.tv_quit_login).performClick();
        assertTrue(home.isFinishing());
        shadowOf(map).receiveResult(toHome.intent, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        assertTrue(map.isFinishing());
        Intent login = shadowOf(map).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isQuitApp", false));
        assertTrue(LoginUtil.getLogoutState(app));

        app.getSharedPreferences("viewPage.starter.SplashActivity", Context.MODE_PRIVATE).edit()
                .putBoolean("read_market", true).putBoolean("first_launch", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.settle(1000);
        assertEquals(LoginActivity.class.getName(), nextScreen(splash));

        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) again.findViewById(R.id.login_et_user)).setText("zhangwei");
        ((EditText) again.findViewById(R.id.login_et_password)).setText("Plan2024");
        again.findViewById(R.id.login_btn_login).performClick();
        TestBackend.settle(600);
        assertFalse(LoginUtil.getLogoutState(app));
    }

    @Test
    public void pagesWithoutALoggedInUserGoToLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextScreen(home));
    }
}
