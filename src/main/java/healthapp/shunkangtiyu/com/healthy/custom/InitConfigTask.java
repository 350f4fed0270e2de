/*
 * Runs ConfigProvider.initApiUrl in the background and shows a toast on the starting activity when
 * it fails. The activity is held only weakly, so one that has been garbage-collected gets no
 * toast.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

import android.app.Activity;
import android.widget.Toast;

import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;

import java.lang.ref.WeakReference;

public class InitConfigTask extends MyAsyncTask<Void, Void, String[]> {

    private Exception e;

    private WeakReference<Activity> mActivityWeakReference;

    public InitConfigTask(Activity activity) {
        mActivityWeakReference = new WeakReference<Activity>(activity);
    }

    @Override
    protected String[] doInBackground(Void... params) {
        // result[0] becomes "success" only when initApiUrl returns true; a false return or an
        // exception leaves it null, and the exception is kept in a field for onPostExecute.
        boolean re = false;
        String[] result = new String[1];
        try {
            re = ConfigProvider.initApiUrl();
        } catch (Exception e) {
            this.e = e;
            e.printStackTrace();
        }
        if (re) {
            result[0] = "success";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        // get a reference to the activity if it is still there
        final Activity activity = mActivityWeakReference.get();
        if (activity == null) {
            return;
        }

        if (result[0] == null || e != null) {
            Toast.makeText(activity, "系统初始化失败，请检查网络", Toast.LENGTH_SHORT).show();
        }

    }
}
