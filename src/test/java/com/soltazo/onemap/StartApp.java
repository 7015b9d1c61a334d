package com.soltazo.onemap;

import android.app.Application;

import com.mitatro.onemap.commonkit.util.SystemUtil;
import com.soltazo.onemap.base.OneMapBaseApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here: `mvn -B -q test-compile exec:exec`.
 * Robolectric creates the manifest's Application; this prints what was started.
 * Not named *Test, so surefire leaves it alone.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName()
                    + (OneMapBaseApplication.getApplication() == app ? " (created)" : " (not created)"));
            System.out.println("Package: " + app.getPackageName());
            System.out.println("Version: " + SystemUtil.getVersionName(app) + " (" + SystemUtil.getVersionCode(app) + ")");
        }
    }
}
