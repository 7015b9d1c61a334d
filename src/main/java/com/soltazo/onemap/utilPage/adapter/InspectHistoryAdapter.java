/*
 * Renders a history list that mixes section title rows with data rows showing start time, distance
 * and duration. getIsTitle picks the layout for each item. Each layout stores its own holder class
 * in the view tag, and that class is how a recycled view is matched to the right kind of row.
 */
package com.soltazo.onemap.utilPage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.InspectHistoryData;
import com.mitatro.onemap.commonkit.adapter.GeoneBaseAdapter;

/**
 * 巡检历史列表
 */
public class InspectHistoryAdapter extends GeoneBaseAdapter<InspectHistoryData> {

	public InspectHistoryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InspectHistoryData inspectData = getItem(position);

		if (inspectData.getIsTitle()) {
			TitleViewHolder titleHolder = null;
			// A recycled data row carries a ViewHolder tag, so the instanceof check sends it back
			// through inflation instead of casting it to the wrong holder.
			if (convertView == null || convertView.getTag() instanceof TitleViewHolder == false) {
				titleHolder = new TitleViewHolder();
				convertView = inflater.inflate(R.layout.inspect_list_title_item, null);
				titleHolder.titleText = convertView.findViewById(R.id.inspect_title);
				convertView.setTag(titleHolder);
			} else
				titleHolder = (TitleViewHolder) convertView.getTag();
			titleHolder.titleText.setText(inspectData.getTitle());
		} else {
			ViewHolder viewHolder = null;
			// Same check the other way round: a recycled title row is replaced by a freshly
			// inflated data row.
			if (convertView == null || convertView.getTag() instanceof ViewHolder == false) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.inspect_list_data_item, null);
				viewHolder.startTimeText = convertView.findViewById(R.id.inspect_data_start_time);
				viewHolder.distanceText = convertView.findViewById(R.id.inspect_data_distance);
				viewHolder.timeText = convertView.findViewById(R.id.inspect_data_time);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.startTimeText.setText(inspectData.getStartTime());
			viewHolder.distanceText.setText(inspectData.getDistance());
			viewHolder.timeText.setText(inspectData.getTime());
		}

		return convertView;
	}

	class ViewHolder {
		TextView startTimeText, distanceText, timeText;
	}

	class TitleViewHolder {
		TextView titleText;
	}
}
