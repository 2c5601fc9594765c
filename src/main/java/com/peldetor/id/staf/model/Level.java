/*
 * Holds a name and a price tied to one product, carrying copies of that product's uxid, code,
 * name, unit and base and sale prices, and converts them to and from JSON keyed with the level_
 * prefix. A new instance gets a uxid from the prefix "PRC" while every other field stays empty or
 * zero; the id stays a string and becomes a number only through getLevelId.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Level {

    /**
     * Kept as text, so getLevelId can only parse it if it holds digits.
     */
    private String id = "";
    private String uxid = "";
    private String token = "";
    private String name = "";
    private String product_uxid = "";
    private String product_code = "";
    private String product_name = "";
    private String product_unit = "";
    private double product_base_price = 0;
    private double product_sale_price = 0;
    /**
     * Stored separately from product_base_price and product_sale_price; nothing derives it from
     * them.
     */
    private double price = 0;

    public Level(){
        uxid = TimeFunc.generateUxid("PRC");
    }

    /**
     * Reads a JSON string written by toJSON; if the text fails to parse, every field keeps its
     * default and uxid stays empty.
     */
    public Level(String ThisJSON){
        JSONObject object;
        try {
            object = new JSONObject(ThisJSON);
            // Each key is read in its own try, so a missing key leaves only its field at the
            // default.
            try { id = object.getString("level_id"); } catch ( JSONException e ) { }
            try { uxid = object.getString("level_uxid"); } catch ( JSONException e ) { }
            try { token = object.getString("level_token"); } catch ( JSONException e ) { }
            try { name = object.getString("level_name"); } catch ( JSONException e ) { }
            try { product_uxid = object.getString("level_product_uxid"); } catch ( JSONException e ) { }
            try { product_code = object.getString("level_product_code"); } catch ( JSONException e ) { }
            try { product_name = object.getString("level_product_name"); } catch ( JSONException e ) { }
            try { product_unit = object.getString("level_product_unit"); } catch ( JSONException e ) { }
            try { product_base_price = object.getDouble("level_product_base_price"); } catch ( JSONException e ) { }
            try { product_sale_price = object.getDouble("level_product_sale_price"); } catch ( JSONException e ) { }
            // No inner try here: a missing level_price goes to the outer catch and leaves price at
            // 0. As the last statement it skips nothing now, but any code added after it would be
            // skipped.
            price = object.getDouble("level_price");
        }catch ( JSONException ignored ) { }
    }

    /**
     * Parses id as a decimal int, so "12" gives 12; the default empty id or any non-numeric text
     * throws NumberFormatException.
     */
    public int getLevelId(){
        return Integer.parseInt(id);
    }

    /**
     * Writes the id as a string and the prices as numbers, under the same keys the String
     * constructor reads, so getString output rebuilds the same values.
     */
    public JSONObject toJSON(){
        JSONObject object = new JSONObject();
        try {
            object.put("level_id", id);
            object.put("level_uxid", uxid);
            object.put("level_token", token);
            object.put("level_name", name);
            object.put("level_product_uxid", product_uxid);
            object.put("level_product_code", product_code);
            object.put("level_product_name", product_name);
            object.put("level_product_unit", product_unit);
            object.put("level_product_base_price", product_base_price);
            object.put("level_product_sale_price", product_sale_price);
            object.put("level_price", price);
        }catch ( JSONException ignored ){ }
        return object;
    }

    public String getString(){
        JSONObject object = toJSON();
        return object.toString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getProductBasePrice() {
        return product_base_price;
    }

    public String getProductCode() {
        return product_code;
    }

    public String getProductName() {
        return product_name;
    }

    public double getProductSalePrice() {
        return product_sale_price;
    }

    public String getProductUnit() {
        return product_unit;
    }

    public String getProductUxid() {
        return product_uxid;
    }

    /**
     * Returned as stored; this class never generates or checks it.
     */
    public String getToken() {
        return token;
    }

    public String getUxid() {
        return uxid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductBasePrice(double product_base_price) {
        this.product_base_price = product_base_price;
    }

    public void setProductCode(String product_code) {
        this.product_code = product_code;
    }

    public void setProductName(String product_name) {
        this.product_name = product_name;
    }

    public void setProductSalePrice(double product_sale_price) {
        this.product_sale_price = product_sale_price;
    }

    public void setProductUnit(String product_unit) {
        this.product_unit = product_unit;
    }

    public void setProductUxid(String product_uxid) {
        this.product_uxid = product_uxid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
}
