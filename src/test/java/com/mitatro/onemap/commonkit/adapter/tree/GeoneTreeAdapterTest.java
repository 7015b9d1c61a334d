/*
 * Tests GeoneTreeAdapter through TitleAdapter, which shows each listed node's title in a TextView
 * row of a RecyclerView on a Robolectric activity. setNodeByBuilder links TreeNodeBuilder entries
 * by id and parent id, and titles() joins the titles of the nodes list in order, so each string
 * assertion reads as the visible tree. Clicks go to the rendered rows, and the looper is drained
 * after each click before the listing is checked.
 */
package com.mitatro.onemap.commonkit.adapter.tree;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class GeoneTreeAdapterTest {
    private RecyclerView list;
    private TitleAdapter adapter;

    static class TitleAdapter extends GeoneTreeAdapter<String, RecyclerView.ViewHolder> {
        TitleAdapter(AppCompatActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(context)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // This class sets no click listener, yet rows react to clicks, so that handling comes
            // from the base binding called here.
            super.onBindViewHolder(holder, position);
            ((TextView) holder.itemView).setText(nodes.get(position).getTitle());
        }

        String titles() {
            StringBuilder sb = new StringBuilder();
            for (TreeNode<String> node : nodes) sb.append(node.getTitle());
            return sb.toString();
        }
    }

    /**
     * Title equals id, so titles() spells out ids. In setUp, pId "" (A) and null (E) both end up
     * as top-level rows.
     */
    private static TreeNodeBuilder<String> node(String id, String pId, boolean expand) {
        TreeNodeBuilder<String> b = new TreeNodeBuilder<>();
        b.setId(id);
        b.setTitle(id);
        b.setpId(pId);
        b.setExpand(expand);
        return b;
    }

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new TitleAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // B is remembered as expanded under the collapsed A, C is B's child, F sits under C.
        adapter.setNodeByBuilder(new ArrayList<>(Arrays.asList(node("A", "", false), node("B", "A", true),
                node("C", "B", false), node("D", "A", false), node("E", null, false), node("F", "C", true))));
        shadowOf(getMainLooper()).idle();
    }

    private void click(String title) {
        // Searches only the rows attached to the RecyclerView, so the title must be on screen, and
        // every row with that text is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (title.contentEquals(row.getText())) row.performClick();
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void expandAndCollapseShowTheOpenSubtree() throws Exception {
        // Hidden: children of the collapsed A, although B itself is expanded.
        assertEquals("AE", adapter.titles());
        click("A");
        assertEquals("ABCDE", adapter.titles());
        // Clicking the open B collapses it and hides C. The second click on B needs the pause
        // below to get past the row's click delay.
        click("B");
        assertEquals("ABDE", adapter.titles());
        Thread.sleep(250); // a row drops clicks within 200 ms of its last one
        click("B");
        assertEquals("ABCDE", adapter.titles());
        // F was marked expanded but shows only once C opens, listed right after C and before D.
        click("C");
        assertEquals("ABCFDE", adapter.titles());
        Thread.sleep(250);
        // Collapsing A hides its whole subtree: B, C, D and F.
        click("A");
        assertEquals("AE", adapter.titles());
    }

    @Test
    public void nodeLinksGiveLevelAndAncestorExpansion() {
        List<TreeNodeBuilder<String>> rest = new ArrayList<>(Arrays.asList(node("X", "", true), node("Y", "X", false),
                node("Z", "Y", true), node("orphan", "none", false)));
        adapter.setNodeByBuilder(rest);
        // X is open and Y is closed, so Z stays hidden. The orphan, whose parent "none" is
        // missing, is neither shown nor removed from the list.
        assertEquals("XY", adapter.titles());
        assertEquals(1, rest.size()); // only the builder whose parent is missing is left
        // Y is at index 1 because X is listed first.
        TreeNode<String> y = adapter.nodes.get(1);
        TreeNode<String> z = y.getChildren().get(0);
        // Levels count from 0 at the root, so Z under Y under X is level 2.
        assertEquals(2, z.getLevel());
        // isParentExpand needs every ancestor open: it turns true when Y opens and false again
        // when X closes.
        assertEquals(false, z.isParentExpand());
        y.setExpand(true);
        assertEquals(true, z.isParentExpand());
        y.getParent().setExpand(false);
        assertEquals(false, z.isParentExpand());
    }

    @Test
    public void grandchildListedBeforeItsParentKeepsTheParentsSibling() {
        // C comes before its parent B in the input. A must still end up with both B and D as
        // children, and with B closed the listing is ABD.
        adapter.setNodeByBuilder(new ArrayList<>(Arrays.asList(node("A", "", true), node("C", "B", false),
                node("B", "A", false), node("D", "A", false))));
        assertEquals("ABD", adapter.titles());
        assertEquals(2, adapter.nodes.get(0).getChildren().size());
    }
}
