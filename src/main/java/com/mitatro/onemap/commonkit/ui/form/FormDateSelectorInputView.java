/*
 * Selects a calendar date for a form: a click anywhere on the view opens a DatePickerDialog seeded
 * with the current selection or today, and picking a date stores it as a Calendar and shows it
 * formatted through DateTimeUtil. The dialog's neutral button and clear both reset the selection
 * to null, which brings back the placeholder. getValue returns the Calendar itself, or null,
 * rather than the displayed text.
 */
package com.mitatro.onemap.commonkit.ui.form;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.util.DateTimeUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class FormDateSelectorInputView extends FormBaseSelectorInputView {

    public FormDateSelectorInputView(Context context) {
        super(context);
    }

    public FormDateSelectorInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormDateSelectorInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    Calendar selectedDate = null;
    public void setValue(Calendar calendar) {
        // The Calendar is kept as given, and the text is refreshed through setContent so
        // hasContent and the colour stay in step.
        this.selectedDate = calendar;
        if(this.selectedDate != null) {
            this.setContent(DateTimeUtil.format(this.selectedDate.getTime(),DateTimeUtil.FormatLongDate));
        }
        else {
            this.setContent("");
        }
    }
    @Override
    public Calendar getValue() {
        return this.selectedDate;
    }

    @Override
    public void clear() {
        setValue(null);
    }

    @Override
    public void init(AttributeSet attrs) {
        // Set before super.init so the base setPlaceHolder keeps this default when the XML
        // placeholder is missing or empty.
        this.placeholder = getContext().getString(R.string.label_form_date_selector_default);
        super.init(attrs);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = selectedDate != null ? selectedDate : Calendar.getInstance();
                DatePickerDialog dlg = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // The dialog's month is zero-based like GregorianCalendar's, so it is
                        // passed unchanged, e.g. month 0 is January.
                        setValue(new GregorianCalendar(year,month,dayOfMonth));
                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                dlg.setButton(DatePickerDialog.BUTTON_NEUTRAL,
                        getContext().getString(R.string.label_form_selector_clear),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setValue(null);
                    }
                });
                dlg.show();
            }
        });
    }
}
