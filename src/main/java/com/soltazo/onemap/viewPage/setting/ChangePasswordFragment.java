/*
 * Password-change form that checks the old, new and confirmation fields locally, then posts the
 * change request to the URL from Config. The username field is filled from the stored account when
 * the view is created. The three password fields are cleared after a success or when an embedded
 * instance is shown again. On a successful reply the fragment either clears itself (embedded) or
 * finishes its activity; failures and rejected replies show the server's text in a toast.
 */
package com.soltazo.onemap.viewPage.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseFragment;
import com.soltazo.onemap.bean.GetServiceResult;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.callback.Callback;
import com.mitatro.onemap.commonkit.ui.form.FormEditInputView;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.util.HashMap;

public class ChangePasswordFragment extends BaseFragment {
  public static ChangePasswordFragment newInstance() {
    return new ChangePasswordFragment();
  }

  /**
   * Bound in onCreateView, so these fields cannot be used before the view is created.
   */
  @BindView(R.id.form_input_username) FormEditInputView inputUsername;
  @BindView(R.id.form_input_old_pwd) FormEditInputView inputOldPwd;
  @BindView(R.id.form_input_new_pwd) FormEditInputView inputNewPwd;
  @BindView(R.id.form_input_confirm_pwd) FormEditInputView inputConfirmPwd;

  @Nullable @Override public View onCreateView(
      LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState
  ) {
    View contentView = inflater.inflate(R.layout.change_password_frag, container, false);
    ButterKnife.bind(this, contentView);

    inputUsername.setContent(GeDataCenterUtil.getUserAccount(getContext()));
    return contentView;
  }

  /**
   * Only an embedded instance is reset when it becomes visible again, so passwords typed earlier
   * are not shown after switching back to it.
   */
  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (isEmbedded() && !hidden) clearInputs();
  }

  void clearInputs() {
    inputConfirmPwd.setContent("");
    inputNewPwd.setContent("");
    inputOldPwd.setContent("");
  }

  @OnClick(R.id.btn_change_password)
  void onChangePassword() {
    // All three inputs are trimmed, so surrounding spaces never become part of a password and a
    // field holding only spaces counts as empty.
    String oldPwd = inputOldPwd.getContent().trim();
    String newPwd = inputNewPwd.getContent().trim();
    String confirmPwd = inputConfirmPwd.getContent().trim();
    String userAccount = GeDataCenterUtil.getUserAccount(getContext());

    // The checks run in a fixed order and stop at the first failure: empty fields, old equal to
    // new, new different from confirmation, then length. For example, new "abc12" with
    // confirmation "abc13" reports the mismatch, not the length.
    if (StringUtil.isEmpty(oldPwd)) {
      ToastUtil.show(getContext(), R.string.msg_change_password_old_empty);
      return;
    }
    if (StringUtil.isEmpty(newPwd)) {
      ToastUtil.show(getContext(), R.string.msg_change_password_new_empty);
      return;
    }
    if (StringUtil.isEmpty(confirmPwd)) {
      ToastUtil.show(getContext(), R.string.msg_change_password_confirm_empty);
      return;
    }
    if (StringUtil.isEqual(oldPwd, newPwd)) {
      ToastUtil.show(getContext(), R.string.msg_change_password_cannt_same);
      return;
    }
    if (!StringUtil.isEqual(newPwd, confirmPwd)) {
      ToastUtil.show(getContext(), R.string.msg_change_password_not_same);
      return;
    }
    // The minimum is six characters after trimming: "abc12" (5) is rejected and "abc123" passes.
    if (newPwd.length() < 6) {
      ToastUtil.show(getContext(), R.string.msg_change_password_length);
      return;
    }

    HashMap<String, String> params = new HashMap<>();
    String targetUrl = Config.getChangePasswordUrl();
    // The data center takes the new password as "passwd", other backends take three form
    // parameters; either way it goes in the form body, not the URL
    if (TargetConfig.IsDataCenter)
      params.put("passwd", newPwd);
    else {
      params.put("userName", userAccount);
      params.put("pwd", oldPwd);
      params.put("newPwd", newPwd);
    }

    doHttpAsync(HttpInfo.Builder().setUrl(targetUrl)
                        .setRequestType(1)
                        .addParams(params)
                        .build(), new Callback() {
      @Override public void onSuccess(HttpInfo info) {
        GetServiceResult ret = info.getRetDetail(GetServiceResult.class);
        // A reply that cannot be parsed into GetServiceResult is ignored and no message is shown.
        if (ret == null) return;

        // Against the data center any parsed reply counts as success. Other backends must return
        // status 1; any other status shows the server's message.
        if (ret.getStatus() == 1 || TargetConfig.IsDataCenter) {
          ToastUtil.show(getContext(), R.string.msg_change_password_success);
          if (isEmbedded()) clearInputs();
          else getActivity().finish();
        } else {
          ToastUtil.show(getContext(), ret.getMessage());
        }
      }

      // Shows the failure detail carried by HttpInfo.
      @Override public void onFailure(HttpInfo info) {
        ToastUtil.show(getContext(), info.getRetDetail());
      }
    });
  }
}
