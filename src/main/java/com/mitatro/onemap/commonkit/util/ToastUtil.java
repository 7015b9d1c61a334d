/*
 * Shows toasts through one shared Toast, so a new call replaces the toast on screen instead of
 * queueing behind it. Each show cancels the current toast and builds a new one. It then
 * reschedules a single Handler callback, which cancels and clears the shared toast after 2 or 3
 * seconds.
 */
package com.mitatro.onemap.commonkit.util;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastUtil {
    private static Toast mToast;
    /**
     * new Handler() binds to the looper of the thread that first initializes this class, so the
     * delayed cancel runs on that thread.
     */
    private static Handler mHandler = new Handler();
    private static Runnable runnable = new Runnable(){
        @Override
        public void run() {
            if (mToast != null) {
                mToast.cancel();
                mToast = null; //toast隐藏后，将其置为null！
            }
        }
    };

    /**
     * Lint-only restriction that limits the duration arguments to Toast's two standard lengths.
     */
    @IntDef(value = {Toast.LENGTH_SHORT, Toast.LENGTH_LONG})
    public @interface Duration{
    }
    public static void show(Context mContext, String text){
        show(mContext, text, null);
    }
    public static void show(Context mContext, int resourceId){
        show(mContext, mContext.getResources().getString(resourceId), null);
    }
    public static void show(Context mContext, int resourceId, int duration){
        show(mContext, mContext.getResources().getString(resourceId), duration);
    }


    //为了避免重复点击导致Toast重复显示从而导致时间过长，先取消当前的Toast再重新创建
    public static void show(Context mContext, String text, @Duration Integer duration){
        int myDuration = Toast.LENGTH_SHORT;

        if (duration != null) {
            myDuration = duration.intValue();
        }
        if (mToast != null) {
            //使用cancel()，结束当前显示的Toast，避免时间过长
            mToast.cancel();
        }
        mToast= Toast.makeText(mContext, text, myDuration);
        // Removing the pending callback first keeps only the latest toast's timer alive, so an
        // earlier timer cannot cut the new toast short.
        mHandler.removeCallbacks(runnable);
        int delay = 2000;
        // Any duration other than LENGTH_SHORT gets the 3000 ms timer.
        if(myDuration == Toast.LENGTH_SHORT)// 判断用户定义Toast显示时间,2000表示2秒
        {
            delay = 2000;
        } else// 其他时长，3000表示3秒
        {
            delay = 3000;
        }
        mHandler.postDelayed(runnable, delay);// Toast显示的时间长度
        mToast.show();
    }

    public static void showWithView(Context mContext, String text, View v){
        showWithView(mContext, text, null, v);
    }
    //直接输出图片等样式
    public static void showWithView(Context mContext, String text, @Duration Integer duration, View v){
        int myDuration = Toast.LENGTH_SHORT;

        if (duration != null){
            myDuration = duration.intValue();
        }
        if (mToast != null) {
            //使用cancel()，结束当前显示的Toast，避免时间过长
            mToast.cancel();
        }
        mToast= Toast.makeText(mContext, text, myDuration);

        mToast.setGravity(Gravity.CENTER, 0, 0);
        // The view is appended to the toast's own layout, below its text, and this relies on that
        // layout being a LinearLayout.
        LinearLayout toastView = (LinearLayout) mToast.getView();
        toastView.addView(v);
        mHandler.removeCallbacks(runnable);
        int delay = 2000;
        if(myDuration == Toast.LENGTH_SHORT)
        {
            delay = 2000;
        } else
        {
            delay = 3000;
        }
        mHandler.postDelayed(runnable, delay);// Toast显示的时间长度
        mToast.show();
    }
}
