/*
 * Checks that AboutActivity shows the version, the texts from the saved init config, and a QR code
 * generated from qrContent when that is a link. With no phone number and no link, the phone row is
 * hidden and the bundled QR image is shown instead. The first test uses the server only to save
 * the init config and log in, and stops it before the screen opens, so the screen reads only saved
 * data.
 */
package com.soltazo.onemap.viewPage.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;
import com.soltazo.onemap.bean.config.ConfigBean;
import com.soltazo.onemap.util.GeDataCenterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import onemapsrv.StandInServer;

/** J10: version, the init config's texts, and a QR code of qrContent when it is a link. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private AboutActivity open() {
        return Robolectric.setupActivity(AboutActivity.class);
    }

    private static String text(AboutActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionConfigTextsAndQrCodeOfTheLink() throws Exception {
        StandInServer server = TestBackend.start();
        try {
            TestBackend.saveInitConfig(ctx);
            TestBackend.login(ctx, "zhangwei", "Plan2024");
        } finally {
            // The server is stopped before the screen opens, so every value below comes from what
            // was saved.
            TestBackend.stop(server);
        }
        AboutActivity act = open();

        assertEquals("关于我们", act.getTitle().toString());
        assertEquals("版本 2.6.2（19）", text(act, R.id.about_version));
        assertEquals("版权所有", text(act, R.id.tv_copyright_label));
        assertEquals("© 2024 市自然资源和规划局", text(act, R.id.tv_copyright));
        assertEquals("技术支持电话", text(act, R.id.tv_tel_label));
        assertEquals("0550-3210000", text(act, R.id.tv_tel));
        assertEquals("市规划信息中心", text(act, R.id.tv_unit));
        Bitmap qr = ((BitmapDrawable) ((ImageView) act.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        // The bitmap's pixels are read into an ARGB array, which ZXing can decode.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The decoded text must be the apk link under the server's base URL, so the code was drawn
        // from the config's link.
        assertEquals(server.baseUrl() + "/onemapsrv/apk/onemap-2.6.3.apk", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }

    @Test
    public void withoutTelOrLinkTheTelRowHidesAndTheBundledCodeShows() {
        // The tel and qrContent values are empty, which is the case this test covers.
        GeDataCenterUtil.saveConfig(ctx, new ConfigBean("版权所有", "某规划局", "", "", "某信息中心", ""));
        AboutActivity act = open();
        assertEquals(View.GONE, act.findViewById(R.id.tv_tel).getVisibility());
        // The shown drawable must come from the bundled app_qrcode resource, not from a generated
        // bitmap.
        assertEquals(R.drawable.app_qrcode, shadowOf(((ImageView) act.findViewById(R.id.iv_qr)).getDrawable()).getCreatedFromResId());
    }
}
