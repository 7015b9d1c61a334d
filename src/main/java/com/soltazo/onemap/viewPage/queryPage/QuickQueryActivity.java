/*
 * Hosts QuickQueryFragment in its content frame and passes on the "historyIndex" extra as a
 * fragment argument. A missing extra becomes -2.
 */
package com.soltazo.onemap.viewPage.queryPage;

import android.os.Bundle;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;

public class QuickQueryActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.quick_query_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addFragment(R.id.quick_query_content_frame, QuickQueryFragment.class, new BaseActivity.FragmentInit<QuickQueryFragment>(){

            @Override
            public void beforeAdd(QuickQueryFragment fragment) {
                // Arguments are set in beforeAdd so the fragment has them before it is added.
                Bundle bundle = new Bundle();

                bundle.putInt("historyIndex", getIntent().getIntExtra("historyIndex", -2));
                fragment.setArguments(bundle);
            }
        });
    }

}
