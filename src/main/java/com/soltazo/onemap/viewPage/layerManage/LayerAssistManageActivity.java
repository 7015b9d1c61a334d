/*
 * Screen for managing assist layers: it adds a LayerAssistManageFragment, handing it the layerKey
 * extra first, and closes when the root view is tapped.
 */
package com.soltazo.onemap.viewPage.layerManage;

import android.os.Bundle;

import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;

public class LayerAssistManageActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.layer_assist_manage_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.act_title_layer_assist_manage);

        // The key has to be set before the fragment's onCreate, which copies it into the
        // recent-layers child; an absent or empty extra leaves "default".
        addFragment(R.id.layer_assist_manage_content_frame, LayerAssistManageFragment.class, new BaseActivity.FragmentInit<LayerAssistManageFragment>() {
            @Override
            public void beforeAdd(LayerAssistManageFragment target) {
                target.setLayerKey(getIntent().getStringExtra("layerKey"));
            }
        });
    }

    @OnClick(R.id.recent_layer_act_root)
    public void onClick() {
        finish();
    }
}
