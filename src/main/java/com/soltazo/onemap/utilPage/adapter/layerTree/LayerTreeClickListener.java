/*
 * Receives layer-tree row events: taps, switch changes and branch expand or collapse changes by
 * node id.
 */
package com.soltazo.onemap.utilPage.adapter.layerTree;

import com.soltazo.onemap.bean.layers.Layer;
import com.mitatro.onemap.commonkit.adapter.tree.TreeNode;

public interface LayerTreeClickListener {

    void onClick(TreeNode<Layer> node);

    void onSwitch(TreeNode<Layer> node);

    void onExpandChange(String id, boolean isExpand);

}
