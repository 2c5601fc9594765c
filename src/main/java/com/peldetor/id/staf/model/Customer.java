/*
 * Holds one customer record and converts it to and from a flat JSON object whose keys all start
 * with customer_. The record has identity, contact details, five address lines, map coordinates
 * and a timestamp. The no-argument constructor only generates a uxid, so timestamp stays 0 until
 * set. The string constructor reads each key in its own try, so a missing key keeps that field's
 * default. toJSON writes all sixteen fields back, and two derived reads exist: getCustomerId
 * parses the string id, and getLocationAvailable compares the coordinate texts.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer {

    // object information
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
     * Coordinates are stored as text, with "0" as the unset value for both. getLocationAvailable
     * depends on the two defaults being the same string.
     */
    private String map_latitude = "0";
    private String map_longitude = "0";
    private String map_address = "";

    // time and date information
    private int timestamp = 0;

    /**
     * Generates a uxid with the "CST" prefix; timestamp is not set here and stays 0.
     */
    public Customer() {
        this.uxid = TimeFunc.generateUxid("CST");
    }

    /**
     * Malformed JSON fails at parsing and leaves every field at its default. That includes an
     * empty uxid, because this constructor never generates one.
     */
    public Customer(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            try {
                this.id = jsonObject.getString("customer_id");
            } catch (JSONException ignored) {
            }
            try {
                this.uxid = jsonObject.getString("customer_uxid");
            } catch (JSONException ignored) {
            }
            try {
                this.code = jsonObject.getString("customer_code");
            } catch (JSONException ignored) {
            }
            try {
                this.realname = jsonObject.getString("customer_realname");
            } catch (JSONException ignored) {
            }
            try {
                this.phone = jsonObject.getString("customer_phone");
            } catch (JSONException ignored) {
            }
            try {
                this.company = jsonObject.getString("customer_company");
            } catch (JSONException ignored) {
            }
            try {
                this.email = jsonObject.getString("customer_email");
            } catch (JSONException ignored) {
            }
            try {
                this.address1 = jsonObject.getString("customer_address1");
            } catch (JSONException ignored) {
            }
            try {
                this.address2 = jsonObject.getString("customer_address2");
            } catch (JSONException ignored) {
            }
            try {
                this.address3 = jsonObject.getString("customer_address3");
            } catch (JSONException ignored) {
            }
            try {
                this.address4 = jsonObject.getString("customer_address4");
            } catch (JSONException ignored) {
            }
            try {
                this.address5 = jsonObject.getString("customer_address5");
            } catch (JSONException ignored) {
            }
            try {
                this.map_latitude = jsonObject.getString("customer_map_latitude");
            } catch (JSONException ignored) {
            }
            try {
                this.map_longitude = jsonObject.getString("customer_map_longitude");
            } catch (JSONException ignored) {
            }
            try {
                this.map_address = jsonObject.getString("customer_map_address");
            } catch (JSONException ignored) {
            }
            // No inner try: a missing customer_timestamp is caught by the outer catch and
            // timestamp stays 0. This skips nothing only because it is the last read.
            this.timestamp = jsonObject.getInt("customer_timestamp");
        } catch (JSONException ignored) {
        }
    }

    /**
     * Parses the stored id as a decimal int, so "15" gives 15. The empty default or non-numeric
     * text makes Integer.parseInt throw NumberFormatException.
     */
    public int getCustomerId() {
        return Integer.parseInt(this.id);
    }

    /**
     * Reports a location whenever the longitude and latitude texts differ. The defaults "0" and
     * "0" give false, while "106.8" and "-6.2" give true. The test is exact string equality, so
     * "0" and "0.0" count as different and give true, and any two identical texts give false.
     */
    public boolean getLocationAvailable() {
        return !this.map_longitude.equals(this.map_latitude);
    }

    /**
     * Writes the coordinates back as the same strings they were read as, keeping "0" defaults
     * intact for the next reader of getLocationAvailable.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id", this.id);
            jsonObject.put("customer_uxid", this.uxid);
            jsonObject.put("customer_code", this.code);
            jsonObject.put("customer_realname", this.realname);
            jsonObject.put("customer_phone", this.phone);
            jsonObject.put("customer_company", this.company);
            jsonObject.put("customer_email", this.email);
            jsonObject.put("customer_address1", this.address1);
            jsonObject.put("customer_address2", this.address2);
            jsonObject.put("customer_address3", this.address3);
            jsonObject.put("customer_address4", this.address4);
            jsonObject.put("customer_address5", this.address5);
            jsonObject.put("customer_map_latitude", this.map_latitude);
            jsonObject.put("customer_map_longitude", this.map_longitude);
            jsonObject.put("customer_map_address", this.map_address);
            jsonObject.put("customer_timestamp", this.timestamp);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    /**
     * Compact text form of toJSON, in the shape the string constructor reads back.
     */
    public String getString() {
        return this.toJSON().toString();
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

    /**
     * Changing one coordinate can flip getLocationAvailable; for example, setting latitude to "0"
     * while longitude is "0" makes it false.
     */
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

    /**
     * Plain assignment; nothing else is derived from the timestamp in this class.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
}
