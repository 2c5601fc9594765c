/*
 * Holds one catalogue product as plain fields and moves it to and from a flat JSON object whose
 * keys carry a "product_" prefix. A new product comes from the no-argument constructor with a
 * fresh id and timestamps. A stored product comes from the string constructor, which reads each
 * key on its own so unreadable keys keep their defaults. Some accessors derive values instead of
 * returning a field: getProductId parses the text id, getOnlinePrice falls back to the sale price,
 * getImage supplies a default image URL, and setUxid also sets the image file name. toJSON and
 * getString write the raw fields under the keys the string constructor reads.
 */
package com.peldetor.id.staf.model;

import android.text.TextUtils;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    /**
     * The id is kept as text, as stored under "product_id"; getProductId converts it to an int on
     * each call.
     */
    private String id = "";
    private String type = "";
    private String category_name = "";
    private String tags = "";
    private String uxid = "";
    private String code = "";
    private String name = "";
    private String detail = "";
    private String unit = "";
    private double weight = 0d;
    private double base_price = 0d;
    private double sale_price = 0d;
    private double online_price = 0d;
    private double stock_in = 0d;
    private double stock_out = 0d;
    private double stock_amount = 0d;
    /**
     * stock_check, the three visible_in_* flags and sync_status are "0"/"1" strings; a new product
     * starts visible in all three channels with sync_status "1".
     */
    private String stock_check = "0";
    private double value = 0d;
    private double rating = 0d;
    private double view = 0d;
    private double sold = 0d;
    /**
     * A new product's discount starts as type "PERCENTAGE" with a value of zero.
     */
    private String discount_type = "PERCENTAGE";
    private double discount_value = 0d;
    private int discount_cart_item = 0;
    private int price_level_item = 0;
    private String latitude = "";
    private String longitude = "";
    private String visible_in_online = "1";
    private String visible_in_sales = "1";
    private String visible_in_purchase = "1";
    private String sync_status = "1";
    private int sync_timestamp = 0;
    private int update_timestamp = 0;
    private int timestamp = 0;
    /**
     * Empty text here makes getImage return its default image URL instead.
     */
    private String image = "";

    /**
     * Takes a fresh "PRD" uxid and fills timestamp and update_timestamp from two separate clock
     * reads. image is not set here, unlike through setUxid, so a new product shows the default
     * image until setUxid or setImage is called.
     */
    public Product() {
        this.uxid = TimeFunc.generateUxid("PRD");
        this.timestamp = TimeFunc.getTimestamp();
        this.update_timestamp = TimeFunc.getTimestamp();
    }

    /**
     * This constructor does not chain to the no-argument one, so malformed JSON, which makes the
     * next line throw into the outer catch, leaves an empty uxid and zero timestamps.
     */
    public Product(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Every key but the last is read in its own try, so a missing or wrongly typed key
            // such as "product_sale_price": "n/a" leaves that field at its default while later
            // reads still run.
            try { id = jsonObject.getString("product_id"); } catch (JSONException ignored) {}
            try { type = jsonObject.getString("product_type"); } catch (JSONException ignored) {}
            try { category_name = jsonObject.getString("product_category_name"); } catch (JSONException ignored) {}
            try { tags = jsonObject.getString("product_tags"); } catch (JSONException ignored) {}
            try { uxid = jsonObject.getString("product_uxid"); } catch (JSONException ignored) {}
            try { code = jsonObject.getString("product_code"); } catch (JSONException ignored) {}
            try { name = jsonObject.getString("product_name"); } catch (JSONException ignored) {}
            try { detail = jsonObject.getString("product_detail"); } catch (JSONException ignored) {}
            try { unit = jsonObject.getString("product_unit"); } catch (JSONException ignored) {}
            try { weight = jsonObject.getDouble("product_weight"); } catch (JSONException ignored) {}
            try { base_price = jsonObject.getDouble("product_base_price"); } catch (JSONException ignored) {}
            try { sale_price = jsonObject.getDouble("product_sale_price"); } catch (JSONException ignored) {}
            try { online_price = jsonObject.getDouble("product_online_price"); } catch (JSONException ignored) {}
            try { stock_in = jsonObject.getDouble("product_stock_in"); } catch (JSONException ignored) {}
            try { stock_out = jsonObject.getDouble("product_stock_out"); } catch (JSONException ignored) {}
            try { stock_amount = jsonObject.getDouble("product_stock_amount"); } catch (JSONException ignored) {}
            try { stock_check = jsonObject.getString("product_stock_check"); } catch (JSONException ignored) {}
            try { value = jsonObject.getDouble("product_value"); } catch (JSONException ignored) {}
            try { rating = jsonObject.getDouble("product_rating"); } catch (JSONException ignored) {}
            try { view = jsonObject.getDouble("product_view"); } catch (JSONException ignored) {}
            try { sold = jsonObject.getDouble("product_sold"); } catch (JSONException ignored) {}
            try { discount_type = jsonObject.getString("product_discount_type"); } catch (JSONException ignored) {}
            try { discount_value = jsonObject.getDouble("product_discount_value"); } catch (JSONException ignored) {}
            try { discount_cart_item = jsonObject.getInt("product_discount_cart_item"); } catch (JSONException ignored) {}
            try { price_level_item = jsonObject.getInt("product_price_level_item"); } catch (JSONException ignored) {}
            try { latitude = jsonObject.getString("product_latitude"); } catch (JSONException ignored) {}
            try { longitude = jsonObject.getString("product_longitude"); } catch (JSONException ignored) {}
            try { visible_in_online = jsonObject.getString("product_visible_in_online"); } catch (JSONException ignored) {}
            try { visible_in_sales = jsonObject.getString("product_visible_in_sales"); } catch (JSONException ignored) {}
            try { visible_in_purchase = jsonObject.getString("product_visible_in_purchase"); } catch (JSONException ignored) {}
            try { sync_status = jsonObject.getString("product_sync_status"); } catch (JSONException ignored) {}
            try { sync_timestamp = jsonObject.getInt("product_sync_timestamp"); } catch (JSONException ignored) {}
            try { update_timestamp = jsonObject.getInt("product_update_timestamp"); } catch (JSONException ignored) {}
            try { timestamp = jsonObject.getInt("product_timestamp"); } catch (JSONException ignored) {}
            // This read has no try of its own, but it is the last one, so a missing key only
            // reaches the outer catch after every other field is set, and image stays empty.
            image = jsonObject.getString("product_image_url_filename");
        } catch (JSONException ignored) {}
    }

    /**
     * Parses id on every call: "42" gives 42, while the default "" or any non-numeric text makes
     * Integer.parseInt throw NumberFormatException, so call this only when id holds a decimal int.
     */
    public int getProductId() {
        return Integer.parseInt(id);
    }

    /**
     * Also overwrites image with the uxid plus ".png", so "abc" gives "abc.png". A custom image
     * must therefore be set with setImage after this call, not before it.
     */
    public void setUxid (String uxid) {
        this.uxid = uxid;
        this.image = uxid + ".png";
    }

    /**
     * A product counts as existing only when name is non-empty; TextUtils.isEmpty treats null as
     * empty, so a null name also gives false.
     */
    public boolean isExists() {
        return !TextUtils.isEmpty(name);
    }

    /**
     * Returns image when it is non-null and non-empty, and otherwise a fixed default image URL.
     * The fallback is only returned, never stored, so toJSON still writes the empty value.
     */
    public String getImage() {
        return (
                !TextUtils.isEmpty(image)
                        ? image
                        : "https://shop.example/images/product_default.png"
        );
    }
    /**
     * Puts every field under its "product_" key in a new object. put with a double throws on NaN
     * or infinite values and ends the fill at that key: a NaN weight leaves out "product_weight"
     * and every key after it, and the partial object is still returned.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("product_id", id);
            jsonObject.put("product_type", type);
            jsonObject.put("product_category_name", category_name);
            jsonObject.put("product_tags", tags);
            jsonObject.put("product_uxid", uxid);
            jsonObject.put("product_code", code);
            jsonObject.put("product_name", name);
            jsonObject.put("product_detail", detail);
            jsonObject.put("product_unit", unit);
            jsonObject.put("product_weight", weight);
            jsonObject.put("product_base_price", base_price);
            jsonObject.put("product_sale_price", sale_price);
            jsonObject.put("product_online_price", online_price);
            jsonObject.put("product_stock_in", stock_in);
            jsonObject.put("product_stock_out", stock_out);
            jsonObject.put("product_stock_amount", stock_amount);
            jsonObject.put("product_stock_check", stock_check);
            jsonObject.put("product_value", value);
            jsonObject.put("product_rating", rating);
            jsonObject.put("product_view", view);
            jsonObject.put("product_sold", sold);
            jsonObject.put("product_discount_type", discount_type);
            jsonObject.put("product_discount_value", discount_value);
            jsonObject.put("product_discount_cart_item", discount_cart_item);
            jsonObject.put("product_price_level_item", price_level_item);
            jsonObject.put("product_latitude", latitude);
            jsonObject.put("product_longitude", longitude);
            jsonObject.put("product_visible_in_online", visible_in_online);
            jsonObject.put("product_visible_in_sales", visible_in_sales);
            jsonObject.put("product_visible_in_purchase", visible_in_purchase);
            jsonObject.put("product_sync_status", sync_status);
            jsonObject.put("product_sync_timestamp", sync_timestamp);
            jsonObject.put("product_update_timestamp", update_timestamp);
            jsonObject.put("product_timestamp", timestamp);
            jsonObject.put("product_image_url_filename", image);

        } catch (JSONException ignored) {}
        return jsonObject;
    }

    /**
     * The compact JSON text produced here is the input form the string constructor parses.
     */
    public String getString() {
        return toJSON().toString();
    }

    public double getBasePrice() {
        return base_price;
    }

    public String getCategoryName() {
        return category_name;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public int getDiscountCartItem() {
        return discount_cart_item;
    }

    public String getDiscountType() {
        return discount_type;
    }

    public double getDiscountValue() {
        return discount_value;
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

    public String getName() {
        return name;
    }

    /**
     * Falls back to sale_price when online_price is zero or negative: online 0 with sale 15000
     * returns 15000, while online 12000 returns 12000. toJSON still writes the raw online_price,
     * so the fallback is never persisted.
     */
    public double getOnlinePrice() {
        if (online_price <= 0) return sale_price;
        return online_price;
    }

    public int getPriceLevelItem() {
        return price_level_item;
    }

    public double getRating() {
        return rating;
    }

    public double getSalePrice() {
        return sale_price;
    }

    public double getSold() {
        return sold;
    }

    /**
     * Returns the stored amount as set or read; it is not computed from stock_in and stock_out
     * here.
     */
    public double getStockAmount() {
        return stock_amount;
    }

    public String getStockCheck() {
        return stock_check;
    }

    public double getStockIn() {
        return stock_in;
    }

    public double getStockOut() {
        return stock_out;
    }

    public String getSyncStatus() {
        return sync_status;
    }

    public int getSyncTimestamp() {
        return sync_timestamp;
    }

    public String getTags() {
        return tags;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public int getUpdateTimestamp() {
        return update_timestamp;
    }

    public String getUxid() {
        return uxid;
    }

    public double getValue() {
        return value;
    }

    public double getView() {
        return view;
    }

    public String getVisibleInOnline() {
        return visible_in_online;
    }

    public String getVisibleInPurchase() {
        return visible_in_purchase;
    }

    public String getVisibleInSales() {
        return visible_in_sales;
    }

    public double getWeight() {
        return weight;
    }

    public void setBasePrice(double base_price) {
        this.base_price = base_price;
    }

    public void setCategoryName(String category_name) {
        this.category_name = category_name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDiscountCartItem(int discount_cart_item) {
        this.discount_cart_item = discount_cart_item;
    }

    public void setDiscountType(String discount_type) {
        this.discount_type = discount_type;
    }

    public void setDiscountValue(double discount_value) {
        this.discount_value = discount_value;
    }

    /**
     * Any text is accepted here; getProductId only succeeds afterwards if the text is a decimal
     * int.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores image as given, with no ".png" added; a later setUxid call replaces it.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Storing zero or a negative value makes getOnlinePrice report sale_price instead.
     */
    public void setOnlinePrice(double online_price) {
        this.online_price = online_price;
    }

    public void setPriceLevelItem(int price_level_item) {
        this.price_level_item = price_level_item;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * While online_price is zero or negative, this also changes what getOnlinePrice returns.
     */
    public void setSalePrice(double sale_price) {
        this.sale_price = sale_price;
    }

    public void setSold(double sold) {
        this.sold = sold;
    }

    public void setStockAmount(double stock_amount) {
        this.stock_amount = stock_amount;
    }

    public void setStockCheck(String stock_check) {
        this.stock_check = stock_check;
    }

    public void setStockIn(double stock_in) {
        this.stock_in = stock_in;
    }

    public void setStockOut(double stock_out) {
        this.stock_out = stock_out;
    }

    public void setSyncStatus(String sync_status) {
        this.sync_status = sync_status;
    }

    public void setSyncTimestamp(int sync_timestamp) {
        this.sync_timestamp = sync_timestamp;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Neither timestamp setter touches the other field, and no other setter refreshes
     * update_timestamp when a field changes.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUpdateTimestamp(int update_timestamp) {
        this.update_timestamp = update_timestamp;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setView(double view) {
        this.view = view;
    }

    public void setVisibleInOnline(String visible_in_online) {
        this.visible_in_online = visible_in_online;
    }

    public void setVisibleInPurchase(String visible_in_purchase) {
        this.visible_in_purchase = visible_in_purchase;
    }

    public void setVisibleInSales(String visible_in_sales) {
        this.visible_in_sales = visible_in_sales;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
