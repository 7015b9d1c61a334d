/*
 * An hour-and-minute form field backed by a Calendar. A tap opens the platform TimePickerDialog in
 * 24-hour mode, seeded from the current value or else the current time. A chosen time is written
 * into the Calendar and shown in DateTimeUtil.FormatHM. The dialog's neutral button clears the
 * value, and getValue returns the Calendar itself, null when empty.
 */
package com.mitatro.onemap.commonkit.ui.form;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.util.DateTimeUtil;

import java.util.Calendar;

public class FormTimeSelectorInputView extends FormBaseSelectorInputView {
    Calendar calendar = null;

    public FormTimeSelectorInputView(Context context) {
        super(context);
    }

    public FormTimeSelectorInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormTimeSelectorInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Changes only the hour and minute; the date and seconds stay as the Calendar held them, or as
     * of its creation if it is new here.
     */
    public void setValue(int hourOfDay, int minute) {
        if (calendar == null)
            calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        setContent(DateTimeUtil.format(calendar.getTime(), DateTimeUtil.FormatHM));
    }

    public void setValue(Calendar calendar) {
        // Keeps the caller's Calendar object itself, so later changes the caller makes to it also
        // change this field's value.
        this.calendar = calendar;
        if (this.calendar != null)
            setContent(DateTimeUtil.format(this.calendar.getTime(), DateTimeUtil.FormatHM));
        else
            setContent("");
    }

    @Override
    public Calendar getValue() {
        return calendar;
    }


    @Override
    public void clear() {
        setValue(null);
    }

    @Override
    public void init(AttributeSet attrs) {
        placeholder = getContext().getString(R.string.label_form_time_selector_default);
        super.init(attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Calendar made here only seeds the dialog and is not stored, so
                // cancelling leaves the value null.
                Calendar calendar = FormTimeSelectorInputView.this.calendar;
                if (calendar == null)
                    calendar = Calendar.getInstance();
                // The final true argument puts the dialog in 24-hour mode.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        setValue(hourOfDay, minute);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                // The neutral button empties the field through setValue(null).
                timePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getString(R.string.label_form_selector_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setValue(null);
                    }
                });
                timePickerDialog.show();
            }
        });
    }
}
