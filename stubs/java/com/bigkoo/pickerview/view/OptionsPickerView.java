// Replacement of the picker library (com.bigkoo.pickerview): a dialog of framework NumberPickers.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * Up to three linked option columns: the second lists options2[first], the third
 * options3[first][second]. OK hands the three indexes to the listener.
 */
public class OptionsPickerView<T> {
    private final Context context;
    private final boolean[] cyclic;
    private final OnOptionsSelectListener listener;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private int selected1;

    public OptionsPickerView(Context context, boolean[] cyclic, OnOptionsSelectListener listener) {
        this.context = context;
        this.cyclic = cyclic;
        this.listener = listener;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    /**
     * Only the first column's start index can be set in this stub; the real picker also has
     * setSelectOptions overloads that take the second and third indexes.
     */
    public void setSelectOptions(int option1) {
        selected1 = option1;
    }

    public void show() {
        final LinearLayout layout = new LinearLayout(context);
        final NumberPicker[] pickers = new NumberPicker[3];
        for (int i = 0; i < 3; i++) {
            pickers[i] = new NumberPicker(context);
            pickers[i].setWrapSelectorWheel(cyclic[i]);
            if (i == 0 || (i == 1 && options2 != null) || (i == 2 && options3 != null)) {
                layout.addView(pickers[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        fill(pickers[0], options1);
        pickers[0].setValue(Math.min(selected1, pickers[0].getMaxValue()));
        NumberPicker.OnValueChangeListener relink = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                link(pickers, picker == pickers[0]);
            }
        };
        pickers[0].setOnValueChangedListener(relink);
        pickers[1].setOnValueChangedListener(relink);
        link(pickers, true);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options1 == null || options1.isEmpty()) return;
                        // The stub hands over its own column layout as v, while the real picker
                        // hands over the view that was given to show(View).
                        listener.onOptionsSelect(pickers[0].getValue(), pickers[1].getValue(), pickers[2].getValue(), layout);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void link(NumberPicker[] pickers, boolean fromFirst) {
        int i1 = pickers[0].getValue();
        if (fromFirst) {
            fill(pickers[1], options2 != null && i1 < options2.size() ? options2.get(i1) : null);
        }
        int i2 = pickers[1].getValue();
        List<List<T>> level3 = options3 != null && i1 < options3.size() ? options3.get(i1) : null;
        fill(pickers[2], level3 != null && i2 < level3.size() ? level3.get(i2) : null);
    }

    private static void fill(NumberPicker picker, List<?> items) {
        int size = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(1, size)];
        texts[0] = "";
        for (int i = 0; i < size; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(0);
    }
}
