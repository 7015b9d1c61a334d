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
