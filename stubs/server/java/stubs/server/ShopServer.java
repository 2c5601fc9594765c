/*
 * Stand-in for the shop's API server (the staf_api service the app posts to). It is not part of
 * the app: tests and the README's start command run it on the loopback interface, and the app
 * reaches it through its "protocolHost" preference ("http://<loopback>:<port>/"), so the host name
 * in the app's URLs arrives as the first path segment and is skipped here.
 *
 * It keeps what the app posts in an in-memory store and answers each endpoint with the JSON keys
 * its caller reads, computed from the stored records. Sign-in (not part of the app's code) is
 * served at staf_api/account/account_login/ with the params "username" and "password"; it sets
 * the session cookie that account/account_detail answers login_detail for.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {
    /** Account usable from the README start; it holds every role. */
    public static final String DEFAULT_USERNAME = "admin";
    public static final String DEFAULT_PASSWORD = "admin123";

    static final String COOKIE = "staf_session";

    final Store db = new Store();
    /** Outlet profile and settings (otl_*, receipt_*, bank_*, system switches) as login_detail carries them. */
    final JSONObject outlet = new JSONObject();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final String defaultStafUxid;
    private boolean paid = false;
    int lastProductDelete = 0;

    private final Shop shop = new Shop(this);
    private HttpServer server;
    private ExecutorService pool;

    public ShopServer() {
        String[][] otl = {{"owner_realname", "Pemilik"}, {"otl_uxid", db.newUxid("otl")}, {"otl_urlid", "toko"},
                {"otl_name", "Toko"}, {"otl_email", "toko@example.com"}, {"otl_logo", ""}, {"otl_logo_receipt", ""}, {"cashbox_default", "KAS"},
                {"transaction_limit_day", "30"}, {"tax_percent", "10"}, {"tax_enable", "0"}};
        for (String[] kv : otl) Store.put(outlet, kv[0], kv[1]);
        db.create("cashbox", map("cashbox_name", "KAS"));
        String[][] prefixes = {{"sell", "INV"}, {"rsell", "RS"}, {"buy", "PO"}, {"rbuy", "RB"}, {"msi", "MSI"}, {"mso", "MSO"}, {"point", "PNT"}};
        for (String[] kv : prefixes) {
            db.create("config", map("config_name", kv[0] + "_prefix", "config_value", kv[1]));
            db.create("config", map("config_name", kv[0] + "_number", "config_value", "0"));
        }
        defaultStafUxid = addStaff(DEFAULT_USERNAME, DEFAULT_PASSWORD);
        JSONObject staf = db.byUxid("staf", defaultStafUxid);
        for (String k : db.specs.get("staf").defaults.keySet()) if (k.startsWith("staf_role_")) Store.put(staf, k, "1");
    }

    // ---- life cycle ----

    /** Starts on the loopback interface; port 0 takes a free port. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = new ShopServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getPort());
        System.out.flush();
    }

    // ---- for tests ----

    /** Payment status of the shop's service plan, sent as login_detail's staf_app_pay_status. */
    public synchronized void setPaid(boolean paid) { this.paid = paid; }

    /**
     * Adds a staff account. Roles are role names such as "trs_sell" or "staf_role_trs_sell"; the
     * ones not given are "0". Returns the staff uxid.
     */
    public synchronized String addStaff(String username, String password, String... roles) {
        JSONObject staf = db.create("staf", map("staf_username", username, "staf_realname", username));
        for (String k : db.specs.get("staf").defaults.keySet()) if (k.startsWith("staf_role_")) Store.put(staf, k, "0");
        for (String r : roles) Store.put(staf, r.startsWith("staf_role_") ? r : "staf_role_" + r, "1");
        String uxid = Store.str(staf, "staf_uxid");
        passwords.put(uxid, password);
        return uxid;
    }

    /**
     * Adds a record to a collection (customer, supplier, usr, product, lib, category, cashbox, order,
     * item, otl, mutasi, ...); keys not given get the defaults. Returns the stored record.
     */
    public synchronized JSONObject add(String collection, JSONObject fields) {
        JSONObject r = db.add(collection, fields);
        if (collection.equals("product")) Store.put(r, "product_stock_amount", Store.num(r, "product_stock_in") - Store.num(r, "product_stock_out"));
        return Store.copy(r);
    }

    /** Adds a product of a type (GOODS, SERVICES, PACK, POINT) with its stock. */
    public synchronized JSONObject addProduct(String type, String code, String name, double basePrice, double salePrice, double stock) {
        return add("product", Store.obj("product_type", type, "product_code", code, "product_name", name,
                "product_base_price", basePrice, "product_sale_price", salePrice, "product_stock_in", stock));
    }

    /** A copy of the records of a collection, oldest first. */
    public synchronized JSONArray records(String collection) {
        JSONArray a = new JSONArray();
        for (JSONObject o : db.all(collection)) a.put(Store.copy(o));
        return a;
    }

    // ---- HTTP ----

    /** Request context: the signed-in staff (or the default account), uploaded files and base URL. */
    static final class Ctx {
        JSONObject staf;
        String session;
        String base;
        Map<String, byte[]> files = new HashMap<>();
        String setCookie;
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int code = 200;
        try {
            Map<String, String> p = new LinkedHashMap<>();
            Ctx c = new Ctx();
            String host = ex.getRequestHeaders().getFirst("Host");
            c.base = "http://" + (host != null ? host : "localhost:" + getPort()) + "/";
            parse(ex, p, c);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                out = files.get(path.substring(7));
                ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
            } else {
                String[] seg = path.replaceAll("^/+|/+$", "").split("/");
                int i = java.util.Arrays.asList(seg).indexOf("staf_api");
                JSONObject res = null;
                if (i >= 0 && seg.length == i + 3) {
                    synchronized (this) {
                        c.session = cookie(ex);
                        String uxid = sessions.get(c.session);
                        c.staf = uxid == null ? null : db.byUxid("staf", uxid);
                        if (c.staf == null) {
                            // no session, or its staff member was deleted: act as the default account
                            sessions.remove(c.session);
                            c.session = null;
                            c.staf = db.byUxid("staf", defaultStafUxid);
                        }
                        res = shop.call(seg[i + 1], seg[i + 2], p, c);
                    }
                } else if (seg.length >= 2 && seg[seg.length - 2].equals("location")) {
                    // the courier location service (the app's Config.CONTROLLER_LOCATION), e.g. location/waybill
                    synchronized (this) { res = shop.location(seg[seg.length - 1], p); }
                }
                if (res == null) {
                    code = 404;
                    res = Store.obj("status", "FAILED", "message", "Unknown endpoint " + path);
                }
                if (c.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", c.setCookie);
                ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500;
            out = Store.obj("status", "FAILED", "message", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static String cookie(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList()))
            for (String part : h.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
            }
        return null;
    }

    String newSession(String stafUxid) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, stafUxid);
        return sid;
    }

    /** Query string, url-encoded form and multipart form (fields into p, files into c.files). */
    private static void parse(HttpExchange ex, Map<String, String> p, Ctx c) throws IOException {
        if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h);
                String content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) c.files.put(name, bytes);
                else p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            String[] a = kv.split("=", 2);
            p.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    // ---- login_detail ----

    /** What model/LoginDetail reads: the outlet settings, the staff member and its roles, the plan status. */
    JSONObject loginDetail(JSONObject staf, Ctx c) {
        JSONObject d = Store.obj("login_worker_type", "STAF", "login_worker_uxid", Store.str(staf, "staf_uxid"),
                "login_worker_realname", Store.str(staf, "staf_realname"), "site_url", c.base, "image_host_url", c.base + "files/");
        for (java.util.Iterator<String> it = outlet.keys(); it.hasNext(); ) {
            String k = it.next();
            Store.put(d, k, outlet.opt(k));
        }
        for (String k : db.specs.get("staf").defaults.keySet()) if (k.startsWith("staf_role_")) Store.put(d, k, Store.str(staf, k));
        Store.put(d, "staf_app_pay_status", paid ? "1" : "0");
        Store.put(d, "staf_app_trx_status", "1");
        Store.put(d, "staf_app_data_status", "1");
        return d;
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Whether a posted password is the stored one. The sign-in posts it plain; the app's password
     * form posts old and new through com.norritec.myutils.Dfin.encrypt (AES/CBC/PKCS5 with the key
     * and iv written there, sent as "base64(cipher):base64(iv)"), and the new one is kept as
     * posted. Both sides are compared in the form they came in or encrypted the same way.
     */
    static boolean samePassword(String stored, String posted) {
        return stored != null && (stored.equals(posted) || stored.equals(appEncrypt(posted)) || posted.equals(appEncrypt(stored)));
    }

    private static String appEncrypt(String data) {
        try {
            byte[] iv = "REPLACE_WITH_IV_".getBytes(StandardCharsets.UTF_8);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec("REPLACE_WITH_KEY".getBytes(StandardCharsets.UTF_8), "AES"),
                    new javax.crypto.spec.IvParameterSpec(iv));
            java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
            return b64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8))) + ":" + b64.encodeToString(iv);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
