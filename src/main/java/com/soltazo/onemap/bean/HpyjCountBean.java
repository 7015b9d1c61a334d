/*
 * Holds a single integer count, 0 until setCounts is called.
 */
package com.soltazo.onemap.bean;

public class HpyjCountBean {
    int counts;

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }
}
