package healthapp.shunkangtiyu.com.healthy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubbackend.StubBackend;

/** Test helper: the stub backend on the manifest's port, and waiting for work off the main thread. */
public final class Jobs {
    /** The backend offers versionCode 2, one above the app's. */
    private static StubBackend backend;

    public static synchronized StubBackend backend() throws IOException {
        if (backend == null) {
            backend = new StubBackend(18080, 2);
        }
        return backend;
    }

    /** Takes the backend down; the next backend() starts a new one. */
    public static synchronized void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** A page screen as the app opens one, once its web view has been built. */
    public static MainActivity page(String url, String headerType, boolean isMainTab) throws Exception {
        Intent intent = new Intent().putExtra("url", url).putExtra("headerType", headerType).putExtra("isMainTab", isMainTab);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> shadowOf(activity.mPullRefreshWebView.getRefreshableView()).getWebViewClient() != null);
        return activity;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
