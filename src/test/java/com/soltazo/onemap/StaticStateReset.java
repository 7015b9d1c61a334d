package com.soltazo.onemap;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test support, run by Robolectric before every test: clears static state that libraries keep
 * across tests in one JVM. ButterKnife lets one bound click through and re-enables clicks from a
 * runnable posted to the main looper, which Robolectric drops when a test ends first; the support
 * FileProvider caches each authority's roots, which point into the previous test's data directory.
 */
public class StaticStateReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            Field cache = Class.forName("android.support.v4.content.FileProvider").getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
