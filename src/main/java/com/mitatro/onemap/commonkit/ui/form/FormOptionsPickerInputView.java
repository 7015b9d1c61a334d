/*
 * A form field that shows the text of an option chosen from a list of PickerBean items and keeps
 * that bean's value apart as the raw value, which is what getValue returns. init reads a cyclic
 * bit mask and builds the picker through setCyclicType. It then adds a click handler that
 * preselects the option whose text matches the shown content and opens the picker. setOptions
 * hands its lists to whichever picker setCyclicType last created, so a later setCyclicType call
 * needs the options set again. The Builder turns a stored value into its display text.
 */
package com.mitatro.onemap.commonkit.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.ui.form.bean.FormCreatorBean;
import com.mitatro.onemap.commonkit.ui.form.bean.PickerBean;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class FormOptionsPickerInputView extends FormBaseSelectorInputView
{

    /**
     * Value of the selected bean. The text shown to the user is held separately as the base class
     * content.
     */
    String rawValue;
    OptionsPickerView pickerView;
    List<PickerBean> options;
    /**
     * Nested lists for the second and third picker columns, one inner list per entry of the column
     * before; either may be null.
     */
    List<List<PickerBean>> optionsLevel2;
    List<List<PickerBean>> optionsLevel3;

    public FormOptionsPickerInputView(Context context)
    {
        super(context);
    }

    public FormOptionsPickerInputView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FormOptionsPickerInputView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(AttributeSet attrs)
    {
        super.init(attrs);
        // Without attributes there is no TypedArray, so the next line guards on attrs and falls
        // back to 0, meaning no column is cyclic.
        TypedArray a = attrs == null ? null : getContext().obtainStyledAttributes(attrs, R.styleable.FormOptionsPickerInputView);
        int cyclicType = attrs != null ? a.getInt(R.styleable.FormOptionsPickerInputView_cyclicType, 0) : 0;
        if (a != null) a.recycle();

        setCyclicType(cyclicType);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // readonly comes from the base class; in that state taps do nothing and the picker
                // never opens.
                if (!readonly)
                {
                    // Hides the soft keyboard so it does not cover the picker.
                    SystemUtil.hideIME(getContext(), FormOptionsPickerInputView.this.getWindowToken());
                    //init value
                    String val = FormOptionsPickerInputView.this.getContent();
                    if (!StringUtil.isEmpty(val))
                    {
                        int index = -1;
                        // Linear search that stops at the first text match because of the index <
                        // 0 test, e.g. texts ["A","B","A"] with content "A" give index 0.
                        for (int i = 0; i < options.size() && index < 0; i++)
                        {
                            if (StringUtil.isEqual(options.get(i).getPickerViewText(), val)) index = i;
                        }
                        // With no match the picker keeps whatever selection it had before.
                        if (index > -1)
                        {
                            pickerView.setSelectOptions(index);
                        }
                    }
                    pickerView.show();
                }
            }
        });

    }

    public void setCyclicType(int cyclicType)
    {
        // the lowest three bits mark the columns (third, second, first) as cyclic
        boolean[] cyclic = new boolean[3];
        // Walks the mask from its lowest bit up, filling the array from the end, e.g. 5 (binary
        // 101) gives cyclic[2]=true, cyclic[1]=false, cyclic[0]=true: first and third columns
        // wrap.
        for (int i = 2; i >= 0; i--)
        {
            cyclic[i] = (cyclicType & 0x01) == 0x01;
            cyclicType = (cyclicType >> 1);
        }

        // Each call builds a fresh picker that replaces the old one without its option lists.
        pickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v)
            {
                // Only the first column's index is used; the second and third selections are
                // ignored.
                PickerBean bean1 = options.get(options1);
                setContent(bean1.getPickerViewText());
                setRawValue(bean1.getValue());
            }
        }).setCyclic(cyclic[0], cyclic[1], cyclic[2]).build();

    }

    public String getRawValue()
    {
        return rawValue;
    }

    public void setRawValue(String rawValue)
    {
        this.rawValue = rawValue;
    }

    /**
     * Each string serves as both text and value; a null list is ignored and the current options
     * stay.
     */
    public void setOptionsByName(List<String> options)
    {
        if (options != null)
        {
            List<PickerBean> list = new ArrayList<>();
            for (String item : options)
            {
                list.add(new PickerBean(item, item));
            }
            setOptions(list);
        }
    }

    public void setOptions(List<PickerBean> options)
    {
        setOptions(options, null, null);
    }

    public void setOptions(List<PickerBean> options1, List<List<PickerBean>> options2)
    {
        setOptions(options1, options2, null);
    }

    public void setOptions(List<PickerBean> options1, List<List<PickerBean>> options2, List<List<PickerBean>> options3)
    {
        this.options = options1;
        optionsLevel2 = options2;
        optionsLevel3 = options3;
        // Passing null for options2 and options3 gives a single-column picker.
        pickerView.setPicker(options1, options2, options3);
    }

    @Override
    public Object getValue()
    {
        return getRawValue();
    }

    @Override
    public void clear()
    {
        // Clearing selects the first option rather than leaving the field empty; with null or
        // empty options nothing changes.
        if (options != null && options.size() > 0)
        {
            PickerBean item = options.get(0);
            setRawValue(item.getValue());
            setContent(item.getPickerViewText());
        }
    }

    /**
     * This builder has no setters for options2 and options3, so build passes null for them unless
     * the fields are set directly.
     */
    public static final class Builder extends FormContainer.Builder<FormOptionsPickerInputView>
    {
        List<PickerBean> options;
        List<List<PickerBean>> options2;
        List<List<PickerBean>> options3;
        String rawValue;

        public Builder(Context context)
        {
            super(context);
        }

        public Builder setOptions(List<PickerBean> options)
        {
            this.options = options;
            return this;
        }

        @Override
        public FormOptionsPickerInputView build()
        {
            FormOptionsPickerInputView input = new FormOptionsPickerInputView(context);
            input = buildDefault(input);
            input.setOptions(options, options2, options3);
            // value here is already the display text if setBean mapped it, while rawValue keeps
            // the stored value.
            input.setContent(value);
            input.setRawValue(rawValue);
            return input;
        }

        @Override
        public Builder setBean(FormCreatorBean bean)
        {
            super.setBean(bean);
            String options = bean.getOptions();
            // Captures the stored value before the loop below may replace value with display text.
            rawValue = value;
            if (!StringUtil.isEmpty(options))
            {
                // Splits on every comma with no trimming, e.g. "Yes, No" gives "Yes" and " No"
                // with its leading space.
                String[] splitOptions = options.split(",");
                List<PickerBean> list = new ArrayList<>();
                for (String item : splitOptions)
                {
                    list.add(new PickerBean(item, item));
                }
                setOptions(list);
            }
            else
                setOptions(bean.getOptionList());
            // Replaces value with the text of the first bean whose value matches, e.g. a bean with
            // text "Male" and value "1" and a stored "1" show "Male" with raw value "1"; with no
            // match the stored value is shown as is.
            if (this.options != null)
            {
                for (PickerBean item : this.options)
                {
                    if (StringUtil.isEqual(item.getValue(), value))
                    {
                        value = item.getPickerViewText();
                        break;
                    }
                }
            }
            return this;
        }
    }
}
