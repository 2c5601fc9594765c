/*
 * Holds one staff account (identifiers, login name, password, display name, a set of string role
 * flags and a latitude/longitude pair) and converts it to and from a flat JSON object whose keys
 * are the field names prefixed with "staf_". The no-argument constructor starts a new record with
 * a uxid from TimeFunc.generateUxid("STF"). The String constructor fills fields from JSON text and
 * keeps each field's default wherever a key is absent or unreadable. toJSON and getString write
 * every field back under the same keys, except that the password is always written as an empty
 * string. setUsername and getUsername lowercase usernames, but the JSON constructor and toJSON do
 * not.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is plain Strings. The role flags use "1" and "0" in the defaults and the JSON sample,
 * but nothing in this class checks or converts them, so any string a caller or the JSON supplies
 * is stored and written back unchanged.
 */
public class Staf {
    /**
     * Stays empty until "staf_id" or setId supplies it; unlike uxid, no constructor generates it.
     */
    private String id                           = "";

    /**
     * Only three things fill this: the no-argument constructor, the JSON key "staf_uxid" and
     * setUxid. The String constructor does not call generateUxid. So JSON without "staf_uxid", or
     * text that fails to parse, leaves this as an empty string.
     */
    private String uxid                         = "";
    /**
     * This field can hold mixed case when the String constructor loads it, because only
     * setUsername lowercases on write. getUsername lowercases again on read, so callers see
     * lowercase either way, but toJSON writes this raw field.
     */
    private String username                     = "";
    /**
     * Filled from "staf_password" or setPassword, yet toJSON never emits it, so getPassword is the
     * only way this value leaves the object.
     */
    private String password                     = "";
    private String realname                     = "";
    /**
     * The defaults set role_trs_sell, role_form_fin_expense, role_form_fin_income, the three
     * role_pick_ flags and both role_login_ flags to "1"; every other flag starts at "0". The
     * String constructor keeps these defaults for any key it cannot read, so a payload that omits
     * role_trs_sell still yields "1" rather than "0".
     */
    private String role_trs_sell                = "1";
    private String role_trs_buy                 = "0";
    private String role_trs_rsell               = "0";
    private String role_trs_rbuy                = "0";
    private String role_form_fin_expense        = "1";
    private String role_form_fin_income         = "1";
    private String role_form_fin_add            = "0";
    private String role_form_fin_reduce         = "0";
    private String role_form_fin_transfer       = "0";
    private String role_page_fin_debt           = "0";
    private String role_page_fin_receivable     = "0";
    private String role_page_trs_debt           = "0";
    private String role_page_trs_receivable     = "0";
    private String role_data_contact_customer   = "0";
    private String role_data_contact_supplier   = "0";
    private String role_data_contact_usr        = "0";
    private String role_data_product            = "0";
    private String role_data_stock              = "0";
    private String role_stock_opname            = "0";
    private String role_stock_monitor           = "0";
    private String role_report_general          = "0";
    private String role_report_finance          = "0";
    private String role_report_transaction      = "0";
    private String role_report_rating           = "0";
    private String role_report_staf             = "0";
    private String role_config_price            = "0";
    private String role_edit                    = "0";
    private String role_delete                  = "0";
    private String role_change_date             = "0";
    private String role_change_price            = "0";
    private String role_change_discount         = "0";
    private String role_pick_cashbox            = "1";
    private String role_pick_level              = "1";
    private String role_pick_history            = "1";
    private String role_pay_credit              = "0";
    private String role_print_before_save       = "0";
    private String role_data_order              = "0";
    private String role_data_mutasi             = "0";
    private String role_login_web               = "1";
    private String role_login_app               = "1";
    /**
     * Coordinates are kept as text that defaults to "0"; no code here parses them as numbers or
     * checks their range.
     */
    private String latitude                     = "0";
    private String longitude                    = "0";

    /**
     * Gives a new record a uxid from TimeFunc.generateUxid with the "STF" prefix; id, username,
     * password and the role flags keep their declared defaults.
     */
    public Staf() {
        this.uxid = TimeFunc.generateUxid("STF");
    }

    /**
     * Parses data once, then copies each known key into its field inside its own try block. A
     * missing key, or a value getString rejects, throws a JSONException that is swallowed, so only
     * that field keeps its default and the rest still load. Example:
     * {"staf_id":"7","staf_username":"Ann"} gives id "7", username field "Ann" (getUsername
     * returns "ann"), role_trs_sell "1", role_trs_buy "0" and uxid "". Keys not listed below are
     * ignored.
     */
    public Staf(String data) {
        /* passing data from JSON
           example:
           {
                "staf_id":"1",
                "staf_uxid":"STF-xxxxxx",
                "staf_username":"user",
                "staf_password":"secret",
                "staf_realname":"User",
                "staf_role_trs_sell":"1",
                "staf_role_trs_buy":"0",
                "staf_role_trs_rsell":"0",
                "staf_role_trs_rbuy":"0",
                "staf_role_form_fin_expense":"0",
                "staf_role_form_fin_income":"0",
                "staf_role_form_fin_add":"0",
                "staf_role_form_fin_reduce":"0",
                "staf_role_form_fin_transfer":"0",
                "staf_role_page_fin_debt":"0",
                "staf_role_page_fin_receivable":"0",
                "staf_role_page_trs_debt":"0",
                "staf_role_page_trs_receivable":"0",
                "staf_role_data_contact_customer":"0",
                "staf_role_data_contact_supplier":"0",
                "staf_role_data_contact_usr":"0",
                "staf_role_data_product":"0",
                "staf_role_data_stock":"0",
                "staf_role_stock_opname":"0",
                "staf_role_stock_monitor":"0",
                "staf_role_report_general":"0",
                "staf_role_report_finance":"0",
                "staf_role_report_transaction":"0",
                "staf_role_report_rating":"0",
                "staf_role_report_staf":"0",
                "staf_role_config_price":"0",
                "staf_role_edit":"0",
                "staf_role_delete":"0",
                "staf_role_change_date":"0",
                "staf_role_change_price":"0",
                "staf_role_change_discount":"0",
                "staf_role_pick_cashbox":"0",
                "staf_role_pick_level":"0",
                "staf_role_pick_history":"0",
                "staf_role_pay_credit":"0",
                "staf_role_print_before_save":"0",
                "staf_role_data_order":"0",
                "staf_role_data_mutasi":"0",
                "staf_role_login_web":"1",
                "staf_role_login_app":"1",
                "staf_latitude":"0",
                "staf_longitude":"0"
            }
         */

        try {
            // Malformed text makes this throw, and the outer catch swallows it. The object is then
            // left with every field at its declared default, including an empty uxid, and the
            // caller gets no signal that parsing failed.
            JSONObject json = new JSONObject(data);

            // Each lookup sits in its own try so that one absent key cannot stop the assignments
            // after it.
            try { this.id = json.getString("staf_id"); } catch (JSONException e) { }

            // A uxid present in the JSON replaces the empty default; nothing checks its prefix or
            // format.
            try { this.uxid = json.getString("staf_uxid"); } catch (JSONException e) { }
            // The username is assigned directly rather than through setUsername, so its case is
            // kept exactly as received.
            try { this.username = json.getString("staf_username"); } catch (JSONException e) { }
            try { this.password = json.getString("staf_password"); } catch (JSONException e) { }
            try { this.realname = json.getString("staf_realname"); } catch (JSONException e) { }
            // Role values are copied verbatim with no mapping to "1"/"0", so a payload value such
            // as "2" is stored and later written back as "2".
            try { this.role_trs_sell = json.getString("staf_role_trs_sell"); } catch (JSONException e) { }
            try { this.role_trs_buy = json.getString("staf_role_trs_buy"); } catch (JSONException e) { }
            try { this.role_trs_rsell = json.getString("staf_role_trs_rsell"); } catch (JSONException e) { }
            try { this.role_trs_rbuy = json.getString("staf_role_trs_rbuy"); } catch (JSONException e) { }
            try { this.role_form_fin_expense = json.getString("staf_role_form_fin_expense"); } catch (JSONException e) { }
            try { this.role_form_fin_income = json.getString("staf_role_form_fin_income"); } catch (JSONException e) { }
            try { this.role_form_fin_add = json.getString("staf_role_form_fin_add"); } catch (JSONException e) { }
            try { this.role_form_fin_reduce = json.getString("staf_role_form_fin_reduce"); } catch (JSONException e) { }
            try { this.role_form_fin_transfer = json.getString("staf_role_form_fin_transfer"); } catch (JSONException e) { }
            try { this.role_page_fin_debt = json.getString("staf_role_page_fin_debt"); } catch (JSONException e) { }
            try { this.role_page_fin_receivable = json.getString("staf_role_page_fin_receivable"); } catch (JSONException e) { }
            try { this.role_page_trs_debt = json.getString("staf_role_page_trs_debt"); } catch (JSONException e) { }
            try { this.role_page_trs_receivable = json.getString("staf_role_page_trs_receivable"); } catch (JSONException e) { }
            try { this.role_data_contact_customer = json.getString("staf_role_data_contact_customer"); } catch (JSONException e) { }
            try { this.role_data_contact_supplier = json.getString("staf_role_data_contact_supplier"); } catch (JSONException e) { }
            try { this.role_data_contact_usr = json.getString("staf_role_data_contact_usr"); } catch (JSONException e) { }
            try { this.role_data_product = json.getString("staf_role_data_product"); } catch (JSONException e) { }
            try { this.role_data_stock = json.getString("staf_role_data_stock"); } catch (JSONException e) { }
            try { this.role_stock_opname = json.getString("staf_role_stock_opname"); } catch (JSONException e) { }
            try { this.role_stock_monitor = json.getString("staf_role_stock_monitor"); } catch (JSONException e) { }
            try { this.role_report_general = json.getString("staf_role_report_general"); } catch (JSONException e) { }
            try { this.role_report_finance = json.getString("staf_role_report_finance"); } catch (JSONException e) { }
            try { this.role_report_transaction = json.getString("staf_role_report_transaction"); } catch (JSONException e) { }
            try { this.role_report_rating = json.getString("staf_role_report_rating"); } catch (JSONException e) { }
            try { this.role_report_staf = json.getString("staf_role_report_staf"); } catch (JSONException e) { }
            try { this.role_config_price = json.getString("staf_role_config_price"); } catch (JSONException e) { }
            try { this.role_edit = json.getString("staf_role_edit"); } catch (JSONException e) { }
            try { this.role_delete = json.getString("staf_role_delete"); } catch (JSONException e) { }
            try { this.role_change_date = json.getString("staf_role_change_date"); } catch (JSONException e) { }
            try { this.role_change_price = json.getString("staf_role_change_price"); } catch (JSONException e) { }
            try { this.role_change_discount = json.getString("staf_role_change_discount"); } catch (JSONException e) { }
            try { this.role_pick_cashbox = json.getString("staf_role_pick_cashbox"); } catch (JSONException e) { }
            try { this.role_pick_level = json.getString("staf_role_pick_level"); } catch (JSONException e) { }
            try { this.role_pick_history = json.getString("staf_role_pick_history"); } catch (JSONException e) { }
            try { this.role_pay_credit = json.getString("staf_role_pay_credit"); } catch (JSONException e) { }
            try { this.role_print_before_save = json.getString("staf_role_print_before_save"); } catch (JSONException e) { }
            try { this.role_data_order = json.getString("staf_role_data_order"); } catch (JSONException e) { }
            try { this.role_data_mutasi = json.getString("staf_role_data_mutasi"); } catch (JSONException e) { }
            try { this.role_login_web = json.getString("staf_role_login_web"); } catch (JSONException e) { }
            try { this.role_login_app = json.getString("staf_role_login_app"); } catch (JSONException e) { }
            // Latitude and longitude are read through getString like every other key and stored as
            // text.
            try { this.latitude = json.getString("staf_latitude"); } catch (JSONException e) { }
            try { this.longitude = json.getString("staf_longitude"); } catch (JSONException e) { }

        } catch (JSONException e) { }
    }

    /**
     * Lowercases on write using String.toLowerCase() with the default locale; a null argument
     * throws NullPointerException here.
     */
    public void setUsername(String username) {
        this.username = username.toLowerCase();
    }

    /**
     * Lowercases on every read because the String constructor stores the username as received. For
     * a loaded "Ann" this returns "ann", while toJSON still writes "Ann".
     */
    public String getUsername() {
        return this.username.toLowerCase();
    }

    /**
     * Builds a fresh JSONObject holding every key the String constructor reads, each mapped to its
     * current field. Feeding getString back into Staf(String) therefore restores every field
     * except the password, which comes back empty. Any JSONException from put is swallowed and the
     * object built so far is returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // staf_id is written even when empty, so the output carries the same key set whether
            // or not an id was ever assigned.
            json.put("staf_id", this.id);

            json.put("staf_uxid", this.uxid);
            // This writes the raw field rather than getUsername, so a mixed-case name loaded from
            // JSON is serialized in its original case.
            json.put("staf_username", this.username);
            // The password is always written blank, whatever is stored. A round trip through
            // getString and Staf(String) therefore sets password to "", and the real value must
            // come from setPassword.
            json.put("staf_password", "");
            json.put("staf_realname", this.realname);
            json.put("staf_role_trs_sell", this.role_trs_sell);
            json.put("staf_role_trs_buy", this.role_trs_buy);
            json.put("staf_role_trs_rsell", this.role_trs_rsell);
            json.put("staf_role_trs_rbuy", this.role_trs_rbuy);
            json.put("staf_role_form_fin_expense", this.role_form_fin_expense);
            json.put("staf_role_form_fin_income", this.role_form_fin_income);
            json.put("staf_role_form_fin_add", this.role_form_fin_add);
            json.put("staf_role_form_fin_reduce", this.role_form_fin_reduce);
            json.put("staf_role_form_fin_transfer", this.role_form_fin_transfer);
            json.put("staf_role_page_fin_debt", this.role_page_fin_debt);
            json.put("staf_role_page_fin_receivable", this.role_page_fin_receivable);
            json.put("staf_role_page_trs_debt", this.role_page_trs_debt);
            json.put("staf_role_page_trs_receivable", this.role_page_trs_receivable);
            json.put("staf_role_data_contact_customer", this.role_data_contact_customer);
            json.put("staf_role_data_contact_supplier", this.role_data_contact_supplier);
            json.put("staf_role_data_contact_usr", this.role_data_contact_usr);
            json.put("staf_role_data_product", this.role_data_product);
            json.put("staf_role_data_stock", this.role_data_stock);
            json.put("staf_role_stock_opname", this.role_stock_opname);
            json.put("staf_role_stock_monitor", this.role_stock_monitor);
            json.put("staf_role_report_general", this.role_report_general);
            json.put("staf_role_report_finance", this.role_report_finance);
            json.put("staf_role_report_transaction", this.role_report_transaction);
            json.put("staf_role_report_rating", this.role_report_rating);
            json.put("staf_role_report_staf", this.role_report_staf);
            json.put("staf_role_config_price", this.role_config_price);
            json.put("staf_role_edit", this.role_edit);
            json.put("staf_role_delete", this.role_delete);
            json.put("staf_role_change_date", this.role_change_date);
            json.put("staf_role_change_price", this.role_change_price);
            json.put("staf_role_change_discount", this.role_change_discount);
            json.put("staf_role_pick_cashbox", this.role_pick_cashbox);
            json.put("staf_role_pick_level", this.role_pick_level);
            json.put("staf_role_pick_history", this.role_pick_history);
            json.put("staf_role_pay_credit", this.role_pay_credit);
            json.put("staf_role_print_before_save", this.role_print_before_save);
            json.put("staf_role_data_order", this.role_data_order);
            json.put("staf_role_data_mutasi", this.role_data_mutasi);
            json.put("staf_role_login_web", this.role_login_web);
            json.put("staf_role_login_app", this.role_login_app);
            json.put("staf_latitude", this.latitude);
            json.put("staf_longitude", this.longitude);

        } catch (JSONException e) { }

        // Returned even if a put failed partway, in which case only the keys put before the
        // failure are present.
        return json;
    }

    /**
     * Serializes through toJSON on every call, so the text reflects the current field values and
     * carries the same blank password. The result is in the format the String constructor reads.
     */
    public String getString() {
        return this.toJSON().toString();
    }

    /**
     * This and the getters below return the stored strings unchanged; only getUsername transforms
     * its value.
     */
    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Returns the stored password, the one field that toJSON leaves out.
     */
    public String getPassword() {
        return password;
    }

    public String getRealname() {
        return realname;
    }

    public String getRoleChangeDate() {
        return role_change_date;
    }

    public String getRoleChangeDiscount() {
        return role_change_discount;
    }

    public String getRoleChangePrice() {
        return role_change_price;
    }

    public String getRoleConfigPrice() {
        return role_config_price;
    }

    public String getRoleDataContactCustomer() {
        return role_data_contact_customer;
    }

    public String getRoleDataContactSupplier() {
        return role_data_contact_supplier;
    }

    public String getRoleDataContactUsr() {
        return role_data_contact_usr;
    }

    public String getRoleDataMutasi() {
        return role_data_mutasi;
    }

    public String getRoleDataOrder() {
        return role_data_order;
    }

    public String getRoleDataProduct() {
        return role_data_product;
    }

    public String getRoleDataStock() {
        return role_data_stock;
    }

    public String getRoleDelete() {
        return role_delete;
    }

    public String getRoleEdit() {
        return role_edit;
    }

    public String getRoleFormFinAdd() {
        return role_form_fin_add;
    }

    public String getRoleFormFinExpense() {
        return role_form_fin_expense;
    }

    public String getRoleFormFinIncome() {
        return role_form_fin_income;
    }

    public String getRoleFormFinReduce() {
        return role_form_fin_reduce;
    }

    public String getRoleFormFinTransfer() {
        return role_form_fin_transfer;
    }

    /**
     * Reads "1" unless JSON or setRoleLoginApp supplied another value, since "1" is this flag's
     * default.
     */
    public String getRoleLoginApp() {
        return role_login_app;
    }

    /**
     * Reads "1" unless JSON or setRoleLoginWeb supplied another value, since "1" is this flag's
     * default.
     */
    public String getRoleLoginWeb() {
        return role_login_web;
    }

    public String getRolePageFinDebt() {
        return role_page_fin_debt;
    }

    public String getRolePageFinReceivable() {
        return role_page_fin_receivable;
    }

    public String getRolePageTrsDebt() {
        return role_page_trs_debt;
    }

    public String getRolePageTrsReceivable() {
        return role_page_trs_receivable;
    }

    public String getRolePayCredit() {
        return role_pay_credit;
    }

    /**
     * Defaults to "1", as do getRolePickHistory and getRolePickLevel, so records loaded from JSON
     * without these keys read "1".
     */
    public String getRolePickCashbox() {
        return role_pick_cashbox;
    }

    public String getRolePickHistory() {
        return role_pick_history;
    }

    public String getRolePickLevel() {
        return role_pick_level;
    }

    public String getRolePrintBeforeSave() {
        return role_print_before_save;
    }

    public String getRoleReportFinance() {
        return role_report_finance;
    }

    public String getRoleReportGeneral() {
        return role_report_general;
    }

    public String getRoleReportRating() {
        return role_report_rating;
    }

    public String getRoleReportStaf() {
        return role_report_staf;
    }

    public String getRoleReportTransaction() {
        return role_report_transaction;
    }

    public String getRoleStockMonitor() {
        return role_stock_monitor;
    }

    public String getRoleStockOpname() {
        return role_stock_opname;
    }

    public String getRoleTrsBuy() {
        return role_trs_buy;
    }

    public String getRoleTrsRbuy() {
        return role_trs_rbuy;
    }

    public String getRoleTrsRsell() {
        return role_trs_rsell;
    }

    /**
     * Defaults to "1", unlike the other role_trs_ flags, which default to "0".
     */
    public String getRoleTrsSell() {
        return role_trs_sell;
    }

    /**
     * Empty for a record parsed from JSON that lacks "staf_uxid"; otherwise it holds the generated
     * value or the one supplied by JSON or setUxid.
     */
    public String getUxid() {
        return uxid;
    }

    /**
     * This and the setters below store the argument as given, with no validation or case change;
     * only setUsername lowercases.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Takes text and does no numeric parsing, so any string, including an empty one, is stored and
     * later serialized under "staf_latitude".
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The stored value is available only through getPassword; toJSON and getString never include
     * it.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setRoleChangeDate(String role_change_date) {
        this.role_change_date = role_change_date;
    }

    public void setRoleChangeDiscount(String role_change_discount) {
        this.role_change_discount = role_change_discount;
    }

    public void setRoleChangePrice(String role_change_price) {
        this.role_change_price = role_change_price;
    }

    public void setRoleConfigPrice(String role_config_price) {
        this.role_config_price = role_config_price;
    }

    public void setRoleDataContactCustomer(String role_data_contact_customer) {
        this.role_data_contact_customer = role_data_contact_customer;
    }

    public void setRoleDataContactSupplier(String role_data_contact_supplier) {
        this.role_data_contact_supplier = role_data_contact_supplier;
    }

    public void setRoleDataContactUsr(String role_data_contact_usr) {
        this.role_data_contact_usr = role_data_contact_usr;
    }

    public void setRoleDataMutasi(String role_data_mutasi) {
        this.role_data_mutasi = role_data_mutasi;
    }

    public void setRoleDataOrder(String role_data_order) {
        this.role_data_order = role_data_order;
    }

    public void setRoleDataProduct(String role_data_product) {
        this.role_data_product = role_data_product;
    }

    public void setRoleDataStock(String role_data_stock) {
        this.role_data_stock = role_data_stock;
    }

    public void setRoleDelete(String role_delete) {
        this.role_delete = role_delete;
    }

    public void setRoleEdit(String role_edit) {
        this.role_edit = role_edit;
    }

    public void setRoleFormFinAdd(String role_form_fin_add) {
        this.role_form_fin_add = role_form_fin_add;
    }

    public void setRoleFormFinExpense(String role_form_fin_expense) {
        this.role_form_fin_expense = role_form_fin_expense;
    }

    public void setRoleFormFinIncome(String role_form_fin_income) {
        this.role_form_fin_income = role_form_fin_income;
    }

    public void setRoleFormFinReduce(String role_form_fin_reduce) {
        this.role_form_fin_reduce = role_form_fin_reduce;
    }

    public void setRoleFormFinTransfer(String role_form_fin_transfer) {
        this.role_form_fin_transfer = role_form_fin_transfer;
    }

    /**
     * Overrides the "1" default; the new value is written under "staf_role_login_app" by toJSON.
     */
    public void setRoleLoginApp(String role_login_app) {
        this.role_login_app = role_login_app;
    }

    public void setRoleLoginWeb(String role_login_web) {
        this.role_login_web = role_login_web;
    }

    public void setRolePageFinDebt(String role_page_fin_debt) {
        this.role_page_fin_debt = role_page_fin_debt;
    }

    public void setRolePageFinReceivable(String role_page_fin_receivable) {
        this.role_page_fin_receivable = role_page_fin_receivable;
    }

    public void setRolePageTrsDebt(String role_page_trs_debt) {
        this.role_page_trs_debt = role_page_trs_debt;
    }

    public void setRolePageTrsReceivable(String role_page_trs_receivable) {
        this.role_page_trs_receivable = role_page_trs_receivable;
    }

    public void setRolePayCredit(String role_pay_credit) {
        this.role_pay_credit = role_pay_credit;
    }

    public void setRolePickCashbox(String role_pick_cashbox) {
        this.role_pick_cashbox = role_pick_cashbox;
    }

    public void setRolePickHistory(String role_pick_history) {
        this.role_pick_history = role_pick_history;
    }

    public void setRolePickLevel(String role_pick_level) {
        this.role_pick_level = role_pick_level;
    }

    public void setRolePrintBeforeSave(String role_print_before_save) {
        this.role_print_before_save = role_print_before_save;
    }

    public void setRoleReportFinance(String role_report_finance) {
        this.role_report_finance = role_report_finance;
    }

    public void setRoleReportGeneral(String role_report_general) {
        this.role_report_general = role_report_general;
    }

    public void setRoleReportRating(String role_report_rating) {
        this.role_report_rating = role_report_rating;
    }

    public void setRoleReportStaf(String role_report_staf) {
        this.role_report_staf = role_report_staf;
    }

    public void setRoleReportTransaction(String role_report_transaction) {
        this.role_report_transaction = role_report_transaction;
    }

    public void setRoleStockMonitor(String role_stock_monitor) {
        this.role_stock_monitor = role_stock_monitor;
    }

    public void setRoleStockOpname(String role_stock_opname) {
        this.role_stock_opname = role_stock_opname;
    }

    public void setRoleTrsBuy(String role_trs_buy) {
        this.role_trs_buy = role_trs_buy;
    }

    public void setRoleTrsRbuy(String role_trs_rbuy) {
        this.role_trs_rbuy = role_trs_rbuy;
    }

    public void setRoleTrsRsell(String role_trs_rsell) {
        this.role_trs_rsell = role_trs_rsell;
    }

    /**
     * Overrides the "1" default; the new value is written under "staf_role_trs_sell" by toJSON.
     */
    public void setRoleTrsSell(String role_trs_sell) {
        this.role_trs_sell = role_trs_sell;
    }

    /**
     * Replaces the uxid from the constructor or the JSON; toJSON writes whatever is set here,
     * including an empty string.
     */
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
}
