/*
 * A form field with a label and two edit boxes for a minimum and a maximum. getValue returns a map
 * with keys built from the field name: "_Min" and "_Max" hold the parsed doubles or null, and the
 * name itself holds the raw "min,max" text. The Builder does the reverse and splits a stored
 * "min,max" value at its first comma into the two boxes. Required, readonly and placeholder are
 * not supported: the setters ignore their input and the getters return false.
 */
package com.mitatro.onemap.commonkit.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.HashMap;

public class FormRangeInputView extends ConstraintLayout implements IFormComponent {
    EditText minEdit;
    EditText maxEdit;
    TextView labelView;
    String name;
    String displayName;

    public FormRangeInputView(Context context) {
        super(context);
        init(null);
    }

    public FormRangeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FormRangeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        // Without attributes, label and name stay null until set by code.
        TypedArray a = attrs == null ? null : getContext().obtainStyledAttributes(attrs, R.styleable.FormRangeInputView);

        // Inflating with this as root attaches the layout, so the lookups below find its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.form_range_edit_input, this);
        labelView = view.findViewById(R.id.form_selector_input_label);
        minEdit = view.findViewById(R.id.form_min_input_edit);
        maxEdit = view.findViewById(R.id.form_max_input_edit);

        if (a != null) {
            setLabel(a.getString(R.styleable.FormRangeInputView_label));
            setName(a.getString(R.styleable.FormRangeInputView_name));
            a.recycle();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setPlaceHolder(String placeHolder) {

    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setLabel(String label) {
        this.displayName = label;
        labelView.setText(label);
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public void setRequired(boolean required) {

    }

    @Override
    public boolean isNullValue() {
        // Reports a value even when both boxes are empty, since an empty box maps to null inside
        // the map.
        return false;
    }

    @Override
    public Object getValue()
    {
        // E.g. name "Area", min "10", max "" gives {Area_Min=10.0, Area_Max=null, Area="10,"};
        // text that is not a number makes Double.parseDouble throw NumberFormatException.
        HashMap<String, Object> data = new HashMap<>();
        String minStr = minEdit.getText().toString();
        String maxStr = maxEdit.getText().toString();
        if (!StringUtil.isEmpty(minStr))
            data.put(getName() + "_Min", Double.parseDouble(minStr));
        else data.put(getName() + "_Min", null);
        if (!StringUtil.isEmpty(maxStr))
            data.put(getName() + "_Max", Double.parseDouble(maxStr));
        else
            data.put(getName() + "_Max", null);
        data.put(getName(), minStr + "," + maxStr);
        return data;
    }

    @Override
    public boolean isReadonly() {
        return false;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public void clear() {
        setMin("");
        setMax("");
    }

    public void setMax(String val) {
        maxEdit.setText(val);
    }

    public void setMin(String val) {
        minEdit.setText(val);
    }

    public static final class Builder extends FormContainer.Builder<FormRangeInputView> {
        public Builder(Context context) {
            super(context);
        }


        @Override
        public FormRangeInputView build() {
            FormRangeInputView input = new FormRangeInputView(context);
            buildDefault(input);
            // E.g. "5,20" sets min "5" and max "20"; ",20" leaves min empty; "1,2,3" puts "2,3" in
            // max; a value with no comma leaves both boxes empty.
            if (!StringUtil.isEmpty(value)) {
                int commaIndex = value.indexOf(",");
                if (commaIndex > -1) {
                    input.setMin(value.substring(0, commaIndex));
                    input.setMax(value.substring(commaIndex + 1));
                }
            }
            return input;
        }

        @Override
        public FormRangeInputView addTo(FormContainer container) {
            return super.addTo(container);
        }
    }
}
