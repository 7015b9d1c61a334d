/*
 * A list screen for choosing SelectorItem entries, started by FormListSelectorInputView. Items,
 * pre-selected keys, mode and count limits arrive as intent extras. Selection state lives in
 * SelectorAdapter. In direct mode a tap checks the row and finishes at once; otherwise taps toggle
 * rows and the submit menu item finishes. finishWithResult checks the lowBound/upBound count
 * limits before returning the chosen items and the adapter's raw value.
 */
package com.soltazo.onemap.utilPage.form;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.bean.SelectorItem;
import com.soltazo.onemap.utilPage.adapter.SelectorAdapter;
import com.mitatro.onemap.commonkit.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectorActivity extends BaseActivity {
    @BindView(R.id.selector_list_view)
    ListView mSelectorList;

    public static final int SelectorRequestCode = 50001;

    public static final String TITLE = "title";
    public static final String LIST = "list";
    public static final String VALUE = "value";
    /**
     * RESULT carries the chosen SelectorItem array; RAW_RESULT carries adapter.getRawValue(),
     * which the form view reads as an array of keys.
     */
    public static final String RESULT = "result";

    public static final String IS_MULTI = "multi";
    public static final String IS_DIRECT = "direct";

    public static final String LOW_BOUND = "lowbound";
    public static final String UP_BOUND = "upbound";
    public static final String RAW_RESULT = "rawresult";

    SelectorAdapter adapter;
    boolean isMulti = false;
    boolean isDirect = false;

    int lowBound = 0;
    int upBound = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.selector_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(TITLE);

        isMulti = getIntent().getBooleanExtra(IS_MULTI, false);
        // Direct mode defaults to true when the extra is absent, unlike the field's initializer.
        isDirect = getIntent().getBooleanExtra(IS_DIRECT, true);
        lowBound = getIntent().getIntExtra(LOW_BOUND, 0);
        upBound = getIntent().getIntExtra(UP_BOUND, -1);

        // Multi-select needs a separate submit step, so direct mode is forced off; this also
        // decides whether the submit item is shown.
        if (isMulti){
            isDirect = false;
        }

        SelectorItem[] list = (SelectorItem[])getIntent().getSerializableExtra(LIST);
        Object[] selected = (Object[]) getIntent().getSerializableExtra(VALUE);

        List<Object> selectedKeys = new ArrayList<>();
        // In single mode only the first key is pre-checked, e.g. VALUE [3,5] checks only 3.
        if (selected != null && selected.length > 0){
            if (isMulti) {
                selectedKeys.addAll(Arrays.asList(selected));
            }else {
                selectedKeys.add(selected[0]);
            }
        }

        setToolbarTitle(title);
        adapter = new SelectorAdapter(this);
        mSelectorList.setAdapter(adapter);
        // The list may be null when the caller supplied no data.
        adapter.update(list, selectedKeys);

        mSelectorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isDirect){
                    adapter.check(position);
                    finishWithResult();
                }else {
                    adapter.toggle(position, isMulti);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The submit item appears only when taps do not finish the screen themselves.
        if (!isDirect) {
            getMenuInflater().inflate(R.menu.submit, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tool_bar_submit:
                finishWithResult();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Example: with lowBound 1 and upBound 3, zero chosen items show the low-bound toast and four
     * show the up-bound toast; either way the screen stays open. An upBound of 0 or below imposes
     * no maximum.
     */
    public void finishWithResult(){
        SelectorItem[] list = adapter.getValue();
        // A null selection counts as zero items.
        int count = list == null ? 0 : list.length;
        if (count < lowBound) {
            ToastUtil.show(this, getString(R.string.msg_seletor_low_bound, lowBound));
            return;
        }

        if (upBound > 0 && count > upBound){
            ToastUtil.show(this, getString(R.string.msg_seletor_up_bound, upBound));
            return;
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra(RESULT,list);
        resultIntent.putExtra(RAW_RESULT,adapter.getRawValue());

        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
