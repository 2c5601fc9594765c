/*
 * Holds one bank account as three strings and converts it to and from a flat JSON object. The
 * String constructor and toJSON use the same three keys, so text from getString can be passed back
 * to the constructor to rebuild the same account.
 */
package com.peldetor.id.staf.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bank account the buyer can pay to, as listed in an order's "bank_list": bank name, account
 * owner and account number, stored as a flat JSON object whose keys carry the "bank_" prefix.
 */
public class Bank {

    private String name = "";
    private String owner = "";
    private String number = "";

    public Bank() {
    }

    /**
     * Builds an account from JSON text; any missing key leaves that field empty.
     */
    public Bank(String string) {
        // Text that is not a JSON object is caught by the outer catch, so every field keeps its
        // empty default and the constructor never throws.
        try {
            JSONObject json = new JSONObject(string);
            // Each key is read in its own try, so a missing key skips only its own field and the
            // other keys are still read.
            try { this.name = json.getString("bank_name"); } catch (JSONException ex) { }
            try { this.owner = json.getString("bank_owner"); } catch (JSONException ex) { }
            try { this.number = json.getString("bank_number"); } catch (JSONException ex) { }
        }
        catch (JSONException ex) {

        }
    }

    /**
     * Always writes all three keys, even when a value is empty, so JSON built here always has the
     * full set of keys.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("bank_name", this.name);
            json.put("bank_owner", this.owner);
            json.put("bank_number", this.number);
        }
        catch (JSONException ex) {

        }
        return json;
    }

    public String getString() {
        return this.toJSON().toString();
    }

    public String getName() {
        return this.name;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getNumber() {
        return this.number;
    }

}
