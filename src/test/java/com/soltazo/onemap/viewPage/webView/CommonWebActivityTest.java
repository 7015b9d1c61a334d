/*
 * Opens CommonWebActivity through its static starters and checks the result. open runs a starter
 * from a bare host activity, asserts the intent targets CommonWebActivity, then builds that
 * activity from it. The tests cover the title and URL, the loading dialog during a page load,
 * links loading in the same view, a transparent background, the landscape start with its back
 * button, and what happens with no user logged in.
 */
package com.soltazo.onemap.viewPage.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.bean.UserInfo;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.viewPage.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** J40: a page opened through CommonWebActivity's starters: title, URL, transparency, landscape back. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    /**
     * Sets the user directly so pages that need a login open without a server; the last test
     * clears it.
     */
    @Before
    public void logIn() {
        GeDataCenterUtil.setUserInfo(new UserInfo("zhangwei", "Plan2024", "规划编制科"));
    }

    /** Runs a starter from a host screen and opens the page it asked for. */
    static CommonWebActivity open(Starter starter) {
        // The host only provides a context for the starter and records the intent it starts.
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        starter.start(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CommonWebActivity.class, started).setup().get();
    }

    interface Starter {
        void start(AppCompatActivity host);
    }

    static WebView webView(CommonWebActivity act) {
        return act.findViewById(R.id.web_view);
    }

    @Test
    public void pageShowsTitleLoadsTheUrlAndShowsLoadingWhileItLoads() {
        CommonWebActivity act = open(h -> CommonWebActivity.startAct(h, "办事指南", "127.0.0.1:8080/h5/guide"));
        assertEquals("办事指南", act.getTitle().toString());
        ShadowWebView web = shadowOf(webView(act));
        assertEquals("http://127.0.0.1:8080/h5/guide", web.getLastLoadedUrl());
        assertEquals(View.GONE, act.findViewById(R.id.btn_back).getVisibility());

        // Calls the client's callbacks directly to mimic a load: the loading dialog shows on start
        // and is dismissed on finish, each after the main looper runs.
        web.getWebViewClient().onPageStarted(webView(act), web.getLastLoadedUrl(), null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        web.getWebViewClient().onPageFinished(webView(act), web.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!loading.isShowing());

        // links load in place
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView(act), "http://127.0.0.1:8080/h5/next"));
        // shouldOverrideUrlLoading returns true and loads the link in this same view.
        assertEquals("http://127.0.0.1:8080/h5/next", web.getLastLoadedUrl());
    }

    @Test
    public void transparentPageHasNoBackground() {
        // The trailing true opens the page as transparent, which leaves a background color of 0
        // and a background with alpha 0.
        CommonWebActivity act = open(h -> CommonWebActivity.startAct(h, "地图", "http://127.0.0.1/h5/map", true));
        assertEquals(0, shadowOf(webView(act)).getBackgroundColor());
        assertEquals(0, webView(act).getBackground().getAlpha());
    }

    @Test
    public void landscapePageTurnsAndItsBackButtonCloses() {
        CommonWebActivity act = open(h -> CommonWebActivity.startLandScapeAct(h, "报表", "http://127.0.0.1/h5/report"));
        // The landscape starter locks the orientation and shows a back button that finishes the
        // page.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        View back = act.findViewById(R.id.btn_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        TestBackend.click(back);
        assertTrue(act.isFinishing());
    }

    @Test
    public void withoutAUserOnlyPagesOpenedWithoutAuthStayAsTheLoginScreensAgreement() {
        // With no user, the privacy page opened from the login screen stays open. A page opened
        // through startAct finishes at once and sends the user to login.
        GeDataCenterUtil.setUserInfo(null);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btn_yszc).performClick();
        CommonWebActivity agreement = Robolectric.buildActivity(CommonWebActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("隐私政策", agreement.getTitle().toString());
        assertTrue(!agreement.isFinishing());
        CommonWebActivity page = open(h -> CommonWebActivity.startAct(h, "办事指南", "http://127.0.0.1/h5/guide"));
        assertTrue(page.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
