// Stand-in for the app's backend API, which can't be had: a small working server on this machine (state in Api).
// It listens on 127.0.0.1:80 (HTTP) and :443 (HTTPS, key made at build time in target/stub-tls); a hosts file
// (stubs/server/hosts, -Djdk.net.hosts.file) points the app's API host names there, so no URL changes.
//
// Tests: Backend.start() (once per JVM, whichever class loader calls it), Backend.smsCode(phone) for the last SMS
// code sent to a phone, Backend.markPaid(bookingId) for the billing service's "paid" notice, Backend.expire(bookingId)
// to end a booking's payment window now (time passing), Backend.requests("GET /v1/wx/get_token") for how many such
// requests it has answered (System.getProperties().get("backend.requests"), a Map; the servers count each request
// under its lock before they reply, so a test that holds the lock holds the replies back, as a slow network would),
// Backend.strip(eventId, "posters" or "tickets") to take an event's posters or ticket kinds
// away (again: give them back). The same through JDK-only objects from any class loader
// (Robolectric's sandbox loads classes anew): System property "backend.sms.<phone>" holds the code;
// System.getProperties().get("backend.markPaid") and .get("backend.expire") are java.util.function.IntPredicates,
// .get("backend.strip") a BiPredicate<Integer, String>.
// System properties read: backend.httpPort (80), backend.httpsPort (443), backend.bindAddress (127.0.0.1),
// backend.keystore (target/stub-tls/server.p12), backend.keystorePassword (changeit),
// backend.baseUrl (http://api.example, for image URLs), backend.paymentWindowSeconds (900).
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.BiPredicate;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    public static final String STARTED = "backend.started", SMS_PREFIX = "backend.sms.", MARK_PAID = "backend.markPaid",
            EXPIRE = "backend.expire", REQUESTS = "backend.requests", STRIP = "backend.strip";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Backend() {
    }

    /** Runs the stand-in alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[backend] stand-in backend up (" + System.getProperty(STARTED) + "); Ctrl+C stops it");
        Thread.currentThread().join();
    }

    /** Starts the servers unless this JVM already runs them. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            try {
                startServers();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in could not start", e);
            }
        }
    }

    /** The last SMS code sent to this phone, or null. */
    public static String smsCode(String phone) {
        return System.getProperty(SMS_PREFIX + phone);
    }

    /** Marks a booking paid, as the billing service would; false if it is unknown, already paid or expired. */
    public static boolean markPaid(int bookingId) {
        return ((IntPredicate) System.getProperties().get(MARK_PAID)).test(bookingId);
    }

    /** Ends an unpaid booking's payment window now, as time passing would; false if it is unknown, paid or expired. */
    public static boolean expire(int bookingId) {
        return ((IntPredicate) System.getProperties().get(EXPIRE)).test(bookingId);
    }

    /** Takes an event's "posters" or "tickets" (ticket kinds) away, as an event without pictures or a free one has
     *  none; called again, gives them back. False if the event or the word is unknown. */
    @SuppressWarnings("unchecked")
    public static boolean strip(int eventId, String what) {
        return ((BiPredicate<Integer, String>) System.getProperties().get(STRIP)).test(eventId, what);
    }

    /** How many requests of this method and path (as "GET /v1/wx/get_token") the servers have answered. */
    public static int requests(String request) {
        Map<?, ?> counts = (Map<?, ?>) System.getProperties().get(REQUESTS);
        synchronized (counts) {
            Object n = counts.get(request);
            return n == null ? 0 : (Integer) n;
        }
    }

    static String prop(String name, String dflt) {
        return System.getProperty(name, dflt);
    }

    static void startServers() throws Exception {
        final Api api = new Api(prop("backend.baseUrl", "http://api.example"),
                Long.parseLong(prop("backend.paymentWindowSeconds", "900")) * 1000);
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            api.seed(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(api, ex);
            }
        };
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress bind = InetAddress.getByName(prop("backend.bindAddress", "127.0.0.1"));
        String httpPort = prop("backend.httpPort", "80"), httpsPort = prop("backend.httpsPort", "443");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, Integer.parseInt(httpsPort)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress(bind, Integer.parseInt(httpPort)), 0);
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", handler);
            s.setExecutor(pool);
            s.start();
        }
        System.getProperties().put(REQUESTS, new HashMap<String, Integer>());
        System.getProperties().put(MARK_PAID, new IntPredicate() {
            @Override
            public boolean test(int bookingId) {
                synchronized (api) {
                    return api.markPaid(bookingId);
                }
            }
        });
        System.getProperties().put(EXPIRE, new IntPredicate() {
            @Override
            public boolean test(int bookingId) {
                synchronized (api) {
                    return api.expire(bookingId);
                }
            }
        });
        System.getProperties().put(STRIP, new BiPredicate<Integer, String>() {
            @Override
            public boolean test(Integer eventId, String what) {
                synchronized (api) {
                    return api.strip(eventId, what);
                }
            }
        });
        System.setProperty(STARTED, "http://" + bind.getHostAddress() + ":" + httpPort + ", https port " + httpsPort);
    }

    static SSLContext sslContext() throws Exception {
        char[] password = prop("backend.keystorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(prop("backend.keystore", "target/stub-tls/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void serve(Api api, HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(method) && path.startsWith("/images/")) {
                byte[] image;
                synchronized (api) {
                    image = api.images.get(path.substring("/images/".length()));
                }
                if (image == null) send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
                return;
            }
            // query and body parameters merged
            Map<String, String> params = new HashMap<String, String>();
            Map<String, Api.Part> files = new HashMap<String, Api.Part>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("(?i)multipart/form-data.*boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (boundary.find()) parseMultipart(body, boundary.group(1), params, files);
            else parseForm(new String(body, StandardCharsets.UTF_8), params);
            Api.Reply r;
            synchronized (api) {
                r = api.handle(method, path, params, files, ex.getRequestHeaders().getFirst("DOUZI_ACCESS_TOKEN"));
            }
            System.out.println("[backend] " + method + " " + path + " -> " + (r == null ? "HTTP 404" : "" + r.code));
            @SuppressWarnings("unchecked")
            Map<String, Integer> counts = (Map<String, Integer>) System.getProperties().get(REQUESTS);
            synchronized (counts) {
                counts.merge(method + " " + path, 1, Integer::sum);
            }
            JsonObject reply = r == null ? Api.obj("meta", Api.obj("code", 404, "error", "no such endpoint"))
                    : Api.obj("meta", Api.obj("code", r.code, "infos", r.infos, "error", r.error));
            send(ex, r == null ? 404 : 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** name=value&... (URL-encoded UTF-8); a name without '=' has the value "". */
    static void parseForm(String s, Map<String, String> params) throws UnsupportedEncodingException {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts join the parameters, file parts (with a filename) go to files. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Api.Part> files) {
        String s = new String(body, StandardCharsets.ISO_8859_1), delimiter = "--" + boundary;
        Pattern name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\""), filename = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        for (int at = s.indexOf(delimiter); at >= 0 && !s.startsWith("--", at + delimiter.length()); ) {
            int head = at + delimiter.length(), headEnd = s.indexOf("\r\n\r\n", head);
            int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + delimiter, headEnd + 4);
            if (next < 0) return;
            String headers = s.substring(head, headEnd);
            byte[] content = s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            Matcher n = name.matcher(headers), f = filename.matcher(headers);
            if (n.find()) {
                if (f.find()) files.put(n.group(1), new Api.Part(f.group(1), content));
                else params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }
}
