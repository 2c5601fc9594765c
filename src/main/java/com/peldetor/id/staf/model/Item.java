/*
 * Models one item as a flat set of string and numeric fields and converts it to and from a JSON
 * object whose keys are the field names prefixed with item_. A new item gets a generated uxid and
 * the current timestamp, with day, month and year derived from that timestamp; an item read from
 * JSON takes every value as stored. No method computes one field from another, so totals, profit
 * and discount figures hold only what callers set or what the JSON carried. toJSON and the String
 * constructor use the same key names, so getString output read back restores the same values.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Item {

    /**
     * Kept as a string; empty until setId is called or item_id is read.
     */
    private String id = "";
    private String uxid = "";
    private String account_uxid = "";
    private String from_type = "";
    private String from_uxid = "";
    private String order_uxid = "";
    private String order_version = "";
    private String parent_uxid = "";
    /**
     * Default group "TRS" survives JSON parsing when item_group is absent.
     */
    private String group = "TRS";
    private String tree = "";
    private String product_type = "";
    private String product_uxid = "";
    private String product_name = "";
    private String product_code = "";
    private String product_unit = "";
    /**
     * The product_ numbers and the item-level numbers below are stored independently; for example,
     * setting amount does not change weight, base_total, sale_total or total.
     */
    private double product_weight = 0;
    private double product_base_price = 0;
    private double product_sale_price = 0;
    private double product_price = 0;
    /**
     * Defaults to "PERCENTAGE" here and in discount_type, unless JSON or a setter replaces it.
     */
    private String product_discount_type = "PERCENTAGE";
    private double product_discount_value = 0;
    private double amount = 0;
    private double weight = 0;
    private double base_value = 0;
    private double sale_value = 0;
    private String discount_type = "PERCENTAGE";
    private double discount_value = 0;
    private double discount_price_unit = 0;
    private double discount_price_total = 0;
    private double base_total = 0;
    private double sale_total = 0;
    private double profit = 0;
    /**
     * Written only by setTotal or by item_total in JSON; nothing sums it from amount and price.
     */
    private double total = 0;
    private String note = "";
    /**
     * Latitude and longitude are text and both default to "0", which getLocationAvailable treats
     * as no location.
     */
    private String latitude = "0";
    private String longitude = "0";
    /**
     * Status starts as "WAIT" for both a new item and JSON that lacks item_status.
     */
    private String status = "WAIT";
    /**
     * The no-argument constructor and setTimestamp never fill hour; only setHour or item_hour in
     * JSON do.
     */
    private String hour = "";
    private String day = "";
    private String month = "";
    private String year = "";
    /**
     * Whole timestamp held as an int; day, month and year strings are derived from it only in the
     * no-argument constructor and setTimestamp.
     */
    private int timestamp = 0;

    /**
     * Builds a fresh item: uxid from the prefix "OI", timestamp from the current time, and the
     * date parts from that timestamp.
     */
    public Item(){
        uxid = TimeFunc.generateUxid("OI");
        timestamp = TimeFunc.getTimestamp();
        // All three date parts take the same timestamp value, so they describe one moment even if
        // the clock moves between calls.
        day = TimeFunc.getDay(timestamp);
        month = TimeFunc.getMonth(timestamp);
        year = TimeFunc.getYear(timestamp);
    }

    /**
     * Fills fields from a JSON string written by toJSON; any field whose key is absent keeps its
     * declaration default.
     */
    public Item(String itemJson){
        JSONObject object;
        try {
            // If the whole text fails to parse, every field keeps its default, including an empty
            // uxid and timestamp 0, because no uxid is generated on this path.
            object = new JSONObject(itemJson);
            // Each key sits in its own try, so one missing or unreadable key skips only that field
            // instead of aborting the rest.
            try { id = object.getString("item_id"); } catch ( JSONException e ) { }
            try { uxid = object.getString("item_uxid"); } catch ( JSONException e ) { }
            try { account_uxid = object.getString("item_account_uxid"); } catch ( JSONException e ) { }
            try { from_type = object.getString("item_from_type"); } catch ( JSONException e ) { }
            try { from_uxid = object.getString("item_from_uxid"); } catch ( JSONException e ) { }
            try { order_uxid = object.getString("item_order_uxid"); } catch ( JSONException e ) { }
            try { order_version = object.getString("item_order_version"); } catch ( JSONException e ) { }
            try { parent_uxid = object.getString("item_parent_uxid"); } catch ( JSONException e ) { }
            try { group = object.getString("item_group"); } catch ( JSONException e ) { }
            try { tree = object.getString("item_tree"); } catch ( JSONException e ) { }
            try { product_type = object.getString("item_product_type"); } catch ( JSONException e ) { }
            try { product_uxid = object.getString("item_product_uxid"); } catch ( JSONException e ) { }
            try { product_name = object.getString("item_product_name"); } catch ( JSONException e ) { }
            try { product_code = object.getString("item_product_code"); } catch ( JSONException e ) { }
            try { product_unit = object.getString("item_product_unit"); } catch ( JSONException e ) { }
            // Numeric keys are read with getDouble; a value that cannot be read as a number leaves
            // the field at 0.
            try { product_weight = object.getDouble("item_product_weight"); } catch ( JSONException e ) { }
            try { product_base_price = object.getDouble("item_product_base_price"); } catch ( JSONException e ) { }
            try { product_sale_price = object.getDouble("item_product_sale_price"); } catch ( JSONException e ) { }
            try { product_price = object.getDouble("item_product_price"); } catch ( JSONException e ) { }
            try { product_discount_type = object.getString("item_product_discount_type"); } catch ( JSONException e ) { }
            try { product_discount_value = object.getDouble("item_product_discount_value"); } catch ( JSONException e ) { }
            try { amount = object.getDouble("item_amount"); } catch ( JSONException e ) { }
            try { weight = object.getDouble("item_weight"); } catch ( JSONException e ) { }
            try { base_value = object.getDouble("item_base_value"); } catch ( JSONException e ) { }
            try { sale_value = object.getDouble("item_sale_value"); } catch ( JSONException e ) { }
            try { discount_type = object.getString("item_discount_type"); } catch ( JSONException e ) { }
            try { discount_value = object.getDouble("item_discount_value"); } catch ( JSONException e ) { }
            try { discount_price_unit = object.getDouble("item_discount_price_unit"); } catch ( JSONException e ) { }
            try { discount_price_total = object.getDouble("item_discount_price_total"); } catch ( JSONException e ) { }
            try { base_total = object.getDouble("item_base_total"); } catch ( JSONException e ) { }
            try { sale_total = object.getDouble("item_sale_total"); } catch ( JSONException e ) { }
            try { profit = object.getDouble("item_profit"); } catch ( JSONException e ) { }
            try { total = object.getDouble("item_total"); } catch ( JSONException e ) { }
            try { note = object.getString("item_note"); } catch ( JSONException e ) { }
            try { latitude = object.getString("item_latitude"); } catch ( JSONException e ) { }
            try { longitude = object.getString("item_longitude"); } catch ( JSONException e ) { }
            try { status = object.getString("item_status"); } catch ( JSONException e ) { }
            try { hour = object.getString("item_hour"); } catch ( JSONException e ) { }
            // Date parts are taken as stored, not recomputed from item_timestamp, so they keep
            // whatever the JSON had even if they disagree with it.
            try { day = object.getString("item_day"); } catch ( JSONException e ) { }
            try { month = object.getString("item_month"); } catch ( JSONException e ) { }
            try { year = object.getString("item_year"); } catch ( JSONException e ) { }
            // This read has no inner try: a missing item_timestamp jumps to the outer catch and
            // leaves timestamp at 0. It is the last statement, so nothing is skipped now, but any
            // line added after it would be skipped whenever the key is missing.
            timestamp = object.getInt("item_timestamp");
        }catch ( JSONException ignored ) { }
    }

    /**
     * Trims surrounding whitespace before storing; a null argument throws NullPointerException.
     */
    public void setProductUxid(String uxid){
        this.product_uxid = uxid.trim();
    }

    /**
     * Trims again on read because the JSON constructor stores item_product_uxid untrimmed: " P1 "
     * read from JSON comes back here as "P1", while toJSON still writes " P1 ".
     */
    public String getProductUxid(){
        return product_uxid.trim();
    }

    /**
     * True whenever the two strings differ: defaults "0"/"0" give false, "-6.2"/"106.8" give true.
     * The comparison is textual, so "0" and "0.0" count as different.
     */
    public boolean getLocationAvailable(){
        return !longitude.equals(latitude);
    }

    /**
     * Keeps day, month and year in step with the new timestamp; hour is left unchanged.
     */
    public void setTimestamp(int timestamp){
        this.timestamp = timestamp;
        this.day = TimeFunc.getDay(timestamp);
        this.month = TimeFunc.getMonth(timestamp);
        this.year = TimeFunc.getYear(timestamp);
    }

    /**
     * Writes every field under the key the String constructor reads, numbers as numbers and
     * timestamp as an int.
     */
    public JSONObject toJSON(){
        JSONObject object = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a field set to null through a setter is
            // left out here and comes back as its default after a round trip.
            object.put("item_id", id);
            object.put("item_uxid", uxid);
            object.put("item_account_uxid", account_uxid);
            object.put("item_from_type", from_type);
            object.put("item_from_uxid", from_uxid);
            object.put("item_order_uxid", order_uxid);
            object.put("item_order_version", order_version);
            object.put("item_parent_uxid", parent_uxid);
            object.put("item_group", group);
            object.put("item_tree", tree);
            object.put("item_product_type", product_type);
            object.put("item_product_uxid", product_uxid);
            object.put("item_product_name", product_name);
            object.put("item_product_code", product_code);
            object.put("item_product_unit", product_unit);
            object.put("item_product_weight", product_weight);
            object.put("item_product_base_price", product_base_price);
            object.put("item_product_sale_price", product_sale_price);
            object.put("item_product_price", product_price);
            object.put("item_product_discount_type", product_discount_type);
            object.put("item_product_discount_value", product_discount_value);
            object.put("item_amount", amount);
            object.put("item_weight", weight);
            object.put("item_base_value", base_value);
            object.put("item_sale_value", sale_value);
            object.put("item_discount_type", discount_type);
            object.put("item_discount_value", discount_value);
            object.put("item_discount_price_unit", discount_price_unit);
            object.put("item_discount_price_total", discount_price_total);
            object.put("item_base_total", base_total);
            object.put("item_sale_total", sale_total);
            object.put("item_profit", profit);
            object.put("item_total", total);
            object.put("item_note", note);
            object.put("item_latitude", latitude);
            object.put("item_longitude", longitude);
            object.put("item_status", status);
            object.put("item_hour", hour);
            object.put("item_day", day);
            object.put("item_month", month);
            object.put("item_year", year);
            object.put("item_timestamp", timestamp);
        }catch ( JSONException e ) { }
        return object;
    }

    /**
     * Compact JSON text of toJSON, suited to passing back to the String constructor.
     */
    public String getString(){
        JSONObject object = toJSON();
        return object.toString();
    }

    public String getAccountUxid() {
        return account_uxid;
    }

    /**
     * Returns the stored value as is; nothing rounds or validates it.
     */
    public double getAmount() {
        return amount;
    }

    public double getBaseTotal() {
        return base_total;
    }

    public double getBaseValue() {
        return base_value;
    }

    public String getDay() {
        return day;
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

    public String getFromType() {
        return from_type;
    }

    public String getFromUxid() {
        return from_uxid;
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

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMonth() {
        return month;
    }

    public String getNote() {
        return note;
    }

    public String getOrderUxid() {
        return order_uxid;
    }

    public String getOrderVersion() {
        return order_version;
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

    public double getProductPrice() {
        return product_price;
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

    public String getStatus() {
        return status;
    }

    /**
     * Whole timestamp as set by the constructor, setTimestamp or item_timestamp; 0 when that key
     * was missing from the JSON.
     */
    public int getTimestamp() {
        return timestamp;
    }

    public double getTotal() {
        return total;
    }

    public String getTree() {
        return tree;
    }

    /**
     * Empty after a failed JSON parse, because only the no-argument constructor generates an id.
     */
    public String getUxid() { return uxid;
    }

    public double getWeight() {
        return weight;
    }

    public String getYear() {
        return year;
    }

    /**
     * The setters below store their argument without trimming or validation; only setProductUxid
     * trims.
     */
    public void setAccountUxid(String account_uxid) {
        this.account_uxid = account_uxid;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBaseTotal(double base_total) {
        this.base_total = base_total;
    }

    public void setBaseValue(double base_value) {
        this.base_value = base_value;
    }

    /**
     * Changes only day; timestamp, month and year stay as they were, so call setTimestamp first
     * when overriding date parts.
     */
    public void setDay(String day) {
        this.day = day;
    }

    public void setDiscountPriceTotal(double discount_price_total) {
        this.discount_price_total = discount_price_total;
    }

    public void setDiscountPriceUnit(double discount_price_unit) {
        this.discount_price_unit = discount_price_unit;
    }

    public void setDiscountType(String discount_type) {
        this.discount_type = discount_type;
    }

    public void setDiscountValue(double discount_value) {
        this.discount_value = discount_value;
    }

    public void setFromType(String from_type) {
        this.from_type = from_type;
    }

    public void setFromUxid(String from_uxid) {
        this.from_uxid = from_uxid;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Sole way apart from JSON to fill hour.
     */
    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Like setDay, does not touch timestamp or the other date parts.
     */
    public void setMonth(String month) {
        this.month = month;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrderUxid(String order_uxid) {
        this.order_uxid = order_uxid;
    }

    public void setOrderVersion(String order_version) {
        this.order_version = order_version;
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

    public void setProductDiscountType(String product_discount_type) {
        this.product_discount_type = product_discount_type;
    }

    public void setProductDiscountValue(double product_discount_value) {
        this.product_discount_value = product_discount_value;
    }

    public void setProductName(String product_name) {
        this.product_name = product_name;
    }

    public void setProductPrice(double product_price) {
        this.product_price = product_price;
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

    public void setSaleValue(double sale_value) {
        this.sale_value = sale_value;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Not checked against amount, prices or discounts; callers keep these consistent.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    public void setTree(String tree) {
        this.tree = tree;
    }

    /**
     * Replaces the generated uxid; the old value is not kept anywhere.
     */
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Same rule as setDay: only year changes.
     */
    public void setYear(String year) {
        this.year = year;
    }

}
