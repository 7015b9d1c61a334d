/*
 * Exercises the custom-setting screen without a server. Clicking the home-first switch writes the
 * flag through GeDataCenterUtil and shows a notice, and a second click clears it. The clear-cache
 * button deletes a file planted under the cache directory and reports the freed size.
 */
package com.soltazo.onemap.viewPage.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mitatro.onemap.commonkit.ui.form.FormSwitchInputView;
import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.util.GeDataCenterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** J09: the home-first switch is saved; clear cache empties the cache and reports its size. */
@RunWith(RobolectricTestRunner.class)
public class CustomSettingActivityTest {
    @Test
    public void homeFirstSwitchIsSavedAndClearCacheReportsTheFreedSize() throws Exception {
        CustomSettingActivity act = Robolectric.setupActivity(CustomSettingActivity.class);
        Context ctx = act.getApplicationContext();
        FormSwitchInputView homeFirst = act.findViewById(R.id.input_home_first);
        assertFalse(homeFirst.isChecked());

        // Each click flips the stored flag; the notice toast is only checked after switching it
        // on.
        homeFirst.performClick();
        assertTrue(GeDataCenterUtil.getHomeFirstFlag(ctx));
        assertEquals("默认启动配置已修改，下次登录时生效", ShadowToast.getTextOfLatestToast());
        homeFirst.performClick();
        assertFalse(GeDataCenterUtil.getHomeFirstFlag(ctx));

        // The file sits in a subdirectory, so clearing must reach nested files, not just the top
        // level.
        File cached = new File(ctx.getCacheDir(), "tiles/1.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536]);
        }
        TestBackend.click(act.findViewById(R.id.btn_clear_cache));
        assertFalse(cached.exists());
        // 1536 bytes / 1024 = 1.5, shown with two decimals as 1.50KB.
        assertEquals("已清理缓存1.50KB", ShadowToast.getTextOfLatestToast());
    }
}
