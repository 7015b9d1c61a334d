package com.soltazo.onemap.viewPage.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.bean.LoginRecorder;
import com.soltazo.onemap.bean.config.ConfigBean;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LoginUtil;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.callback.Callback;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;
import com.mitatro.onemap.firkit.UpdateHelper;

public class OneMapLoginActivity extends BaseActivity {

    @BindView(R.id.login_et_user)
    EditText login_et_user;

    @BindView(R.id.login_et_password)
    EditText login_et_password;

    @BindView(R.id.login_btn_login)
    Button mLoginButton;

    @BindView(R.id.login_ckBox_remember)
    CheckBox login_ckBox_remember;

    @BindView(R.id.login_ckBox_auto)
    CheckBox login_ckBox_auto;

    @BindView(R.id.tv_copyright_label)
    TextView tvCopyrightLabel;

    @BindView(R.id.tv_copyright)
    TextView tvCopyright;

    @BindView(R.id.tv_tel_label)
    TextView tvTelLabel;

    @BindView(R.id.tv_tel)
    TextView tvTel;

    @BindView(R.id.tv_unit)
    TextView tvUnit;

    /**
     * Set in onCreate when the launching intent uses TargetConfig.SchemeName. It suppresses the
     * update check on resume and makes the main screen start directly.
     */
    private boolean isSchemeLogin = false;

    /**
     * Stays false in this class. A subclass that sets it skips the resume update check and starts
     * the main screen directly, as a link login does.
     */
    protected boolean isDirectEntry = false;

    @Override
    protected int getLayoutId() {
        return R.layout.login_act;
    }

    /**
     * Latches to true on the first checkUpdate, so later resumes and failures do not run the
     * update check again for this instance.
     */
    protected boolean isUpdateChecked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Auto-login restores only the user name, while remember-me also restores the password.
        // Both checks run, so with both flags set the name is written twice with the same value.
        LoginRecorder recorder = LoginUtil.getRecorder(this);
        if (recorder.isAutoLogin()) {
            login_et_user.setText(recorder.getUserName());
            login_ckBox_auto.setChecked(true);
        }
        if (recorder.isRememberMe()) {
            login_et_user.setText(recorder.getUserName());
            login_et_password.setText(recorder.getPassword());
            login_ckBox_remember.setChecked(true);
        }
        // setInitText accepts a null config and then leaves the layout's default texts.
        ConfigBean storedConfig = GeDataCenterUtil.getConfig(this);
        setInitText(storedConfig);
        String scheme = getIntent().getScheme();
        if (scheme != null && scheme.equals(TargetConfig.SchemeName)) {
            isSchemeLogin = true;
            String pathData = getIntent().getDataString();
            if (pathData != null) {
                // The user name ends at the first "_"; the password is the rest, underscores and all
                final String[] datas = pathData.replace("sh://", "").split("_", 2);
                if (datas.length >= 2) {
                    // Each part is URL-decoded after the split, so an encoded underscore (%5F)
                    // stays inside the name instead of splitting it.
                    final String username = Uri.decode(datas[0]);
                    final String pwd = Uri.decode(datas[1]);
                    requestLogin(username, pwd, new LoginUtil.onLoginBuilderResult() {
                        @Override
                        public void onResult(HttpInfo.Builder builder) {
                            if (TargetConfig.AppId.startsWith("qiponemap")) {
                                // a login token would be a third part of the scheme data; this app's
                                // links have two parts, the password keeping every "_" after the name
                                if (datas.length == 3) {
                                    String token = datas[2];
                                    builder.addParam("token", token);
                                }
                            }
                            executeRequest(builder.build(), new Callback() {
                                @Override
                                public void onFailure(HttpInfo info) {
                                    // A failed link login only shows a toast; unlike the button
                                    // path, it does not run the update check here.
                                    ToastUtil.show(OneMapLoginActivity.this, getString(R.string.msg_login_fail, info.getRetDetail()));
                                }

                                @Override
                                public void onSuccess(HttpInfo info) {
                                    handleLoginResult(info, username, pwd);
                                }
                            });
                        }
                    });
                }
            }
        }

        // Registered after the saved state is applied, so restoring the auto box above does not
        // write back to the recorder. Later taps update the auto-login flag at once, before any
        // login.
        login_ckBox_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LoginUtil.updateRecorder(OneMapLoginActivity.this, isChecked);
            }
        });
    }


    protected void tryCheckUpdate() {
        // Runs only for ordinary launches; link and direct entries skip the check on resume.
        if (!isSchemeLogin && !isDirectEntry) {
            checkUpdate();
        }

    }

    protected void checkUpdate() {
        // The config is re-read on each call, and a null config passes an empty update URL.
        ConfigBean storedConfig = GeDataCenterUtil.getConfig(this);
        if (!isUpdateChecked) {
            isUpdateChecked = true;
            UpdateHelper.checkUpdate(storedConfig == null ? "" : storedConfig.getUpdateUrl(), this, true);
        }
    }

    public void setInitText(ConfigBean data) {
        if (data == null) {
            return;
        }
        try {
            ConfigBean.ConfigItem copyRight;
            copyRight = data.getCopyRight();
            if (copyRight != null) {
                tvCopyrightLabel.setText(copyRight.getLabel());
                tvCopyright.setText(copyRight.getConfig());
            }
            ConfigBean.ConfigItem tel;
            tel = data.getTel();
            if (tel != null) {
                tvTelLabel.setVisibility(View.VISIBLE);
                tvTel.setVisibility(View.VISIBLE);
                tvTelLabel.setText(tel.getLabel());
                tvTel.setText(tel.getConfig());
            } else {
                tvTelLabel.setVisibility(View.GONE);
                tvTel.setVisibility(View.GONE);
            }
            ConfigBean.ConfigItem unit;
            unit = data.getUnit();
            if (unit != null) {
                tvUnit.setText(unit.getConfig());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.login_btn_login, R.id.tv_tel})
    public void onClick(View v) {
        // Shared by the login button and the phone number text, told apart by view id.
        switch (v.getId()) {
            case R.id.login_btn_login:
                String userName = login_et_user.getText().toString();
                String password = login_et_password.getText().toString();
                // If either field is empty by StringUtil.isEmpty, a toast is shown and no request
                // is sent. The recorder is not updated either.
                if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(password)) {
                    ToastUtil.show(this, R.string.msg_no_username_pwd);
                    return;
                }
                performLogin(userName, password);
                break;
            case R.id.tv_tel:
                // ACTION_DIAL only opens the dialer with the displayed text as the number, so the
                // user still confirms the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((TextView) v).getText()));
                startActivity(intent);
                break;
        }
    }

    /**
     * Saves the typed credentials and both check-box states to the recorder before sending, so
     * they persist even if the login fails.
     */
    protected void performLogin(final String userName, final String password) {
        boolean isRemember = login_ckBox_remember.isChecked();
        boolean isAuto = login_ckBox_auto.isChecked();
        LoginRecorder recorder = new LoginRecorder(userName, password, isAuto, isRemember);
        LoginUtil.updateRecorder(this, recorder);
        requestLogin(userName, password, new LoginUtil.onLoginBuilderResult() {
            @Override
            public void onResult(HttpInfo.Builder builder) {
                executeRequest(builder.build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) {
                        checkUpdate();
                        ToastUtil.show(OneMapLoginActivity.this, getString(R.string.msg_login_fail, info.getRetDetail()));
                    }

                    @Override
                    public void onSuccess(HttpInfo info) {
                        handleLoginResult(info, userName, password);
                    }
                });
            }
        });
    }

    /**
     * The builder arrives in the callback's onResult, and callers execute it there; this lets the
     * link path add parameters before building.
     */
    protected void requestLogin(String username, String password, LoginUtil.onLoginBuilderResult callback) {
        LoginUtil.getHttpBuilder(this, username, password, callback);
    }

    /**
     * LoginUtil.onLoginSuccess returns an error message, where empty means success. On success the
     * main screen opens and this activity finishes, so back does not return to login. Otherwise
     * the message is shown as a toast and the update check runs.
     */
    protected void handleLoginResult(HttpInfo info, String userName, String password) {
        String message = LoginUtil.onLoginSuccess(this, info, userName, password, false);
        if (StringUtil.isEmpty(message)) {
            LoginUtil.startMainActivity(this, shouldStartMainDirectly());
            finish();
        } else {
            checkUpdate();
            ToastUtil.show(OneMapLoginActivity.this, message);
        }
    }

    /**
     * True for link and direct entries; only ordinary button logins pass false.
     */
    protected boolean shouldStartMainDirectly() {
        return isSchemeLogin || isDirectEntry;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The login state is cleared each time the screen returns to the foreground, before the
        // update check.
        GeDataCenterUtil.clearLoginState();
        tryCheckUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
