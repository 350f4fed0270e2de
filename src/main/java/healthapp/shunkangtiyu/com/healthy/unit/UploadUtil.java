/*
 * Sends one file plus string form fields to a URL as a multipart/form-data POST and reports
 * through a listener. uploadFile checks the file on the caller's thread, then starts a thread that
 * runs post. post writes each field part, then the file part in 4 KB reads, then the closing
 * boundary, and finally reads the reply. The one shared instance holds one listener, and each
 * upload captures the listener set when it starts. On the normal path callbacks come as
 * initUpload, then onUploadProcess per chunk, then onUploadDone. A missing file or an IOException
 * ends the upload with onUploadDone alone, at whatever point it happens.
 */
package healthapp.shunkangtiyu.com.healthy.unit;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads a file as a multipart/form-data POST on its own thread, reporting to a listener.
 */
public class UploadUtil {
    /** The server replied; the message is its body. */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    /** The file to upload does not exist. */
    private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    /** The server could not be reached or answered with an error status. */
    private static final int UPLOAD_SERVER_ERROR_CODE = 3;
    private static final String LINE_END = "\r\n";
    /**
     * Eager singleton; since all callers share it, they also share the one listener field below.
     */
    private static final UploadUtil instance = new UploadUtil();
    private OnUploadProcessListener onUploadProcessListener;

    public static UploadUtil getInstance() {
        return instance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * Posts the params as form fields and the file as field fileKey. The listener gets the file's
     * size, the bytes sent so far, and then the result with params' "no".
     */
    public void uploadFile(final String filePath, final String fileKey, final String requestUrl,
                           final Map<String, String> params, final String cookie) {
        // Captured now so that a later setOnUploadProcessListener call does not redirect this
        // upload's callbacks; it must be set before calling, since every path uses it.
        final OnUploadProcessListener listener = onUploadProcessListener;
        // The caller's own tag for this upload, passed back in onUploadDone; null when params has
        // no "no" entry. params itself must not be null.
        final String no = params.get("no");
        final File file = new File(filePath);
        // Checked before any thread starts, so code 2 is delivered synchronously on the caller's
        // thread; a directory path also fails here.
        if (!file.isFile()) {
            listener.onUploadDone(no, UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    post(file, fileKey, requestUrl, params, cookie, listener, no);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onUploadDone(no, UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
                }
            }
        }.start();
    }

    private void post(File file, String fileKey, String requestUrl, Map<String, String> params, String cookie,
                      OnUploadProcessListener listener, String no) throws IOException {
        // A fresh random boundary per request separates the parts.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        conn.setRequestMethod("POST");
        // Streams the body in 8 KB chunks instead of buffering it all to learn its length, so
        // large files need no body-sized buffer.
        conn.setChunkedStreamingMode(8192);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Only a non-empty cookie is sent.
        if (cookie != null && !cookie.equals("")) {
            conn.setRequestProperty("Cookie", cookie);
        }
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // Each field becomes its own part: boundary line, disposition header, blank line, then the
        // value, all encoded as UTF-8.
        for (Map.Entry<String, String> param : params.entrySet()) {
            out.write(("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + param.getKey() + "\""
                    + LINE_END + LINE_END + param.getValue() + LINE_END).getBytes("UTF-8"));
        }
        out.write(("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + fileKey
                + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
        // Reported before the first chunk so a listener can size its progress display; the length
        // is cast to int.
        listener.initUpload((int) file.length());
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int sent = 0;
            int n;
            // sent is cumulative: a 10,000-byte file reports 4096, 8192, then 10000, matching the
            // total from initUpload.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                sent += n;
                listener.onUploadProcess(sent);
            }
        } finally {
            // The file stream is closed even if a write fails; the exception still reaches the
            // catch in uploadFile.
            in.close();
        }
        // The leading CRLF ends the file data, and the trailing "--" marks the last boundary.
        out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
        out.flush();
        out.close();
        // Only status 200 counts as success; any other status, e.g. 500, is reported as code 3
        // with the message 上传失败：500.
        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            listener.onUploadDone(no, UPLOAD_SERVER_ERROR_CODE, "上传失败：" + status);
            return;
        }
        InputStream reply = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The whole reply is read into memory and delivered, decoded as UTF-8, with code 1.
        FileUtils.copy(reply, body);
        reply.close();
        conn.disconnect();
        listener.onUploadDone(no, UPLOAD_SUCCESS_CODE, body.toString("UTF-8"));
    }

    public interface OnUploadProcessListener {
        /** code: 1 the server replied (message is its body), 2 file missing, 3 server error. */
        void onUploadDone(String no, int code, String message);

        /**
         * Called after each write with the total bytes sent so far, on the upload thread.
         */
        void onUploadProcess(int uploadSize);

        /**
         * Called once with the file length before any of its bytes are sent.
         */
        void initUpload(int fileSize);
    }
}
