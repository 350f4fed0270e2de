/*
 * Fetches the app's configuration text by a blocking GET to the address stored as "apkConfig"
 * meta-data in the application's manifest entry, keeps the reply in a field and returns it.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import healthapp.shunkangtiyu.com.healthy.kit.MyApplication;

import java.util.HashMap;

public class InitConfigDao {
    String result;
    public String getConfig() throws JyException {
        Context mContext=MyApplication.getInstance();
        //读取AndroidManifest.xml中的配置
        String config_url = null;
        try {
            PackageManager packageManager=mContext.getPackageManager();
            ApplicationInfo appInfo=packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            config_url=appInfo.metaData.getString("apkConfig");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String,String> requestMap = new HashMap<String, String>();
        result = JavaHttpUtility.getInstance().executeNormalTask(HttpMethod.Get, config_url, requestMap);

        return result;
    }
}
