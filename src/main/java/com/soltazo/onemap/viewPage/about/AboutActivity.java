/*
 * Shows the about screen by titling the activity and placing an AboutFragment in its content
 * frame, over the about_act layout that getLayoutId returns.
 */
package com.soltazo.onemap.viewPage.about;

import android.os.Bundle;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.about_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string.act_title_about);
        addFragment(R.id.about_content_frame, AboutFragment.class);
    }
}
