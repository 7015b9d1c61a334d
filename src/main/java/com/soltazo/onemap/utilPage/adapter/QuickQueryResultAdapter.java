/*
 * Lists quick-query results, each showing a name, its show-list attributes and, under set
 * conditions, a button that opens a report web page. The adapter tracks one highlighted position.
 * changeIndex sets it and redraws the list, updateList resets it to -1 for new data, and getView
 * paints that row light gray.
 */
package com.soltazo.onemap.utilPage.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.QueryAttr;
import com.soltazo.onemap.bean.query.QueryResult;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.viewPage.webView.CommonWebActivity;
import com.mitatro.onemap.commonkit.adapter.GeoneBaseAdapter;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.Iterator;
import java.util.List;

public class QuickQueryResultAdapter extends GeoneBaseAdapter<QueryResult> {

	/**
	 * -1 means no row is highlighted.
	 */
	private int currentIndex = -1;
	Activity activity;

	public QuickQueryResultAdapter(Activity context) {
		super(context);
		this.activity = context;
	}

	@Override
	public void updateList(List<QueryResult> dataList) {
		currentIndex = -1;
		super.updateList(dataList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final QueryResult dataItem = getItem(position);

		ViewHolder viewHolder = null;
		// A result with no show list always gets a new view. When the show list is null or empty,
		// the row shows only the "暂无属性" text and is returned without a tag, so it is never reused
		// as a holder-backed row.
		if (convertView == null || convertView.getTag() == null || dataItem.getShowlist() == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.quick_query_list_item, null);
			viewHolder.titleText = convertView.findViewById(R.id.quick_search_list_item_title);
			viewHolder.attrLayout = convertView.findViewById(R.id.quick_search_list_item_attr_layout);
			viewHolder.detailButton = convertView.findViewById(R.id.quick_search_list_item_button);
			if (dataItem.getShowlist() == null || dataItem.getShowlist().size() == 0) {
				viewHolder.titleText.setText("暂无属性");
				return convertView;
			} else
				convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// A recycled row still holds the previous item's attribute views, which must be cleared
		// before this item's are added.
		viewHolder.attrLayout.removeAllViews();

		if (currentIndex == position) {
			convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_light_gray));
		} else
			convertView.setBackgroundColor(Color.TRANSPARENT);

		viewHolder.titleText.setText(getItem(position).getName());

		Iterator<String> iterator = getItem(position).getShowlist().keySet().iterator();
		while (iterator.hasNext()) {
			View childView = inflater.inflate(R.layout.i_query_attr_row, null);
			TextView titleText = childView.findViewById(R.id.i_query_attr_key_text);
			TextView valueText = childView.findViewById(R.id.i_query_attr_value_text);

			viewHolder.attrLayout.addView(childView);

			String key = iterator.next();
			QueryAttr queryAttr = QueryAttr.generate(dataItem.getShowlist(), key);
			titleText.setText(queryAttr.getFormatKey());
			valueText.setText(queryAttr.getUnitValue());
		}

		// The button shows only when the category is "房屋楼宇", the AppId is "WiseLiuHe" and the
		// "yqfk" widget exists. Otherwise it is hidden, which also resets a recycled row.
		if (StringUtil.isEqual(dataItem.getCategory(), "房屋楼宇") && TargetConfig.AppId.equals("WiseLiuHe") &&
				GeDataCenterUtil.isWidgetExist(context, "yqfk")) {
			viewHolder.detailButton.setVisibility(View.VISIBLE);
			viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogUtil.info(context, "疫情防控", "query");
					// The URL appends, as query parameters, the source, the user account, the user
					// name, the sysData "id" value and the result name as the address.
					String id = (String)dataItem.getSysData().get("id");
					String address = dataItem.getName();
					CommonWebActivity.startAct(activity, "疫情上报",
							TargetConfig.getWebViewUrl(context, "YQFKUploadUrl") + "&source=query&username=" + GeDataCenterUtil.getUserAccount(context)
									 + "&useraccount=" + GeDataCenterUtil.getUserInfo(context).getUserName() + "&fwid=" + id + "&lddz=" + address);
				}
			});
		} else {
			viewHolder.detailButton.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Returns true and invalidates the list only when the position differs, so repeated taps on
	 * the highlighted row do nothing.
	 */
	public boolean changeIndex(int position) {
		if (currentIndex != position) {
			notifyDataSetInvalidated();
			currentIndex = position;
			return true;
		}
		return false;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	class ViewHolder {
		TextView titleText;
		LinearLayout attrLayout;
		TextView detailButton;
	}
}
