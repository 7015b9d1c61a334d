package com.soltazo.onemap.viewPage.layerManage;

import static com.soltazo.onemap.viewPage.layerManage.LayerFixture.row;
import static com.soltazo.onemap.viewPage.layerManage.LayerFixture.texts;
import static com.soltazo.onemap.viewPage.layerManage.LayerFixture.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitatro.onemap.commonkit.adapter.tree.TreeNode;
import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.bean.layers.Offline;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.utilPage.SwitchButton;
import com.soltazo.onemap.utilPage.adapter.layerTree.DefaultLayerTreeClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J29–J33: the layer screens opened from their intents on the stand-in server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class LayerManageTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private LayerFixture fx;

    @Before
    public void setUp() {
        fx = new LayerFixture(ctx);
    }

    @After
    public void tearDown() {
        fx.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(ctx, cls).putExtra("layerKey", "k")).setup();
        idle();
        return c;
    }

    private static void toggle(RecyclerView rv, int position) {
        row(rv, position).findViewById(R.id.switch_button).performClick();
    }

    private List<String> session() {
        Map<String, Layer> session = GeDataCenterUtil.getLayerSessionByKey(ctx, "k");
        return session == null ? null : new ArrayList<>(session.keySet());
    }

    private MessageEvent lastEvent() {
        return fx.events.get(fx.events.size() - 1);
    }

    /** Opens the manager with 基础地理 expanded and 道路网, 兴趣点, 地形晕渲 switched on in that order. */
    private ActivityController<LayerManageActivity> managerWithThreeLayers() {
        ActivityController<LayerManageActivity> c = open(LayerManageActivity.class);
        RecyclerView tree = c.get().findViewById(R.id.rv);
        titles(tree);
        row(tree, 1).performClick();
        titles(tree);
        toggle(tree, 2);
        toggle(tree, 3);
        toggle(tree, 4);
        return c;
    }

    @Test
    public void treeSwitchesLayersKeepsExpandStateAndRefusesUnusableLayers() {
        ActivityController<LayerManageActivity> c = open(LayerManageActivity.class);
        RecyclerView tree = c.get().findViewById(R.id.rv);
        assertEquals(asList("规划成果", "基础地理"), titles(tree));
        row(tree, 1).performClick();
        assertEquals(asList("规划成果", "基础地理", "道路网", "兴趣点", "地形晕渲", "2010年影像"), titles(tree));

        toggle(tree, 2);
        MessageEvent on = lastEvent();
        assertEquals("TreeNodeMsg_k", on.getTag());
        assertEquals("L_roads", on.getLayer().getId());
        assertTrue(on.getLayer().ismChecked());
        assertEquals(asList("L_roads"), session());
        assertEquals(0.9f, GeDataCenterUtil.getLayerSessionByKey(ctx, "k").get("L_roads").getmOpacity(), 1e-6);

        // The offline-only layer is refused until its package is downloaded; so is a disabled one.
        int posted = fx.events.size();
        row(tree, 5).performClick();
        assertEquals(ctx.getString(R.string.msg_offline_first), ShadowToast.getTextOfLatestToast());
        row(tree, 0).performClick();
        assertEquals("2015版控规", titles(tree).get(3));
        row(tree, 3).performClick();
        assertEquals(ctx.getString(R.string.msg_layer_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(posted, fx.events.size());
        assertEquals(asList("L_roads"), session());

        // Reopened, both groups are still expanded and the switched layer still on.
        c.pause().stop().destroy();
        tree = open(LayerManageActivity.class).get().findViewById(R.id.rv);
        assertEquals(9, titles(tree).size());
        SwitchButton roads = row(tree, 5).findViewById(R.id.switch_button);
        assertTrue(roads.isChecked());
        roads.performClick();
        assertEquals("L_roads", lastEvent().getLayer().getId());
        assertFalse(lastEvent().getLayer().ismChecked());
        assertEquals(asList(), session());
    }

    @Test
    public void selectedLayersChangeOpacityWithinLimitsReorderAndRemove() {
        ActivityController<LayerManageActivity> c = managerWithThreeLayers();
        ((ViewPager) c.get().findViewById(R.id.layer_manage_act_pager)).setCurrentItem(1, false);
        idle();
        RecyclerView list = c.get().findViewById(R.id.layer_manager_list);
        assertEquals(asList("地形晕渲", "兴趣点", "道路网"), texts(list, R.id.layer_manage_selected_layer_name));
        assertEquals(asList("透明度：0.6", "透明度：1.0", "透明度：0.9"), texts(list, R.id.layer_manage_selected_layer_opacity));

        // 1.0 is the top: the plus button is hidden and does nothing.
        View plus = row(list, 1).findViewById(R.id.layer_manage_increase_transparency);
        assertEquals(View.INVISIBLE, plus.getVisibility());
        int posted = fx.events.size();
        plus.performClick();
        assertEquals(posted, fx.events.size());

        row(list, 1).findViewById(R.id.layer_manage_reduce_transparency).performClick();
        assertEquals("透明度：0.9", texts(list, R.id.layer_manage_selected_layer_opacity).get(1));
        assertEquals("SetOpacity", lastEvent().getTag());
        assertEquals(0.9f, lastEvent().getLayer().getmOpacity(), 1e-6);
        assertEquals(0.9f, GeDataCenterUtil.getLayerSessionByKey(ctx, "k").get("L_poi").getmOpacity(), 1e-6);

        // 0.1 is the bottom.
        for (int i = 0; i < 6; i++) {
            row(list, 0).findViewById(R.id.layer_manage_reduce_transparency).performClick();
            texts(list, R.id.layer_manage_selected_layer_opacity);
        }
        assertEquals("透明度：0.1", texts(list, R.id.layer_manage_selected_layer_opacity).get(0));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.layer_manage_reduce_transparency).getVisibility());
        assertEquals(0.1f, GeDataCenterUtil.getLayerSessionByKey(ctx, "k").get("L_terrain").getmOpacity(), 1e-6);

        // Dragging 兴趣点 to the top puts it above 地形晕渲 on the map and last in the saved order.
        LayerManageSelectedFragment selected = ((LayerManageFragment) c.get().getSupportFragmentManager()
                .getFragments().get(0)).selectedFragment;
        LayerManageSelectedFragment.MyItemTouchHelperCallBack drag = selected.new MyItemTouchHelperCallBack(selected.adapter);
        RecyclerView.ViewHolder from = list.findViewHolderForAdapterPosition(1);
        drag.onSelectedChanged(from, android.support.v7.widget.helper.ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(list, from, list.findViewHolderForAdapterPosition(0));
        drag.onSelectedChanged(null, android.support.v7.widget.helper.ItemTouchHelper.ACTION_STATE_IDLE);
        assertEquals(asList("兴趣点", "地形晕渲", "道路网"), texts(list, R.id.layer_manage_selected_layer_name));
        MessageEvent.LayerOrderBody order = lastEvent().getLayerOrderBody();
        assertEquals("LayerOrderChangek", lastEvent().getTag());
        assertEquals(asList("L_poi", "L_terrain", true), asList(order.getSrcId(), order.getDestId(), order.getUp()));
        assertEquals(asList("L_roads", "L_terrain", "L_poi"), session());

        // A swipe let go short of removing leaves the row, whose view is reused later, drawn whole.
        RecyclerView.ViewHolder swiped = list.findViewHolderForAdapterPosition(0);
        drag.onChildDraw(new android.graphics.Canvas(), list, swiped, swiped.itemView.getWidth() * 0.9f, 0,
                android.support.v7.widget.helper.ItemTouchHelper.ACTION_STATE_SWIPE, true);
        drag.clearView(list, swiped);
        assertEquals(asList(1f, 1f, 1f), asList(swiped.itemView.getAlpha(), swiped.itemView.getScaleX(), swiped.itemView.getScaleY()));

        row(list, 1).findViewById(R.id.layer_manage_close_layer).performClick();
        assertEquals(asList("兴趣点", "道路网"), texts(list, R.id.layer_manage_selected_layer_name));
        assertEquals("TreeNodeMsg_k", lastEvent().getTag());
        assertEquals("L_terrain", lastEvent().getLayer().getId());
        assertFalse(lastEvent().getLayer().ismChecked());
        assertEquals(asList("L_roads", "L_poi"), session());
    }

    @Test
    public void clearTakesEveryLayerOffTheMap() {
        ActivityController<LayerManageActivity> c = managerWithThreeLayers();
        int posted = fx.events.size();
        c.get().findViewById(R.id.clear).performClick();

        assertEquals(asList(), session());
        List<String> hidden = new ArrayList<>();
        for (MessageEvent e : fx.events.subList(posted, fx.events.size() - 1)) {
            assertEquals("TreeNodeMsg_k", e.getTag());
            assertFalse(e.getLayer().ismChecked());
            hidden.add(e.getLayer().getId());
        }
        assertEquals(asList("L_roads", "L_poi", "L_terrain"), hidden);
        assertEquals("ClearLayerCache", lastEvent().getTag());
        // The tree is rebuilt collapsed.
        assertEquals(asList("规划成果", "基础地理"), titles((RecyclerView) c.get().findViewById(R.id.rv)));
    }

    @Test
    public void aRecreatedManagerShowsAndClearsItsOwnSession() {
        ActivityController<LayerManageActivity> c = managerWithThreeLayers();
        c.recreate();
        idle();
        View restored = c.get().getSupportFragmentManager().getFragments().get(0).getView();
        ((ViewPager) restored.findViewById(R.id.layer_manage_act_pager)).setCurrentItem(1, false);
        idle();
        assertEquals(asList("地形晕渲", "兴趣点", "道路网"),
                texts((RecyclerView) restored.findViewById(R.id.layer_manager_list), R.id.layer_manage_selected_layer_name));
        restored.findViewById(R.id.clear).performClick();
        assertEquals(asList(), session());
        assertEquals(0, ((RecyclerView) restored.findViewById(R.id.layer_manager_list)).getAdapter().getItemCount());
    }

    @Test
    public void recentLayersListOpenedLayersAndClearAfterConfirming() {
        for (Layer group : GeDataCenterUtil.getLayerList(ctx))
            for (Layer leaf : group.getLayer())
                if (leaf.getId().equals("L_poi") || leaf.getId().equals("L_landuse"))
                    GeDataCenterUtil.recordRecentLayer(ctx, leaf);
        Layer gone = new Layer();
        gone.setId("L_removed");
        GeDataCenterUtil.recordRecentLayer(ctx, gone);

        ActivityController<LayerAssistManageActivity> c = open(LayerAssistManageActivity.class);
        RecyclerView list = c.get().findViewById(R.id.recent_layer_list);
        // Newest first, by label; a layer no longer in the catalogue is left out.
        assertEquals(asList("兴趣点", "控规用地"), titles(list));

        c.get().findViewById(R.id.layer_tool_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.sure_to_delete_recent),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(GeDataCenterUtil.getRecentLayer(ctx));
        assertEquals(0, ((RecyclerView) c.get().findViewById(R.id.recent_layer_list)).getAdapter().getItemCount());
    }

    @Test
    public void filterKeepsLayersWhoseLabelMatches() {
        ActivityController<LayerFilterActivity> c = open(LayerFilterActivity.class);
        RecyclerView tree = c.get().findViewById(R.id.rv);
        ((EditText) c.get().findViewById(R.id.quick_query_input)).setText("道路");
        c.get().findViewById(R.id.quick_query).performClick();
        assertEquals(asList("基础地理"), titles(tree));
        row(tree, 0).performClick();
        assertEquals(asList("基础地理", "道路网"), titles(tree));

        ((EditText) c.get().findViewById(R.id.quick_query_input)).setText("水系");
        c.get().findViewById(R.id.quick_query).performClick();
        assertEquals("未查询到图层", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tree.getAdapter().getItemCount());
    }

    @Test
    public void aLeafWithLocalDataButNoServiceUrlAsksForItsDownload() {
        Layer local = new Layer();
        local.setId("L_local");
        local.setEnabled("1");
        local.setOffline(new Offline());
        local.getOffline().setUrl(fx.server.baseUrl() + "/onemapsrv/tpk/roads.tpk");
        TreeNode<Layer> node = new TreeNode<>();
        node.setItem(local);
        node.setChecked(true);
        int posted = fx.events.size();
        new DefaultLayerTreeClickListener(ctx, "k").onSwitch(node);
        assertEquals(ctx.getString(R.string.msg_offline_first), ShadowToast.getTextOfLatestToast());
        assertEquals(posted, fx.events.size());
    }
}
