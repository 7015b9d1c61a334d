/*
 * Shows the user's selected map layers as rows with the layer name, the opacity text and buttons
 * to change opacity or close the layer. Button taps are not handled here: each one passes the
 * row's current adapter position to an `OnListItemClickListener`. Drag moves swap entries of
 * `mSelectedLayers` in place, and a finished drop reports the moved layer and its neighbour by id.
 * `update` replaces the list, using a diff that matches rows by layer id and rebinds them only
 * when opacity differs.
 */
package com.soltazo.onemap.utilPage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.SelectedItemData;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.Collections;
import java.util.List;

/**
 * 地图已选图层列表管理页面recyclerView
 */
public class SelectedLayerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        SelectedLayerInterface.ItemTouchMoveListener {

    private Context mContext;
    /**
     * Holds the list reference passed in, not a copy, so swaps made while dragging also reorder
     * the caller's list.
     */
    private List<SelectedItemData> mSelectedLayers;
    private OnListItemClickListener mOnListItemClickListener;

    public SelectedLayerListAdapter(Context context, List<SelectedItemData> selectedLayers, OnListItemClickListener listener) {
        mContext = context;
        mSelectedLayers = selectedLayers;
        mOnListItemClickListener = listener;
    }

    public List<SelectedItemData> getData() {
        return mSelectedLayers;
    }

    /**
     * Diffs the current list against the new one, with move detection on, and dispatches the row
     * changes before adopting the new reference.
     */
    public void update(List<SelectedItemData> selectedLayers) {
        SelectedLayerListDiffCallback callback = new SelectedLayerListDiffCallback(mSelectedLayers, selectedLayers);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback, true);
        diffResult.dispatchUpdatesTo(this);
        mSelectedLayers = selectedLayers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LayerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layer_manage_list_selected_item_layout, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LayerViewHolder layerViewHolder = (LayerViewHolder) holder;
        SelectedItemData selectedItemData = mSelectedLayers.get(position);

        // 复位拖拽过程中可能改变的透明度与缩放
        layerViewHolder.itemView.setAlpha(1);
        layerViewHolder.itemView.setScaleX(1);
        layerViewHolder.itemView.setScaleY(1);

        layerViewHolder.mLayerName.setText(StringUtil.firstNotEmpty(selectedItemData.getLayer().getLabel(), selectedItemData.getLayer().getName()));
        layerViewHolder.mLayerOpacity.setText(mContext.getString(R.string.label_layer_manage_opacity, selectedItemData.getOpacity()));

        // The increase button hides once opacity reaches 1.0 and the reduce button hides at 0.1 or
        // below. For example, 0.1 shows only the increase button and 0.5 shows both.
        if (selectedItemData.getOpacity() >= 1.0f) {
            layerViewHolder.mIncreaseTransparency.setVisibility(View.INVISIBLE);
        } else {
            layerViewHolder.mIncreaseTransparency.setVisibility(View.VISIBLE);
        }

        if (selectedItemData.getOpacity() <= 0.1f) {
            layerViewHolder.mReduceTransparency.setVisibility(View.INVISIBLE);
        } else {
            layerViewHolder.mReduceTransparency.setVisibility(View.VISIBLE);
        }

        layerViewHolder.mIncreaseTransparency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is read at tap time rather than captured at bind, so a row moved since
                // binding still reports where it is now; RecyclerView gives -1 while the row has
                // no position, and that value is passed on unchecked.
                int position = layerViewHolder.getAdapterPosition();
                mOnListItemClickListener.onIncreaseTransparencyClick(position);

            }
        });
        layerViewHolder.mReduceTransparency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = layerViewHolder.getAdapterPosition();
                mOnListItemClickListener.onReduceTransparencyClick(position);
            }
        });
        layerViewHolder.mCloseLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = layerViewHolder.getAdapterPosition();
                deleteLayer(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSelectedLayers.size();
    }

    /**
     * Only forwards the position; removing the row and changing the list are left to the listener.
     */
    void deleteLayer(int position) {
        mOnListItemClickListener.onDeleteLayerClick(position);
    }


    @Override
    public boolean onItemMove(int from, int to) {
        // Reorders the backing list to match the row move shown during a drag; always returns
        // false.
        Collections.swap(mSelectedLayers, from, to);
        notifyItemMoved(from, to);
        System.out.println("from:" + from + ",to:" + to);
        return false;
    }

    @Override
    public boolean onItemMoved(int from, int to) {
        // Reports the dropped layer and the row below it, or the row above when it landed last.
        // With three rows, a drop at 0 pairs it with index 1 and isUp is true; a drop at 2 pairs
        // it with index 1 and isUp is false. Needs at least two rows, as the neighbour lookup
        // reads index to-1 or to+1.
        SelectedItemData startItem = mSelectedLayers.get(to);
        SelectedItemData endItem = to == mSelectedLayers.size() - 1 ?
                mSelectedLayers.get(to - 1) : mSelectedLayers.get(to + 1);
        boolean isLast = to == mSelectedLayers.size() - 1;
        mOnListItemClickListener.onSwapped(startItem.getLayer().getId(), endItem.getLayer().getId(), !isLast);
        return false;
    }

    @Override
    public boolean onItemRemove(int position) {
        deleteLayer(position);
        return false;
    }

    /**
     * Its five view fields are filled by `ButterKnife.bind` through the binding class above.
     */
    class LayerViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layer_manage_selected_layer_name)
        TextView mLayerName;
        @BindView(R.id.layer_manage_selected_layer_opacity)
        TextView mLayerOpacity;
        @BindView(R.id.layer_manage_increase_transparency)
        ImageButton mIncreaseTransparency;
        @BindView(R.id.layer_manage_reduce_transparency)
        ImageButton mReduceTransparency;
        @BindView(R.id.layer_manage_close_layer)
        ImageButton mCloseLayer;

        LayerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnListItemClickListener {
        /**
         * 增加透明度点击事件
         *
         * @param position 列表位置
         */
        void onIncreaseTransparencyClick(int position);

        /**
         * 减小透明度点击事件
         *
         * @param position 列表位置
         */
        void onReduceTransparencyClick(int position);

        /**
         * 关闭图层点击事件
         *
         * @param position 列表位置
         */
        void onDeleteLayerClick(int position);

        /**
         * `layerId` is the dropped layer, `targetId` its neighbour, and `isUp` is true when that
         * neighbour is the row below it.
         */
        void onSwapped(String layerId, String targetId, boolean isUp);

        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Treats rows as the same item when their layer ids are equal; contents count as unchanged
     * only when the opacity floats are exactly equal, so no other field change causes a rebind.
     */
    class SelectedLayerListDiffCallback extends DiffUtil.Callback {

        private List<SelectedItemData> mOldData, mNewData;

        SelectedLayerListDiffCallback(List<SelectedItemData> oldData, List<SelectedItemData> newData) {
            this.mOldData = oldData;
            this.mNewData = newData;
        }

        @Override
        public int getOldListSize() {
            return mOldData.size();
        }

        @Override
        public int getNewListSize() {
            return mNewData.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return mOldData.get(oldItemPosition).getLayer().getId().equals(mNewData.get(newItemPosition).getLayer().getId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            float oldOpacity = mOldData.get(oldItemPosition).getOpacity();
            float newOpacity = mNewData.get(newItemPosition).getOpacity();
            return oldOpacity == newOpacity;
        }
    }

}
