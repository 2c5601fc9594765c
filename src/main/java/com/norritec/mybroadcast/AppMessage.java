/*
 * Holds one message as three strings and converts it to and from a JSON object with the keys type,
 * name and value. getString builds a fresh JSONObject on every call, so the text shows the fields
 * as they are at that moment.
 */
package com.norritec.mybroadcast;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message passed between screens by AppMessageSender and AppMessageReceiver: a type (e.g.
 * "PRINT", "SCAN"), a name within that type and an optional value. getString writes it as JSON
 * and the String constructor reads it back. Fields default to "", so getters never return null.
 */
public class AppMessage {

    private String type = "";
    private String name = "";
    private String value = "";

    public AppMessage() {
    }

    /**
     * Text that is empty or not valid JSON leaves the fields at "", and a missing key keeps "".
     */
    public AppMessage(String string) {
        // Null text counts as empty here, because TextUtils.isEmpty accepts null.
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                // optString turns a value that is not a string into its text, e.g. a number 5
                // reads as "5".
                type = jsonObject.optString("type", "");
                name = jsonObject.optString("name", "");
                value = jsonObject.optString("value", "");
            } catch (JSONException e) { }
        }
    }

    public String getString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("name", name);
            jsonObject.put("value", value);
        } catch (JSONException e) { }
        return jsonObject.toString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
