/*
 * Screen that shows the layer download list: it sets its layout and title, then places a
 * LayerDownloadFragment into the content frame when it is created.
 */
package com.soltazo.onemap.viewPage.layerDownload;

import android.os.Bundle;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;

public class LayerDownloadActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.layer_download_act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.act_title_layer_download);

        addFragment(R.id.layer_download_content_frame, LayerDownloadFragment.class);
    }
}
