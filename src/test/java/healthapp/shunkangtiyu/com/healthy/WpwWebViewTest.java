/*
 * Checks how the page's web view clients react: which links open, close or reload screens, the
 * Alipay and WeChat payment answers, the file chooser with its album and camera results, a page
 * alert, and the token cookie. Before each test a check page is opened through Jobs.page and
 * waited on until its URL is loaded. click hands a link to the WebViewClient and returns the
 * activity it started, if any; tests whose link ends the page call openPage again, which replaces
 * both fields, so later clicks act on the new page. Some tests set static state first,
 * TabMainActivity.isMainTab, AppConstants.currentTabId or PayTask's result status, to pick the
 * branch the link takes.
 */
package healthapp.shunkangtiyu.com.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.PersistentCookieStore;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Base64;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.custom.WpwWebView;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;
import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;
import healthapp.shunkangtiyu.com.wxapi.WXPayEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class WpwWebViewTest {
    private MainActivity page;
    private WebView webView;

    /**
     * Called by JUnit and again inside tests; the wait ensures later getLastLoadedUrl checks start
     * from the check URL.
     */
    @Before
    public void openPage() throws Exception {
        Jobs.backend();
        ConfigProvider.initApiUrl();
        String check = ConfigProvider.getConfigUrl("check");
        page = Jobs.page(check, "check", true);
        webView = page.mPullRefreshWebView.getRefreshableView();
        Jobs.waitUntil(() -> check.equals(shadowOf(webView).getLastLoadedUrl()));
    }

    /** Follows a link of the page as the web view hands it on; returns the screen it opened. */
    private Intent click(String link) throws Exception {
        // Calls the client directly as the web view would; its boolean answer is not checked.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // is returned once, and null means the link started none.
        return shadowOf(page).getNextStartedActivity();
    }

    private static String encoded(String url) throws Exception {
        return Base64.getEncoder().encodeToString(URLEncoder.encode(url, "UTF-8").getBytes("UTF-8"));
    }

    /** Links that jump to a tab replace the open tab screens and close the page. */
    @Test
    public void tabLinksOpenTheirTab() throws Exception {
        String[] links = {"jy://JumpMain", "jy://JumpMine", "http://localhost:18080/app/scan?ht=qrcode",
                "http://localhost:18080/app/shop?ht=market", "http://localhost:18080/app/?ht=home"};
        // Parallel to links: the i-th link must open TabMainActivity at tabs[i], so the scan link
        // with ht=qrcode gives tab 1.
        int[] tabs = {0, 3, 1, 2, 0};
        for (int i = 0; i < links.length; i++) {
            // A fresh tab screen and page are opened each round, because every jump must finish
            // both of them.
            TabMainActivity tabScreen = Robolectric.buildActivity(TabMainActivity.class).setup().get();
            openPage();
            Intent opened = click(links[i]);
            // links[i] is the assertion message, so a failure names the link.
            assertEquals(links[i], TabMainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(links[i], tabs[i], opened.getIntExtra("tabindex", -1));
            assertTrue(links[i], page.isFinishing() && tabScreen.isFinishing());
        }
    }

    /** Closing links, a link opening a new page with its header type, and newActivity=0 in place. */
    @Test
    public void pageLinksCloseOpenOrLoadInPlace() throws Exception {
        // Closing links start no screen, so click returns null; the finished page is then replaced
        // by openPage.
        assertNull(click("typ://CloseCurrentActivity"));
        assertTrue(page.isFinishing());
        openPage();
        assertNull(click("jy://CloseRefreshActivity"));
        assertTrue(page.isFinishing());

        openPage();
        // The ht query value becomes the new page's headerType; the list link below has no ht and
        // must get default.
        String detail = "http://localhost:18080/app/detail?id=7&ht=detail";
        Intent opened = click(detail);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(detail, opened.getStringExtra("url"));
        assertEquals("detail", opened.getStringExtra("headerType"));
        // true is the default here, so only an explicit false extra passes.
        assertFalse(opened.getBooleanExtra("isMainTab", true));
        assertEquals("default", click("http://localhost:18080/app/list").getStringExtra("headerType"));

        // With newActivity=0 nothing starts; the URL is loaded into the same web view and the page
        // stays open.
        String inPlace = ConfigProvider.getConfigUrl("check") + "?newActivity=0";
        assertNull(click(inPlace));
        Jobs.waitUntil(() -> inPlace.equals(shadowOf(webView).getLastLoadedUrl()));
        assertFalse(page.isFinishing());
    }

    /** Log in goes to the mine tab from a tab screen, else reloads the check page; log out goes home. */
    @Test
    public void loginAndLogoutLinks() throws Exception {
        // isMainTab is set by hand to pick the branch: true sends OpenLogin to the mine tab, index
        // 3.
        TabMainActivity.isMainTab = true;
        assertEquals(3, click("jy://OpenLogin").getIntExtra("tabindex", -1));

        openPage();
        TabMainActivity.isMainTab = false;
        AppConstants.currentTabId = "check";
        // Loading about:blank first means the check URL can be the last loaded one only if
        // OpenLogin reloaded it.
        webView.loadUrl("about:blank");
        assertNull(click("jy://OpenLogin"));
        assertEquals(ConfigProvider.getConfigUrl("check"), shadowOf(webView).getLastLoadedUrl());

        assertEquals(0, click("jy://OpenLogout").getIntExtra("tabindex", -1));
    }

    /** Alipay answers unpaid, and the page is told; any other failure toasts and goes to the return URL. */
    @Test
    public void alipayCancelTellsPageAndFailureGoesToReturnUrl() throws Exception {
        String returnUrl = "http://localhost:18080/app/order?id=9";
        // redirecturi carries the return URL encoded; app_id present selects the path through
        // PayTask, which answers 6001 unless told otherwise.
        String link = "jy://AliPay?redirecturi=" + encoded(returnUrl) + "&app_id=2021&biz_content=x";
        click(link);
        // The answer is awaited with waitUntil, which idles the main looper until the page has
        // been given the cancel callback URL.
        Jobs.waitUntil(() -> "javascript:cancelPayCallback()".equals(shadowOf(webView).getLastLoadedUrl()));
        assertFalse(page.isFinishing());

        // Any status other than 6001 counts as a failure here; finally puts 6001 back so later
        // tests see the default answer again.
        PayTask.setResultStatus("4000");
        try {
            click(link);
            Jobs.waitUntil(() -> page.isFinishing());
            assertEquals("请重新支付", ShadowToast.getTextOfLatestToast());
            assertEquals(returnUrl, shadowOf(page).getNextStartedActivity().getStringExtra("url"));
            // A link with no app_id takes its return URL from redirecturi.
            openPage();
            // No app_id here, yet the page must still finish and open the return URL taken from
            // redirecturi.
            click("jy://AliPay?redirecturi=" + encoded(returnUrl));
            Jobs.waitUntil(() -> page.isFinishing());
            assertEquals(returnUrl, shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        } finally {
            PayTask.setResultStatus("6001");
        }
    }

    /** Without WeChat the success page opens; WeChat's answer goes to the success or fail URL. */
    @Test
    public void weChatPayWithoutWeChatAndItsAnswers() throws Exception {
        String success = "http://localhost:18080/app/paid";
        String fail = "http://localhost:18080/app/unpaid";
        // Success and fail URLs travel encoded in redirecturi and failurl; Robolectric has no
        // WeChat installed, so the toast and the success page follow.
        Intent opened = click("jy://WxPay?appid=wx1&package=Sign=WXPay&noncestr=n&partnerid=p&prepayid=pp"
                + "&timestamp=1&sign=s&redirecturi=" + encoded(success) + "&failurl=" + encoded(fail));
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(success, opened.getStringExtra("url"));
        assertTrue(page.isFinishing());

        // Parallel to urls: ERR_OK must open the success URL and ERR_USER_CANCEL the fail URL.
        int[] codes = {PayResp.ErrCode.ERR_OK, PayResp.ErrCode.ERR_USER_CANCEL};
        String[] urls = {success, fail};
        for (int i = 0; i < codes.length; i++) {
            // The entry screen is given no URLs, so the ones it opens can only come from the WxPay
            // link handled above, which is why this loop follows it; a new entry is built each
            // round because each one finishes.
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            entry.onResp(resp);
            assertEquals(urls[i], shadowOf(entry).getNextStartedActivity().getStringExtra("url"));
            assertTrue(entry.isFinishing());
        }
    }

    private Uri[][] chooseFile() {
        // Camera and storage permissions are granted before the chooser opens, for the album and
        // camera buttons that follow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Uri.EMPTY is a marker: the callback overwrites chosen[0] with whatever the page is
        // given, null included, so assertNull proves it was called with null rather than never
        // called.
        final Uri[][] chosen = {{Uri.EMPTY}};
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[0] = value, null);
        return chosen;
    }

    /**
     * A real 4x4 PNG, so the picked file exists and can be read.
     */
    private static void writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A file input gets the gallery's picture as a content URI; the camera writes to a content URI. */
    @Test
    public void fileInputGetsGalleryPictureAndCameraWritesToContentUri() throws Exception {
        ShadowActivity shadow = shadowOf(page);
        Uri[][] chosen = chooseFile();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Request code 3 is the album pick; the camera below uses 2.
        assertEquals(3, pick.requestCode);
        File picture = new File(page.getCacheDir(), "picked.png");
        writePicture(picture);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The page is handed a content URI, not the file URI the album answered with.
        assertEquals("content", chosen[0][0].getScheme());
        // A picture that cannot be read gives the page no file, not the previous one.
        chosen = chooseFile();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(page.getCacheDir(), "gone.png"))));
        assertNull(chosen[0]);

        // This holder is not kept: only the camera intent's output URI is checked.
        chooseFile();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(2, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera must write to the URI that AppConstants keeps, so the result handler can find
        // the picture there.
        assertEquals(AppConstants.getInstance().getCameraUri(), output);
        assertEquals("content", output.getScheme());
    }

    /** Cancelling the picture dialog, or 取消, gives the page no file. */
    @Test
    public void cancelledFileChooserGivesNull() throws Exception {
        Uri[][] chosen = chooseFile();
        // Cancelling the dialog must reach the callback as null; idling runs work the dialog
        // posted.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chosen[0]);
        chosen = chooseFile();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chosen[0]);
        // The static callback is cleared after answering, so a later chooser does not reuse a
        // spent one.
        assertNull(MainActivity.mFilePathCallback);
    }

    /** A page's alert shows as a native dialog. */
    @Test
    public void javascriptAlertShowsDialog() throws Exception {
        final boolean[] confirmed = {false};
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "http://localhost:18080/app/", "保存成功",
                new JsResult(result -> confirmed[0] = result.getResult()));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("保存成功", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(confirmed[0]);
    }

    /** SetCookieData stores the token cookie for loopj's client; runJs runs a javascript: URL. */
    @Test
    public void tokenCookieAndJavascript() throws Exception {
        // A second WpwWebView over the same pull view, so runJs loads into the very web view the
        // test watches.
        WpwWebView wpw = new WpwWebView(page, page.mPullRefreshWebView, ConfigProvider.getConfigUrl("check"), page);
        wpw.setCookieData("t-42");
        // A new PersistentCookieStore reads what the first one wrote, and get(0) expects the token
        // to be its only cookie.
        Cookie token = new PersistentCookieStore(page).getCookies().get(0);
        assertEquals("token", token.getName());
        assertEquals("t-42", token.getValue());
        // The domain has a leading dot before the config URL's host, localhost.
        assertEquals(".localhost", token.getDomain());
        wpw.runJs("javascript:refresh()");
        assertEquals("javascript:refresh()", shadowOf(webView).getLastLoadedUrl());
    }
}
