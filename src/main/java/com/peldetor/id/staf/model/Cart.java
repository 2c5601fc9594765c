/*
 * Models one cart line holding worker, customer, supplier and product references, the product's
 * catalogue prices and discount, this line's amount, weight, discount and total figures, and time,
 * location and status flags. Every field is stored as given: no method derives totals or profit
 * from the prices, so callers must keep those figures consistent. Conversion goes both ways
 * through JSONObject keys starting with cart_, and toJSON also writes a cart_date built from the
 * timestamp that the string constructor does not read back. The no-argument constructor and
 * resetUxid stamp a fresh uxid, token and time, and setTimestamp keeps hour, day, month and year
 * derived from it.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Cart {

    /**
     * Empty unless read from cart_id or set; neither constructor generates it.
     */
    private String id = "";
    private String transaction_uxid = "";
    private String parent_uxid = "";
    /**
     * Defaults to "TRS" and keeps that value when cart_group is absent from the JSON.
     */
    private String group = "TRS";
    private String tree = "";
    private String type = "";
    private String flow = "";
    private String uxid = "";
    private String token = "";
    private String worker_type = "";
    private String worker_uxid = "";
    private String worker_realname = "";
    private String customer_uxid = "";
    private String customer_realname = "";
    private String supplier_uxid = "";
    private String supplier_realname = "";
    private String product_type = "";
    private String product_uxid = "";
    private String product_code = "";
    private String product_name = "";
    private String product_unit = "";
    private double product_weight = 0;
    private double product_base_price = 0;
    private double product_sale_price = 0;
    /**
     * Only discount_type, not this product-level type, decides how setDiscountValue formats
     * discount_info.
     */
    private String product_discount_type = "PERCENTAGE";
    private double product_discount_value = 0;
    private double amount = 0;
    private double weight = 0;
    private double base_value = 0;
    private double sale_value = 0;
    /**
     * Read by setDiscountValue: exactly "PERCENTAGE" adds a percent sign to discount_info, any
     * other text formats the value without it.
     */
    private String discount_type = "PERCENTAGE";
    private double discount_value = 0;
    /**
     * This figure and the totals and profit below are stored values only; nothing here computes
     * them from amount, prices or discount, so a change to one must be mirrored by the caller.
     */
    private double discount_price_unit = 0;
    private double discount_price_total = 0;
    private double base_total = 0;
    private double sale_total = 0;
    private double profit = 0;
    private String hour = "";
    private String day = "";
    private String month = "";
    private String year = "";
    private int timestamp = 0;
    /**
     * Latitude and longitude both default to "0", which getLocationAvailable reads as no location.
     */
    private String latitude = "0";
    private String longitude = "0";
    private String note = "";
    private String detail = "";
    /**
     * Starts as "TEMP" for carts built in code; a JSON cart_status replaces it when present.
     */
    private String status = "TEMP";
    /**
     * Text flag; getManualEditStatus treats only "1" as set.
     */
    private String manual_edit = "0";
    private String label = "";
    /**
     * Rebuilt by setDiscountValue; a value read from JSON is kept as read until that setter runs.
     */
    private String discount_info = "";
    /**
     * Stays "0" when cart_active is missing from JSON, because its read is the last one and has no
     * try of its own.
     */
    private String cart_active = "0";

    /**
     * The prefix CART is passed to the uxid generator; hour, day, month and year all come from the
     * one timestamp stored here, so they describe the same moment.
     */
    public Cart() {
        this.uxid = TimeFunc.generateUxid("CART");
        this.token = TimeFunc.generateToken();
        this.timestamp = TimeFunc.getTimestamp();
        hour = TimeFunc.getHour(timestamp);
        day = TimeFunc.getDay(timestamp);
        month = TimeFunc.getMonth(timestamp);
        year = TimeFunc.getYear(timestamp);
    }

    /**
     * Each key gets its own try, so a missing or unreadable key leaves that field at its declared
     * default. Text that is not a JSON object leaves every default in place, with uxid and token
     * empty because nothing is generated here.
     */
    public Cart(String json_string) {
        try {
            JSONObject obj = new JSONObject(json_string);
            try{ this.id = obj.getString("cart_id");
            }catch (JSONException ignored) { }
            try{ this.transaction_uxid = obj.getString("cart_transaction_uxid");
            }catch (JSONException ignored) { }
            try{ this.parent_uxid = obj.getString("cart_parent_uxid");
            }catch (JSONException ignored) { }
            try{ this.group = obj.getString("cart_group");
            }catch (JSONException ignored) { }
            try{ this.tree = obj.getString("cart_tree");
            }catch (JSONException ignored) { }
            try{ this.type = obj.getString("cart_type");
            }catch (JSONException ignored) { }
            try{ this.flow = obj.getString("cart_flow");
            }catch (JSONException ignored) { }
            try{ this.uxid = obj.getString("cart_uxid");
            }catch (JSONException ignored) { }
            try{ this.token = obj.getString("cart_token");
            }catch (JSONException ignored) { }
            try{ this.worker_type = obj.getString("cart_worker_type");
            }catch (JSONException ignored) { }
            try{ this.worker_uxid = obj.getString("cart_worker_uxid");
            }catch (JSONException ignored) { }
            try{ this.worker_realname = obj.getString("cart_worker_realname");
            }catch (JSONException ignored) { }
            try{ this.customer_uxid = obj.getString("cart_customer_uxid");
            }catch (JSONException ignored) { }
            try{ this.customer_realname = obj.getString("cart_customer_realname");
            }catch (JSONException ignored) { }
            try{ this.supplier_uxid = obj.getString("cart_supplier_uxid");
            }catch (JSONException ignored) { }
            try{ this.supplier_realname = obj.getString("cart_supplier_realname");
            }catch (JSONException ignored) { }
            try{ this.product_type = obj.getString("cart_product_type");
            }catch (JSONException ignored) { }
            try{ this.product_uxid = obj.getString("cart_product_uxid");
            }catch (JSONException ignored) { }
            try{ this.product_code = obj.getString("cart_product_code");
            }catch (JSONException ignored) { }
            try{ this.product_name = obj.getString("cart_product_name");
            }catch (JSONException ignored) { }
            try{ this.product_unit = obj.getString("cart_product_unit");
            }catch (JSONException ignored) { }
            try{ this.product_weight = obj.getDouble("cart_product_weight");
            }catch (JSONException ignored) { }
            try{ this.product_base_price = obj.getDouble("cart_product_base_price");
            }catch (JSONException ignored) { }
            try{ this.product_sale_price = obj.getDouble("cart_product_sale_price");
            }catch (JSONException ignored) { }
            try{ this.product_discount_type = obj.getString("cart_product_discount_type");
            }catch (JSONException ignored) { }
            try{ this.product_discount_value = obj.getDouble("cart_product_discount_value");
            }catch (JSONException ignored) { }
            try{ this.amount = obj.getDouble("cart_amount");
            }catch (JSONException ignored) { }
            try{ this.weight = obj.getDouble("cart_weight");
            }catch (JSONException ignored) { }
            try{ this.base_value = obj.getDouble("cart_base_value");
            }catch (JSONException ignored) { }
            try{ this.sale_value = obj.getDouble("cart_sale_value");
            }catch (JSONException ignored) { }
            try{ this.discount_type = obj.getString("cart_discount_type");
            }catch (JSONException ignored) { }
            try{ this.discount_value = obj.getDouble("cart_discount_value");
            }catch (JSONException ignored) { }
            try{ this.discount_price_unit = obj.getDouble("cart_discount_price_unit");
            }catch (JSONException ignored) { }
            try{ this.discount_price_total = obj.getDouble("cart_discount_price_total");
            }catch (JSONException ignored) { }
            try{ this.base_total = obj.getDouble("cart_base_total");
            }catch (JSONException ignored) { }
            try{ this.sale_total = obj.getDouble("cart_sale_total");
            }catch (JSONException ignored) { }
            try{ this.profit = obj.getDouble("cart_profit");
            }catch (JSONException ignored) { }
            try{ this.hour = obj.getString("cart_hour");
            }catch (JSONException ignored) { }
            try{ this.day = obj.getString("cart_day");
            }catch (JSONException ignored) { }
            try{ this.month = obj.getString("cart_month");
            }catch (JSONException ignored) { }
            try{ this.year = obj.getString("cart_year");
            }catch (JSONException ignored) { }
            try{ this.timestamp = obj.getInt("cart_timestamp");
            }catch (JSONException ignored) { }
            try{ this.latitude = obj.getString("cart_latitude");
            }catch (JSONException ignored) { }
            try{ this.longitude = obj.getString("cart_longitude");
            }catch (JSONException ignored) { }
            try{ this.note = obj.getString("cart_note");
            }catch (JSONException ignored) { }
            try{ this.detail = obj.getString("cart_detail");
            }catch (JSONException ignored) { }
            try{ this.status = obj.getString("cart_status");
            }catch (JSONException ignored) { }
            try{ this.manual_edit = obj.getString("cart_manual_edit");
            }catch (JSONException ignored) { }
            try{ this.label = obj.getString("cart_label");
            }catch (JSONException ignored) { }
            try{ this.discount_info = obj.getString("cart_discount_info");
            }catch (JSONException ignored) { }
            // A missing cart_active drops into the outer catch; since this is the last read, every
            // earlier field is already assigned.
            this.cart_active = obj.getString("cart_active");
        } catch (JSONException ignored) { }
    }

    /**
     * Runs the same steps as the no-argument constructor, giving this cart a new uxid, token and
     * time while every other field, including id, transaction and parent references, keeps its
     * value.
     */
    public void resetUxid() {
        this.uxid = TimeFunc.generateUxid("CART");
        this.token = TimeFunc.generateToken();
        this.timestamp = TimeFunc.getTimestamp();
        hour = TimeFunc.getHour(this.timestamp);
        day = TimeFunc.getDay(timestamp);
        month = TimeFunc.getMonth(timestamp);
        year = TimeFunc.getYear(timestamp);
    }

    /**
     * Trims surrounding whitespace; a null argument throws NullPointerException.
     */
    public void setProductUxid(String product_uxid) {
        this.product_uxid = product_uxid.trim();
    }

    /**
     * Trims again because the JSON constructor stores cart_product_uxid untrimmed; toJSON still
     * writes the stored, possibly untrimmed, value.
     */
    public String getProductUxid() {
        return this.product_uxid.trim();
    }

    public void setDiscountValue(double val) {
        this.discount_value = val;
        if (val > 0) {
            // equals is case-sensitive, so "percentage" in lower case takes the branch without a
            // percent sign.
            if (discount_type.equals("PERCENTAGE")) {
                this.discount_info = " dsc " + StringFunc.toDollar(val) + "%";
            } else {
                this.discount_info = " dsc " + StringFunc.toDollar(val);
            }
        } else {
            this.discount_info = "";
        }
    }

    /**
     * Keeps hour, day, month and year in step with the new value, unlike the individual part
     * setters, which change one part only.
     */
    public void setTimestamp(int val) {
        this.timestamp = val;
        hour = TimeFunc.getHour(timestamp);
        day = TimeFunc.getDay(timestamp);
        month = TimeFunc.getMonth(timestamp);
        year = TimeFunc.getYear(timestamp);
    }

    /**
     * Compares the two strings, not numbers: the defaults "0" and "0" give false, "-6.2" and
     * "106.8" give true, any identical pair such as "1.5" and "1.5" gives false, and "0" against
     * "0.0" gives true.
     */
    public boolean getLocationAvailable() {
        return !this.longitude.equals(latitude);
    }

    /**
     * Only the exact text "1" counts; "true" or " 1" give false.
     */
    public boolean getManualEditStatus() {
        return this.manual_edit.equals("1");
    }

    /**
     * Any JSONException is swallowed and the keys added so far are returned.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cart_id", this.id);
            obj.put("cart_transaction_uxid", this.transaction_uxid);
            obj.put("cart_parent_uxid", this.parent_uxid);
            obj.put("cart_group", this.group);
            obj.put("cart_tree", this.tree);
            obj.put("cart_type", this.type);
            obj.put("cart_flow", this.flow);
            obj.put("cart_uxid", this.uxid);
            obj.put("cart_token", this.token);
            obj.put("cart_worker_type", this.worker_type);
            obj.put("cart_worker_uxid", this.worker_uxid);
            obj.put("cart_worker_realname", this.worker_realname);
            obj.put("cart_customer_uxid", this.customer_uxid);
            obj.put("cart_customer_realname", this.customer_realname);
            obj.put("cart_supplier_uxid", this.supplier_uxid);
            obj.put("cart_supplier_realname", this.supplier_realname);
            obj.put("cart_product_type", this.product_type);
            obj.put("cart_product_uxid", this.product_uxid);
            obj.put("cart_product_code", this.product_code);
            obj.put("cart_product_name", this.product_name);
            obj.put("cart_product_unit", this.product_unit);
            obj.put("cart_product_weight", this.product_weight);
            obj.put("cart_product_base_price", this.product_base_price);
            obj.put("cart_product_sale_price", this.product_sale_price);
            obj.put("cart_product_discount_type", this.product_discount_type);
            obj.put("cart_product_discount_value", this.product_discount_value);
            obj.put("cart_amount", this.amount);
            obj.put("cart_weight", this.weight);
            obj.put("cart_base_value", this.base_value);
            obj.put("cart_sale_value", this.sale_value);
            obj.put("cart_discount_type", this.discount_type);
            obj.put("cart_discount_value", this.discount_value);
            obj.put("cart_discount_price_unit", this.discount_price_unit);
            obj.put("cart_discount_price_total", this.discount_price_total);
            obj.put("cart_base_total", this.base_total);
            obj.put("cart_sale_total", this.sale_total);
            obj.put("cart_profit", this.profit);
            obj.put("cart_hour", this.hour);
            obj.put("cart_day", this.day);
            obj.put("cart_month", this.month);
            obj.put("cart_year", this.year);
            obj.put("cart_timestamp", this.timestamp);
            obj.put("cart_latitude", this.latitude);
            obj.put("cart_longitude", this.longitude);
            // Computed from timestamp on each call with no backing field, so it follows
            // setTimestamp but not edits made through setHour, setDay, setMonth or setYear.
            obj.put("cart_date", TimeFunc.getDateTime(this.timestamp));
            obj.put("cart_note", this.note);
            obj.put("cart_detail", this.detail);
            obj.put("cart_status", this.status);
            obj.put("cart_manual_edit", this.manual_edit);
            obj.put("cart_label", this.label);
            obj.put("cart_discount_info", this.discount_info);
            obj.put("cart_active", this.cart_active);
        } catch (JSONException ignored) { }
        return obj;
    }

    /**
     * Compact text of toJSON(), readable by Cart(String); cart_date in it is ignored there and
     * recomputed on the next toJSON.
     */
    public String getString() {
        return this.toJSON().toString();
    }

    /**
     * Raw flag text, "0" unless set or read from JSON.
     */
    public String getActive() { return cart_active; }

    public double getAmount() {
        return amount;
    }

    public double getBaseTotal() {
        return base_total;
    }

    public double getBaseValue() {
        return base_value;
    }

    public String getCustomerRealname() {
        return customer_realname;
    }

    public String getCustomerUxid() {
        return customer_uxid;
    }

    public String getDay() {
        return day;
    }

    public String getDetail() {
        return detail;
    }

    public double getDiscountPriceTotal() {
        return discount_price_total;
    }

    public double getDiscountPriceUnit() {
        return discount_price_unit;
    }

    public String getDiscountType() {
        return discount_type;
    }

    public double getDiscountValue() {
        return discount_value;
    }

    public String getFlow() {
        return flow;
    }

    public String getGroup() {
        return group;
    }

    public String getHour() {
        return hour;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Raw text; getManualEditStatus gives the boolean form.
     */
    public String getManualEdit() {
        return manual_edit;
    }

    public String getMonth() {
        return month;
    }

    public String getNote() {
        return note;
    }

    public String getParentUxid() {
        return parent_uxid;
    }

    public double getProductBasePrice() {
        return product_base_price;
    }

    public String getProductCode() {
        return product_code;
    }

    public String getProductDiscountType() {
        return product_discount_type;
    }

    public double getProductDiscountValue() {
        return product_discount_value;
    }

    public String getProductName() {
        return product_name;
    }

    public double getProductSalePrice() {
        return product_sale_price;
    }

    public String getProductType() {
        return product_type;
    }

    public String getProductUnit() {
        return product_unit;
    }

    public double getProductWeight() {
        return product_weight;
    }

    public double getProfit() {
        return profit;
    }

    public double getSaleTotal() {
        return sale_total;
    }

    public double getSaleValue() {
        return sale_value;
    }

    /**
     * "TEMP" unless set or read from JSON.
     */
    public String getStatus() {
        return status;
    }

    public String getSupplierRealname() {
        return supplier_realname;
    }

    public String getSupplierUxid() {
        return supplier_uxid;
    }

    /**
     * 0 when a cart was parsed from JSON without a readable cart_timestamp.
     */
    public int getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getTransactionUxid() {
        return transaction_uxid;
    }

    public String getTree() {
        return tree;
    }

    public String getType() {
        return type;
    }

    /**
     * Empty for a cart parsed from JSON without cart_uxid, until resetUxid or setUxid runs.
     */
    public String getUxid() {
        return uxid;
    }

    public double getWeight() {
        return weight;
    }

    public String getWorkerRealname() {
        return worker_realname;
    }

    public String getWorkerType() {
        return worker_type;
    }

    public String getWorkerUxid() {
        return worker_uxid;
    }

    public String getYear() {
        return year;
    }

    /**
     * Any text is stored; getActive returns it unchanged and toJSON writes it as cart_active.
     */
    public void setActive(String active) {
        this.cart_active = active;
    }

    /**
     * Stores the figure only; weight, totals, discount and profit are not recomputed.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBaseTotal(double base_total) {
        this.base_total = base_total;
    }

    public void setBaseValue(double base_price) {
        this.base_value = base_price;
    }

    public void setCustomerRealname(String customer_realname) {
        this.customer_realname = customer_realname;
    }

    public void setCustomerUxid(String customer_uxid) {
        this.customer_uxid = customer_uxid;
    }

    /**
     * Changes day only; timestamp, cart_date and the other parts keep their values, so use
     * setTimestamp to move them together.
     */
    public void setDay(String day) {
        this.day = day;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDiscountPriceTotal(double discount_price_total) {
        this.discount_price_total = discount_price_total;
    }

    public void setDiscountPriceUnit(double discount_price) {
        this.discount_price_unit = discount_price;
    }

    /**
     * Does not rebuild discount_info; call setDiscountValue afterwards to refresh the label for
     * the new type.
     */
    public void setDiscountType(String discount_type) {
        this.discount_type = discount_type;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    /**
     * Replaces the "TRS" default.
     */
    public void setGroup(String group) {
        this.group = group;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Setting it to the same text as longitude makes getLocationAvailable report false.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Pass "1" to make getManualEditStatus true; any other text reads as false.
     */
    public void setManualEdit(String manual_edit) {
        this.manual_edit = manual_edit;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setParentUxid(String parent_uxid) {
        this.parent_uxid = parent_uxid;
    }

    public void setProductBasePrice(double product_base_price) {
        this.product_base_price = product_base_price;
    }

    public void setProductCode(String product_code) {
        this.product_code = product_code;
    }

    /**
     * Stored and serialized only; setDiscountValue ignores it.
     */
    public void setProductDiscountType(String product_discount_type) {
        this.product_discount_type = product_discount_type;
    }

    /**
     * Unlike setDiscountValue, this leaves discount_info untouched.
     */
    public void setProductDiscountValue(double product_discount_value) {
        this.product_discount_value = product_discount_value;
    }

    public void setProductName(String product_name) {
        this.product_name = product_name;
    }

    public void setProductSalePrice(double product_sale_price) {
        this.product_sale_price = product_sale_price;
    }

    public void setProductType(String product_type) {
        this.product_type = product_type;
    }

    public void setProductUnit(String product_unit) {
        this.product_unit = product_unit;
    }

    public void setProductWeight(double product_weight) {
        this.product_weight = product_weight;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public void setSaleTotal(double sale_total) {
        this.sale_total = sale_total;
    }

    public void setSaleValue(double sale_price) {
        this.sale_value = sale_price;
    }

    /**
     * Replaces the "TEMP" default; the value is not checked.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setSupplierRealname(String supplier_realname) {
        this.supplier_realname = supplier_realname;
    }

    public void setSupplierUxid(String supplier_uxid) {
        this.supplier_uxid = supplier_uxid;
    }

    /**
     * A token set here is replaced by the next resetUxid call.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setTransactionUxid(String transaction_uxid) {
        this.transaction_uxid = transaction_uxid;
    }

    public void setTree(String tree) {
        this.tree = tree;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Also replaced by the next resetUxid call.
     */
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setWorkerRealname(String worker_realname) {
        this.worker_realname = worker_realname;
    }

    public void setWorkerType(String worker_type) {
        this.worker_type = worker_type;
    }

    public void setWorkerUxid(String worker_uxid) {
        this.worker_uxid = worker_uxid;
    }

    /**
     * Like the other date parts, changes year alone and leaves timestamp as it is.
     */
    public void setYear(String year) {
        this.year = year;
    }
}
