/*
 * Feeds a ViewPager one centre-cropped ImageView per drawable id. A page is built when the pager
 * asks for its position and removed when the pager drops it. The page view itself serves as the
 * key the pager tracks.
 */
package com.mitatro.onemap.commonkit.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One full-size image page per drawable id.
 */
public class ImageCarouselAdapter extends PagerAdapter {
    private Context context;
    private Integer[] imgList = new Integer[0];

    public ImageCarouselAdapter(Context context) {
        this.context = context;
    }

    public void setImgList(Integer[] imgList) {
        // A null list becomes empty so getCount never fails, and notifyDataSetChanged makes the
        // pager rebuild its pages from the new ids.
        this.imgList = imgList == null ? new Integer[0] : imgList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imgList.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(imgList[position]);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
