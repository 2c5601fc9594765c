/*
 * Models an Otl record, with id, uxid, urlid, name, email, a general address plus five numbered
 * address lines, and a logo URL, and converts it to and from JSON text under otl_-prefixed keys.
 * The no-argument constructor generates a uxid with the OTL prefix. The JSON-text constructor
 * fills each field from its matching key and leaves "" for any key that is missing. toJSON writes
 * all twelve fields under the same keys, so getString output parsed back gives the same values.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Otl {
    private String id = "";
    private String uxid = "";
    private String urlid = "";
    private String name = "";
    private String email = "";
    private String address = "";
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String address4 = "";
    private String address5 = "";
    private String logo_url = "";

    public Otl() {
        uxid = TimeFunc.generateUxid("OTL");
    }

    /**
     * If otlString is not a JSON object, the outer catch swallows the error and every field keeps
     * "", including uxid, because this path generates nothing.
     */
    public Otl(String otlString) {
        JSONObject otlJSON;

        try {
            otlJSON = new JSONObject(otlString);

            // Each key is read in its own try, so a missing key leaves only that field empty and
            // parsing goes on.
            try {
                this.id = otlJSON.getString("otl_id");
            } catch (JSONException e) {

            }

            try {
                this.uxid = otlJSON.getString("otl_uxid");
            } catch (JSONException e) {

            }

            try {
                this.urlid = otlJSON.getString("otl_urlid");
            } catch (JSONException e) {

            }

            try {
                this.name = otlJSON.getString("otl_name");
            } catch (JSONException e) {

            }

            try {
                this.email = otlJSON.getString("otl_email");
            } catch (JSONException e) {

            }

            try {
                this.address = otlJSON.getString("otl_address");
            } catch (JSONException e) {

            }

            try {
                this.address1 = otlJSON.getString("otl_address1");
            } catch (JSONException e) {

            }

            try {
                this.address2 = otlJSON.getString("otl_address2");
            } catch (JSONException e) {

            }

            try {
                this.address3 = otlJSON.getString("otl_address3");
            } catch (JSONException e) {

            }

            try {
                this.address4 = otlJSON.getString("otl_address4");
            } catch (JSONException e) {

            }

            try {
                this.address5 = otlJSON.getString("otl_address5");
            } catch (JSONException e) {

            }

            // This is the last read and has no inner try. A missing key throws to the outer catch
            // and leaves logo_url as "", and any field read added after this line would then be
            // skipped.
            this.logo_url = otlJSON.getString("otl_logo_url");


        } catch (final JSONException e) {

        }

    }

    /**
     * Parses id as a decimal int, so "42" gives 42. With the default "" or any non-numeric id it
     * throws NumberFormatException, so call it only once id holds digits.
     */
    public int getCustomerId() {
        return Integer.parseInt(this.id);
    }

    /**
     * Builds a new object on each call and writes id as a string, not a number; a failed put skips
     * the remaining ones.
     */
    public JSONObject toJSON() {
        JSONObject otlJSON = new JSONObject();
        try {
            otlJSON.put("otl_id", this.id);
            otlJSON.put("otl_uxid", this.uxid);
            otlJSON.put("otl_urlid", this.urlid);
            otlJSON.put("otl_name", this.name);
            otlJSON.put("otl_email", this.email);
            otlJSON.put("otl_address", this.address);
            otlJSON.put("otl_address1", this.address1);
            otlJSON.put("otl_address2", this.address2);
            otlJSON.put("otl_address3", this.address3);
            otlJSON.put("otl_address4", this.address4);
            otlJSON.put("otl_address5", this.address5);
            otlJSON.put("otl_logo_url", this.logo_url);

        } catch (final JSONException e) {
        }

        return otlJSON;
    }

    public String getString() {
        JSONObject otlJSON = this.toJSON();
        return otlJSON.toString();
    }

    // get
    public String getAddress() {
        return address;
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

    public String getLogoUrl() {
        return logo_url;
    }

    public String getName() {
        return name;
    }

    public String getUrlid() {
        return urlid;
    }

    public String getUxid() {
        return uxid;
    }

    //set
    public void setAddress(String address) {
        this.address = address;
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

    /**
     * The camel-case parameter is stored in the underscore field that toJSON writes as
     * otl_logo_url.
     */
    public void setLogoUrl(String logoUrl) {
        this.logo_url = logoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrlid(String urlid) {
        this.urlid = urlid;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
}
