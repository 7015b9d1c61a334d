/*
 * Tests PhotoSelectorView's photo grid and GeoneCarousel under Robolectric. The selector sits in a
 * FrameLayout root that is also given to it as its parent view, so every popover and previewer it
 * shows is added as the root's last child. The tests find those overlays there, tap their buttons
 * by string resource, and feed camera and gallery results back through the activity's shadow. The
 * carousel tests advance the main looper's clock to check auto-advance, indicator dots,
 * wrap-around and pausing while detached.
 */
package com.mitatro.onemap.commonkit.ui.imgSelector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.mitatro.onemap.commonkit.R;
import com.mitatro.onemap.commonkit.ui.GeoneCarousel;
import com.mitatro.onemap.commonkit.ui.PopoverSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorViewTest {
    private AppCompatActivity activity;
    private FrameLayout root;
    private PhotoSelectorView selector;
    private GridView grid;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        root = new FrameLayout(activity);
        selector = new PhotoSelectorView(activity);
        root.addView(selector);
        activity.setContentView(root);
        // The selector adds its popovers to this root, and tapButton depends on that to find them
        // as the root's last child.
        selector.setParentView(root);
        grid = selector.findViewById(R.id.gv_photo);
    }

    /**
     * The 20×10 ARGB PNG gives the camera and gallery results a decodable image. Missing parent
     * directories are created first.
     */
    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void tapCell(int position) {
        // The item click passes a null view, with both position and id set to the cell index.
        grid.performItemClick(null, position, position);
    }

    /** Taps the popover button with the given text, then lets the popover's fade-out finish. */
    private void tapButton(int textRes) {
        // Fails unless the root's last child is a PopoverSelector. Only buttons whose
        // selector_title text equals the resource string are clicked. Idling for one second lets
        // the fade-out remove the popover, leaving the root with only the selector.
        View top = root.getChildAt(root.getChildCount() - 1);
        assertTrue(top instanceof PopoverSelector);
        ViewGroup items = top.findViewById(R.id.popover_selector_item_layout);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView button = items.getChildAt(i).findViewById(R.id.selector_title);
            if (activity.getString(textRes).contentEquals(button.getText())) button.performClick();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void capturedAndPickedPhotosAreShownPreviewedAndRemoved() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // With no photos yet, cell 0 opens the capture popover. The capture intent's EXTRA_OUTPUT
        // must be the popover's own Uri.
        tapCell(0);
        tapButton(R.string.label_capture_popover_capture);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(selector.capturePopover.getUri(), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(1, root.getChildCount()); // popover gone after its fade-out
        // The PNG is written to the popover's file before RESULT_OK arrives with null data, so the
        // selector reads the file it asked the camera to fill.
        writePng(selector.capturePopover.getFile());
        shadow.receiveResult(capture, Activity.RESULT_OK, null);

        // Cell 1 now opens the popover again. The gallery pick returns the image through the
        // result intent's data Uri.
        tapCell(1);
        tapButton(R.string.label_capture_popover_photo);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        writePng(picked);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(2, selector.getBitmaps().size());
        // Two photos give three grid cells, so the grid shows one cell beyond the photos.
        assertEquals(3, grid.getAdapter().getCount());

        // Tapping an existing photo offers a large view and remove. The large view adds a
        // QuickImagePreviewer to the root; clicking it and idling one second removes it again.
        tapCell(0);
        tapButton(R.string.label_capture_selector_large);
        View preview = root.getChildAt(root.getChildCount() - 1);
        assertTrue(preview instanceof QuickImagePreviewer);
        preview.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, root.getChildCount());

        tapCell(0);
        tapButton(R.string.label_capture_selector_remove);
        assertEquals(1, selector.getBitmaps().size());

        // The earlier pick intent is delivered again after each tap. Each tap lands on the cell
        // after the photos: positions 1, then 2.
        for (int i = 1; i <= 2; i++) {
            tapCell(i);
            tapButton(R.string.label_capture_popover_photo);
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        assertEquals(3, selector.getBitmaps().size());
        // With three photos, tapping cell 3 shows the msg_capture_limit toast and adds no popover,
        // so the root keeps its single child.
        tapCell(3);
        assertEquals(activity.getString(R.string.msg_capture_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(1, root.getChildCount());
    }

    @Test
    public void carouselShowsADotPerImageAndAutoAdvances() {
        GeoneCarousel carousel = new GeoneCarousel(activity);
        activity.setContentView(carousel);
        carousel.setAutoPlay(true);
        // Three images give three items and three dots, with only the current dot enabled.
        carousel.setImageList(new Integer[]{R.drawable.icon_capture, R.drawable.icon_capture, R.drawable.icon_capture});
        ViewGroup dots = carousel.findViewById(R.id.geone_carousel_indicator_layout);
        assertEquals(3, carousel.getItemCounts());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled());
        // After 2100 ms the carousel has moved to index 1. After 6100 ms in all it has wrapped
        // from the last image back to index 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, carousel.getCurrentIndex());
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0, carousel.getCurrentIndex());
    }

    @Test
    public void carouselRefreshKeepsOneDotPerImageAndPausesWhileDetached() {
        GeoneCarousel carousel = new GeoneCarousel(activity);
        activity.setContentView(carousel);
        carousel.setAutoPlay(true);
        Integer[] three = {R.drawable.icon_capture, R.drawable.icon_capture, R.drawable.icon_capture};
        carousel.setImageList(three);
        ViewGroup dots = carousel.findViewById(R.id.geone_carousel_indicator_layout);
        // Swapping the content view detaches the carousel. For 2100 ms it stays at index 0; once
        // reattached, it advances to 1.
        activity.setContentView(root);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(0, carousel.getCurrentIndex()); // no advance while detached
        activity.setContentView(carousel);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, carousel.getCurrentIndex());
        // Setting the same list again still leaves exactly three dots and keeps the current dot at
        // index 1.
        carousel.setImageList(three);
        assertEquals(3, dots.getChildCount());
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
        // An empty list removes every dot. Running the clock afterwards must not fail on the
        // pending advance.
        carousel.setImageList(new Integer[0]);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(0, dots.getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy shadow decodes any bytes
    public void dataThatIsNoImageAddsNoPhoto() throws Exception {
        // The file holds plain text, not image data.
        File text = new File(activity.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        // Called directly, BitmapTask.doInBackground returns null for undecodable data. The same
        // file delivered as a gallery result then adds no photo.
        assertNull(new PhotoSelectorView.BitmapTask(selector).doInBackground(Uri.fromFile(text).toString(), "id"));
        tapCell(0);
        tapButton(R.string.label_capture_popover_photo);
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(text)));
        assertEquals(0, selector.getBitmaps().size());
    }
}
