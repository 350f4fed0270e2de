/*
 * Shows one web page in a pull-to-refresh web view, with the header style and page URL taken from
 * intent extras. It is used both as a tab inside TabMainActivity and as a standalone screen.
 * onCreate shows a progress dialog and configures the header and status bar. ThreadRun then posts
 * INIT_WEBVIEW through handler, so the WpwWebView is built on the main thread and the dialog is
 * dismissed there. WpwWebView reports each finished page through the Delegate callback onLoad,
 * which sets the title and pull-to-refresh state. Camera or album images for a page's file input
 * come back through onActivityResult and go to the static mFilePathCallback.
 */
package healthapp.shunkangtiyu.com.healthy;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.custom.WpwWebView;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;
import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;
import healthapp.shunkangtiyu.com.healthy.unit.FileUtils;
import healthapp.shunkangtiyu.com.healthy.unit.Header;
import healthapp.shunkangtiyu.com.healthy.unit.StringUtils;
import healthapp.shunkangtiyu.com.healthy.unit.Tool;
import healthapp.shunkangtiyu.com.healthy.view.KeyboardPatch;
import healthapp.shunkangtiyu.com.healthy.view.MyProgressDialog;
import healthapp.shunkangtiyu.com.healthy.view.PullToRefreshWebView;
import healthapp.shunkangtiyu.com.healthy.view.SelectDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends BaseActivity implements WpwWebView.Delegate {
    public static ValueCallback mUploadMessage;
    /**
     * Page file-chooser callback. onActivityResult answers it once (a content URI or null) and
     * then clears it, so one callback never gets two answers.
     */
    public static ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Set only after a successful reflective WebView.onPause, so onResume resumes the WebView only
     * when it was really paused.
     */
    private boolean isOnPause;
    private WebView webView;
    public PullToRefreshWebView mPullRefreshWebView;
    private MyProgressDialog progressDialog;
    private boolean isMainTab=false;
    public String startIndex;
    private WpwWebView wv;
    private View viewBar;
    private LinearLayout mainMenuLayout;
    /**
     * Last URL and title reported by onLoad; "" until the first page finishes loading.
     */
    private String pageTitle = "", urlStr = "";
    private String headerType;
    private Uri contentUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The dialog stays up until the handler builds the WpwWebView.
        showDialog();
        initView();
    }


    private void showDialog() {
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);

            progressDialog.setMessage("");
            progressDialog.show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // Calls the WebView's public onPause by reflection; any failure is printed and
                // leaves isOnPause false.
                Method onPause = webView.getClass().getMethod("onPause");
                onPause.invoke(webView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceType")
    public void initView() {
        isMainTab=getIntent().getBooleanExtra("isMainTab",false);
        headerType = args("headerType", "default");
        args("url", "0");


        header = new Header(this, headerType);
        mPullRefreshWebView = this.findViewById(R.id.wv_main);
        webView=mPullRefreshWebView.getRefreshableView();
        viewBar = findViewById(R.id.status_bar_views);
        mainMenuLayout = this.findViewById(R.id.laout_main_menu);

        // The "home" header hides the status bar placeholder view; every other header type keeps
        // it visible.
        if(headerType.equals("home")) {
            viewBar.setVisibility(View.GONE);
        } else {
            viewBar.setVisibility(View.VISIBLE);
        }

        // Only the "default" header gets a white status bar with dark font. The next call binds
        // the placeholder view and keyboard handling for every header type.
        if(headerType.equals("default")) {
            ImmersionBar.with(this).statusBarColor(R.color.white).flymeOSStatusBarFontColor(R.color.home_title_color).statusBarDarkFont(true).init();
        }
        ImmersionBar.with(this).statusBarView(viewBar).keyboardEnable(true).init();
        KeyboardPatch.patch(this, mainMenuLayout).enable();




        // Builds the web view asynchronously; see ThreadRun and handler.
        ThreadRun(0);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // When the last loaded page's title equals the marker string and a URL has been loaded,
        // this screen closes as soon as it returns to the foreground.
        if (pageTitle != null && urlStr != null && !urlStr.equals("") && pageTitle.equals("提示")) {
            this.finish();
        }
        // Pages under the configured market URL reload their data every time the activity resumes.
        if(urlStr != null && urlStr.contains(ConfigProvider.getConfigUrl("market"))){//商城的数据初始化
            reLoadMainActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//返回键监控
        // On a tab page, back goes to ToQuitTheApp; on a standalone screen, it keeps the default
        // behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && isMainTab )
        {
            ToQuitTheApp();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onLoad() {
        urlStr = wv.getUrls();
        // Nothing is updated until WpwWebView reports a URL.
        if (urlStr == null) {
            return;
        }
        String title = wv.getTitle().trim();
        // Titles containing any of these markers keep the previous header title and refresh state.
        if (title.contains("staging-host.example") || title.contains("无法打开") || title.contains("about:") || title.contains("找不到")) {
            return;
        }
        // The text before the first "?" becomes the header title, and the rest carries page
        // options. For example, "Report?isPullToRefresh=1" shows "Report" with pull-to-refresh on.
        String[] titleParts = title.split("[?]");
        // Defaults applied before the title's options are parsed.
        mPullRefreshWebView.setPullToRefreshEnabled(true);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if(titleParts.length>0) {
            Map<String, String> titleParams = Tool.urlStringToMap(title);
            String isPullToRefresh = titleParams.get("isPullToRefresh");//判断当前界面是否支持刷新
            // Only the exact value "1" enables pull-to-refresh; a missing key or any other value
            // disables it.
            if (isPullToRefresh != null && isPullToRefresh.equals("1")) {//支持
                mPullRefreshWebView.setPullToRefreshEnabled(true);
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            } else {//不支持刷新
                mPullRefreshWebView.setPullToRefreshEnabled(false);
            }
        } else {
            mPullRefreshWebView.setPullToRefreshEnabled(false);
        }
        header.setTitle(titleParts[0]);
        pageTitle = titleParts[0];
    }

    public void reLoadMainActivity(){//重新刷新界面数据
        if(wv!=null){
            wv.reRefreshWebView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any loading dialog the WpwWebView may still show after returning from another
        // screen.
        if(wv!=null){
            wv.closeProgressDialog();
        }
        try {
            if (isOnPause) {
                if (webView != null) {
                    Method onResume = webView.getClass().getMethod("onResume");
                    onResume.invoke(webView, (Object[]) null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final int INIT_WEBVIEW = 0x0000;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * main thread even when the message comes from ThreadRun's worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_WEBVIEW:
                    // Uses the "url" extra, or the configured home URL when that extra is absent,
                    // and registers this activity as the Delegate that receives onLoad.
                    wv = new WpwWebView(MainActivity.this, mPullRefreshWebView, args("url", ConfigProvider.getConfigUrl("home")), MainActivity.this);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends one message from a new thread; params are not read.
     */
    public void ThreadRun(final int whatRun, final String... params) {
        new Thread() {
            public void run() {
                Message msg = new Message();
                // A new Message has what 0, which equals INIT_WEBVIEW, so the handler builds the
                // web view for any whatRun.
                if (whatRun == INIT_WEBVIEW) {
                    msg.what = INIT_WEBVIEW;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//处理相机或相册返回的图片
        if (resultCode != RESULT_CANCELED) {
            // With no pending callback, the method returns before super.onActivityResult is
            // called.
            if(mFilePathCallback==null){
                return;
            }
            Uri imagePath = null;
            // The camera photo is first registered in MediaStore, then read back from the URI that
            // AppConstants stored.
            if (requestCode == SelectDialog.REQUEST_CAMERA) {       // 相机
                afterOpenCamera();
                imagePath = AppConstants.getInstance().getCameraUri();
            } else if (requestCode == SelectDialog.REQUEST_ALBUM) {  // 相册
                imagePath = afterChosePic(data);
                String imgPaths=URLDecoder.decode(imagePath.toString());
                if (StringUtils.isZh(imgPaths)&&imgPaths.startsWith("file://")) {
                    String newPath=StringUtils.replaceZH(imgPaths,"HJ");
                    String fileNameStr= FileUtils.getFileName(new File(newPath));
                    String pathFile=FileUtils.removeFile(imgPaths);
                    String newPathfile=FileUtils.removeFile(newPath);
                    // Removes the file name from the rewritten path, leaving the target folder
                    // that is created before the copy.
                    newPathfile=newPathfile.replace(fileNameStr,"");
                    AppConstants.getInstance().setDelFilePath(newPathfile);
                    FileUtils.setMkdir(newPathfile);
                    FileUtils.copyFile(pathFile,newPathfile+fileNameStr);
                    imagePath =Uri.fromFile(new File(newPathfile+fileNameStr));
                }
            }
            try {
                // Both branches insert the image into MediaStore and hand the resulting content
                // URI to the page. If reading fails, the page gets null, as for no file chosen.
                contentUri = null;
                Bitmap bit = FileUtils.getBitmapFromUri(this, imagePath);
                if (requestCode == SelectDialog.REQUEST_CAMERA) {
                    // Camera bitmaps are rotated using the saved image path before insertion.
                    Bitmap bitmap = FileUtils.rotateImage(AppConstants.getInstance().getImagePath(), bit);
                    contentUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                } else {
                    contentUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bit, null, null));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only one URI is ever returned, even if the page allowed several files.
            mFilePathCallback.onReceiveValue(contentUri == null ? null : new Uri[]{contentUri});
            mFilePathCallback = null;
        } else if (resultCode == RESULT_CANCELED) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
    private void afterOpenCamera() {
        File f = new File(AppConstants.getInstance().getImagePath());
        addImageGallery(f);
    }

    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Resolves the picked image to a file URI through the MediaStore DATA column, falling back as
     * the branches below show.
     */
    private Uri afterChosePic(Intent data) {
        String url = "";
        Uri originalUri = data.getData();        // 获得图片的uri
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(originalUri, proj, null, null, null);
        if (cursor == null) {      //有些情况下有些手机处理获取的uri不是和Android SDK 给的一样 必须使用路径的方式去获取
            return Uri.fromFile(new File(originalUri.getPath()));
        } else {
            // Reads the DATA value of the first row only.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            url = cursor.getString(column_index);
            cursor.close();
        }
        // A null DATA value returns the picker's original URI unchanged.
        if (url != null) {
            return Uri.fromFile(new File(url));
        } else {
            return originalUri;
        }
    }
}
