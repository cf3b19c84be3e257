/*
 * Base for the Robolectric tests. Each test gets the test Application, starts the launcher
 * activity named in the manifest, and polls conditions while both the emulated main looper and
 * real worker threads make progress. Glide is reset after every test.
 */
package com.eltaria.screen.incoming;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app started as its launcher starts it, waiting on Glide's threads,
 * and Glide's reset, since it outlives each test's Application. The theme server stand-in must be
 * running (see the README).
 */
public abstract class AppTest {
    protected static final String SERVER_FILES = "stubs/themes/";

    protected final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetGlide() throws Exception {
        // Looked up by name and made accessible; if Glide has no such static method, the lookup
        // throws and every test fails in teardown.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest, so the caller's T must match it or the cast
        // fails when the result is used.
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Runs the main looper and its clock until the condition holds, for ten seconds at most.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms. idleFor runs tasks posted to the emulated clock, while sleep lets
        // real threads, such as Glide's or a download, get ahead.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checked once more so that a timeout fails here instead of letting the test go on.
        assertTrue(condition.getAsBoolean());
    }
}
