/*
 * Pages through query results, one page per QueryResult, each listing attribute rows of formatted
 * key and value. The viewPort given at construction chooses between the full attribute map and the
 * shorter show list. update swaps the list. Because getItemPosition returns POSITION_NONE, the
 * pager then rebuilds every page instead of keeping stale ones.
 */
package com.soltazo.onemap.utilPage.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.QueryAttr;
import com.soltazo.onemap.bean.query.QueryResult;
import com.soltazo.onemap.config.Config;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryAdapter extends PagerAdapter {

	private Context mContext;
	private Config.IQueryViewPort viewPort;
	private List<QueryResult> mResultList;

	public QueryAdapter(Context context, Config.IQueryViewPort viewPort) {
		mContext = context;
		this.viewPort = viewPort;
	}

	public void update(List<QueryResult> list) {
		mResultList = list;
		notifyDataSetChanged();
	}

	/**
	 * Returns null rather than throwing when the list is missing or the index lies outside
	 * 0..size-1.
	 */
	public QueryResult getDataItem(int index) {
		if (mResultList != null && index > -1 && index < mResultList.size())
			return mResultList.get(index);
		return null;
	}

	@Override
	public int getCount() {
		return mResultList == null ? 0 : mResultList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		QueryResult result = null;
		// A position past the end of the list gets an empty QueryResult, so a page is still
		// produced.
		if (mResultList != null && mResultList.size() > position)
			result = mResultList.get(position);
		else
			result = new QueryResult();

		View view = View.inflate(mContext, R.layout.i_query_single_result_layout, null);
		LinearLayout contentLayout = view.findViewById(R.id.i_query_result_attr_layout);

		Map<String, String> attrs;
		// Only Full uses getAttribute; every other viewport uses getShowlist.
		switch (viewPort) {
		case Full:
			attrs = result.getAttribute();
			break;
		default:
			attrs = result.getShowlist();
			break;
		}

		// Rows appear in the iteration order of the returned map.
		Iterator<String> iterator = attrs.keySet().iterator();
		while (iterator.hasNext()) {
			View childView = View.inflate(mContext, R.layout.i_query_attr_row, null);
			TextView titleText = childView.findViewById(R.id.i_query_attr_key_text);
			TextView valueText = childView.findViewById(R.id.i_query_attr_value_text);

			contentLayout.addView(childView);

			String key = iterator.next();
			QueryAttr queryAttr = QueryAttr.generate(attrs, key);
			titleText.setText(queryAttr.getFormatKey());
			valueText.setText(queryAttr.getUnitValue());
		}

		container.addView(view);

		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
