/*
 * Plain description of one query-form field, holding text settings, two integer settings and a
 * sortable flag, with a getter and setter for each. No method validates, converts or derives
 * anything; values come back exactly as stored.
 */
package com.soltazo.onemap.bean.layerQuery;

public class DataBean {

    String feildKey;

    String feildName;

    String formType;

    /**
     * Defaults to 0 when never set, like inputType below.
     */
    int orderNum;

    /**
     * An integer code with no range enforced on it.
     */
    int inputType;

    String placeHolder;

    String quickQueryKey;

    /**
     * Kept separate from quickQueryKey; the two are stored and returned independently.
     */
    String quickQuerySummaryKey;

    /**
     * False unless setSortable(true) is called.
     */
    boolean sortable;
    /**
     * Kept as one raw string; nothing here splits or parses it.
     */
    String options;
    public String getFeildKey() {
        return feildKey;
    }

    public void setFeildKey(String feildKey) {
        this.feildKey = feildKey;
    }

    public String getFeildName() {
        return feildName;
    }

    public void setFeildName(String feildName) {
        this.feildName = feildName;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getQuickQueryKey() {
        return quickQueryKey;
    }

    public void setQuickQueryKey(String quickQueryKey) {
        this.quickQueryKey = quickQueryKey;
    }

    public String getQuickQuerySummaryKey() {
        return quickQuerySummaryKey;
    }

    public void setQuickQuerySummaryKey(String quickQuerySummaryKey) {
        this.quickQuerySummaryKey = quickQuerySummaryKey;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }


    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }
}
