// Replacement of the picker library (com.bigkoo.pickerview): a dialog of framework NumberPickers.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * One NumberPicker per shown field (year, month, day, hour, minute, second), starting at the
 * current time. OK hands the date to the listener; hidden fields keep the start time's values.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final Context context;
    private final boolean[] type;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, boolean[] type, OnTimeSelectListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    public void show() {
        final Calendar calendar = Calendar.getInstance();
        final int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        final LinearLayout layout = new LinearLayout(context);
        final NumberPicker[] pickers = new NumberPicker[6];
        for (int i = 0; i < 6; i++) {
            if (!type[i]) continue;
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(RANGES[i][0]);
            // Every column keeps a fixed range, so the day column offers 1 to 31 in every month
            // and relies on clamping when OK is pressed. The library's wheel instead narrows the
            // day range to the chosen month.
            picker.setMaxValue(RANGES[i][1]);
            picker.setValue(calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            pickers[i] = picker;
            layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Day last, clamped to the chosen month, so no field rolls over.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        for (int i = 0; i < 6; i++) {
                            if (pickers[i] == null || i == 2) continue;
                            calendar.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
                        }
                        int day = pickers[2] == null ? startDay : pickers[2].getValue();
                        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        listener.onTimeSelect(calendar.getTime(), layout);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
