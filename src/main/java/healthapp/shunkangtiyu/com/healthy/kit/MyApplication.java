package healthapp.shunkangtiyu.com.healthy.kit;

import android.app.Application;

import healthapp.shunkangtiyu.com.healthy.bean.CrashLogBean;
import healthapp.shunkangtiyu.com.healthy.custom.CrashLogDao;

/**
 * The application: gives the context to code without one and reports uncaught exceptions.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // The report is saved first, then sent, then the platform's handler ends the app.
                CrashLogDao crashLogDao = new CrashLogDao(new CrashLogBean(ex), MyApplication.this);
                crashLogDao.write();
                crashLogDao.sendLog();
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
