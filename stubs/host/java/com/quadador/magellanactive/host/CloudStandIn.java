/*
 * Stand-in for the app's cloud, which can't be had: the account sign-in pages (login / register,
 * implicit-grant OAuth answered by a redirect carrying a token), the web API that the app's
 * ActiveInterface calls (user record, uploaded activity / passive / sleep files listed and served by
 * date range), and the firmware update server (firmware list and images). One JDK HttpServer on
 * 127.0.0.1 with an ephemeral port; all state lives in memory for the life of the instance. The app
 * reaches it when prefs "active"/"ServerUrl" is set to getBaseUrl().
 */
package com.quadador.magellanactive.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * Paths:
 * <pre>
 * GET  /oauth/active_app/{login|register}?response_type=token&client_id=..  the sign-in form (HTML)
 * POST /oauth/active_app/login     (form: email, password)        302 to REDIRECT_URI#access_token=..
 * POST /oauth/active_app/register  (form: email, password, name)  creates the account, then the same
 *     A wrong password or a taken email gives the form again with the error; a response_type other
 *     than "token" redirects with #error=unsupported_response_type.
 * /api/** needs "Authorization: Bearer TOKEN" of a signed-in account, else 401.
 * GET  /api/user                       the account's record (JSON, below)
 * PUT  /api/user                       replaces the record with the JSON sent (user_id and email stay)
 * GET  /api/{kind}?from=MS&to=MS&order=asc|desc   [{"id":"7","name":"20150601-101500"}, ...]
 * GET  /api/{kind}/{id or name}        the file's bytes (404 when unknown)
 * POST /api/{kind}/{file name}         stores the body (201 {"id","name"}); same name replaces
 *     kind: activities (name "yyyyMMdd-HHmmss", default zone), passive ("yyyyMMdd", UTC), sleep
 *     ("yyyyMMdd-HHmm", UTC); the name is the start of the uploaded file's name, which must begin
 *     with such a stamp (else 400). Listing takes activity and sleep files whose stamp lies in
 *     [from, to], passive days that overlap it.
 * GET  /firmware.php?device_name=Echo|Boise   JSON array of firmwareJson entries for that device
 * GET  /firmware/{device}/{version}.bin       a registered firmware image
 * </pre>
 * User record: {"user_id","user_name","email", and once set: "gender","birthday"(ms),"height",
 * "height_unit","weight","weight_unit","set_time"(ms),"goal":{"step_goal","distance_goal",
 * "distance_unit","calorie_goal","sleep_goal","set_time"}}.
 */
public class CloudStandIn {

    /** Where the sign-in pages send the browser with the token (the app's MGLOAuthDialog catches it). */
    public static final String REDIRECT_URI = "activeapp://oauth/callback";

    public static final String SIGN_IN_PATH = "/oauth/active_app/";

    /** The three kinds of uploaded file. */
    public enum Kind {
        ACTIVITY("activities", "yyyyMMdd-HHmmss", false),
        PASSIVE("passive", "yyyyMMdd", true),
        SLEEP("sleep", "yyyyMMdd-HHmm", true);

        final String path;
        final String pattern;
        final boolean utc;

        Kind(String path, String pattern, boolean utc) {
            this.path = path;
            this.pattern = pattern;
            this.utc = utc;
        }

        /** The date of a name (or of the start of a file name), or null when it has no stamp. */
        Date parse(String name) {
            if (name == null || name.length() < pattern.length()) {
                return null;
            }
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            if (utc) {
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                String stamp = name.substring(0, pattern.length());
                Date d = f.parse(stamp);
                return f.format(d).equals(stamp) ? d : null;
            } catch (ParseException e) {
                return null;
            }
        }

        static Kind byPath(String path) {
            for (Kind k : values()) {
                if (k.path.equals(path)) {
                    return k;
                }
            }
            return null;
        }
    }

    /** An uploaded file. */
    public static final class StoredFile {
        public final String id;
        public final String name;
        public final Date date;
        public final byte[] bytes;

        StoredFile(String id, String name, Date date, byte[] bytes) {
            this.id = id;
            this.name = name;
            this.date = date;
            this.bytes = bytes;
        }
    }

    private static final class Account {
        final String email;
        final String password;
        final String userId;
        JSONObject record;
        final Map<Kind, Map<String, StoredFile>> files = new EnumMap<>(Kind.class);

        Account(String email, String password, String userId, String userName) {
            this.email = email;
            this.password = password;
            this.userId = userId;
            record = new JSONObject();
            try {
                record.put("user_id", userId);
                record.put("user_name", userName);
                record.put("email", email);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            for (Kind k : Kind.values()) {
                files.put(k, new LinkedHashMap<String, StoredFile>());
            }
        }
    }

    private static final class Firmware {
        final String device;
        final String version;
        final boolean current;
        final boolean beta;
        final String comment;
        final byte[] image;

        Firmware(String device, String version, boolean current, boolean beta, String comment, byte[] image) {
            this.device = device;
            this.version = version;
            this.current = current;
            this.beta = beta;
            this.comment = comment;
            this.image = image;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final List<Firmware> firmware = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    private CloudStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts a stand-in with no accounts, files or firmware. */
    public static CloudStandIn start() throws IOException {
        return new CloudStandIn();
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for prefs "active"/"ServerUrl", e.g. http://127.0.0.1:43117. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---------------------------------------------------------------------------------------------
    // State, for tests and the start (the same state the pages and the API use)

    /** Creates an account as the register page does and returns a token for it (null if taken). */
    public synchronized String register(String email, String password, String name) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()
                || accountsByEmail.containsKey(email)) {
            return null;
        }
        Account a = new Account(email, password, "user" + (nextId++),
                name == null || name.isEmpty() ? email : name);
        accountsByEmail.put(email, a);
        return newToken(a);
    }

    /** Signs in as the login page does: a new token, or null for a wrong email or password. */
    public synchronized String login(String email, String password) {
        Account a = accountsByEmail.get(email);
        if (a == null || !a.password.equals(password)) {
            return null;
        }
        return newToken(a);
    }

    /** A copy of the account's user record, or null. */
    public synchronized JSONObject userRecord(String email) {
        Account a = accountsByEmail.get(email);
        try {
            return a == null ? null : new JSONObject(a.record.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replaces the account's user record as PUT /api/user does (user_id and email stay); returns it. */
    public synchronized JSONObject putUserRecord(String email, JSONObject record) {
        Account a = accountsByEmail.get(email);
        try {
            JSONObject copy = new JSONObject(record.toString());
            copy.put("user_id", a.userId);
            copy.put("email", a.email);
            a.record = copy;
            return copy;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a file as an upload under fileName does; returns it, or null when the name has no stamp. */
    public synchronized StoredFile putFile(String email, Kind kind, String fileName, byte[] bytes) {
        Account a = accountsByEmail.get(email);
        return a == null ? null : store(a, kind, fileName, bytes);
    }

    /** The account's files of a kind, in upload order. */
    public synchronized List<StoredFile> files(String email, Kind kind) {
        Account a = accountsByEmail.get(email);
        return a == null ? new ArrayList<StoredFile>() : new ArrayList<>(a.files.get(kind).values());
    }

    /**
     * Registers a firmware image for a device name ("Echo" or "Boise", as the app queries it); it is
     * listed by /firmware.php and served at its url.
     */
    public synchronized void addFirmware(String device, String version, boolean current, boolean beta,
                                         String comment, byte[] image) {
        firmware.add(new Firmware(device, version, current, beta, comment, image));
    }

    private String newToken(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        String token = sb.toString();
        accountsByToken.put(token, a);
        return token;
    }

    private StoredFile store(Account a, Kind kind, String fileName, byte[] bytes) {
        Date date = kind.parse(fileName);
        if (date == null) {
            return null;
        }
        String name = fileName.substring(0, kind.pattern.length());
        Map<String, StoredFile> files = a.files.get(kind);
        StoredFile old = files.get(name);
        StoredFile f = new StoredFile(old != null ? old.id : String.valueOf(nextId++), name, date, bytes);
        files.put(name, f);
        return f;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith(SIGN_IN_PATH)) {
                signIn(ex, path.substring(SIGN_IN_PATH.length()));
            } else if (path.startsWith("/api/")) {
                api(ex, path.substring("/api/".length()));
            } else if (path.equals("/firmware.php")) {
                firmwareList(ex);
            } else if (path.startsWith("/firmware/")) {
                firmwareImage(ex, path.substring("/firmware/".length()));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException | JSONException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // Sign-in pages ---------------------------------------------------------------------------

    private void signIn(HttpExchange ex, String page) throws IOException {
        boolean register = page.equals("register");
        if (!register && !page.equals("login")) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> params = parseForm(query);
        if ("GET".equals(ex.getRequestMethod())) {
            send(ex, 200, "text/html; charset=utf-8", form(register, query, null));
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "method not allowed");
            return;
        }
        if (!"token".equals(params.get("response_type"))) {
            redirect(ex, REDIRECT_URI + "#error=unsupported_response_type");
            return;
        }
        Map<String, String> form = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
        String email = form.get("email");
        String password = form.get("password");
        String token;
        String error;
        if (register) {
            token = register(email, password, form.get("name"));
            error = "This email is already registered, or a field is empty.";
        } else {
            token = login(email, password);
            error = "Wrong email or password.";
        }
        if (token == null) {
            send(ex, 200, "text/html; charset=utf-8", form(register, query, error));
        } else {
            redirect(ex, REDIRECT_URI + "#access_token=" + token + "&token_type=bearer");
        }
    }

    private static String form(boolean register, String rawQuery, String error) {
        String action = SIGN_IN_PATH + (register ? "register" : "login") + (rawQuery == null ? "" : "?" + rawQuery);
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body><h1>").append(register ? "Sign up" : "Sign in").append("</h1>");
        if (error != null) {
            sb.append("<p class=\"error\">").append(error).append("</p>");
        }
        sb.append("<form method=\"post\" action=\"").append(action.replace("&", "&amp;")).append("\">");
        if (register) {
            sb.append("<input name=\"name\" placeholder=\"Name\">");
        }
        sb.append("<input name=\"email\" type=\"email\" placeholder=\"Email\">");
        sb.append("<input name=\"password\" type=\"password\" placeholder=\"Password\">");
        sb.append("<button type=\"submit\">").append(register ? "Sign up" : "Sign in").append("</button>");
        sb.append("</form></body></html>");
        return sb.toString();
    }

    // API -------------------------------------------------------------------------------------

    private void api(HttpExchange ex, String rest) throws IOException, JSONException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String method = ex.getRequestMethod();
        byte[] body = ("PUT".equals(method) || "POST".equals(method)) ? readBody(ex) : null;
        synchronized (this) {
            Account a = (auth != null && auth.startsWith("Bearer ")) ? accountsByToken.get(auth.substring(7)) : null;
            if (a == null) {
                send(ex, 401, "application/json", "{\"error\":\"invalid_token\"}");
                return;
            }
            if (rest.equals("user")) {
                if ("GET".equals(method)) {
                    send(ex, 200, "application/json", a.record.toString());
                } else if ("PUT".equals(method)) {
                    JSONObject record = putUserRecord(a.email, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    send(ex, 200, "application/json", record.toString());
                } else {
                    send(ex, 405, "text/plain", "method not allowed");
                }
                return;
            }
            int slash = rest.indexOf('/');
            Kind kind = Kind.byPath(slash < 0 ? rest : rest.substring(0, slash));
            if (kind == null) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            if (slash < 0) {
                if ("GET".equals(method)) {
                    list(ex, a, kind);
                } else {
                    send(ex, 405, "text/plain", "method not allowed");
                }
                return;
            }
            String key = URLDecoder.decode(rest.substring(slash + 1), "UTF-8");
            if ("GET".equals(method)) {
                for (StoredFile f : a.files.get(kind).values()) {
                    if (f.id.equals(key) || f.name.equals(key)) {
                        sendBytes(ex, 200, "application/octet-stream", f.bytes);
                        return;
                    }
                }
                send(ex, 404, "text/plain", "no such file");
            } else if ("POST".equals(method)) {
                StoredFile f = store(a, kind, key, body);
                if (f == null) {
                    send(ex, 400, "text/plain", "file name must start with " + kind.pattern);
                } else {
                    send(ex, 201, "application/json",
                            new JSONObject().put("id", f.id).put("name", f.name).toString());
                }
            } else {
                send(ex, 405, "text/plain", "method not allowed");
            }
        }
    }

    private void list(HttpExchange ex, Account a, Kind kind) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        long from;
        long to;
        try {
            from = Long.parseLong(q.get("from"));
            to = Long.parseLong(q.get("to"));
        } catch (NumberFormatException e) {
            send(ex, 400, "text/plain", "from and to (epoch ms) are needed");
            return;
        }
        final boolean desc = "desc".equals(q.get("order"));
        List<StoredFile> found = new ArrayList<>();
        for (StoredFile f : a.files.get(kind).values()) {
            long start = f.date.getTime();
            long end = kind == Kind.PASSIVE ? start + 24L * 3600 * 1000 : start;
            boolean in = kind == Kind.PASSIVE ? (end > from && start <= to) : (start >= from && start <= to);
            if (in) {
                found.add(f);
            }
        }
        found.sort((x, y) -> desc ? y.date.compareTo(x.date) : x.date.compareTo(y.date));
        JSONArray array = new JSONArray();
        try {
            for (StoredFile f : found) {
                array.put(new JSONObject().put("id", f.id).put("name", f.name));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(ex, 200, "application/json", array.toString());
    }

    // Firmware --------------------------------------------------------------------------------

    private void firmwareList(HttpExchange ex) throws IOException, JSONException {
        String device = parseForm(ex.getRequestURI().getRawQuery()).get("device_name");
        JSONArray array = new JSONArray();
        synchronized (this) {
            for (Firmware f : firmware) {
                if (device == null || f.device.equals(device)) {
                    array.put(firmwareJson(f));
                }
            }
        }
        send(ex, 200, "application/json", array.toString());
    }

    /** One entry of the firmware list. */
    private JSONObject firmwareJson(Firmware f) throws JSONException {
        return new JSONObject()
                .put("name", f.device)
                .put("vendor", "1")
                .put("version", f.version)
                .put("current", f.current)
                .put("beta", f.beta)
                .put("comment", f.comment == null ? "" : f.comment)
                .put("url", getBaseUrl() + "/firmware/" + enc(f.device) + "/" + enc(f.version) + ".bin");
    }

    private void firmwareImage(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        if (slash > 0 && rest.endsWith(".bin")) {
            String device = URLDecoder.decode(rest.substring(0, slash), "UTF-8");
            String version = URLDecoder.decode(rest.substring(slash + 1, rest.length() - 4), "UTF-8");
            synchronized (this) {
                for (Firmware f : firmware) {
                    if (f.device.equals(device) && f.version.equals(version)) {
                        sendBytes(ex, 200, "application/octet-stream", f.image);
                        return;
                    }
                }
            }
        }
        send(ex, 404, "text/plain", "no such firmware");
    }

    // Helpers ---------------------------------------------------------------------------------

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream is = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        sendBytes(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }
}
