/*
 * Shows the complete layer list as a checkable tree inside a fragment, for one layerKey.
 * onCreateView inflates the layout and calls loadLayerList. That call reads the session map for
 * the key, fetches the layer list and, when a list is returned, rebuilds the nodes and installs a
 * new adapter on the recycler view. Each load starts over, so ticks and expansion reflect the
 * session and application state at that moment.
 */
package com.soltazo.onemap.viewPage.layerManage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseFragment;
import com.soltazo.onemap.base.OneMapBaseApplication;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.utilPage.adapter.layerTree.DefaultLayerTreeClickListener;
import com.soltazo.onemap.utilPage.adapter.layerTree.LayerTreeAdapter;
import com.mitatro.onemap.commonkit.adapter.tree.TreeNode;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayerManageAllFragment extends BaseFragment {

    private RecyclerView rv;
    /**
     * Session selections for layerKey keyed by layer id; replaced on each loadLayerList.
     */
    Map<String, Layer> checkedLayers = null;

    private View parentView;

    private String layerKey = "default";


    /**
     * A null or empty key keeps "default". Set the key before onCreateView, since loadLayerList
     * reads it there.
     */
    public void setLayerKey(String layerKey) {
        if (!StringUtil.isEmpty(layerKey))
            this.layerKey = layerKey;
    }


    public static LayerManageAllFragment newInstance() {
        return new LayerManageAllFragment();
    }


    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // No parent is passed, so the root is inflated without container layout params; this is
        // what the suppressed lint check warns about.
        parentView = inflater.inflate(R.layout.recycler_view_layout, null);//引入这个layout文件
        loadLayerList();
        return parentView;
    }

    /**
     * Needs parentView, so it must run only after onCreateView. When the fetched list is null, the
     * tree already on screen stays.
     */
    public void loadLayerList() {
        checkedLayers = GeDataCenterUtil.getLayerSessionByKey(getContext(), layerKey);

        List<Layer> list = GeDataCenterUtil.getLayerList(getContext());
        if (list != null)
            showLayerTree(list);


    }


    private void showLayerTree(List<Layer> listLayer) {
        List<TreeNode<Layer>> list = getTreeList(listLayer);

        rv = parentView.findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        // A fresh adapter is built on each load, so the tree shown is exactly the one built from
        // this load's session and expand state.
        LayerTreeAdapter adapter = new LayerTreeAdapter(getContext());
        adapter.setNode(list);
        adapter.setTreeNodeListener(new DefaultLayerTreeClickListener(getContext(), layerKey));

        rv.setAdapter(adapter);
    }

    public List<TreeNode<Layer>> getTreeList(List<Layer> src) {
        List<TreeNode<Layer>> result = new ArrayList<>();
        for (Layer layer : src) {
            getTreeNode(result, layer, null);
        }
        return result;
    }


    /**
     * Every node is added to dst in pre-order, while setChildren links parents to their children.
     * A session entry for the layer's id ticks it regardless of its own flag, and expansion comes
     * from the application's state under layerKey.
     */
    public TreeNode<Layer> getTreeNode(List<TreeNode<Layer>> dst, Layer layer, TreeNode<Layer> parent) {
        TreeNode<Layer> node = new TreeNode<>();
        node.setId(layer.getId());
        node.setParent(parent);
        node.setChecked(layer.ismChecked());
        node.setTitle(layer.getName());
        node.setItem(layer);
        node.setEnabled(GeDataCenterUtil.canLayerUse(getContext(), layer));
        if (checkedLayers != null && checkedLayers.keySet().contains(layer.getId()))
            node.setChecked(true);
        if (OneMapBaseApplication.getApplication().isLayerExpand(layerKey, layer.getId()))
            node.setExpand(true);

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

    @Override
    public void onResume() {
        super.onResume();

    }
}
