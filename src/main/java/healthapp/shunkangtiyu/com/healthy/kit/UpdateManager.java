/*
 * Checks for a newer app version and offers its download. checkVersion fetches the version JSON
 * off the main thread. Back on the main thread, it compares that versionCode with the installed
 * one and shows a dialog only when the server's is larger. The dialog's positive button opens the
 * URL through an ACTION_VIEW intent.
 */
package healthapp.shunkangtiyu.com.healthy.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import healthapp.shunkangtiyu.com.healthy.custom.HttpMethod;
import healthapp.shunkangtiyu.com.healthy.custom.JavaHttpUtility;
import healthapp.shunkangtiyu.com.healthy.custom.MyAsyncTask;
import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the config's "update" URL for the newest version ({"versionCode", "versionName", "url"})
 * and offers the download when it is newer than the installed one.
 */
public class UpdateManager {
    private final Activity activity;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    public void checkVersion() {
        new MyAsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    String reply = JavaHttpUtility.getInstance().executeNormalTask(HttpMethod.Get,
                            ConfigProvider.getConfigUrl("update"), new HashMap<String, String>());
                    return new JSONObject(reply);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject latest) {
                // The finishing check keeps the dialog off a screen that is closing. optInt gives
                // 0 for a missing versionCode, which is never newer; with 12 installed, a reply of
                // 13 shows the dialog and 12 does not.
                if (latest != null && !activity.isFinishing()
                        && latest.optInt("versionCode") > AppConstants.getPackInfo(activity).versionCode) {
                    showUpdateDialog(latest.optString("versionName"), latest.optString("url"));
                }
            }
        }.execute();
    }

    private void showUpdateDialog(String versionName, final String url) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage("是否下载新版本？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The system chooses which app opens the URL.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
