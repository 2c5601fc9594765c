/*
 * Holds one bill-payment transaction as plain fields and moves it to and from a flat JSON object
 * whose keys all carry a "trx_" prefix. A new record comes from the no-argument constructor, which
 * stamps an id and clock-derived date parts. A stored record comes back through the string
 * constructor, which reads each key on its own, so absent or mistyped keys keep the field
 * defaults. toJSON and getString write every field under the same keys the string constructor
 * reads, so getString output passed to the string constructor restores the record. The setters
 * only assign and never recompute another field.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class PpobTrx {

    /**
     * These initial values are what a record built by the string constructor keeps for any key
     * that is missing or cannot be read as the field's type: empty text for strings and zero for
     * ints.
     */
    private String uxid = "";
    private String idpel = "";
    private String idtagihan = "";
    private String nmpel = "";
    private String periode = "";
    private int tagihan = 0;
    private int admin = 0;
    private int fee_srv =0;
    private int fee_app = 0;
    private int fee_user = 0;
    private int tagihan_saldo = 0;
    private int biaya_tambahan = 0;
    private int tagihan_total = 0;
    private String bayar_status = "";
    private String day = "";
    private String month = "";
    private String year = "";
    /**
     * Both timestamps are ints, read with getInt and written back as ints, so they round-trip
     * through JSON unchanged.
     */
    private int timestamp = 0;
    private int check_timestamp = 0;
    private String account_type = "";
    private String account_uxid = "";
    private String account_email = "";
    private String ppob_uxid = "";
    private String ppob_code = "";
    private String ppob_name = "";
    private String note = "";
    /**
     * The three status flags start at "0" rather than empty text, so JSON lacking these keys still
     * yields "0".
     */
    private String completed_status = "0";
    private String refund_status = "0";
    private String active = "0";

    /**
     * Builds a new transaction with a fresh "PPOB_TRX" uxid. Only the creation timestamp is taken
     * from the clock, and day, month and year are derived from it; nothing else is filled in.
     */
    public PpobTrx() {
        this.uxid = TimeFunc.generateUxid("PPOB_TRX");
        this.timestamp = TimeFunc.getTimestamp();
        this.day = TimeFunc.getDay(timestamp);
        this.month = TimeFunc.getMonth(timestamp);
        this.year = TimeFunc.getYear(timestamp);
    }

    /**
     * This constructor does not chain to the no-argument one and generates nothing, so malformed
     * JSON leaves an empty uxid and a zero timestamp rather than fresh ones.
     */
    public PpobTrx(String jsonString) {
        try {
            // If jsonString is not a valid JSON object this throws, the outer catch takes it, and
            // every field keeps its initial value.
            JSONObject jsonObject = new JSONObject(jsonString);
            // Each key sits in its own try, so one absent or wrongly typed key, for example
            // "trx_tagihan": "abc", leaves only that field at its default while the reads after it
            // still run.
            try { uxid = jsonObject.getString("trx_uxid"); } catch (JSONException ignored) {}
            try { idpel = jsonObject.getString("trx_idpel"); } catch (JSONException ignored) {}
            try { idtagihan = jsonObject.getString("trx_idtagihan"); } catch (JSONException ignored) {}
            try { nmpel = jsonObject.getString("trx_nmpel"); } catch (JSONException ignored) {}
            try { periode = jsonObject.getString("trx_periode"); } catch (JSONException ignored) {}
            // getInt also accepts a numeric string such as "15000" and cuts a fractional number
            // such as 1500.7 down to 1500.
            try { tagihan = jsonObject.getInt("trx_tagihan"); } catch (JSONException ignored) {}
            try { admin = jsonObject.getInt("trx_admin"); } catch (JSONException ignored) {}
            try { fee_srv = jsonObject.getInt("trx_fee_srv"); } catch (JSONException ignored) {}
            try { fee_app = jsonObject.getInt("trx_fee_app"); } catch (JSONException ignored) {}
            try { fee_user = jsonObject.getInt("trx_fee_user"); } catch (JSONException ignored) {}
            try { tagihan_saldo = jsonObject.getInt("trx_tagihan_saldo"); } catch (JSONException ignored) {}
            try { biaya_tambahan = jsonObject.getInt("trx_biaya_tambahan"); } catch (JSONException ignored) {}
            try { tagihan_total = jsonObject.getInt("trx_tagihan_total"); } catch (JSONException ignored) {}
            try { bayar_status = jsonObject.getString("trx_bayar_status"); } catch (JSONException ignored) {}
            try { day = jsonObject.getString("trx_day"); } catch (JSONException ignored) {}
            try { month = jsonObject.getString("trx_month"); } catch (JSONException ignored) {}
            try { year = jsonObject.getString("trx_year"); } catch (JSONException ignored) {}
            try { timestamp = jsonObject.getInt("trx_timestamp"); } catch (JSONException ignored) {}
            try { check_timestamp = jsonObject.getInt("trx_check_timestamp"); } catch (JSONException ignored) {}
            try { account_type = jsonObject.getString("trx_account_type"); } catch (JSONException ignored) {}
            try { account_uxid = jsonObject.getString("trx_account_uxid"); } catch (JSONException ignored) {}
            try { account_email = jsonObject.getString("trx_account_email"); } catch (JSONException ignored) {}
            try { ppob_uxid = jsonObject.getString("trx_ppob_uxid"); } catch (JSONException ignored) {}
            try { ppob_code = jsonObject.getString("trx_ppob_code"); } catch (JSONException ignored) {}
            try { ppob_name = jsonObject.getString("trx_ppob_name"); } catch (JSONException ignored) {}
            try { note = jsonObject.getString("trx_note"); } catch (JSONException ignored) {}
            try { completed_status = jsonObject.getString("trx_completed_status"); } catch (JSONException ignored) {}
            try { refund_status = jsonObject.getString("trx_refund_status"); } catch (JSONException ignored) {}
            // This read has no try of its own, but it is the last one, so a missing "trx_active"
            // only reaches the outer catch after all other fields are set, and active stays "0".
            active = jsonObject.getString("trx_active");
        } catch (JSONException ignored) {}
    }

    /**
     * A new object is built on each call. Putting a null string, which a setter allows, leaves
     * that key out, and reading the result back keeps that field's default.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trx_uxid", uxid);
            jsonObject.put("trx_idpel", idpel);
            jsonObject.put("trx_idtagihan", idtagihan);
            jsonObject.put("trx_nmpel", nmpel);
            jsonObject.put("trx_periode", periode);
            jsonObject.put("trx_tagihan", tagihan);
            jsonObject.put("trx_admin", admin);
            jsonObject.put("trx_fee_srv", fee_srv);
            jsonObject.put("trx_fee_app", fee_app);
            jsonObject.put("trx_fee_user", fee_user);
            jsonObject.put("trx_tagihan_saldo", tagihan_saldo);
            jsonObject.put("trx_biaya_tambahan", biaya_tambahan);
            jsonObject.put("trx_tagihan_total", tagihan_total);
            jsonObject.put("trx_bayar_status", bayar_status);
            jsonObject.put("trx_day", day);
            jsonObject.put("trx_month", month);
            jsonObject.put("trx_year", year);
            jsonObject.put("trx_day", day);
            jsonObject.put("trx_timestamp", timestamp);
            jsonObject.put("trx_check_timestamp", check_timestamp);
            jsonObject.put("trx_account_type", account_type);
            jsonObject.put("trx_account_uxid", account_uxid);
            jsonObject.put("trx_account_email", account_email);
            jsonObject.put("trx_ppob_uxid", ppob_uxid);
            jsonObject.put("trx_ppob_code", ppob_code);
            jsonObject.put("trx_ppob_name", ppob_name);
            jsonObject.put("trx_note", note);
            jsonObject.put("trx_completed_status", completed_status);
            jsonObject.put("trx_refund_status", refund_status);
            jsonObject.put("trx_active", active);
        } catch (JSONException ignored) {}
        return jsonObject;
    }

    /**
     * The compact JSON text produced here is the exact input form the string constructor parses.
     */
    public String getString() {
        return toJSON().toString();
    }

    public String getAccountEmail() {
        return account_email;
    }

    public String getAccountType() {
        return account_type;
    }

    public String getAccountUxid() {
        return account_uxid;
    }

    public String getActive() {
        return active;
    }

    public int getAdmin() {
        return admin;
    }

    public String getBayarStatus() {
        return bayar_status;
    }

    public int getBiayaTambahan() {
        return biaya_tambahan;
    }

    public int getCheckTimestamp() {
        return check_timestamp;
    }

    /**
     * Returns completed_status, the value stored under "trx_completed_status".
     */
    public String getCompleteStatus() {
        return completed_status;
    }

    public String getDay() {
        return day;
    }

    public int getFeeApp() {
        return fee_app;
    }

    public int getFeeSrv() {
        return fee_srv;
    }

    public int getFeeUser() {
        return fee_user;
    }

    public String getIdpel() {
        return idpel;
    }

    public String getIdtagihan() {
        return idtagihan;
    }

    public String getMonth() {
        return month;
    }

    public String getNmpel() {
        return nmpel;
    }

    public String getNote() {
        return note;
    }

    public String getPeriode() {
        return periode;
    }

    public String getPpobCode() {
        return ppob_code;
    }

    public String getPpobName() {
        return ppob_name;
    }

    public String getPpobUxid() {
        return ppob_uxid;
    }

    public String getRefundStatus() {
        return refund_status;
    }

    public int getTagihan() {
        return tagihan;
    }

    public int getTagihanSaldo() {
        return tagihan_saldo;
    }

    /**
     * Returns the stored total as set or read; it is not summed from tagihan, admin, the fees or
     * biaya_tambahan anywhere here.
     */
    public int getTagihanTotal() {
        return tagihan_total;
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

    public void setAccountEmail(String account_email) {
        this.account_email = account_email;
    }

    public void setAccountType(String account_type) {
        this.account_type = account_type;
    }

    public void setAccountUxid(String account_uxid) {
        this.account_uxid = account_uxid;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public void setBayarStatus(String bayar_status) {
        this.bayar_status = bayar_status;
    }

    public void setBiayaTambahan(int biaya_tambahan) {
        this.biaya_tambahan = biaya_tambahan;
    }

    public void setCheckTimestamp(int check_timestamp) {
        this.check_timestamp = check_timestamp;
    }

    public void setCompleteStatus(String completed_status) {
        this.completed_status = completed_status;
    }

    /**
     * Setting day, month or year leaves timestamp untouched, so keeping the date parts in step
     * with it is up to the caller.
     */
    public void setDay(String day) {
        this.day = day;
    }

    public void setFeeApp(int fee_app) {
        this.fee_app = fee_app;
    }

    public void setFeeSrv(int fee_srv) {
        this.fee_srv = fee_srv;
    }

    public void setFeeUser(int fee_user) {
        this.fee_user = fee_user;
    }

    public void setIdpel(String idpel) {
        this.idpel = idpel;
    }

    public void setIdtagihan(String idtagihan) {
        this.idtagihan = idtagihan;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setNmpel(String nmpel) {
        this.nmpel = nmpel;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPeriode(String periode) {
        this.periode = periode;
    }

    public void setPpobCode(String ppob_code) {
        this.ppob_code = ppob_code;
    }

    public void setPpobName(String ppob_name) {
        this.ppob_name = ppob_name;
    }

    public void setPpobUxid(String ppob_uxid) {
        this.ppob_uxid = ppob_uxid;
    }

    public void setRefundStatus(String refund_status) {
        this.refund_status = refund_status;
    }

    public void setTagihan(int tagihan) {
        this.tagihan = tagihan;
    }

    public void setTagihanSaldo(int tagihan_saldo) {
        this.tagihan_saldo = tagihan_saldo;
    }

    /**
     * Stores the total as given; no other amount field is adjusted to match.
     */
    public void setTagihanTotal(int tagihan_total) {
        this.tagihan_total = tagihan_total;
    }

    /**
     * Changes only timestamp; day, month and year keep the values derived in the constructor or
     * read from JSON.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Replaces the generated id as given, with no format check.
     */
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
