package healthapp.shunkangtiyu.com.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void config() throws Exception {
        Jobs.backend();
        ConfigProvider.initApiUrl();
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.mPullRefreshWebView.getRefreshableView());
    }

    /** A page under home is checked, then loaded; its title sets the header and the refresh flag. */
    @Test
    public void pageUnderHomeLoadsAfterCheckAndTitleSetsHeaderAndRefresh() throws Exception {
        String url = ConfigProvider.getConfigUrl("check") + "?isPullToRefresh=1";
        MainActivity activity = Jobs.page(url, "default", false);
        Jobs.waitUntil(() -> url.equals(web(activity).getLastLoadedUrl()));
        WebView webView = activity.mPullRefreshWebView.getRefreshableView();
        web(activity).getWebChromeClient().onReceivedTitle(webView, webView.getTitle());
        assertEquals(ConfigProvider.getConfigUrl("check"), ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        assertTrue(activity.mPullRefreshWebView.isEnabled());
    }

    /** Pulling a page down from its top reloads it. */
    @Test
    public void pullFromTopReloads() throws Exception {
        String url = ConfigProvider.getConfigUrl("market") + "?isPullToRefresh=1";
        MainActivity activity = Jobs.page(url, "default", false);
        Jobs.waitUntil(() -> url.equals(web(activity).getLastLoadedUrl()));
        int before = web(activity).getReloadInvocations();
        View pull = activity.mPullRefreshWebView;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 60) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        // The refresh is called when the spinner's animation ends as the window draws: the
        // animation is moved to its end and the two frames that end it are drawn.
        View spinner = activity.mPullRefreshWebView.getChildAt(0) == activity.mPullRefreshWebView.getRefreshableView()
                ? activity.mPullRefreshWebView.getChildAt(1) : activity.mPullRefreshWebView.getChildAt(0);
        spinner.getAnimation().setStartTime(-1000000);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        activity.getWindow().getDecorView().draw(canvas);
        activity.getWindow().getDecorView().draw(canvas);
        assertEquals(before + 1, web(activity).getReloadInvocations());
    }

    /** With the backend down the no_network view shows; its reload button loads the page once it is back. */
    @Test
    public void unreachablePageShowsNoNetworkAndReloadLoadsIt() throws Exception {
        String url = ConfigProvider.getConfigUrl("mine");
        Jobs.stopBackend();
        MainActivity activity;
        ActivityController<MainActivity> screen;
        try {
            screen = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", url).putExtra("headerType", "mine").putExtra("isMainTab", true)).setup();
            activity = screen.get();
            Jobs.waitUntil(() -> activity.findViewById(R.id.reload) != null);
        } finally {
            Jobs.backend();
        }
        assertEquals(null, web(activity).getLastLoadedUrl());
        // A title reported while the web view has no URL yet, then a pause and resume.
        web(activity).getWebChromeClient().onReceivedTitle(activity.mPullRefreshWebView.getRefreshableView(), "mine");
        screen.pause().resume();
        activity.findViewById(R.id.reload).performClick();
        Jobs.waitUntil(() -> url.equals(web(activity).getLastLoadedUrl()));
    }

    /** On a tab, one back press only warns; a second within 2 s ends the app. */
    @Test
    public void backKeyOnTabQuitsOnSecondPress() throws Exception {
        MainActivity activity = Jobs.page(ConfigProvider.getConfigUrl("home"), "home", true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出程序", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
