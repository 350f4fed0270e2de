/*
 * Stub backend: a small working stand-in for the app's web server, which cannot be had here.
 * It serves the config file, the web pages (starting a PHPSESSID session), the avatar upload and
 * download, the crash reports, the update check and its download, all built from its own host and
 * port. Tests and the start run it in-process; alone: java stubs/backend/stubbackend/StubBackend.java [port=18080] [versionCode=1]
 */
package stubbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubBackend {
    private static final String[] PAGES = {"check", "market", "mine", "privacy", "agreement"};
    private final HttpServer server;
    private final String base;
    private final int versionCode;
    private final Path avatars;
    /** The query of each crash report received, decoded. */
    public final List<String> crashReports = Collections.synchronizedList(new ArrayList<String>());
    private volatile String lastAvatar = "";

    public StubBackend(int port, int versionCode) throws IOException {
        this.base = "http://localhost:" + port;
        this.versionCode = versionCode;
        this.avatars = Files.createTempDirectory("stub-avatars");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        StubBackend backend = new StubBackend(port, version);
        System.out.println("stub backend on " + backend.base + "/config");
    }

    public void stop() {
        server.stop(0);
    }

    /** The avatar file stored last, or null before any upload. */
    public Path lastAvatarFile() {
        return lastAvatar.isEmpty() ? null : avatars.resolve(lastAvatar.substring(lastAvatar.lastIndexOf('/') + 1));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (path.equals("/config")) {
            StringBuilder json = new StringBuilder("{\"home\":\"" + base + "/app/\"");
            for (String page : PAGES) {
                json.append(",\"").append(page).append("\":\"").append(base).append("/app/").append(page).append('"');
            }
            json.append(",\"maindomain\":\"localhost\",\"uploaduseravator\":\"").append(base).append("/upload\"")
                    .append(",\"photoUrl\":\"").append(base).append("/photo\",\"exceptionlog\":\"").append(base)
                    .append("/exceptionlog\",\"update\":\"").append(base).append("/update\"}");
            reply(exchange, 200, "application/json", json.toString());
        } else if (path.startsWith("/app/")) {
            String name = path.length() > 5 ? path.substring(5) : "home";
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies == null || !cookies.contains("PHPSESSID=")) {
                exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + Long.toHexString(System.nanoTime()) + "; Path=/");
            }
            String title = query == null ? name : name + "?" + query;
            reply(exchange, 200, "text/html; charset=utf-8", "<html><head><meta charset='utf-8'><title>" + title
                    + "</title></head><body><h1>" + name + "</h1></body></html>");
        } else if (path.equals("/upload") && exchange.getRequestMethod().equals("POST")) {
            upload(exchange);
        } else if (path.equals("/photo")) {
            reply(exchange, 200, "application/json", "{\"photo\":\"" + lastAvatar + "\"}");
        } else if (path.startsWith("/avatar/") && Files.isRegularFile(avatars.resolve(path.substring(8)))) {
            byte[] image = Files.readAllBytes(avatars.resolve(path.substring(8)));
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        } else if (path.equals("/exceptionlog")) {
            String report = query == null ? "" : URLDecoder.decode(query, "UTF-8");
            crashReports.add(report);
            System.out.println("crash report: " + report);
            reply(exchange, 200, "application/json", "{\"result\":1}");
        } else if (path.equals("/update")) {
            reply(exchange, 200, "application/json", "{\"versionCode\":" + versionCode + ",\"versionName\":\""
                    + versionCode + ".0\",\"url\":\"" + base + "/download/app.apk\"}");
        } else if (path.equals("/download/app.apk")) {
            // a stand-in for the newest build offered by /update, not an installable app
            reply(exchange, 200, "application/vnd.android.package-archive", "app versionCode " + versionCode);
        } else {
            reply(exchange, 404, "application/json", "{\"result\":404,\"error\":\"not found\"}");
        }
    }

    /** Stores the multipart field "img" as the new avatar. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        byte[] file = type == null || !type.contains("boundary=") ? null
                : filePart(body, "--" + type.substring(type.indexOf("boundary=") + 9), "img");
        if (file == null) {
            reply(exchange, 200, "application/json", "{\"code\":1,\"msg\":\"没有收到图片\"}");
            return;
        }
        String name = "avatar-" + System.nanoTime() + ".jpg";
        Files.write(avatars.resolve(name), file);
        lastAvatar = base + "/avatar/" + name;
        reply(exchange, 200, "application/json", "{\"code\":0,\"msg\":\"上传成功\",\"photo\":\"" + lastAvatar + "\"}");
    }

    /** The content of the part named field that carries a file name, or null. */
    private static byte[] filePart(byte[] body, String boundary, String field) {
        byte[] separator = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"" + field + "\"; filename=");
        if (part < 0) {
            return null;
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf(new String(separator, StandardCharsets.ISO_8859_1), start);
        if (start < 4 || end < 0) {
            return null;
        }
        byte[] content = new byte[end - start];
        System.arraycopy(body, start, content, 0, content.length);
        return content;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
