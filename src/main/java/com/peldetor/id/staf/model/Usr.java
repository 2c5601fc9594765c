/*
 * Holds one user record with contact text, five address lines, an integer point balance and a
 * timestamp, and converts it to and from JSON. The no-argument constructor gives a new record a
 * USR-prefixed uxid from TimeFunc. The string constructor fills fields from usr_-prefixed keys,
 * keeping defaults for missing or unreadable ones. toJSON writes the same keys back, and getString
 * serialises that object so the string constructor can parse it again.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Usr {
    private String id = "";
    private String uxid = "";
    private String realname = "";
    private String whatsapp = "";
    private String email = "";
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String address4 = "";
    private String address5 = "";
    /**
     * Stored under the key point_value, without the usr_ prefix the other keys use, in both the
     * JSON constructor and toJSON, so a rename must change both.
     */
    private int point_value = 0;
    private int timestamp = 0;

    public Usr(){
        uxid = TimeFunc.generateUxid("USR");
    }
    public Usr(String usr_json_string){
        try {
            // Invalid JSON throws here, and the outer catch leaves all fields at their defaults;
            // uxid stays empty because this path generates no identifier.
            JSONObject usr_json = new JSONObject(usr_json_string);
            try {
                // Each key has its own try, so a missing or unreadable key skips only that field.
                id = usr_json.getString("usr_id");
            }catch (JSONException e){}
            try {
                uxid = usr_json.getString("usr_uxid");
            }catch (JSONException e){}
            try {
                realname = usr_json.getString("usr_realname");
            }catch (JSONException e){}
            try {
                whatsapp = usr_json.getString("usr_whatsapp");
            }catch (JSONException e){}
            try {
                email = usr_json.getString("usr_email");
            }catch (JSONException e){}
            try {
                address1 = usr_json.getString("usr_address1");
            }catch (JSONException e){}
            try {
                address2 = usr_json.getString("usr_address2");
            }catch (JSONException e){}
            try {
                address3 = usr_json.getString("usr_address3");
            }catch (JSONException e){}
            try {
                address4 = usr_json.getString("usr_address4");
            }catch (JSONException e){}
            try {
                address5 = usr_json.getString("usr_address5");
            }catch (JSONException e){}
            try {
                point_value = usr_json.getInt("point_value");
            }catch (JSONException e){}
            // This read has no try of its own: a missing or non-integer usr_timestamp goes to the
            // outer catch and leaves timestamp at 0, while the fields read above stay set.
            timestamp = usr_json.getInt("usr_timestamp");

        } catch (JSONException e) {
        }
    }
    public int getCustomerId(){
        // Parses id with Integer.parseInt: "17" gives 17, while the empty default or any
        // non-numeric id throws NumberFormatException.
        return Integer.parseInt(this.id);
    }
    public JSONObject toJSON(){
        JSONObject usr_json = new JSONObject();
        try {
            usr_json.put("usr_id",this.id);
            usr_json.put("usr_uxid",this.uxid);
            usr_json.put("usr_realname",this.realname);
            usr_json.put("usr_whatsapp",this.whatsapp);
            usr_json.put("usr_email",this.email);
            usr_json.put("usr_address1",this.address1);
            usr_json.put("usr_address2",this.address2);
            usr_json.put("usr_address3",this.address3);
            usr_json.put("usr_address4",this.address4);
            usr_json.put("usr_address5",this.address5);
            usr_json.put("point_value",this.point_value);
            usr_json.put("usr_timestamp",this.timestamp);
        } catch (JSONException e) {
        }
        // Any JSONException during put is swallowed, and the partly filled object is returned.
        return usr_json;
    }
    public String getString(){
        return toJSON().toString();
    }
    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getAddress4() {
        return address4;
    }

    public String getAddress5() {
        return address5;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public int getPoint() {
        return point_value;
    }

    public String getRealname() {
        return realname;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getUxid() {
        return uxid;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public void setAddress4(String address4) {
        this.address4 = address4;
    }

    public void setAddress5(String address5) {
        this.address5 = address5;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPoint(int point_value) {
        this.point_value = point_value;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }
}
