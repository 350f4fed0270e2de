/*
 * Starts the stub backend, launches IntroduceActivity with the intent Android's launcher would
 * send, and waits until the config holds a home URL or a toast has appeared. It then prints that
 * URL, the first screen's view tree, the latest toast and the next activity started, if any.
 * Nothing is asserted, so the run fails only if waitUntil gives up after 15 s.
 */
package healthapp.shunkangtiyu.com.healthy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;

/**
 * The start (not a test): runs the stub backend, launches the app as Android's launcher does and
 * prints what the first screen shows. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Jobs.backend();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("healthapp.shunkangtiyu.com", IntroduceActivity.class.getName());
        IntroduceActivity activity = Robolectric.buildActivity(IntroduceActivity.class, launcher).setup().get();
        // Either condition ends the wait, a non-empty home URL or any toast, so the printout
        // covers both a loaded config and a failed one.
        Jobs.waitUntil(() -> !ConfigProvider.getConfigUrl("home").isEmpty() || ShadowToast.getLatestToast() != null);
        System.out.println("== config home URL: " + ConfigProvider.getConfigUrl("home"));
        System.out.println("== screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        // Null means the first screen has not started another activity by the time the wait ended.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("== next activity: " + (next == null ? "none yet" : next.getComponent().getClassName()));
    }

    /**
     * Prints depth-first with two more spaces per level; ids appear by entry name and text only
     * for TextViews, so a TextView with id title and text Hi under the root prints as    TextView
     * id/title "Hi".
     */
    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " id/" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
