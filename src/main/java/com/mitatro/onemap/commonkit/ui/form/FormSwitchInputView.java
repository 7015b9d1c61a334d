/*
 * A labelled on/off form field whose value is the switch's checked state. Tapping the row toggles
 * the switch unless the field is readonly. A change of checked state from a tap, setChecked, clear
 * or the Builder calls the optional OnValueChanged listener if one is set. The Builder checks the
 * switch when the stored value is "1" or "true".
 */
package com.mitatro.onemap.commonkit.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.util.StringUtil;

public class FormSwitchInputView extends ConstraintLayout implements IFormComponent {
    TextView labelView;
    Switch switchView;
    String name;
    String displayName;
    /**
     * Kept in step with the switch's enabled state by setReadonly, so direct touches on the switch
     * are blocked as well as row taps.
     */
    boolean readonly = false;

    IFormComponent.OnValueChanged onValueChanged;

    public FormSwitchInputView(Context context) {
        super(context);
        init(null);
    }

    public FormSwitchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FormSwitchInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    @Override
    public Object getValue()
    {
        // Autoboxed to Boolean, so a value is present whether checked or not.
        return isChecked();
    }

    @Override
    public boolean isReadonly()
    {
        return readonly;
    }

    @Override
    public void setReadonly(boolean readonly)
    {
        this.readonly = readonly;
        switchView.setEnabled(!readonly);
    }

    @Override
    public void clear()
    {
        // Unchecks the switch; the listener fires only if it was checked, since the switch reports
        // only real changes.
        setChecked(false);
    }

    @Override
    public boolean isRequired()
    {
        // Always reported as required, and setRequired ignores its argument; a switch is never
        // empty, as isNullValue also states.
        return true;
    }

    @Override
    public void setRequired(boolean required)
    {

    }

    @Override
    public boolean isNullValue()
    {
        return false;
    }


    void init(AttributeSet attrs)
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.form_switch_input, this);
        labelView = view.findViewById(R.id.form_selector_input_label);
        switchView = view.findViewById(R.id.form_selector_input_switch);
        if (attrs != null)
        {
            // Reads name, label and readonly; readonly defaults to false.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FormSwitchInputView);
            if (a != null)
            {
                setName(a.getString(R.styleable.FormSwitchInputView_name));
                setLabel(a.getString(R.styleable.FormSwitchInputView_label));
                setReadonly(a.getBoolean(R.styleable.FormSwitchInputView_readonly, false));
                a.recycle();
            }
        }

        // Tapping anywhere on the row of an editable input flips the switch, which goes through
        // the change listener below.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!readonly)
                {
                    switchView.setChecked(!switchView.isChecked());
                }
            }
        });

        switchView.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The listener takes no arguments, so it must read the new state through getValue
                // or isChecked.
                if (onValueChanged != null)
                {
                    onValueChanged.onChanged();
                }
            }
        });
    }

    @Override
    public void setLabel(String label)
    {
        displayName = label;
        labelView.setText(label);
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public void setPlaceHolder(String placeHolder)
    {

    }

    public boolean isChecked()
    {
        return switchView.isChecked();
    }

    public void setChecked(boolean checked)
    {
        switchView.setChecked(checked);
    }

    public OnValueChanged getOnValueChanged()
    {
        return onValueChanged;
    }

    public void setOnValueChanged(OnValueChanged onValueChanged)
    {
        this.onValueChanged = onValueChanged;
    }

    public static final class Builder extends FormContainer.Builder<FormSwitchInputView> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public FormSwitchInputView build() {
            FormSwitchInputView input = new FormSwitchInputView(context);
            buildDefault(input);

            // E.g. "1" or "true" check the switch, while "0" or "yes" leave it unchecked.
            input.setChecked(StringUtil.isEqual(value, "1") || StringUtil.isEqual(value, "true"));
            return input;
        }
    }
}
