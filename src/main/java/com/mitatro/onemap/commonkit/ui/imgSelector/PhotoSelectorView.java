/*
 * Compound view that shows a grid of up to maxImageCount photos and lets the user add them by
 * camera or gallery, enlarge them, or remove them. Images come in by two paths. The capture
 * popover's callback decodes the returned file or picked Uri on the main thread, scaled by
 * imageWidth, while appendImage downloads from a URL on a background task. Both paths end in
 * ImageAdapter, which inserts at the front. setParentView must be called before any popover or the
 * previewer is shown, since they are handed that parent, and the launcher is only set up when the
 * context is an Activity.
 */
package com.mitatro.onemap.commonkit.ui.imgSelector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.ui.PopoverSelector;
import com.mitatro.onemap.commonkit.util.DrawableUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;
import com.mitatro.onemap.commonkit.util.launcher.ActivityLauncher;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

public class PhotoSelectorView extends ConstraintLayout {
    
    CapturePopoverSelector capturePopover;
    GridView gridView;
    QuickImagePreviewer quickPreviewer;

    /**
     * Stays 3 unless a layout attribute overrides it; once this many images are shown, the capture
     * cell refuses new ones.
     */
    int maxImageCount = 3;

    /**
     * Width handed to DrawableUtil when decoding camera or gallery images; downloaded images are
     * decoded without it.
     */
    int imageWidth = 900;

    ViewGroup parentView;

    public PhotoSelectorView(Context context) {
        super(context);
        init(null);
    }

    public PhotoSelectorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PhotoSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void removeAll() {
        ImageAdapter adapter = (ImageAdapter) gridView.getAdapter();
        adapter.clearList();
    }

    public void setParentView(ViewGroup mParent) {
        parentView = mParent;
        capturePopover.setParentLayout(mParent);
        quickPreviewer.setParentLayout(mParent);
    }


    /**
     * Appends at index 0, so the new image shows first. An image that cannot be read is skipped.
     */
    private void showImg(Uri uri,String path) {
        Bitmap bitmap = DrawableUtil.GetBitmapFromFile(getContext(), uri,path,imageWidth);
        if (bitmap != null) ((ImageAdapter) gridView.getAdapter()).appendImg(bitmap);
    }

    /**
     * Arguments go to the task as url then id, the order doInBackground reads them in. The call
     * returns at once, and the image shows later, or never if loading fails.
     */
    public void appendImage(String id,String url) {
        new BitmapTask(this).execute(url,id);
    }

    private void appendImage(ImageAdapter.ImageItem item) {
        ((ImageAdapter) gridView.getAdapter()).appendImg(item);
    }

    public List<Bitmap> getBitmaps() {
        return ((ImageAdapter) gridView.getAdapter()).getBitMapList();
    }

    public List<ImageAdapter.ImageItem> getDataList(){
        return ((ImageAdapter) gridView.getAdapter()).getDataList();
    }

    void init(@Nullable AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.photo_selector_layout, this);

        gridView = view.findViewById(R.id.gv_photo);

        // Attributes exist only when the view is inflated from XML; the one-argument constructor
        // keeps 3 and 900.
        if (null != attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PhotoSelectorView);
            if (null != typedArray) {
                maxImageCount = typedArray.getInt(R.styleable.PhotoSelectorView_maxImageCount, 3);
                imageWidth = typedArray.getInt(R.styleable.PhotoSelectorView_imageWidth, 900);
                typedArray.recycle();
            }
        }

        capturePopover = new CapturePopoverSelector(getContext());
        if (getContext() instanceof Activity) capturePopover.setActivity((Activity) getContext());
        capturePopover.setCallback(new ActivityLauncher.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The camera writes to the file chosen at launch, so its Uri and path come from
                // the popover rather than from data.
                if (requestCode == CapturePopoverSelector.CaptureRequestCode && resultCode == Activity.RESULT_OK) {
                    showImg(capturePopover.getUri(),capturePopover.getFile().getAbsolutePath());
                } else if (requestCode == CapturePopoverSelector.PhotoRequestCode && resultCode == Activity.RESULT_OK) {
                    // For a pick, the chosen image's Uri arrives in data, and its getPath is
                    // passed as the path as well.
                    Uri uri = data.getData();
                    showImg(uri,uri.getPath());
                }
            }
        });
        quickPreviewer = new QuickImagePreviewer(getContext());

        gridView.setAdapter(new ImageAdapter(getContext()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                final ImageAdapter adapter = (ImageAdapter) adapterView.getAdapter();
                if (position == adapter.getCount() - 1) {//拍摄位置
                    // With maxImageCount 3 and three images shown, getBitmapCount is 3, so a toast
                    // appears instead of the popover.
                    if (adapter.getBitmapCount() >= maxImageCount) {
                        ToastUtil.show(getContext(), R.string.msg_capture_limit);
                    } else {
                        capturePopover.showSelector();
                    }
                } else {//点击查看位置
                    // A new popover is built for each tap. Position is captured as final, so its
                    // buttons act on the tapped image, and removeImg shifts the later images down
                    // by one.
                    final PopoverSelector selector = new PopoverSelector(getContext(), parentView);
                    selector.addButton(R.string.label_capture_selector_large, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selector.hideSelector();
                            quickPreviewer.showImg(adapter.getImg(position));
                        }
                    });
                    selector.addButton(R.string.label_capture_selector_remove, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selector.hideSelector();
                            adapter.removeImg(position);
                        }
                    });
                    selector.addButton(R.string.label_capture_selector_close, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selector.hideSelector();
                        }
                    });

                    selector.showSelector();
                }
            }
        });

    }

    static class BitmapTask extends AsyncTask<String, Void, ImageAdapter.ImageItem> {
        /**
         * 定义一个静态的对象锁常量
         */
        public static final Object LOCK = new Object();

        /**
         * Held weakly so a pending download does not keep the view alive; onPostExecute drops the
         * result once the view is gone.
         */
        private WeakReference<PhotoSelectorView> selectorView;

        BitmapTask(PhotoSelectorView view) {
            this.selectorView = new WeakReference<>(view);
        }

        @Override
        protected ImageAdapter.ImageItem doInBackground(String... strings) {
            Bitmap bitmap = null;
            ImageAdapter.ImageItem bitmapItem = null;
            try {
                URL url = new URL(strings[0]);
                String guid = strings[1];

                try {
                    // The lock is static, so across all views only one task at a time opens and
                    // decodes a stream.
                    synchronized (BitmapTask.LOCK) {
                        try (InputStream inputStream = url.openStream()) {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                        if (bitmap != null) bitmapItem = new ImageAdapter.ImageItem(bitmap, guid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null when the URL is malformed, the download fails or the data is no image.
            // onPostExecute skips a null item.
            return bitmapItem;
        }

        @Override
        protected void onPostExecute(ImageAdapter.ImageItem item) {
            super.onPostExecute(item);
            // the view may have been collected while the image was loading
            PhotoSelectorView view = selectorView.get();
            if(null != item && null != view) {
                view.appendImage(item);
            }
        }
    }
}
