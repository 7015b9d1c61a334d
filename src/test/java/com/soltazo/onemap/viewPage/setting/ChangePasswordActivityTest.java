/*
 * Checks the change-password screen against a running test server. setUp starts the server, logs
 * the account in and only then creates the activity, so the screen opens for a known user. The one
 * test feeds the form through submit, whose reply is the next toast. It walks the validation
 * messages in the order the screen checks them, then a wrong old password that the server refuses,
 * then a real change. Logging in with the old and the new password confirms the change.
 */
package com.soltazo.onemap.viewPage.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.mitatro.onemap.commonkit.ui.form.FormEditInputView;
import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import onemapsrv.StandInServer;

/** J07: the form's checks in order, the server's refusal, success closing, the new password at the next login. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private StandInServer server;
    private ChangePasswordActivity act;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // An empty string from login means success; any other value is the error message.
        assertEquals("", TestBackend.login(RuntimeEnvironment.getApplication(), "zhangwei", "Plan2024"));
        act = Robolectric.setupActivity(ChangePasswordActivity.class);
    }

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    /** Fills old / new / confirm, submits and returns the toast that follows. */
    private String submit(String old, String neu, String confirm) {
        ((FormEditInputView) act.findViewById(R.id.form_input_old_pwd)).setContent(old);
        ((FormEditInputView) act.findViewById(R.id.form_input_new_pwd)).setContent(neu);
        ((FormEditInputView) act.findViewById(R.id.form_input_confirm_pwd)).setContent(confirm);
        // The count is taken before the click so the wait ends only on a toast raised by this
        // submission, even when its text repeats the previous one.
        int toasts = ShadowToast.shownToastCount();
        TestBackend.click(act.findViewById(R.id.btn_change_password));
        TestBackend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checksThenChangesThePasswordOnTheServer() {
        assertEquals("zhangwei", ((FormEditInputView) act.findViewById(R.id.form_input_username)).getContent());
        // The old field holds only a space yet still gets the missing-old-password message, so
        // blank input is treated as empty.
        assertEquals("请输入原密码", submit(" ", "", ""));
        assertEquals("请输入新密码", submit("Plan2024", "", ""));
        assertEquals("请再次输入新密码", submit("Plan2024", "Plan2025", ""));
        // Each case passes every earlier check and fails exactly one, so the expected text also
        // pins the order: here new equals old and confirm, which is refused before the mismatch
        // and length checks.
        assertEquals("新密码不能与原密码相同", submit("Plan2024", "Plan2024", "Plan2024"));
        assertEquals("两次输入的新密码不一致", submit("Plan2024", "Plan2025", "Plan2026"));
        // Five characters trips the minimum of six while the other checks pass.
        assertEquals("新密码长度不能少于6位", submit("Plan2024", "P2025", "P2025"));
        assertEquals("原密码错误", submit("Plan2023", "Plan2025", "Plan2025"));
        // The server's refusal keeps the screen open and leaves the stored password as it was.
        assertFalse(act.isFinishing());
        assertEquals("Plan2024", server.password("zhangwei"));

        assertEquals("密码修改成功", submit("Plan2024", "Plan2025", "Plan2025"));
        assertTrue(act.isFinishing());
        // The old password now fails with the server's usual login error.
        assertEquals("用户名或密码错误", TestBackend.login(act, "zhangwei", "Plan2024"));
        assertEquals("", TestBackend.login(act, "zhangwei", "Plan2025"));
    }
}
