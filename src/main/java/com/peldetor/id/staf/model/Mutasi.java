/*
 * Holds one record of bank details, a type, a whole-number amount, a description, and day, month,
 * year and timestamp, and converts it to and from JSON keyed with the mutasi_ prefix. The
 * no-argument constructor generates a uxid from the prefix "MTS" and fills the date parts from the
 * current timestamp; after that, the date parts and the timestamp change only through their own
 * setters, each one independently. toJSON and the String constructor share the same keys, so
 * getString output read back restores the same values.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Mutasi {

    private String otl_uxid = "";
    private String uxid = "";
    private String number = "";
    private String bank_name = "";
    private String bank_code = "";
    private String bank_number = "";
    private String bank_owner = "";
    private String type = "";
    /**
     * An int, unlike the double amounts in Item; only whole values fit.
     */
    private int amount = 0;
    private String description = "";
    private String day = "";
    private String month = "";
    private String year = "";
    /**
     * Whole timestamp; set from the current time only by the no-argument constructor.
     */
    private int timestamp = 0;

    /**
     * uxid, timestamp and the date parts are set here; bank fields, type, amount and description
     * stay empty or 0 until their setters are called.
     */
    public Mutasi(){
        uxid = TimeFunc.generateUxid("MTS");
        timestamp = TimeFunc.getTimestamp();
        // Day, month and year all come from the one timestamp read above, so they describe the
        // same moment.
        day = TimeFunc.getDay(timestamp);
        month = TimeFunc.getMonth(timestamp);
        year = TimeFunc.getYear(timestamp);
    }

    /**
     * Parses a JSON string; if parsing fails, every field keeps its default, including an empty
     * uxid and timestamp 0.
     */
    public Mutasi(String AccountJson){
        JSONObject object;
        try {
            object = new JSONObject(AccountJson);
            // Each key is read in its own try, so a missing key leaves only its field at the
            // default.
            try { otl_uxid = object.getString("mutasi_otl_uxid"); } catch ( JSONException e ) { }
            try { uxid = object.getString("mutasi_uxid"); } catch ( JSONException e ) { }
            try { number = object.getString("mutasi_number"); } catch ( JSONException e ) { }
            try { bank_name = object.getString("mutasi_bank_name"); } catch ( JSONException e ) { }
            try { bank_code = object.getString("mutasi_bank_code"); } catch ( JSONException e ) { }
            try { bank_number = object.getString("mutasi_bank_number"); } catch ( JSONException e ) { }
            try { bank_owner = object.getString("mutasi_bank_owner"); } catch ( JSONException e ) { }
            try { type = object.getString("mutasi_type"); } catch ( JSONException e ) { }
            // Read with getInt to match the int field; a missing or unreadable value leaves amount
            // at 0.
            try { amount = object.getInt("mutasi_amount"); } catch ( JSONException e ) { }
            try { description = object.getString("mutasi_description"); } catch ( JSONException e ) { }
            // Date parts are taken as stored and not recomputed from mutasi_timestamp.
            try { day = object.getString("mutasi_day"); } catch ( JSONException e ) { }
            try { month = object.getString("mutasi_month"); } catch ( JSONException e ) { }
            try { year = object.getString("mutasi_year"); } catch ( JSONException e ) { }
            // No inner try: a missing mutasi_timestamp reaches the outer catch and leaves
            // timestamp at 0; as the last statement it skips nothing else.
            timestamp = object.getInt("mutasi_timestamp");
        } catch ( JSONException e ) { }
    }

    /**
     * Writes each field under the key the String constructor reads, amount and timestamp as ints.
     */
    public JSONObject toJSON(){
        JSONObject object = new JSONObject();
        try {
            object.put("mutasi_otl_uxid", otl_uxid);
            object.put("mutasi_uxid", uxid);
            object.put("mutasi_number", number);
            object.put("mutasi_bank_name", bank_name);
            object.put("mutasi_bank_code", bank_code);
            object.put("mutasi_bank_number", bank_number);
            object.put("mutasi_bank_owner", bank_owner);
            object.put("mutasi_type", type);
            object.put("mutasi_amount", amount);
            object.put("mutasi_description", description);
            object.put("mutasi_day", day);
            object.put("mutasi_month", month);
            object.put("mutasi_year", year);
            object.put("mutasi_day", day);
            object.put("mutasi_timestamp", timestamp);
        }catch ( JSONException ignored ){ }
        return object;
    }

    /**
     * Compact text of toJSON, for storage or for rebuilding an instance through the String
     * constructor.
     */
    public String getString(){
        JSONObject object = toJSON();
        return object.toString();
    }

    public int getAmount() {
        return amount;
    }

    public String getBankCode() {
        return bank_code;
    }

    public String getBankName() {
        return bank_name;
    }

    public String getBankNumber() {
        return bank_number;
    }

    public String getBankOwner() {
        return bank_owner;
    }

    public String getDay() {
        return day;
    }

    public String getDescription() {
        return description;
    }

    public String getMonth() {
        return month;
    }

    public String getNumber() {
        return number;
    }

    public String getOtlUxid() {
        return otl_uxid;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getUxid() {
        return uxid;
    }

    public String getYear() {
        return year;
    }

    /**
     * Takes an int, so callers holding fractional amounts must convert first.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBankCode(String bank_code) {
        this.bank_code = bank_code;
    }

    public void setBankName(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setBankNumber(String bank_number) {
        this.bank_number = bank_number;
    }

    public void setBankOwner(String bank_owner) {
        this.bank_owner = bank_owner;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOtlUxid(String otl_uxid) {
        this.otl_uxid = otl_uxid;
    }

    /**
     * Unlike Item.setTimestamp, this stores only the timestamp; day, month and year keep their old
     * values unless set separately.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Replaces the generated uxid with the given value unchanged.
     */
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
