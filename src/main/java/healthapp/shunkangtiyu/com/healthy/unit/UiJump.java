package healthapp.shunkangtiyu.com.healthy.unit;

import android.app.Activity;
import android.content.Intent;

import healthapp.shunkangtiyu.com.healthy.MainActivity;
import healthapp.shunkangtiyu.com.healthy.SelectPicActivity;
import healthapp.shunkangtiyu.com.healthy.TabMainActivity;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;

/**
 * Opens the app's screens.
 */
public class UiJump {

    /** A web page screen with that header type. */
    public static void MainGo(Activity activity, String headerType, String url) {
        MainGo(activity, new Intent(), url, false, headerType);
    }

    /** A web page screen from the given intent; isMainTab makes its back key end the app. */
    public static void MainGo(Activity activity, Intent intent, String url, boolean isMainTab, String ht) {
        intent.setClass(activity, MainActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isMainTab", isMainTab);
        intent.putExtra("headerType", ht);
        activity.startActivity(intent);
    }

    /** The tab screen. */
    public static void TabMainGo(Activity activity, String headerType, String footerType) {
        Intent intent = new Intent(activity, TabMainActivity.class);
        intent.putExtra("headerType", headerType);
        intent.putExtra("footerType", footerType);
        activity.startActivity(intent);
    }

    /** The tab screen, as the first screen after the intro. */
    public static void WelcomeGo(Activity activity, String headerType, String footerType) {
        TabMainGo(activity, headerType, footerType);
    }

    /** Replaces the open tab screens with a new one on tab index (0 home to 3 mine). */
    public static void TabMainShopGo(Activity activity, int index) {
        finishTabScreens();
        Intent intent = new Intent(activity, TabMainActivity.class);
        intent.putExtra("tabindex", index);
        activity.startActivity(intent);
    }

    /** Finishes every open tab screen. */
    public static void finishTabScreens() {
        for (Activity tabMain : AppConstants.tabMainActivities) {
            tabMain.finish();
        }
        AppConstants.tabMainActivities.clear();
    }

    /** The photo picker; it answers with the extras photo_path and no. */
    public static void SelectImgGo(Activity activity, String no, int requestCode) {
        Intent intent = new Intent(activity, SelectPicActivity.class);
        intent.putExtra("no", no);
        activity.startActivityForResult(intent, requestCode);
    }
}
