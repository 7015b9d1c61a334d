/*
 * Hosts the change-password form: it supplies the layout id, sets the title from resources, then
 * adds ChangePasswordFragment into the layout's content frame after super.onCreate has run.
 */
package com.soltazo.onemap.viewPage.setting;

import android.os.Bundle;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;

public class ChangePasswordActivity extends BaseActivity {
  @Override
  protected int getLayoutId() {
    return R.layout.change_password_act;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleRes(R.string.act_title_change_password);
    addFragment(R.id.change_password_content_frame, ChangePasswordFragment.class);
  }
}
