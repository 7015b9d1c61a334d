/*
 * Groups two callback interfaces for a draggable selected-layer list. One reports moves, removals
 * and the end of a drag by position; the other is told when dragging of a RecyclerView holder
 * starts.
 */
package com.soltazo.onemap.utilPage.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * 选中图层列表
 */
public class SelectedLayerInterface {

    public interface ItemTouchMoveListener {
        /**
         * 拖拽交换
         */
        boolean onItemMove(int fromPosition, int toPosition);

        /**
         * 拖拽删除
         */
        boolean onItemRemove(int position);

        /**
         * 拖拽结束
         */
        boolean onItemMoved(int fromPosition,int toPosition);
    }
    
    public interface StartDragListener {

        /**
         * 开始拖拽
         */
        void onStartDrag(RecyclerView.ViewHolder holder);
    }
}
