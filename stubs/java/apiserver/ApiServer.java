package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server and for the outside services the app calls by URL, on
 * 127.0.0.1. Requests arrive with the original host as the first path segment (see HostRouting):
 * <ul>
 * <li>POST /api.service.example/app_api/common/complex, form body d={"complex":"[calls]",...}: the
 * batch of API calls, answered by {@link Api} as a JSON array, one child per call.</li>
 * <li>POST or GET /ccdcapi.alipay.com/validateAndCacheCardInfo.json?cardNo=..&amp;cardBinCheck=true:
 * the bank-card check, answered like the real service (validated, bank, cardType, key, messages,
 * stat) from the BIN table in seed.json and a Luhn check.</li>
 * <li>Object storage (OSS): PUT of any path keeps the bytes and answers 200 with an ETag (quoted MD5
 * hex) and x-oss-request-id; GET of that path serves them. /storage.example/bank_list.txt starts out
 * stored, holding the seed's {bankCode: bankName} object, and so does each banner's img, a PNG of one
 * colour.</li>
 * <li>GET /api.service.example/app_api/&lt;name&gt;: the HTML pages of the seed's "pages" (the web pages the
 * config links to), with their titles and links.</li>
 * </ul>
 * It is also the proxy of plain http (the JVM's http.proxyHost/http.proxyPort, which OkHttp follows
 * too): such a request, e.g. the OSS SDK's PUT http://&lt;bucket&gt;.&lt;endpoint&gt;/&lt;key&gt;, is taken as
 * /&lt;host&gt;/&lt;path&gt;, where HostRouting sends the https URL of the same host and path.
 * Each server gets a fresh store from the class-path resource /apiserver/seed.json.
 */
public final class ApiServer {
    private final HttpServer server;
    private final Api api;
    private final JSONObject bins;
    /** path -> {bytes, content type} */
    private final Map<String, Object[]> objects = new HashMap<>();

    private ApiServer(HttpServer server, JSONObject seed) throws Exception {
        this.server = server;
        this.api = new Api(seed);
        this.bins = seed.getJSONObject("bins");
        objects.put("/storage.example/bank_list.txt", new Object[]{
                seed.getJSONObject("bankNames").toString().getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8"});
        JSONObject pages = seed.getJSONObject("pages");
        for (Iterator<String> it = pages.keys(); it.hasNext(); ) {
            String name = it.next();
            objects.put("/api.service.example/app_api/" + name, new Object[]{pages.getString(name).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"});
        }
        for (JSONObject banner : api.tables.get("banner")) {
            BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, banner.getString("bannerid").hashCode() & 0xffffff);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            URI img = URI.create(banner.getString("img"));
            objects.put("/" + img.getHost() + img.getPath(), new Object[]{png.toByteArray(), "image/png"});
        }
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) and sets the system properties apiserver.port and http.proxyHost/Port. */
    public static ApiServer start(int port) throws Exception {
        JSONObject seed;
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/seed.json")) {
            if (in == null) throw new IOException("class-path resource /apiserver/seed.json not found");
            seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        ApiServer s = new ApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), seed);
        s.server.start();
        System.setProperty("apiserver.port", String.valueOf(s.getPort()));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The rows of a table of the store, as the calls left them. */
    public java.util.List<JSONObject> rows(String table) {
        return api.tables.get(table);
    }

    /** The SMS code last sent to this mobile and not yet used, or null: what the phone would show. */
    public String smsCode(String mobile) {
        return api.code(mobile);
    }

    public void stop() {
        server.stop(0);
        if (String.valueOf(getPort()).equals(System.getProperty("apiserver.port"))) {
            System.clearProperty("apiserver.port");
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (ex.getRequestURI().getHost() != null) path = "/" + ex.getRequestURI().getHost() + path;
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/api.service.example/app_api/common/complex") && method.equals("POST")) {
                String d = form(new String(body, StandardCharsets.UTF_8)).get("d");
                JSONArray batch;
                try {
                    Object c = new JSONObject(d).get("complex");
                    batch = c instanceof JSONArray ? (JSONArray) c : new JSONArray(c.toString());
                } catch (Exception e) {
                    reply(ex, 400, "text/plain; charset=utf-8", ("bad request: expected d={\"complex\":\"[...]\"}: " + e).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String rid = ex.getRequestHeaders().getFirst("rid");
                reply(ex, 200, "application/json; charset=utf-8", api.complex(batch, rid, ex.getRequestHeaders().getFirst("configTime")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ccdcapi.alipay.com/validateAndCacheCardInfo.json")) {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                reply(ex, 200, "application/json; charset=utf-8", cardCheck(q.getOrDefault("cardNo", ""),
                        "true".equals(q.get("cardBinCheck"))).toString().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("PUT")) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                synchronized (objects) {
                    objects.put(path, new Object[]{body, type == null ? "application/octet-stream" : type});
                }
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02X", b));
                ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
                ex.getResponseHeaders().set("x-oss-request-id", api.hex(12).toUpperCase());
                reply(ex, 200, null, new byte[0]);
            } else {
                Object[] o;
                synchronized (objects) {
                    o = method.equals("GET") ? objects.get(path) : null;
                }
                if (o == null) reply(ex, 404, "text/plain", ("not found: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
                else reply(ex, 200, (String) o[1], (byte[]) o[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The card-check reply: the bank from the longest matching BIN prefix, validated only if the Luhn check passes too. */
    private JSONObject cardCheck(String cardNo, boolean binCheck) throws Exception {
        String best = null;
        for (Iterator<String> it = bins.keys(); it.hasNext(); ) {
            String prefix = it.next();
            if (cardNo.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        JSONObject bin = best == null ? null : bins.getJSONObject(best);
        boolean ok = cardNo.matches("\\d{12,19}") && Api.luhn(cardNo) && (bin != null || !binCheck);
        JSONObject out = new JSONObject().put("key", cardNo).put("stat", "ok").put("validated", ok);
        if (ok && bin != null) out.put("bank", bin.getString("bank")).put("cardType", bin.getString("cardType"));
        JSONArray messages = new JSONArray();
        if (!ok) messages.put(new JSONObject().put("errorCodes", cardNo.matches("\\d{12,19}") ? "CARD_BIN_NOT_MATCH" : "PARAM_ILLEGAL").put("name", "cardNo"));
        return out.put("messages", messages);
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
