/*
 * Tests GeMeasureManager alone on a bare AppCompatActivity, with a OneMapView laid out at 400 ×
 * 400 px over a 0.01° square at the origin, so 40000 px make one degree. Taps go straight to the
 * view, results are read from the callout's content view, and its undo, reset and copy buttons are
 * clicked by id with the main looper idled after each. No server is involved.
 */
package com.soltazo.onemap.viewPage.mappage.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.soltazo.onemap.R;
import com.soltazo.onemap.config.Config;
import com.soltazo.onemap.utilPage.OneMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21: measuring by taps on the stand-in map, with the callout's undo, reset and copy. */
@RunWith(RobolectricTestRunner.class)
public class GeMeasureManagerTest {
    private AppCompatActivity activity;
    private OneMapView map;
    private GeMeasureManager measure;

    @Before
    public void setUp() {
        Config.CommonLogUrl = "http://127.0.0.1:9/log/write";
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        map = new OneMapView(activity);
        map.addLayer(new ArcGISLocalTiledLayer("file:///offline/base.tpk"));
        // Runs the main-looper work queued by building the activity and adding the layer before
        // the view is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 400 × 400 measure and layout give the view the size that the extent set below
        // is spread over.
        map.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 400, 400);
        // CGCS2000 degrees at the equator: 400 px span 0.01°, map y = (400 - view y) / 40000
        map.setExtent(new Envelope(0, 0, 0.01, 0.01));
        measure = new GeMeasureManager(activity, map);
    }

    /**
     * DOWN then UP 10 ms later on one pixel, read by the map as a single tap.
     */
    private void tap(float x, float y) {
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Fails unless the callout is showing, then returns its text.
     */
    private String callout() {
        assertTrue(map.getCallout().isShowing());
        return ((TextView) map.findViewById(R.id.contentView)).getText().toString();
    }

    private void click(int id) {
        map.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps at x 0 and 100 on the bottom edge lie 0.0025° apart; a tap at x 400 adds 0.0075°,
     * making 0.01° ≈ 1113.19 m, shown as 1.11公里. Undo drops that point and the length is back to
     * 278.30米.
     */
    @Test
    public void lengthInMetresThenKilometresWithUndoAndReset() {
        measure.startMeasureLine();
        tap(0, 400);
        tap(100, 400);
        // 0.0025° of the equator
        assertEquals("278.30米", callout());
        tap(400, 400);
        assertEquals("1.11公里", callout());

        click(R.id.undoBtn);
        assertEquals("278.30米", callout());

        // Reset first asks for confirmation; the callout hides only after the positive button.
        click(R.id.resetBtn);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(map.getCallout().isShowing());
        // drawing goes on after a reset
        tap(0, 400);
        // From y 400 to 300 is 0.0025° of latitude, about 110574 m per degree at the equator,
        // hence 276.44米, shorter than the 278.30 of the same span along the equator.
        tap(0, 300);
        assertEquals("276.44米", callout());
    }

    @Test
    public void areaInMu() {
        measure.startMeasurePolygon();
        tap(0, 400);
        tap(400, 400);
        tap(400, 0);
        tap(0, 0);
        // a 0.01° cell at the equator holds about 1.2309 km², i.e. 1846 mu (666.667 m² each)
        String text = callout();
        assertTrue(text, text.endsWith("亩"));
        assertEquals(1846.4, Double.parseDouble(text.substring(0, text.length() - 1)), 0.5);
    }

    @Test
    public void pointCoordinatesAreShownAndCopied() {
        measure.startMeasurePoint();
        tap(100, 300);
        Point p = map.toMapPoint(100, 300);
        assertEquals("X：" + p.getX() + "\r\nY：" + p.getY(), callout());
        assertEquals(View.GONE, map.findViewById(R.id.undoBtn).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.copyBtn).getVisibility());

        click(R.id.copyBtn);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(p.getX() + "," + p.getY(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.msg_clipboard_success), ShadowToast.getTextOfLatestToast());

        // The undo view is taken before stopping, so the checks show stopMeasurePoint hides the
        // callout and makes undo visible again.
        View undo = map.findViewById(R.id.undoBtn);
        measure.stopMeasurePoint();
        assertFalse(map.getCallout().isShowing());
        assertEquals(View.VISIBLE, undo.getVisibility());
    }
}
