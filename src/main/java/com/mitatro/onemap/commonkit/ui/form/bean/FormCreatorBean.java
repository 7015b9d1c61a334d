/*
 * Holds the description of one form field as plain getters and setters. formType selects the kind
 * of view, and the other fields carry its name, label, placeholder, current value, choices and
 * flags. Every value is stored as given, with no checking or conversion, so the code that reads
 * the bean decides what each field means for each formType.
 */
package com.mitatro.onemap.commonkit.ui.form.bean;

import java.util.List;

/**
 * Describes one form field for FormContainer.fillForm: formType picks the view ("text", "range",
 * "time", "option", "switch").
 */
public class FormCreatorBean {
    private String formType;
    private String name;
    private String format;
    private int inputType;
    private String label;
    private String placeholder;
    private String options;
    /**
     * Each entry pairs a stored value with the text the picker displays, as PickerBean does
     * through getPickerViewText.
     */
    private List<PickerBean> optionList;
    /**
     * The value is held as text for every formType, including switches and numbers.
     */
    private String value;
    /**
     * This field can only be read from outside, because the class offers no setter; it starts
     * false.
     */
    private boolean required;
    /**
     * As with required, there is no setter here and the field starts false.
     */
    private boolean readonly;

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public List<PickerBean> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<PickerBean> optionList) {
        this.optionList = optionList;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isReadonly() {
        return readonly;
    }
}
