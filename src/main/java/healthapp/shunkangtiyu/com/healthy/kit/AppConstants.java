package healthapp.shunkangtiyu.com.healthy.kit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the preference files, state shared between screens, and the camera photo's paths.
 */
public class AppConstants {
    public static final String APP_INFO = "app_info";
    public static final String USER_INFO = "user_info";
    /** Every TabMainActivity that was created and not yet finished through UiJump or the back key. */
    public static final List<Activity> tabMainActivities = new ArrayList<Activity>();
    /** The selected tab's id: home, check, market or mine. */
    public static String currentTabId = "home";
    public static String successUrlStr = "";
    public static String failUrlStr = "";
    public static String APP_ID = "";

    private static final AppConstants instance = new AppConstants();
    private Uri cameraUri;
    private String imagePath;
    private String delFilePath;

    public static AppConstants getInstance() {
        return instance;
    }

    public static PackageInfo getPackInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Uri getCameraUri() {
        return cameraUri;
    }

    public void setCameraUri(Uri cameraUri) {
        this.cameraUri = cameraUri;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setDelFilePath(String delFilePath) {
        this.delFilePath = delFilePath;
    }
}
