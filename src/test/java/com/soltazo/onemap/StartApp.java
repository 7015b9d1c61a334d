/*
 * Runs the app's start-up as a Robolectric test, driven from main through JUnitCore. Run prints
 * the application class, package and version, then points the app at a server through TestBackend.
 * It launches the launcher activity and follows the activities each finishing screen starts. It
 * prints the visible texts and saves the decor view as a PNG, then restores the app's addresses
 * through TestBackend.stop.
 */
package com.soltazo.onemap;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.soltazo.onemap.base.OneMapBaseApplication;

import onemapsrv.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: `mvn -B -q test-compile exec:exec`.
 * Starts the stand-in server, points the app's settings at it, launches the manifest's launcher
 * activity, runs the main looper, then prints the screen reached and saves its picture as
 * target/start-screen.png. Not named *Test, so surefire leaves it alone.
 */
public class StartApp {

    public static void main(String[] args) {
        // Running Run through JUnitCore applies the Robolectric runner and its sandbox, which a
        // plain main call would not get.
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the run had no failures.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The native graphics mode makes drawing the decor view into a Bitmap produce real pixels for
     * the PNG.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // "(created)" means OneMapBaseApplication's static application is this same instance.
            System.out.println("Application: " + app.getClass().getName()
                    + (OneMapBaseApplication.getApplication() == app ? " (created)" : " (not created)"));
            System.out.println("Package: " + app.getPackageName());
            System.out.println("Version: " + SystemUtil.getVersionName(app) + " (" + SystemUtil.getVersionCode(app) + ")");

            // TestBackend.start saves the app's configured addresses before redirecting them, and
            // TestBackend.stop restores them.
            StandInServer server = TestBackend.start();
            System.out.println("Stand-in server: " + server.baseUrl());

            // The launcher intent comes from the manifest, and its component class is loaded by
            // name.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            TestBackend.settle(2000);
            // Follows the screens the app opens by itself (e.g. the splash routing on).
            Intent next;
            // The loop goes on only while the current activity is finishing and has recorded a
            // started activity. Each next activity gets one second of looper time. It stops at the
            // first activity that stays open or starts nothing.
            while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                TestBackend.settle(1000);
            }

            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(root);
            File png = new File("target/start-screen.png");
            // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if
            // either dimension is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
            TestBackend.stop(server);
        }

        private static void printTexts(View view) {
            // Subtrees that are not shown are skipped whole. Any TextView with non-empty text is
            // printed, including subclasses such as buttons.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
