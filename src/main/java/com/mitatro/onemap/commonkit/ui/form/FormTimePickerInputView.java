/*
 * A date/time form field. setPickerFormat decodes a six-bit mask into the wheels the picker shows
 * and into a display pattern. Picking a time stores the Date and shows it in that pattern. init
 * reads timeType, which defaults to TYPE_DATE, and dataFormat, calls setPickerFormat, and
 * registers a click handler that opens the picker. The Builder calls setPickerFormat again with
 * its own type and format, which replaces the picker built during init.
 */
package com.mitatro.onemap.commonkit.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.ui.form.bean.FormCreatorBean;
import com.mitatro.onemap.commonkit.util.DateTimeUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FormTimePickerInputView extends FormBaseSelectorInputView
{

    /**
     * Null until a time is picked; text set through setContent does not fill it.
     */
    Date datetime;

    public Date getDatetime()
    {
        return datetime;
    }

    /**
     * Masks can be combined with OR, e.g. TYPE_DATE | TYPE_HM = 0x3E shows year, month, day, hour
     * and minute wheels.
     */
    public final static int TYPE_DATE = 0x38;// yyyy-MM-dd
    public final static int TYPE_HM = 0x06;// HH:mm
    public final static int TYPE_TIME = 0x07;// HH:mm:ss
    TimePickerView pickerView;
    String format;

    public FormTimePickerInputView(Context context)
    {
        super(context);
    }

    public FormTimePickerInputView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FormTimePickerInputView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setPickerFormat(int timeType, String fmt)
    {
        //from the lowest bit up: second, minute, hour, day, month, year
        String[] formatFactor = {"yyyy", "MM", "dd", "HH", "mm", "ss"};
        List<String> dateF = new ArrayList<>();
        List<String> timeF = new ArrayList<>();
        boolean[] type = new boolean[6];

        // Takes the lowest bit into type[5] and moves down, so inserting at the front keeps the
        // parts in order, e.g. 0x06 adds "mm" at i=4, then "HH" at i=3 in front, giving [HH, mm];
        // indexes 3 to 5 are time parts.
        for (int i = 5; i >= 0; i--)
        {
            type[i] = (timeType & 0x01) == 0x01;
            if (type[i])
            {
                if (i >= 3)
                {
                    timeF.add(0, formatFactor[i]);
                }
                else
                {
                    dateF.add(0, formatFactor[i]);
                }
            }
            timeType = (timeType >> 1);
        }
        if (StringUtil.isEmpty(fmt))
        {
            // With no explicit format the pattern is derived, e.g. 0x3E gives "yyyy-MM-dd" and
            // "HH:mm" joined as "yyyy-MM-dd HH:mm".
            String[] formatSet = {StringUtil.join(dateF, "-"), StringUtil.join(timeF, ":")};
            this.format = StringUtil.join(formatSet, " ");
        }
        else
            this.format = fmt;
        pickerView = new TimePickerBuilder(getContext(), new OnTimeSelectListener()
        {
            @Override
            public void onTimeSelect(Date date, View v)
            {
                datetime = date;
                setContent(DateTimeUtil.format(date, format));
            }
        }).setType(type).build();
    }

    @Override
    public void clear()
    {
        datetime = null;
        setContent("");
    }

    @Override
    public void init(AttributeSet attrs)
    {
        super.init(attrs);
        TypedArray a = attrs == null ? null : getContext().obtainStyledAttributes(attrs, R.styleable.FormTimePickerInputView);
        // With no attributes the field picks dates and derives its own pattern.
        int type = TYPE_DATE;
        String fmt = "";
        if (a != null)
        {
            type = a.getInt(R.styleable.FormTimePickerInputView_timeType, type);
            fmt = a.getString(R.styleable.FormTimePickerInputView_dataFormat);
            a.recycle();
        }
        setPickerFormat(type, fmt);

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the soft keyboard before the picker opens.
                SystemUtil.hideIME(getContext(), FormTimePickerInputView.this.getWindowToken());
                pickerView.show();
            }
        });
    }

    public static final class Builder extends FormContainer.Builder<FormTimePickerInputView>
    {
        int inputType = TYPE_DATE;
        String format;

        public Builder(Context context)
        {
            super(context);
        }

        public Builder setFormat(String format)
        {
            this.format = format;
            return this;
        }

        public Builder setInputType(int inputType)
        {
            this.inputType = inputType;
            return this;
        }

        @Override
        public FormTimePickerInputView build()
        {
            FormTimePickerInputView input = new FormTimePickerInputView(context);
            input = buildDefault(input);
            // Builds a new picker for the builder's type and format, replacing the one made in
            // init.
            input.setPickerFormat(inputType, format);
            // The stored value is shown as plain text; datetime stays null until the user picks.
            input.setContent(value);
            return input;
        }

        @Override
        public Builder setBean(FormCreatorBean bean)
        {
            super.setBean(bean);
            setInputType(bean.getInputType());
            setFormat(bean.getFormat());
            return this;
        }
    }
}
