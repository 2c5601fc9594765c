/*
 * Holds one supplier record as string fields plus an integer timestamp, and converts it to and
 * from a JSON object whose keys all carry the supplier_ prefix. The no-argument constructor gives
 * a new record an identifier from TimeFunc.generateUxid with the SPL prefix. The string
 * constructor parses JSON and fills each field it can read, keeping the declared default for any
 * key that is missing or unreadable. toJSON writes the same keys the string constructor reads, and
 * getString serialises that object, so its output can be fed back into the string constructor.
 * getSupplierId and getLocationAvailable derive values from the stored strings.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Supplier {
    /**
     * The id is kept as text, and getSupplierId parses it with Integer.parseInt, so it must hold a
     * decimal integer before that call; the empty default makes that call throw
     * NumberFormatException.
     */
    private String id = "";
    private String uxid = "";
    private String code = "";
    private String realname = "";
    private String phone = "";
    private String company = "";
    private String email = "";
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String address4 = "";
    private String address5 = "";
    /**
     * Coordinates are stored as strings with "0" defaults, and getLocationAvailable compares them
     * as text, so a record that never received coordinates reports no location.
     */
    private String map_latitude = "0";
    private String map_longitude = "0";
    private String map_address = "";
    private int timestamp = 0;

    public Supplier(){
        // Only this constructor creates an identifier; the JSON constructor leaves uxid empty
        // unless supplier_uxid is present.
        uxid = TimeFunc.generateUxid("SPL");
    }
    public Supplier(String supplier_json_string){
        try {
            // If the string is not valid JSON, this line throws and the outer catch leaves every
            // field at its default.
            JSONObject supplier_json = new JSONObject(supplier_json_string);
            try {
                // Each key is read in its own try, so a missing or unreadable key skips just that
                // field and parsing continues with the next one.
                id = supplier_json.getString("supplier_id");
            }catch (JSONException e){}
            try {
                uxid = supplier_json.getString("supplier_uxid");
            }catch (JSONException e){}
            try {
                code = supplier_json.getString("supplier_code");
            }catch (JSONException e){}
            try {
                realname = supplier_json.getString("supplier_realname");
            }catch (JSONException e){}
            try {
                phone = supplier_json.getString("supplier_phone");
            }catch (JSONException e){}
            try {
                company = supplier_json.getString("supplier_company");
            }catch (JSONException e){}
            try {
                email = supplier_json.getString("supplier_email");
            }catch (JSONException e){}
            try {
                address1 = supplier_json.getString("supplier_address1");
            }catch (JSONException e){}
            try {
                address2 = supplier_json.getString("supplier_address2");
            }catch (JSONException e){}
            try {
                address3 = supplier_json.getString("supplier_address3");
            }catch (JSONException e){}
            try {
                address4 = supplier_json.getString("supplier_address4");
            }catch (JSONException e){}
            try {
                address5 = supplier_json.getString("supplier_address5");
            }catch (JSONException e){}
            try {
                map_latitude = supplier_json.getString("supplier_map_latitude");
            }catch (JSONException e){}
            try {
                map_longitude = supplier_json.getString("supplier_map_longitude");
            }catch (JSONException e){}
            try {
                map_address = supplier_json.getString("supplier_map_address");
            }catch (JSONException e){}
            // Unlike the reads above, this one has no try of its own: a missing or non-integer
            // supplier_timestamp jumps to the outer catch and leaves timestamp at 0, but the
            // fields above are already set because this is the last read.
            timestamp = supplier_json.getInt("supplier_timestamp");

        } catch (JSONException e) {
        }
    }
    public int getSupplierId(){
        // Throws NumberFormatException when id is empty, as it is after the no-argument
        // constructor, or is not a decimal integer; for example, id "42" returns 42.
        return Integer.parseInt(this.id);
    }

    public boolean getLocationAvailable(){
        // Compares the two coordinate strings as text: the defaults "0" and "0" match and give
        // false, while "-6.2" and "106.8" differ and give true.
        if(map_longitude.equals(map_latitude)){
            return false;
        }else{
            return true;
        }
    }
    public JSONObject toJSON(){
        JSONObject supplier_json = new JSONObject();
        try {
            // Values are written as they are stored, so id and the coordinates stay strings and
            // only supplier_timestamp is a number, matching the getString and getInt calls in the
            // JSON constructor.
            supplier_json.put("supplier_id",this.id);
            supplier_json.put("supplier_uxid",this.uxid);
            supplier_json.put("supplier_code",this.code);
            supplier_json.put("supplier_realname",this.realname);
            supplier_json.put("supplier_phone",this.phone);
            supplier_json.put("supplier_company",this.company);
            supplier_json.put("supplier_email",this.email);
            supplier_json.put("supplier_address1",this.address1);
            supplier_json.put("supplier_address2",this.address2);
            supplier_json.put("supplier_address3",this.address3);
            supplier_json.put("supplier_address4",this.address4);
            supplier_json.put("supplier_address5",this.address5);
            supplier_json.put("supplier_map_latitude",this.map_latitude);
            supplier_json.put("supplier_map_longitude",this.map_longitude);
            supplier_json.put("supplier_map_address",this.map_address);
            supplier_json.put("supplier_timestamp",this.timestamp);
        } catch (JSONException e) {
        }
        // Any JSONException from put is swallowed, and the object built up to that point is
        // returned.
        return supplier_json;
    }
    public String getString(){
        // A new JSONObject is built on each call, so the text reflects the current field values.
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

    public String getCode() {
        return code;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getMapAddress() {
        return map_address;
    }

    public String getMapLatitude() {
        return map_latitude;
    }

    public String getMapLongitude() {
        return map_longitude;
    }

    public String getPhone() {
        return phone;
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

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMapAddress(String map_address) {
        this.map_address = map_address;
    }

    public void setMapLatitude(String map_latitude) {
        this.map_latitude = map_latitude;
    }

    public void setMapLongitude(String map_longitude) {
        this.map_longitude = map_longitude;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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
}
