/*
 * Shows a layer tree in a RecyclerView, drawing `TreeNode<Layer>` rows from the base adapter's
 * `nodes`. Leaves get an on/off switch; branches get a plus or minus icon and a colour strip by
 * depth. Both the switch and the base class's `toggleNode` flip a leaf through
 * `changeSwitchState`, which updates the node and then calls `onSwitch`. Branch expansion goes to
 * `onExpandChange`. Nothing is sent anywhere until `setTreeNodeListener` is called.
 */
package com.soltazo.onemap.utilPage.adapter.layerTree;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.layers.Layer;
import com.soltazo.onemap.utilPage.SwitchButton;
import com.mitatro.onemap.commonkit.adapter.tree.GeoneTreeAdapter;
import com.mitatro.onemap.commonkit.adapter.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class LayerTreeAdapter extends GeoneTreeAdapter<Layer, LayerTreeAdapter.LayerTreeViewHolder> {


    /**
     * Indent per tree level, in pixels. A leaf at level 2 gets a title left padding of 2*30+60 =
     * 120.
     */
    private static final int PADDING = 30;
    private LayerTreeClickListener treeNodeListener;

    public LayerTreeClickListener getTreeNodeListener() {
        return treeNodeListener;
    }

    public void setTreeNodeListener(LayerTreeClickListener treeNodeListener) {
        this.treeNodeListener = treeNodeListener;
    }

    public LayerTreeAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public LayerTreeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_item_tree, parent, false);
        return new LayerTreeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LayerTreeViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.setControl(nodes.get(position));
    }

    @Override
    protected void toggleNode(LayerTreeViewHolder holder, TreeNode<Layer> node) {
        super.toggleNode(holder, node);

        // A leaf is toggled through the same path as its switch; a branch only updates its icon
        // and reports its new expand state.
        if (node.isLeaf()){
            holder.changeSwitchState(node, holder.switchButton);
        } else {

            if (node.isExpand())
                holder.icon.setImageResource(R.drawable.icon_circle_minus);
            else
                holder.icon.setImageResource(R.drawable.icon_circle_plus);

            if (treeNodeListener != null)
                treeNodeListener.onExpandChange(node.getItem().getId(), node.isExpand());
        }

    }

    class LayerTreeViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private ImageView icon;
        private SwitchButton switchButton;
        private View list_item_color;
        List<Integer> levelColors = new ArrayList<>();

        public LayerTreeViewHolder(View itemView) {
            super(itemView);
            list_item_color = itemView.findViewById(R.id.list_item_color);
            icon = itemView.findViewById(R.id.rv_item_tree_icon);
            title = itemView.findViewById(R.id.rv_item_tree_title);
            switchButton = itemView.findViewById(R.id.switch_button);

            levelColors.add(R.color.tvColorLevel1);
            levelColors.add(R.color.tvColorLevel2);
            levelColors.add(R.color.tvColorLevel3);

            switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    try {
                        // Uses the layout position at the time of the change to find the node; any
                        // failure is printed and the change is ignored.
                        TreeNode<Layer> node = nodes.get(getLayoutPosition());
                        changeSwitchState(node, switchButton);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }

        /**
         * With no listener set, neither the node nor the switch changes.
         */
        public void changeSwitchState(TreeNode<Layer> node, SwitchButton switchBtn){
            if (treeNodeListener != null){
                if (node.isChecked()){
                    node.setChecked(false);
                    switchBtn.setChecked(false);
                }
                else {
                    node.setChecked(true);
                    switchBtn.setChecked(true);
                }
                treeNodeListener.onSwitch(node);
            }
        }

        public void setControl(TreeNode<Layer> node){

            title.setText(node.getTitle());
            // Resets the normal text colour on every bind, since a recycled row may still carry
            // the grey of a disabled leaf.
            title.setTextColor(ContextCompat.getColor(context, R.color.gray_66));

            switchButton.setChecked(node.isChecked());
            if (node.isLeaf()){
                switchButton.setVisibility(View.VISIBLE);
                // Resource 0 clears any icon left from a branch row that used this holder.
                icon.setImageResource(0);
                icon.setPadding(0, 0, 0, 0);
                title.setPadding(node.getLevel()*PADDING+60, 3, 3, 3);
                list_item_color.setBackgroundResource(R.color.tvColorLeaf);

                if (! node.isEnabled()) {
                    switchButton.setEnabled(false);
                    title.setTextColor(ContextCompat.getColor(context, R.color.gray_bb));
                }
                else
                    switchButton.setEnabled(true);
            }
            else{
                switchButton.setVisibility(View.INVISIBLE);
                title.setPadding(3, 3, 3, 3);
                icon.setPadding(node.getLevel()*PADDING, 0, 0, 0);

                if (node.isExpand())
                    icon.setImageResource(R.drawable.icon_circle_minus);
                else
                    icon.setImageResource(R.drawable.icon_circle_plus);
                // Strip colours repeat every three levels: level 0 and level 3 both get
                // `tvColorLevel1`, and level 1 gets `tvColorLevel2`.
                list_item_color.setBackgroundResource(levelColors.get(node.getLevel() % levelColors.size()));
            }
        }
    }


}
