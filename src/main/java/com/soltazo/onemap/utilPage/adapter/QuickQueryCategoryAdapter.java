/*
 * Drives a single-choice category list in which each DataBean row shows a label and a radio-style
 * image. setItemChecked moves the check mark and getCurrentItem reads it back. getView uses a
 * layer layout for "LAYER" items and a plain list layout for the rest, hiding the image for
 * "LAYER_TAG" items.
 */
package com.soltazo.onemap.utilPage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.query.DataBean;
import com.mitatro.onemap.commonkit.adapter.GeoneBaseAdapter;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.List;

/**
 * 快速搜索分类控制列表
 */
public class QuickQueryCategoryAdapter extends GeoneBaseAdapter<DataBean> {

	public QuickQueryCategoryAdapter(Context context) {
		super(context);
	}

	/**
	 * Returns the first checked item in list order, or null when none is checked or the list is
	 * empty.
	 */
	public DataBean getCurrentItem() {
		List<DataBean> dataList = this.dataList;
		for (DataBean data : dataList) {
			if (data.isChecked())
				return data;
		}
		return null;
	}

	/**
	 * Selecting an already-checked row leaves it checked, so a tap never clears the choice.
	 * Otherwise every item is unchecked first, leaving only this one checked. position must lie
	 * within the list, or get throws IndexOutOfBoundsException.
	 */
	public void setItemChecked(int position) {
		DataBean data = dataList.get(position);
		boolean isChecked = data.isChecked();
		if (!isChecked) {
			List<DataBean> dataList = this.dataList;
			for (DataBean item : dataList)
				item.setChecked(false);

			data.setChecked(true);
		}

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataBean data = getItem(position);
		if (data.getCategoryType().equals("LAYER")) {
			LayerViewHolder viewHolder = null;
			// The two holder classes have the same fields but record which layout a view came
			// from, so a list-item view is never reused for a layer row.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof LayerViewHolder)) {
				viewHolder = new LayerViewHolder();
				convertView = inflater.inflate(R.layout.quick_query_category_layer_item, null);
				viewHolder.titleText = convertView.findViewById(R.id.quick_query_category_list_layer_title);
				viewHolder.imageView = convertView.findViewById(R.id.quick_query_category_list_layer_img);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (LayerViewHolder) convertView.getTag();

			if (data.isChecked()) {
				viewHolder.imageView.setImageResource(R.drawable.radio_button_checked);
			} else {
				viewHolder.imageView.setImageResource(R.drawable.radio_button_unchecked);
			}
			viewHolder.titleText.setText(data.getLabel());
		} else {
			ViewHolder viewHolder = null;
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.quick_query_category_list_item, null);
				viewHolder.titleText = convertView.findViewById(R.id.quick_query_category_list_item_title);
				viewHolder.imageView = convertView.findViewById(R.id.quick_query_category_list_item_img);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			// VISIBLE is set in the other branch because a recycled view may have been hidden for
			// a "LAYER_TAG" row.
			if (StringUtil.isEqual(data.getCategoryType(), "LAYER_TAG")) {
				viewHolder.imageView.setVisibility(View.GONE);
			} else {
				viewHolder.imageView.setVisibility(View.VISIBLE);
			}

			if (data.isChecked()) {
				viewHolder.imageView.setImageResource(R.drawable.radio_button_checked);
			} else {
				viewHolder.imageView.setImageResource(R.drawable.radio_button_unchecked);
			}
			viewHolder.titleText.setText(data.getLabel());
		}

		return convertView;
	}

	class ViewHolder {
		TextView titleText;
		ImageView imageView;
	}

	class LayerViewHolder {
		TextView titleText;
		ImageView imageView;
	}
}
