/*
 * Holds one discount on one product and works out the product's price after that discount. An
 * instance is either built new, with a generated uxid and empty fields, or rebuilt from a JSON
 * string that uses the same discount_* keys toJSON writes. getPriceAfterDiscount reads only the
 * sale price, type and value. toJSON also adds that computed price under its own key.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Discount {
    private String id = "";
    private String uxid = "";
    private String token = "";

    private String product_uxid = "";
    private String product_code = "";
    private String product_name = "";
    private String product_unit = "";
    private double product_base_price = 0.00d;
    private double product_sale_price = 0.00d;

    private double amount = 0.00d;
    /**
     * getPriceAfterDiscount compares this with equals, so the match is case-sensitive and the
     * field must not be null.
     */
    private String type = "PERCENTAGE"; // PERCENTAGE, otherwise a flat value
    private double value = 0.00d;


    /**
     * Only uxid is filled here, with the "DSC" prefix. id stays empty, so getDiscountId throws
     * until setId gives it a number.
     */
    public Discount(){
        this.uxid = TimeFunc.generateUxid("DSC");
    }

    /**
     * Each key is read in its own try, so a key that is missing or can't be read as the field's
     * type keeps that field's default and parsing goes on. If the whole string is not JSON, every
     * field keeps its default, including an empty uxid, since none is generated here.
     */
    public Discount(String strDisc){
        try {
            JSONObject jsonObject = new JSONObject(strDisc);
            try {
                this.id = jsonObject.getString("discount_id");
            } catch (JSONException e) { }
            try {
                this.uxid = jsonObject.getString("discount_uxid");
            } catch (JSONException e) { }
            try {
                this.token = jsonObject.getString("discount_token");
            } catch (JSONException e) { }
            try {
                this.product_uxid = jsonObject.getString("discount_product_uxid");
            } catch (JSONException e) { }
            try {
                this.product_code = jsonObject.getString("discount_product_code");
            } catch (JSONException e) { }
            try {
                this.product_name = jsonObject.getString("discount_product_name");
            } catch (JSONException e) { }
            try {
                this.product_unit = jsonObject.getString("discount_product_unit");
            } catch (JSONException e) { }
            try {
                this.product_base_price = jsonObject.getDouble("discount_product_base_price");
            } catch (JSONException e) { }
            try {
                this.product_sale_price = jsonObject.getDouble("discount_product_sale_price");
            } catch (JSONException e) { }
            try {
                this.amount = jsonObject.getDouble("discount_amount");
            } catch (JSONException e) { }
            try {
                this.type = jsonObject.getString("discount_type");
            } catch (JSONException e) { }
            // This key sits outside an inner try. If it is missing, the outer catch ends the
            // constructor with value left at 0, after all earlier fields are already set. With
            // value 0 the discount has no effect on price.
            this.value = jsonObject.getDouble("discount_value");
        } catch (JSONException e) {
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for the default empty id or any non-numeric
     * id.
     */
    public int getDiscountId() {
        return Integer.parseInt(this.id);
    }

    /**
     * Starts from product_sale_price. product_base_price and amount play no part here.
     */
    public double getPriceAfterDiscount(){

        double newPrice = this.product_sale_price;

        // A zero or negative value skips both branches and returns the sale price unchanged, for
        // example 5000.00 stays 5000.00.
        if(this.value > 0.00d){

            // Any other string, including "percentage" in lower case, takes the flat branch below.
            if(this.type.equals("PERCENTAGE")){

                // The percentage path runs in three steps. value and 100.00 go through diBagi,
                // that result and the sale price go through diKali, then the sale price and that
                // product go through diKurangi.
                double perValue = StringFunc.diBagi(this.value,100.00d);

                double mulValue = StringFunc.diKali(perValue,this.product_sale_price);

                newPrice = StringFunc.diKurangi(this.product_sale_price,mulValue);

            } else {

                // The flat path passes the sale price and value straight to diKurangi.
                newPrice = StringFunc.diKurangi(this.product_sale_price,this.value);

            }

        }

        return newPrice;
    }

    /**
     * Keys mirror those the string constructor reads, so the output can rebuild a Discount.
     * discount_price_after is computed at call time and the constructor never reads it back. If
     * put throws, the object built so far is returned.
     */
    public JSONObject toJSON(){
        JSONObject ho = new JSONObject();
        try {
            ho.put("discount_id", this.id);
            ho.put("discount_uxid", this.uxid);
            ho.put("discount_token", this.token);

            ho.put("discount_product_uxid", this.product_uxid);
            ho.put("discount_product_code", this.product_code);
            ho.put("discount_product_name", this.product_name);
            ho.put("discount_product_unit", this.product_unit);
            ho.put("discount_product_base_price", this.product_base_price);
            ho.put("discount_product_sale_price", this.product_sale_price);

            ho.put("discount_amount", this.amount);
            ho.put("discount_type", this.type);
            ho.put("discount_value", this.value);

            ho.put("discount_price_after", getPriceAfterDiscount());

        } catch (JSONException e) { }
        return ho;
    }

    public String getString(){
        return toJSON().toString();
    }

    public double getAmount() {
        return amount;
    }

    public String getId() {
        return id;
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

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getUxid() {
        return uxid;
    }

    public double getValue() {
        return value;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
