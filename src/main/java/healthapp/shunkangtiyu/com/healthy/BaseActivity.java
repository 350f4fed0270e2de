package healthapp.shunkangtiyu.com.healthy;

import android.app.Activity;
import android.os.Process;
import android.os.SystemClock;
import android.widget.Toast;

import healthapp.shunkangtiyu.com.healthy.unit.Header;
import healthapp.shunkangtiyu.com.healthy.unit.UiJump;

/**
 * Base of the native screens: the header, intent string extras and the double back press that ends
 * the app.
 */
public class BaseActivity extends Activity {

    public Header header;
    private long firstBackTime = -2000;

    /**
     * Returns the string extra, or def when the extra is missing.
     */
    public String args(String key, String def) {
        String r = getIntent().getStringExtra(key);
        if (r == null) {
            r = def;
        }
        return r;
    }

    /**
     * The first back press only toasts. A second one within 2 s finishes every tab screen and
     * ends the app.
     */
    public void ToQuitTheApp() {
        long now = SystemClock.uptimeMillis();
        if (now - firstBackTime > 2000) {
            firstBackTime = now;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            return;
        }
        UiJump.finishTabScreens();
        finish();
        Process.killProcess(Process.myPid());
    }
}
