package com.soltazo.onemap.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.soltazo.onemap.R;
import com.soltazo.onemap.util.UtilHelper;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.OkHttpUtil;
import com.evanokhttp3lib.callback.Callback;

/**
 * Base fragment offering HTTP helpers bound to this fragment, plus one shared loading dialog.
 */
public abstract class BaseFragment extends Fragment {
    private CommonLoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected HttpInfo requestSync(HttpInfo info){
        return OkHttpUtil.getDefault(this).doSync(info);
    }

    protected void requestAsync(HttpInfo info, Callback callback){
        // Shows the loading dialog by default.
        requestAsync(info,callback,true);
    }

    protected void requestAsync(HttpInfo info, final Callback callback, final boolean showLoading){
        if (showLoading){
            getLoadingDialog().showDialog();

        }
        // The dialog is dismissed on both success and failure before the caller's callback runs,
        // so it is not left open after a response.
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                if (showLoading){
                    getLoadingDialog().dismiss();
                }
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(HttpInfo info) {
                if (showLoading){
                    getLoadingDialog().dismiss();
                }
                callback.onFailure(info);
            }
        });
    }

    protected void doHttpAsync(HttpInfo info, Callback callback){
        requestAsync(info, callback);
    }

    protected void doHttpAsyncWithOption(HttpInfo info, Callback callback, boolean showLoading){
        requestAsync(info, callback, showLoading);
    }

    protected void sendRequest(HttpInfo info, Callback callback){
        requestAsync(info, callback);
    }

    /**
     * True when this fragment is a panel inside another fragment or screen, not the page content
     * its activity added through BaseActivity.addFragment.
     */
    protected boolean isEmbedded(){
        return getParentFragment() != null || !BaseActivity.PAGE_FRAGMENT_TAG.equals(getTag());
    }

    /**
     * Results show in full (every attribute, with a close button) on a landscape pad's side panel;
     * a portrait pad shows them simply, with a button to the detail screen.
     */
    protected boolean isFullMode(){
        return isPad() && isLandscape();
    }

    /**
     * A lazy fragment loads its data when first shown instead of when created.
     */
    protected boolean isLazyLoad(){
        return false;
    }

    protected boolean isViewCreated(){
        return getView() != null;
    }

    /**
     * The map controls sit on the right on a pad, where the web panel takes the left.
     */
    protected boolean isRightSide(){
        return isPad();
    }

    /**
     * Created once on first use and reused afterwards. This needs getContext, so the fragment must
     * be attached.
     */
    protected CommonLoadingDialog getLoadingDialog(){
        if (loadingDialog == null){
            loadingDialog = new CommonLoadingDialog(getContext(), R.style.DialogStyle);
        }
        return loadingDialog;
    }

    protected boolean isPad(){
        return UtilHelper.isPad(getContext());
    }

    protected boolean isLandscape(){
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    protected int getViewHeight(){
        // Throws if the view is not created yet or is already destroyed. Returns 0 before the
        // first layout.
        return getView().getMeasuredHeight();
    }
}
