/*
 * Covers the pad map screen's identify-result panel when it is filled by a quick-query pick. Each
 * test builds MapMainActivity inside pickSecondRoad, after the login in setUp, so the screen gets
 * the test method's own Config qualifiers. The same close button then acts by orientation: in
 * portrait it starts IQueryActivity with the picked result, in landscape it hides the panel.
 */
package com.soltazo.onemap.viewPage.queryPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.viewPage.mappage.MapMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import onemapsrv.StandInServer;

/** J37: the pad map screen's identify-result pager, filled by a picked quick-query result, and its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class IQueryResultFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private MapMainActivity activity;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // The login result is not checked; the map screen is built later, in pickSecondRoad.
        TestBackend.login(app, "zhangwei", "Plan2024");
    }

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    /** Opens the pad's quick-query panel, searches the roads and picks the second one: the result panel shows it. */
    private View pickSecondRoad() {
        activity = Robolectric.buildActivity(MapMainActivity.class, new Intent(app, MapMainActivity.class)).setup().get();
        TestBackend.settle(1000);
        TestBackend.click(activity.findViewById(R.id.pad_menu_search));
        final ListView categories = activity.findViewById(R.id.quick_search_category_list_view);
        // Waits until the categories hold more than one entry, then picks position 1, the roads
        // category in the list QuickQueryFragmentTest checks.
        TestBackend.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1);
        categories.performItemClick(null, 1, 1);
        ((EditText) activity.findViewById(R.id.quick_query_input)).setText("次干路");
        TestBackend.click(activity.findViewById(R.id.quick_search_btn));
        final ListView results = activity.findViewById(R.id.quick_search_list_view);
        // The keyword 次干路 matches two roads; position 1 is 琅琊路, whose attributes the portrait test
        // reads.
        TestBackend.waitFor(() -> results.getAdapter().getCount() == 2);
        results.performItemClick(null, 1, 1);
        TestBackend.settle(300);
        View panel = activity.findViewById(R.id.pad_query_result_frame);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel is shown with its page info row gone.
        assertEquals(View.GONE, panel.findViewById(R.id.i_query_page_info_layout).getVisibility());
        return panel;
    }

    /**
     * Joins each attribute row's key and value text; the key already ends in the full-width colon,
     * so rows read like 道路名称：琅琊路.
     */
    private static List<String> rows(ViewGroup layout) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.i_query_attr_key_text)).getText() + ""
                    + ((TextView) row.findViewById(R.id.i_query_attr_value_text)).getText());
        }
        return rows;
    }

    /**
     * The detail screen is built from the exact intent the close button started and must show the
     * title 道路 and the picked road's three attribute rows, in order.
     */
    @Test
    @Config(qualifiers = "xlarge-port")
    public void portraitPadPagerOpensTheDetailScreenWithThePickedResultsAttributes() {
        View panel = pickSecondRoad();
        TestBackend.click(panel.findViewById(R.id.i_query_result_close_btn));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        IQueryActivity screen = Robolectric.buildActivity(IQueryActivity.class, detail).setup().get();
        assertEquals("道路", ((TextView) screen.findViewById(R.id.i_query_act_result_title)).getText().toString());
        assertEquals("[道路名称：琅琊路, 道路等级：次干路, 红线宽度：24m]",
                rows((ViewGroup) screen.findViewById(R.id.i_query_result_attr_layout)).toString());
    }

    /**
     * Here the close button starts nothing and hides the panel.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void landscapePadPagerButtonClosesThePanel() {
        View panel = pickSecondRoad();
        TestBackend.click(panel.findViewById(R.id.i_query_result_close_btn));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
