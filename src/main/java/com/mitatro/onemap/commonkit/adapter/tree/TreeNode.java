package com.mitatro.onemap.commonkit.adapter.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree: the builder's fields plus links to its parent and children.
 */
public class TreeNode<T> extends TreeNodeBuilder<T> {
    private TreeNode<T> parent;
    private List<TreeNode<T>> children = new ArrayList<>();

    public TreeNode() {
    }

    public TreeNode(TreeNodeBuilder<T> builder) {
        item = builder.getItem();
        title = builder.getTitle();
        id = builder.getId();
        pId = builder.getpId();
        expand = builder.isExpand();
        enabled = builder.isEnabled();
        checked = builder.isChecked();
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    public void setParent(TreeNode<T> parent) {
        this.parent = parent;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode<T>> children) {
        this.children = children == null ? new ArrayList<TreeNode<T>>() : children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * True only when every ancestor is expanded.
     */
    public boolean isParentExpand() {
        return parent != null && parent.isExpand() && (parent.isRoot() || parent.isParentExpand());
    }

    /**
     * Depth in the tree; a root is 0.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
