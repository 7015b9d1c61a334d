/*
 * Exposes two methods that JavaScript running in a WebView can call to open a camera view on the
 * fragment. These calls arrive off the main thread, so each posts its work to the UI thread
 * through the fragment's activity. showCamera always passes true for the final flag, while
 * showHikCamera forwards the caller's value.
 */
package com.soltazo.onemap.viewPage.mappage.managers;

import android.webkit.JavascriptInterface;

import com.soltazo.onemap.viewPage.mappage.MapMainFragment;

public class AndroidToJS extends OneMapAndroidToJS {

    public AndroidToJS(MapMainFragment _frag) {
        super(_frag);
    }

    @JavascriptInterface
    public void showCamera(final String id, final String ip, final String port, final String user, final String pass) {
        fragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                fragment.showCamera(id, ip, port, user, pass,true);
            }
        });
    }

    @JavascriptInterface
    public void showHikCamera(final String id, final String ip, final String port, final String user, final String pass,boolean canOpt) {
        fragment.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                fragment.showCamera(id, ip, port, user, pass,canOpt);
            }
        });
    }
}
