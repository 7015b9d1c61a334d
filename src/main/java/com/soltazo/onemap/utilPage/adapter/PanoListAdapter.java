/*
 * Lists PanoData entries as one-line rows showing each entry's label. A ViewHolder held in the tag
 * lets recycled rows skip both inflation and view lookup.
 */
package com.soltazo.onemap.utilPage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.PanoData;
import com.mitatro.onemap.commonkit.adapter.GeoneBaseAdapter;

public class PanoListAdapter extends GeoneBaseAdapter<PanoData> {

	public PanoListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PanoData data = getItem(position);

		ViewHolder viewHolder = null;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pano_list_item, null);
			viewHolder.titleText = convertView.findViewById(R.id.pano_title);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// Binding the label is the only per-position work done when a tagged row is reused.
		viewHolder.titleText.setText(data.getLabel());

		return convertView;
	}

	class ViewHolder {
		TextView titleText;
	}
}
