/*
 * List adapter for a selector that shows a check icon next to chosen items. The selection is kept
 * as item keys in `selectedValues`, compared by `equals`. `check` and `toggle` change it by row
 * index, and the `update` overloads replace the items, the selection or both. `getValue` returns
 * copies of the chosen items in list order, while `getRawValue` returns the keys in the order they
 * were selected.
 */
package com.soltazo.onemap.utilPage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.SelectorItem;
import com.mitatro.onemap.commonkit.adapter.GeoneBaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectorAdapter extends GeoneBaseAdapter<SelectorItem> {

    /**
     * Selected keys, not positions, so a selection survives the item list being replaced.
     */
    List<Object> selectedValues = new ArrayList<>();

    public SelectorItem[] getValue(){
        List<SelectorItem> result = new ArrayList<>();
        // Walks `dataList`, so the result follows item order, and keys with no matching item are
        // dropped.
        for (SelectorItem item : dataList){
            if (selectedValues.contains(item.getKey())){
                result.add(new SelectorItem(item.getKey(), item.getValue()));
            }
        }
        return result.toArray(new SelectorItem[0]);
    }

    public Object[] getRawValue(){
        return selectedValues.toArray(new Object[0]);
    }

    public SelectorAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * Replaces the whole selection with this single item, even if it was already selected.
     */
    public void check(int index){
        SelectorItem item = getItem(index);
        selectedValues.clear();
        selectedValues.add(item.getKey());
        notifyDataSetChanged();
    }

    public void toggle(int index, boolean multi){
        SelectorItem item = getItem(index);
        if (multi){
            if (selectedValues.contains(item.getKey())){
                selectedValues.remove(item.getKey());
            }
            else{
                selectedValues.add(item.getKey());
            }
        }
        else{
            // Single mode: tapping an unselected item makes it the only choice, and tapping the
            // selected one clears everything. For example, [A] becomes [B] on a tap of B, and []
            // on a second tap of B.
            if (!selectedValues.contains(item.getKey())) {
                selectedValues.clear();
                selectedValues.add(item.getKey());
            } else{
                selectedValues.clear();
            }
        }
        notifyDataSetChanged();
    }

    public void update(SelectorItem[] list, List<Object> value) {
        dataList = Arrays.asList(list);
        // Keeps the caller's list, so later toggles change it in place. A null list starts an
        // empty selection.
        selectedValues = value == null ? new ArrayList<>() : value;
        notifyDataSetChanged();
    }

    /**
     * Leaves the selection as it is, so keys of removed items still come back from `getRawValue`.
     */
    public void update(SelectorItem[] list){
        dataList = Arrays.asList(list);
        notifyDataSetChanged();
    }

    public void update(List<Object> value){
        selectedValues = value == null ? new ArrayList<>() : value;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.selector_item_layout, null);
            holder.icon = convertView.findViewById(R.id.selector_icon);
            holder.title = convertView.findViewById(R.id.selector_title);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }
        SelectorItem item = getItem(position);
        holder.title.setText(item.getValue());
        // The icon is set on every bind, so a recycled row never keeps a stale check mark.
        if (selectedValues != null && selectedValues.contains(item.getKey())){
            holder.icon.setVisibility(View.VISIBLE);
        }
        else
            holder.icon.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder{
        ImageView icon;
        TextView title;
    }
}
