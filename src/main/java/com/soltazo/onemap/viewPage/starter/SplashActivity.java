package com.soltazo.onemap.viewPage.starter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.OneMapBaseApplication;
import com.soltazo.onemap.bean.LoginRecorder;
import com.soltazo.onemap.bean.RowServiceResult;
import com.soltazo.onemap.bean.config.ConfigBean;
import com.soltazo.onemap.bean.config.GetConfigResult;
import com.soltazo.onemap.bean.config.IPConfigBean;
import com.soltazo.onemap.bean.config.ModuleBean;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LoginUtil;
import com.soltazo.onemap.util.UtilHelper;
import com.soltazo.onemap.viewPage.login.LoginActivity;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.OkHttpUtil;
import com.evanokhttp3lib.callback.Callback;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

public class SplashActivity extends AppCompatActivity {
    @BindView(R.id.market_layout)
    LinearLayout market_layout;
    @BindView(R.id.span_text)
    TextView span_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hawk is initialised before any other work so that later calls during this launch can use
        // it.
        Hawk.init(this).build();
        setContentView(R.layout.splash_act);
        ButterKnife.bind(this);

        // The clickable ranges set below are character offsets into this concatenated text, so
        // changing any appended piece shifts them.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("你可阅读");
        spannableString.append("《服务协议》");
        spannableString.append("和");
        spannableString.append("《隐私政策》");
        spannableString.append("了解详细信息。如你同意，请点击“同意”开始接受我们的服务。");

        RecordClickSpan serviceAgreementSpan=new RecordClickSpan(){
            @Override
            public void onClick(View widget) {
                CommonWebActivity.startActNoAuth(SplashActivity.this, "服务协议", "http://203.0.113.1:8006/sxmobileweb#/h5/fwxy");
            }
        };
        // The lead-in has 4 characters and the first bracketed title has 6, so offsets 4 to 10
        // make characters 4 through 9 clickable.
        spannableString.setSpan(serviceAgreementSpan, 4, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        RecordClickSpan privacyPolicySpan=new RecordClickSpan(){
            @Override
            public void onClick(View widget) {
                CommonWebActivity.startActNoAuth(SplashActivity.this, "隐私政策", "http://203.0.113.1:8006/sxmobileweb#/h5/yszc");
            }
        };
        // Offset 10 is the single connecting character, so offsets 11 to 17 cover the second
        // six-character bracketed title.
        spannableString.setSpan(privacyPolicySpan, 11, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span_text.setText(spannableString);
        //设置点击事件能生效
        span_text.setMovementMethod(LinkMovementMethod.getInstance());

        // Without a stored read_market value the panel would show, but any AppId other than the
        // one compared below counts as already accepted. Only that build shows the agreement panel
        // before the user agrees.
        SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
        boolean readMarket = sharedPreferences.getBoolean("read_market", false);
        if (!readMarket) {
            if (!TargetConfig.AppId.equals("qzonemap2000"))
                readMarket = true;
        }

        //获取服务器IP地址
        TargetConfig.AppIP = GeDataCenterUtil.getAppIP(this);
        // A response counts as valid only with status 1 and a non-empty ip. If that ip differs
        // from the cached value, both TargetConfig.AppIP and the stored copy are replaced.
        // Failures and parse errors leave the cached IP as it was.
        OkHttpUtil.getDefault(this).doGetAsync(HttpInfo.Builder().setUrl(Config.getAppIPServiceUrl()).setRequestType(2).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                try {
                    RowServiceResult<IPConfigBean> res = info.getRetDetail(new TypeToken<RowServiceResult<IPConfigBean>>() {
                    }.getType());
                    if (res != null && res.getData() != null && res.getStatus() == 1 && !StringUtil.isEmpty(res.getData().getIp())) {
                        String ip = res.getData().getIp();
                        if (!StringUtil.isEqual(ip, TargetConfig.AppIP)) {
                            TargetConfig.AppIP = ip;
                            GeDataCenterUtil.updateAppIP(SplashActivity.this, ip);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) {
            }
        });

        //section 版权信息获取
        OkHttpUtil.getDefault(this).doGetAsync(HttpInfo.Builder().setUrl(Config.getInitUrl()).setRequestType(2).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                try {
                    // Each setting starts from a local default, taken from string resources or
                    // chosen by AppId, and is overwritten by a server module with a matching name.
                    // Unknown module names are ignored, and if several modules share a name the
                    // last one wins.
                    GetConfigResult configResult = info.getRetDetail(GetConfigResult.class);
                    String copyRightLabel = SplashActivity.this.getString(R.string.copyrightLabel);
                    String copyRight = SplashActivity.this.getString(R.string.copyright);
                    // The contact label and number are non-empty by default only for the one AppId
                    // checked here. Other builds get empty strings unless the server sends mtTel.
                    String telLabel = StringUtil.isEqual(TargetConfig.AppId, "sipmap2016") ? "联系方式：" : "";
                    String tel = StringUtil.isEqual(TargetConfig.AppId, "sipmap2016") ? "0000-00000000" : "";
                    String updateUrl = "http://203.0.113.2:8066/WxOpenBackend/api/MiniProgram/getLatestApp?firAppId={firAppId}";
                    String unit = SplashActivity.this.getString(R.string.authorize);
                    // Settings are saved only when the response status is 1. Any other status, a
                    // failed request or an exception keeps whatever was saved before.
                    if (configResult != null && configResult.getStatus() == 1) {
                        List<ModuleBean> moduleBeans = configResult.getData().getModules();
                        for (ModuleBean moduleBean : moduleBeans) {
                            switch (moduleBean.getName()) {
                                case "mtCopyRight":
                                    copyRightLabel = moduleBean.getLabel();
                                    copyRight = moduleBean.getConfig();
                                    break;
                                case "mtTel":
                                    telLabel = moduleBean.getLabel();
                                    tel = moduleBean.getConfig();
                                    break;
                                case "mtUpdateUrl":
                                    updateUrl = moduleBean.getConfig();
                                    break;
                                case "mtUnit":
                                    unit = moduleBean.getConfig();
                                    break;
                            }
                        }

                        ConfigBean config = new ConfigBean(copyRightLabel,copyRight,telLabel,tel,unit,updateUrl);
                        //保存版权信息
                        GeDataCenterUtil.saveConfig(OneMapBaseApplication.getApplication().getBaseContext(), config);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) {

            }
        });

        // If acceptance is recorded or not required, navigation starts right away. Otherwise the
        // agreement panel stays visible until one of its buttons is tapped.
        if (readMarket) {
            checkAutoLoginAndNavigate();
        } else {
            market_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hides the panel, records acceptance so later launches skip it, and continues along the same
     * navigation path as an already accepted launch.
     */
    @OnClick(R.id.btn_agree)
    void onAgreeClick() {
        market_layout.setVisibility(View.GONE);
        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("read_market", true).apply();
        checkAutoLoginAndNavigate();
    }

    /**
     * Declining closes the screen without recording anything, so the panel appears again on the
     * next launch.
     */
    @OnClick(R.id.btn_deny)
    void onDenyClick() {
        finish();
    }


    /**
     * Chooses the next screen after an 800 ms delay on the calling thread: an auto-login request
     * when allowed, otherwise the guide or login screen. The login success, rejection and failure
     * paths, and the non-login path, each finish this activity.
     */
    void checkAutoLoginAndNavigate() {

        //默认为第一次启动
        final SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        // A missing key counts as the first launch. The flag is cleared only on the non-auto-login
        // path.
        final boolean isFirstLaunch = sharedPreferences.getBoolean("first_launch", true);

        final LoginRecorder recorder = LoginUtil.getRecorder(this);
        final String userName = recorder.getUserName();
        final String password = recorder.getPassword();
        boolean isLogout = LoginUtil.getLogoutState(this);

        // Auto-login is off for the four AppIds listed. Otherwise it needs the stored recorder to
        // request it and the user not to have logged out; for example, another AppId, a recorder
        // with auto-login set and no logout gives true.
        final boolean isAutoLogin = !StringUtil.isEqual(TargetConfig.AppId, "onemap_suzhou") && !StringUtil.isEqual(TargetConfig.AppId, "sipmap2016") && !StringUtil.isEqual(TargetConfig.AppId, "onemap2016") && !StringUtil.isEqual(TargetConfig.AppId, "ZHGT") && recorder.isAutoLogin() && !isLogout;
        if (isAutoLogin) {
            ToastUtil.show(this, "自动登录中...");
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAutoLogin) {
                    // The login request is sent from the callback that receives its builder from
                    // LoginUtil.
                    LoginUtil.getHttpBuilder(SplashActivity.this, recorder.getUserName(), recorder.getPassword(), new LoginUtil.onLoginBuilderResult() {
                        @Override
                        public void onResult(HttpInfo.Builder builder) {
                            OkHttpUtil.getDefault(SplashActivity.this).doGetAsync(builder.build(), new Callback() {
                                @Override
                                public void onSuccess(HttpInfo httpInfo) {
                                    // An empty result means the login response was accepted. Any
                                    // other text is the reason shown in the failure toast before
                                    // falling back to the login screen.
                                    String result = LoginUtil.onLoginSuccess(SplashActivity.this, httpInfo, userName, password, true);

                                    if (StringUtil.isEmpty(result)) {
                                        LoginUtil.startMainActivity(SplashActivity.this, true);
                                        SplashActivity.this.finish();
                                    } else {
                                        ToastUtil.show(SplashActivity.this, getString(R.string.msg_auto_login_fail, result));
                                        openLoginActivity();
                                    }

                                }

                                @Override
                                public void onFailure(HttpInfo httpInfo) {
                                    // A failed request shows the library's failure detail in the
                                    // same toast format and falls back to manual login.
                                    String failDetail = httpInfo.getRetDetail();
                                    ToastUtil.show(SplashActivity.this, getString(R.string.msg_auto_login_fail, failDetail));
                                    openLoginActivity();
                                }
                            });
                        }
                    });
                } else {
                    Intent i;
                    // Phones see the guide pages only on the first non-auto-login launch. Tablets
                    // go straight to login, though the first-launch flag is still cleared for
                    // them.
                    if (isFirstLaunch) {
                        sharedPreferences.edit().putBoolean("first_launch", false).apply();
                        if (UtilHelper.isPad(SplashActivity.this))
                            i = new Intent(SplashActivity.this, LoginActivity.class);
                        else
                            i = new Intent(SplashActivity.this, SplashGuideActivity.class);
                    } else {
                        i = new Intent(SplashActivity.this, LoginActivity.class);
                    }

                    startActivity(i);
                    SplashActivity.this.finish();
                }

            }
        }, 800);
    }

    /**
     * Opens the manual login screen and finishes this activity, so back navigation does not return
     * to the splash.
     */
    void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Base for the two agreement links: each anonymous subclass overrides the empty onClick. As an
     * inner class it reads the link color through the enclosing activity's base context.
     */
    public class RecordClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(getBaseContext(), R.color.ios_blue));
        }
    }
}
