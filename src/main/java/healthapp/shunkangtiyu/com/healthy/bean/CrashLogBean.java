package healthapp.shunkangtiyu.com.healthy.bean;

import android.util.Log;

import healthapp.shunkangtiyu.com.healthy.kit.MyApplication;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One crash report. The device ids stay empty: reading them needs permissions a crashing app
 * cannot ask for.
 */
public class CrashLogBean {
    /** 3 marks an Android report. */
    private static final int APP_TYPE_ANDROID = 3;
    private String errorText;
    private boolean saved;

    public CrashLogBean(Throwable ex) {
        this.errorText = Log.getStackTraceString(ex);
    }

    public String getImei() {
        return "";
    }

    public String getIccid() {
        return "";
    }

    public String getMac() {
        return "";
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
        String text = "apptype=" + APP_TYPE_ANDROID + "\nsaved=" + saved + "\n" + errorText;
        FileOutputStream out = null;
        try {
            out = MyApplication.getInstance().openFileOutput(name, 0);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
