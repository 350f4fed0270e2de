/*
 * Lets the user replace their avatar. On create it fetches the current avatar in the background
 * and shows it, and the button opens an image picker whose chosen file is uploaded to a configured
 * URL. Each UploadUtil callback is turned into a Message and sent to picResultHandler, which
 * applies it to the views on the thread that created the activity. imagePath is shared:
 * onActivityResult sets it, the upload reads it, and the success branch redraws from it.
 * initUpload must deliver pictureSize before the progress percentages mean anything.
 */
package healthapp.shunkangtiyu.com.healthy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.custom.InitAvatorDao;
import healthapp.shunkangtiyu.com.healthy.custom.JyException;
import healthapp.shunkangtiyu.com.healthy.custom.MyAsyncTask;
import healthapp.shunkangtiyu.com.healthy.custom.WpwWebView;
import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;
import healthapp.shunkangtiyu.com.healthy.unit.Header;
import healthapp.shunkangtiyu.com.healthy.unit.Tool;
import healthapp.shunkangtiyu.com.healthy.unit.UiJump;
import healthapp.shunkangtiyu.com.healthy.unit.UploadUtil;
import healthapp.shunkangtiyu.com.healthy.view.MyProgressDialog;
import healthapp.shunkangtiyu.com.healthy.view.MyRoundnessView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatorActivity extends BaseActivity implements UploadUtil.OnUploadProcessListener
{
	private ImageView headportrait;
	private Button selectHead;
	/**
	 * Divisor for the progress percentage; stays 0 until an UPLOAD_INIT_PROCESS message arrives.
	 */
	private int pictureSize;   //图片大小
	private MyRoundnessView myRoundnessView;
	/**
	 * 图片上传请求参数.
	 */
	private String requestUrl;
    /**
     * Never reassigned here, so every upload passes an empty cookie string.
     */
    private String cookie = "";
    /**
     * Request code handed to the picker and matched in onActivityResult; it is not a handler
     * message code.
     */
    public static final int TO_SELECT_PHOTO = 3;
	private static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;  //文件上传完成
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
    /**
     * Path of the chosen image, kept so the success branch can redraw the same file after the
     * server replies.
     */
    private String imagePath;
    private  View viewBar;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avator);
		initView();
		requestUrl = ConfigProvider.getConfigUrl("uploaduseravator");
		// The token comes from the launch arguments and defaults to an empty string.
		new InitAvatorTask(this, args("token", "")).execute();
	}

	void initView(){
		// The header style comes from the "headerType" argument and falls back to "default".
		this.header = new Header(this, this.args("headerType", "default"));
        this.header.setTitle("修改头像");
        headportrait = this.findViewById(R.id.avator);
		selectHead = this.findViewById(R.id.avator_btn);

        viewBar = this.findViewById(R.id.status_bar_view1);
        // viewBar is the placeholder view that ImmersionBar sizes to the status bar.
        ImmersionBar.with(this)
                .statusBarView(viewBar)
                .init();

		selectHead.setOnClickListener(new AvatorOnClickListener());
		myRoundnessView = findViewById(R.id.myRoundnessView);
		myRoundnessView.setProgress(0);
	}

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, and every UI change below runs there.
     */
    private Handler picResultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
			case TO_UPLOAD_FILE:
				myRoundnessView.setVisibility(View.VISIBLE);
				Bundle data = msg.getData();
				String no=data.getString("no");
				// The "no" value from the picker result is forwarded unchanged as an upload
				// parameter.
				toUploadFile(no);//选好图片后，上传图片。
			    break;
            case UPLOAD_FILE_DONE:
				myRoundnessView.setProgress(0);
                // arg1 is the code passed to onUploadDone. Only 1 treats msg.obj as a JSON
                // reply; any other value shows msg.obj as plain text.
                if (msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE) {
                    try {
                        // msg.obj is the message string handed to onUploadDone.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        // A reply without an int "code" throws JSONException, which is only
                        // logged, so the user sees nothing.
                        int code = obj.getInt("code");
                        if (code == 0) {
                            // Redraws from imagePath, the same file that was uploaded, scaled to a
                            // 100dp square. The server reply carries no image.
                            Bitmap bitmap = Tool.getBitmapFromFile(imagePath,
                                    Tool.dp2px(AvatorActivity.this, 100),
                                    Tool.dp2px(AvatorActivity.this, 100));
                            headportrait.setImageBitmap(bitmap);
                            // The static mine screen, if one exists, is reloaded so that it can
                            // show the new avatar.
                            if (WpwWebView.mineActivity != null) {
                                WpwWebView.mineActivity.reLoadMainActivity();
                            }
                        } else {
                            String message = obj.getString("msg");
                            Toast.makeText(AvatorActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AvatorActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
                break;
			case UPLOAD_INIT_PROCESS:

				pictureSize = msg.arg1; //获取要上传文件大小
				break;
			case UPLOAD_IN_PROCESS:
				int uploaded = msg.arg1;
				// Float division keeps small ratios from truncating to 0; e.g. 51200 of 204800
				// bytes gives 25. If no size has arrived, pictureSize is 0. Then 0/0 gives NaN,
				// which casts to 0, and any other value gives infinity, which casts to
				// Integer.MAX_VALUE and is reset below.
				final int i=(int)((float)uploaded/pictureSize*100);
				myRoundnessView.setProgress(i);
				// Reaching 100% resets the view to 0 instead of leaving it full.
				if (i >= 100) {//如果到100%，则转圈
					myRoundnessView.setProgress(0);
				}
				Log.e("~~~~~~~~~~~~~",""+i);
				break;
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed picks are ignored, but super still runs for every request.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
			case TO_SELECT_PHOTO:
				// A result without a "photo_path" extra starts no upload.
				imagePath = data.getStringExtra("photo_path");
				if (imagePath != null) {
					// The upload starts from a queued message, so it begins after onActivityResult
					// has returned.
					Message msg = this.picResultHandler.obtainMessage();
					msg.what = TO_UPLOAD_FILE;  //到上传
					Bundle extras = new Bundle();
					String no = data.getStringExtra("no");
					extras.putString("no", no);
					msg.setData(extras);
					picResultHandler.sendMessage(msg);
				}
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * 上传选中的图片.
	 *
	 * @param no
	 */
    private void toUploadFile(String no)
    {
        // The uploader is shared, and this call replaces its listener, so only the activity that
        // uploaded last gets progress callbacks.
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
        Map<String, String> params = new HashMap<String, String>();
        params.put("no", no);
        // The file is sent under the form field "img", with "no" as the only extra parameter.
        uploadUtil.uploadFile(imagePath, "img", requestUrl, params, cookie);
    }


	/**
	 * <B>方法名称：</B>上传文件完毕后执行本动作<BR>
	 * 
	 * @param no
	 * @param code 返回相应的数值
	 * @param message
	 */

	@Override public void onUploadDone(String no, final int code, String message)
	{
		// Wraps the result so the handler can choose between JSON and plain-text handling on its
		// own thread.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = code;
		msg.obj = message;
		Bundle bundle = new Bundle();
		bundle.putString("no", no);
		msg.setData(bundle);
		picResultHandler.sendMessage(msg);
	}
	
	@Override
	public void onUploadProcess(int uploadSize)
	{
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		picResultHandler.sendMessage(msg);
		try
		{
			// Pauses the calling thread for 5 ms after each report, which limits how fast progress
			// messages are queued.
			Thread.sleep(5);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

	}
	
	@Override
	public void initUpload(int fileSize)
	{

		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		picResultHandler.sendMessage(msg);

	}

    private class AvatorOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Opens the image picker, whose result comes back through onActivityResult with
            // TO_SELECT_PHOTO.
            UiJump.SelectImgGo(AvatorActivity.this,"0",TO_SELECT_PHOTO);
		}
	}

	/**
	 * Loads the current avatar off the main thread. The weak reference is used only for the
	 * progress dialog, while headportrait is reached through the enclosing activity.
	 */
	public class InitAvatorTask extends MyAsyncTask<Void, Void, Bitmap>
	{
		private WeakReference<Activity> mActivityWeakReference;
		private String accessToken;
		private MyProgressDialog progressDialog;
		private JyException e;

		public InitAvatorTask(Activity activity,String accessToken)
		{
			mActivityWeakReference=new WeakReference<Activity>(activity);
			this.accessToken=accessToken;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Activity activity = mActivityWeakReference.get();
			if (activity!=null)
			{
				progressDialog=MyProgressDialog.createDialog(activity);
				progressDialog.setMessage("");
				progressDialog.show();
			}

		}
		@Override
		protected Bitmap doInBackground(Void... params)
		{
			try
			{
				// results[0] is the image location; if it is empty, null is returned and the
				// layout's default image stays.
				String[] results=(new InitAvatorDao(this.accessToken)).get();
				if (Tool.isEmptyString(results[0]))
				{
					return null;
				}
				else
				{
					InputStream stream=Tool.getImageStream(results[0]);
					Bitmap bitmap= BitmapFactory.decodeStream(stream);
					// The stream is closed after decoding; a stream that cannot be decoded yields
					// a null bitmap.
					Tool.closeSilently(stream);
					return bitmap;
				}
			}
			catch (JyException e1)
			{
				e = e1;
				e1.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Any failure ends here with null, which onPostExecute treats as "keep the current
			// image".
			return null;
		}
		@Override
		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
			// Dismissed on every outcome, including a null result.
			if (progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog=null;
			}
			if (result!=null) {
				headportrait.setImageBitmap(result);
			}

		}


	}


}
