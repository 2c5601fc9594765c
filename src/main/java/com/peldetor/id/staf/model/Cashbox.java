/*
 * Holds a cash box record with an id, a generated uxid and a name, and converts it to and from a
 * JSON string whose keys carry the cashbox_ prefix. The no-argument constructor makes a fresh
 * record, and the string constructor rebuilds one from getString output or a similar payload.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Cashbox {
    
    private String id = "";
    private String uxid = "";
    private String name = "";
    
    public Cashbox() {
        this.uxid = TimeFunc.generateUxid("CB");
    }
    
    public Cashbox(String string) {
        try {
            JSONObject json = new JSONObject(string);
            // A missing id or uxid key is skipped, so that field keeps its empty default. This
            // constructor never generates a uxid.
            try { this.id = json.getString("cashbox_id"); } catch (JSONException ex) { }
            try { this.uxid = json.getString("cashbox_uxid"); } catch (JSONException ex) { }
            this.name = json.getString("cashbox_name");
        }
        catch (JSONException ex) {
            
        }
    }
    
    /**
     * Throws NumberFormatException while id is still empty, as it is in a freshly built record.
     */
    public int getCashboxId() {
        return Integer.parseInt(this.id);
    }
    
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("cashbox_id", this.id);
            json.put("cashbox_uxid", this.uxid);
            json.put("cashbox_name", this.name);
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
    
    public String getUxid() {
        return this.uxid;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
    
}
