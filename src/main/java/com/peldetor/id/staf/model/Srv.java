/*
 * Holds one service entry and converts it to and from a JSON object whose keys carry a "srv_"
 * prefix. For example, the field code is written and read as "srv_code". The string constructor
 * fills fields from parsed text and keeps a default for any key it cannot read. toJSON writes all
 * nine fields under the same keys, so getString output can be passed back to the constructor. The
 * getters and setters access single fields without any checks.
 */
package com.peldetor.id.staf.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Srv{
    /**
     * String fields default to empty, except available and active, which default to "0".
     */
    private String code = "";
    private String name = "";
    private String api_url = "";
    private String api_userid = "";
    private String api_key = "";
    private String api_secret = "";
    /**
     * saldo is the only numeric field. It is stored as a primitive double and defaults to 0.
     */
    private double saldo = 0;
    private String available = "0";
    private String active = "0";

    public Srv(){

    }

    /**
     * Input that is not a valid JSON object leaves every field at its default, because the outer
     * catch swallows the parse error.
     */
    public Srv(String string){
        try{
            JSONObject json = new JSONObject(string);
            try{code = json.getString("srv_code");}catch (JSONException ignored){};
            try{name = json.getString("srv_name");}catch (JSONException ignored){};
            try{api_url = json.getString("srv_api_url");}catch (JSONException ignored){};
            try{api_userid = json.getString("srv_api_userid");}catch (JSONException ignored){};
            try{api_key = json.getString("srv_api_key");}catch (JSONException ignored){};
            try{api_secret = json.getString("srv_api_secret");}catch (JSONException ignored){};
            // getDouble accepts a JSON number or text that parses as a number. Any other value, or
            // a missing key, leaves saldo at 0.
            try{saldo = json.getDouble("srv_saldo");}catch (JSONException ignored){};
            try{available = json.getString("srv_available");}catch (JSONException ignored){};
            // This unguarded final read sends a missing "srv_active" key to the outer catch. The
            // only effect is that active stays "0", and the fields read earlier keep their values.
            active = json.getString("srv_active");
        }catch (JSONException ignored){
        }
    }

    /**
     * Returns a boxed Double even though the field and setSaldo use a primitive double.
     */
    public Double getSaldo(){
        return saldo;
    }

    /**
     * org.json rejects NaN and infinite doubles, so such a saldo makes put throw. The catch then
     * returns the object without the srv_saldo, srv_available and srv_active keys.
     */
    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        try{
            json.put("srv_code",code);
            json.put("srv_name",name);
            json.put("srv_api_url",api_url);
            json.put("srv_api_userid",api_userid);
            json.put("srv_api_key",api_key);
            json.put("srv_api_secret",api_secret);
            json.put("srv_saldo",saldo);
            json.put("srv_available",available);
            json.put("srv_active",active);
        }catch (JSONException ignored){
        }
        return json;
    }

    public String getString(){
        return toJSON().toString();
    }

    public String getActive() {
        return active;
    }

    public String getApiKey() {
        return api_key;
    }

    public String getApiSecret() {
        return api_secret;
    }

    public String getApiUrl() {
        return api_url;
    }

    public String getApiUserid() {
        return api_userid;
    }

    public String getAvailable() {
        return available;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setApiKey(String api_key) {
        this.api_key = api_key;
    }

    public void setApiSecret(String api_secret) {
        this.api_secret = api_secret;
    }

    public void setApiUrl(String api_url) {
        this.api_url = api_url;
    }

    public void setApiUserid(String api_userid) {
        this.api_userid = api_userid;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }
}
