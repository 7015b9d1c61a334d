/*
 * Turns a flat list of builder records, linked by id and parent id, into a depth-first ordered
 * list of tree nodes and shows them as rows of a RecyclerView. setNodeByBuilder first pulls out
 * the roots, then recursively attaches children in order, then setNode filters the result to the
 * visible rows held in nodes. Clicking a row expands or collapses its node by inserting or
 * removing descendants in nodes and notifying the matching range. Subclasses create and fill the
 * view holders, while this onBindViewHolder only wires the click.
 */
package com.mitatro.onemap.commonkit.adapter.tree;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

abstract public class GeoneTreeAdapter<T,VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{
    protected Context context;
    /**
     * Visible rows in display order. Expand and collapse edit this list in place, so its indexes
     * must stay in step with the adapter notifications.
     */
    protected List<TreeNode<T>> nodes;
    public GeoneTreeAdapter(Context context){
        this.context=context;
    }

    /**
     * Consumes data: every root and every attached child is removed from it, so an entry whose
     * parent id matches no placed node stays in data and is never shown. Roots are entries whose
     * parent id StringUtil.isEmpty accepts.
     */
    public void setNodeByBuilder(List<TreeNodeBuilder<T>> data){
        List<TreeNode<T>> ordered=new ArrayList<>();
        List<TreeNode<T>> roots=new ArrayList<>();
        int i=0;
        while (i<data.size()){
            TreeNodeBuilder<T> item=data.get(i);
            if(StringUtil.isEmpty(item.getpId())){
                roots.add(new TreeNode<T>(item));
                // The index is not advanced after a removal, so the entry that shifts down into i
                // is still checked.
                data.remove(i);
            }else{
                i++;
            }
        }
        for(TreeNode<T> root:roots){
            ordered.add(root);
            this.attachChildren(ordered,root,data);
        }
        // Example: A (root), B (pId A), C (pId B), D (pId A) gives the order A, B, C, D, each
        // child following its parent's subtree.
        this.setNode(ordered);
    }

    /**
     * Depth-first: each matched child is appended, then its own children, before the scan
     * starts again from the front, since that recursion may remove entries before i.
     */
    void attachChildren(List<TreeNode<T>> dst,TreeNode<T> parent,List<TreeNodeBuilder<T>> ori){
         int i=0;
        while (i<ori.size()){
            TreeNodeBuilder<T> item=ori.get(i);
            if(StringUtil.isEqual(item.getpId(),parent.getId())){
                TreeNode<T> son=new TreeNode<T>(item);
                son.setParent(parent);
                parent.getChildren().add(son);
                ori.remove(i);
                dst.add(son);
                this.attachChildren(dst,son,ori);
                i=0;
            }else{
                i++;
            }
        }
    }

    public void setNode(List<TreeNode<T>> data){
        this.nodes=this.getVisibleNodes(data);
        this.notifyDataSetChanged();
    }

    /**
     * Keeps a node when isRoot or isParentExpand is true and preserves input order, so the input
     * must already be depth-first, as setNodeByBuilder produces.
     */
    protected List<TreeNode<T>> getVisibleNodes(List<TreeNode<T>> data){
        List<TreeNode<T>> result=new ArrayList<>();
        for(TreeNode<T> node:data){
            if(node.isRoot() ||node.isParentExpand()){
                result.add(node);
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        final View view = holder.itemView;
        final TreeNode<T> node=this.nodes.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last accepted click time is stored in the row view's tag. A click less than
                // 200 ms after it is ignored, so a double tap cannot expand and then collapse at
                // once.
                long laststamp=0;
                if(view.getTag()!=null){
                    laststamp=((long)view.getTag());
                }
                if((System.currentTimeMillis()-laststamp)<200){
                    return;
                }
                view.setTag(System.currentTimeMillis());
                toggleNode(holder,node);
            }
        });
    }

    protected void toggleNode(VH holder,TreeNode<T> node){
        // Leaves and holders that are not laid out are ignored. The flag is flipped first, then
        // the rows are inserted or removed below the clicked position.
        if(!node.isLeaf()&&holder.getLayoutPosition()!=RecyclerView.NO_POSITION){
            boolean isExpand=node.isExpand();
            node.setExpand(!isExpand);
            if(!isExpand){
                this.expandNode(holder.getLayoutPosition());
            }else {
                this.collapseNode(holder.getLayoutPosition());
            }
        }
    }
    @Override
    public int getItemCount() {
        return this.nodes==null?0:this.nodes.size();
    }

    protected void expandNode(int nodePosition){
        try {
            TreeNode<T> node=this.nodes.get(nodePosition);
            // Children go directly after the node. If anything throws, the trace is printed and no
            // notification is sent.
            int count=this.addChildNodes(node,nodePosition+1);
            this.notifyItemRangeInserted(nodePosition+1,count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected void collapseNode(int nodePosition){
        try {
            TreeNode<T> node=this.nodes.get(nodePosition);
            int count=this.removeChildNodes(node);
            this.notifyItemRangeRemoved(nodePosition+1,count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int addChildNodes(TreeNode<T> node,int startIndex){
        int addCount=0;
        List<TreeNode<T>> children=node.getChildren();
        for(TreeNode<T> child:children){
            // Example: node at 3 with an expanded child X that has two children, then a child Y. X
            // goes to 4, recursion puts X's children at 5 and 6 and returns 2, Y goes to 7, and
            // the method returns 4.
            this.nodes.add(addCount++ +startIndex,child);
            if(child.isExpand()){
                addCount+=this.addChildNodes(child,startIndex+addCount);
            }
        }
        return addCount;
    }
    private int removeChildNodes(TreeNode<T> node){
        if(node.isLeaf())return 0;
        List<TreeNode<T>> children=node.getChildren();
        int removeChildCount=children.size();
        // removeAll drops the children wherever they sit in nodes. The count assumes they were all
        // present, and descendants are counted only under expanded children, matching what
        // addChildNodes inserted.
        this.nodes.removeAll(children);
        for(TreeNode<T> child:children){
            if(child.isExpand()){
                removeChildCount+=this.removeChildNodes(child);
            }
        }
        return removeChildCount;
    }
}
