/*
 * Binds FunctionData items to home-screen tiles, each with a title, an icon, an optional tag badge
 * and a rounded background in the item's own colour. updateTag edits one item's tag and refreshes
 * the list. getView builds each tile and calls createShape for its background.
 */
package com.soltazo.onemap.utilPage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.FunctionData;
import com.mitatro.onemap.commonkit.adapter.GeoneBaseAdapter;
import com.mitatro.onemap.commonkit.util.ScreenUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;

/**
 * 首页主功能列表适配器
 */
public class HomeFuncAdapter extends GeoneBaseAdapter<FunctionData> {

    public HomeFuncAdapter(Context context) {
        super(context);
    }

    /**
     * Only the first item whose key matches is changed. The list is refreshed even when no key
     * matches.
     */
    public void updateTag(String key, String tag) {
        int len = getDataList().size();
        for (int i = 0; i < len; i++) {
            FunctionData data = getDataList().get(i);
            if (StringUtil.isEqual(data.getKey(), key)) {
                data.setTag(tag);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FunctionData data = getItem(position);
        convertView = inflater.inflate(R.layout.demo_home_func_item, null);
        View bgView = convertView.findViewById(R.id.home_func_bg);
        // The shape argument 0xffffffff is the int -1, so createShape falls back to a rectangle.
        // Stroke width 0 with an empty stroke colour gives no border, leaving a filled rectangle
        // with 15 dp corners converted to pixels.
        bgView.setBackground(createShape(0, ScreenUtil.dip2px(context,15), 0xffffffff, "", data.getColor()));

        TextView textView = convertView.findViewById(R.id.home_func_title);
        textView.setText(data.getTitle());

        TextView tagView = convertView.findViewById(R.id.home_func_tag);
        // An empty tag hides the badge with GONE so it takes no room in the tile.
        if (StringUtil.isEmpty(data.getTag())) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setText(data.getTag());
            tagView.setVisibility(View.VISIBLE);
        }

        ImageView img = convertView.findViewById(R.id.home_func_icon);
        img.setImageResource(data.getIcon());

        return convertView;
    }

    /**
     * -1 means "not set" for shape, cornerRadius and strokeWidth. strokeColorValue stays -1 for a
     * null or empty strokeColor, and then no stroke is drawn. color must be a string
     * Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
     */
    public GradientDrawable createShape(int strokeWidth, int cornerRadius, int shape,String strokeColor, String color) {
        int strokeColorValue = -1;
        if (strokeColor != null && !strokeColor.equals("")) {
            strokeColorValue = Color.parseColor(strokeColor);
        }
        int fillColor = Color.parseColor(color);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(fillColor);

        if(-1!= shape){
            gradientDrawable.setShape(shape);
        }else{
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        }

        if(-1 != cornerRadius){
            gradientDrawable.setCornerRadius(cornerRadius);
        }

        if(-1 != strokeWidth && -1 != strokeColorValue){
            gradientDrawable.setStroke(strokeWidth, strokeColorValue);
        }

        return gradientDrawable;
    }

}
