/*
 * Checks FormListSelectorInputView, a form field that starts SelectorActivity for a result and
 * shows the chosen item values. openSelector clicks the field, records the intent it started and
 * builds SelectorActivity from that intent. returnResult hands the selector's result back to the
 * host, as the system would. The last test checks SelectorAdapter alone, given no selection.
 */
package com.soltazo.onemap.utilPage.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.SelectorItem;
import com.soltazo.onemap.bean.UserInfo;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.utilPage.adapter.SelectorAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J46: the list selector field opens SelectorActivity and shows the choice it returns. */
@RunWith(RobolectricTestRunner.class)
public class FormListSelectorInputViewTest {
    private AppCompatActivity host;
    private FormListSelectorInputView field;

    @Before
    public void setUp() {
        GeDataCenterUtil.setUserInfo(new UserInfo("zhangwei", "Plan2024", "规划编制科"));
        host = Robolectric.setupActivity(AppCompatActivity.class);
        field = new FormListSelectorInputView(host);
        field.setPlaceHolder("选择用途");
        // Three items with keys 1, 2 and 3, in this list order.
        field.initSelector(new SelectorItem[]{new SelectorItem(1, "住宅"), new SelectorItem(2, "商业"), new SelectorItem(3, "工业")}, 50001);
    }

    /** Taps the field and opens the selector it starts. */
    private SelectorActivity openSelector(ShadowActivity.IntentForResult[] started) {
        field.performClick();
        // The started intent goes into the array slot so that returnResult can later answer this
        // same request.
        started[0] = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SelectorActivity.class.getName(), started[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(SelectorActivity.class, started[0].intent).setup().get();
    }

    private void returnResult(ShadowActivity.IntentForResult started, SelectorActivity selector) {
        // A result only counts once the selector has finished, so this check comes before the
        // result is passed on.
        assertTrue(selector.isFinishing());
        shadowOf(host).receiveResult(started.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    @Test
    public void multipleChoiceWithinTheUpperBoundComesBackInListOrder() {
        field.setIsMulti(true);
        field.setUpBound(2);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        SelectorActivity selector = openSelector(started);
        assertEquals("选择用途", selector.getTitle().toString());
        ListView list = selector.findViewById(R.id.selector_list_view);
        // Taps list positions 2, 0 and 1, which selects all three items and goes over the bound of
        // 2.
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        shadowOf(selector).clickMenuItem(R.id.tool_bar_submit);
        assertEquals("最多只能选择2项", ShadowToast.getTextOfLatestToast());
        // Submitting over the bound shows the toast and leaves the selector open.
        assertFalse(selector.isFinishing());

        // Tapping position 1 again deselects it, leaving positions 0 and 2.
        shadowOf(list).performItemClick(1);
        shadowOf(selector).clickMenuItem(R.id.tool_bar_submit);
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        returnResult(started[0], selector);
        // Positions 2 and 0 were tapped in that order, yet the value reads 住宅,工业, so it follows
        // list order, not tap order.
        assertEquals("住宅,工业", field.getValue());
    }

    @Test
    public void directSingleChoiceFinishesOnTapAndKeepsOnlyThatKey() {
        // Key 2 is preselected; without setIsMulti the field is in single mode.
        field.setValue(new Object[]{2});
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        SelectorActivity selector = openSelector(started);
        shadowOf((ListView) selector.findViewById(R.id.selector_list_view)).performItemClick(2);
        returnResult(started[0], selector);
        assertEquals("工业", field.getValue());
        // RAW_RESULT's first entry is key 3, the tapped item, and the field shows only 工业, so the
        // preselected key 2 is not kept.
        assertEquals(3, ((Object[]) shadowOf(selector).getResultIntent().getSerializableExtra(SelectorActivity.RAW_RESULT))[0]);
    }

    @Test
    public void theSelectorListGivenNoSelectionStartsWithNone() {
        SelectorAdapter adapter = new SelectorAdapter(host);
        // With a null selection nothing is selected, so getValue returns an empty array.
        adapter.update(new SelectorItem[]{new SelectorItem(1, "住宅"), new SelectorItem(2, "商业")}, null);
        assertEquals(0, adapter.getValue().length);
        adapter.toggle(1, true);
        assertEquals("商业", adapter.getValue()[0].getValue());
    }
}
