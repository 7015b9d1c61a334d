package com.mitatro.onemap.commonkit.ui.form.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * A picker option: the raw value and the text the picker shows.
 */
public class PickerBean implements IPickerViewData {
    private String value;
    private String text;

    public PickerBean(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }
}
