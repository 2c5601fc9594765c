/*
 * Holds one DPS record: a number, bank and account details, an integer amount, confirmation
 * timestamp and retry count, linked blc uxid, expired and payment status strings, and its creation
 * time. The no-argument constructor stamps a new uxid and the current time and derives the date,
 * hour, day, month and year strings from that one timestamp. The string constructor rebuilds the
 * same fields from dps_* JSON keys. toJSON writes them back under those keys, so its output can
 * round-trip.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Dps {
    private String uxid = "";

    private String number = "";

    private String bank_name = "";

    private String account_type = "";

    private String account_uxid = "";

    /**
     * Whole units only, since it is an int and is read with getInt.
     */
    private int amount = 0;

    /**
     * Nothing in this class sets this or confirm_retry except the JSON constructor and their
     * setters, so callers own how they advance.
     */
    private int confirm_timestamp = 0;

    private int confirm_retry = 0;

    private String blc_uxid = "";

    private String expired_status = "";

    private String payment_status = "";

    /**
     * These five strings are filled from timestamp only in the no-argument constructor. Later they
     * change only through their own setters or JSON.
     */
    private String date = "";

    private String hour = "";

    private String day = "";

    private String month = "";

    private String year = "";

    private int timestamp = 0;

    /**
     * timestamp must be set before the five derived fields, since each TimeFunc call reads it. All
     * five then describe the same instant.
     */
    public Dps(){
        this.uxid = TimeFunc.generateUxid("DPS");
        this.timestamp = TimeFunc.getTimestamp();
        this.date = TimeFunc.getDate(this.timestamp);
        this.hour = TimeFunc.getHour(this.timestamp);
        this.day = TimeFunc.getDay(this.timestamp);
        this.month = TimeFunc.getMonth(this.timestamp);
        this.year = TimeFunc.getYear(this.timestamp);
    }

    /**
     * Each key is read in its own try, so a key that is missing or can't be read as the field's
     * type keeps that field's default. Invalid JSON leaves every field at its default, with an
     * empty uxid and timestamp 0, because nothing is generated on this path.
     */
    public Dps(String strDps){
        try {
            JSONObject jsonObject = new JSONObject(strDps);
            try {
                this.uxid = jsonObject.getString("dps_uxid");
            } catch (JSONException e) { }
            try {
                this.number = jsonObject.getString("dps_number");
            } catch (JSONException e) { }
            try {
                this.bank_name = jsonObject.getString("dps_bank_name");
            } catch (JSONException e) { }
            try {
                this.account_type = jsonObject.getString("dps_account_type");
            } catch (JSONException e) { }
            try {
                this.account_uxid = jsonObject.getString("dps_account_uxid");
            } catch (JSONException e) { }
            try {
                // amount, confirm_timestamp and confirm_retry use getInt. A value that can't be
                // read as an int leaves the field at 0.
                this.amount = jsonObject.getInt("dps_amount");
            } catch (JSONException e) { }
            try {
                this.confirm_timestamp = jsonObject.getInt("dps_confirm_timestamp");
            } catch (JSONException e) { }
            try {
                this.confirm_retry = jsonObject.getInt("dps_confirm_retry");
            } catch (JSONException e) { }
            try {
                this.blc_uxid = jsonObject.getString("dps_blc_uxid");
            } catch (JSONException e) { }
            try {
                this.expired_status = jsonObject.getString("dps_expired_status");
            } catch (JSONException e) { }
            try {
                this.payment_status = jsonObject.getString("dps_payment_status");
            } catch (JSONException e) { }
            try {
                this.date = jsonObject.getString("dps_date");
            } catch (JSONException e) { }
            try {
                this.hour = jsonObject.getString("dps_hour");
            } catch (JSONException e) { }
            try {
                this.day = jsonObject.getString("dps_day");
            } catch (JSONException e) { }
            try {
                this.month = jsonObject.getString("dps_month");
            } catch (JSONException e) { }
            try {
                this.year = jsonObject.getString("dps_year");
            } catch (JSONException e) { }
            // Read outside an inner try. If dps_timestamp is missing, the outer catch leaves
            // timestamp at 0, while every field above is already assigned.
            this.timestamp = jsonObject.getInt("dps_timestamp");
        } catch (JSONException e) {
        }
    }

    /**
     * If put throws, the object built so far is returned rather than an error.
     */
    public JSONObject toJSON(){
        JSONObject ho = new JSONObject();
        try {
            ho.put("dps_uxid", this.uxid);
            ho.put("dps_number", this.number);
            ho.put("dps_bank_name", this.bank_name);
            ho.put("dps_account_type", this.account_type);
            ho.put("dps_account_uxid", this.account_uxid);
            ho.put("dps_amount", this.amount);
            ho.put("dps_confirm_timestamp", this.confirm_timestamp);
            ho.put("dps_confirm_retry", this.confirm_retry);
            ho.put("dps_blc_uxid", this.blc_uxid);
            ho.put("dps_expired_status", this.expired_status);
            ho.put("dps_payment_status", this.payment_status);
            ho.put("dps_date", this.date);
            ho.put("dps_hour", this.hour);
            ho.put("dps_day", this.day);
            ho.put("dps_month", this.month);
            ho.put("dps_year", this.year);
            ho.put("dps_day", this.day);
            ho.put("dps_timestamp", this.timestamp);
        } catch (JSONException e) { }
        return ho;
    }

    /**
     * The compact JSON text of toJSON, in the form the string constructor accepts.
     */
    public String getString(){
        return toJSON().toString();
    }

    public String getAccountType() {
        return account_type;
    }

    public String getAccountUxid() {
        return account_uxid;
    }

    public int getAmount() {
        return amount;
    }

    public String getBankName() {
        return bank_name;
    }

    public String getBlcUxid() {
        return blc_uxid;
    }

    public int getConfirmRetry() {
        return confirm_retry;
    }

    public int getConfirmTimestamp() {
        return confirm_timestamp;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public String getExpiredStatus() {
        return expired_status;
    }

    public String getHour() {
        return hour;
    }

    public String getMonth() {
        return month;
    }

    public String getNumber() {
        return number;
    }

    public String getPaymentStatus() {
        return payment_status;
    }

    public int getTimestamp() {
        return timestamp;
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

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBankName(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setBlcUxid(String blc_uxid) {
        this.blc_uxid = blc_uxid;
    }

    public void setConfirmRetry(int confirm_retry) {
        this.confirm_retry = confirm_retry;
    }

    public void setConfirmTimestamp(int confirm_timestamp) {
        this.confirm_timestamp = confirm_timestamp;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setExpiredStatus(String expired_status) {
        this.expired_status = expired_status;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPaymentStatus(String payment_status) {
        this.payment_status = payment_status;
    }

    /**
     * Sets only the raw timestamp. date, hour, day, month and year keep their old values until set
     * separately.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
