/*
 * Launches a web page in its own screen and hosts it. Every starter funnels into buildIntent,
 * which normalizes the url and picks PdfActivity for a "pdf" extension or this activity otherwise,
 * carrying title, url and flags as extras. onCreate reads those extras back, applies the auth-skip
 * and landscape flags, and hands url and transparency to a CommonWebFragment as its arguments. The
 * extra keys written in buildIntent and read in onCreate must stay in step.
 */
package com.soltazo.onemap.viewPage.webView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommonWebActivity extends BaseActivity {
    @BindView(R.id.btn_back)
    Button btn_back;

    /**
     * The short overloads fill defaults: an empty extension, so the web screen rather than the PDF
     * viewer, and no transparency.
     */
    public static void startAct(Activity activity, String title, String url){
        startAct(activity,title,url,"",false);
    }
    /**
     * Only this starter sets landscape, which makes onCreate lock the orientation and show the
     * back button.
     */
    public static void startLandScapeAct(Activity activity, String title, String url){
        startAct(activity,title,url,"",false,false,true);
    }
    /**
     * Sets SKIPAUTH, which onCreate turns into the inherited authSkipped flag.
     */
    public static void startActNoAuth(Activity activity, String title, String url){
        startAct(activity,title,url,"",false,true,false);
    }
    public static void startAct(Fragment current, String title, String url){
        startAct(current,title,url,"",false);
    }
    public static void startAct(Activity activity, String title, String url, String extension){
        startAct(activity,title,url,extension,false);
    }
    public static void startAct(Fragment current, String title, String url, String extension){
        startAct(current,title,url,extension,false);
    }
    /**
     * Launches through the fragment so the result returns to the fragment's onActivityResult with
     * the given request code. CommonWebFragment passes 999. Nothing launches when buildIntent
     * returns null.
     */
    public static void startActForResult(Fragment current, String title, String url, String extension,int request){
        Intent intent = buildIntent(current.getContext(), title, url, extension, false,false,false);
        if (intent != null){
           current.startActivityForResult(intent,request);
        }
    }
    public static void startAct(Activity activity, String title, String url, boolean isTransparent){
        startAct(activity,title,url,"",isTransparent);
    }
    public static void startAct(Fragment current, String title, String url, boolean isTransparent){
        startAct(current,title,url,"",isTransparent);
    }
    public static void startAct(Activity activity, String title, String url, String extension, boolean isTransparent){
        Intent intent = buildIntent(activity, title, url, extension,isTransparent,false,false);
        if (intent != null){
            activity.startActivity(intent);
        }
    }

    public static void startAct(Fragment current, String title, String url, String extension, boolean isTransparent){
        Intent intent = buildIntent(current.getContext(), title, url,extension, isTransparent,false,false);
        if (intent != null){
            current.startActivity(intent);
        }
    }

    public static void startAct(Activity activity, String title, String url, String extension, boolean isTransparent,boolean skipAuth,boolean landscape){
        Intent intent = buildIntent(activity, title, url,extension, isTransparent,skipAuth,landscape);
        if (intent != null){
            activity.startActivity(intent);
        }
    }

    /**
     * Returns null when building fails. For example, a null url throws at startsWith, the
     * exception is logged, and each caller then launches nothing.
     */
    private static Intent buildIntent(Context context, String title, String url, String extension, boolean isTransparent,boolean skipAuth,boolean landscape){
        try {
            if (!url.startsWith("http")){url = "http://"+url;}

            // Only the exact lowercase "pdf" picks the PDF viewer. That intent carries no SKIPAUTH
            // or LANDSCAPE extras, so both flags are dropped for PDFs.
            if (extension != null && extension.equals("pdf")) {
                Intent intent = new Intent(context, PdfActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                intent.putExtra("transparent", isTransparent);
                return intent;
            } else {
                Intent intent = new Intent(context, CommonWebActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                intent.putExtra("transparent",isTransparent);
                intent.putExtra("SKIPAUTH",skipAuth);
                intent.putExtra("LANDSCAPE",landscape);
                return intent;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.webview_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration relies on the @Subscribe method onEveMain below, since EventBus rejects a
        // class with no subscriber methods.
        EventBus.getDefault().register(this);
        setPageTitle(getIntent().getStringExtra("title"));
        boolean skipAuth = getIntent().getBooleanExtra("SKIPAUTH",false);
        boolean landscape = getIntent().getBooleanExtra("LANDSCAPE",false);
        // The flag is only ever set to true here, so a default launch leaves the inherited value
        // untouched.
        if(skipAuth){this.authSkipped=true;}
        if(landscape){
            // The back button is shown only in this mode. Its click finishes the activity.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            btn_back.setVisibility(View.VISIBLE);
        }
        addFragment(R.id.web_view_content_frame, CommonWebFragment.class, new FragmentInit<CommonWebFragment>() {
            @Override
            public void beforeAdd(CommonWebFragment fragment) {
                // Copies url and transparent from the intent into the fragment's arguments before
                // it is attached, because CommonWebFragment reads them in onCreateView.
                Bundle b = new Bundle();
                b.putString("url", getIntent().getStringExtra("url"));
                b.putBoolean("transparent",getIntent().getBooleanExtra("transparent",false));
                fragment.setArguments(b);
            }
        });
    }

    /**
     * Exists so EventBus registration succeeds. Incoming events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEveMain(MessageEvent mMessageEvent) {

    }

    @OnClick(R.id.btn_back)
    void onBack(){
        finish();
    }
}
