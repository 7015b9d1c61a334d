/*
 * Mutable record for one tree entry: a payload, a title, its own id, its parent id and expand,
 * enabled and checked flags, all false by default. GeoneTreeAdapter.setNodeByBuilder reads a list
 * of these, treating an entry with an empty parent id as a root and nesting every other entry
 * under the entry whose id equals its pId.
 */
package com.mitatro.onemap.commonkit.adapter.tree;

public class TreeNodeBuilder<T> {
    protected T item;
    protected String title;
    protected String id;
    protected String pId;
    protected boolean expand=false;
    protected boolean enabled=false;
    protected boolean checked=false;
    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

}
