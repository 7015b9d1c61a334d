/*
 * Offers a popover with two buttons: one starts the system camera writing into an app-private
 * file, the other opens the image picker. Both launch the other app through an ActivityLauncher
 * with the shared callback and a distinct request code, then hide the popover. The camera path
 * keeps the target file and its Uri in fields, so the callback's owner can read them back with
 * getFile and getUri when the capture result arrives. setActivity and setCallback must both have
 * run before either button is pressed.
 */
package com.mitatro.onemap.commonkit.ui.imgSelector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.View;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.ui.PopoverSelector;
import com.mitatro.onemap.commonkit.util.launcher.ActivityLauncher;

import java.io.File;

public class CapturePopoverSelector extends PopoverSelector {
    /**
     * Passed with each launch and handed back to the callback, which tells a camera result from a
     * gallery result by this value.
     */
    public final static int CaptureRequestCode = 30001;
    public final static int PhotoRequestCode = 30002;

    private File cameraSavePath;
    private Uri uri;

    ActivityLauncher launcher;//set in PhotoSelectorView as an activity has been set
    public void setActivity(Activity activity) {
        launcher = ActivityLauncher.init(activity);
    }

    /**
     * Shared by both launches and read at launch time, so setting it later only affects later
     * launches.
     */
    ActivityLauncher.Callback callback;

    public CapturePopoverSelector(Context context) {
        super(context);
    }

    public CapturePopoverSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CapturePopoverSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        addButton(R.string.label_capture_popover_capture, new OnClickListener() {
            @Override
            public void onClick(View view) {
                //启动摄像机app并携带目录
                goCapture();
            }
        });
        addButton(R.string.label_capture_popover_photo, new OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开相册
                goPhoto();
            }
        });
    }

    public ActivityLauncher.Callback getCallback() {
        return callback;
    }

    public void setCallback(ActivityLauncher.Callback callback) {
        this.callback = callback;
    }

    private void goPhoto(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");

        launcher.startActivityForResult(intent, getCallback(), PhotoRequestCode);
        hideSelector();
    }

    /**
     * Null until goCapture has run; after that it holds the output Uri of the latest capture.
     */
    public Uri getUri() {
        return uri;
    }

    public File getFile() {
        return cameraSavePath;
    }

    private void goCapture(){
        File dir = getContext().getExternalFilesDir("camera");
        if(!dir.exists()) dir.mkdirs();

        // Using the millisecond time as the name gives each capture its own file in the camera
        // folder.
        cameraSavePath = new File(dir, System.currentTimeMillis() + ".jpg");

        //调用系统相机
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".generic.file.provider", cameraSavePath);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(cameraSavePath);
        }

        //指定图片输出地址
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        launcher.startActivityForResult(cameraIntent, getCallback(), CaptureRequestCode);
        hideSelector();
    }
}
