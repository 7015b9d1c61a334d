/*
 * Personal settings screen with two actions: a switch that stores the home-first start flag
 * through GeDataCenterUtil, and a button that clears the application cache and reports the amount.
 * The switch is set from the stored flag before its change listener is attached.
 */
package com.soltazo.onemap.viewPage.setting;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.mitatro.onemap.commonkit.ui.form.FormSwitchInputView;
import com.mitatro.onemap.commonkit.ui.form.IFormComponent;
import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

public class CustomSettingActivity extends BaseActivity {
  @Override
  protected int getLayoutId() { return R.layout.custom_setting_act; }

  @BindView(R.id.input_home_first) FormSwitchInputView input_home_first;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleText("个性设置");

    // Relies on super.onCreate having inflated the layout and bound input_home_first. Setting the
    // state before the listener is attached means this initial value cannot trigger the save and
    // toast.
    input_home_first.setChecked(GeDataCenterUtil.getHomeFirstFlag(getActivityContext()));
    input_home_first.setOnValueChanged(new IFormComponent.OnValueChanged() {
      @Override
      public void onChanged() {
        // Stores the switch's current state as it is; the toast tells the user the change applies
        // from the next login.
        boolean status = input_home_first.isChecked();
        if (status)
          GeDataCenterUtil.updateHomeFirstFlag(getActivityContext(), true);
        else
          GeDataCenterUtil.updateHomeFirstFlag(getActivityContext(), false);

        ToastUtil.show(getActivityContext(), "默认启动配置已修改，下次登录时生效");
      }
    });
  }

  @OnClick(R.id.btn_clear_cache)
  void clearCache() {
    long size = SystemUtil.clearApplicationCache(getActivityContext());
    // The count returned by clearApplicationCache is divided by 1024.0 before formatting, so 2048
    // becomes 2.0.
    ToastUtil.show(getActivityContext(), String.format(getString(R.string.msg_clear_cache_hint), size / 1024.0));
  }
}
