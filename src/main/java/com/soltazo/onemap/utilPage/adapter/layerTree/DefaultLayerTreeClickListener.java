/*
 * Handles layer-tree events for the tree identified by `_layerKey`. A switch change checks that
 * the layer can be shown, then adds it to or removes it from the saved session map for that key.
 * It saves the map and posts an EventBus message tagged with the key. Expand and collapse changes
 * are recorded on the application object under the same key.
 */
package com.soltazo.onemap.utilPage.adapter.layerTree;

import android.content.Context;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.OneMapBaseApplication;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.mitatro.onemap.commonkit.adapter.tree.TreeNode;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DefaultLayerTreeClickListener implements LayerTreeClickListener{

    private Context _context;
    private String _layerKey;

    public DefaultLayerTreeClickListener(Context ctx, String layerKey){
        _context = ctx;
        _layerKey = layerKey;

    }

    @Override
    public void onClick(TreeNode<Layer> node) {

    }

    @Override
    public void onSwitch(TreeNode<Layer> node) {
        // A missing session starts as an empty map, so the first switched layer creates it.
        Map<String, Layer> listMap = GeDataCenterUtil.getLayerSessionByKey(_context, _layerKey);
        if (listMap == null)
            listMap = new HashMap<>();
        Layer item = node.getItem();
        // By the time this runs, `LayerTreeAdapter` has already flipped the node's checked flag;
        // these early returns leave the session and the layer item unchanged.
        if (! item.getEnabled()){
            ToastUtil.show(_context, R.string.msg_layer_disabled);
            return;
        }
        // Only layers without a service URL need local data, and it must both exist and be
        // downloaded.
        if (node.isLeaf()){ // 叶子节点需校验图层数据
            if (StringUtil.isEmpty(item.getServiceUrl()) && !GeDataCenterUtil.isLayerExist(item)) {
                ToastUtil.show(_context, R.string.msg_no_layer_data);
                return;
            }

            // 判断离线图层是否下载成功
            if (StringUtil.isEmpty(item.getServiceUrl()) && !GeDataCenterUtil.isLayerExistDownloaded(_context, item)) {
                ToastUtil.show(_context, R.string.msg_offline_first);
                return;
            }
        }
        // Reads the checked state after the adapter's flip, so this is the new state the user
        // chose.
        if (node.isChecked()) {
            listMap.put(item.getId(), item);
            item.setmChecked(true);
            // Any exception from `getOpacityVal` falls back to an opacity of 0.
            try {
                item.setmOpacity(item.getOpacityVal());
            }
            catch (Exception ex){
                item.setmOpacity(0f);
            }
        } else {
            listMap.remove(item.getId());
            item.setmChecked(false);
        }
        GeDataCenterUtil.saveLayerSession(_context, _layerKey, listMap);

        // The topic is `TreeNodeMsg` plus the layer key, so each tree's subscribers can tell their
        // own events apart.
        EventBus.getDefault().post(new MessageEvent(item, Config.StaticKeys.TreeNodeMsg+_layerKey));

    }

    @Override
    public void onExpandChange(String id, boolean isExpand) {
        if (isExpand)
            OneMapBaseApplication.getApplication().recordExpandOn(_layerKey, id);
        else
            OneMapBaseApplication.getApplication().recordExpandOff(_layerKey, id);
    }
}
