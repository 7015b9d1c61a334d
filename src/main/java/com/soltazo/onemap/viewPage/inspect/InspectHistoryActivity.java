/*
 * Shows the current user's inspection records as a list grouped under title headers. A drop-down
 * filter limits the records to a recent number of days, and a sliding map panel draws the route of
 * a selected record. onCreate adds the base map and route layer, sets up both lists and loads the
 * three-day range. Picking a filter turns its day count into a start date in loadDataByFilterCode,
 * and loadData puts that date into the query URL; the asynchronous reply replaces the list. The
 * flags filterExpanded and mapMode track which overlay is open, and back or home closes the map
 * panel before it finishes the activity.
 */
package com.soltazo.onemap.viewPage.inspect;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.bean.GetServiceResult;
import com.soltazo.onemap.bean.InspectFilterData;
import com.soltazo.onemap.bean.InspectHistoryData;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.bean.query.QueryListData;
import com.soltazo.onemap.bean.query.QueryResult;
import com.soltazo.onemap.config.TargetConfig;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.utilPage.OneMapView;
import com.soltazo.onemap.utilPage.adapter.InspectFilterAdapter;
import com.soltazo.onemap.utilPage.adapter.InspectHistoryAdapter;
import com.evanokhttp3lib.HttpInfo;
import com.mitatro.onemap.arcgiskit.util.WktUtil;
import com.mitatro.onemap.commonkit.impl.AnimationPhaseListener;
import com.mitatro.onemap.commonkit.util.DateTimeUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class InspectHistoryActivity extends BaseActivity {
    @BindView(R.id.inspect_history_list_view)
    ListView mHistoryListView;

    @BindView(R.id.mapView)
    OneMapView mapView;

    @BindView(R.id.history_map_container)
    RelativeLayout mapViewContainer;
    @BindView(R.id.history_detail_title)
    TextView tvDetailTitle;
    @BindView(R.id.history_detail_start)
    TextView tvDetailStart;
    @BindView(R.id.history_detail_end)
    TextView tvDetailEnd;
    @BindView(R.id.history_detail_distance)
    TextView tvDetailDistance;
    @BindView(R.id.history_detail_time)
    TextView tvDetailTime;

    @BindView(R.id.inspect_filter_switch)
    TextView filterSwitch;
    @BindView(R.id.inspect_filter_shadow)
    FrameLayout filterShadow;
    @BindView(R.id.inspect_filter_list_layout)
    LinearLayout filterListLayout;

    @BindView(R.id.inspect_filter_list_view)
    ListView mFilterListView;

    /**
     * Holds record rows and header rows together; a click on a header row is ignored.
     */
    private InspectHistoryAdapter mAdapter;
    private InspectFilterAdapter mFilterAdapter;

    @Override
    protected int getLayoutId() {
        // Layout for this screen; every id bound by this class must exist in it.
        return R.layout.inspect_history_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.act_title_inspect_history);

        // The base map is optional; when it is absent, only the route layer is added here.
        Layer baseMap = GeDataCenterUtil.getBaseMap(this);
        if (baseMap != null) {
            mapView.addLayer(baseMap, null);
        }
        // Added after the base map so routes draw on top of it.
        mapView.addLayer(routeLayer);

        mAdapter = new InspectHistoryAdapter(this);
        mHistoryListView.setAdapter(mAdapter);
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                InspectHistoryData item = (InspectHistoryData) mAdapter.getItem(i);
                // Header rows carry only a title and open nothing.
                if (item.getIsTitle())
                    return;
                mapViewContainer.setVisibility(View.VISIBLE);
                // Clears the previous record's route so only one route is shown at a time.
                routeLayer.removeAll();
                Animation anim = AnimationUtils.loadAnimation(InspectHistoryActivity.this, R.anim.quick_slide_in_from_right);
                mapViewContainer.startAnimation(anim);
                // Set now so that back or home slides the panel away instead of finishing.
                mapMode = true;

                // Only a polyline shape draws anything; for any other shape the panel still opens
                // and the text fields below are still filled.
                Geometry geometry = WktUtil.Wkt2Geometry(item.getShape());
                if (geometry instanceof Polyline) {
                    Polyline line = (Polyline) geometry;
                    // The first and last vertices get the start and stop markers; for a
                    // three-vertex line these are indices 0 and 2.
                    Point start = line.getPoint(0);
                    Point stop = line.getPoint(line.getPointCount() - 1);

                    routeLayer.addGraphic(new Graphic(line, new SimpleLineSymbol(ContextCompat.getColor(InspectHistoryActivity.this, R.color.theme_blue), 5)));
                    routeLayer.addGraphic(new Graphic(start, new PictureMarkerSymbol(getDrawable(R.drawable.icon_route_start))));
                    routeLayer.addGraphic(new Graphic(stop, new PictureMarkerSymbol(getDrawable(R.drawable.icon_route_stop))));

                    mapView.centerAt(start, true);
                }
                tvDetailTitle.setText(item.getTitle());
                tvDetailStart.setText(item.getStartTime());
                tvDetailEnd.setText(item.getEndTime());
                tvDetailDistance.setText(item.getDistance());
                tvDetailTime.setText(item.getTime());
            }
        });

        mFilterAdapter = new InspectFilterAdapter(this);
        mFilterListView.setAdapter(mFilterAdapter);
        mFilterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                InspectFilterData item = (InspectFilterData) mFilterAdapter.getItem(i);
                // Remembers the chosen day count, shows its label on the switch, collapses the
                // list and reloads.
                filterCode = item.getCode();
                filterSwitch.setText(item.getName());
                hideFilterList();
                loadDataByFilterCode(filterCode);
            }
        });

        // Each code is a day count passed to loadDataByFilterCode, and 0 means no lower date
        // limit; the name is the label shown on the switch.
        List<InspectFilterData> filterList = new ArrayList<>();
        filterList.add(new InspectFilterData(0, "全部"));
        filterList.add(new InspectFilterData(3, "最近三天"));
        filterList.add(new InspectFilterData(7, "最近一周"));
        filterList.add(new InspectFilterData(30, "最近一个月"));
        filterList.add(new InspectFilterData(90, "最近三个月"));
        mFilterAdapter.updateList(filterList);

        // The initial label and load match the 3-day entry and the default filterCode.
        filterSwitch.setText("最近三天");
        loadDataByFilterCode(3);
    }

    /**
     * Last chosen day count; starts at 3 to match the first load.
     */
    int filterCode = 3;

    /**
     * Turns a day count into the local-midnight start of the range, with today counted as the
     * first day: a count of 3 on the 15th gives the 13th at 00:00:00. A day below 1 relies on
     * Calendar's default lenient mode to roll into the previous month. For example, a count of 7
     * on the 2nd sets day -4, which becomes the 27th of a 31-day previous month.
     */
    public void loadDataByFilterCode(int dayCount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);

        // A count of 0 replaces the calendar entirely, so the lower bound becomes the start of
        // 1970 in the default time zone.
        if (dayCount != 0) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - dayCount + 1);
        } else {
            // 1970 01-01
            calendar = new GregorianCalendar(1970, 0, 1);
        }

        loadData(calendar.getTime());
    }

    /**
     * Asks for the current account's records from lastDate onward, formatted to the second. The
     * URL template is filled with the account first and the time second, so the template must take
     * them in that order.
     */
    public void loadData(Date lastDate) {

        String time = DateTimeUtil.format(lastDate, "yyyy-MM-dd HH:mm:ss");

        HttpInfo httpInfo = HttpInfo.Builder()
                .setUrl(String.format(TargetConfig.InspectQueryUrl(), GeDataCenterUtil.getUserAccount(this), time))
                .setRequestType(2)
                .build();

        doHttpAsync(httpInfo, new com.evanokhttp3lib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) {
                // The body is parsed twice: first as the status envelope, then as the list
                // payload.
                GetServiceResult result = httpInfo.getRetDetail(GetServiceResult.class);
                // Only status 1 counts as success; any other status shows the server message and
                // leaves the current list as it is.
                if (result.getStatus() == 1) {
                    QueryListData mQueryListData = httpInfo.getRetDetail(QueryListData.class);
                    List<QueryResult> mQueryResult = mQueryListData.getData();
                    List<InspectHistoryData> rawList = new ArrayList<>();
                    if (mQueryResult.size() > 0) {
                        // A header row is added whenever a title differs from the previous
                        // record's. Records titled X, X, Y become header X, X, X, header Y, Y, and
                        // a title that comes back after a different one gets a second header.
                        // lastTitle starts empty, so the first record gets a header unless its own
                        // title is empty.
                        String lastTitle = "";
                        for (QueryResult q : mQueryResult) {
                            InspectHistoryData data = new InspectHistoryData(q.getSysData());
                            String title = data.getTitle();
                            if (!lastTitle.equals(title)) {
                                InspectHistoryData dataTitle = new InspectHistoryData();
                                dataTitle.setIsTitle(true);
                                dataTitle.setTitle(title);
                                rawList.add(dataTitle);
                                lastTitle = title;
                            }
                            rawList.add(data);
                        }
                    }

                    // An empty result still replaces the list, removing old rows before the
                    // no-data message shows.
                    mAdapter.updateList(rawList);
                    if (rawList.size() > 0) {
                        // Posted so the scroll runs after the list has taken in the new rows.
                        mHistoryListView.post(new Runnable() {
                            @Override
                            public void run() {
                                mHistoryListView.smoothScrollToPosition(0);
                            }
                        });
                    } else {
                        ToastUtil.show(InspectHistoryActivity.this, R.string.msg_common_no_data);
                    }
                } else {
                    ToastUtil.show(InspectHistoryActivity.this, getString(R.string.msg_inspect_history_fail, result.getMessage()));
                }
            }

            @Override
            public void onFailure(HttpInfo httpInfo) {
                ToastUtil.show(InspectHistoryActivity.this, getString(R.string.msg_inspect_history_fail, httpInfo.getRetDetail()));
                // A network failure empties the list, unlike a failed status, which keeps it.
                mAdapter.clearList();
            }
        });
    }

    /**
     * The binding routes only the filter switch here.
     */
    @OnClick({R.id.inspect_filter_switch})
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.inspect_filter_switch:
                if (filterExpanded)
                    hideFilterList();
                else
                    showFilterList();
                break;
            default:
                break;
        }
    }

    /**
     * True while the filter drop-down is shown; the show and hide methods check it, so repeated
     * calls do nothing.
     */
    protected boolean filterExpanded = false;

    protected void hideFilterList() {
        if (filterExpanded) {
            // Bounds must be set by hand because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, draws nothing without them.
            Drawable arrow = getResources().getDrawable(R.drawable.icon_inspect_history_drop_down);
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            filterSwitch.setCompoundDrawables(null, null, arrow, null);

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.quick_slide_out_to_top);
            anim.setAnimationListener(new AnimationPhaseListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The shadow hides only after the slide-out ends, so it stays in place during
                    // the animation.
                    filterShadow.setVisibility(View.GONE);
                }
            });
            filterListLayout.startAnimation(anim);

            // The flag flips at once, before the animation ends, so a quick second tap shows the
            // list again right away.
            filterExpanded = false;
        }
    }

    protected void showFilterList() {
        if (!filterExpanded) {
            Drawable arrow = getResources().getDrawable(R.drawable.icon_inspect_history_drop_up);
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            filterSwitch.setCompoundDrawables(null, null, arrow, null);

            // The shadow appears before the slide-in so it covers the content for the whole
            // animation.
            filterShadow.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.quick_slide_in_from_top);
            filterListLayout.startAnimation(anim);
            filterExpanded = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back closes the map panel if it is open; the next back finishes the activity.
        hideMapOrFinish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts like back; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            hideMapOrFinish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * mapMode is cleared only when the slide-out animation ends, so a back press during that
     * animation starts it again instead of finishing.
     */
    protected void hideMapOrFinish() {
        if (mapMode) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.quick_slide_out_to_right);
            anim.setAnimationListener(new AnimationPhaseListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mapViewContainer.setVisibility(View.GONE);
                    mapMode = false;
                }
            });
            mapViewContainer.startAnimation(anim);
        } else {
            finish();
        }
    }


    /**
     * True from a record tap until the map panel's slide-out ends.
     */
    private boolean mapMode = false;

    /**
     * Created with the activity and reused; it holds one route and its two markers at a time.
     */
    protected GraphicsLayer routeLayer = new GraphicsLayer();
}
