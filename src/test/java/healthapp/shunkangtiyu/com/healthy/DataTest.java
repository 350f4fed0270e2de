package healthapp.shunkangtiyu.com.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import healthapp.shunkangtiyu.com.healthy.bean.UserBean;
import healthapp.shunkangtiyu.com.healthy.custom.HttpMethod;
import healthapp.shunkangtiyu.com.healthy.custom.JavaHttpUtility;
import healthapp.shunkangtiyu.com.healthy.custom.JyException;
import healthapp.shunkangtiyu.com.healthy.custom.MySQLiteHelper;
import healthapp.shunkangtiyu.com.healthy.custom.UserSPTask;
import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;
import healthapp.shunkangtiyu.com.healthy.unit.Tool;
import stubbackend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /** An uncaught exception on a worker thread is saved to a crash file and reported with the device ids. */
    @Test
    public void uncaughtExceptionIsSavedAndReported() throws Exception {
        StubBackend backend = Jobs.backend();
        ConfigProvider.initApiUrl();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("8986000000000000001");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:00:12:34");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        worker.join();
        File[] saved = RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        // Each earlier test's application chained its own handler before this one, so each saves.
        assertTrue(saved.length > 0);
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), "UTF-8").contains("boom"));
        // the handler waits for the report, so the backend has it once the thread has ended
        assertTrue(backend.crashReports.stream().anyMatch(report -> report.contains("boom") && report.contains("apptype=3")
                && report.contains("imei=860000000000001") && report.contains("iccid=8986000000000000001")
                && report.contains("mac=02:00:00:00:12:34")));
    }

    /** The user is kept in, read from and reset in the USER_INFO preferences. */
    @Test
    public void userIsSavedReadAndReset() {
        UserBean user = new UserBean();
        user.setUserName("li");
        user.setUserId("7");
        user.setMobile("13800000000");
        UserSPTask.addOrUpdateUser(user);
        assertEquals("li", UserSPTask.getUserBean().getUserName());
        assertEquals("7", UserSPTask.getUserBean().getUserId());
        assertEquals("13800000000", UserSPTask.getUserBean().getMobile());
        UserSPTask.deleteUser();
        assertEquals("", UserSPTask.getUserBean().getUserName());
        assertEquals("", UserSPTask.getUserBean().getShopurl());
    }

    /** The user table is created on first open, and a user name is stored once only. */
    @Test
    public void userTableIsCreatedWithUniqueNames() {
        SQLiteDatabase db = new MySQLiteHelper(RuntimeEnvironment.getApplication(), "user.db", null, 1).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("username", "li");
        row.put("access_token", "a1");
        assertTrue(db.insert("user", null, row) > 0);
        assertEquals(-1, db.insert("user", null, row));
        db.close();
    }

    /** GET and POST return the body; an error reply's JSON becomes a JyException with its code. */
    @Test
    public void requestsReturnBodyAndErrorReplyThrowsItsCode() throws Exception {
        Jobs.backend();
        Map<String, String> none = new HashMap<String, String>();
        String config = JavaHttpUtility.getInstance().executeNormalTask(HttpMethod.Get, "http://localhost:18080/config", none);
        assertTrue(config.contains("\"uploaduseravator\""));
        String page = JavaHttpUtility.getInstance().executeNormalTask(HttpMethod.Post, "http://localhost:18080/app/mine", none);
        assertTrue(page.contains("<title>mine</title>"));
        assertEquals("", JavaHttpUtility.getInstance().executeNormalTask(HttpMethod.Get_PICTURE_FILE, "http://localhost:18080/config", none));
        try {
            JavaHttpUtility.getInstance().executeNormalTask(HttpMethod.Get, "http://localhost:18080/nothing", none);
            fail("an error reply must throw");
        } catch (JyException e) {
            assertEquals(404, e.getError_code());
        }
    }

    /** The static Gets prints the body; the static Post returns the Set-Cookie value. */
    @Test
    public void staticGetPrintsBodyAndPostReturnsCookie() throws Exception {
        Jobs.backend();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            JavaHttpUtility.Gets("http://localhost:18080/app/check", "a=1", "UTF-8", null);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("<h1>check</h1>"));
        assertTrue(JavaHttpUtility.Post("http://localhost:18080/app/check", "a=1", "UTF-8", false, "").startsWith("PHPSESSID="));
    }

    /** The config answers "" for a name it lacks; link parameters keep an '=' of their own. */
    @Test
    public void missingConfigNameIsEmptyAndParametersKeepTheirEquals() throws Exception {
        Jobs.backend();
        ConfigProvider.initApiUrl();
        assertEquals("", ConfigProvider.getConfigUrl("nosuchpage"));
        Map<String, String> params = Tool.urlStringToMap("jy://WxPay?package=Sign=WXPay&sign=c2lnbg==");
        assertEquals("Sign=WXPay", params.get("package"));
        assertEquals("c2lnbg==", params.get("sign"));
    }
}
