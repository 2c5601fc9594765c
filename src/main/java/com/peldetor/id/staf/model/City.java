/*
 * Holds a city record and converts it to and from JSON with city_ prefixed keys. The record
 * carries its own id, an info id and name, a postal code, a type, and the info id and name of its
 * province. No identifier is generated: the no-argument constructor leaves every field empty, so
 * values come only from setters or from the string constructor.
 */
package com.peldetor.id.staf.model;

import org.json.JSONException;
import org.json.JSONObject;

public class City {
    
    private String id = "";
    private String info_id = "";
    private String info_name = "";
    private String postal_code = "";
    private String type = "";
    /**
     * The province is stored only as its info id and name, not as a nested object.
     */
    private String province_info_id = "";
    private String province_info_name = "";
    
    public City() {
        
    }
    
    /**
     * Each key but the last is read in its own try, so an absent one keeps its empty default.
     * Invalid JSON leaves every field empty.
     */
    public City(String string) {
        try {
            JSONObject json = new JSONObject(string);
            try { this.id = json.getString("city_id"); }
            catch (JSONException ex) { }
            try { this.info_id = json.getString("city_info_id"); }
            catch (JSONException ex) { }
            try { this.info_name = json.getString("city_info_name"); }
            catch (JSONException ex) { }
            try { this.postal_code = json.getString("city_postal_code"); }
            catch (JSONException ex) { }
            try { this.type = json.getString("city_type"); }
            catch (JSONException ex) { }
            try { this.province_info_id = json.getString("city_province_info_id"); }
            catch (JSONException ex) { }
            // The province name is read last and has no guard, so a missing key ends parsing in
            // the outer catch with only this field left empty.
            this.province_info_name = json.getString("city_province_info_name");
        }
        catch (JSONException ex) {
            
        }
    }
    
    /**
     * Writes all seven fields as strings on each call, so getString output parses back through the
     * string constructor into the same values.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("city_id", this.id);
            json.put("city_info_id", this.info_id);
            json.put("city_info_name", this.info_name);
            json.put("city_postal_code", this.postal_code);
            json.put("city_type", this.type);
            json.put("city_province_info_id", this.province_info_id);
            json.put("city_province_info_name", this.province_info_name);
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
    
    public String getInfoId() {
        return this.info_id;
    }
    
    public String getInfoName() {
        return this.info_name;
    }
    
    public String getPostalCode() {
        return this.postal_code;
    }
    
    public String getProvinceInfoId() {
        return this.province_info_id;
    }
    
    public String getProvinceInfoName() {
        return this.province_info_name;
    }
    
    public String getType() {
        return this.type;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setInfoId(String info_id) {
        this.info_id = info_id;
    }
    
    public void setInfoName(String info_name) {
        this.info_name = info_name;
    }
    
    public void setPostalCode(String postal_code) {
        this.postal_code = postal_code;
    }
    
    public void setProvinceInfoId(String province_info_id) {
        this.province_info_id = province_info_id;
    }
    
    public void setProvinceInfoName(String province_info_name) {
        this.province_info_name = province_info_name;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
}
