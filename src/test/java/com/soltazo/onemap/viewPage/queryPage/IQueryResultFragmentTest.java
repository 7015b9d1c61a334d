package com.soltazo.onemap.viewPage.queryPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mitatro.onemap.commonkit.util.JsonUtil;
import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.UserInfo;
import com.soltazo.onemap.bean.query.QueryResult;
import com.soltazo.onemap.util.GeDataCenterUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J37: the identify-query result pager and the detail screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class IQueryResultFragmentTest {

    /** Stands for the map screen that hosts the result panel and is told to close it. */
    public static class Host extends AppCompatActivity implements IQueryResultFragment.ActivityExecuter {
        int closed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.quick_query_content_frame);
            setContentView(frame);
        }

        @Override
        public void closeIQuery() {
            closed++;
        }
    }

    private static final String RESULTS = "[{\"queryTitle\":\"地块A\",\"showlist\":{\"名称\":\"A\"},"
            + "\"attribute\":{\"名称\":\"A\",\"面积$m²\":\"12\",\"用途$m²\":\"\"}},"
            + "{\"queryTitle\":\"地块B\",\"showlist\":{\"名称\":\"B\"},\"attribute\":{\"名称\":\"B\"}}]";

    private Host host;
    private IQueryResultFragment fragment;

    @Before
    public void logIn() {
        GeDataCenterUtil.setUserInfo(new UserInfo("zhangwei", "Plan2024", "规划编制科"));
    }

    private void open() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        fragment = IQueryResultFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(R.id.quick_query_content_frame, fragment).commitNow();
    }

    private static List<QueryResult> results(String json) {
        return (List<QueryResult>) JsonUtil.json2Bean(json, new TypeToken<List<QueryResult>>() { }.getType());
    }

    private static List<String> rows(ViewGroup layout) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.i_query_attr_key_text)).getText() + ""
                    + ((TextView) row.findViewById(R.id.i_query_attr_value_text)).getText());
        }
        return rows;
    }

    private ViewPager pager() {
        ViewPager pager = fragment.getView().findViewById(R.id.vp_guide_guide);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        return pager;
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void pagerShowsEachResultAndDetailListsAllItsAttributes() {
        open();
        fragment.loadData(results(RESULTS));
        ViewPager pager = pager();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.i_query_page_info_layout).getVisibility());
        assertEquals("2", text(R.id.i_query_page_total));

        // The phone's panel shows the short list; the page at rest names its result.
        pager.setCurrentItem(1, false);
        assertEquals("地块B", text(R.id.i_query_result_title));
        assertEquals("2", text(R.id.i_query_page_index));
        pager.setCurrentItem(0, false);
        assertEquals("地块A", text(R.id.i_query_result_title));
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        assertEquals("[名称：A]", rows((ViewGroup) page.findViewById(R.id.i_query_result_attr_layout)).toString());

        // The button opens the detail screen with every attribute; a unit follows its value only
        // when there is one.
        fragment.getView().findViewById(R.id.i_query_result_close_btn).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        IQueryActivity activity = Robolectric.buildActivity(IQueryActivity.class, detail).setup().get();
        assertEquals("地块A", ((TextView) activity.findViewById(R.id.i_query_act_result_title)).getText().toString());
        assertEquals("[名称：A, 面积：12m², 用途：]", rows((ViewGroup) activity.findViewById(R.id.i_query_result_attr_layout)).toString());
        assertEquals(0, host.closed);
    }

    @Test
    @Config(qualifiers = "large")
    public void padPanelShowsFullAttributesAndItsButtonOrAnEmptyResultClosesIt() {
        open();
        fragment.loadData(results(RESULTS).subList(0, 1));
        ViewPager pager = pager();
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.i_query_page_info_layout).getVisibility());
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.i_query_result_attr_layout)).getChildCount());

        fragment.getView().findViewById(R.id.i_query_result_close_btn).performClick();
        assertEquals(1, host.closed);
        assertTrue(shadowOf(host).getNextStartedActivity() == null);
        fragment.loadData(new ArrayList<QueryResult>());
        assertEquals(2, host.closed);
        assertEquals(0, pager.getChildCount());
    }
}
