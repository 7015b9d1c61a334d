/*
 * Exercises QuickQueryActivity against the backend: searching a category by keyword, reopening
 * with a picked history index, and querying a layer through its generated filter form. The test
 * object subscribes to the EventBus so picked results posted as MessageEvents land in events;
 * setUp registers it after logging in, and tearDown unregisters it before stopping the server and
 * idling the main looper. Adapters are read item by item as DataBean categories and QueryResult
 * rows, and TestBackend.waitFor holds a test until asynchronous loads have filled them.
 */
package com.soltazo.onemap.viewPage.queryPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitatro.onemap.commonkit.ui.form.FormContainer;
import com.mitatro.onemap.commonkit.ui.form.IFormComponent;
import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.query.DataBean;
import com.soltazo.onemap.bean.query.QueryResult;
import com.soltazo.onemap.utilPage.adapter.QuickQueryCategoryAdapter;
import com.soltazo.onemap.utilPage.adapter.QuickQueryResultAdapter;
import com.soltazo.onemap.TestBackend;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import onemapsrv.StandInServer;

/** J35 and J36: quick query by keyword and by a layer's filter form, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QuickQueryFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MessageEvent posted while this test is registered, in posting order; the last entry is
     * the latest pick.
     */
    private final List<MessageEvent> events = new ArrayList<>();
    private StandInServer server;
    private QuickQueryActivity activity;

    /**
     * Called by EventBus for each posted MessageEvent, but only between register and unregister.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.login(app, "zhangwei", "Plan2024");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered first so this instance gets no events once its test is over.
        EventBus.getDefault().unregister(this);
        server.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * historyIndex -1 opens a fresh search; a result position reopens the screen on the last
     * search with that result selected, as the first test checks.
     */
    private void open(int historyIndex) {
        Intent intent = new Intent(app, QuickQueryActivity.class).putExtra("historyIndex", historyIndex);
        activity = Robolectric.buildActivity(QuickQueryActivity.class, intent).setup().get();
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads every category label from the adapter; the cast throws if an item is not a DataBean.
     */
    private static List<String> labels(ListView categories) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) out.add(((DataBean) categories.getAdapter().getItem(i)).getLabel());
        return out;
    }

    private static List<String> names(ListView results) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) out.add(((QueryResult) results.getAdapter().getItem(i)).getName());
        return out;
    }

    /**
     * Waits for all five entries, the header included, so positions 1 and 4 then mean 道路 and 控规用地.
     */
    private ListView categoriesLoaded() throws Exception {
        final ListView categories = list(R.id.quick_search_category_list_view);
        TestBackend.waitFor(() -> categories.getAdapter().getCount() == 5);
        return categories;
    }

    @Test
    public void keywordFindsMatchingFeaturesAndThePickedResultIsPostedAndRestored() throws Exception {
        open(-1);
        ListView categories = categoriesLoaded();
        // Normal categories first, the first checked with its default value as the hint; the
        // server's layer category under a header.
        assertEquals("[兴趣点, 道路, 全部要素, 图层查询, 控规用地]", labels(categories).toString());
        EditText input = activity.findViewById(R.id.quick_query_input);
        assertEquals("医院", input.getHint().toString());

        // Picking 道路 and searching with the input still empty gives the no-filter toast.
        categories.performItemClick(null, 1, 1);
        click(R.id.quick_search_btn);
        assertEquals(app.getString(R.string.msg_quick_query_no_filter), ShadowToast.getTextOfLatestToast());

        // Two roads match 次干路; in the first row's attribute layout, child 1 is the 红线宽度 row with
        // value 24m.
        input.setText("次干路");
        click(R.id.quick_search_btn);
        final ListView results = list(R.id.quick_search_list_view);
        TestBackend.waitFor(() -> results.getAdapter().getCount() > 0);
        assertEquals("[南谯路, 琅琊路]", names(results).toString());
        ViewGroup attrs = results.getAdapter().getView(0, null, results).findViewById(R.id.quick_search_list_item_attr_layout);
        assertEquals("红线宽度：", ((TextView) attrs.getChildAt(1).findViewById(R.id.i_query_attr_key_text)).getText().toString());
        assertEquals("24m", ((TextView) attrs.getChildAt(1).findViewById(R.id.i_query_attr_value_text)).getText().toString());

        // Picking position 1 posts a QueryMsg event carrying the position and a message with the
        // road name and its LINESTRING geometry, and finishes the screen.
        results.performItemClick(null, 1, 1);
        MessageEvent picked = events.get(events.size() - 1);
        assertEquals("QueryMsg", picked.getTag());
        assertEquals(1, picked.getPosition());
        assertTrue(picked.getMessage().contains("琅琊路") && picked.getMessage().contains("LINESTRING"));
        assertTrue(activity.isFinishing());

        // Reopened from the map with the picked index: the last search comes back, fixed to its category.
        open(1);
        assertFalse(activity.findViewById(R.id.choose_category_btn).isEnabled());
        assertEquals(app.getString(R.string.label_quick_query_category_hint, "道路"), text(R.id.choose_category_btn));
        assertEquals("[南谯路, 琅琊路]", names(list(R.id.quick_search_list_view)).toString());
        // The restored adapter also marks index 1 as the current result.
        assertEquals(1, ((QuickQueryResultAdapter) list(R.id.quick_search_list_view).getAdapter()).getCurrentIndex());
    }

    @Test
    public void categoryWithoutNameOrDefaultValueAsksForAKeyword() throws Exception {
        open(-1);
        ListView categories = categoriesLoaded();
        ((QuickQueryCategoryAdapter) categories.getAdapter()).getDataList()
                .set(1, new Gson().fromJson("{\"label\":\"道路\",\"categoryType\":\"NORMAL\"}", DataBean.class));
        categories.performItemClick(null, 1, 1);
        click(R.id.quick_search_btn);
        assertEquals(app.getString(R.string.msg_quick_query_no_filter), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layerFilterFormQueriesTheLayerAndSummarisesIt() throws Exception {
        open(-1);
        categoriesLoaded().performItemClick(null, 4, 4);
        final FormContainer form = activity.findViewById(R.id.layer_query_form);
        TestBackend.waitFor(() -> form.getChildCount() == 6);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_layer_filter_btn).getVisibility());
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < form.getChildCount(); i++) kinds.add(form.getChildAt(i).getClass().getSimpleName().replace("Form", "").replace("InputView", ""));
        assertEquals("[Edit, OptionsPicker, Range, TimePicker, Switch, OptionsPicker]", kinds.toString());
        // The sort field offers the sortable fields, the first by default.
        assertEquals("AREA", ((IFormComponent) form.getChildAt(5)).getValue());
        click(R.id.show_layer_filter_btn);

        EditText name = form.getChildAt(0).findViewById(R.id.form_selector_input_edit);
        // The name text drop is rejected as illegal input; reset clears the field and confirms
        // with its own toast.
        name.setText("drop");
        click(R.id.btn_layer_query);
        assertEquals(app.getString(R.string.msg_quick_query_illegal_input), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_reset_layer_query);
        assertEquals(app.getString(R.string.msg_quick_query_reset_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());

        // No filter but the switch's "false": all six parcels match, the first five by area come back.
        click(R.id.btn_layer_query);
        final ListView results = list(R.id.quick_search_list_view);
        // Waits for the summary: six parcels match, five are listed, and the area total 7583100.0
        // covers all six.
        TestBackend.waitFor(() -> activity.findViewById(R.id.layer_query_summary).getVisibility() == View.VISIBLE);
        assertEquals("[第一中学地块, 滁河花园地块, 中心商务区, 北城新苑, 滨湖公园]", names(results).toString());
        assertEquals("共6条，显示前5条；用地面积(㎡)：7583100.0", text(R.id.layer_query_summary));

        // At least 1,000,000 ㎡, approved since 2021-01-01 (picked in the date field).
        ((EditText) form.getChildAt(2).findViewById(R.id.form_min_input_edit)).setText("1000000");
        form.getChildAt(3).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup wheels = (ViewGroup) shadowOf(picker).getView();
        // Year, month and day are the picker's first three wheels; a month value of 1 is January,
        // as the form's 2021-01-01 shows.
        int[] date = {2021, 1, 1};
        for (int i = 0; i < 3; i++) ((NumberPicker) wheels.getChildAt(i)).setValue(date[i]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Trimmed so only the date text is compared.
        assertEquals("2021-01-01", ((IFormComponent) form.getChildAt(3)).getValue().toString().trim());
        click(R.id.btn_layer_query);
        // Waits on both count and summary, so neither is read while the other still shows the
        // previous query; only 北城新苑 passes both filters, with area 1253200.0.
        TestBackend.waitFor(() -> results.getAdapter().getCount() == 1 && activity.findViewById(R.id.layer_query_summary).getVisibility() == View.VISIBLE);
        assertEquals("[北城新苑]", names(results).toString());
        assertEquals("共1条；用地面积(㎡)：1253200.0", text(R.id.layer_query_summary));

        // Reset empties the date too: the next query is unfiltered again.
        click(R.id.btn_reset_layer_query);
        // After reset the date component reads back as an empty string.
        assertEquals("", ((IFormComponent) form.getChildAt(3)).getValue());
        click(R.id.btn_layer_query);
        // The unfiltered result is told apart by five rows and a summary starting with 共6条.
        TestBackend.waitFor(() -> results.getAdapter().getCount() == 5 && text(R.id.layer_query_summary).startsWith("共6条"));
        assertEquals("共6条，显示前5条；用地面积(㎡)：7583100.0", text(R.id.layer_query_summary));
    }

    @Test
    public void aRecycledRowTakesAResultWithoutAttributes() {
        QuickQueryResultAdapter adapter = new QuickQueryResultAdapter(Robolectric.setupActivity(android.app.Activity.class));
        adapter.updateList(new Gson().<List<QueryResult>>fromJson("[{\"name\":\"南谯路\",\"showlist\":{\"道路等级\":\"次干路\"}},"
                + "{\"name\":\"琅琊路\",\"showlist\":null}]", new TypeToken<List<QueryResult>>() {}.getType()));
        View row = adapter.getView(0, null, null);
        TextView title = adapter.getView(1, row, null).findViewById(R.id.quick_search_list_item_title);
        assertEquals("暂无属性", title.getText().toString());
    }
}
