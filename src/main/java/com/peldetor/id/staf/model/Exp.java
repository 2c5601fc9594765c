/*
 * Holds one EXP record for a product: its own uxid, an otl uxid, the product's uxid, code, name,
 * unit and image file name, a color string, and creation day, month, year and timestamp. A new
 * instance gets a generated uxid and the current timestamp, with day, month and year derived from
 * it. The string constructor rebuilds the fields from exp_* JSON keys, and toJSON writes them back
 * under the same keys.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Exp {
    private String uxid = "";

    private String otl_uxid = "";

    private String product_uxid = "";

    private String product_code = "";

    private String product_name = "";

    private String product_unit = "";

    /**
     * Exposed through getProductImage and setProductImage but stored under the key
     * exp_product_image_url_filename.
     */
    private String product_image_url_filename = "";

    private String color = "";

    private String day = "";

    private String month = "";

    private String year = "";

    /**
     * Filled from TimeFunc in the no-argument constructor and then only by setTimestamp or JSON.
     * The date strings do not follow later changes.
     */
    private int timestamp = 0;

    /**
     * timestamp is taken first so that day, month and year all come from the same instant.
     */
    public Exp(){
        this.uxid = TimeFunc.generateUxid("EXP");
        this.timestamp = TimeFunc.getTimestamp();
        this.day = TimeFunc.getDay(this.timestamp);
        this.month = TimeFunc.getMonth(this.timestamp);
        this.year = TimeFunc.getYear(this.timestamp);
    }

    /**
     * Each key has its own try, so a key that is missing or can't be read as the field's type
     * keeps that field's default and the rest still load. Non-JSON input leaves every field at its
     * default, including an empty uxid.
     */
    public Exp(String strExp){
        try {
            JSONObject jsonObject = new JSONObject(strExp);
            try {
                this.uxid = jsonObject.getString("exp_uxid");
            } catch (JSONException e) { }
            try {
                this.otl_uxid = jsonObject.getString("exp_otl_uxid");
            } catch (JSONException e) { }
            try {
                this.product_uxid = jsonObject.getString("exp_product_uxid");
            } catch (JSONException e) { }
            try {
                this.product_code = jsonObject.getString("exp_product_code");
            } catch (JSONException e) { }
            try {
                this.product_name = jsonObject.getString("exp_product_name");
            } catch (JSONException e) { }
            try {
                this.product_unit = jsonObject.getString("exp_product_unit");
            } catch (JSONException e) { }
            try {
                this.product_image_url_filename = jsonObject.getString("exp_product_image_url_filename");
            } catch (JSONException e) { }
            try {
                this.color = jsonObject.getString("exp_color");
            } catch (JSONException e) { }
            try {
                this.day = jsonObject.getString("exp_day");
            } catch (JSONException e) { }
            try {
                this.month = jsonObject.getString("exp_month");
            } catch (JSONException e) { }
            try {
                this.year = jsonObject.getString("exp_year");
            } catch (JSONException e) { }
            // Outside an inner try. A missing exp_timestamp sends control to the outer catch with
            // timestamp left at 0, after the fields above are set.
            this.timestamp = jsonObject.getInt("exp_timestamp");
        } catch (JSONException e) {
        }
    }

    /**
     * Uses the keys the string constructor reads, so getString output can be turned back into an
     * Exp. A JSONException from put returns the object built so far.
     */
    public JSONObject toJSON(){
        JSONObject ho = new JSONObject();
        try {
            ho.put("exp_uxid", this.uxid);
            ho.put("exp_otl_uxid", this.otl_uxid);
            ho.put("exp_product_uxid", this.product_uxid);
            ho.put("exp_product_code", this.product_code);
            ho.put("exp_product_name", this.product_name);
            ho.put("exp_product_unit", this.product_unit);
            ho.put("exp_product_image_url_filename", this.product_image_url_filename);
            ho.put("exp_color", this.color);
            ho.put("exp_day", this.day);
            ho.put("exp_month", this.month);
            ho.put("exp_year", this.year);
            ho.put("exp_day", this.day);
            ho.put("exp_timestamp", this.timestamp);
        } catch (JSONException e) { }
        return ho;
    }

    public String getString(){
        return toJSON().toString();
    }

    public String getColor() {
        return color;
    }

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getOtlUxid() {
        return otl_uxid;
    }

    public String getProductCode() {
        return product_code;
    }

    /**
     * Returns the value stored as exp_product_image_url_filename.
     */
    public String getProductImage() {
        return product_image_url_filename;
    }

    public String getProductName() {
        return product_name;
    }

    public String getProductUnit() {
        return product_unit;
    }

    public String getProductUxid() {
        return product_uxid;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getUxid() {
        return uxid;
    }

    public String getYear() {
        return year;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setOtlUxid(String otl_uxid) {
        this.otl_uxid = otl_uxid;
    }

    public void setProductCode(String product_code) {
        this.product_code = product_code;
    }

    public void setProductImage(String product_image_url_filename) {
        this.product_image_url_filename = product_image_url_filename;
    }

    public void setProductName(String product_name) {
        this.product_name = product_name;
    }

    public void setProductUnit(String product_unit) {
        this.product_unit = product_unit;
    }

    public void setProductUxid(String product_uxid) {
        this.product_uxid = product_uxid;
    }

    /**
     * Sets only the timestamp. day, month and year are not recomputed.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
