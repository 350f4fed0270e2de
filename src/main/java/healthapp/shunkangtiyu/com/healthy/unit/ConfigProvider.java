package healthapp.shunkangtiyu.com.healthy.unit;

import android.content.Context;
import android.content.SharedPreferences;

import healthapp.shunkangtiyu.com.healthy.custom.InitConfigDao;
import healthapp.shunkangtiyu.com.healthy.custom.JyException;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;
import healthapp.shunkangtiyu.com.healthy.kit.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web site's URLs by name, from the config file named by the manifest's apkConfig. The last
 * config fetched is also kept in the APP_INFO preferences, so a start has it before its own fetch
 * ends.
 */
public class ConfigProvider {
    private static final String CONFIG_KEY = "apiConfig";
    private static volatile JSONObject config;

    /**
     * Fetches and keeps the config. Returns true once it is kept; a fetch or parse failure throws.
     */
    public static boolean initApiUrl() throws JyException, JSONException {
        String json = new InitConfigDao().getConfig();
        config = new JSONObject(json);
        preferences().edit().putString(CONFIG_KEY, json).commit();
        return true;
    }

    /**
     * Returns the URL of that name, or "" when the config lacks it or none has been fetched yet.
     */
    public static String getConfigUrl(String name) {
        JSONObject current = config;
        if (current == null) {
            try {
                current = new JSONObject(preferences().getString(CONFIG_KEY, "{}"));
            } catch (JSONException e) {
                current = new JSONObject();
            }
        }
        return current.optString(name, "");
    }

    private static SharedPreferences preferences() {
        return MyApplication.getInstance().getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE);
    }
}
