// Stand-in for the shop's API server (staf_api): the transaction flow (sell, buy, rsell, rbuy, msi,
// mso, point), pending payments, online orders and the upload of offline sales. Not part of the app.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.Shop.fail;
import static stubs.server.Shop.is;
import static stubs.server.Shop.ok;
import static stubs.server.Store.arr;
import static stubs.server.Store.num;
import static stubs.server.Store.obj;
import static stubs.server.Store.page;
import static stubs.server.Store.put;
import static stubs.server.Store.str;

/**
 * One open transaction per worker and type. Line and transaction totals follow the app's own
 * local-database code (AppDataSource.cartAddProduct / cartUpdate / transactionRefresh): price times
 * amount, line discounts on sale types, then the transaction discount, tax on the undiscounted
 * value and the shipping cost. Finishing a transaction moves stock by the lines' flow.
 */
class Trade {
    static final List<String> TYPES = Arrays.asList("sell", "buy", "rsell", "rbuy", "msi", "mso", "point");
    private static final Map<String, String[]> KIND = new HashMap<>();

    static {
        // type -> stock flow, cart detail, cash direction of its payment ("" none)
        KIND.put("SELL", new String[]{"OUT", "Penjualan", "IN"});
        KIND.put("RSELL", new String[]{"IN", "Retur Penjualan", "OUT"});
        KIND.put("BUY", new String[]{"IN", "Pembelian", "OUT"});
        KIND.put("RBUY", new String[]{"OUT", "Retur Pembelian", "IN"});
        KIND.put("MSI", new String[]{"IN", "Mutasi Stok Masuk", ""});
        KIND.put("MSO", new String[]{"OUT", "Mutasi Stok Keluar", ""});
        KIND.put("POINT", new String[]{"OUT", "Penukaran Poin", ""});
    }

    private final ShopServer s;
    private final Store db;
    /** worker uxid + "|" + type -> uxid of that worker's open transaction */
    private final Map<String, String> current = new HashMap<>();

    Trade(ShopServer s) {
        this.s = s;
        this.db = s.db;
    }

    /** Sale types carry line discounts and profit; their value is the sale total. */
    static boolean sale(String type) { return type.equals("SELL") || type.equals("RSELL") || type.equals("POINT"); }

    static void copyProduct(JSONObject prod, JSONObject r, String px) {
        for (String k : new String[]{"uxid", "code", "name", "unit"}) if (r.has(px + "product_" + k)) put(r, px + "product_" + k, str(prod, "product_" + k));
        for (String k : new String[]{"type", "discount_type"}) if (r.has(px + "product_" + k)) put(r, px + "product_" + k, str(prod, "product_" + k));
        for (String k : new String[]{"weight", "base_price", "sale_price", "discount_value"})
            if (r.has(px + "product_" + k)) put(r, px + "product_" + k, num(prod, "product_" + k));
    }

    // ---- the open transaction ----

    private String key(String type, ShopServer.Ctx c) { return str(c.staf, "staf_uxid") + "|" + type; }

    JSONObject fresh(String type, ShopServer.Ctx c) {
        JSONObject t = db.blank("transaction");
        put(t, "transaction_type", type);
        put(t, "transaction_number", number(type.toLowerCase()));
        put(t, "transaction_worker_type", "STAF");
        put(t, "transaction_worker_uxid", str(c.staf, "staf_uxid"));
        put(t, "transaction_worker_realname", str(c.staf, "staf_realname"));
        put(t, "transaction_payment_cashbox_name", s.outlet.optString("cashbox_default", "KAS"));
        if (type.equals("SELL") && "1".equals(s.outlet.optString("tax_enable"))) put(t, "transaction_tax_percent", s.outlet.optDouble("tax_percent", 0));
        db.insert("transaction", t);
        current.put(key(type, c), str(t, "transaction_uxid"));
        return t;
    }

    /** Prefix and counter kept in the config records the offline download serves (e.g. INV12). */
    String number(String type) {
        JSONObject prefix = db.find("config", "config_name", type + "_prefix");
        JSONObject counter = db.find("config", "config_name", type + "_number");
        int n = (int) num(counter, "config_value") + 1;
        put(counter, "config_value", String.valueOf(n));
        return str(prefix, "config_value") + n;
    }

    JSONObject open(String type, ShopServer.Ctx c) {
        JSONObject t = db.byUxid("transaction", current.get(key(type, c)));
        return t != null ? t : fresh(type, c);
    }

    List<JSONObject> carts(JSONObject t) {
        return db.where("cart", o -> str(o, "cart_transaction_uxid").equals(str(t, "transaction_uxid")));
    }

    void drop(JSONObject t) {
        db.all("cart").removeAll(carts(t));
        db.remove("transaction", t);
    }

    /** The open transaction is put aside when another one is opened: kept as a draft if it has lines. */
    void leave(JSONObject t) {
        if (!is(t, "transaction_status", "TEMP")) return;
        if (carts(t).isEmpty()) drop(t);
        else put(t, "transaction_status", "DRAFT");
    }

    static final String[] PARTY = {"uxid", "code", "realname", "phone", "company", "email", "address1", "address2", "address3", "address4", "address5"};

    /** Copies a customer/supplier/usr/otl record into the transaction's customer_* or supplier_* fields. */
    void party(JSONObject t, String side, JSONObject from, String fromPrefix) {
        for (String k : PARTY) {
            String v = from == null ? "" : str(from, fromPrefix + k);
            if (from != null && k.equals("realname") && !from.has(fromPrefix + k)) v = str(from, fromPrefix + "name");
            put(t, "transaction_" + side + "_" + k, v);
        }
    }

    JSONObject flow(String type, String a, Map<String, String> p, ShopServer.Ctx c) {
        JSONObject t = open(type, c);
        boolean editable = !is(t, "transaction_status", "OK");
        JSONObject res = new JSONObject();
        switch (a) {
            case "transaction_load":
                break;
            case "transaction_open": {
                JSONObject o = db.byUxid("transaction", p.get("transaction_uxid"));
                if (o == null || !is(o, "transaction_type", type)) { put(res, "message", "Transaksi tidak ditemukan"); break; }
                if (o != t) leave(t);
                if (is(o, "transaction_status", "DRAFT")) put(o, "transaction_status", "TEMP");
                current.put(key(type, c), str(o, "transaction_uxid"));
                t = o;
                break;
            }
            case "transaction_close":
                if (editable) drop(t);
                t = fresh(type, c);
                break;
            case "draft_save":
                if (editable) {
                    put(t, "transaction_status", "DRAFT");
                    put(t, "transaction_draft_name", p.getOrDefault("draft_name", ""));
                    refresh(t);
                    t = fresh(type, c);
                }
                break;
            case "cart_add_product":
            case "cart_add_product_from_etalase":
            case "cart_add_barcode": {
                JSONObject prod = a.equals("cart_add_barcode") ? db.find("product", "product_code", p.get("product_code"))
                        : db.byUxid("product", p.get("product_uxid"));
                if (prod == null) {
                    put(res, "message", "Produk tidak ditemukan");
                    if (a.equals("cart_add_barcode")) put(res, "error", "NOT_FOUND");
                } else if (editable) {
                    addProduct(t, prod, !a.equals("cart_add_product_from_etalase"));
                }
                break;
            }
            case "cart_update":
            case "cart_simple_update": {
                JSONObject cart = db.byUxid("cart", p.get("cart_uxid"));
                if (cart == null || !editable) break;
                double before = num(cart, "cart_amount");
                db.assign(cart, "cart", p);
                line(cart, "cart_", type, before, true);
                break;
            }
            case "cart_delete":
                if (editable) db.remove("cart", db.byUxid("cart", p.get("cart_uxid")));
                break;
            case "customer_set":
            case "supplier_set":
            case "otl_set":
            case "usr_set": {
                String coll = a.substring(0, a.indexOf('_'));
                String side = coll.equals("supplier") || (coll.equals("otl") && type.equals("MSI")) ? "supplier" : "customer";
                JSONObject from = db.byUxid(coll, p.get(coll + "_uxid"));
                if (from == null) put(res, "message", "Data tidak ditemukan");
                else if (editable) party(t, side, from, coll + "_");
                break;
            }
            case "customer_clear":
            case "supplier_clear":
            case "otl_clear":
            case "usr_clear": {
                String coll = a.substring(0, a.indexOf('_'));
                if (editable) party(t, coll.equals("supplier") || (coll.equals("otl") && type.equals("MSI")) ? "supplier" : "customer", null, "");
                break;
            }
            case "discount_delete":
                if (editable) put(t, "transaction_discount_value", 0);
                break;
            case "tax_delete":
                if (editable) put(t, "transaction_tax_percent", 0);
                break;
            case "shipping_cost_delete":
                if (editable) { put(t, "transaction_shipping_cost", 0); put(t, "transaction_shipping_detail", ""); }
                break;
            case "discount_update":
            case "tax_update":
            case "shipping_cost_update":
            case "shipping_address_update":
            case "shipping_note_update":
            case "transaction_note_update":
                if (editable) db.assign(t, "transaction", p);
                break;
            case "transaction_return_set": {
                JSONObject parent = db.byUxid("transaction", p.get("transaction_uxid"));
                if (parent == null || !editable) break;
                put(t, "transaction_parent_uxid", str(parent, "transaction_uxid"));
                put(t, "transaction_parent_code", str(parent, "transaction_number"));
                String side = type.equals("RBUY") ? "supplier" : "customer";
                for (String k : PARTY) put(t, "transaction_" + side + "_" + k, str(parent, "transaction_" + side + "_" + k));
                break;
            }
            case "payment_by_cash_save":
            case "payment_by_pending_save":
            case "mutasi_save":
                if (editable && !carts(t).isEmpty()) {
                    // a point exchange is paid with the member's points
                    JSONObject usr = type.equals("POINT") ? db.byUxid("usr", str(t, "transaction_customer_uxid")) : null;
                    if (type.equals("POINT") && (usr == null || num(usr, "point_value") < num(t, "transaction_total")))
                        return fail("Poin member tidak cukup");
                    finish(t, a.equals("payment_by_pending_save"), p, c);
                    if (usr != null) put(usr, "point_value", num(usr, "point_value") - num(t, "transaction_total"));
                    put(res, "message", "Transaksi berhasil disimpan");
                }
                break;
            default:
                return null;
        }
        refresh(t);
        put(res, "transaction", t);
        put(res, "cart_list", arr(carts(t)));
        return res;
    }

    /** A new line for the product, or one more of it (cartAddProduct); from the etalase an existing line stays. */
    void addProduct(JSONObject t, JSONObject prod, boolean increment) {
        String type = str(t, "transaction_type");
        for (JSONObject cart : carts(t))
            if (str(cart, "cart_product_uxid").equals(str(prod, "product_uxid"))) {
                if (!increment) return;
                double before = num(cart, "cart_amount");
                put(cart, "cart_amount", before + 1);
                line(cart, "cart_", type, before, true);
                return;
            }
        JSONObject cart = db.blank("cart");
        copyProduct(prod, cart, "cart_");
        put(cart, "cart_transaction_uxid", str(t, "transaction_uxid"));
        put(cart, "cart_type", type);
        put(cart, "cart_amount", 1);
        if (sale(type)) {
            put(cart, "cart_discount_type", str(prod, "product_discount_type"));
            put(cart, "cart_discount_value", num(prod, "product_discount_value"));
        }
        line(cart, "cart_", type, 1, false);
        db.insert("cart", cart);
    }

    /**
     * Line totals (cart_* or item_*): weight, base and sale value, and for sale types the line
     * discount and profit. On an update a fixed discount equal to its total is rescaled by amount,
     * and a line without a manual edit and without a product discount takes the amount discount
     * of the product whose threshold the amount reaches.
     */
    void line(JSONObject r, String px, String type, double before, boolean update) {
        double amount = num(r, px + "amount");
        double base = num(r, px + "product_base_price") * amount;
        double saleValue = num(r, px + "product_sale_price") * amount;
        double saleTotal = saleValue;
        if (sale(type)) {
            double unit = 0, total;
            double value = num(r, px + "discount_value");
            boolean percentage = is(r, px + "discount_type", "PERCENTAGE");
            if (percentage) {
                if (value > 0) unit = value / 100 * num(r, px + "product_sale_price");
                total = unit * amount;
            } else if (update && value == num(r, px + "discount_price_total") && amount != 1) {
                unit = num(r, px + "discount_price_unit");
                total = unit * amount;
                put(r, px + "discount_value", total);
            } else {
                total = value;
                if (value > 0 && amount > 0) unit = value / amount;
            }
            if (update && !is(r, px + "manual_edit", "1") && num(r, px + "product_discount_value") == 0 && amount != before) {
                JSONObject d = null;
                for (JSONObject o : db.all("discount"))
                    if (str(o, "discount_product_uxid").equals(str(r, px + "product_uxid")) && num(o, "discount_amount") <= amount
                            && (d == null || num(o, "discount_amount") > num(d, "discount_amount"))) d = o;
                if (d != null) {
                    put(r, px + "discount_type", str(d, "discount_type"));
                    if (is(d, "discount_type", "PERCENTAGE")) {
                        put(r, px + "discount_value", num(d, "discount_value"));
                        unit = num(d, "discount_value") > 0 ? num(d, "discount_value") / 100 * num(r, px + "product_sale_price") : 0;
                        total = unit * amount;
                    } else if (num(d, "discount_value") > 0 && amount > 0) {
                        unit = num(d, "discount_value");
                        total = unit * amount;
                        put(r, px + "discount_value", total);
                    }
                }
            }
            saleTotal = saleValue - total;
            put(r, px + "discount_price_unit", unit);
            put(r, px + "discount_price_total", total);
            put(r, px + "profit", saleTotal - base);
        }
        put(r, px + "weight", num(r, px + "product_weight") * amount);
        put(r, px + "base_value", base);
        put(r, px + "sale_value", saleValue);
        put(r, px + "base_total", base);
        put(r, px + "sale_total", saleTotal);
        if (r.has(px + "total")) put(r, px + "total", saleTotal);
    }

    /** Transaction (or order) totals from its lines (transactionRefresh). */
    static void totals(JSONObject t, String px, List<JSONObject> lines, String lpx, boolean sale) {
        double value = 0, profit = 0, weight = 0, discount = 0;
        for (JSONObject l : lines) {
            weight += num(l, lpx + "weight");
            value += num(l, lpx + (sale ? "sale_total" : "base_total"));
            if (sale) profit += num(l, lpx + "profit");
        }
        double dv = num(t, px + "discount_value");
        if (is(t, px + "discount_type", "PERCENTAGE")) { if (dv > 0) discount = dv / 100 * value; }
        else discount = dv;
        double tax = num(t, px + "tax_percent") > 0 ? num(t, px + "tax_percent") / 100 * value : 0;
        double total = value - discount + tax + Math.max(0, num(t, px + "shipping_cost"));
        put(t, px + "weight", weight);
        put(t, px + "value", value);
        put(t, px + "tax_value", tax);
        put(t, px + "discount_price", discount);
        put(t, px + "total", total);
        put(t, px + "profit", profit - discount);
        put(t, px + "cash_change", num(t, px + "cash_pay") - total);
    }

    void refresh(JSONObject t) {
        String type = str(t, "transaction_type");
        if (!is(t, "transaction_date_fixed", "1")) db.stamp(t, "transaction", Store.now());
        List<JSONObject> lines = carts(t);
        String[] kind = KIND.get(type);
        for (JSONObject cart : lines) {
            put(cart, "cart_type", type);
            put(cart, "cart_flow", kind[0]);
            put(cart, "cart_detail", kind[1]);
            for (String k : new String[]{"worker_type", "worker_uxid", "worker_realname", "customer_uxid", "customer_realname",
                    "supplier_uxid", "supplier_realname", "day", "month", "year", "hour", "timestamp", "latitude", "longitude", "status"})
                put(cart, "cart_" + k, t.opt("transaction_" + k));
        }
        totals(t, "transaction_", lines, "cart_", sale(type));
    }

    /** Paid in cash or left pending; the lines move stock and the paid money goes into the cashbox. */
    void finish(JSONObject t, boolean pending, Map<String, String> p, ShopServer.Ctx c) {
        String type = str(t, "transaction_type");
        int ts = Store.parseDate(p.get("cash_date_start"));
        if (ts > 0) db.stamp(t, "transaction", ts);
        put(t, "transaction_status", "OK");
        put(t, "transaction_date_fixed", "1");
        if (p.containsKey("cash_cashbox_name")) put(t, "transaction_payment_cashbox_name", p.get("cash_cashbox_name"));
        refresh(t);
        double total = num(t, "transaction_total");
        double pay = p.containsKey("cash_pay") ? num(p.get("cash_pay")) : total;
        put(t, "transaction_cash_pay", pay);
        put(t, "transaction_payment_type", pending ? "PENDING" : "CASH");
        double left = pending ? Math.max(0, total - pay) : 0;
        put(t, "transaction_payment_pending", left);
        put(t, "transaction_payment_status", left > 0 ? "UNPAID" : "PAID");
        if (pending) {
            int days = (int) num(p.getOrDefault("cash_pending_day", "0"));
            put(t, "transaction_payment_limit_day", days);
            put(t, "transaction_payment_expired_timestamp", (int) num(t, "transaction_timestamp") + days * 86400);
        }
        refresh(t);
        settle(t, Math.min(pay, total), c);
    }

    /** Stock moves of a finished transaction's lines and its paid money as a cashflow. */
    void settle(JSONObject t, double paid, ShopServer.Ctx c) {
        String[] kind = KIND.get(str(t, "transaction_type"));
        if (kind == null) return;
        List<JSONObject> lines = carts(t);
        boolean itemLines = lines.stream().anyMatch(l -> !str(l, "cart_parent_uxid").isEmpty());
        for (JSONObject cart : lines) {
            moveStock(str(cart, "cart_product_uxid"), num(cart, "cart_amount"), kind[0]);
            // a pack moves the stock of its items (cartPackRefresh); uploads bring the item lines along
            if (is(cart, "cart_product_type", "PACK") && !itemLines)
                for (JSONObject pack : db.where("pack", o -> str(o, "pack_product_uxid").equals(str(cart, "cart_product_uxid"))))
                    moveStock(str(pack, "pack_item_product_uxid"), num(cart, "cart_amount") * num(pack, "pack_item_product_amount"), kind[0]);
        }
        if (!kind[2].isEmpty() && paid > 0)
            cashflow(c, str(t, "transaction_type"), kind[2], paid, str(t, "transaction_payment_cashbox_name"),
                    kind[1] + " " + str(t, "transaction_number"), str(t, "transaction_uxid"), "", (int) num(t, "transaction_timestamp"));
    }

    void moveStock(String productUxid, double amount, String flow) {
        JSONObject prod = db.byUxid("product", productUxid);
        if (prod == null) return;
        String f = flow.equals("IN") ? "product_stock_in" : "product_stock_out";
        put(prod, f, num(prod, f) + amount);
        put(prod, "product_stock_amount", num(prod, "product_stock_in") - num(prod, "product_stock_out"));
        put(prod, "product_update_timestamp", Store.now());
    }

    JSONObject cashflow(ShopServer.Ctx c, String type, String flow, double value, String cashbox, String detail, String ref, String payment, int ts) {
        JSONObject r = db.blank("cashflow");
        if (ts > 0) db.stamp(r, "cashflow", ts);
        Object[] kv = {"cashflow_type", type, "cashflow_flow", flow, "cashflow_value", value,
                "cashflow_in", flow.equals("IN") ? value : 0, "cashflow_out", flow.equals("OUT") ? value : 0,
                "cashflow_cashbox_name", cashbox.isEmpty() ? s.outlet.optString("cashbox_default", "KAS") : cashbox,
                "cashflow_detail", detail, "cashflow_reference_uxid", ref, "cashflow_payment_uxid", payment,
                "cashflow_worker_type", "STAF", "cashflow_worker_uxid", str(c.staf, "staf_uxid"), "cashflow_worker_realname", str(c.staf, "staf_realname")};
        for (int i = 0; i < kv.length; i += 2) put(r, (String) kv[i], kv[i + 1]);
        return db.insert("cashflow", r);
    }

    // ---- transaction, pending, order and offline groups ----

    JSONObject call(String g, String a, Map<String, String> p, ShopServer.Ctx c) {
        java.util.regex.Matcher m;
        if (g.equals("transaction")) {
            if ((m = java.util.regex.Pattern.compile("transaction_(\\w+?)_(draft|ok|ok_for_return)_(list|search)").matcher(a)).matches()) {
                String status = m.group(2).equals("draft") ? "DRAFT" : "OK";
                String type = m.group(1).toUpperCase();
                return obj("transaction_list", arr(page(db.select("transaction", p, o -> is(o, "transaction_type", type) && is(o, "transaction_status", status)), p)));
            }
            JSONObject t = db.byUxid("transaction", p.get("transaction_uxid"));
            if (a.equals("transaction_info")) return t == null ? fail("Transaksi tidak ditemukan") : obj("transaction", t, "cart_list", arr(carts(t)));
            if (a.equals("transaction_delete")) {
                if (t == null) return fail("Transaksi tidak ditemukan");
                drop(t);
                return ok("Transaksi berhasil dihapus");
            }
            return null;
        }
        if (g.equals("pending")) return pending(a, p, c);
        if (g.equals("order")) return order(a, p, c);
        return dataSave(p, c);
    }

    /** A sale made offline: {"transaction": ..., "cart_list": [...]} (either part may come as a JSON string). */
    JSONObject dataSave(Map<String, String> p, ShopServer.Ctx c) {
        try {
            JSONObject data = new JSONObject(p.getOrDefault("data", ""));
            Object tr = data.get("transaction"), cl = data.get("cart_list");
            JSONObject in = tr instanceof JSONObject ? (JSONObject) tr : new JSONObject((String) tr);
            JSONArray lines = cl instanceof JSONArray ? (JSONArray) cl : new JSONArray((String) cl);
            String uxid = str(in, "transaction_uxid");
            if (uxid.isEmpty()) return fail("Data transaksi tidak lengkap");
            if (db.byUxid("transaction", uxid) == null) {
                JSONObject t = db.add("transaction", in);
                for (int i = 0; i < lines.length(); i++) db.add("cart", lines.getJSONObject(i));
                if (is(t, "transaction_status", "OK"))
                    settle(t, Math.min(num(t, "transaction_cash_pay"), num(t, "transaction_total")), c);
            }
            return obj("status", "OK", "transaction_uxid", uxid);
        } catch (org.json.JSONException | ClassCastException e) {
            return fail("Data tidak terbaca");
        }
    }

    /** Debts, receivables and unpaid sales/purchases with their payments. */
    JSONObject pending(String a, Map<String, String> p, ShopServer.Ctx c) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(debt|receivable)_save").matcher(a);
        if (m.matches()) {
            String coll = m.group(1);
            JSONObject r = db.create(coll, p);
            double v = num(r, coll + "_value");
            Object[] kv = {coll + "_payment_pending", v, coll + "_payment_pay", 0, coll + "_payment_status", v > 0 ? "UNPAID" : "PAID",
                    coll + "_worker_type", "STAF", coll + "_worker_uxid", str(c.staf, "staf_uxid"), coll + "_worker_realname", str(c.staf, "staf_realname")};
            for (int i = 0; i < kv.length; i += 2) put(r, (String) kv[i], kv[i + 1]);
            cashflow(c, coll.toUpperCase(), coll.equals("debt") ? "IN" : "OUT", v, p.getOrDefault(coll + "_cashbox_name", ""),
                    str(r, coll + "_detail"), str(r, coll + "_uxid"), "", (int) num(r, coll + "_timestamp"));
            return ok("Data berhasil disimpan", coll, r);
        }
        if ((m = java.util.regex.Pattern.compile("(debt|receivable)_(list|search)").matcher(a)).matches()) {
            String coll = m.group(1);
            List<JSONObject> l = db.select(coll, p, null);
            return obj(coll + "_list", arr(page(l, p)), "total_pending", owed(l, coll));
        }
        if ((m = java.util.regex.Pattern.compile("(sales|purchase)_(list|search|by_customer_list_all)").matcher(a)).matches()) {
            String type = m.group(1).equals("sales") ? "SELL" : "BUY";
            // the lists hold credit sales and purchases, paid or not; a customer's bill only the unpaid
            boolean bill = m.group(2).equals("by_customer_list_all");
            List<JSONObject> l = db.select("transaction", p, o -> is(o, "transaction_type", type) && is(o, "transaction_status", "OK")
                    && is(o, "transaction_payment_type", "PENDING") && (!bill || is(o, "transaction_payment_status", "UNPAID")));
            return obj("transaction_list", arr(page(l, p)), "total_pending", owed(l, "transaction"));
        }
        if ((m = java.util.regex.Pattern.compile("(debt|receivable|sales|purchase)_payment_(save|paid|unpaid)").matcher(a)).matches()) {
            String coll = m.group(1).equals("sales") || m.group(1).equals("purchase") ? "transaction" : m.group(1);
            JSONObject r = db.byUxid(coll, p.getOrDefault("payment_parent_uxid", p.get(coll + "_uxid")));
            if (r == null) return fail("Data tidak ditemukan");
            if (m.group(2).equals("save")) pay(coll, r, num(p.getOrDefault("payment_value", "0")), p, c);
            else put(r, pendingKey(coll, "status"), m.group(2).toUpperCase());
            return ok("Pembayaran berhasil disimpan", coll, r);
        }
        if ((m = java.util.regex.Pattern.compile("(sales_customer|purchase_supplier)_payment_save").matcher(a)).matches()) {
            boolean sales = m.group(1).startsWith("sales");
            String who = sales ? "customer" : "supplier";
            double left = num(p.getOrDefault("payment_value_all", "0"));
            List<JSONObject> open = db.where("transaction", o -> is(o, "transaction_type", sales ? "SELL" : "BUY") && is(o, "transaction_status", "OK")
                    && is(o, "transaction_payment_status", "UNPAID") && str(o, "transaction_" + who + "_uxid").equals(p.get("payment_" + who + "_uxid")));
            JSONObject last = null;
            for (JSONObject t : open) {
                if (left <= 0) break;
                double v = Math.min(left, num(t, "transaction_payment_pending"));
                pay("transaction", t, v, p, c);
                left -= v;
                last = t;
            }
            return last == null ? fail("Tidak ada tagihan") : ok("Pembayaran berhasil disimpan", "transaction", last);
        }
        if (a.equals("payment_data_list"))
            return obj("payment_list", arr(db.select("payment", p, null)));
        if (a.equals("payment_delete")) {
            JSONObject pm = db.byUxid("payment", p.get("payment_uxid"));
            if (pm == null) return fail("Pembayaran tidak ditemukan");
            String parentUxid = str(pm, "payment_parent_uxid");
            for (String coll : new String[]{"debt", "receivable", "transaction"}) {
                JSONObject r = db.byUxid(coll, parentUxid);
                if (r == null) continue;
                paid(coll, r, -num(pm, "payment_value"));
                db.remove("payment", pm);
                db.all("cashflow").removeIf(o -> str(o, "cashflow_payment_uxid").equals(str(pm, "payment_uxid")));
                return ok("Pembayaran berhasil dihapus", coll, r, "payment_list",
                        arr(db.where("payment", o -> str(o, "payment_parent_uxid").equals(parentUxid))));
            }
            return fail("Data tidak ditemukan");
        }
        return null;
    }

    static String pendingKey(String coll, String k) { return coll + "_payment_" + k; }

    /** A page's total: what the unpaid rows still owe (a settled row leaves it). */
    static double owed(List<JSONObject> l, String coll) {
        return l.stream().filter(o -> is(o, pendingKey(coll, "status"), "UNPAID")).mapToDouble(o -> num(o, pendingKey(coll, "pending"))).sum();
    }

    void paid(String coll, JSONObject r, double v) {
        String payKey = coll.equals("transaction") ? "transaction_cash_pay" : pendingKey(coll, "pay");
        put(r, payKey, num(r, payKey) + v);
        double left = num(r, pendingKey(coll, "pending")) - v;
        put(r, pendingKey(coll, "pending"), left);
        put(r, pendingKey(coll, "status"), left > 0 ? "UNPAID" : "PAID");
    }

    void pay(String coll, JSONObject r, double v, Map<String, String> p, ShopServer.Ctx c) {
        String type = coll.equals("transaction") ? str(r, "transaction_type") : coll.toUpperCase();
        JSONObject pm = db.create("payment", p);
        Object[] kv = {"payment_type", type, "payment_parent_uxid", str(r, coll + "_uxid"), "payment_value", v,
                "payment_worker_type", "STAF", "payment_worker_uxid", str(c.staf, "staf_uxid"), "payment_worker_realname", str(c.staf, "staf_realname")};
        for (int i = 0; i < kv.length; i += 2) put(pm, (String) kv[i], kv[i + 1]);
        paid(coll, r, v);
        String flow = type.equals("SELL") || type.equals("RECEIVABLE") ? "IN" : "OUT";
        cashflow(c, "PAYMENT_" + type, flow, v, p.getOrDefault("payment_cashbox_name", ""), "Pembayaran " + type,
                str(r, coll + "_uxid"), str(pm, "payment_uxid"), (int) num(pm, "payment_timestamp"));
    }

    /** Orders from the online shop: seeded by tests, then accepted, billed, sent and finished here. */
    JSONObject order(String a, Map<String, String> p, ShopServer.Ctx c) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("order_(in|inv|delivery|finish)_(list|search)").matcher(a);
        if (m.matches()) {
            String step = Map.of("in", "MENUNGGU", "inv", "TAGIHAN", "delivery", "DIKIRIM", "finish", "SELESAI").get(m.group(1));
            return obj("order_list", arr(page(db.select("order", p, o -> is(o, "order_step", step)), p)));
        }
        JSONObject item = db.byUxid("item", p.get("item_uxid"));
        JSONObject o = db.byUxid("order", item != null ? str(item, "item_order_uxid") : p.get("order_uxid"));
        if (o == null) return fail("Order tidak ditemukan");
        String message = "Order berhasil diperbarui";
        switch (a) {
            case "order_open": message = null; break;
            case "order_accept": put(o, "order_step", "TAGIHAN"); break;
            case "order_reject": put(o, "order_status", "REJECTED"); break;
            case "order_delivery":
            case "order_delivery_credit": put(o, "order_step", "DIKIRIM"); break;
            case "order_finish": put(o, "order_step", "SELESAI"); break;
            case "order_complete":
            case "order_complete_credit": {
                double pay = a.equals("order_complete") ? num(o, "order_total") : num(p.getOrDefault("cash_pay", "0"));
                put(o, "order_cash_pay", pay);
                put(o, "order_step", "SELESAI");
                put(o, "order_payment_status", pay >= num(o, "order_total") ? "PAID" : "UNPAID");
                if (pay > 0) cashflow(c, "ORDER", "IN", Math.min(pay, num(o, "order_total")), p.getOrDefault("cashbox_name", ""),
                        "Order " + str(o, "order_number"), str(o, "order_uxid"), "", Store.now());
                break;
            }
            case "order_delete":
                db.all("item").removeIf(i -> str(i, "item_order_uxid").equals(str(o, "order_uxid")));
                db.remove("order", o);
                return ok("Order berhasil dihapus");
            case "item_delete": db.remove("item", item); break;
            case "item_update":
                if (item == null) return fail("Item tidak ditemukan");
                double before = num(item, "item_amount");
                db.assign(item, "item", p);
                line(item, "item_", "SELL", before, true);
                break;
            default:
                if (!a.matches("order_\\w+_update")) return null;
                db.assign(o, "order", p);
        }
        List<JSONObject> items = db.where("item", i -> str(i, "item_order_uxid").equals(str(o, "order_uxid")));
        for (JSONObject i : items) line(i, "item_", "SELL", num(i, "item_amount"), false);
        totals(o, "order_", items, "item_", true);
        JSONArray banks = new JSONArray();
        for (int i = 1; i <= 4; i++)
            if (!s.outlet.optString("bank_name" + i).isEmpty())
                banks.put(obj("bank_uxid", "BANK" + i, "bank_name", s.outlet.optString("bank_name" + i),
                        "bank_number", s.outlet.optString("bank_number" + i), "bank_owner", s.outlet.optString("bank_owner" + i)));
        JSONObject r = obj("status", "OK", "order_info", o, "item_list", arr(items), "bank_list", banks);
        if (message != null) put(r, "message", message);
        return r;
    }
}
