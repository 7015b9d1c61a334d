/*
 * A base list adapter that owns its backing list, so subclasses only supply getView while getCount
 * and getItem read dataList. Each method that changes the list through the adapter then calls
 * notifyDataSetChanged so that attached list views redraw.
 */
package com.mitatro.onemap.commonkit.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 将列表与 adapter 的管理合并在一起
 * 将来不再需要相应 adapter 维护一个 list 了
 */

public abstract class GeoneBaseAdapter<T> extends BaseAdapter {
    /**
     * Built once from the constructor's context, for subclasses to inflate row views.
     */
    protected LayoutInflater inflater;
    @NonNull
    protected List<T> dataList = new ArrayList<>();
    protected Context context;

    public GeoneBaseAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


//---------------------------------------------------------------
//---------------- //
//---------------- BaseAdapter Override
//---------------- Start
//---------------------------------------------------------------

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

//---------------------------------------------------------------
//---------------- //
//---------------- BaseAdapter Override
//---------------- End
//---------------------------------------------------------------


//---------------------------------------------------------------
//---------------- //
//---------------- 数据列表操作
//---------------- Start
//---------------------------------------------------------------

    /**
     * 获取 dataList, 实际上应该只在初始化时调用
     * @return
     */
    public List<T> getDataList(){
        // Returns the live list, not a copy, and changes made through it are not followed by
        // notifyDataSetChanged.
        return dataList;
    }

    /**
     * 更新数据列表
     * @param newDataList
     */
    public void updateList(List<T> newDataList){
        if(newDataList == null){
            dataList.clear();
        }else{
            // The caller's list becomes the backing list itself, so later outside changes show up
            // here. A null argument instead empties the current list in place.
            dataList = newDataList;
        }
        notifyDataSetChanged();
    }

    /**
     * 更新数据列表
     * @param newDataList
     */
    public void updateList(T... newDataList){
        if(newDataList == null){
            dataList.clear();
        }else{
            // The array is copied into a new ArrayList because Arrays.asList returns a fixed-size
            // view that appendList's addAll could not grow.
            dataList = new ArrayList<>(Arrays.asList(newDataList));
        }
        notifyDataSetChanged();
    }

    /**
     * 添加元素
     * @param appendList
     */
    public void appendList(T... appendList){
        // addAll changes the current list in place, so after updateList(List) it writes into the
        // caller's list, and that list must be modifiable.
        dataList.addAll(Arrays.asList(appendList));
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clearList(){
        dataList.clear();
        notifyDataSetChanged();
    }

//---------------------------------------------------------------
//---------------- //
//---------------- 数据列表操作
//---------------- End
//---------------------------------------------------------------

}
