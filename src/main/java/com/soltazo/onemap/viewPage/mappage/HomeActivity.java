/*
 * Home screen that shows the app's feature tiles in a grid and routes each tap by the tile's key:
 * it opens the map, download, settings, about, help or marker-list pages, or runs an update check.
 * onCreate fills in the user's name and department, builds the tile list and starts an update
 * check. The result of that check sets or clears a tag on the "update" tile through the shared
 * adapter. The fromLogin flag, read from the launching intent, decides whether the map tile and
 * logout open new screens or only finish and hand a result back. An EventBus subscription is
 * registered in onCreate and dropped in onDestroy, which lets a "GoToDraw" event close this
 * screen.
 */
package com.soltazo.onemap.viewPage.mappage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.bean.FunctionData;
import com.soltazo.onemap.bean.config.ConfigBean;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.info.UserInfoBean;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.util.LoginUtil;
import com.soltazo.onemap.utilPage.adapter.HomeFuncAdapter;
import com.soltazo.onemap.viewPage.about.AboutActivity;
import com.soltazo.onemap.viewPage.layerDownload.LayerDownloadActivity;
import com.soltazo.onemap.viewPage.layerDownload.LayerDownloadService;
import com.soltazo.onemap.viewPage.login.LoginActivity;
import com.soltazo.onemap.viewPage.setting.CustomSettingActivity;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;
import com.mitatro.onemap.firkit.UpdateHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends BaseActivity {

    /**
     * Result extra set to true when the user logs out from a home screen that was not opened by
     * login, telling the calling activity to quit.
     */
    public static final String NEED_QUIT = "NEED_QUIT";
    public static final int REQUEST_HOME = 2456;

    @Override
    protected int getLayoutId() {
        return R.layout.home_act;
    }

    /**
     * Created in onCreate and shared by the grid click handler and the update-tag methods, so
     * those only work once onCreate has assigned it.
     */
    HomeFuncAdapter funcAdapter;
    @BindView(R.id.home_func_grid)
    GridView gvHomeFunc;

    @BindView(R.id.tv_account)
    TextView tv_account;

    @BindView(R.id.tv_department)
    TextView tv_department;


    /**
     * Copied from the "FromLogin" intent extra. When true, the map tile starts a new
     * MapMainActivity and logout goes to the login screen; when false, both only finish this
     * activity.
     */
    boolean fromLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events posted while this screen exists reach
        // onEvent.
        EventBus.getDefault().register(this);

        // 用户信息的更新
        UserInfoBean userInfo = GeDataCenterUtil.getUserInfo(getContext());
        // With no stored user, both labels keep their layout text; an empty department shows "-".
        if(userInfo!=null){
            tv_account.setText(userInfo.getUserName());
            tv_department.setText(StringUtil.firstNotEmpty(userInfo.getDepartment(),"-"));
        }

        fromLogin = getIntent().getBooleanExtra("FromLogin", false);
        setToolbarTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        String[] icon_bg = {"#8ac249", "#3e50b4", "#00bbd3", "#feea3a", "#2095f2", "#009587", "#9d9d9d"};
        String[] icon_key = {"map", "offline", "setting", "password", "qr", "update", "help", "", ""};
        String[] icon_text = {"地图", "离线包下载", "个性设置", "密码修改", "二维码", "检查更新", "帮助中心",};
        String[] tag_text = {"", "", "", "", "", "", "", "", ""};
        int[] icon = {R.drawable.icon_home_map
                , R.drawable.icon_home_offline
                , R.drawable.icon_home_setting
                , R.drawable.icon_home_password
                , R.drawable.icon_home_qr
                , R.drawable.icon_home_update
                , R.drawable.icon_home_help
                ,R.drawable.icon_home_txl
                ,R.drawable.icon_home_gd
        };
        List<FunctionData> data_list = new ArrayList<>();
        // The tile count comes from icon_text, so seven tiles are built, and i reads the same
        // position in every array. i % icon_bg.length keeps the colour index in range; for
        // example, i = 6 with seven colours picks the seventh colour.
        for(int i=0; i<icon_text.length; i++){
            FunctionData data = new FunctionData(icon_bg[i%icon_bg.length],icon_text[i],tag_text[i],icon[i],
                    icon_key[i]);
            data_list.add(data);
        }
        // The marker list tile is appended after the fixed tiles, with key "meeting", only when
        // the "meetingMarker" module exists.
        if(GeDataCenterUtil.isModuleExist(getContext(),"meetingMarker")){
            FunctionData data = new FunctionData("#2095f2","标注列表","",R.drawable.icon_home_db,
                    "meeting");
            data_list.add(data);
        }

        funcAdapter = new HomeFuncAdapter(getContext());
        funcAdapter.updateList(data_list);
        gvHomeFunc.setAdapter(funcAdapter);
        gvHomeFunc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FunctionData data = funcAdapter.getItem(position);
                // Dispatch goes by tile key, not position, so the optional meeting tile works
                // wherever it lands; a key with no case shows a toast.
                switch(data.getKey()){
                    case "map":{
                        // Only when this screen was opened from login is a new map started, with
                        // its own update check turned off; in both cases this screen then
                        // finishes.
                        if(fromLogin){
                            Intent intent = new Intent(getContext(), MapMainActivity.class);
                            intent.putExtra("NeedCheckUpdate",false);
                            startActivity(intent);
                        }

                        finish();
                        break;
                    }
                    case "offline":
                        startActivity(new Intent(getContext(),LayerDownloadActivity.class));
                        break;

                    case "setting":
                        startActivity(new Intent(getContext(),CustomSettingActivity.class));
                        break;

                    case "password":
                        ToastUtil.show(getContext(),"暂未开放");
                        break;

                    case "qr":
                        startActivity(new Intent (getContext(), AboutActivity.class));
                        break;
                    case "update":
                        checkUpdate(true,true);
                        break;

                    case "help":
                        startCommonWebAct(getString(R.string.act_title_help),Config.getHelperWebViewUrl(getContext()));
                        break;
                    case "meeting":
                        LogUtil.info(getContext(),"标注记录");
                        startCommonWebAct(getString(R.string.act_title_meeting_list),
                                String.format(Config.WebViewMeetingListUrl(getContext()),
                                        GeDataCenterUtil.getUserAccount(getContext())));

                        break;
                    default:
                        ToastUtil.show(getContext(),"开发建设中");
                        break;
                }
            }
        });

        // The check on opening passes fromClick = false and forwards the launcher's
        // "NeedCheckUpdate" flag as needUpdate.
        boolean needUpdate = getIntent().getBooleanExtra("NeedCheckUpdate",false);
        checkUpdate(false, needUpdate);
    }

    /**
     * Takes the update URL from the stored config, or an empty string when none is stored, and
     * passes it to UpdateHelper with the negation of fromClick and with needUpdate. The finish
     * callback tags the update tile "新" when a new version exists and clears the tag otherwise. A
     * failure leaves the tag as it was.
     */
    protected void checkUpdate(boolean fromClick, boolean needUpdate){
        ConfigBean storedConfig = GeDataCenterUtil.getConfig(getContext());

        UpdateHelper.checkUpdate(storedConfig==null?"":storedConfig.getUpdateUrl(), HomeActivity.this, !fromClick, needUpdate, new UpdateHelper.CheckUpdateResultListener() {
            @Override
            public void onFinish(boolean hasNewVersion) {
                if(hasNewVersion){
                    markNewVersion();
                }else{
                    clearNewVersionMark();
                }

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Tag changes go by key, so they find the update tile wherever it sits in the grid.
     */
    void markNewVersion(){
        funcAdapter.updateTag("update","新");
    }

    void clearNewVersionMark(){
        funcAdapter.updateTag("update","");
    }

    /**
     * From login: record the logout, stop the layer download service, finish, and open the login
     * screen with "isQuitApp". Otherwise, return RESULT_OK with NEED_QUIT to the starting activity
     * and finish.
     */
    @OnClick(R.id.tv_quit_login)
    void quitLogin(){
        if(fromLogin){
            LoginUtil.updateLogoutState(getContext(),true);
            Intent intent = new Intent(getContext(), LayerDownloadService.class);
            HomeActivity.this.stopService(intent);
            finish();

            Intent intentQuit = new Intent(getContext(), LoginActivity.class);
            intentQuit.putExtra("isQuitApp",true);
            startActivity(intentQuit);
        }else{
            Intent intent = new Intent();
            intent.putExtra(NEED_QUIT,true);
            this.setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    /** 仅标题和url */
    public void startCommonWebAct(String title, String url){
        startCommonWebAct(title,url,false);
    }

    /**
     * transparent is passed unchanged to CommonWebActivity.startAct; the two-argument form passes
     * false.
     */
    public void startCommonWebAct(String title, String url, boolean transparent){
        CommonWebActivity.startAct(this,title,url,transparent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from keeping a reference to this destroyed activity and
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public boolean onEvent(MessageEvent event) {
        if(event.getTag().equals("GoToDraw")){

            if(!fromLogin){
                finish();
            }
            return true;
        }
        return false;
    }
}
