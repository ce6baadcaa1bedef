package app.alvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import androidx.recyclerview.widget.RecyclerView;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.ApiServer;
import stubserver.TestServer;

/** Test helper: runs the app's main looper, clock and network until something is true. */
final class Driver {

    private Driver() {
    }

    /**
     * The server replacement, started once; each test also gets a device id of its own, and
     * FileProvider, the snackbar queue and RxJava's hooks forget what an earlier test of the sandbox left.
     */
    static ApiServer server() {
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RxJavaPlugins.reset();
        ApiServer server = TestServer.get();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + UUID.randomUUID());
        return server;
    }

    /** Fails after 10 s, and not before 15 s of the app's clock have passed, however loaded the machine. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        for (int steps = 0; !condition.getAsBoolean(); steps++) {
            if (System.currentTimeMillis() > end && steps > 150) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    /** From now on the app's RxJava requests wait in the returned list until release runs them, in the test's order. */
    static List<Runnable> holdRequests() {
        List<Runnable> held = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(held::add));
        return held;
    }

    /** Sends the held requests, oldest first; true, so that it can lead a condition. */
    static boolean release(List<Runnable> held) {
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
        return true;
    }

    /** Scrolls to the list's end and back to it until the condition holds, so each end asks for the next page. */
    static void scrollUntil(RecyclerView list, BooleanSupplier condition) {
        until(() -> {
            list.scrollBy(0, -10);
            list.scrollBy(0, 100000);
            return condition.getAsBoolean();
        });
    }

    /** Scrolls to the list's end with the server unreachable, and waits until the page it asks for has failed. */
    static void nextPageFails(ApiServer server, RecyclerView list, BooleanSupplier loading) throws IOException {
        server.stop();
        try {
            list.scrollBy(0, 100000);
            assertTrue(loading.getAsBoolean());
            until(() -> !loading.getAsBoolean());
        } finally {
            server.start();
        }
    }

    /** Waits for the next activity the app starts and checks its class. */
    static Intent started(Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits for the next started activity and starts it as the system would. */
    static <T extends Activity> T follow(Class<T> expected) {
        return Robolectric.buildActivity(expected, started(expected)).setup().get();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
