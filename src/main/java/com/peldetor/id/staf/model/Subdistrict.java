/*
 * Holds one subdistrict record: its own id, info id and name, its city's info id, name and type,
 * and its province's info id and name. It converts this record to and from flat JSON under keys
 * prefixed with "subdistrict_". The String constructor reads each key independently, and toJSON
 * and getString write all eight fields back under the same keys, so a round trip preserves every
 * value.
 */
package com.peldetor.id.staf.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Subdistrict {
    /**
     * All fields default to an empty string, which is what a record built with the no-argument
     * constructor, or from JSON missing those keys, carries.
     */
    private String id = "";
    private String info_id = "";
    private String info_name = "";
    private String city_info_id = "";
    private String city_info_name = "";
    private String city_type = "";
    private String province_info_id = "";
    private String province_info_name = "";

    public Subdistrict() { }

    /**
     * Parses once and reads each key in its own try block, so a missing key leaves only that field
     * empty. If the text is malformed, the outer catch swallows the error and every field stays
     * empty. Example: {"subdistrict_id":"123","subdistrict_city_type":"Kabupaten/Kota"} sets id
     * and city_type and leaves the other six fields empty.
     */
    public Subdistrict(String data) {
        /* passing data from JSON
           example:
           {
                "subdistrict_id":"123",
                "subdistrict_info_id":"111",
                "subdistrict_info_name":"Nama",
                "subdistrict_city_info_id":"111",
                "subdistrict_city_info_name":"Nama",
                "subdistrict_city_type":"Kabupaten/Kota",
                "subdistrict_province_info_id":"111",
                "subdistrict_province_info_name":"Nama"
            }
         */

        try {
            JSONObject json = new JSONObject(data);

            try { this.id = json.getString("subdistrict_id"); } catch (JSONException e) { }
            try { this.info_id = json.getString("subdistrict_info_id"); } catch (JSONException e) { }
            try { this.info_name = json.getString("subdistrict_info_name"); } catch (JSONException e) { }
            try { this.city_info_id = json.getString("subdistrict_city_info_id"); } catch (JSONException e) { }
            try { this.city_info_name = json.getString("subdistrict_city_info_name"); } catch (JSONException e) { }
            try { this.city_type = json.getString("subdistrict_city_type"); } catch (JSONException e) { }
            try { this.province_info_id = json.getString("subdistrict_province_info_id"); } catch (JSONException e) { }
            try { this.province_info_name = json.getString("subdistrict_province_info_name"); } catch (JSONException e) { }

        } catch (JSONException e) { }
    }

    /**
     * Writes all eight fields under the keys the String constructor reads. Any JSONException from
     * put is swallowed and the partly built object is returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("subdistrict_id", id);
            json.put("subdistrict_info_id", info_id);
            json.put("subdistrict_info_name", info_name);
            json.put("subdistrict_city_info_id", city_info_id);
            json.put("subdistrict_city_info_name", city_info_name);
            json.put("subdistrict_city_type", city_type);
            json.put("subdistrict_province_info_id", province_info_id);
            json.put("subdistrict_province_info_name", province_info_name);

        } catch (JSONException e) { }

        return json;
    }

    /**
     * Serializes the current state through toJSON on each call, producing text that the String
     * constructor reads back into an equal set of fields.
     */
    public String getString() {
        return this.toJSON().toString();
    }

    public String getCityInfoId() {
        return city_info_id;
    }

    public String getCityInfoName() {
        return city_info_name;
    }

    public String getCityType() {
        return city_type;
    }

    public String getId() {
        return id;
    }

    public String getInfoId() {
        return info_id;
    }

    public String getInfoName() {
        return info_name;
    }

    public String getProvinceInfoId() {
        return province_info_id;
    }

    public String getProvinceInfoName() {
        return province_info_name;
    }

    /**
     * This and the setters below store values as given, with no validation; nothing keeps the city
     * and province fields consistent with each other.
     */
    public void setCityInfoId(String city_info_id) {
        this.city_info_id = city_info_id;
    }

    public void setCityInfoName(String city_info_name) {
        this.city_info_name = city_info_name;
    }

    public void setCityType(String city_type) {
        this.city_type = city_type;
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

    public void setProvinceInfoId(String province_info_id) {
        this.province_info_id = province_info_id;
    }

    public void setProvinceInfoName(String province_info_name) {
        this.province_info_name = province_info_name;
    }
}
