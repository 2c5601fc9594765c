// Stand-in for the shop's API server (staf_api): endpoint routing and the endpoints outside the
// transaction flow. Not part of the app.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.Store.arr;
import static stubs.server.Store.num;
import static stubs.server.Store.obj;
import static stubs.server.Store.page;
import static stubs.server.Store.put;
import static stubs.server.Store.str;

class Shop {
    private final ShopServer s;
    private final Store db;
    private final Trade trade;

    Shop(ShopServer s) {
        this.s = s;
        this.db = s.db;
        this.trade = new Trade(s);
    }

    static JSONObject ok(String message, Object... kv) {
        JSONObject o = obj(kv);
        put(o, "status", "OK");
        put(o, "message", message);
        return o;
    }

    static JSONObject fail(String message) { return obj("status", "FAILED", "message", message); }

    private static Matcher m(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    static boolean is(JSONObject o, String field, String... values) { return Arrays.asList(values).contains(str(o, field)); }

    /** Answers group/action, or null for an endpoint this stand-in does not know. */
    JSONObject call(String g, String a, Map<String, String> p, ShopServer.Ctx c) {
        String ga = g + "/" + a;
        Matcher m;
        if (g.equals("account")) return account(a, p, c);
        if (ga.equals("sell/cart_data_history")) {
            List<JSONObject> l = db.select("cart", p, o -> is(o, "cart_type", "SELL") && is(o, "cart_status", "OK"));
            return obj("cart_info", l.isEmpty() ? new JSONObject() : l.get(0));
        }
        if (Trade.TYPES.contains(g)) return trade.flow(g.toUpperCase(), a, p, c);
        if (g.equals("pending") || g.equals("order") || g.equals("transaction") || ga.equals("offline/data_save"))
            { JSONObject r = trade.call(g, a, p, c); if (r != null) return r; }
        if (g.equals("offline")) return offline(a, p);
        if (g.equals("exp") && m("exp_(list|search)", a) != null) {
            // expiry rows carry the product's image URL: the image host joined with its file name
            JSONObject r = generic(a, p);
            for (int i = 0; i < r.optJSONArray("exp_list").length(); i++) {
                JSONObject e = r.optJSONArray("exp_list").optJSONObject(i);
                JSONObject prod = db.byUxid("product", str(e, "exp_product_uxid"));
                String image = prod == null ? "" : str(prod, "product_image_url_filename");
                put(e, "exp_product_image_url_filename", image.startsWith("http") ? image : c.base + "files/" + image);
            }
            return r;
        }
        if (g.equals("report")) return report(a, p);
        if (g.equals("cashflow")) { JSONObject r = cashflow(a, p, c); if (r != null) return r; }
        if (g.equals("product") || g.equals("lib")) { JSONObject r = product(g, a, p, c); if (r != null) return r; }
        if ((m = m("staf/staf_(save|update_password)", ga)) != null) return staf(m.group(1), p);
        return generic(a, p);
    }

    /** coll_list / coll_search / coll_save / coll_add / coll_update / coll_delete on the collection named by the action. */
    JSONObject generic(String a, Map<String, String> p) {
        Matcher m = m("(\\w+?)_(list|search|save|add|update|delete)", a);
        if (m == null || !db.specs.containsKey(m.group(1))) return null;
        String coll = m.group(1);
        String uxid = p.get(coll + "_uxid");
        JSONObject r;
        switch (m.group(2)) {
            case "list":
            case "search":
                return obj(coll + "_list", arr(page(db.select(coll, p, null), p)));
            case "save":
            case "add":
                return ok("Data berhasil disimpan", coll, db.create(coll, p));
            case "update":
                if ((r = db.byUxid(coll, uxid)) == null) return fail("Data tidak ditemukan");
                db.assign(r, coll, p);
                return ok("Data berhasil diperbarui", coll, r);
            default:
                if ((r = db.byUxid(coll, uxid)) == null) return fail("Data tidak ditemukan");
                db.remove(coll, r);
                if (coll.equals("product")) s.lastProductDelete = Store.now();
                return ok("Data berhasil dihapus");
        }
    }

    /** location/waybill: the stored manifest entries of the posted courier and waybill. */
    JSONObject location(String a, Map<String, String> p) {
        if (!a.equals("waybill")) return null;
        List<JSONObject> l = db.where("manifest", o -> str(o, "manifest_courier").equals(p.getOrDefault("courier", ""))
                && str(o, "manifest_waybill").equals(p.getOrDefault("waybill", "")));
        return l.isEmpty() ? fail("Resi tidak ditemukan") : obj("status", "OK", "manifests", arr(l));
    }

    // ---- account ----

    JSONObject account(String a, Map<String, String> p, ShopServer.Ctx c) {
        JSONObject staf = c.staf;
        switch (a) {
            case "account_login": {
                JSONObject u = db.find("staf", "staf_username", p.getOrDefault("username", ""));
                String uxid = u == null ? null : str(u, "staf_uxid");
                if (u == null || !ShopServer.samePassword(s.passwords.get(uxid), p.getOrDefault("password", "")))
                    return obj("status", "FAILED", "message", "Username atau password salah", "login_detail", "false");
                c.setCookie = ShopServer.COOKIE + "=" + s.newSession(uxid) + "; Path=/";
                return ok("Login berhasil", "login_detail", s.loginDetail(u, c));
            }
            case "account_detail":
                if (c.session == null || !s.sessions.containsKey(c.session)) return obj("login_detail", "false");
                for (String k : new String[]{"latitude", "longitude"}) if (p.containsKey(k)) put(staf, "staf_" + k, p.get(k));
                return obj("login_detail", s.loginDetail(staf, c));
            case "account_app_password_update":
                if (!ShopServer.samePassword(s.passwords.get(str(staf, "staf_uxid")), p.getOrDefault("password_old", "")))
                    return fail("Password lama salah");
                s.passwords.put(str(staf, "staf_uxid"), p.getOrDefault("password_new", ""));
                return ok("Password berhasil diubah");
            case "account_app_realname_update":
                put(s.outlet, "owner_realname", p.getOrDefault("realname", ""));
                return ok("Nama berhasil diubah");
            case "account_app_password_lost":
                return !str(s.outlet, "otl_email").isEmpty() && ShopServer.samePassword(str(s.outlet, "otl_email"), p.getOrDefault("email", ""))
                        ? ok("Petunjuk reset password dikirim ke " + str(s.outlet, "otl_email")) : fail("Email tidak terdaftar");
            case "account_app_logo_upload":
            case "account_app_logo_receipt_upload": {
                String field = a.contains("receipt") ? "logo_receipt" : "logo";
                byte[] file = c.files.get(field);
                if (file == null) return fail("File tidak ada");
                put(s.outlet, "otl_" + field, fileUrl(c, file, field));
                return ok("Logo berhasil disimpan");
            }
            default:
                if (!a.startsWith("account_config_") || !a.endsWith("_save")) return null;
                for (Map.Entry<String, String> e : p.entrySet()) put(s.outlet, e.getKey(), e.getValue());
                return ok("Pengaturan berhasil disimpan");
        }
    }

    String fileUrl(ShopServer.Ctx c, byte[] file, String name) {
        String key = db.newUxid("fil") + "_" + name;
        s.files.put(key, file);
        return c.base + "files/" + key;
    }

    JSONObject staf(String a, Map<String, String> p) {
        if (a.equals("save")) {
            if (db.find("staf", "staf_username", p.getOrDefault("staf_username", "")) != null) return fail("Username sudah digunakan");
            Map<String, String> q = new HashMap<>(p);
            q.remove("staf_password");
            JSONObject r = db.create("staf", q);
            s.passwords.put(str(r, "staf_uxid"), p.getOrDefault("staf_password", ""));
            return ok("Staf berhasil disimpan", "staf", r);
        }
        JSONObject r = db.byUxid("staf", p.get("staf_uxid"));
        if (r == null) return fail("Staf tidak ditemukan");
        s.passwords.put(str(r, "staf_uxid"), p.getOrDefault("staf_password", ""));
        return ok("Password berhasil diubah");
    }

    // ---- cashflow ----

    JSONObject cashflow(String a, Map<String, String> p, ShopServer.Ctx c) {
        String[][] saves = {{"income_save", "INCOME", "IN"}, {"expense_save", "EXPENSE", "OUT"},
                {"balance_add_save", "BALANCE_ADD", "IN"}, {"balance_reduce_save", "BALANCE_REDUCE", "OUT"}};
        int ts = Store.parseDate(p.get("cashflow_date"));
        for (String[] sv : saves)
            if (a.equals(sv[0])) {
                JSONObject r = trade.cashflow(c, sv[1], sv[2], num(p.getOrDefault("cashflow_value", "0")),
                        p.getOrDefault("cashflow_cashbox_name", ""), p.getOrDefault("cashflow_detail", ""), "", "", ts);
                db.assign(r, "cashflow", p);
                return ok("Data keuangan berhasil disimpan", "cashflow", r);
            }
        if (a.equals("balance_transfer_save")) {
            double v = num(p.getOrDefault("cashflow_value", "0"));
            String detail = p.getOrDefault("cashflow_detail", "");
            JSONObject out = trade.cashflow(c, "BALANCE_TRANSFER", "OUT", v, p.getOrDefault("cashflow_cashbox1_name", ""), detail, "", "", ts);
            trade.cashflow(c, "BALANCE_TRANSFER", "IN", v, p.getOrDefault("cashflow_cashbox2_name", ""), detail, str(out, "cashflow_uxid"), "", ts);
            return ok("Transfer saldo berhasil disimpan");
        }
        if (m("cashflow_(list|search|list_day|list_month)", a) != null) {
            List<JSONObject> l = db.select("cashflow", p, null);
            return obj("cashflow_list", arr(page(l, p)), "cashflow_in", Store.sum(l, "cashflow_in"),
                    "cashflow_out", Store.sum(l, "cashflow_out"), "cashflow_balance", Store.sum(l, "cashflow_in") - Store.sum(l, "cashflow_out"));
        }
        return null;
    }

    // ---- products ----

    JSONObject product(String g, String a, Map<String, String> p, ShopServer.Ctx c) {
        Matcher m;
        if (g.equals("lib") || a.equals("product_lib_info")) {
            if (!a.equals("product_info") && !a.equals("product_lib_info")) return null;
            JSONObject r = db.find("lib", "product_code", p.getOrDefault("code", ""));
            return r == null ? fail("Produk tidak ditemukan di pustaka") : ok("Produk ditemukan", "product_info", r);
        }
        if ((m = m("product_(for_\\w+?|goods|services|pack|point|stock_checker|stock_date|stock_monitor|level|discount_promo|discount_cart|lib)_(list|search)", a)) != null)
            return productList(m.group(1), p);
        if ((m = m("product_(goods|services|pack|point)_(save|update)", a)) != null) {
            JSONObject r = m.group(2).equals("save") ? db.create("product", p) : db.byUxid("product", p.get("product_uxid"));
            if (r == null) return fail("Produk tidak ditemukan");
            if (m.group(2).equals("save")) put(r, "product_type", m.group(1).toUpperCase());
            else db.assign(r, "product", p);
            touch(r);
            return ok("Produk berhasil disimpan", "product", r);
        }
        if ((m = m("(level|pack|discount_cart)_(open|add|update|delete)", a)) != null) return productPart(m.group(1).replace("_cart", ""), m.group(2), p);
        if ((m = m("product_stock_(add|reduce|opname_add|opname_reduce)", a)) != null) {
            JSONObject prod = db.byUxid("product", p.get("cart_product_uxid"));
            if (prod == null) return fail("Produk tidak ditemukan");
            if (m.group(1).startsWith("opname")) { // a counted product is a checked one, stamped with the count's time
                put(prod, "product_stock_check", "1");
                put(prod, "product_sync_timestamp", Store.now());
            }
            JSONObject cart = db.blank("cart");
            db.assign(cart, "cart", p);
            String flow = m.group(1).endsWith("add") ? "IN" : "OUT";
            Trade.copyProduct(prod, cart, "cart_");
            for (String[] kv : new String[][]{{"cart_type", m.group(1).startsWith("opname") ? "STOCK_OPNAME" : "STOCK"},
                    {"cart_group", "STK"}, {"cart_flow", flow}, {"cart_status", "OK"}, {"cart_worker_type", "STAF"},
                    {"cart_worker_uxid", str(c.staf, "staf_uxid")}, {"cart_worker_realname", str(c.staf, "staf_realname")}})
                put(cart, kv[0], kv[1]);
            db.insert("cart", cart);
            trade.moveStock(str(prod, "product_uxid"), num(cart, "cart_amount"), flow);
            return ok("Stok berhasil disimpan", "product", prod);
        }
        JSONObject prod = db.byUxid("product", p.get("product_uxid"));
        switch (a) {
            case "product_stock_edit":
            case "product_discount_promo_update":
            case "product_stock_check_set":
            case "product_stock_monitor_set":
                if (prod == null) return fail("Produk tidak ditemukan");
                db.assign(prod, "product", p);
                if ("1".equals(p.get("product_stock_check"))) put(prod, "product_sync_timestamp", Store.now());
                touch(prod);
                return ok("Produk berhasil diperbarui", "product", prod);
            case "product_discount_promo_delete":
                if (prod == null) return fail("Produk tidak ditemukan");
                put(prod, "product_discount_value", 0);
                touch(prod);
                return ok("Diskon promo dihapus", "product", prod);
            case "product_stock_uncheck_all":
                for (JSONObject o : db.all("product")) put(o, "product_stock_check", "0");
                return ok("Semua cek stok dihapus");
            case "product_level_delete":
            case "product_discount_cart_delete": {
                String coll = a.contains("level") ? "level" : "discount";
                db.all(coll).removeIf(o -> str(o, coll + "_product_uxid").equals(p.get("product_uxid")));
                if (prod != null) count(prod);
                return ok("Data berhasil dihapus");
            }
            case "product_level_for_cart":
                return obj("level_list", arr(db.select("level", Store.emptyParams(), o -> str(o, "level_product_uxid").equals(p.get("product_uxid")))));
            case "product_info":
                if (prod == null) return obj("cmd", "DEL", "product_info", "");
                return obj("cmd", "", "product_info", prod, "discount_list", arr(parts("discount", prod)),
                        "level_list", arr(parts("level", prod)), "pack_list", arr(parts("pack", prod)));
            case "product_stock_history_list": {
                int from = Store.parseDate(p.get("date_start")), to = Store.parseDate(p.get("date_end"));
                boolean range = "1".equals(p.get("filter")) && from > 0 && to > 0;
                LocalRange r = new LocalRange(from, to);
                return obj("cart_list", arr(page(db.select("cart", p, o -> is(o, "cart_status", "OK")
                        && (!range || r.contains((int) num(o, "cart_timestamp")))), p)));
            }
            case "product_stock_history_delete": {
                JSONObject cart = db.byUxid("cart", p.get("cart_uxid"));
                if (cart == null || !is(cart, "cart_type", "STOCK", "STOCK_OPNAME")) return fail("Data tidak ditemukan");
                db.remove("cart", cart);
                trade.moveStock(str(cart, "cart_product_uxid"), -num(cart, "cart_amount"), str(cart, "cart_flow"));
                return ok("Data berhasil dihapus");
            }
            case "product_price_history_customer":
            case "product_price_history_supplier": {
                String type = a.endsWith("customer") ? "SELL" : "BUY";
                return obj("cart_list", arr(page(db.select("cart", p, o -> is(o, "cart_type", type) && is(o, "cart_status", "OK")), p)));
            }
            case "product_photo_list":
                return obj("photo_list", arr(db.select("photo", Store.emptyParams(), o -> str(o, "photo_parent_uxid").equals(p.get("product_uxid")))));
            case "product_photo_upload": {
                byte[] file = c.files.get("product_image");
                if (prod == null || file == null) return fail("Foto tidak tersimpan");
                String url = fileUrl(c, file, "product_image");
                JSONObject photo = db.add("photo", obj("photo_parent_uxid", str(prod, "product_uxid"), "photo_title", str(prod, "product_name"),
                        "photo_image", url, "photo_image_url_filename", url, "photo_host", c.base, "photo_url", url));
                put(prod, "product_image_url_filename", url);
                touch(prod);
                return ok("Foto berhasil disimpan", "photo", photo, "product", prod);
            }
            case "product_photo_add_url":
                if (prod == null) return fail("Produk tidak ditemukan");
                put(prod, "product_image_url_filename", p.getOrDefault("image_url", ""));
                touch(prod);
                return ok("Foto berhasil disimpan", "product", prod);
            case "product_photo_delete":
                return db.remove("photo", db.byUxid("photo", p.get("photo_uxid"))) ? ok("Foto berhasil dihapus") : fail("Foto tidak ditemukan");
            case "product_google_image_search": { // image URLs of stored product photos whose product name matches
                JSONArray l = new JSONArray();
                String q = p.getOrDefault("search", "").toLowerCase();
                for (JSONObject o : db.all("photo"))
                    if (str(o, "photo_title").toLowerCase().contains(q)) l.put(str(o, "photo_url"));
                return obj("image_list", l);
            }
            default:
                break;
        }
        if ((m = m("category_product_sell_(list|search)", a)) != null)
            return obj("category_list", arr(page(db.select("category", p, o -> is(o, "category_visible_in_sales", "1")), p)));
        return null;
    }

    /** Timestamps [from, to] of two "yyyy/MM/dd" dates, whole days. */
    static final class LocalRange {
        final int from, to;

        LocalRange(int from, int to) {
            this.from = (int) Store.time(from).toLocalDate().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
            this.to = (int) Store.time(to).toLocalDate().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond() - 1;
        }

        boolean contains(int ts) { return ts >= from && ts <= to; }
    }

    JSONObject productList(String kind, Map<String, String> p) {
        Predicate<JSONObject> f;
        String t = "product_type";
        switch (kind) {
            case "goods": f = o -> is(o, t, "GOODS"); break;
            case "services": f = o -> is(o, t, "SERVICES"); break;
            case "pack": f = o -> is(o, t, "PACK"); break;
            case "point":
            case "for_point": f = o -> is(o, t, "POINT"); break;
            case "for_sell":
            case "for_rsell": f = o -> is(o, "product_visible_in_sales", "1") && !is(o, t, "POINT"); break;
            case "for_buy":
            case "for_rbuy": f = o -> is(o, "product_visible_in_purchase", "1") && is(o, t, "GOODS", "SERVICES"); break;
            case "for_pack": f = o -> is(o, t, "GOODS", "SERVICES"); break;
            case "stock_monitor": f = o -> is(o, t, "GOODS") && is(o, "product_tags", "1"); break;
            case "stock_checker": f = o -> is(o, t, "GOODS") && !is(o, "product_stock_check", "1"); break;
            case "stock_date":
            case "for_exp":
            case "for_monitor":
            case "for_stock_history": f = o -> is(o, t, "GOODS"); break;
            case "level": f = o -> num(o, "product_price_level_item") > 0; break;
            case "discount_promo": f = o -> num(o, "product_discount_value") > 0; break;
            case "discount_cart": f = o -> num(o, "product_discount_cart_item") > 0; break;
            default: f = o -> !is(o, t, "POINT");
        }
        return obj("product_list", arr(page(db.select(kind.equals("lib") ? "lib" : "product", p, f), p)));
    }

    void touch(JSONObject prod) {
        put(prod, "product_stock_amount", num(prod, "product_stock_in") - num(prod, "product_stock_out"));
        put(prod, "product_update_timestamp", Store.now());
    }

    List<JSONObject> parts(String coll, JSONObject prod) {
        String uxid = str(prod, "product_uxid");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : db.all(coll)) if (str(o, coll + "_product_uxid").equals(uxid)) l.add(o);
        return l;
    }

    void count(JSONObject prod) {
        put(prod, "product_price_level_item", parts("level", prod).size());
        put(prod, "product_discount_cart_item", parts("discount", prod).size());
        touch(prod);
    }

    /** Price levels, pack items and amount discounts of one product: open, add, update, delete. */
    JSONObject productPart(String coll, String op, Map<String, String> p) {
        String px = coll + "_";
        JSONObject r = null, prod;
        if (op.equals("open")) prod = db.byUxid("product", p.get("product_uxid"));
        else if (op.equals("add")) prod = db.byUxid("product", p.get(px + "product_uxid"));
        else {
            r = db.byUxid(coll, p.get(px + "uxid"));
            prod = r == null ? null : db.byUxid("product", str(r, px + "product_uxid"));
        }
        if (prod == null) return fail("Produk tidak ditemukan");
        if (op.equals("add")) {
            r = db.blank(coll);
            if (coll.equals("pack")) {
                JSONObject item = db.byUxid("product", p.get("pack_item_product_uxid"));
                if (item == null) return fail("Produk tidak ditemukan");
                for (String k : new String[]{"type", "uxid", "name", "unit"}) put(r, "pack_item_product_" + k, str(item, "product_" + k));
                put(r, "pack_item_product_price", num(item, "product_sale_price"));
                put(r, "pack_item_product_amount", 1);
            } else {
                Trade.copyProduct(prod, r, px);
            }
            put(r, px + "product_uxid", str(prod, "product_uxid"));
            db.insert(coll, r);
        }
        if (r != null && op.equals("delete")) db.remove(coll, r);
        else if (r != null) db.assign(r, coll, p);
        if (r != null && coll.equals("pack")) put(r, "pack_item_product_value", num(r, "pack_item_product_amount") * num(r, "pack_item_product_price"));
        count(prod);
        return obj("product", prod, px + "list", arr(parts(coll, prod)));
    }

    // ---- offline master data ----

    JSONObject offline(String a, Map<String, String> p) {
        Matcher m = m("(config|cashbox|pack|product|discount|level)_download", a);
        if (m != null) {
            String coll = m.group(1);
            int last = (int) num(p.getOrDefault(coll + "_id", "0"));
            List<JSONObject> l = db.where(coll, o -> num(o, coll + "_id") > last);
            l.sort((x, y) -> Double.compare(num(x, coll + "_id"), num(y, coll + "_id")));
            JSONObject r = obj(coll + "_list", arr(l.subList(0, Math.min(100, l.size()))));
            if (coll.equals("product")) put(r, "product_timestamp", Store.now());
            return r;
        }
        if (a.equals("timestamp")) return obj("timestamp", Store.now());
        if (a.equals("product_check_update")) {
            int since = (int) num(p.getOrDefault("product_timestamp", "0"));
            return obj("product_list", arr(db.where("product", o -> num(o, "product_update_timestamp") > since)),
                    "product_timestamp", Store.now(), "info", s.lastProductDelete > since ? "NEED_DOWNLOAD" : "OK");
        }
        return null;
    }

    // ---- reports ----

    /** Params without paging and with some names mapped onto the record fields. */
    static Map<String, String> filters(Map<String, String> p, String... renames) {
        Map<String, String> q = new HashMap<>(p);
        q.remove("last_count");
        for (int i = 0; i < renames.length; i += 2) if (q.containsKey(renames[i])) q.put(renames[i + 1], q.remove(renames[i]));
        return q;
    }

    List<JSONObject> okCarts(Map<String, String> q, String... types) {
        return db.select("cart", q, o -> is(o, "cart_status", "OK") && is(o, "cart_type", types));
    }

    List<JSONObject> okTransactions(Map<String, String> q, String... types) {
        return db.select("transaction", q, o -> is(o, "transaction_status", "OK") && is(o, "transaction_type", types));
    }

    JSONObject report(String a, Map<String, String> p) {
        Matcher m;
        if ((m = m("transaction_(\\w+?)_(day|month)_(load|search)", a)) != null)
            return obj("report_transaction_list", arr(page(okTransactions(p, m.group(1).toUpperCase()), p)));
        if ((m = m("rating_(customer|supplier|staf|product)_(month|year)_load", a)) != null) {
            String who = m.group(1);
            if (who.equals("product"))
                return obj("report_cart_list", arr(page(db.group("cart", okCarts(filters(p), "SELL"), "cart_product_uxid"), p)));
            String type = who.equals("supplier") ? "BUY" : "SELL";
            String by = "transaction_" + (who.equals("staf") ? "worker" : who) + "_uxid";
            return obj("report_transaction_list", arr(page(db.group("transaction", okTransactions(filters(p), type), by), p)));
        }
        if ((m = m("(sales_by_customer|sales_by_usr|sales_by_worker|purchase_by_supplier|sales_customer_by_product)_(all|day|month|year)_load", a)) != null) {
            String w = m.group(1);
            List<JSONObject> l = w.equals("purchase_by_supplier") ? okCarts(filters(p), "BUY")
                    : okCarts(filters(p, "usr_uxid", "customer_uxid"), w.equals("sales_by_usr") ? new String[]{"SELL", "POINT"} : new String[]{"SELL"});
            return obj("report_cart_list", arr(page(db.group("cart", l, w.equals("sales_customer_by_product") ? "cart_customer_uxid" : "cart_product_uxid"), p)));
        }
        if ((m = m("worker_(app|home)_report_(day|month)_load", a)) != null) {
            List<JSONObject> t = okTransactions(filters(p), "SELL");
            JSONObject r = obj("report_cart_list", arr(page(db.group("cart", okCarts(filters(p), "SELL"), "cart_product_uxid"), p)),
                    "transaction_sell_count", t.size(), "transaction_sell_total", Store.sum(t, "transaction_total"),
                    "transaction_sell_profit", Store.sum(t, "transaction_profit"));
            if (m.group(1).equals("home")) cashTotals(r, db.select("cashflow", filters(p), null));
            return r;
        }
        if ((m = m("worker_app_cashflow_day_list(_all)?", a)) != null) {
            List<JSONObject> l = db.select("cashflow", filters(p), null);
            return cashTotals(obj("cashflow_list", arr(m.group(1) == null ? page(l, p) : l)), l);
        }
        if ((m = m("cashflow_finance_(in|out)_list_month", a)) != null) {
            String flow = m.group(1).toUpperCase();
            List<JSONObject> l = db.select("cashflow", filters(p), o -> is(o, "cashflow_flow", flow));
            return obj("cashflow_list", arr(page(l, p)), "cashflow_total", Store.sum(l, "cashflow_value"));
        }
        if ((m = m("financial_(month|year|total)", a)) != null) {
            List<JSONObject> g = db.group("cashflow", db.select("cashflow", filters(p), null), "cashflow_cashbox_name");
            for (JSONObject o : g) put(o, "cashflow_value", num(o, "cashflow_in") - num(o, "cashflow_out"));
            JSONObject r = obj("report_cashflow_list", arr(g));
            if (m.group(1).equals("total")) put(r, "balance_total", Store.sum(g, "cashflow_value"));
            return r;
        }
        if (m("product_value_(list|search)", a) != null) {
            List<JSONObject> l = page(db.select("product", p, o -> is(o, "product_type", "GOODS")), p);
            for (JSONObject o : l) put(o, "product_value", num(o, "product_stock_amount") * num(o, "product_base_price"));
            return obj("product_list", arr(l));
        }
        return null;
    }

    static JSONObject cashTotals(JSONObject r, List<JSONObject> l) {
        double in = Store.sum(l, "cashflow_in"), out = Store.sum(l, "cashflow_out");
        put(r, "cashflow_in", in);
        put(r, "cashflow_out", out);
        put(r, "cashflow_balance", in - out);
        return r;
    }
}
