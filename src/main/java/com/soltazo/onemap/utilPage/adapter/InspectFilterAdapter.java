/*
 * Shows each InspectFilterData as a one-line row holding its name, reusing recycled rows through a
 * ViewHolder kept in the view's tag.
 */
package com.soltazo.onemap.utilPage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.InspectFilterData;
import com.mitatro.onemap.commonkit.adapter.GeoneBaseAdapter;

/**
 * 巡检搜索相关配置
 */
public class InspectFilterAdapter extends GeoneBaseAdapter<InspectFilterData> {

	public InspectFilterAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InspectFilterData inspectData = getItem(position);

		ViewHolder viewHolder = null;
		// A recycled view with no tag is inflated afresh, so the cast below only ever runs on
		// views this adapter has tagged.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.inspect_filter_list_item, null);
			viewHolder.nameText = convertView.findViewById(R.id.inspect_filter_name);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		viewHolder.nameText.setText(inspectData.getName());

		return convertView;
	}

	/**
	 * Caches the name TextView so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		TextView nameText;
	}
}
