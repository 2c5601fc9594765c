/*
 * Holds a category record with an id, a uxid, a parent uxid, a type, a name and three visibility
 * flags, and moves it to and from JSON with category_ prefixed keys. New records get a generated
 * uxid from the no-argument constructor, parsed ones take theirs from the input, and toJSON writes
 * all eight fields back.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    
    private String id = "";
    private String uxid = "";
    /**
     * The parent uxid defaults to empty and stays empty when the input has no category_parent_uxid
     * key.
     */
    private String parent_uxid = "";
    private String type = "";
    private String name = "";
    /**
     * Visibility flags are strings starting at "1". A parsed record keeps "1" for any flag key
     * that is absent.
     */
    private String visible_in_online = "1";
    private String visible_in_sales = "1";
    private String visible_in_purchase = "1";
    
    public Category() {
        this.uxid = TimeFunc.generateUxid("CAT");
    }
    
    /**
     * Each optional key is read in its own try, so a missing one leaves its default. If the input
     * is not valid JSON, every field keeps its default and uxid stays empty, since no uxid is
     * generated on this path.
     */
    public Category(String string) {
        try {
            JSONObject json = new JSONObject(string);
            try { this.id = json.getString("category_id"); }
            catch (JSONException ex) { }
            try { this.uxid = json.getString("category_uxid"); }
            catch (JSONException ex) { }
            try { this.parent_uxid = json.getString("category_parent_uxid"); }
            catch (JSONException ex) { }
            try { this.type = json.getString("category_type"); }
            catch (JSONException ex) { }
            try { this.name = json.getString("category_name"); }
            catch (JSONException ex) { }
            try { this.visible_in_online = json.getString("category_visible_in_online"); }
            catch (JSONException ex) { }
            try { this.visible_in_sales = json.getString("category_visible_in_sales"); }
            catch (JSONException ex) { }
            // The purchase flag is read last without its own guard, so a missing key only skips
            // this assignment and the flag stays "1".
            this.visible_in_purchase = json.getString("category_visible_in_purchase");
        }
        catch (JSONException ex) {
            
        }
    }
    
    /**
     * Writes every field as a string on each call, so a round trip through getString and the
     * string constructor keeps all eight values.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("category_id", this.id);
            json.put("category_uxid", this.uxid);
            json.put("category_parent_uxid", this.parent_uxid);
            json.put("category_type", this.type);
            json.put("category_name", this.name);
            json.put("category_visible_in_online", this.visible_in_online);
            json.put("category_visible_in_sales", this.visible_in_sales);
            json.put("category_visible_in_purchase", this.visible_in_purchase);
        }
        catch (JSONException ex) {
            
        }
        return json;
    }
    
    public String getString() {
        return this.toJSON().toString();
    }
    
    public String getId() {
        return this.id;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getParentUxid() {
        return this.parent_uxid;
    }
    
    public String getType() {
        return this.type;
    }
    
    public String getUxid() {
        return this.uxid;
    }
    
    public String getVisibleInOnline() {
        return this.visible_in_online;
    }
    
    public String getVisibleInPurchase() {
        return this.visible_in_purchase;
    }
    
    public String getVisibleInSales() {
        return this.visible_in_sales;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setParentUxid(String parent_uxid) {
        this.parent_uxid = parent_uxid;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public void setUxid(String uxid) {
        this.uxid = uxid;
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
    
}
