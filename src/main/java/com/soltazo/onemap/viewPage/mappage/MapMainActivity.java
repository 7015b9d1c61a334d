/*
 * Map screen that adds a mobile inspection entry to the drawer menu it inherits from
 * OneMapMapMainActivity. The entry is shown only when the "inspect" module has a URL. Drawer
 * clicks go to the parent first, and only clicks the parent leaves unhandled reach the inspection
 * case, which opens InspectActivity.
 */
package com.soltazo.onemap.viewPage.mappage;

import android.content.Intent;
import android.view.View;

import com.soltazo.onemap.R;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.soltazo.onemap.util.LogUtil;
import com.soltazo.onemap.utilPage.SysMenuButton;
import com.soltazo.onemap.viewPage.inspect.InspectActivity;

public class MapMainActivity extends OneMapMapMainActivity{
    SysMenuButton inspectButton;

    @Override
    protected void initMenuButtons() {
        super.initMenuButtons();

        inspectButton = findViewById(R.id.menu_inspect);
        if (GeDataCenterUtil.getModuleUrl(this, "inspect") != null) {
            inspectButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onDrawerMenuClick(View v) {
        // Returns true when either the parent or this class handled the click, and false for any
        // other view id.
        boolean hasProcessed = super.onDrawerMenuClick(v);

        // 如果还未处理，继续
        if (hasProcessed) return true;
        switch (v.getId()) {
            case R.id.menu_inspect:
                LogUtil.info(this, "移动巡查");

                Intent intent = new Intent(this, InspectActivity.class);
                startActivity(intent);

                break;
            default:
                return false;
        }
        return true;
    }
}
