/*
 * A clickable form field that lets the user pick one or more SelectorItem key/value entries from a
 * list. When the field is clicked, SelectorActivity is started with the list, the current keys and
 * the mode and count limits. On RESULT_OK the returned key array goes into setValue(Object[]).
 * selectedKeys is the view's state, and the field shows the matching values joined by commas.
 * setValue(String) maps shown values back to keys.
 */
package com.soltazo.onemap.utilPage.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.soltazo.onemap.bean.SelectorItem;
import com.mitatro.onemap.commonkit.ui.form.FormBaseSelectorInputView;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.launcher.ActivityLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormListSelectorInputView extends FormBaseSelectorInputView {

    /**
     * Items offered for selection; while it is null or empty, both setValue methods clear the
     * field.
     */
    SelectorItem[] dataSource;
    /**
     * Keys of the chosen items, sent to SelectorActivity so it can pre-check them; null when
     * nothing is chosen.
     */
    Object[] selectedKeys;
    /**
     * Stays null when the context is not an Activity, and then clicks do nothing.
     */
    ActivityLauncher launcher;

    public FormListSelectorInputView(Context context) {
        super(context);
    }

    public FormListSelectorInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormListSelectorInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Request code handed to the launcher; initSelector replaces this default.
     */
    int requestCode = 9999;
    boolean isMulti = false;

    /**
     * Minimum and maximum number of chosen items, checked by SelectorActivity; an upBound of zero
     * or below means no maximum.
     */
    int lowBound = 0;
    int upBound = -1;

    /**
     * When true, one tap in the list finishes the selector at once; SelectorActivity turns this
     * off in multi mode.
     */
    boolean isDirect = true;

    @Override
    public void init(AttributeSet attrs) {
        super.init(attrs);
        if (getContext() instanceof Activity) {
            launcher = ActivityLauncher.init(((Activity) getContext()));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (launcher != null) {
                    Intent intent = new Intent(getContext(), SelectorActivity.class);
                    // The placeholder text also serves as the selector screen's title.
                    intent.putExtra(SelectorActivity.TITLE, placeholder);
                    intent.putExtra(SelectorActivity.LIST, dataSource);
                    intent.putExtra(SelectorActivity.VALUE, selectedKeys);
                    intent.putExtra(SelectorActivity.IS_MULTI, isMulti);
                    // Extras are read at click time, so setter calls take effect on the next
                    // click.
                    intent.putExtra(SelectorActivity.IS_DIRECT, isDirect);
                    intent.putExtra(SelectorActivity.LOW_BOUND, lowBound);
                    intent.putExtra(SelectorActivity.UP_BOUND, upBound);
                    launcher.startActivityForResult(intent, new ActivityLauncher.Callback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK){
                                // RAW_RESULT is treated as an array of keys and mapped back to
                                // display values by setValue(Object[]).
                                setValue(((Object[])data.getSerializableExtra(SelectorActivity.RAW_RESULT)));
                            }
                        }
                    }, requestCode);
                }
            }
        });
    }

    /**
     * setDataSource also clears any current selection.
     */
    public void initSelector(SelectorItem[] dataSource, int requestCode){
       this.setDataSource(dataSource);
       this.requestCode = requestCode;
    }

    /**
     * Each plain string becomes an item whose key and value are that string, e.g. {"A","B"} gives
     * (A,A),(B,B); null or empty input yields a null list and an empty field.
     */
    public void initSelector(String[] dataSource, int requestCode){
        SelectorItem[] list = null;
        if (dataSource != null && dataSource.length > 0){
            list = new SelectorItem[dataSource.length];
            for (int i = 0 ; i < dataSource.length; i++){
                list[i] = new SelectorItem(dataSource[i], dataSource[i]);
            }
        }
        this.initSelector(list, requestCode);
    }

    public void setDataSource(SelectorItem[] dataSource) {
        this.dataSource = dataSource;
        // A new list may not hold the old keys, so the selection is reset.
        this.setValue("");
    }

    public void setValue(String displayValue){
        // map the comma-separated display values back to their keys
        if (StringUtil.isEmpty(displayValue) || dataSource == null || dataSource.length <= 0){
            selectedKeys = null;
            this.setContent("");
        }else {
            // A string of only commas, such as ",", splits to zero elements and takes the clearing
            // branch.
            String[] values = displayValue.split(",");
            if (values.length > 0){
                List<String> valueList = Arrays.asList(values);
                List<Object> keyList = new ArrayList<>();
                for (SelectorItem s : this.dataSource) {
                    if (valueList.contains(s.getValue())){
                        keyList.add(s.getKey());
                    }
                }
                // Keys follow dataSource order, not text order: with items (1,Red),(2,Blue), the
                // text "Blue,Red" gives keys [1,2] and is shown unchanged; unknown values add no
                // key but still appear.
                selectedKeys = keyList.toArray(new Object[0]);
                this.setContent(displayValue);
            }else {
                selectedKeys = null;
                this.setContent("");
            }
        }
     }

    /**
     * With items (1,Red),(2,Blue), keys [2,1] show "Red,Blue" in list order; keys missing from the
     * list stay in selectedKeys but show nothing.
     */
    public void setValue (Object[] selected){
        if (this.dataSource == null || selected == null){
            selectedKeys = null;
            this.setContent("");
        }else {
            selectedKeys = selected;
            List<Object> keyList = Arrays.asList(selected);
            String valueString = "";
            for (SelectorItem s : this.dataSource) {
                if (keyList.contains(s.getKey())){
                    valueString += s.getValue()+",";
                }
            }
            if (valueString.length() > 0){
                // Drops the trailing comma; if no key matched, the string stays empty.
                valueString = valueString.substring(0, valueString.length()-1);
            }
            this.setContent(valueString);
        }
    }

    public void setIsMulti(boolean multi) {
        isMulti = multi;
    }

    public void setLowBound(int lowBound) {
        this.lowBound = lowBound;
    }

    public void setUpBound(int upBound) {
        this.upBound = upBound;
    }

    public void setIsDirect(boolean direct) {
        isDirect = direct;
    }
}
