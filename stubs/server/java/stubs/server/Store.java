// Stand-in for the shop's API server (staf_api): the record store behind it. Not part of the app.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Collections of JSON records. Every record carries all the keys that the app's model class for
 * that collection reads (several models read their keys in one try block, so a missing key would
 * drop the keys after it). Field lists come from the model constructors: "name" stands for
 * "collection_name", "!name" for a key without the collection prefix, "#" marks a numeric field.
 */
class Store {
    static final int PAGE = 20;

    private static final String[] SPECS = {
        "customer", "id uxid code realname phone company email address1 address2 address3 address4 address5 map_latitude=0 map_longitude=0 map_address timestamp#",
        "supplier", "id uxid code realname phone company email address1 address2 address3 address4 address5 map_latitude=0 map_longitude=0 map_address timestamp#",
        "usr", "id uxid realname whatsapp email address1 address2 address3 address4 address5 !point_value# timestamp#",
        "staf", "id uxid username password realname role_trs_sell role_trs_buy role_trs_rsell role_trs_rbuy role_form_fin_expense role_form_fin_income role_form_fin_add role_form_fin_reduce role_form_fin_transfer role_page_fin_debt role_page_fin_receivable role_page_trs_debt role_page_trs_receivable role_data_contact_customer role_data_contact_supplier role_data_contact_usr role_data_product role_data_stock role_stock_opname role_stock_monitor role_report_general role_report_finance role_report_transaction role_report_rating role_report_staf role_config_price role_edit role_delete role_change_date role_change_price role_change_discount role_pick_cashbox role_pick_level role_pick_history role_pay_credit role_print_before_save role_data_order role_data_mutasi role_login_web role_login_app latitude=0 longitude=0",
        "cashbox", "id uxid name",
        "cashflow", "id uxid token category_name cashbox_name type flow worker_type worker_uxid worker_realname reference_uxid payment_uxid detail in# out# value# hour day month year latitude=0 longitude=0 timestamp# label",
        "category", "id uxid parent_uxid type=CATEGORY_PRODUCT name visible_in_online=1 visible_in_sales=1 visible_in_purchase=1",
        "product", "id type=GOODS category_name tags uxid code name detail unit weight# base_price# sale_price# online_price# stock_in# stock_out# stock_amount# stock_check=0 value# rating# view# sold# discount_type=PERCENTAGE discount_value# discount_cart_item# price_level_item# latitude=0 longitude=0 visible_in_online=1 visible_in_sales=1 visible_in_purchase=1 sync_status=1 sync_timestamp# update_timestamp# timestamp# image_url_filename",
        "lib", "id type=GOODS category_name tags uxid code name detail unit weight# base_price# sale_price# online_price# stock_in# stock_out# stock_amount# stock_check=0 value# rating# view# sold# discount_type=PERCENTAGE discount_value# discount_cart_item# price_level_item# latitude=0 longitude=0 visible_in_online=1 visible_in_sales=1 visible_in_purchase=1 sync_status=1 sync_timestamp# update_timestamp# timestamp# image_url_filename",
        "exp", "uxid otl_uxid product_uxid product_code product_name product_unit product_image_url_filename color day month year timestamp#",
        "debt", "id uxid token worker_type worker_uxid worker_realname contact_realname contact_phone contact_company contact_email contact_address1 contact_address2 contact_address3 contact_address4 contact_address5 detail value# timestamp# payment_limit_day# payment_expired_timestamp# payment_pay# payment_pending# payment_status=UNPAID",
        "receivable", "id uxid token worker_type worker_uxid worker_realname contact_realname contact_phone contact_company contact_email contact_address1 contact_address2 contact_address3 contact_address4 contact_address5 detail value# timestamp# payment_limit_day# payment_expired_timestamp# payment_pay# payment_pending# payment_status=UNPAID",
        "payment", "id uxid token type parent_uxid worker_type worker_uxid worker_realname detail value# timestamp#",
        "transaction", "id type parent_uxid parent_code uxid code number draft_name worker_type worker_uxid worker_realname customer_uxid customer_code customer_realname customer_phone customer_company customer_email customer_address1 customer_address2 customer_address3 customer_address4 customer_address5 supplier_uxid supplier_code supplier_realname supplier_phone supplier_company supplier_email supplier_address1 supplier_address2 supplier_address3 supplier_address4 supplier_address5 shipping_code shipping_realname shipping_phone shipping_company shipping_email shipping_address1 shipping_address2 shipping_address3 shipping_address4 shipping_address5 shipping_map_latitude=0 shipping_map_longitude=0 shipping_map_address shipping_location_id shipping_note shipping_detail shipping_cost# shipping_dropship=0 weight# value# tax_percent# tax_value# discount_type=PERCENTAGE discount_value# discount_price# total# profit# cash_pay# cash_change# date date_time hour day month year timestamp# latitude=0 longitude=0 payment_type=CASH payment_limit_day# payment_expired_timestamp# payment_pending# payment_return# payment_status=UNPAID payment_cashbox_name=KAS terms note letter1 letter2 order_uxid step date_fixed=0 status=TEMP label bold=0",
        "cart", "id transaction_uxid parent_uxid group=TRS tree type flow uxid token worker_type worker_uxid worker_realname customer_uxid customer_realname supplier_uxid supplier_realname product_type product_uxid product_code product_name product_unit product_weight# product_base_price# product_sale_price# product_discount_type=PERCENTAGE product_discount_value# amount# weight# base_value# sale_value# discount_type=PERCENTAGE discount_value# discount_price_unit# discount_price_total# base_total# sale_total# profit# hour day month year timestamp# latitude=0 longitude=0 note detail status=TEMP manual_edit=0 label discount_info active=0",
        "order", "id uxid version account_uxid from_type from_uxid number name whatsapp courier_code courier_name courier_service courier_description store_name store_province_id store_province_name store_city_id store_city_name store_city_type store_subdistrict_id store_subdistrict_name shipping_realname shipping_code shipping_phone shipping_company shipping_email shipping_address1 shipping_address2 shipping_address3 shipping_address4 shipping_address5 shipping_map_latitude=0 shipping_map_longitude=0 shipping_map_address shipping_location_id shipping_province_id shipping_province_name shipping_city_id shipping_city_name shipping_city_type shipping_subdistrict_id shipping_subdistrict_name shipping_note shipping_detail shipping_cost# weight# value# tax_percent# tax_value# discount_type=PERCENTAGE discount_value# discount_price# total# profit# uxcode# cash_pay# cash_change# note latitude=0 longitude=0 step=MENUNGGU payment_status=UNPAID expired_status=0 mutasi_uxid status=WAIT day month year timestamp# !otl_uxid !otl_username !otl_realname !otl_avatar",
        "item", "id uxid account_uxid from_type from_uxid order_uxid order_version parent_uxid group=TRS tree product_type product_uxid product_name product_code product_unit product_weight# product_base_price# product_sale_price# product_price# product_discount_type=PERCENTAGE product_discount_value# amount# weight# base_value# sale_value# discount_type=PERCENTAGE discount_value# discount_price_unit# discount_price_total# base_total# sale_total# profit# total# note latitude=0 longitude=0 status hour day month year timestamp#",
        "mutasi", "otl_uxid uxid number bank_name bank_code bank_number bank_owner type amount# description day month year timestamp#",
        "otl", "id uxid urlid name email address address1 address2 address3 address4 address5 logo_url",
        "level", "id uxid token name product_uxid product_code product_name product_unit product_base_price# product_sale_price# price#",
        "pack", "id uxid product_uxid item_product_type item_product_uxid item_product_name item_product_unit item_product_amount# item_product_price# item_product_value#",
        "discount", "id uxid token product_uxid product_code product_name product_unit product_base_price# product_sale_price# amount# type=PERCENTAGE value#",
        "photo", "id uxid type=PRODUCT parent_uxid reference_uxid account_uxid title detail image image_url_filename host url timestamp#",
        "config", "id name value",
        // tracking entries of a courier's waybill, as the courier service reports them (model/ResiManifest)
        "manifest", "courier waybill code date time description !city_name",
    };

    /** Field order, numeric flags and defaults of each collection. */
    static final class Spec {
        final String name;
        final Map<String, Object> defaults = new LinkedHashMap<>();

        Spec(String name, String fields) {
            this.name = name;
            String prefix = name.equals("lib") ? "product_" : name + "_";
            for (String f : fields.split(" ")) {
                String def = "";
                int eq = f.indexOf('=');
                if (eq > 0) { def = f.substring(eq + 1); f = f.substring(0, eq); }
                boolean numeric = f.endsWith("#");
                if (numeric) f = f.substring(0, f.length() - 1);
                String key = f.startsWith("!") ? f.substring(1) : prefix + f;
                if (key.startsWith("staf_role_")) def = "0";
                defaults.put(key, numeric ? (Object) 0 : def);
            }
        }

        String prefix() { return name.equals("lib") ? "product_" : name + "_"; }

        boolean numeric(String key) { return defaults.get(key) instanceof Integer; }

        /** The record field a posted parameter stands for: the name itself or with the prefix. */
        String field(String param) {
            if (defaults.containsKey(param)) return param;
            if (defaults.containsKey(prefix() + param)) return prefix() + param;
            return null;
        }
    }

    final Map<String, Spec> specs = new HashMap<>();
    final Map<String, List<JSONObject>> data = new HashMap<>();
    private int seq = 100000;

    Store() {
        for (int i = 0; i < SPECS.length; i += 2) {
            specs.put(SPECS[i], new Spec(SPECS[i], SPECS[i + 1]));
            data.put(SPECS[i], new ArrayList<>());
        }
    }

    List<JSONObject> all(String coll) { return data.get(coll); }

    // ---- time ----

    static int now() { return (int) (System.currentTimeMillis() / 1000L); }

    static LocalDateTime time(long ts) {
        return LocalDateTime.ofEpochSecond(ts, 0, ZoneId.systemDefault().getRules().getOffset(java.time.Instant.ofEpochSecond(ts)));
    }

    /** Seconds of a "yyyy/MM/dd" (or "yyyy-MM-dd") date at the current time of day; -1 if unreadable. */
    static int parseDate(String s) {
        if (s == null || s.trim().isEmpty()) return -1;
        try {
            LocalDate d = LocalDate.parse(s.trim().replace('-', '/'), DateTimeFormatter.ofPattern("yyyy/MM/dd"));
            return (int) d.atTime(LocalTime.now()).atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Sets the timestamp and the date parts the collection has (day, month, year, hour, date). */
    void stamp(JSONObject r, String coll, long ts) {
        Spec s = specs.get(coll);
        LocalDateTime t = time(ts);
        String p = s.prefix();
        put(r, p + "timestamp", (int) ts);
        if (s.defaults.containsKey(p + "day")) put(r, p + "day", String.format("%02d", t.getDayOfMonth()));
        if (s.defaults.containsKey(p + "month")) put(r, p + "month", String.format("%02d", t.getMonthValue()));
        if (s.defaults.containsKey(p + "year")) put(r, p + "year", String.valueOf(t.getYear()));
        if (s.defaults.containsKey(p + "hour")) put(r, p + "hour", String.format("%02d", t.getHour()));
        if (s.defaults.containsKey(p + "date")) put(r, p + "date", t.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        if (s.defaults.containsKey(p + "date_time")) put(r, p + "date_time", t.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")));
    }

    // ---- JSON helpers ----

    static void put(JSONObject o, String k, Object v) {
        try { o.put(k, v); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static double num(JSONObject o, String k) { return o.optDouble(k, 0); }

    static String str(JSONObject o, String k) { return o.optString(k, ""); }

    static double num(String s) {
        // the app's edit forms post amounts in "1,234.5" form (StringFunc.toDollar)
        try { return Double.parseDouble(s.trim().replace(",", "")); } catch (RuntimeException e) { return 0; }
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONArray arr(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) a.put(o);
        return a;
    }

    // ---- records ----

    String newUxid(String coll) {
        String p = coll.length() >= 3 ? coll.substring(0, 3) : coll;
        return p.toUpperCase() + (++seq) + Integer.toString(now(), 36).toUpperCase();
    }

    /** A record with every field at its default, a new id and uxid and the current time. */
    JSONObject blank(String coll) {
        Spec s = specs.get(coll);
        JSONObject r = new JSONObject();
        for (Map.Entry<String, Object> e : s.defaults.entrySet()) put(r, e.getKey(), e.getValue());
        String p = s.prefix();
        if (s.defaults.containsKey(p + "id")) put(r, p + "id", String.valueOf(all(coll).size() == 0 ? 1 : maxId(coll) + 1));
        if (s.defaults.containsKey(p + "uxid")) put(r, p + "uxid", newUxid(coll));
        if (s.defaults.containsKey(p + "timestamp")) stamp(r, coll, now());
        return r;
    }

    private int maxId(String coll) {
        int m = 0;
        for (JSONObject o : all(coll)) m = Math.max(m, (int) num(o, specs.get(coll).prefix() + "id"));
        return m;
    }

    /** Copies the params that name fields (directly or without the prefix), numbers as numbers. */
    void assign(JSONObject r, String coll, Map<String, String> p) {
        Spec s = specs.get(coll);
        for (Map.Entry<String, String> e : p.entrySet()) {
            String f = s.field(e.getKey());
            if (f == null || f.equals(s.prefix() + "id") || f.equals(s.prefix() + "uxid")) continue;
            put(r, f, s.numeric(f) ? (Object) num(e.getValue()) : e.getValue());
        }
        String tsKey = s.prefix() + "timestamp";
        int date = parseDate(p.get(s.prefix() + "date"));
        if (!s.defaults.containsKey(tsKey)) return;
        if (p.containsKey(tsKey)) stamp(r, coll, (long) num(p.get(tsKey)));
        else if (date > 0) stamp(r, coll, date);
    }

    JSONObject insert(String coll, JSONObject r) {
        all(coll).add(r);
        return r;
    }

    JSONObject create(String coll, Map<String, String> p) {
        JSONObject r = blank(coll);
        assign(r, coll, p);
        return insert(coll, r);
    }

    /** Adds a record from given fields (tests seed data with this); missing fields get defaults. */
    JSONObject add(String coll, JSONObject fields) {
        JSONObject r = blank(coll);
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String k = it.next();
            put(r, k, fields.opt(k));
        }
        return insert(coll, r);
    }

    JSONObject find(String coll, String field, String value) {
        if (value == null) return null;
        for (JSONObject o : all(coll)) if (value.equals(str(o, field))) return o;
        return null;
    }

    JSONObject byUxid(String coll, String uxid) {
        return find(coll, specs.get(coll).prefix() + "uxid", uxid);
    }

    boolean remove(String coll, JSONObject r) { return r != null && all(coll).remove(r); }

    List<JSONObject> where(String coll, Predicate<JSONObject> f) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : all(coll)) if (f.test(o)) l.add(o);
        return l;
    }

    // ---- lists ----

    static final java.util.Set<String> NOT_FILTERS = new java.util.HashSet<>(java.util.Arrays.asList(
            "last_count", "search", "filter", "date_start", "date_end"));

    static Map<String, String> emptyParams() { return new HashMap<>(); }

    static boolean same(String a, String b) {
        if (a.equals(b)) return true;
        try { return Double.parseDouble(a) == Double.parseDouble(b); } catch (RuntimeException e) { return false; }
    }

    /**
     * Newest first; the posted params that name a field (directly or with the collection prefix)
     * are equality filters, "search" matches any text field, "last_count" pages by PAGE rows.
     */
    List<JSONObject> select(String coll, Map<String, String> p, Predicate<JSONObject> extra) {
        Spec s = specs.get(coll);
        Map<String, String> filters = new HashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String f = s.field(e.getKey());
            if (f != null && !NOT_FILTERS.contains(e.getKey()) && !e.getValue().isEmpty()) filters.put(f, e.getValue());
        }
        String search = p.getOrDefault("search", "").trim().toLowerCase();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : all(coll)) {
            boolean ok = extra == null || extra.test(o);
            for (Map.Entry<String, String> f : filters.entrySet()) ok = ok && same(str(o, f.getKey()), f.getValue());
            if (ok && !search.isEmpty()) ok = matches(o, search);
            if (ok) out.add(o);
        }
        Collections.reverse(out);
        return out;
    }

    static boolean matches(JSONObject o, String search) {
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            Object v = o.opt(it.next());
            if (v instanceof String && ((String) v).toLowerCase().contains(search)) return true;
        }
        return false;
    }

    static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) {
        if (!p.containsKey("last_count")) return l;
        int from = Math.max(0, (int) num(p.get("last_count")));
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + PAGE));
    }

    static double sum(List<JSONObject> l, String field) {
        double t = 0;
        for (JSONObject o : l) t += num(o, field);
        return t;
    }

    /**
     * Rows grouped by one field, numeric fields summed; the group's value becomes the row's uxid
     * (the report screens key their rows by it).
     */
    List<JSONObject> group(String coll, List<JSONObject> rows, String by) {
        Spec s = specs.get(coll);
        Map<String, JSONObject> g = new LinkedHashMap<>();
        for (JSONObject o : rows) {
            String key = str(o, by);
            JSONObject acc = g.get(key);
            if (acc == null) {
                acc = new JSONObject();
                for (Iterator<String> it = o.keys(); it.hasNext(); ) { String k = it.next(); put(acc, k, o.opt(k)); }
                put(acc, s.prefix() + "uxid", key);
                g.put(key, acc);
                continue;
            }
            for (Map.Entry<String, Object> d : s.defaults.entrySet())
                if (d.getValue() instanceof Integer && !d.getKey().endsWith("_timestamp") && !d.getKey().endsWith("_price") && !d.getKey().endsWith("_percent"))
                    put(acc, d.getKey(), num(acc, d.getKey()) + num(o, d.getKey()));
        }
        List<JSONObject> out = new ArrayList<>(g.values());
        out.sort((a, b) -> Double.compare(num(b, s.prefix() + (coll.equals("cart") ? "sale_total" : "total")),
                num(a, s.prefix() + (coll.equals("cart") ? "sale_total" : "total"))));
        return out;
    }
}
