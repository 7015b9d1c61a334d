/*
 * Lets code receive activity results without overriding the activity's onActivityResult.
 * startActivityForResult finds or adds the UI-less RouterFragment under a fixed tag, stores the
 * callback under its request code, and starts the activity from that fragment so the result
 * returns there. The fragment removes the callback before calling it, so each registration fires
 * at most once. Results whose code has no stored callback are ignored.
 */
package com.mitatro.onemap.commonkit.util.launcher;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

/**
 * Starts activities for a result from anywhere that has the Activity, and hands the result to a
 * callback with the original request code. A headless fragment, added on first use, receives it.
 */
public class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";

    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final FragmentActivity activity;

    private ActivityLauncher(FragmentActivity activity) {
        this.activity = activity;
    }

    public static ActivityLauncher init(Activity activity) {
        // The cast throws ClassCastException for an activity that is not a FragmentActivity.
        return new ActivityLauncher((FragmentActivity) activity);
    }

    public void startActivityForResult(Intent intent, Callback callback, int requestCode) {
        FragmentManager fm = activity.getSupportFragmentManager();
        RouterFragment router = (RouterFragment) fm.findFragmentByTag(TAG);
        if (router == null) {
            router = new RouterFragment();
            // Committing now attaches the fragment synchronously, before its
            // startActivityForResult below, and does not throw after the activity's state has been
            // saved.
            fm.beginTransaction().add(router, TAG).commitNowAllowingStateLoss();
        }
        // A second request with the same code replaces the earlier callback.
        router.callbacks.put(requestCode, callback);
        // Support fragments accept only request codes that fit in 16 bits; larger codes throw
        // IllegalArgumentException.
        router.startActivityForResult(intent, requestCode);
    }

    public static class RouterFragment extends Fragment {
        /**
         * The callbacks live only in this instance's memory; a fragment restored after the
         * activity is recreated starts with none.
         */
        final SparseArray<Callback> callbacks = new SparseArray<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            callbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
