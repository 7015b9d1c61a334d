/*
 * Exercises GarsadexAuthManager under Robolectric through password login and logout, a failed
 * login followed by a random-code step, a rejected address, and password change. The listeners
 * installed in setUp turn each callback into a string: login outcomes go into results, status
 * changes into statuses, and the latest code image into randCode. Each test starts a login, and
 * next() then pumps the main looper and sleeps until a result appears, so work on other threads
 * can post back. tearDown logs out, drains the looper and clears the status listeners, in case
 * getInstance hands the same manager to the next test.
 */
package com.garsadex.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.ReasonCode;
import com.garsadex.ssl.common.SFError;
import com.garsadex.ssl.common.Values;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J50: logins against the VPN stand-in (account and codes in stubs/data/vpn.json). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GarsadexAuthManagerTest
{
    private static final String USER = "planner";
    private static final String PASSWORD = "Plan#2024";

    private final GarsadexAuthManager manager = GarsadexAuthManager.getInstance();
    /**
     * next() consumes results oldest first. statuses is only appended to, and tests check it as a
     * whole or by index.
     */
    private final List<String> results = new ArrayList<>();
    private final List<String> statuses = new ArrayList<>();
    private Drawable randCode;
    private Activity activity;

    private final LoginResultListener loginListener = new LoginResultListener()
    {
        @Override
        public void onLoginFailed(ErrorCode errorCode, String errorStr)
        {
            add("failed " + errorCode + " " + errorStr);
        }

        @Override
        public void onLoginSuccess()
        {
            add("success");
        }

        @Override
        public void onLoginProcess(int nextAuthType, BaseMessage message)
        {
            add("process " + nextAuthType);
        }
    };

    /**
     * Only the latest image is kept, and the random-code test only needs it to be non-null.
     */
    private final RandCodeListener randCodeListener = drawable -> randCode = drawable;

    /**
     * Each entry is the status, a space, then the reason code, for example "VPNONLINE " followed
     * by a ReasonCode value.
     */
    private final OnStatusChangedListener statusListener = (status, reason) -> statuses.add(status + " " + reason.reasonCode);

    @Before
    public void setUp() throws Exception
    {
        activity = Robolectric.buildActivity(Activity.class).get();
        // The listeners are set before any login, so no callback of the first login is missed.
        manager.setLoginResultListener(loginListener).setRandCodeListener(randCodeListener)
            .addStatusChangedListener(statusListener);
    }

    @After
    public void tearDown()
    {
        // Logout runs even after tests that never went online. The idle delivers any status the
        // logout posts now, before the listener is cleared, instead of in a later test.
        manager.vpnLogout();
        shadowOf(Looper.getMainLooper()).idle();
        manager.clearStatusChangedListener();
    }

    @Test
    public void passwordLoginGoesOnlineWithSessionAndLogoutGoesOffline() throws Exception
    {
        assertEquals("success", login("https://127.0.0.1:4433", USER, PASSWORD));
        assertEquals(IConstants.VPNStatus.VPNONLINE, manager.queryStatus());
        // While online, the session must be exactly 16 lowercase hex characters; after logout it
        // must be empty.
        assertTrue(manager.getSession().matches("[0-9a-f]{16}"));
        // The login must record exactly one status change: online, with the login-success reason.
        assertEquals("[VPNONLINE " + ReasonCode.STATUS_LOGIN_SUCCESS + "]", statuses.toString());

        manager.vpnLogout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IConstants.VPNStatus.VPNOFFLINE, manager.queryStatus());
        assertEquals("", manager.getSession());
        assertEquals("VPNOFFLINE " + ReasonCode.STATUS_USER_LOGOUT, statuses.get(1));
    }

    @Test
    public void wrongPasswordFailsThenRandCodeStepIsAskedAndAccepted() throws Exception
    {
        // The failure reports the ErrorCode name and the auth-failed text, and the manager stays
        // offline.
        assertEquals("failed SF_ERROR_PASSWOR_INVALID " + Values.strings.AUTH_FAILED,
            login("https://127.0.0.1:4433", USER, "wrong"));
        assertEquals(IConstants.VPNStatus.VPNOFFLINE, manager.queryStatus());

        // The next correct login stops at step 22 and delivers a code image. doRandCodeAuth
        // answers it, and next() then waits for the success that follows.
        assertEquals("process 22", login("https://127.0.0.1:4433", USER, PASSWORD));
        assertNotNull(randCode);
        manager.doRandCodeAuth("7K3D");
        assertEquals("success", next());
        assertEquals(IConstants.VPNStatus.VPNONLINE, manager.queryStatus());
    }

    @Test
    public void invalidAddressFailsLineSelection() throws Exception
    {
        // The expected text is taken from SFError, so a change in its wording does not break this
        // test.
        assertEquals("failed SF_ERROR_ADDRESS_FORMAT " + SFError.getErrorDesc(ErrorCode.SF_ERROR_ADDRESS_FORMAT),
            login("https://vpn..local", USER, PASSWORD));
    }

    @Test
    public void changePasswordNeedsOnlineAndANewPassword() throws Exception
    {
        // Before any login the change is refused with the illegal-change text. Once online,
        // reusing the old password is refused with its own text.
        ChangePasswordResult offline = manager.changePassword(PASSWORD, "Plan#2025");
        assertFalse(offline.isSuccess);
        assertEquals(Values.strings.CHANGE_PASSWORD_ILLEGAL, offline.resultStr);

        assertEquals("success", login("https://127.0.0.1:4433", USER, PASSWORD));
        ChangePasswordResult same = manager.changePassword(PASSWORD, PASSWORD);
        assertFalse(same.isSuccess);
        assertEquals(Values.strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD, same.resultStr);
    }

    private String login(String address, String user, String password) throws Exception
    {
        // Always uses L3VPN mode with the application context and the test activity. next() reads
        // the outcome from the listener, not from this call.
        manager.startPasswordAuthLogin(RuntimeEnvironment.getApplication(), activity, IConstants.VPNMode.L3VPN,
            new URL(address), user, password);
        return next();
    }

    /** Runs the main looper until the login listener hears something (line selection and tunnel probe run on threads). */
    private String next() throws InterruptedException
    {
        // At most 500 rounds of 10 ms looper time plus 10 ms of real sleep, so about 5 s of
        // waiting. The sleep lets worker threads progress while idleFor runs only what has been
        // posted to the looper.
        for (int i = 0; i < 500 && results.isEmpty(); i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // "nothing" marks a timeout, so the failing assertion shows a readable value. Otherwise
        // the oldest result is removed, and the next call sees the one after it.
        return results.isEmpty() ? "nothing" : results.remove(0);
    }

    private void add(String result)
    {
        // A callback that arrives off the main looper gets a suffix, which makes every equality
        // assertion on results fail.
        results.add(Looper.myLooper() == Looper.getMainLooper() ? result : result + " off the main thread");
    }
}
