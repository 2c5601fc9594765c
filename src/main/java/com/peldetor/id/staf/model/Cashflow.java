/*
 * Holds one cash movement record and converts it to and from a JSON object whose keys all start
 * with cashflow_. The record carries money amounts, cash box and category names, worker and
 * reference ids, a location and a time breakdown. The no-argument constructor stamps a new record
 * with a generated uxid and the current timestamp. The string constructor restores fields from
 * JSON, and toJSON or getString sends them back out. setTimestamp keeps the hour, day, month and
 * year strings in step with a new timestamp, while the individual setters change a single field
 * only.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Cashflow {
    
    private String id = "";
    private String uxid = "";
    private String token = "";
    private String category_name = "";
    private String cashbox_name = "";
    private String type = "";
    private String flow = "";
    private String worker_type = "";
    private String worker_uxid = "";
    private String worker_realname = "";
    private String reference_uxid = "";
    private String payment_uxid = "";
    private String detail = "";
    private double in = 0.0;
    private double out = 0.0;
    private double value = 0.0;
    private String hour = "";
    private String day = "";
    private String month = "";
    private String year = "";
    /**
     * Latitude and longitude both start at "0", and getLocationAvailable reads two equal values as
     * no location.
     */
    private String latitude = "0";
    private String longitude = "0";
    private String date = "";
    private String date_time = "";
    /**
     * The int timestamp is the value the TimeFunc helpers turn into the date, time and calendar
     * part strings.
     */
    private int timestamp = 0;
    private String label = "";
    
    public Cashflow() {
        this.uxid = TimeFunc.generateUxid("CFL");
        // The timestamp is taken first because the hour, day, month and year lines below all
        // derive from it.
        this.timestamp = TimeFunc.getTimestamp();
        this.hour = TimeFunc.getHour(this.timestamp);
        this.day = TimeFunc.getDay(this.timestamp);
        this.month = TimeFunc.getMonth(this.timestamp);
        // The date and date_time fields stay empty here, but toJSON derives both date keys
        // straight from the timestamp, so its output still carries them.
        this.year = TimeFunc.getYear(this.timestamp);
    }
    
    /**
     * Each key is read on its own, so a missing or unreadable one leaves that field at its default
     * and parsing goes on. This constructor does not call the no-argument one, so an absent
     * cashflow_uxid leaves uxid empty and an absent cashflow_timestamp leaves it 0 rather than the
     * current time.
     */
    public Cashflow(String string) {
        try {
            JSONObject json = new JSONObject(string);
            try { this.id = json.getString("cashflow_id"); }
            catch (JSONException ex) { }
            try { this.uxid = json.getString("cashflow_uxid"); }
            catch (JSONException ex) { }
            try { this.token = json.getString("cashflow_token"); }
            catch (JSONException ex) { }
            try { this.category_name = json.getString("cashflow_category_name"); }
            catch (JSONException ex) { }
            try { this.cashbox_name = json.getString("cashflow_cashbox_name"); } 
            catch (JSONException ex) { }
            try { this.type = json.getString("cashflow_type"); }
            catch (JSONException ex) { }
            try { this.flow = json.getString("cashflow_flow"); }
            catch (JSONException ex) { }
            try { this.worker_type = json.getString("cashflow_worker_type"); }
            catch (JSONException ex) { }
            try { this.worker_uxid = json.getString("cashflow_worker_uxid"); }
            catch (JSONException ex) { }
            try { this.worker_realname = json.getString("cashflow_worker_realname"); }
            catch (JSONException ex) { }
            try { this.reference_uxid = json.getString("cashflow_reference_uxid"); }
            catch (JSONException ex) { }
            try { this.payment_uxid = json.getString("cashflow_payment_uxid"); }
            catch (JSONException ex) { }
            try { this.detail = json.getString("cashflow_detail"); }
            catch (JSONException ex) { }
            // Amounts are read as numbers with getDouble, so a missing key leaves 0.0 for that
            // amount.
            try { this.in = json.getDouble("cashflow_in"); } 
            catch (JSONException ex) { }
            try { this.out = json.getDouble("cashflow_out"); }
            catch (JSONException ex) { }
            try { this.value = json.getDouble("cashflow_value"); }
            catch (JSONException ex) { }
            try { this.hour = json.getString("cashflow_hour"); }
            catch (JSONException ex) { }
            try { this.day = json.getString("cashflow_day"); }
            catch (JSONException ex) { }
            try { this.month = json.getString("cashflow_month"); }
            catch (JSONException ex) { }
            try { this.year = json.getString("cashflow_year"); }
            catch (JSONException ex) { }
            try { this.latitude = json.getString("cashflow_latitude"); }
            catch (JSONException ex) { }
            try { this.longitude = json.getString("cashflow_longitude"); }
            catch (JSONException ex) { }
            // Only the timestamp is restored here. cashflow_date and cashflow_date_time in the
            // input are not read, since toJSON recomputes them.
            try { this.timestamp = json.getInt("cashflow_timestamp"); }
            catch (JSONException ex) { }
            // The label is read last and has no per-key guard. If it is missing, the outer catch
            // ends parsing, which leaves every earlier field already set and the label empty.
            this.label = json.getString("cashflow_label");
        }
        catch (JSONException ex) {
            
        }
    }
    
    /**
     * True only when the two coordinate strings differ: the defaults "0" and "0" give false, while
     * "-6.2" and "106.8" give true. Any pair of equal strings, not only zeros, also reads as
     * unavailable.
     */
    public boolean getLocationAvailable() {
        return !this.longitude.equals(this.latitude);
    }
    
    /**
     * Sets the timestamp and rebuilds date, date_time, hour, day, month and year from it. This
     * overwrites any values set earlier through setHour, setDay, setMonth or setYear, so call
     * those setters after this one if they must differ.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        this.date = TimeFunc.getDate(timestamp);
        this.date_time = TimeFunc.getDateTime(timestamp);
        this.hour = TimeFunc.getHour(timestamp);
        this.day = TimeFunc.getDay(timestamp);
        this.month = TimeFunc.getMonth(timestamp);
        this.year = TimeFunc.getYear(timestamp);
    }
    
    /**
     * Builds a new JSONObject on each call from the current fields, writing every key even when
     * its value is empty. cashflow_date and cashflow_date_time come from TimeFunc applied to the
     * timestamp rather than from stored fields. A JSONException stops the filling, and the object
     * built so far is returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("cashflow_id", this.id);
            json.put("cashflow_uxid", this.uxid);
            json.put("cashflow_token", this.token);
            json.put("cashflow_category_name", this.category_name);
            json.put("cashflow_cashbox_name", this.cashbox_name);
            json.put("cashflow_type", this.type);
            json.put("cashflow_flow", this.flow);
            json.put("cashflow_worker_type", this.worker_type);
            json.put("cashflow_worker_uxid", this.worker_uxid);
            json.put("cashflow_worker_realname", this.worker_realname);
            json.put("cashflow_reference_uxid", this.reference_uxid);
            json.put("cashflow_payment_uxid", this.payment_uxid);
            json.put("cashflow_detail", this.detail);
            // in, out and value are written as numbers, as is the timestamp, while the coordinates
            // and other fields stay strings. The string constructor reads them back to match.
            json.put("cashflow_in", this.in);
            json.put("cashflow_out", this.out);
            json.put("cashflow_value", this.value);
            json.put("cashflow_hour", this.hour);
            json.put("cashflow_day", this.day);
            json.put("cashflow_month", this.month);
            json.put("cashflow_year", this.year);
            json.put("cashflow_latitude", this.latitude);
            json.put("cashflow_longitude", this.longitude);
            json.put("cashflow_date", TimeFunc.getDate(this.timestamp));
            json.put("cashflow_date_time", TimeFunc.getDateTime(this.timestamp));
            json.put("cashflow_timestamp", this.timestamp);
            json.put("cashflow_label", this.label);
        }
        catch (JSONException ex) {
            
        }
        return json;
    }
    
    /**
     * Serializes through toJSON, so its output is the input the string constructor expects.
     */
    public String getString() {
        return this.toJSON().toString();
    }
    
    public String getCashboxName() {
        return this.cashbox_name;
    }
    
    public String getCategoryName() {
        return this.category_name;
    }
    
    public String getDay() {
        return this.day;
    }
    
    public String getDetail() {
        return this.detail;
    }
    
    public String getFlow() {
        return this.flow;
    }
    
    public String getHour() {
        return this.hour;
    }
    
    public String getId() {
        return this.id;
    }
    
    public double getIn() {
        return this.in;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public String getLatitude() {
        return this.latitude;
    }
    
    public String getLongitude() {
        return this.longitude;
    }
    
    public String getMonth() {
        return this.month;
    }
    
    public double getOut() {
        return this.out;
    }
    
    public String getPaymentUxid() {
        return this.payment_uxid;
    }
    
    public String getReferenceUxid() {
        return this.reference_uxid;
    }
    
    public int getTimestamp() {
        return this.timestamp;
    }
    
    public String getToken() {
        return this.token;
    }
    
    public String getType() {
        return this.type;
    }
    
    public String getUxid() {
        return this.uxid;
    }
    
    public double getValue() {
        return this.value;
    }
    
    public String getWorkerRealname() {
        return this.worker_realname;
    }
    
    public String getWorkerType() {
        return this.worker_type;
    }
    
    public String getWorkerUxid() {
        return this.worker_uxid;
    }
    
    public String getYear() {
        return this.year;
    }
    
    public void setCashboxName(String cashbox_name) {
        this.cashbox_name = cashbox_name;
    }
    
    public void setCategoryName(String category_name) {
        this.category_name = category_name;
    }
    
    /**
     * Changes only the day string. The timestamp and the dates that toJSON emits are left as they
     * were.
     */
    public void setDay(String day) {
        this.day = day;
    }
    
    public void setDetail(String detail) {
        this.detail = detail;
    }
    
    public void setFlow(String flow) {
        this.flow = flow;
    }
    
    public void setHour(String hour) {
        this.hour = hour;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * No relation among in, out and value is kept here; each amount setter changes only its own
     * field.
     */
    public void setIn(double in) {
        this.in = in;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * Setting latitude and longitude to the same string makes getLocationAvailable return false.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    
    public void setMonth(String month) {
        this.month = month;
    }
    
    public void setOut(double out) {
        this.out = out;
    }
    
    public void setPaymentUxid(String payment_uxid) {
        this.payment_uxid = payment_uxid;
    }
    
    public void setReferenceUxid(String reference_uxid) {
        this.reference_uxid = reference_uxid;
    }
    
    public void setToken(String token) {
        this.token = token;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
    
    public void setValue(double value) {
        this.value = value;
    }
    
    public void setWorkerRealname(String worker_realname) {
        this.worker_realname = worker_realname;
    }
    
    public void setWorkerType(String worker_type) {
        this.worker_type = worker_type;
    }
    
    public void setWorkerUxid(String worker_uxid) {
        this.worker_uxid = worker_uxid;
    }
    
    public void setYear(String year) {
        this.year = year;
    }
    
}
