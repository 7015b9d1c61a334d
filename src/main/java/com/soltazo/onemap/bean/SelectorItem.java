package com.soltazo.onemap.bean;

import java.io.Serializable;

/**
 * One choice of a list selector: the key handed back and the text shown.
 */
public class SelectorItem implements Serializable {
    private Object key;
    private String value;

    public SelectorItem(Object key, String value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
