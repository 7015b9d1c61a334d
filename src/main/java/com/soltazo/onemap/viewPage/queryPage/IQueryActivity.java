/*
 * Shows the full attributes of one query result passed in the Intent under "query_data". It sets
 * the title and then adds one key/value row per attribute key, with the text of each row built by
 * QueryAttr. If the extra is missing, only the activity title is set and the list stays empty.
 */
package com.soltazo.onemap.viewPage.queryPage;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.soltazo.onemap.bean.QueryAttr;
import com.soltazo.onemap.bean.query.QueryResult;

import java.util.Iterator;
import java.util.Map;

public class IQueryActivity extends BaseActivity {

    @BindView(R.id.i_query_result_attr_layout)
    LinearLayout attrLayout;

    @BindView(R.id.i_query_act_result_title)
    TextView titleTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.i_query_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.act_title_i_query_detail);

        // "query_data" is the key IQueryResultFragment uses when it opens this screen.
        QueryResult item = (QueryResult)getIntent().getSerializableExtra("query_data");
        if(item != null) {
            titleTextView.setText(item.getQueryTitle());
            Map<String, String> attr = item.getAttribute();
            // Rows appear in the order the map's key set iterates.
            Iterator<String> iter = attr.keySet().iterator();
            while(iter.hasNext()) {
                View view = View.inflate(this, R.layout.i_query_attr_row, null);
                // Adds 10 pixels to the row's top and bottom padding on top of the layout's own
                // padding.
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + 10, view.getPaddingRight(), view.getPaddingBottom() + 10);
                TextView keyTextView = view.findViewById(R.id.i_query_attr_key_text);
                TextView valueTextView = view.findViewById(R.id.i_query_attr_value_text);
                attrLayout.addView(view);

                String key = iter.next();
                QueryAttr queryAttr = QueryAttr.generate(attr, key);
                keyTextView.setText(queryAttr.getFormatKey());
                valueTextView.setText(queryAttr.getUnitValue());
            }
        }
    }
}
