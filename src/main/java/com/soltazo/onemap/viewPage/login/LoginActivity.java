/*
 * Extends the shared login screen by revealing its market-info section and adding two buttons that
 * each open a fixed web page in CommonWebActivity, through startActNoAuth, under a Chinese title.
 */
package com.soltazo.onemap.viewPage.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;

public class LoginActivity extends OneMapLoginActivity {

    @BindView(R.id.market_info_layout)
    LinearLayout market_info_layout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate must run first, because market_info_layout is only filled by view
        // binding, so touching it earlier would throw a NullPointerException.
        super.onCreate(savedInstanceState);
        market_info_layout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_fwxy)
    void onClickServiceAgreement() {
        CommonWebActivity.startActNoAuth(this, "服务协议", "http://203.0.113.10:8006/sxmobileweb#/h5/fwxy");
    }

    @OnClick(R.id.btn_yszc)
    void onClickPrivacyPolicy() {
        CommonWebActivity.startActNoAuth(this, "隐私政策", "http://203.0.113.10:8006/sxmobileweb#/h5/yszc");
    }
}
