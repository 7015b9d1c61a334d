package butterknife.internal;

/**
 * Test support: ButterKnife lets one bound click through and re-enables clicks from a runnable it
 * posts to the main looper. When a test ends before that runnable runs, Robolectric drops it and
 * every later bound click in the same JVM is ignored; tests that click call this first.
 */
public final class DebouncingReset {
    private DebouncingReset() {
    }

    public static void enable() {
        DebouncingOnClickListener.enabled = true;
    }
}
