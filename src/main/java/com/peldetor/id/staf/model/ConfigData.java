/*
 * Holds one configuration entry of id, name and value text and maps it to and from JSON under the
 * keys config_id, config_name and config_value. The string constructor leaves missing keys empty.
 */
package com.peldetor.id.staf.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigData {

    // object information
    private String id = "";
    private String name = "";
    private String value = "";

    public ConfigData() {
    }

    public ConfigData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            try {
                this.id = jsonObject.getString("config_id");
            } catch (JSONException ignored) {
            }
            try {
                this.name = jsonObject.getString("config_name");
            } catch (JSONException ignored) {
            }
            // No inner try: a missing config_value lands in the outer catch, which leaves the
            // other fields intact only because it is the last read.
            this.value = jsonObject.getString("config_value");
        } catch (JSONException ignored) {
        }
    }

    /**
     * Parses the stored id text as a decimal int, so "7" gives 7. The empty default or non-numeric
     * text makes Integer.parseInt throw NumberFormatException.
     */
    public int getConfigId() {
        return Integer.parseInt(this.id);
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("config_id", this.id);
            jsonObject.put("config_name", this.name);
            jsonObject.put("config_value", this.value);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    public String getString() {
        return this.toJSON().toString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
