/*
 * Models one pack entry that records an item product's type, uxid, name, unit, amount, price and
 * value against the product named by product_uxid, and converts it to and from JSON text under
 * pack_-prefixed keys. The no-argument constructor generates a uxid with the PACK prefix. The
 * JSON-text constructor reads each key on its own and keeps the default for any key that is
 * missing. toJSON writes the same keys back, with the strings as strings and the three numeric
 * fields as JSON numbers.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Pack {
    // attribute
    private String id = "";
    private String uxid = "";
    private String product_uxid = "";
    private String item_product_type = "";
    private String item_product_uxid = "";
    private String item_product_name = "";
    private String item_product_unit = "";
    /**
     * Amount, price and value start at 0 and are stored independently; nothing in this class
     * derives value from amount and price, so setting either of those leaves value unchanged.
     */
    private double item_product_amount = 0;
    private double item_product_price = 0;
    private double item_product_value = 0;


    public Pack() {
        this.uxid = TimeFunc.generateUxid("PACK");
    }

    /**
     * If packString is not a JSON object, the outer catch leaves every field at its default,
     * including an empty uxid and zeros for the numbers.
     */
    public Pack(String packString) {
        JSONObject packJSON;

        try {
            packJSON = new JSONObject(packString);

            // Each key is read in its own try, so a missing key affects only that field.
            try {
                this.id = packJSON.getString("pack_id");
            } catch (JSONException e) {

            }

            try {
                this.uxid = packJSON.getString("pack_uxid");
            } catch (JSONException e) {

            }

            try {
                this.product_uxid = packJSON.getString("pack_product_uxid");
            } catch (JSONException e) {

            }

            try {
                this.item_product_type = packJSON.getString("pack_item_product_type");
            } catch (JSONException e) {

            }

            try {
                this.item_product_uxid = packJSON.getString("pack_item_product_uxid");
            } catch (JSONException e) {

            }

            try {
                this.item_product_name = packJSON.getString("pack_item_product_name");
            } catch (JSONException e) {

            }

            try {
                this.item_product_unit = packJSON.getString("pack_item_product_unit");
            } catch (JSONException e) {

            }


            // A missing key leaves the amount at 0.
            try {
                this.item_product_amount = packJSON.getDouble("pack_item_product_amount");
            } catch (JSONException e) {

            }

            try {
                this.item_product_price = packJSON.getDouble("pack_item_product_price");
            } catch (JSONException e) {

            }

            // This is the last read and has no inner try. A missing key throws to the outer catch
            // and leaves value at 0, and any read added after this line would then be skipped.
            this.item_product_value = packJSON.getDouble("pack_item_product_value");

        } catch (final JSONException e) {

        }

    }

    /**
     * Parses id as a decimal int, so "7" gives 7. The default "" or any non-numeric id throws
     * NumberFormatException.
     */
    public int getPackId() {
        return Integer.parseInt(this.id);
    }

    /**
     * Builds a new object on each call; if a put throws, the later puts are skipped and the
     * partial object is returned.
     */
    public JSONObject toJSON() {
        JSONObject packJSON = new JSONObject();
        try {
            packJSON.put("pack_id", this.id);
            packJSON.put("pack_uxid", this.uxid);
            packJSON.put("pack_product_uxid", this.product_uxid);
            packJSON.put("pack_item_product_type", this.item_product_type);
            packJSON.put("pack_item_product_uxid", this.item_product_uxid);
            packJSON.put("pack_item_product_name", this.item_product_name);
            packJSON.put("pack_item_product_unit", this.item_product_unit);
            // The doubles are written as JSON numbers, which the parser's getDouble reads back.
            packJSON.put("pack_item_product_amount", this.item_product_amount);
            packJSON.put("pack_item_product_price", this.item_product_price);
            packJSON.put("pack_item_product_value", this.item_product_value);

        } catch (final JSONException e) {
        }

        return packJSON;
    }

    public String getString() {
        JSONObject packJSON = this.toJSON();
        return packJSON.toString();
    }

    // get
    public String getId() {
        return id;
    }

    public double getItemProductAmount() {
        return item_product_amount;
    }

    public String getItemProductName() {
        return item_product_name;
    }

    public double getItemProductPrice() {
        return item_product_price;
    }

    public String getItemProductType() {
        return item_product_type;
    }

    public String getItemProductUnit() {
        return item_product_unit;
    }

    public String getItemProductUxid() {
        return item_product_uxid;
    }

    public double getItemProductValue() {
        return item_product_value;
    }

    public String getProductUxid() {
        return product_uxid;
    }

    public String getUxid() {
        return uxid;
    }

    //set
    public void setId(String id) {
        this.id = id;
    }

    public void setItemProductAmount(double item_product_amount) {
        this.item_product_amount = item_product_amount;
    }

    public void setItemProductName(String item_product_name) {
        this.item_product_name = item_product_name;
    }

    public void setItemProductPrice(double item_product_price) {
        this.item_product_price = item_product_price;
    }

    public void setItemProductType(String item_product_type) {
        this.item_product_type = item_product_type;
    }

    public void setItemProductUnit(String item_product_unit) {
        this.item_product_unit = item_product_unit;
    }

    public void setItemProductUxid(String item_product_uxid) {
        this.item_product_uxid = item_product_uxid;
    }

    public void setItemProductValue(double item_product_value) {
        this.item_product_value = item_product_value;
    }

    public void setProductUxid(String product_uxid) {
        this.product_uxid = product_uxid;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
}
