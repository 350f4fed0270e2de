package healthapp.shunkangtiyu.com.healthy.custom;

import android.os.AsyncTask;

/**
 * The app's background tasks.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
