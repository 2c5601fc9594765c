/*
 * Carries one cost entry of courier code and name, service, description and value, all kept as
 * strings, and converts it to and from JSON keyed with the cost_ prefix. The no-argument
 * constructor leaves every field empty. The string constructor reads each key independently, so
 * absent keys keep the empty default. toJSON writes all five fields back under the same names, and
 * getString renders that object as text.
 */
package com.peldetor.id.staf.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Cost {

    // cost detail
    private String courier_code = "";
    private String courier_name = "";
    private String service = "";
    private String description = "";
    /**
     * The value is text, not a number: it is copied through unchanged, so any arithmetic must
     * parse it first and cope with the empty default.
     */
    private String value = "";

    public Cost() {
    }

    public Cost(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            try {
                this.courier_code = jsonObject.getString("cost_courier_code");
            } catch (JSONException ignored) {
            }
            try {
                this.courier_name = jsonObject.getString("cost_courier_name");
            } catch (JSONException ignored) {
            }
            try {
                this.service = jsonObject.getString("cost_service");
            } catch (JSONException ignored) {
            }
            try {
                this.description = jsonObject.getString("cost_description");
            } catch (JSONException ignored) {
            }
            // Read outside an inner try; a missing cost_value is caught by the outer catch, which
            // is harmless only while this stays the last read.
            this.value = jsonObject.getString("cost_value");
        } catch (JSONException ignored) {
        }
    }

    /**
     * A new object on each call with all five keys; the try only guards put, and a failure there
     * returns the keys added so far.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cost_courier_code", this.courier_code);
            jsonObject.put("cost_courier_name", this.courier_name);
            jsonObject.put("cost_service", this.service);
            jsonObject.put("cost_description", this.description);
            jsonObject.put("cost_value", this.value);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    public String getString() {
        return this.toJSON().toString();
    }

    public String getCourierCode() {
        return courier_code;
    }

    public String getCourierName() {
        return courier_name;
    }

    public String getDescription() {
        return description;
    }

    public String getService() {
        return service;
    }

    public String getValue() {
        return value;
    }

    public void setCourierCode(String courier_code) {
        this.courier_code = courier_code;
    }

    public void setCourierName(String courier_name) {
        this.courier_name = courier_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
