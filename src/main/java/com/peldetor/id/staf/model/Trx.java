/*
 * Holds one transaction record and converts it to and from a JSON object whose keys all carry the
 * trx_ prefix. The record covers product and account fields, int prices and profit, the time split
 * into date, hour, day, month and year strings, and a set of callback fields. The no-argument
 * constructor stamps a new record with a TRX-prefixed uxid and one timestamp from TimeFunc, and
 * derives every date part from that timestamp. The string constructor parses JSON field by field,
 * keeping defaults for missing or unreadable keys, and toJSON writes the same key set back.
 * getSalePrice is the only accessor that derives its value instead of returning a field.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Trx {
    private String type = "";
    private String name = "";
    private String detail = "";
    private String uxid = "";
    private String number = "";
    private String srv_code = "";
    private String vcr_code = "";
    /**
     * price, sale_price, timestamp, callback_price and profit are the only int fields; they are
     * read with getInt and written as JSON numbers, while all other fields are handled as strings.
     */
    private int price = 0;
    /**
     * Zero or a negative value means no sale price, and getSalePrice then returns price; toJSON
     * still writes the raw value.
     */
    private int sale_price = 0;
    private String phone = "";
    private String idcust = "";
    private String status_code = "";
    private String status_info = "";
    private String date = "";
    private String hour = "";
    private String day = "";
    private String month = "";
    private String year = "";
    private int timestamp = 0;
    private String account_type = "";
    private String account_uxid = "";
    /**
     * This class never fills the callback fields itself; they are set only through setters or
     * through the trx_callback_ keys read by the JSON constructor.
     */
    private String callback_uxid = "";
    private String callback_code = "";
    private String callback_phone = "";
    private String callback_idcust = "";
    private String callback_sequence = "";
    private String callback_status = "";
    private String callback_sn = "";
    private String callback_note = "";
    private int callback_price = 0;
    private String callback_trxid_api = "";
    private String callback_date_insert = "";
    private String callback_date_update = "";
    private String completed_status = "0"; //integer boolean
    private String refund_status = "0"; //integer boolean
    private int profit = 0;
    public Trx(){
        // Only this constructor generates a uxid; the TRX prefix passed to TimeFunc.generateUxid
        // sets these identifiers apart from the SPL and USR ones made by Supplier and Usr.
        this.uxid = TimeFunc.generateUxid("TRX");
        // One timestamp is taken, and every date part below is computed from it, so date, hour,
        // day, month and year all describe the same instant rather than separate clock readings.
        this.timestamp = TimeFunc.getTimestamp();
        this.date = TimeFunc.getDate(this.timestamp);
        this.hour = TimeFunc.getHour(this.timestamp);
        this.day = TimeFunc.getDay(this.timestamp);
        this.month = TimeFunc.getMonth(this.timestamp);
        this.year = TimeFunc.getYear(this.timestamp);
    }
    public Trx(String string_trx){
        try {
            // Invalid JSON throws here, and the outer catch then leaves every field at its
            // default, including an empty uxid and a zero timestamp, because this constructor
            // never calls TimeFunc.
            JSONObject trx_json = new JSONObject(string_trx);
            try {
                // Each key sits in its own try, so one missing or unreadable value skips only that
                // field.
                type = trx_json.getString("trx_type");
            }catch (JSONException e){}
            try {
                name = trx_json.getString("trx_name");
            }catch (JSONException e){}

            try {
                detail = trx_json.getString("trx_detail");
            }catch (JSONException e){}
            try {
                uxid = trx_json.getString("trx_uxid");
            }catch (JSONException e){}
            try {
                number = trx_json.getString("trx_number");
            }catch (JSONException e){}
            try {
                srv_code = trx_json.getString("trx_srv_code");
            }catch (JSONException e){}
            try {
                vcr_code = trx_json.getString("trx_vcr_code");
            }catch (JSONException e){}
            try {
                // getInt also fails on a value that cannot be read as an int, and in that case
                // price stays 0.
                price = trx_json.getInt("trx_price");
            }catch (JSONException e){}
            try {
                sale_price = trx_json.getInt("trx_sale_price");
            }catch (JSONException e){}
            try {
                phone = trx_json.getString("trx_phone");
            }catch (JSONException e){}
            try {
                idcust = trx_json.getString("trx_idcust");
            }catch (JSONException e){}
            try {
                status_code = trx_json.getString("trx_status_code");
            }catch (JSONException e){}
            try {
                status_info = trx_json.getString("trx_status_info");
            }catch (JSONException e){}

            try {
                date = trx_json.getString("trx_date");
            }catch (JSONException e){}
            try {
                hour = trx_json.getString("trx_hour");
            }catch (JSONException e){}
            try {
                day = trx_json.getString("trx_day");
            }catch (JSONException e){}
            try {
                month = trx_json.getString("trx_month");
            }catch (JSONException e){}
            try {
                year = trx_json.getString("trx_year");
            }catch (JSONException e){}

            try {
                // The timestamp is taken as stored, and the date parts read above are not
                // recomputed from it, so a record keeps whatever date strings it was sent with.
                timestamp = trx_json.getInt("trx_timestamp");
            }catch (JSONException e){}


            try {
                account_type = trx_json.getString("trx_account_type");
            }catch (JSONException e){}
            try {
                account_uxid = trx_json.getString("trx_account_uxid");
            }catch (JSONException e){}


            try {
                callback_uxid = trx_json.getString("trx_callback_uxid");
            }catch (JSONException e){}
            try {
                callback_code = trx_json.getString("trx_callback_code");
            }catch (JSONException e){}
            try {
                callback_phone = trx_json.getString("trx_callback_phone");
            }catch (JSONException e){}
            try {
                callback_idcust = trx_json.getString("trx_callback_idcust");
            }catch (JSONException e){}
            try {
                callback_sequence = trx_json.getString("trx_callback_sequence");
            }catch (JSONException e){}
            try {
                callback_status = trx_json.getString("trx_callback_status");
            }catch (JSONException e){}
            try {
                callback_sn = trx_json.getString("trx_callback_sn");
            }catch (JSONException e){}
            try {
                callback_note = trx_json.getString("trx_callback_note");
            }catch (JSONException e){}
            try {
                // callback_price is the only callback field read as an int, so a non-numeric value
                // leaves it at 0 and skips only this field.
                callback_price = trx_json.getInt("trx_callback_price");
            }catch (JSONException e){}
            try {
                callback_trxid_api = trx_json.getString("trx_callback_trxid_api");
            }catch (JSONException e){}

            try {
                callback_date_insert = trx_json.getString("trx_callback_date_insert");
            }catch (JSONException e){}
            try {
                callback_date_update = trx_json.getString("trx_callback_date_update");
            }catch (JSONException e){}
            try {
                // The status flags are read as strings and keep their "0" default when absent.
                completed_status = trx_json.getString("trx_completed_status");
            }catch (JSONException e){}
            try {
                refund_status = trx_json.getString("trx_refund_status");
            }catch (JSONException e){}
            // trx_profit is the last read and has no try of its own: when it is missing or not an
            // int, control jumps to the outer catch and profit stays 0, but every field read above
            // is already set.
            profit = trx_json.getInt("trx_profit");


        } catch (JSONException e) {
        }
    }
    /**
     * Keys match the constructor so getString() output parses back to an equal record.
     */
    public JSONObject toJSON(){
        // Ints are written as JSON numbers and strings as strings, mirroring the getInt and
        // getString calls in the JSON constructor.
        JSONObject trx_json = new JSONObject();
        try {
            trx_json.put("trx_type",this.type);
            trx_json.put("trx_name",this.name);
            trx_json.put("trx_detail",this.detail);
            trx_json.put("trx_uxid",this.uxid);
            trx_json.put("trx_number",this.number);
            trx_json.put("trx_srv_code",this.srv_code);
            trx_json.put("trx_vcr_code",this.vcr_code);
            trx_json.put("trx_price",this.price);
            trx_json.put("trx_sale_price",this.sale_price);
            trx_json.put("trx_phone",this.phone);
            trx_json.put("trx_idcust",this.idcust);
            trx_json.put("trx_status_code",this.status_code);
            trx_json.put("trx_status_info", this.status_info);

            trx_json.put("trx_date",this.date);
            trx_json.put("trx_hour",this.hour);
            trx_json.put("trx_day",this.day);
            trx_json.put("trx_month",this.month);
            trx_json.put("trx_year",this.year);
            trx_json.put("trx_day",this.day);

            trx_json.put("trx_timestamp",this.timestamp);

            trx_json.put("trx_account_type",this.account_type);
            trx_json.put("trx_account_uxid",this.account_uxid);

            trx_json.put("trx_callback_uxid",this.callback_uxid);
            trx_json.put("trx_callback_code",this.callback_code);
            trx_json.put("trx_callback_phone",this.callback_phone);
            trx_json.put("trx_callback_idcust",this.callback_idcust);
            trx_json.put("trx_callback_sequence",this.callback_sequence);
            trx_json.put("trx_callback_status",this.callback_status);
            trx_json.put("trx_callback_sn",this.callback_sn);
            trx_json.put("trx_callback_note",this.callback_note);
            trx_json.put("trx_callback_price",this.callback_price);
            trx_json.put("trx_callback_trxid_api",this.callback_trxid_api);
            trx_json.put("trx_callback_date_insert",this.callback_date_insert);
            trx_json.put("trx_callback_date_update",this.callback_date_update);
            trx_json.put("trx_completed_status",this.completed_status);
            trx_json.put("trx_refund_status",this.refund_status);
            trx_json.put("trx_profit",this.profit);

        } catch (JSONException e) {
        }
        // A JSONException from any put is swallowed, and the object is returned as filled up to
        // that point.
        return trx_json;
    }
    public String getString(){
        // Each call serialises a fresh toJSON result, so the text reflects the current field
        // values and can be passed back to the string constructor.
        return toJSON().toString();
    }
    public String getAccountType() {
        return account_type;
    }

    public String getAccountUxid() {
        return account_uxid;
    }

    public String getCallbackCode() {
        return callback_code;
    }

    public String getCallbackDateInsert() {
        return callback_date_insert;
    }

    public String getCallbackDateUpdate() {
        return callback_date_update;
    }

    public String getCallbackIdcust() {
        return callback_idcust;
    }

    public String getCallbackNote() {
        return callback_note;
    }

    public String getCallbackPhone() {
        return callback_phone;
    }

    public int getCallbackPrice() {
        // Returned as stored; getSalePrice and getPrice do not consult this value.
        return callback_price;
    }

    public String getCallbackSequence() {
        return callback_sequence;
    }

    public String getCallbackSn() {
        return callback_sn;
    }

    public String getCallbackStatus() {
        return callback_status;
    }

    public String getCallbackTrxidApi() {
        return callback_trxid_api;
    }

    public String getCallbackUxid() {
        return callback_uxid;
    }

    /**
     * completed_status is returned as stored, as a string rather than a boolean, so callers
     * compare it as text.
     */
    public String getCompleteStatus() {
        return completed_status;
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

    public String getHour() {
        return hour;
    }

    public String getIdcust() {
        return idcust;
    }

    public String getMonth() {
        return month;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }

    public int getPrice() {
        return price;
    }

    public int getProfit() {
        // Returns the stored profit; this class does not compute it from price and sale_price.
        return profit;
    }

    public String getRefundStatus() {
        return refund_status;
    }

    // Falls back to the regular price when no sale price is set
    public int getSalePrice() {
        // Example: with price 5000 and sale_price 0 this returns 5000, with sale_price 4500 it
        // returns 4500, and a negative sale_price also falls back to 5000.
        if(sale_price <= 0){
            return price;
        }
        return sale_price;
    }

    public String getSrvCode() {
        return srv_code;
    }

    public String getStatusCode() {
        return status_code;
    }

    public String getStatusInfo() {
        return status_info;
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

    public String getVcrCode() {
        return vcr_code;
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

    public void setCallbackCode(String callback_code) {
        this.callback_code = callback_code;
    }

    public void setCallbackDateInsert(String callback_date_insert) {
        this.callback_date_insert = callback_date_insert;
    }

    public void setCallbackDateUpdate(String callback_date_update) {
        this.callback_date_update = callback_date_update;
    }

    public void setCallbackIdcust(String callback_idcust) {
        this.callback_idcust = callback_idcust;
    }

    public void setCallbackNote(String callback_note) {
        this.callback_note = callback_note;
    }

    public void setCallbackPhone(String callback_phone) {
        this.callback_phone = callback_phone;
    }

    public void setCallbackPrice(int callback_price) {
        this.callback_price = callback_price;
    }

    public void setCallbackSequence(String callback_sequence) {
        this.callback_sequence = callback_sequence;
    }

    public void setCallbackSn(String callback_sn) {
        this.callback_sn = callback_sn;
    }

    public void setCallbackStatus(String callback_status) {
        this.callback_status = callback_status;
    }

    public void setCallbackTrxidApi(String callback_trxid_api) {
        this.callback_trxid_api = callback_trxid_api;
    }

    public void setCallbackUxid(String callback_uxid) {
        this.callback_uxid = callback_uxid;
    }

    public void setCompleteStatus(String completed_status) {
        this.completed_status = completed_status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setIdcust(String idcust) {
        this.idcust = idcust;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProfit(int profit) {
        this.profit = profit;
    }

    public void setRefundStatus(String refund_status) {
        this.refund_status = refund_status;
    }

    public void setSalePrice(int sale_price) {
        // Setting 0 or a negative value makes getSalePrice report price instead.
        this.sale_price = sale_price;
    }

    public void setSrvCode(String srv_code) {
        this.srv_code = srv_code;
    }

    public void setStatusCode(String status_code) {
        this.status_code = status_code;
    }

    public void setStatusInfo(String status_info) {
        this.status_info = status_info;
    }

    public void setTimestamp(int timestamp) {
        // Changing the timestamp does not update date, hour, day, month or year; set those
        // separately if they must match.
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setVcrCode(String vcr_code) {
        this.vcr_code = vcr_code;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
