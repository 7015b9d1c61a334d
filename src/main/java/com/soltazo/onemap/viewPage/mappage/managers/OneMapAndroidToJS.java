/*
 * Bridges calls from the map page's JavaScript to the hosting MapMainFragment and its meeting
 * manager. Each exposed method copies its arguments into a Runnable, posts it to the fragment's
 * activity UI thread and returns at once, so the page never gets a value back. Any answer reaches
 * the page only through what the fragment or manager does later. Two methods parse their string
 * input first (meeting JSON, coordinates) and catch failures inside the posted task.
 */
package com.soltazo.onemap.viewPage.mappage.managers;

import android.webkit.JavascriptInterface;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.meeting.MeetingDetail;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.viewPage.mappage.MapMainFragment;
import com.google.gson.reflect.TypeToken;
import com.mitatro.onemap.commonkit.util.JsonUtil;

import java.lang.reflect.Type;

public class OneMapAndroidToJS {
    /**
     * Single fragment shared by every bridge method; each call reaches the UI thread through its
     * getActivity() at the moment the call runs.
     */
    MapMainFragment fragment;

    public OneMapAndroidToJS(MapMainFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void setWVHeight(final int height, final String direction){
        // runOnUiThread returns without waiting, so the page continues before the fragment has
        // applied the new height.
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.setWVHeight(height, direction);
            }
        });
    }

    @JavascriptInterface
    public void showLayerById(final String id){
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.showLayerById(id);
            }
        });
    }

    @JavascriptInterface
    public void hideLayerById(final String id){
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.hideLayerById(id);
            }
        });
    }

    /**
     * Returns nothing to the page; the login data can only come back through whatever the
     * fragment's getLoginInfo sends.
     */
    @JavascriptInterface
    public void getLoginInfo(){
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.getLoginInfo();
            }
        });
    }

    @JavascriptInterface
    public void loadUrl(final String title, final String url, final String extension){
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The three values keep their order: title, url, extension.
                fragment.startCommonWebAct(title, url, extension);
            }
        });
    }

    /**
     * 切换查询结果图形的显示隐藏
     */
    @JavascriptInterface
    public void toggleIQueryResult(final int index){
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The index is passed unchanged; the fragment decides what it refers to.
                fragment.toggleIQueryResult(index);
            }
        });
    }

    /**
     * 突出查询结果的图形
     */
    @JavascriptInterface
    public void highlightIQueryResult(final String wkt, final int buffer){
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.highlightIQueryResult(wkt, buffer);
            }
        });
    }

    //=============绘图服务=============

    /**
     * 打开Activity
     * @param name Activity名字
     * @param param 参数
     */
    @JavascriptInterface
    public void startActivity(final String name, final String param){
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calls the fragment's own two-string startActivity, not the Intent-based Android
                // method, passing the name and param as received.
                fragment.startActivity(name, param);
            }
        });
    }

    /**
     * 加载参会事项详情
     *
     * @param data MeetingDetail 数组的 JSON
     */
    @JavascriptInterface
    public void loadMeetingDetails(final String data){

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // TypeToken captures the array type MeetingDetail[] so the JSON parser can
                    // build an array, e.g. "[{…},{…}]" gives a two-element array.
                    Type listType = new TypeToken<MeetingDetail[]>(){}.getType();
                    MeetingDetail[] details = (MeetingDetail[]) JsonUtil.json2Bean(data, listType);

                    fragment.mGeMeetingManager.showMeetingDetails(details);
                }catch(Exception e){
                    // Parse errors and any failure in showMeetingDetails end here; they are
                    // printed and no details are shown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 定位详情
     */
    @JavascriptInterface
    public void locateDetail(final int index, final String identityKey, final String x, final String y){

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Coordinates arrive as strings and are parsed here, e.g. "120.5" becomes
                    // 120.5; a malformed value throws NumberFormatException, which is caught below
                    // so the graphic is not focused.
                    fragment.mGeMeetingManager.focusOnGraphic(index, identityKey, Double.parseDouble(x), Double.parseDouble(y));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 启动绘制
     *
     * @param geometryType 图形类型
     */
    @JavascriptInterface
    public void startDraw(final String geometryType){

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.mGeMeetingManager.startDrawing(geometryType);
            }
        });
    }

    /**
     * 结束绘图
     */
    @JavascriptInterface
    public void endDraw(){

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.mGeMeetingManager.stopDrawing();
            }
        });
    }

    /**
     * 获取所有图形
     */
    @JavascriptInterface
    public void getGraphics(){

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is returned to the page here; any graphics have to come back through the
                // manager's change notification.
                fragment.mGeMeetingManager.notifyGraphicsChanged();
            }
        });
    }

    /**
     * 退出会议
     */
    @JavascriptInterface
    public void quitDrawMeeting(){

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leaving the meeting goes through the fragment itself rather than through
                // mGeMeetingManager.
                fragment.setMeetingOff();
            }
        });
    }

    @JavascriptInterface
    public void getActiveLayers(){

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.getActiveLayers();
            }
        });
    }

    @JavascriptInterface
    public void undoDraw(){

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.mGeMeetingManager.undo();
            }
        });
    }


    @JavascriptInterface
    public void showMeetingList(){

        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The meeting list URL from Config is a format pattern whose placeholder takes the
                // user account. The empty third argument is passed as the extension.
                fragment.startCommonWebAct(
                        fragment.getString(R.string.act_title_meeting_list),
                        String.format(Config.WebViewMeetingListUrl(fragment.getContext()), GeDataCenterUtil.getUserAccount(fragment.getContext())),
                        ""
                );
            }
        });
    }
}
