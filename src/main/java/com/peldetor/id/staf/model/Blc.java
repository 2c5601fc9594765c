/*
 * Models a record with debit, credit, amount and last-amount values plus account, reference,
 * detail and date fields, and converts it to and from a JSONObject whose keys all start with blc_.
 * The no-argument constructor stamps a fresh identifier and the current time, deriving date, day,
 * month and year from that one timestamp. The string constructor instead starts from the field
 * defaults and overwrites each key it can read. Because toJSON writes the same keys that
 * constructor reads, passing getString() output back into Blc(String) restores the same field
 * values.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Blc {
    private String uxid = "";
    private String number = "";
    private String account_type = "";
    private String account_uxid = "";
    private String type = "";
    private double  debit    = 0;
    private double  credit   = 0;
    /**
     * Exposed as getAmount and setAmount and serialized under blc_amount rather than its own name.
     */
    private double  value  = 0;
    private double  last_amount = 0;
    private String  reference_code = "";
    private String  reference_uxid = "";
    private String  detail = "";
    private String  date = "";
    private String  day = "";
    private String  month = "";
    private String  year = "";
    /**
     * Integer from TimeFunc.getTimestamp() or from JSON; the date parts are derived from it only
     * in the no-argument constructor, and setTimestamp leaves them unchanged.
     */
    private int     timestamp = 0;
    public Blc() {
        // The prefix BLC is passed to the generator; the JSON constructor does not call it, so an
        // entry read from JSON without blc_uxid keeps an empty uxid.
        this.uxid       = TimeFunc.generateUxid("BLC");
        this.timestamp  = TimeFunc.getTimestamp();
        // All four date parts come from the same stored timestamp, so they describe one moment
        // even if the clock moves between these calls.
        this.date       = TimeFunc.getDate(timestamp);
        this.day        = TimeFunc.getDay(timestamp);
        this.month      = TimeFunc.getMonth(timestamp);
        this.year       = TimeFunc.getYear(timestamp);

    }

    /**
     * Each key is read in its own try, so a missing or unreadable key leaves only that field at
     * its default, "" for text and 0 for numbers. Text that is not a JSON object leaves every
     * field at its default, including an empty uxid and a timestamp of 0.
     */
    public Blc(String json_string) {
        try {
            JSONObject obj = new JSONObject(json_string);
            try {
                this.uxid = obj.getString("blc_uxid");
            }catch (JSONException ignored) { }
            try {
                this.number = obj.getString("blc_number");
            }catch (JSONException ignored) { }
            try {
                this.account_type = obj.getString("blc_account_type");
            }catch (JSONException ignored) { }
            try {
                this.account_uxid = obj.getString("blc_account_uxid");
            }catch (JSONException ignored) { }
            try {
                this.type = obj.getString("blc_type");
            }catch (JSONException ignored) { }
            try {
                this.debit = obj.getDouble("blc_debit");
            }catch (JSONException ignored) { }
            try {
                this.credit = obj.getDouble("blc_credit");
            }catch (JSONException ignored) { }
            try {
                this.value = obj.getDouble("blc_amount");
            }catch (JSONException ignored) { }
            try {
                this.last_amount = obj.getDouble("blc_last_amount");
            }catch (JSONException ignored) { }
            try {
                this.reference_code = obj.getString("blc_reference_code");
            }catch (JSONException ignored) { }
            try {
                this.reference_uxid = obj.getString("blc_reference_uxid");
            }catch (JSONException ignored) { }
            try {
                this.detail = obj.getString("blc_detail");
            }catch (JSONException ignored) { }
            try {
                this.date = obj.getString("blc_date");
            }catch (JSONException ignored) { }
            try {
                this.day = obj.getString("blc_day");
            }catch (JSONException ignored) { }
            try {
                this.month = obj.getString("blc_month");
            }catch (JSONException ignored) { }
            try {
                this.year = obj.getString("blc_year");
            }catch (JSONException ignored) { }
            // This read has no try of its own: a missing blc_timestamp jumps to the outer catch,
            // and since it is the last read every earlier field is already set and timestamp stays
            // 0.
            this.timestamp = obj.getInt("blc_timestamp");
        } catch (JSONException e) {
        }
    }

    /**
     * Unboxes the Double, so passing null throws NullPointerException; the same holds for
     * setCredit and setLastAmount.
     */
    public void setDebit(Double val) {
        this.debit = val;
    }

    /**
     * Returns the primitive field boxed, so the result is never null.
     */
    public Double getDebit () {
        return this.debit;
    }

    public void setCredit(Double val) {
        this.credit = val;
    }

    public Double getCredit () {
        return this.credit;
    }

    public void setLastAmount(Double val) {
        this.last_amount = val;
    }

    public Double getLastAmount () {
        return this.last_amount;
    }

    /**
     * Any JSONException is swallowed and the object built so far is returned. Numbers go in as
     * doubles and timestamp as an int, matching the getDouble and getInt reads in Blc(String).
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("blc_uxid", this.uxid);
            obj.put("blc_number", this.number);
            obj.put("blc_account_type", this.account_type);
            obj.put("blc_account_uxid", this.account_uxid);
            obj.put("blc_type", this.type);
            obj.put("blc_debit", this.debit);
            obj.put("blc_credit", this.credit);
            obj.put("blc_amount", this.value);
            obj.put("blc_last_amount", this.last_amount);
            obj.put("blc_reference_code", this.reference_code);
            obj.put("blc_reference_uxid", this.reference_uxid);
            obj.put("blc_detail", this.detail);
            obj.put("blc_date", this.date);
            obj.put("blc_day", this.day);
            obj.put("blc_month", this.month);
            obj.put("blc_year", this.year);
            obj.put("blc_day", this.day);
            obj.put("blc_timestamp", this.timestamp);
        } catch (JSONException e) {
        }
        return obj;
    }

    /**
     * Compact JSON text of toJSON(); feeding it to Blc(String) rebuilds the same fields.
     */
    public String getString() {
        return this.toJSON().toString();
    }

    public String getAccountType() {
        return account_type;
    }

    public String getAccountUxid() {
        return account_uxid;
    }

    public double getAmount() {
        return value;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public String getDetail() {
        return detail;
    }

    public String getMonth() {
        return month;
    }

    public String getNumber() {
        return number;
    }

    public String getReferenceCode() {
        return reference_code;
    }

    public String getReferenceUxid() {
        return reference_uxid;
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

    public void setAccountType(String account_type) {
        this.account_type = account_type;
    }

    public void setAccountUxid(String account_uxid) {
        this.account_uxid = account_uxid;
    }

    /**
     * Stored in value and written under blc_amount.
     */
    public void setAmount(double value) {
        this.value = value;
    }

    /**
     * Date, day, month and year are independent fields here; setting one changes neither timestamp
     * nor the others.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setReferenceCode(String reference_code) {
        this.reference_code = reference_code;
    }

    public void setReferenceUxid(String reference_uxid) {
        this.reference_uxid = reference_uxid;
    }

    /**
     * Changes only timestamp; date, day, month and year keep the values derived from the old one,
     * so set them too if they must agree.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Replaces the generated identifier; toJSON writes whatever is stored here under blc_uxid.
     */
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
