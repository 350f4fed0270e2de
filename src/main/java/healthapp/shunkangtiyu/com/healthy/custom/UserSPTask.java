/*
 * Keeps the signed-in user's profile as eight string entries in the private SharedPreferences file
 * named by AppConstants.USER_INFO, reached through MyApplication.getInstance(). addOrUpdateUser
 * writes the UserBean fields, getUserBean rebuilds a UserBean from the same keys, and deleteUser
 * overwrites each key with an empty string. The key names must match across all three methods, or
 * a saved value will be read back as empty.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

import android.content.Context;
import android.content.SharedPreferences;

import healthapp.shunkangtiyu.com.healthy.bean.UserBean;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;
import healthapp.shunkangtiyu.com.healthy.kit.MyApplication;

public class UserSPTask {

    /**
     * 保存用户信息
     *
     * @param userinfo 用户信息
     */

    public static void addOrUpdateUser(UserBean userinfo) {
        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", userinfo.getUserName());
        editor.putString("domain", userinfo.getDomain());
        editor.putString("IsOpenEntityShop", userinfo.getIsOpenEntityShop());
        editor.putString("UserId", userinfo.getUserId());
        editor.putString("IsOpenWpMall", userinfo.getIsOpenWpMall());
        editor.putString("mobile", userinfo.getMobile());
        editor.putString("shopname", userinfo.getShopname());
        editor.putString("shopurl", userinfo.getShopurl());


        // commit writes synchronously on the calling thread before returning, so a getUserBean
        // call made afterwards sees the new values.
        editor.commit();
    }

    /**
     * 获取用户信息
     *
     * @return 保存的用户信息
     */
    public static UserBean getUserBean() {
        // Never returns null: any key never written comes back as an empty string, so an absent
        // profile shows up as eight empty fields.
        UserBean userinfo = new UserBean();

        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO,
                Context.MODE_PRIVATE);
        userinfo.setDomain(preferences.getString("domain", ""));
        userinfo.setIsOpenEntityShop(preferences.getString("IsOpenEntityShop", ""));
        userinfo.setIsOpenWpMall(preferences.getString("IsOpenWpMall", ""));
        userinfo.setMobile(preferences.getString("mobile", ""));
        userinfo.setUserId(preferences.getString("UserId", ""));
        userinfo.setUserName(preferences.getString("username", ""));
        userinfo.setShopname(preferences.getString("shopname", ""));
        userinfo.setShopurl(preferences.getString("shopurl", ""));


        return userinfo;
    }

    /**
     * 重置信息
     */
    public static void deleteUser() {
        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(AppConstants.USER_INFO,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        // Keys are overwritten with empty strings rather than removed, which getUserBean cannot
        // tell apart from a profile that was never saved.
        editor.putString("username", "");
        editor.putString("domain", "");
        editor.putString("IsOpenEntityShop", "");
        editor.putString("UserId", "");
        editor.putString("IsOpenWpMall", "");
        editor.putString("mobile", "");
        editor.putString("shopname", "");
        editor.putString("shopurl", "");


        editor.commit();
    }

}
