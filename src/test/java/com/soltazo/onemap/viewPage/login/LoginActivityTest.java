package com.soltazo.onemap.viewPage.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.bean.LoginRecorder;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LoginUtil;
import com.soltazo.onemap.viewPage.mappage.MapMainActivity;

import java.net.URL;

import onemapsrv.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J03 login with user name and password, J05 login by sh:// link. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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

    private void login(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.login_et_user)).setText(user);
        ((EditText) activity.findViewById(R.id.login_et_password)).setText(password);
        activity.findViewById(R.id.login_btn_login).performClick();
        TestBackend.settle(600);
    }

    @Test
    public void checksFieldsShowsTheServersRefusalAndOpensTheMapWithTheUsersModules() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("© 2024 市自然资源和规划局", ((TextView) activity.findViewById(R.id.tv_copyright)).getText().toString());
        login(activity, "zhangwei", "");
        assertEquals(app.getString(R.string.msg_no_username_pwd), ShadowToast.getTextOfLatestToast());

        login(activity, "zhangwei", "Plan2023");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(GeDataCenterUtil.isUserLogin());

        // '@' is encoded by LoginUtil and again by the form
        new URL(server.baseUrl() + "/onemapsrv/ChangePwd?userName=zhangwei&pwd=Plan2024&newPwd=Plan%402024").openStream().close();
        ((CheckBox) activity.findViewById(R.id.login_ckBox_auto)).setChecked(true);
        login(activity, "zhangwei", "Plan@2024");
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapMainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("NeedCheckUpdate", true));
        assertTrue(activity.isFinishing());
        assertTrue(GeDataCenterUtil.isModuleExist(app, "meetingMarker"));
        assertTrue(GeDataCenterUtil.getServiceUrl(app, "iQueryServiceKey").contains("/onemapsrv/iquery?"));
        LoginRecorder recorder = LoginUtil.getRecorder(app);
        assertTrue(recorder.isAutoLogin());
        assertFalse(recorder.isRememberMe());
        assertEquals("Plan@2024", recorder.getPassword());

        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("zhangwei", ((EditText) again.findViewById(R.id.login_et_user)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.login_ckBox_auto)).isChecked());
    }

    @Test
    public void linkLogsInWithTheUserAndPasswordItCarries() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sh://lina_Patrol66"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        TestBackend.settle(600);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("NeedCheckUpdate", false));
        assertEquals("lina", GeDataCenterUtil.getUserAccount(app));
        assertFalse(GeDataCenterUtil.isModuleExist(app, "meetingMarker"));
    }

    @Test
    public void linkPasswordKeepsItsUnderscoresAndEscapedCharacters() throws Exception {
        new URL(server.baseUrl() + "/onemapsrv/ChangePwd?userName=lina&pwd=Patrol66&newPwd=Pa_trol%2066").openStream().close();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sh://lina_Pa_trol%2066"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        TestBackend.settle(600);
        assertEquals(MapMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Pa_trol 66", GeDataCenterUtil.getUserPassword());
    }
}
