/*
 * Robolectric tests of the launcher screen against the stub backend from Jobs. On a first run the
 * screen fetches the config, shows a three-page intro, records in the APP_INFO preferences that it
 * has started, and asks for a permission. Whatever the answer, it then opens the tab screen and
 * finishes. A config URL that fails is reported by a toast, and a later run goes straight to the
 * tabs.
 */
package healthapp.shunkangtiyu.com.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;
import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;

@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {
    /**
     * Started with the same action and category as the home-screen launcher uses.
     */
    private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void backend() throws Exception {
        Jobs.backend();
    }

    /**
     * The preferences where the screen records its first-run flag and version code.
     */
    private SharedPreferences appInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE);
    }

    /** The config loads, three pages show, and the start image opens the tabs even when denied. */
    @Test
    public void firstRunShowsThreePagesAndStartImageOpensTabsWhenPermissionDenied() throws Exception {
        IntroduceActivity activity = Robolectric.buildActivity(IntroduceActivity.class, launcher).setup().get();
        // The config loads on another thread, so the pages are checked only once "home" has a URL.
        Jobs.waitUntil(() -> !ConfigProvider.getConfigUrl("home").isEmpty());
        ViewPager pager = activity.findViewById(R.id.view_welcome);
        assertEquals(3, pager.getAdapter().getCount());
        // The start image is tapped on the last of the three pages, index 2.
        pager.setCurrentItem(2, false);
        activity.findViewById(R.id.startImg).performClick();
        assertTrue(appInfo().getBoolean("started", false));
        assertEquals(1, appInfo().getInt("versionCode", 0));

        // Idles the main looper so that work posted by the tap, such as the permission request,
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric records the permission request as an activity started for result; answering
        // it with READ_PHONE_STATE denied exercises the refusal path.
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, answer);
        // Denial still leads to the tab screen, and the intro finishes so that back does not
        // return to it.
        assertEquals(TabMainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** A config that cannot be fetched is reported. */
    @Test
    public void unreachableConfigToastsFailure() throws Exception {
        // Points the apkConfig meta-data at a URL the stub does not serve, so the config fetch
        // fails.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("apkConfig", "http://localhost:18080/missing-config");
        Robolectric.buildActivity(IntroduceActivity.class, launcher).setup();
        Jobs.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("系统初始化失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    /** After the first run the tab screen opens at once. */
    @Test
    public void laterRunOpensTabsAtOnce() throws Exception {
        // commit writes synchronously, so the flag is set before the activity reads it.
        appInfo().edit().putBoolean("started", true).commit();
        IntroduceActivity activity = Robolectric.buildActivity(IntroduceActivity.class, launcher).setup().get();
        // There is no config wait here: the tab screen is the first activity started during setup.
        assertEquals(TabMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
