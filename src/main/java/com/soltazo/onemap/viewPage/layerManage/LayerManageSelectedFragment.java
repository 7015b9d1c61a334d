/*
 * Shows the layers stored in the session under layerKey as a reorderable list. Each opacity,
 * delete or drag action deep-copies the adapter's data and pushes the edited copy back to the
 * adapter. It then posts an EventBus message and rewrites the session map. The list shows the
 * session map reversed: the last session entry appears at the top. onCreate must run before
 * onCreateView, because the view attaches the adapter that onCreate builds.
 */
package com.soltazo.onemap.viewPage.layerManage;

import android.app.Service;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.SelectedItemData;
import com.soltazo.onemap.bean.eventMsg.MessageEvent;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.utilPage.adapter.SelectedLayerInterface;
import com.soltazo.onemap.utilPage.adapter.SelectedLayerListAdapter;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LayerManageSelectedFragment extends Fragment {
    @BindView(R.id.layer_manager_list)
    RecyclerView mLayerList;
    /**
     * Built in onCreate and kept across view recreation; it also serves as the move listener for
     * the touch callback.
     */
    protected SelectedLayerListAdapter adapter;
    /**
     * Null until onCreateView runs; onStartDrag depends on it.
     */
    ItemTouchHelper itemTouchHelper;
    private SelectedLayerListAdapter.OnListItemClickListener mOnListItemClickListener = new SelectedLayerListAdapter.OnListItemClickListener() {
        @Override
        public void onIncreaseTransparencyClick(int position) {
            LogUtil.info(getContext(), "透明度调整");
            // Changes are made on a deep copy, so the adapter's current list is not mutated before
            // update() replaces it.
            List<SelectedItemData> dataList = SystemUtil.deepCopy(adapter.getData());
            SelectedItemData data = dataList.get(position);
            // Steps by one tenth: 0.5 becomes (5+1)/10 = 0.6, and 1.0 would become 1.1, which the
            // check below rejects.
            float opacity = (data.getOpacity() * 10 + 1) / 10;
            if (opacity <= 1.0f) {
                data.setOpacity(opacity);
                adapter.update(dataList);
                //广播调整透明度
                Layer mlayer = data.getLayer();
                mlayer.setmOpacity(opacity);
                // Sends the layer from the copied item, now carrying the new opacity, to
                // subscribers of "SetOpacity".
                EventBus.getDefault().post(new MessageEvent(mlayer, "SetOpacity"));
                //修改session内图属性的透明度
                Map<String, Layer> listMap = GeDataCenterUtil.getLayerSessionByKey(getContext(),layerKey);
                // Looks the layer up by id so the stored session copy gets the same opacity as the
                // displayed one.
                Layer layer = listMap.get(mlayer.getId());
                layer.setmOpacity(opacity);
                GeDataCenterUtil.saveLayerSession(getContext(),layerKey,listMap);
            }
        }

        @Override
        public void onReduceTransparencyClick(int position) {
            LogUtil.info(getContext(), "透明度调整");
            List<SelectedItemData> dataList = SystemUtil.deepCopy(adapter.getData());
            SelectedItemData data = dataList.get(position);
            // 0.2 steps down to 0.1 and is kept; 0.1 gives (1-1)/10 = 0, below the 0.1 floor, so
            // nothing changes.
            float opacity = (data.getOpacity() * 10 - 1) / 10;
            if (opacity >= 0.1f) {
                data.setOpacity(opacity);
                adapter.update(dataList);
                Layer mlayer = data.getLayer();
                mlayer.setmOpacity(opacity);
                EventBus.getDefault().post(new MessageEvent(mlayer, "SetOpacity"));
                //修改session内图属性的透明度
                Map<String, Layer> listMap = GeDataCenterUtil.getLayerSessionByKey(getContext(),layerKey);
                Layer layer = listMap.get(mlayer.getId());
                layer.setmOpacity(opacity);
                GeDataCenterUtil.saveLayerSession(getContext(),layerKey,listMap);
            }
        }

        @Override
        public void onDeleteLayerClick(int position) {
            LogUtil.info(getContext(), "关闭图层");
            List<SelectedItemData> dataList = SystemUtil.deepCopy(adapter.getData());
            // Ignores positions outside the copied list, including -1, and a null copy.
            if (dataList != null && dataList.size() > position && position > -1) {
                SelectedItemData data = dataList.get(position);
                dataList.remove(position);
                adapter.update(dataList);
                //取消选中并从session中移除
                Layer mLayer = data.getLayer();
                // Marks the removed layer unchecked before posting it, so the key-specific
                // "TreeNodeMsg_" subscribers receive it as deselected.
                mLayer.setmChecked(false);
                Map<String, Layer> listMap = GeDataCenterUtil.getLayerSessionByKey(getContext(),layerKey);
                listMap.remove(mLayer.getId());
                GeDataCenterUtil.saveLayerSession(getContext(),layerKey,listMap);
                EventBus.getDefault().post(new MessageEvent(mLayer, "TreeNodeMsg_"+layerKey));
            }
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {
            // Lets a row's own handle start a drag in addition to the long-press drag the callback
            // enables.
            itemTouchHelper.startDrag(holder);

        }

        @Override
        public void onSwapped(final String srcId, final String targetId, boolean isUp) {
            LogUtil.info(getContext(), "图层调序");

            List<SelectedItemData> dataList = SystemUtil.deepCopy(adapter.getData());
            if(dataList!=null){
                // A LinkedHashMap keeps insertion order, so the session stores layers in the order
                // of this loop.
                HashMap<String, Layer> map = new LinkedHashMap<String, Layer>();
                // Walks the list bottom to top, reversing the top-first display order back into
                // session order, the inverse of getSelectedDataList.
                for(int i=dataList.size()-1;i>=0;i--){
                    SelectedItemData data = dataList.get(i);
                    map.put(data.getLayer().getId(),data.getLayer());
                }
                //同步session
                GeDataCenterUtil.saveLayerSession(getContext(),layerKey,map);
            }
            //广播调序
            EventBus.getDefault().post(new MessageEvent(srcId, targetId, isUp, "LayerOrderChange"+layerKey));

        }
    };
    /**
     * Selects which session map this fragment reads and writes; stays "default" unless a non-empty
     * key is set.
     */
    private String layerKey = "default";

    public void setLayerKey(String key) {
        if (!StringUtil.isEmpty(key)) {
            layerKey = key;
        }
    }

    public static LayerManageSelectedFragment newInstance() {
        return new LayerManageSelectedFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SelectedLayerListAdapter(getContext(),
                new ArrayList<SelectedItemData>(), mOnListItemClickListener);
    }

    /**
     * Rebuilds the list from the session. Inserting each entry at index 0 puts the last session
     * entry first; a null map yields an empty list.
     */
    public void getSelectedDataList() {
        Map<String, Layer> listMap = GeDataCenterUtil.getLayerSessionByKey(getContext(),layerKey);
        List<SelectedItemData> selectedItemDataList = new ArrayList<SelectedItemData>();
        if (listMap != null) {
            for (String mSelectedLayer : listMap.keySet()) {
                SelectedItemData data = new SelectedItemData();
                Layer layer = listMap.get(mSelectedLayer);
                data.setLayer(layer);
                // Seeds the row's opacity from the stored layer, so the adjust buttons start from
                // the session value.
                data.setOpacity(layer.getmOpacity());
                selectedItemDataList.add(0, data);
            }
        }
        updateList(selectedItemDataList);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layer_manage_selected_frag, container, false);
        ButterKnife.bind(this, root);

        mLayerList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mLayerList.setAdapter(adapter);
        // The adapter is handed over as the move listener, so drag and swipe results go straight
        // to it.
        ItemTouchHelper.Callback callback = new MyItemTouchHelperCallBack(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mLayerList);

        return root;
    }

    public void updateList(List<SelectedItemData> dataList) {
        adapter.update(dataList);
    }


    /**
     * Tracks one drag gesture and reports it as a single move once the drag ends, rather than one
     * move per step.
     */
    public class MyItemTouchHelperCallBack extends ItemTouchHelper.Callback {
        SelectedLayerInterface.ItemTouchMoveListener moveListener;
        /**
         * -1 means no drag in progress; both positions are reset to -1 when the gesture goes idle.
         */
        int fromPosition = -1;
        int toPosition = -1;

        public MyItemTouchHelperCallBack(SelectedLayerInterface.ItemTouchMoveListener listener) {
            moveListener = listener;
        }

        /**
         * 设置支持的滑动,拖动事件
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 拖拽
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // 侧滑
            final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }

        /**
         * 设置是否支持长按拖动
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Rows of different view types are never swapped.
            if (viewHolder.getItemViewType() != target.getItemViewType()) {
                return false;
            }

            int srcPos = viewHolder.getAdapterPosition();
            int targetPos = target.getAdapterPosition();
            // Only the latest target is kept. Dragging row 0 past rows 1 and 2 calls onMove with
            // (0,1) and then (1,2), leaving toPosition at 2.
            toPosition = targetPos;
            return moveListener.onItemMove(srcPos, targetPos);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // 侧滑删除可以使用
            moveListener.onItemRemove(viewHolder.getAdapterPosition());
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // 选中Item的时候
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // 拖拽的时候背景就使用默认的灰色，也可以自己配置
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"));
                // Start of a drag: a 70 ms vibration, and the start position is recorded for the
                // final move report.
                Vibrator vib = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
                if (vib != null) vib.vibrate(70);
                fromPosition = viewHolder.getAdapterPosition();
            }
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // In the example above, fromPosition 0 and toPosition 2 produce onItemMoved(0, 2).
                // A drag that returns to its start, or never moves, reports nothing.
                if (fromPosition > -1 && toPosition > -1 && fromPosition != toPosition) {
                    System.out.println("发生swap：from:" + fromPosition + ",to:" + toPosition);
                    moveListener.onItemMoved(fromPosition, toPosition);
                }
                fromPosition = -1;
                toPosition = -1;
            }
            super.onSelectedChanged(viewHolder, actionState);
        }


        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Item拖拽结束后回归正常背景颜色，也可自己配置
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
            // A swipe faded and shrank the row; the view may be reused for another layer.
            viewHolder.itemView.setAlpha(1);
            viewHolder.itemView.setScaleX(1);
            viewHolder.itemView.setScaleY(1);
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                                float dY, int actionState, boolean isCurrentlyActive) {
            // Item拖放或者滑动时候
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // The fade follows the swipe distance: on a 400-pixel-wide row, dX of -100 gives 1
                // - 100/400 = 0.75 for both alpha and scale.
                final float alpha = 1 - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setScaleX(alpha);
                viewHolder.itemView.setScaleY(alpha);
            }
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // A dragged row is enlarged to 110% while the finger holds it and returns to
                // normal size once released.
                if (isCurrentlyActive) {
                    viewHolder.itemView.setScaleX(1.1f);
                    viewHolder.itemView.setScaleY(1.1f);
                } else {
                    viewHolder.itemView.setScaleX(1);
                    viewHolder.itemView.setScaleY(1);
                }

            }
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    }

}
