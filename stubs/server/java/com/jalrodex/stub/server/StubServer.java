// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 (a free port)
// with in-memory state. Answers /api/<UrlName> (GET query or multipart POST) in the app's envelope
// {"status":{"code":1001,"msg":""},"result":{...}} and serves stored files under /files/.
package com.jalrodex.stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    /** One endpoint; the returned object becomes the envelope's result. */
    public interface Handler {
        Object handle(Req r) throws Refusal;
    }

    /** A refusal: the envelope carries this code and msg (the app toasts msg). */
    public static class Refusal extends Exception {
        public final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its query or form fields and the multipart part "image". */
    public class Req {
        public final Map<String, String> params = new HashMap<>();
        public byte[] image;

        public String param(String name) {
            return params.get(name);
        }

        /** The user whose sign came with the request, or null. */
        public String userId() {
            return accounts.userIdBySign(param("sign"));
        }

        public String user() throws Refusal {
            String id = userId();
            if (id == null) throw new Refusal(1003, "请先登录");
            return id;
        }
    }

    public final Accounts accounts;
    public final Mall mall;
    public final Orders orders;
    public final Refunds refunds;
    public final Profiles profiles;
    public final Im im;
    public final ImFriends imFriends;
    public final ImChat imChat;

    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> placeholders = new ConcurrentHashMap<>();
    private final AtomicInteger fileCount = new AtomicInteger();
    private final Gson gson = new Gson();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                answerApi(ex);
            }
        });
        http.createContext("/files/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String name = ex.getRequestURI().getPath().substring("/files/".length());
                byte[] data = files.get(name);
                if (data == null) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, name.endsWith(".jpg") ? "image/jpeg" : "image/png", data);
                }
            }
        });
        accounts = new Accounts(this);
        mall = new Mall(this);
        orders = new Orders(this);
        refunds = new Refunds(this);
        profiles = new Profiles(this);
        im = new Im(this);
        imFriends = new ImFriends(this);
        imChat = new ImChat(this);
    }

    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String urlName, Handler handler) {
        handlers.put(urlName, handler);
    }

    public String storeFile(byte[] data, String ext) {
        String name = fileCount.incrementAndGet() + "." + ext;
        files.put(name, data);
        return baseUrl() + "/files/" + name;
    }

    /** URL of a small solid PNG of colour RRGGBB, made once per colour. */
    public String placeholderImage(String color) {
        String url = placeholders.get(color);
        if (url == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(Integer.parseInt(color, 16)).getRGB();
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            url = storeFile(out.toByteArray(), "png");
            placeholders.put(color, url);
        }
        return url;
    }

    private void answerApi(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        Handler handler = handlers.get(name);
        if (handler == null) {
            System.err.println("[stub server] no endpoint " + name);
            send(ex, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Req req = new Req();
        readQuery(ex.getRequestURI().getRawQuery(), req.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && type != null && type.contains("boundary=")) {
            readMultipart(readAll(ex.getRequestBody()), type.substring(type.indexOf("boundary=") + 9), req);
        }
        Map<String, Object> status = new LinkedHashMap<>();
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("status", status);
        try {
            Object result = handler.handle(req);
            status.put("code", 1001);
            status.put("msg", "");
            envelope.put("result", result == null ? new HashMap<>() : result);
        } catch (Refusal r) {
            status.put("code", r.code);
            status.put("msg", r.getMessage());
            envelope.put("result", new HashMap<>());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void readQuery(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** multipart/form-data: text parts become params, the part "image" becomes req.image. */
    private static void readMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headerEnd < 0 ? -1 : indexOf(body, nextDelim, headerEnd + 4);
            if (end < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, end);
            Matcher m = PART_NAME.matcher(headers);
            if (m.find()) {
                if (m.group(1).equals("image")) req.image = data;
                else req.params.put(m.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
