/*
 * Covers the splash start screen, the guide pager and auto-login against a test server. launch
 * builds a SplashActivity through its full setup, and next or nextScreen read the intent it
 * started, if any. TestBackend.settle waits long enough for the delayed routing to happen. The
 * first-run test checks the agreement panel, the restored server address, the saved configuration
 * and the route to the guide and then to login. The other tests cover denying the agreement,
 * opening its links without a user, auto-login success and failure, and dragging past the guide's
 * last page.
 */
package com.soltazo.onemap.viewPage.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.bean.LoginRecorder;
import com.soltazo.onemap.bean.config.ConfigBean;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LoginUtil;
import com.soltazo.onemap.viewPage.login.LoginActivity;
import com.soltazo.onemap.viewPage.mappage.MapMainActivity;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;

import onemapsrv.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J01 start, J02 guide, J04 auto-login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    /**
     * Each call builds a new SplashActivity through the full create, start and resume lifecycle.
     */
    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns null when nothing was started, so a test can assert that no screen followed.
     */
    private static String nextScreen(Activity activity) {
        Intent next = next(activity);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunAsksAgreementCorrectsTheServerAddressSavesTheConfigAndRoutes() {
        // Keeps the configured address and swaps in one with nothing listening. The splash is
        // expected to put the original back, both in TargetConfig and in stored settings.
        String host = TargetConfig.AppIP;
        TargetConfig.AppIP = "127.0.0.1:1";
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.market_layout).getVisibility());
        TestBackend.settle(500);
        assertEquals(host, TargetConfig.AppIP);
        assertEquals(host, GeDataCenterUtil.getAppIP(app));
        // No configuration is saved while the agreement is still unanswered.
        assertNull(GeDataCenterUtil.getConfig(app));

        // Agreeing on the first run routes to the guide and closes the splash.
        splash.findViewById(R.id.btn_agree).performClick();
        TestBackend.settle(900);
        assertEquals(SplashGuideActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());

        // A second launch skips the agreement, fetches and saves the server's configuration, then
        // routes to login since no account is remembered.
        SplashActivity again = launch();
        assertEquals(View.GONE, again.findViewById(R.id.market_layout).getVisibility());
        TestBackend.settle(900);
        ConfigBean config = GeDataCenterUtil.getConfig(app);
        assertEquals("© 2024 市自然资源和规划局", config.getCopyRight().getConfig());
        assertEquals("0550-3210000", config.getTel().getConfig());
        assertTrue(config.getUpdateUrl().startsWith(server.baseUrl()));
        assertEquals(LoginActivity.class.getName(), nextScreen(again));
    }

    @Test
    public void denyClosesAndTheAgreementLinksOpenWithoutLogin() {
        SplashActivity splash = launch();
        // Denying finishes the splash, and even after waiting no screen is started.
        splash.findViewById(R.id.btn_deny).performClick();
        assertTrue(splash.isFinishing());
        TestBackend.settle(900);
        assertNull(next(splash));

        Spanned text = (Spanned) ((TextView) splash.findViewById(R.id.span_text)).getText();
        // Calls the first clickable span in the agreement text directly, as a tap would. The page
        // it opens stays open with no user logged in.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(splash.findViewById(R.id.span_text));
        Intent page = next(splash);
        assertEquals("服务协议", page.getStringExtra("title"));
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get();
        assertFalse(web.isFinishing());
    }

    @Test
    public void autoLoginWithTheRememberedAccountOrBackToLoginWithTheReason() {
        // Marks the agreement as read and the first launch as past, so the splash goes straight to
        // auto-login.
        app.getSharedPreferences("viewPage.starter.SplashActivity", Context.MODE_PRIVATE).edit()
                .putBoolean("read_market", true).putBoolean("first_launch", false).commit();
        LoginUtil.updateRecorder(app, new LoginRecorder("zhangwei", "Plan2024", true, true));
        SplashActivity splash = launch();
        // The auto-login toast appears during launch, before any reply from the server.
        assertEquals("自动登录中...", ShadowToast.getTextOfLatestToast());
        TestBackend.settle(1500);
        Intent main = next(splash);
        assertEquals(MapMainActivity.class.getName(), main.getComponent().getClassName());
        // A successful auto-login opens the map screen with NeedCheckUpdate set and stores the
        // user's details, including the display name, in infos.json.
        assertTrue(main.getBooleanExtra("NeedCheckUpdate", false));
        assertTrue(GeDataCenterUtil.getJsonStr(app, "infos.json").contains("\"userName\":\"张伟\""));
        assertTrue(GeDataCenterUtil.isUserLogin());

        // With a wrong remembered password, the server's error text is put into
        // msg_auto_login_fail and the splash falls back to login.
        LoginUtil.updateRecorder(app, new LoginRecorder("zhangwei", "wrong", true, true));
        splash = launch();
        TestBackend.settle(1500);
        assertEquals(app.getString(R.string.msg_auto_login_fail, "用户名或密码错误"), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void guideOpensLoginWhenDraggedPastItsLastPage() {
        SplashGuideActivity guide = Robolectric.setupActivity(SplashGuideActivity.class);
        ViewPager pager = guide.findViewById(com.mitatro.onemap.commonkit.R.id.geone_carousel_vp);
        drag(pager);
        // One drag from the first page moves to the second and starts nothing.
        assertEquals(1, pager.getCurrentItem());
        assertNull(next(guide));
        // Jumps to the last page, index 2, without animation; dragging past it opens login and
        // finishes the guide.
        pager.setCurrentItem(2, false);
        drag(pager);
        assertEquals(LoginActivity.class.getName(), nextScreen(guide));
        assertTrue(guide.isFinishing());
    }

    /** A leftward swipe across the pager. */
    private static void drag(ViewPager pager) {
        // Starts 10 px inside the right edge at mid-height and moves left in ten 25 px steps 10 ms
        // apart, 250 px in all. It lifts at 110 ms, and settle then lets the pager finish its
        // scroll.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, x = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 250, y, 0));
        TestBackend.settle(800);
    }
}
