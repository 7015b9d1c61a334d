/*
 * More-settings menu whose six buttons share one click handler that dispatches on the view id:
 * some open other screens, one clears the cache in place and one starts an update check. On
 * creation it marks the update button with a dot when the launching intent says a new version
 * exists. It makes the change-password button visible only when the module check passes.
 */
package com.soltazo.onemap.viewPage.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.bean.config.ConfigBean;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.utilPage.SysSettingButton;
import com.soltazo.onemap.viewPage.about.AboutActivity;
import com.soltazo.onemap.viewPage.layerDownload.LayerDownloadActivity;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;
import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;
import com.mitatro.onemap.firkit.UpdateHelper;

public class MoreSettingActivity extends BaseActivity {
  @Override
  protected int getLayoutId() {
    return R.layout.sys_more_setting_act;
  }

  @BindView(R.id.update_setting_btn) SysSettingButton btnSysSetting;
  @BindView(R.id.change_password_btn) SysSettingButton btnChangePassword;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    boolean hasNewVersion = getIntent().getBooleanExtra("HasNewVersion", false);
    // The extra defaults to false when absent, so no dot is shown.
    if (hasNewVersion) btnSysSetting.showDot();

    setTitleRes(R.string.act_title_more);

    // 根据模块权限，动态显示功能
    if (GeDataCenterUtil.isModuleExist(this, "mtChangePwd"))
      btnChangePassword.setVisibility(View.VISIBLE);
  }

  /**
   * Every id listed here needs a case below, because the switch has no default and an id without a
   * case does nothing. Each case logs its action label before acting.
   */
  @OnClick({ R.id.about_setting_btn, R.id.release_note_setting_btn, R.id.update_setting_btn,
      R.id.offline_setting_btn, R.id.clear_cache_setting_btn, R.id.change_password_btn })
  void onSettingButtonClick(View v) {
    switch (v.getId()) {
      case R.id.about_setting_btn:
        LogUtil.info(this, "关于我们");
        startActivity(new Intent(this, AboutActivity.class));
        break;

      case R.id.change_password_btn:
        LogUtil.info(this, "修改密码");
        startActivity(new Intent(this, ChangePasswordActivity.class));
        break;

      case R.id.clear_cache_setting_btn:
        LogUtil.info(this, "清理缓存");
        // The returned count is divided by 1024.0 before formatting, the same as in
        // CustomSettingActivity.
        long size = SystemUtil.clearApplicationCache(this);
        ToastUtil.show(this, String.format(getString(R.string.msg_clear_cache_hint), size / 1024.0));
        break;

      case R.id.offline_setting_btn:
        LogUtil.info(this, "离线下载");
        startActivity(new Intent(this, LayerDownloadActivity.class));
        break;

      case R.id.release_note_setting_btn:
        LogUtil.info(this, "更新日志");
        CommonWebActivity.startAct(this, getString(R.string.act_title_release_note), Config.getVersionListUrl(this));
        break;

      case R.id.update_setting_btn:
        LogUtil.info(this, "检查更新");
        // With no stored config, an empty URL is passed to the update check.
        ConfigBean config = GeDataCenterUtil.getConfig(this);
        UpdateHelper.checkUpdate(config == null ? "" : config.getUpdateUrl(), this, false);
        break;
    }
  }
}
