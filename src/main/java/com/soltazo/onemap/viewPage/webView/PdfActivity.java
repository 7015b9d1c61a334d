/*
 * Downloads the PDF named by the intent's url extra and shows its pages as images stacked in
 * pagesLayout. onCreate sets the title from the title extra or a default string, clears the window
 * background if transparent is true, and initialises PDFBox before loadPdf is called. loadPdf
 * sends message 1 to the main handler and fetches the file with OkHttp off the main thread. The
 * callback renders each page and passes either the bitmaps or an error text to showPages.
 * showPages moves to the UI thread, sends message 2, and then either shows a toast or adds the
 * pages.
 */
package com.soltazo.onemap.viewPage.webView;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseActivity;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.ToastUtil;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * PDF viewer for links CommonWebActivity routes here (extension "pdf"; extras title, url,
 * transparent): downloads the document and shows its pages, rendered to the screen width.
 */
public class PdfActivity extends BaseActivity {

    LinearLayout pagesLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.pdf_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setPageTitle(StringUtil.isEmpty(title) ? getString(R.string.act_title_pdf) : title);
        if (getIntent().getBooleanExtra("transparent", false)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        pagesLayout = findViewById(R.id.pdf_pages_layout);
        // Must run before PDDocument.load, which needs PDFBox's Android resources.
        PDFBoxResourceLoader.init(getApplicationContext());
        loadPdf(getIntent().getStringExtra("url"));
    }

    void loadPdf(String url) {
        getMainHandler().sendEmptyMessage(1);
        // The screen width is read here on the calling thread, and the callback keeps it as a
        // final value.
        final int width = getResources().getDisplayMetrics().widthPixels;
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showPages(null, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<Bitmap> pages = new ArrayList<>();
                try {
                    if (!response.isSuccessful()) {
                        // The error text is the HTTP status and message, for example "404 Not
                        // Found".
                        showPages(null, response.code() + " " + response.message());
                        return;
                    }
                    // Rendering runs here, off the main thread.
                    PDDocument document = PDDocument.load(response.body().bytes());
                    try {
                        PDFRenderer renderer = new PDFRenderer(document);
                        for (int i = 0; i < document.getNumberOfPages(); i++) {
                            float pageWidth = document.getPage(i).getMediaBox().getWidth();
                            // At scale 1, renderImage gives one pixel per point. So a 612-point
                            // page on a 1080-pixel screen renders at scale 1080/612 ≈ 1.76, which
                            // gives a bitmap 1080 pixels wide.
                            pages.add(renderer.renderImage(i, width / pageWidth));
                        }
                    } finally {
                        // The inner finally closes the document even if rendering a page throws.
                        document.close();
                    }
                    showPages(pages, null);
                } catch (Exception e) {
                    // Parse and render exceptions land here, as does a missing body. The message
                    // passed on can be null.
                    showPages(null, e.getMessage());
                } finally {
                    // Closes the response on every path through onResponse, including the early
                    // return for an error status.
                    response.close();
                }
            }
        });
    }

    void showPages(final List<Bitmap> pages, final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sent before the branch, so it goes out for both success and failure.
                getMainHandler().sendEmptyMessage(2);
                if (pages == null) {
                    ToastUtil.show(PdfActivity.this, getString(R.string.msg_pdf_fail, error));
                    return;
                }
                // Views are appended and never removed, so calling loadPdf twice would stack both
                // documents.
                for (Bitmap page : pages) {
                    ImageView view = new ImageView(PdfActivity.this);
                    // With a MATCH_PARENT width and a WRAP_CONTENT height, this lets each view's
                    // height follow its bitmap's aspect ratio.
                    view.setAdjustViewBounds(true);
                    view.setImageBitmap(page);
                    pagesLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        });
    }
}
