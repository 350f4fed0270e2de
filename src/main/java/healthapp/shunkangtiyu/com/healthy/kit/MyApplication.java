package healthapp.shunkangtiyu.com.healthy.kit;

import android.app.Application;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;

import healthapp.shunkangtiyu.com.healthy.bean.CrashLogBean;
import healthapp.shunkangtiyu.com.healthy.custom.CrashLogDao;
import healthapp.shunkangtiyu.com.healthy.unit.HttpUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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
                if (Looper.myLooper() == null) {
                    // loopj's response handler needs a looper on the thread that creates it
                    Looper.prepare();
                }
                // The report goes out on a pool of its own, and its request ends before the app does.
                AsyncHttpClient client = HttpUtil.getClient();
                ExecutorService appPool = client.getThreadPool();
                ExecutorService reportPool = Executors.newSingleThreadExecutor();
                client.setThreadPool(reportPool);
                crashLogDao.sendLog();
                client.setThreadPool(appPool);
                reportPool.shutdown();
                try {
                    reportPool.awaitTermination(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
