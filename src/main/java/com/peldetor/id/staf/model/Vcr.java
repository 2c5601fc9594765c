/*
 * Holds one record of string fields and three prices, and converts it to and from a flat JSON
 * object whose keys are the field names with a "vcr_" prefix. The no-argument constructor starts a
 * fresh record with a generated uxid. The string constructor rebuilds a record from JSON text such
 * as that returned by getString, so the two form a round trip. Any field not set keeps an empty
 * string or 0.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Vcr{

    /**
     * Every string field defaults to "" and every price to 0, so getters return these defaults for
     * any key the JSON lacked.
     */
    private String id = "";
    private String uxid = "";
    private String type = "";
    private String srv_code = "";
    private String provider = "";
    private String provider_sub = "";
    private String operator = "";
    private String operator_sub = "";
    private String code = "";
    private String description = "";
    private String status = "";
    private double bprice = 0;
    private double price = 0;
    private double sale_price = 0;


    /**
     * Only this constructor generates a uxid; the JSON constructor leaves uxid as "" when the key
     * is absent or the text does not parse.
     */
    public Vcr(){
        this.uxid = TimeFunc.generateUxid("VCR");
    }

    /**
     * Each key is read in its own try, so a missing or mistyped key leaves just that field at its
     * default while the rest still load. If val_json itself does not parse, the outer catch leaves
     * every field at its default.
     */
    public Vcr(String val_json){
        try {
            JSONObject json = new JSONObject(val_json);

            try { this.id = json.getString("vcr_id"); } catch (JSONException e) {}
            try { this.uxid = json.getString("vcr_uxid"); } catch (JSONException e) {}
            try { this.type = json.getString("vcr_type"); } catch (JSONException e) {}
            try { this.srv_code = json.getString("vcr_srv_code"); } catch (JSONException e) {}
            try { this.provider = json.getString("vcr_provider"); } catch (JSONException e) {}
            try { this.provider_sub = json.getString("vcr_provider_sub"); } catch (JSONException e) {}
            try { this.operator = json.getString("vcr_operator"); } catch (JSONException e) {}
            try { this.operator_sub = json.getString("vcr_operator_sub"); } catch (JSONException e) {}
            try { this.code = json.getString("vcr_code"); } catch (JSONException e) {}
            try { this.description = json.getString("vcr_description"); } catch (JSONException e) {}
            try { this.status = json.getString("vcr_status"); } catch (JSONException e) {}
            try { this.bprice = json.getDouble("vcr_bprice"); } catch (JSONException e) {}
            try { this.price = json.getDouble("vcr_price"); } catch (JSONException e) {}
            // A failure here falls to the outer catch instead of a per-key one. Because this read
            // comes last, every earlier field is already assigned, so the outcome matches the
            // lines above and sale_price stays 0.
            this.sale_price = json.getDouble("vcr_sale_price");
                
        } catch (JSONException e) {}

    }

    /**
     * Builds a new object on each call, writing the same fourteen keys the string constructor
     * reads.
     */
    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        
        try {
            json.put("vcr_id", this.id);
            json.put("vcr_uxid", this.uxid);
            json.put("vcr_type", this.type);
            json.put("vcr_srv_code", this.srv_code);
            json.put("vcr_provider", this.provider);
            json.put("vcr_provider_sub", this.provider_sub);
            json.put("vcr_operator", this.operator);
            json.put("vcr_operator_sub", this.operator_sub);
            json.put("vcr_code", this.code);
            json.put("vcr_description", this.description);
            json.put("vcr_status", this.status);
            json.put("vcr_bprice", this.bprice);
            json.put("vcr_price", this.price);
            json.put("vcr_sale_price", this.sale_price);
        } catch (JSONException e){

        }
        // If a put throws, for example because JSONObject rejects a NaN or infinite double, the
        // keys written before it remain and the object comes back partly filled. With a NaN price,
        // vcr_price and vcr_sale_price are both left out.
        return json;
    }

    /**
     * Serializes through toJSON, so the text carries every field and can be passed to Vcr(String)
     * to rebuild a record with the same values.
     */
    public String getString(){
        return this.toJSON().toString();
    }

    /**
     * Getters and setters map one-to-one onto the fields, with underscored names in camel case;
     * for example, provider_sub is read by getProviderSub.
     */
    public double getBprice() {
        return bprice;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorSub() {
        return operator_sub;
    }

    public double getPrice() {
        return price;
    }

    public String getProvider() {
        return provider;
    }

    public String getProviderSub() {
        return provider_sub;
    }

    public double getSalePrice() {
        return sale_price;
    }

    public String getSrvCode() {
        return srv_code;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUxid() {
        return uxid;
    }

    public void setBprice(double bprice) {
        this.bprice = bprice;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorSub(String operator_sub) {
        this.operator_sub = operator_sub;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setProviderSub(String provider_sub) {
        this.provider_sub = provider_sub;
    }

    public void setSalePrice(double sale_price) {
        this.sale_price = sale_price;
    }

    public void setSrvCode(String srv_code) {
        this.srv_code = srv_code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
}
