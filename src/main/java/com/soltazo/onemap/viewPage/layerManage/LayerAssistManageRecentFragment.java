/*
 * Lists the recently used layers as checkable rows for one layer session key. loadLayerList reads
 * the recent layers, looks each one up by id in the tree of available layers, and makes one tree
 * node per match. A node is enabled when the layer can be used and checked when the session for
 * layerKey already holds it. The list is rebuilt with a new adapter when the view is created, when
 * the parent fragment reloads, and after the user confirms clearing the history.
 */
package com.soltazo.onemap.viewPage.layerManage;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseFragment;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.utilPage.adapter.layerTree.DefaultLayerTreeClickListener;
import com.soltazo.onemap.utilPage.adapter.layerTree.LayerTreeAdapter;
import com.mitatro.onemap.commonkit.adapter.tree.TreeNode;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayerAssistManageRecentFragment extends BaseFragment {
    private View parentView;
    private RecyclerView rv;
    private String layerKey = "default";

    public void setLayerKey(String layerKey) {
        if (!StringUtil.isEmpty(layerKey))
            this.layerKey = layerKey;
    }

    public static LayerAssistManageRecentFragment newInstance() {

        return new LayerAssistManageRecentFragment();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no parent means the layout's root layout parameters are not applied; the
        // view is kept so later reloads can find the list.
        parentView = inflater.inflate(R.layout.recent_layer_frag, null);
        ButterKnife.bind(this, parentView);

        loadLayerList();
        return parentView;
    }

    public void loadLayerList() {
        // Before onCreateView there is no view to fill, so reload calls from the parent are
        // ignored until then.
        if (parentView == null) return;
        rv = parentView.findViewById(R.id.recent_layer_list);
        // A new layout manager and adapter on every call replace the old ones, so nothing from the
        // previous list carries over.
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        LayerTreeAdapter adapter = new LayerTreeAdapter(getContext());

        List<Layer> layers = GeDataCenterUtil.getRecentLayer(getContext());
        List<TreeNode<Layer>> list = new ArrayList<>();

        Map<String, Layer> listMap = GeDataCenterUtil.getLayerSessionByKey(getContext(), layerKey);

        List<Layer> availableLayers = GeDataCenterUtil.getLayerList(getContext());

        // A synthetic root with id "root" lets one recursive search cover every top-level
        // available layer.
        Layer root = new Layer();
        root.setId("root");
        root.setLayer(availableLayers);


        if (layers != null) {
            for (Layer l : layers) {
                Layer layer = searchLayerTree(root, l.getId());
                // A recent entry with no match in the available tree gets no row.
                if (layer == null)
                    continue;
                TreeNode<Layer> node = new TreeNode<>();
                // The title comes from the tree's copy of the layer, label first and name as the
                // fallback, while the node item is the recent entry itself.
                node.setTitle(StringUtil.firstNotEmpty(layer.getLabel(), layer.getName()));
                node.setItem(l);
                node.setEnabled(GeDataCenterUtil.canLayerUse(getContext(), l));

                // A null session map leaves every row unchecked.
                if (listMap != null && listMap.containsKey(layer.getId())) {
                    node.setChecked(true);
                }

                list.add(node);
            }
        }

        adapter.setNode(list);
        adapter.setTreeNodeListener(new DefaultLayerTreeClickListener(getContext(), layerKey));
        rv.setAdapter(adapter);
    }

    /**
     * Depth-first search that checks a node before its children and returns the first layer whose
     * id equals originId, or null. Example: with root → [A → [B]], searching for B checks root,
     * then A, then B.
     */
    private Layer searchLayerTree(Layer tree, String originId) {
        if (tree == null) {
            return null;
        }
        if (tree.getId().equals(originId)) {
            return tree;
        }

        List<Layer> layers = tree.getLayer();
        if (layers != null && layers.size() > 0) {
            for (Layer t : layers) {
                Layer l = searchLayerTree(t, originId);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }


    /**
     * Asks for confirmation before clearing the recent history; only the OK button clears it and
     * rebuilds the list.
     */
    @OnClick(R.id.layer_tool_delete)
    public void onClick(View view) {
        LogUtil.info(getContext(), "清空足迹");
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hint)
                .setMessage(R.string.sure_to_delete_recent)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GeDataCenterUtil.clearRecentLayer(getContext());
                        loadLayerList();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
