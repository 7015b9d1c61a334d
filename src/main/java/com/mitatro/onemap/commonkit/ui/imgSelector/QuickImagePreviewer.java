/*
 * Full-screen overlay that slides a single bitmap in from the right and slides it out again when
 * tapped. showImg attaches the view to the parent given by setParentLayout and starts the
 * slide-in. hide runs the slide-out, and only when it ends hides the view, detaches it and drops
 * the bitmap. With no parent set, showImg only changes the image and visibility of this view
 * wherever it already sits.
 */
package com.mitatro.onemap.commonkit.ui.imgSelector;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.impl.AnimationPhaseListener;

public class QuickImagePreviewer extends RelativeLayout {

    ImageView imageView;

    ViewGroup parentLayout;

    public ViewGroup getParentLayout() {
        return parentLayout;
    }

    public void setParentLayout(ViewGroup mParent) {
        parentLayout = mParent;
    }

    public QuickImagePreviewer(Context context) {
        super(context);
        initView();
    }

    public QuickImagePreviewer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QuickImagePreviewer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public QuickImagePreviewer(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.quick_image_preview_layout, this);
        imageView = view.findViewById(R.id.img_preview);
        // The listener is on the whole view, so a tap anywhere on the overlay closes it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    public void showImg(Bitmap bitmap) {
        if(null != parentLayout) {
            // MATCH_PARENT for width and height makes the overlay cover the parent. Adding a
            // view that already has a parent throws, so showImg must not run again before hide has
            // finished.
            parentLayout.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        imageView.setImageBitmap(bitmap);
        this.setVisibility(VISIBLE);
        // The animation runs on the image view only, so the overlay itself appears at once.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.quick_slide_in_from_right);
        imageView.startAnimation(animation);
    }

    /**
     * The work waits for onAnimationEnd so the image stays visible while it slides out.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.quick_slide_out_to_right);
        animation.setAnimationListener(new AnimationPhaseListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                QuickImagePreviewer.this.setVisibility(GONE);
                if(null != parentLayout) {
                    parentLayout.removeView(QuickImagePreviewer.this);
                }
                // Only the reference is cleared; the bitmap is not recycled here, because the
                // adapter still holds it.
                imageView.setImageBitmap(null);
            }
        });
        imageView.startAnimation(animation);
    }
}
