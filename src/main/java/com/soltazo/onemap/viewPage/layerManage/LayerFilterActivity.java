/*
 * Lets the user search the layers by keyword and shows the matches as a checkable tree. Each tap
 * on the search control re-reads the session map for layerKey and fetches the full layer list. It
 * then prunes the list to the branches whose labels contain the typed text and turns the result
 * into nodes for the adapter created in onCreate. A node's tick comes from the layer's own flag or
 * the session map, and its expansion from the application's stored state, both under the same
 * layerKey the click listener receives.
 */
package com.soltazo.onemap.viewPage.layerManage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.base.OneMapBaseApplication;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.utilPage.adapter.layerTree.DefaultLayerTreeClickListener;
import com.soltazo.onemap.utilPage.adapter.layerTree.LayerTreeAdapter;
import com.mitatro.onemap.commonkit.adapter.tree.TreeNode;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayerFilterActivity extends BaseActivity {
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.quick_query_input)
    EditText quick_query_input;


    LayerTreeAdapter treeAdapter;


    /**
     * Session selections keyed by layer id, refreshed on every search; while null, only a layer's
     * own checked flag sets its tick.
     */
    Map<String, Layer> checkedLayers = null;
    private String layerKey = "default";

    @Override
    protected int getLayoutId() {
        return R.layout.layer_filter_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        treeAdapter = new LayerTreeAdapter(getContext());


        // The listener gets the same layerKey that getTreeNode uses for its session and expand
        // lookups.
        treeAdapter.setTreeNodeListener(new DefaultLayerTreeClickListener(getContext(), layerKey));

        // No nodes are given to the adapter here; onSearch supplies them.
        rv.setAdapter(treeAdapter);
    }

    @OnClick(R.id.quick_query)
    void onSearch() {
        checkedLayers = GeDataCenterUtil.getLayerSessionByKey(getContext(), layerKey);
        List<Layer> list = GeDataCenterUtil.getLayerList(getContext());
        if (list != null) {
            showLayerTree(list);
        }
    }



    private void showLayerTree(List<Layer> listLayer) {
        // An empty list here means no top-level layer survived the filter, so the toast is shown
        // and the adapter is still given the empty list, which replaces the earlier results.
        List<TreeNode<Layer>> list = getTreeList(filterLayer(listLayer, quick_query_input.getText().toString()));
        if (list.size() == 0)
            ToastUtil.show(getContext(), "未查询到图层");
        treeAdapter.setNode(list);
    }

    public List<TreeNode<Layer>> getTreeList(List<Layer> src) {
        List<TreeNode<Layer>> result = new ArrayList<>();
        for (Layer layer : src) {
            getTreeNode(result, layer, null);
        }
        return result;
    }

    /**
     * Puts src under a fresh root so that top-level layers are pruned by the same recursion as
     * nested ones. The result is read back from src, so this relies on root holding src itself as
     * its sub layer list.
     */
    public List<Layer> filterLayer(List<Layer> src, String keywords) {


        Layer root = new Layer();
        root.setLayer(src);

        filterLayerTree(root, keywords);

        return src;
    }

    /**
     * Returns whether src is kept. An empty keyword keeps everything. A label containing the
     * keyword (case-sensitive contains) keeps src and its whole branch unpruned. Otherwise src is
     * kept only if some sub layer survives, and the failing ones are removed from its list.
     * Example with keyword "road": a group labelled "base" holding "road A" and "river" loses
     * "river", keeps "road A" and is itself kept; a childless layer with no match returns false.
     */
    public boolean filterLayerTree(Layer src, String keywords) {

        if (StringUtil.isEmpty(keywords))
            return true;
        if (src.getLabel() != null && src.getLabel().contains(keywords)) {
            return true;
        } else {

            if (src.getLayer() != null && src.getLayer().size() > 0) {

                // advance only when the sub layer is kept; a removal shifts the next one to index i
                for (int i = 0; i < src.getLayer().size(); ) {
                    Layer l = src.getLayer().get(i);

                    boolean ret = filterLayerTree(l, keywords);
                    if (ret) {
                        i++;
                    } else {
                        src.getLayer().remove(i);
                    }


                }


                if (src.getLayer().size() > 0)
                    return true;
            }
        }
        return false;
    }


    /**
     * Both the root area and the finish control close the screen.
     */
    @OnClick({R.id.layer_manage_act_root, R.id.app_finish})
    public void onClick() {
        finish();
    }

    public TreeNode<Layer> getTreeNode(List<TreeNode<Layer>> dst, Layer layer, TreeNode<Layer> parent) {
        TreeNode<Layer> node = new TreeNode<>();
        node.setId(layer.getId());
        node.setParent(parent);
        node.setChecked(layer.ismChecked());
        node.setTitle(layer.getName());
        node.setItem(layer);
        node.setEnabled(GeDataCenterUtil.canLayerUse(getContext(), layer));
        // A layer whose id is in the session map is ticked even if its own flag is false; the map
        // never unticks one.
        if (checkedLayers != null && checkedLayers.keySet().contains(layer.getId()))
            node.setChecked(true);
        if (OneMapBaseApplication.getApplication().isLayerExpand(layerKey, layer.getId()))
            node.setExpand(true);

        // Nodes are added to dst in pre-order, each parent before its children, so dst is the flat
        // list handed to the adapter while setChildren links the hierarchy.
        dst.add(node);

        if (layer.getLayer() != null && layer.getLayer().size() > 0) {
            List<TreeNode<Layer>> childNodes = new ArrayList<>();
            for (Layer child : layer.getLayer()) {
                TreeNode<Layer> childNode = getTreeNode(dst, child, node);
                childNodes.add(childNode);
            }
            node.setChildren(childNodes);
        }

        return node;
    }
}
