/*
 * Holds one crash. The stack trace is captured as text when the report is built, while the device
 * ids are read only when asked, through the application's system services. Each id getter turns a
 * null value or a refused permission into "", so a report never fails for lack of an id. save
 * writes the type, the saved flag and the trace as one text file.
 */
package healthapp.shunkangtiyu.com.healthy.bean;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import healthapp.shunkangtiyu.com.healthy.kit.MyApplication;
import healthapp.shunkangtiyu.com.healthy.unit.Tool;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One crash report, with the device ids that Android gives ("" where it refuses or has none).
 */
public class CrashLogBean {
    /** 3 marks an Android report. */
    private static final int APP_TYPE_ANDROID = 3;
    private String errorText;
    private boolean saved;

    /**
     * The trace is fixed here as a string, so later use of the throwable does not change the
     * report.
     */
    public CrashLogBean(Throwable ex) {
        this.errorText = Log.getStackTraceString(ex);
    }

    public String getImei() {
        try {
            return orEmpty(telephony().getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getIccid() {
        try {
            return orEmpty(telephony().getSimSerialNumber());
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getMac() {
        try {
            WifiInfo wifi = ((WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            // A null connection info counts the same as a missing address.
            return wifi == null ? "" : orEmpty(wifi.getMacAddress());
        } catch (SecurityException e) {
            return "";
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getErrorText() {
        return errorText;
    }

    public int getAppType() {
        return APP_TYPE_ANDROID;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * Writes the report to the file of that name in the app's files folder.
     */
    public void save(String name) {
        // For example, an unsaved report begins with "apptype=3" and then "saved=false", each on
        // its own line, followed by the trace.
        String text = "apptype=" + APP_TYPE_ANDROID + "\nsaved=" + saved + "\n" + errorText;
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file of the same name; a write error is printed,
            // not thrown.
            out = MyApplication.getInstance().openFileOutput(name, Context.MODE_PRIVATE);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Tool.closeSilently(out);
        }
    }
}
