/*
 * Robolectric tests, run with native graphics so that rendered bitmaps hold real pixels. Each test
 * starts a PDF link through CommonWebActivity.startAct from a bare AppCompatActivity host, builds
 * the PdfActivity from the captured intent, and checks what it shows. One test uses a document
 * served by TestBackend's StandInServer and the other a missing one.
 */
package com.soltazo.onemap.viewPage.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltazo.onemap.R;
import com.soltazo.onemap.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import onemapsrv.StandInServer;

/** J42: a .pdf link opens the PDF viewer, which shows the server's document as pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test starts its own server here and stops
     * it in tearDown.
     */
    private final StandInServer server = TestBackend.start();

    @After
    public void tearDown() {
        TestBackend.stop(server);
    }

    private PdfActivity open(String url) {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // With the pdf type, startAct starts PdfActivity rather than a web screen. Robolectric
        // does not launch started activities itself, so the captured intent is checked and then
        // built by hand.
        CommonWebActivity.startAct(host, "操作手册", url, "pdf");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PdfActivity.class, started).setup().get();
    }

    @Test
    public void documentFromTheServerIsShownAsPages() {
        PdfActivity act = open(server.baseUrl() + "/files/manual.pdf");
        assertEquals("操作手册", act.getTitle().toString());
        LinearLayout pages = act.findViewById(R.id.pdf_pages_layout);
        // The document loads asynchronously, so the test waits until a page view has been added.
        TestBackend.waitFor(() -> pages.getChildCount() > 0);
        assertEquals(1, pages.getChildCount());
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        // Each page is scaled to the screen width. For the 300 x 200 pt page, the height is then
        // 2/3 of the width within 1 px of rounding; for example, 480 px wide gives 320.
        assertEquals(act.getResources().getDisplayMetrics().widthPixels, page.getWidth());
        // 300 x 200 pt page, white with dark text near its top left
        assertEquals(page.getWidth() * 2 / 3, page.getHeight(), 1);
        // The check is made 2 px inside the bottom-right corner, which must be white background.
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() - 2, page.getHeight() - 2));
        boolean ink = false;
        // Scans the top third and left half row by row, stopping at the first pixel whose red
        // channel is below 128.
        for (int y = 0; y < page.getHeight() / 3 && !ink; y++) {
            for (int x = 0; x < page.getWidth() / 2 && !ink; x++) ink = Color.red(page.getPixel(x, y)) < 128;
        }
        assertTrue(ink);
    }

    @Test
    public void missingDocumentShowsTheFailure() {
        PdfActivity act = open(server.baseUrl() + "/files/none.pdf");
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failure toast carries the server's 404 status, and no page view is added.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("文档加载失败：404"));
        assertEquals(0, ((LinearLayout) act.findViewById(R.id.pdf_pages_layout)).getChildCount());
    }
}
