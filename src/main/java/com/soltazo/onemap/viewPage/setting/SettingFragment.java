/*
 * Runs a settings screen whose menu buttons sit beside a content frame that holds child pages, one
 * shown at a time: about, release notes, and a change-password page when its module is present.
 * onCreateView adds or reuses these pages by tag and hides them all, then onResume selects about.
 * A page click calls switchTab to hide every other page, then the matching select method shows the
 * chosen page and highlights its button. Three shown flags record which pages are visible, so a
 * repeat select or deselect commits no transaction. Update and quit go to the host activity
 * through ActivityExecuter, while cache clearing is done here.
 */
package com.soltazo.onemap.viewPage.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseFragment;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.utilPage.PadSettingButton;
import com.soltazo.onemap.viewPage.about.AboutFragment;
import com.soltazo.onemap.viewPage.webView.CommonWebFragment;
import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

public class SettingFragment extends BaseFragment {
    /**
     * Set in onAttach; the host activity is expected to implement ActivityExecuter.
     */
    ActivityExecuter activityExecuter;

    @BindView(R.id.setting_menu_update)
    PadSettingButton updateSettingButton;
    @BindView(R.id.setting_menu_about)
    PadSettingButton aboutSettingButton;
    @BindView(R.id.setting_menu_release_note)
    PadSettingButton releaseSettingButton;
    @BindView(R.id.setting_menu_change_password)
    PadSettingButton changePasswordSettingButton;

    /**
     * Each flag is true while its page is shown and its button highlighted; only the select and
     * deselect methods change them.
     */
    boolean aboutShown = false;
    boolean changePasswordShown = false;
    boolean releaseNoteShown = false;

    public SettingFragment() {
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // ActivityExecuter, so any activity hosting this fragment must implement it.
        this.activityExecuter = (SettingFragment.ActivityExecuter) getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_frag, container, false);
        ButterKnife.bind(this, rootView);
        // Every add and hide below goes into this one transaction, so all pages start hidden
        // together when it is committed.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        //隐藏所有
        //获取预加载好的子页面
        AboutFragment about = (AboutFragment) getChildFragmentManager().findFragmentByTag("about");
        CommonWebFragment releaseNote = (CommonWebFragment) getChildFragmentManager().findFragmentByTag("releaseNote");
        // After recreation the child manager restores these pages by tag, so a new instance is
        // added only when none is found; adding again would stack a second copy in the frame.
        // A restored page is hidden too, as the shown flags start false and onResume shows about.
        if (about == null) {
            about = AboutFragment.newInstance();
            fragmentTransaction.add(R.id.setting_content_frame, about, "about");
        }
        fragmentTransaction.hide(about);
        if (releaseNote == null) {
            releaseNote = CommonWebFragment.newInstance();
            Bundle bundle = new Bundle();
            // Release notes load the URL from Config, and showloading false is passed as an
            // argument to the web page.
            bundle.putString("url", Config.getVersionListUrl(getContext()));
            bundle.putBoolean("showloading", false);
            releaseNote.setArguments(bundle);
            fragmentTransaction.add(R.id.setting_content_frame, releaseNote, "releaseNote");
        }
        fragmentTransaction.hide(releaseNote);
        // Without the mtChangePwd module the page is never added, so selectButton later finds no
        // fragment for its tag and only restyles the button.
        if (GeDataCenterUtil.isModuleExist(getContext(), "mtChangePwd")) {
            changePasswordSettingButton.setVisibility(View.VISIBLE);
            ChangePasswordFragment changePassword = (ChangePasswordFragment) getChildFragmentManager().findFragmentByTag("changePassword");
            if (changePassword == null) {
                changePassword = ChangePasswordFragment.newInstance();
                fragmentTransaction.add(R.id.setting_content_frame, changePassword, "changePassword");
            }
            fragmentTransaction.hide(changePassword);
        }
        fragmentTransaction.commit();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, but selectAbout acts only while aboutShown is false.
        selectAbout();
    }

    /**
     * Hides every page except tabTag. The caller then selects tabTag, so the old page is hidden
     * before the new one is shown.
     */
    void switchTab(String tabTag) {
        if (!"about".equals(tabTag)) {
            deselectAbout();
        }
        if (!"releaseNote".equals(tabTag)) {
            deselectReleaseNote();
        }
        if (!"changePassword".equals(tabTag)) {
            deselectChangePassword();
        }
    }

    /**
     * Restores the normal background and hides the tagged page in a transaction of its own; a
     * missing tag changes the style only.
     */
    void deselectButton(PadSettingButton btn, String fragmentTag) {
        btn.setBackgroundResource(R.drawable.bg_ripple_pad_setting_menu);
        Fragment fragment = getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.hide(fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Applies the selected background and shows the tagged page in its own transaction, doing
     * nothing to fragments when the tag is not found.
     */
    void selectButton(PadSettingButton btn, String fragmentTag) {
        btn.setBackgroundResource(R.drawable.bg_ripple_selected_pad_setting_menu);
        Fragment fragment = getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
        }
    }

    void deselectAbout() {
        // The guard means a page that is already hidden commits no second hide.
        if (aboutShown) {
            aboutShown = false;
            deselectButton(aboutSettingButton, "about");
        }
    }

    void selectAbout() {
        // For example, a second click on the about button finds aboutShown true and does nothing.
        if (!aboutShown) {
            aboutShown = true;
            selectButton(aboutSettingButton, "about");
        }
    }

    void deselectChangePassword() {
        if (changePasswordShown) {
            changePasswordShown = false;
            deselectButton(changePasswordSettingButton, "changePassword");
        }
    }

    void selectChangePassword() {
        if (!changePasswordShown) {
            changePasswordShown = true;
            selectButton(changePasswordSettingButton, "changePassword");
        }
    }

    void deselectReleaseNote() {
        if (releaseNoteShown) {
            releaseNoteShown = false;
            deselectButton(releaseSettingButton, "releaseNote");
        }
    }

    void selectReleaseNote() {
        if (!releaseNoteShown) {
            releaseNoteShown = true;
            selectButton(releaseSettingButton, "releaseNote");
        }
    }

    @OnClick({R.id.setting_menu_update, R.id.setting_menu_about, R.id.setting_menu_release_note, R.id.setting_menu_change_password, R.id.setting_menu_quit, R.id.setting_menu_clear_cache})
    public void onClick(PadSettingButton view) {
        // Page buttons call switchTab before the select method so the old page is hidden first;
        // update and quit are skipped when activityExecuter is null.
        switch (view.getId()) {
            case R.id.setting_menu_update:
                LogUtil.info(getContext(), "检查更新");
                if (activityExecuter != null) {
                    activityExecuter.update();
                }
                break;
            case R.id.setting_menu_change_password:
                LogUtil.info(getContext(), "修改密码");
                switchTab("changePassword");
                selectChangePassword();
                break;
            case R.id.setting_menu_release_note:
                LogUtil.info(getContext(), "更新日志");
                switchTab("releaseNote");
                selectReleaseNote();
                break;
            case R.id.setting_menu_about:
                LogUtil.info(getContext(), "关于我们");
                switchTab("about");
                selectAbout();
                break;
            case R.id.setting_menu_quit:
                LogUtil.info(getContext(), "退出登录");
                if (activityExecuter != null) {
                    activityExecuter.quit();
                }
                break;
            case R.id.setting_menu_clear_cache:
                LogUtil.info(getContext(), "清理缓存");
                long size = SystemUtil.clearApplicationCache(getContext());
                // The value returned by clearApplicationCache is divided by 1024 as a double
                // before it goes into the hint string, so 2048 gives 2.0.
                ToastUtil.show(getContext(), String.format(getString(com.soltazo.onemap.R.string.msg_clear_cache_hint), size / 1024d));
                break;
        }
    }

    /**
     * Shows or hides the marker on the update button; updateSettingButton is bound in
     * onCreateView, so these must run after it.
     */
    public void showUpgradeDot() {
        updateSettingButton.showDot();
    }

    public void hideUpgradeDot() {
        updateSettingButton.hideDot();
    }

    /**
     * Callbacks the host activity provides for actions this fragment does not perform itself.
     */
    public interface ActivityExecuter {

        void update();

        void quit();

    }
}
