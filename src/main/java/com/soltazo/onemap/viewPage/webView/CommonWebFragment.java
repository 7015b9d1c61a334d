/*
 * Hosts a WebView whose page drives native features through the JavaScript bridge object
 * "androidExecuter": opening more pages, capturing or picking photos, caching strings, picking
 * points and shapes, and closing the screen. Bridge calls arrive off the main thread, so most of
 * them hop to it with runOnUiThread before calling the fragment's public methods. Results flow
 * back to the page through evaluateScript, which calls global functions such as
 * callBackGetCapture, loadImg, onPointSelected, onShapeSelected and onWebViewClosed, so those
 * names are a contract with the page. Photo upload and ID-card recognition run off the main thread
 * and hand their results back on it.
 */
package com.soltazo.onemap.viewPage.webView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseFragment;
import com.soltazo.onemap.base.HttpActivity;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.file.UploadFile;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.HttpUtil;
import com.soltazo.onemap.utilPage.ShapeMapActivity;
import com.soltazo.onemap.utilPage.ShapeSelectorActivity;
import com.soltazo.onemap.utilPage.form.LocationPickerActivity;
import com.soltazo.onemap.utilPage.form.SelectorActivity;
import com.soltazo.onemap.viewPage.inspect.InspectHistoryActivity;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitatro.onemap.commonkit.ui.imgSelector.CapturePopoverSelector;
import com.mitatro.onemap.commonkit.util.DrawableUtil;
import com.mitatro.onemap.commonkit.util.JsonUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;
import com.mitatro.onemap.commonkit.util.launcher.ActivityLauncher;
import com.tencentcloudapi.common.AbstractModel;
import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;
import com.tencentcloudapi.ocr.v20181119.OcrClient;
import com.tencentcloudapi.ocr.v20181119.models.IDCardOCRRequest;
import com.tencentcloudapi.ocr.v20181119.models.IDCardOCRResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommonWebFragment extends BaseFragment {

    @BindView(R.id.web_view)
    WebView wv;
    @BindView(R.id.parentLayout)
    RelativeLayout parentLayout;
    /**
     * Photo popover created in onCreateView. Its callback routes captured or picked images into
     * the upload path.
     */
    CapturePopoverSelector capturePopover;
    // The screens a page may open by class name through the bridge; other names open nothing
    public static final List<String> PageActivities = Arrays.asList(SelectorActivity.class.getName(),
            LocationPickerActivity.class.getName(), ShapeMapActivity.class.getName(),
            ShapeSelectorActivity.class.getName(), InspectHistoryActivity.class.getName());
    /**
     * Returns an instance without arguments. onCreateView needs arguments holding url, as
     * CommonWebActivity supplies them.
     */
    public static CommonWebFragment newInstance(){
        return new CommonWebFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration relies on the empty @Subscribe method onEveMain, which EventBus requires on
        // a registered class.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 999 comes from startActivity and loadUrlForResult. The page is told
        // onWebViewClosed() whatever the result code, cancel included.
        if(requestCode == 999){
            this.evaluateScript("onWebViewClosed()",null);
        }else if (requestCode == LocationPickerActivity.LocationPickerRequestCode && resultCode == Activity.RESULT_OK) {
                // Missing extras read as 0, so a result without coordinates reports
                // onPointSelected(0.0,0.0).
                double centerX = data.getDoubleExtra("centerX",0);
                double centerY = data.getDoubleExtra("centerY",0);
                this.evaluateScript("onPointSelected("+centerX+","+centerY+")",null);
        }else if(requestCode == ShapeSelectorActivity.ShapeSelectorRequestCode && resultCode == Activity.RESULT_OK){
            String shapeWKT = data.getStringExtra("SHAPE");
            // The WKT is wrapped in single quotes to form a JavaScript string literal.
            this.evaluateScript("onShapeSelected('"+shapeWKT+"')",null);
        }
    }

    @Override
    public void onDestroy() {
       // The WebView is destroyed first. A failure there is only logged, so unregistering still
       // runs.
       try{wv.destroy();}catch (Exception ex){ex.printStackTrace();}
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.webview_frag,container,false);
        ButterKnife.bind(this,v);
        // Must follow bind, since initWebView uses wv.
        initWebView(getArguments().getString("url"));
        capturePopover = new CapturePopoverSelector(getActivity());
        if(this.getActivity()instanceof Activity){
                capturePopover.setActivity(this.getActivity());
        }
        // Camera results use the popover's own file and uri. Gallery results use the returned data
        // uri, with its path standing as the file path.
        capturePopover.setCallback(new ActivityLauncher.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == CapturePopoverSelector.CaptureRequestCode && resultCode == Activity.RESULT_OK) {
                    showImg(capturePopover.getUri(), capturePopover.getFile().getAbsolutePath());
                } else if (requestCode == CapturePopoverSelector.PhotoRequestCode && resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    showImg(uri, uri.getPath());
                }
            }
        });
        capturePopover.setParentLayout(parentLayout);
        return v;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEveMain(MessageEvent mMessageEvent) {

    }

    public void initWebView(String url) {
        // CommonWebActivity never sets showloading, so it is true for the pages it opens.
        final boolean showLoading = getArguments().getBoolean("showloading", true);
        final boolean isTransparent = getArguments().getBoolean("transparent",false);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Every navigation, links included, loads inside this WebView instead of being
                // handed to another app.
                webView.loadUrl(s);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (showLoading) {
                    // The host activity must be an HttpActivity or this cast throws. What-code 1
                    // is sent to its main handler on page start and 2 on finish.
                    HttpActivity act = (HttpActivity) getActivity();
                    if (act != null){
                        act.getMainHandler().sendEmptyMessage(1);
                    }
                }
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                if (showLoading) {
                    HttpActivity act = (HttpActivity) getActivity();
                    if (act != null){
                        act.getMainHandler().sendEmptyMessage(2);
                    }
                }
                super.onPageFinished(view, url);
            }
        });
        WebSettings settings = wv.getSettings();
        // JavaScript must be on for the page to reach the bridge added below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Wide viewport together with overview mode fits the page width to the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if(isTransparent){
            wv.setBackgroundColor(Color.TRANSPARENT);
            // Both the background color and the drawable's alpha are cleared, so the activity
            // behind shows through.
            wv.getBackground().setAlpha(0);
        }

        // A bridge added with addJavascriptInterface takes effect on the next page load, so it is
        // added before the first loadUrl.
        wv.addJavascriptInterface(new AndroidToJS(), "androidExecuter");
        // An empty url loads nothing, leaving loadUrl to be called later.
        if (!StringUtil.isEmpty(url)) {
            this.loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        wv.loadUrl(url);
    }
    /**
     * Posts a GoToDraw event whose JSON is {"id":currentId,"detailId":newId}, then finishes the
     * host activity even if posting failed.
     */
    public void goToDraw(String currentId, String newId) {
        try {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", currentId);
            obj.addProperty("detailId", newId);
            EventBus.getDefault().post(new MessageEvent(JsonUtil.toJson(obj),"GoToDraw"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        getActivity().finish();
    }

    public void uploadPicture() {
        capturePopover.showSelector();
    }

    // Passes the OCR result from the worker thread back to the page on the main thread
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismisses the dialog shown before the OCR worker started, on success and failure
            // alike.
            getLoadingDialog().dismiss();
            Bundle b = msg.getData();
            String value = b.getString("value");
            String result = b.getString("result");
            // On "ok", value holds the OCR response JSON and is passed to callBackGetCapture.
            // Otherwise value holds the exception message and is shown as a toast.
            if(StringUtil.isEqual(result,"ok")){
                evaluateScript("callBackGetCapture('" + value + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }else{
                ToastUtil.show(getContext(),value);
            }
        }
    };
    /**
     * Decodes the image (size argument 1000) and uploads it at quality 80 into the Report folder.
     * On status 1 with data, it passes the first returned id to the page's loadImg.
     */
    private void showImg(Uri uri, String path) {
        String username = GeDataCenterUtil.getUserAccount(getContext());
        Bitmap bitmap = DrawableUtil.GetBitmapFromFile(getContext(),uri,path,1000);
        // A failed decode ends quietly: nothing is uploaded and the page gets no callback.
        if (bitmap == null) return;
        List<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(bitmap);
        System.out.println(path);
        HttpUtil.uploadImage(TargetConfig.UploadFileFolder.Report, username, bitmapList, 80, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Upload failures are only logged, and the page receives no callback.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                final UploadFile fileResult = JsonUtil.json2Bean(res, UploadFile.class);
                if (fileResult != null && fileResult.getStatus() == 1){
                    if (fileResult.getData() != null){
                        // OkHttp delivers this callback off the main thread, while the WebView
                        // must be driven from the main thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                evaluateScript("loadImg('" + fileResult.getData().getLstID()[0] + "')", null);
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Saves the photo in the app's external "camera" files folder under a name made of the current
     * milliseconds plus ".jpg", creating the folder if needed.
     */
    public void callCapture(int width,int quality,boolean isRealPath) {
        File takePictureSaveFolder = getContext().getExternalFilesDir("camera");
        if (!takePictureSaveFolder.exists()) {
            takePictureSaveFolder.mkdirs();
        }
        final File file = new File(takePictureSaveFolder, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//设置Action为拍照
        Uri imageUri=null;
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".generic.file.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        final Uri finalImageUri = imageUri;
        ActivityLauncher.init(this.getActivity()).startActivityForResult(intent, new ActivityLauncher.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only a successful capture proceeds. A cancelled camera leaves the page without
                // any callback.
                if (requestCode == CapturePopoverSelector.CaptureRequestCode && resultCode == Activity.RESULT_OK) {
                    showImg(finalImageUri, file.getAbsolutePath(), width, quality,isRealPath);
                }
            }
        }, CapturePopoverSelector.CaptureRequestCode);
    }
    /**
     * With isRealPath, the base64 image goes straight to callBackGetCapture. Otherwise it is sent
     * to ID-card OCR as the front side, and the response JSON reaches the page through
     * messageHandler.
     */
    private void showImg(Uri uri, String path,int width,int quality,boolean isRealPath) {
        String base64 = DrawableUtil.Bitmap2Base64(DrawableUtil.GetBitmapFromFile(getContext(),uri,path,width),2,quality);
        if(isRealPath){
            evaluateScript("callBackGetCapture('" + base64 + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {}
            });
        }else {
            try {
                // Shown here and dismissed by messageHandler, which every branch of the worker
                // messages, so the dialog always closes.
                getLoadingDialog().showDialog();
                // The OCR call blocks on the network, so it runs on a worker thread and returns
                // its outcome through messageHandler on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Credential cred = new Credential("YOUR_SECRET_ID", "YOUR_SECRET_KEY");
                            // 实例化一个http选项，可选的，没有特殊需求可以跳过
                            HttpProfile httpProfile = new HttpProfile();
                            httpProfile.setEndpoint("ocr.tencentcloudapi.com");
                            httpProfile.setReqMethod("POST");
                            // 实例化一个client选项，可选的，没有特殊需求可以跳过
                            ClientProfile clientProfile = new ClientProfile();
                            clientProfile.setHttpProfile(httpProfile);
                            // 实例化要请求产品的client对象,clientProfile是可选的
                            OcrClient client = new OcrClient(cred, "ap-shanghai", clientProfile);
                            // 实例化一个密钥请求对象，每个接口都会用到一个request对象
                            Map<String, String> param = new HashMap<>();
                            param.put("ImageBase64", base64);
                            param.put("CardSide", "FRONT");
                            // The request is built from JSON, so the map keys must match the
                            // request's field names.
                            IDCardOCRRequest req = IDCardOCRRequest.fromJsonString(JsonUtil.toJson(param), IDCardOCRRequest.class);
                            // 返回的resp是一个IDCardOCRResponse的实例，与请求对象对应
                            IDCardOCRResponse resp = client.IDCardOCR(req);
                            // 输出json格式的字符串回包
                            String respStr = AbstractModel.toJsonString(resp);
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("value", respStr);
                            b.putString("result", "ok");
                            msg.setData(b);
                            messageHandler.sendMessage(msg);
                        } catch (TencentCloudSDKException err) {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("value", err.getMessage());
                            b.putString("result", "fail");
                            msg.setData(b);
                            messageHandler.sendMessage(msg);
                            System.out.println(err.toString());
                        } catch (Exception e) {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("value", e.getMessage());
                            b.putString("result", "fail");
                            msg.setData(b);
                            messageHandler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    }
                }).start();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Exceptions are logged and dropped, so a failed script never reaches the caller. Callers must
     * be on the main thread, which is why most bridge methods hop there first.
     */
    protected void evaluateScript(String js, @Nullable ValueCallback<String> resultCallback) {
        try {
            wv.evaluateJavascript(js, resultCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void setCache(String key, String value) {
        // commit writes synchronously, so a following getCache sees the new value.
        SharedPreferences sp = getContext().getSharedPreferences("com.soltazo.onemap.webview.cache", Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }
    public void getCache(String key, String callback) {
        SharedPreferences sp = getContext().getSharedPreferences("com.soltazo.onemap.webview.cache", Context.MODE_PRIVATE);
        // A missing key yields "{}". For example, getCache("form","restore") with nothing stored
        // runs restore('{}').
        String value = sp.getString(key, "{}");
        evaluateScript(callback + "('" + value + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }
    public void closeAct(boolean success, String msg) {
        // Finishes first, then shows a toast only when success is true and msg is non-empty.
        getActivity().finish();
        if (success && !StringUtil.isEmpty(msg)) {
            ToastUtil.show(getContext(), msg);
        }
    }

    /**
     * Opens the shape viewer with the WKT in SHAPE and the title in ACT_TITLE. No result is
     * expected back.
     */
    public void showShape(String title,String shapeWKT){
        Intent intent = new Intent(getContext(), ShapeMapActivity.class);
        intent.putExtra("SHAPE",shapeWKT);
        intent.putExtra("ACT_TITLE",title);
        startActivity(intent);
    }

    /**
     * The result comes back in onActivityResult and reaches the page as onPointSelected(x,y).
     */
    public void selectPoint(){
        Intent intent = new Intent(getContext(), LocationPickerActivity.class);
        startActivityForResult(intent,LocationPickerActivity.LocationPickerRequestCode);
    }
    /**
     * The result comes back in onActivityResult and reaches the page as onShapeSelected('wkt').
     */
    public void selectShape(){
        Intent intent = new Intent(getContext(), ShapeSelectorActivity.class);
        startActivityForResult(intent,ShapeSelectorActivity.ShapeSelectorRequestCode);
    }

    /**
     * Only whitelisted screens open. extraPackage, a JSON object of strings such as
     * {"mode":"view"}, becomes intent extras (here mode=view). Request 999 makes the page receive
     * onWebViewClosed() on return.
     */
    public void startActivity(String actPath,String extraPackage){
        if (!PageActivities.contains(actPath)) return;
        try {
            Class c = Class.forName(actPath);
            Intent intent = new Intent(getContext(),c);
            if(!StringUtil.isEmpty(extraPackage)){
                // A null parse result leaves the intent without extras.
                HashMap<String,String> hashMap = (HashMap<String,String>)JsonUtil.json2Bean(extraPackage,new TypeToken<HashMap<String,String>>(){}.getType());
                if(hashMap != null){
                for (String key : hashMap.keySet()){
                    intent.putExtra(key,hashMap.get(key));
                }
            }
            }
            startActivityForResult(intent,999);
        }catch (ClassNotFoundException nex){
            nex.printStackTrace();
        }
    }
    class AndroidToJS {
        @JavascriptInterface
        public void goToDraw(String currentId, String newId) {
            CommonWebFragment.this.goToDraw(currentId, newId);
        }
        @JavascriptInterface
        public void loadUrl(String title, String url,String extension) {
            // Opens another web or PDF screen. An extension of "pdf" picks the PDF viewer.
            CommonWebActivity.startAct(CommonWebFragment.this, title, url,extension);
        }
        @JavascriptInterface
        public void loadUrlForResult(String title, String url,String extension) {
            // Uses 999, so closing the opened page triggers onWebViewClosed() here.
            CommonWebActivity.startActForResult(CommonWebFragment.this, title, url,extension, 999);
        }
        @JavascriptInterface
        public void callCapture(String width, String quality,boolean isRealPath) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebFragment.this.callCapture(900, 80, isRealPath);
                }
            });
        }

        @JavascriptInterface
        public void setCache(String key, String value) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Queued on the main thread in call order with getCache, so a set followed by
                    // a get sees the new value.
                    CommonWebFragment.this.setCache(key, value);
                }
            });
        }

        @JavascriptInterface
        public void getCache(String key, String callback) {
            // Must run on the main thread because the value is delivered to the page through
            // evaluateScript.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebFragment.this.getCache(key, callback);
                }
            });
        }

        @JavascriptInterface
        public void closeAct(final boolean success, final String msg) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebFragment.this.closeAct(success, msg);
                }
            });
        }

        @JavascriptInterface
        public void uploadPicture() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebFragment.this.uploadPicture();
                }
            });
        }
        @JavascriptInterface
        public void showShape(final String title,final String shapeWKT){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebFragment.this.showShape(title,shapeWKT);
                }
            });
        }
        @JavascriptInterface
        public void selectPoint(){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebFragment.this.selectPoint();
                }
            });
        }
        @JavascriptInterface
        public void selectShape(){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebFragment.this.selectShape();
                }
            });
        }

        @JavascriptInterface
        public void startActivity(final String actPath, final String key){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The whitelist check inside the fragment method applies to every class name
                    // the page sends.
                    CommonWebFragment.this.startActivity(actPath,key);
                }
            });
        }
    }
}
