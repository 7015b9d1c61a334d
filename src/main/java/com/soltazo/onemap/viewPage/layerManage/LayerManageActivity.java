package com.soltazo.onemap.viewPage.layerManage;

import android.os.Bundle;

import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;

public class LayerManageActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.layer_manage_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.act_title_layer_manage);

        // The key must reach the fragment before its onCreate hands it to the two tabs.
        addFragment(R.id.layer_manage_content_frame, LayerManageFragment.class, new BaseActivity.FragmentInit<LayerManageFragment>() {
            @Override
            public void beforeAdd(LayerManageFragment target) {
                target.setLayerKey(getIntent().getStringExtra("layerKey"));
            }
        });
    }

    @OnClick(R.id.layer_manage_act_root)
    public void onClick() {
        finish();
    }
}
