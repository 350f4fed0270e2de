/*
 * Performs blocking HTTP GET and POST requests and turns their replies into strings or
 * JyExceptions. executeNormalTask picks doGet or doPost. Each opens an HttpURLConnection, through
 * the proxy named in system properties when set, with connect and read timeouts of ten seconds.
 * handleResponse then reads the status and sends a 200 to readResult and any other code to
 * handleError, which reads the body through readError and throws. Connection and read failures
 * become JyExceptions carrying the app's timeout string, while error replies carry the server's
 * code and text or the raw body. The static Gets and Post helpers stand apart: they print the
 * reply to standard output, and Post records the reply's Set-Cookie in the shared cookieVal.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

import android.text.TextUtils;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.kit.MyApplication;
import healthapp.shunkangtiyu.com.healthy.unit.Tool;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaHttpUtility {
    /**
     * The only instance, created eagerly when the class loads; the instance methods use no fields,
     * so each request's state lives in its own connection.
     */
    private static final JavaHttpUtility instance = new JavaHttpUtility();

    public static JavaHttpUtility getInstance() {
        return instance;
    }

    public String executeNormalTask(
            HttpMethod method, String url, Map<String, String> params)
            throws JyException {
        // Get_PICTURE_FILE matches neither case and gets an empty string without any request being
        // made.
        switch (method) {
            case Post:
                return doPost(url, params);
            case Get:
                return doGet(url, params);
        }
        return "";
    }

    private String handleResponse(HttpURLConnection conn) throws JyException {
        MyApplication app = MyApplication.getInstance();
        String msg = app.getString(R.string.timeout);
        int response;
        // A failure to read the status, such as a timeout, closes the connection and becomes a
        // JyException with the timeout text.
        try {
            response = conn.getResponseCode();
        } catch (IOException e1) {
            e1.printStackTrace();
            conn.disconnect();
            throw new JyException(msg, e1);
        }
        // Only 200 counts as success; a 201, or a redirect that was not followed, goes to
        // handleError, which always throws, so this method returns only 200 bodies.
        if (response == HttpURLConnection.HTTP_OK) {
            return readResult(conn);
        } else {
            return handleError(conn);
        }
    }

    /**
     * A JSON error body that holds "result" becomes a thrown JyException carrying that code and
     * "des" ("error" when "des" is empty). A body that is not JSON, or lacks "error" or "result",
     * becomes a thrown JyException with the body as its message.
     */
    private String handleError(HttpURLConnection conn) throws JyException {
        String errorMessage = readError(conn);
        try {
            JSONObject jsonObject = new JSONObject(errorMessage);
            String message = jsonObject.optString("des", "");
            if (TextUtils.isEmpty(message)) {
                message = jsonObject.getString("error");
            }
            // The JyException thrown below is not a JSONException, so it leaves the method as is
            // instead of being rewrapped by the catch.
            int statusCode = jsonObject.getInt("result");
            JyException exception = new JyException();
            exception.setError_code(statusCode);
            exception.setApiError(message);
            throw exception;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JyException(errorMessage, e);
        }
    }

    /**
     * Reads a 200 body; an unknown host and any other I/O failure both become JyExceptions with
     * the timeout string.
     */
    private String readResult(HttpURLConnection conn) throws JyException {
        InputStream is = null;
        BufferedReader reader = null;
        MyApplication app = MyApplication.getInstance();
        String timeout = app.getString(R.string.timeout);
        String networkError = app.getString(R.string.timeout);
        try {
            is = conn.getInputStream();
            // Only the exact value "gzip" is unwrapped; any other encoding, such as deflate, is
            // read as plain text.
            String contentEncoding = conn.getContentEncoding();
            if (!TextUtils.isEmpty(contentEncoding)) {
                if (contentEncoding.equals("gzip")) {
                    is = new GZIPInputStream(is);
                }
            }
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer result = new StringBuffer();
            String temp;
            // Lines are joined with no separator, so a body of "a\nb" comes back as "ab".
            while ((temp = reader.readLine()) != null) {
                result.append(temp);
            }
            return result.toString();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new JyException(networkError, e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new JyException(timeout, e);
        } finally {
            // The streams are closed and the connection dropped whether reading succeeded or
            // threw.
            Tool.closeSilently(is);
            Tool.closeSilently(reader);
            conn.disconnect();
        }
    }

    /**
     * Reads the error body for handleError, using the same gzip handling and line joining as
     * readResult.
     */
    private String readError(HttpURLConnection conn) throws JyException {
        InputStream is = null;
        BufferedReader reader = null;
        MyApplication app = MyApplication.getInstance();
        String timeout = app.getString(R.string.timeout);
        try {
            is = conn.getErrorStream();
            // A missing error stream, as with a reply that has no body, is reported like a timeout
            // instead of yielding an empty string.
            if (is == null) {
                throw new JyException(timeout);
            }
            String contentEncoding = conn.getContentEncoding();
            if (!TextUtils.isEmpty(contentEncoding)) {
                if (contentEncoding.equals("gzip")) {
                    is = new GZIPInputStream(is);
                }
            }

            reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer result = new StringBuffer();
            String temp;
            while ((temp = reader.readLine()) != null) {
                result.append(temp);
            }
            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
            throw new JyException(timeout, e);
        } finally {
            Tool.closeSilently(is);
            Tool.closeSilently(reader);
            conn.disconnect();
        }
    }

    public String doGet(String baseUrl, Map<String, String> params)
            throws JyException {
        MyApplication app = MyApplication.getInstance();
        String msg = app.getString(R.string.timeout);

        try {
            // Parameters are turned into text by Tool.urlMapToString and appended after a "?",
            // which is added even when the map is empty.
            StringBuilder sb = new StringBuilder(baseUrl).append("?").append(Tool.urlMapToString(params));
            URL url = new URL(sb.toString());
            Proxy proxy = getProxy();
            HttpURLConnection conn;
            if (proxy != null) {
                conn = (HttpURLConnection) url.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.connect();
            return handleResponse(conn);
        } catch (IOException e) {
            // A malformed URL or a failed connect becomes a JyException carrying the timeout text.
            e.printStackTrace();
            throw new JyException(msg, e);
        }
    }

    public String doPost(String baseUrl, Map<String, String> params)
            throws JyException {
        MyApplication app = MyApplication.getInstance();
        String msg = app.getString(R.string.timeout);

        try {
            URL url = new URL(baseUrl);
            Proxy proxy = getProxy();
            HttpURLConnection conn = null;
            if (proxy != null) {
                conn = (HttpURLConnection) url.openConnection(proxy);

            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);

            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Redirects are not followed, so a 3xx reply reaches handleError.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.connect();
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            // The request body is the parameter text, with no Content-Type set here; getBytes()
            // below uses the platform default charset.
            String paramsStr = Tool.urlMapToString(params);
            byte[] data = paramsStr.getBytes();
            outStream.write(data);
            outStream.flush();
            outStream.close();
            // The response is read only after the body stream has been flushed and closed.
            return handleResponse(conn);
        } catch (IOException e) {
            e.printStackTrace();
            throw new JyException(msg, e);
        }
    }

    private static final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        public void checkClientTrusted(final X509Certificate[] certs, final String authType) {}

        public void checkServerTrusted(final X509Certificate[] certs, final String authType) {}
    } };
    private static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    private static SSLSocketFactory trustAllHosts(HttpsURLConnection conn) {
        SSLSocketFactory oldFactory = conn.getSSLSocketFactory();
        try {
            final SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            conn.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oldFactory;
    }

    /**
     * Reads the proxy from the http.proxyHost and http.proxyPort system properties; both must be
     * non-empty, otherwise null means a direct connection. A non-numeric port throws
     * NumberFormatException, which the IOException handlers in doGet and doPost do not catch.
     */
    private static Proxy getProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
            int port = Integer.valueOf(proxyPort);
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port));
        }
        return null;
    }

    /**
     * Both timeouts are in milliseconds, so each is ten seconds.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;
    /**
     * Holds the Set-Cookie value from the latest static Post call, or null if that reply set none.
     * It is shared by every caller and thread; each Post returns its own reply's value.
     */
    public static String cookieVal = "";

    /**
     * Get方式向服务器提交网络数据
     *
     * @param url     URL地址
     * @param param   参数
     * @param code    字符集
     * @param cookies Cookies，如果为null则不设置cookie
     */
    public static void Gets(String url, String param, String code,
                            String cookies) throws IOException {
        java.net.URL urlent = null; // URL地址
        java.net.HttpURLConnection conn = null; // http连接
        // The "?" is added even when param is empty, so "u" with "" becomes "u?".
        url += "?" + param;
        urlent = new java.net.URL(url);
        conn = (java.net.HttpURLConnection) urlent.openConnection();
        // The Cookie header is skipped only when cookies is null.
        if (null != cookies) {
            conn.setRequestProperty("Cookie", cookies);
        }
        conn.connect();
        java.io.BufferedReader ins = new java.io.BufferedReader(
                new java.io.InputStreamReader(conn.getInputStream(), code));
        String line = "";
        // The reply is decoded with the charset named by code and printed line by line to standard
        // output; nothing is returned.
        System.out.println("Contents of get request:");
        while (true) {
            line = ins.readLine();
            if (line != null) {
                System.out.println(line);
            } else {
                break;
            }
        }
        ins.close();
        conn.disconnect();
    }

    /**
     * POST方式提交服务器的内容
     *
     * @param urlstring     URL提交的地址
     * @param m             参数
     * @param code          字符集
     * @param isAutoTransfer 是否自动转发
     * @param cookies       Cookies
     * @return 提交之后返回的Cookie
     */
    public static String Post(String urlstring, String m, String code,
                              boolean isAutoTransfer, String cookies) throws java.io.IOException {
        java.net.URL url = null; // URL地址
        java.net.HttpURLConnection conn = null; // http连接
        url = new java.net.URL(urlstring);
        conn = (java.net.HttpURLConnection) url.openConnection();
        // Unlike Gets, the Cookie header is skipped only when cookies equals the empty string.
        if (!"".equals(cookies)) {
            conn.setRequestProperty("Cookie", cookies);
        }
        conn.setDoOutput(true); // 设置可以向服务器传递数据
        conn.setDoInput(true); // 设置可以从服务器接收数据
        conn.setRequestMethod("POST"); // 设置提交数据的方式
        conn.setUseCaches(false); // 设置不用缓存
        conn.setInstanceFollowRedirects(isAutoTransfer); // 设置是否自动转发
        conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        conn.connect();
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // writeBytes sends only the low byte of each char, so m is expected to be form-encoded
        // ASCII already.
        out.writeBytes(m);
        out.flush();
        // Reading a header makes the connection fetch the response, so Set-Cookie is taken after
        // the body is written; a reply without Set-Cookie stores null in the shared cookieVal.
        String setCookie = conn.getHeaderField("Set-Cookie");
        cookieVal = setCookie;
        out.close();
        String line = "";
        java.io.BufferedReader ins = new java.io.BufferedReader(
                new java.io.InputStreamReader(conn.getInputStream(), code));
        System.out.println("Contents of post request:");
        while (true) {
            line = ins.readLine();
            if (line != null) {
                System.out.println(line);
            } else {
                break;
            }
        }
        ins.close();
        conn.disconnect();
        return setCookie;
    }

}
