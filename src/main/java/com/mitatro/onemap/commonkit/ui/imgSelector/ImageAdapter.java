/*
 * Backs a grid of picked photos with one extra cell at the end that shows a capture icon. Items
 * are added at the front of the list, so new images appear first and the capture cell stays last.
 * getCount reports the images plus that cell, while getBitmapCount reports images only. Each
 * ImageItem pairs a bitmap with an id that stays null when an image comes in without one.
 */
package com.mitatro.onemap.commonkit.ui.imgSelector;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.adapter.GeoneBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends GeoneBaseAdapter<ImageAdapter.ImageItem> {
    public static class ImageItem {
        private Bitmap img;
        /**
         * Null when the item was made with the one-argument constructor.
         */
        private String guid;

        public ImageItem(Bitmap img) {
            this.img = img;
        }

        public ImageItem(Bitmap img, String guid) {
            this.img = img;
            this.guid = guid;
        }

        public Bitmap getImg() {
            return img;
        }

        public void setImg(Bitmap img) {
            this.img = img;
        }

        public String getGuid(){
            return guid;
        }

        public void setGuid(String guid){
            this.guid = guid;
        }
    }

    class ViewHolder {
        ImageView imageView;
    }


    public ImageAdapter(Context context) {
        super(context);
    }

    public void appendImg(Bitmap bm) {
        dataList.add(0, new ImageItem(bm));
        notifyDataSetChanged();
    }
    public void appendImg(ImageItem item) {
        dataList.add(0, item);
        notifyDataSetChanged();
    }

    public void appendImg(String id, Bitmap bm) {
        dataList.add(0, new ImageItem(bm, id));
        notifyDataSetChanged();
    }

    /**
     * The bitmap is recycled here, so nothing else may still draw or use it. The index counts
     * images only and must be below getBitmapCount.
     */
    public void removeImg(int index) {
        ImageItem imageItem = dataList.remove(index);
        //回收Bitmap
        Bitmap bm = imageItem.getImg();
        bm.recycle();
        imageItem.setImg(null);
        notifyDataSetChanged();
    }

    public Bitmap getImg(int position) {
        return dataList.get(position).getImg();
    }

    /**
     * The list is new, but it holds the same bitmap objects as the adapter, so a later removeImg
     * recycles them too.
     */
    public List<Bitmap> getBitMapList() {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (ImageItem item : getDataList()) {
            bitmaps.add(item.getImg());
        }
        return bitmaps;
    }
    public int getBitmapCount(){
        return super.getCount();
    }

    /**
     * Adds the capture cell. With two images this returns 3: positions 0 and 1 are images and
     * position 2 is the capture cell.
     */
    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();

            if (position == getCount() - 1) {
                convertView = inflater.inflate(R.layout.capture_photo_item_layout, parent, false);
                viewHolder.imageView = convertView.findViewById(R.id.iv_capture_photo);
            } else {
                convertView = inflater.inflate(R.layout.capture_photo_item_layout, parent, false);
                viewHolder.imageView = convertView.findViewById(R.id.iv_capture_photo);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The last position has no data item, so it gets the icon instead of a getItem lookup.
        if (position < getCount() - 1) {
            viewHolder.imageView.setImageBitmap(getItem(position).getImg());
        } else {
            viewHolder.imageView.setImageResource(R.drawable.icon_capture);
        }

        return convertView;
    }
}
