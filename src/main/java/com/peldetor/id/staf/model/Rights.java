/*
 * Holds a fixed set of 28 permission flags as strings and converts them to and from a flat JSON
 * object. Each flag is a field with a built-in default. The string constructor overwrites a
 * default only when its key can be read from the parsed text. toJSON writes every flag under the
 * same key name the constructor reads, so new Rights(r.getString()) rebuilds an object with the
 * same values. The getters and setters only read or replace one field each. They perform no
 * checks, so any string, including null, can be stored.
 */
package com.peldetor.id.staf.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Rights{
    /**
     * Flags are kept as strings rather than booleans, and the defaults use "0" and "1". Five
     * fields start at "1": rights_transaction_sell, rights_transaction_expense,
     * rights_open_price_level, rights_open_price_history and rights_change_discount. All the
     * others start at "0". These defaults are what an empty or unreadable input leaves in place.
     */
    private String rights_pending_payment = "0";
    private String rights_transaction_sell = "1";
    private String rights_transaction_buy = "0";
    private String rights_transaction_rsell = "0";
    private String rights_transaction_rbuy = "0";
    private String rights_transaction_expense = "1";
    private String rights_transaction_income = "0";
    private String rights_transaction_receivable = "0";
    private String rights_transaction_debt = "0";
    private String rights_products = "0";
    private String rights_prices = "0";
    private String rights_inventory = "0";
    private String rights_customer = "0";
    private String rights_supplier = "0";
    private String rights_finance_settings = "0";
    private String rights_report_general = "0";
    private String rights_report_financial = "0";
    private String rights_report_transaction = "0";
    private String rights_report_rating = "0";
    private String rights_report_additional = "0";
    private String rights_edit = "0";
    private String rights_delete = "0";

    /**
     * This second group follows the same rules as the first. Two of its six flags
     * (rights_open_price_level and rights_open_price_history) default to "1", along with
     * rights_change_discount.
     */
    private String rights_open_price_level = "1";
    private String rights_open_price_history = "1";
    private String rights_change_price = "0";
    private String rights_change_date = "0";
    private String rights_change_cashbox = "0";
    private String rights_change_discount = "1";

    /**
     * Leaves every field at its declared default, the same result as passing "{}" to the string
     * constructor.
     */
    public Rights(){

    }

    /**
     * Reads each flag from a JSON object text by its exact field name. For example, the text
     * {"rights_edit":"1"} sets rights_edit to "1" and leaves the other 27 fields at their
     * defaults. Text that is not a valid JSON object leaves all 28 defaults untouched, because the
     * outer catch swallows the parse error.
     */
    public Rights(String string){
        try{
            // If parsing fails here, none of the assignments below run and the object keeps its
            // defaults.
            JSONObject json = new JSONObject(string);
            // Each read has its own try, so one missing key keeps only that field's default and
            // does not stop the reads after it.
            try{rights_transaction_sell = json.getString("rights_transaction_sell");}catch (JSONException ignored){};
            try{rights_transaction_buy = json.getString("rights_transaction_buy");}catch (JSONException ignored){};
            try{rights_transaction_rsell = json.getString("rights_transaction_rsell");}catch (JSONException ignored){};
            try{rights_transaction_rbuy = json.getString("rights_transaction_rbuy");}catch (JSONException ignored){};
            try{rights_transaction_expense = json.getString("rights_transaction_expense");}catch (JSONException ignored){};
            try{rights_transaction_income = json.getString("rights_transaction_income");}catch (JSONException ignored){};
            try{rights_transaction_receivable = json.getString("rights_transaction_receivable");}catch (JSONException ignored){};
            try{rights_transaction_debt = json.getString("rights_transaction_debt");}catch (JSONException ignored){};
            try{rights_products = json.getString("rights_products");}catch (JSONException ignored){};
            try{rights_prices = json.getString("rights_prices");}catch (JSONException ignored){};
            try{rights_inventory = json.getString("rights_inventory");}catch (JSONException ignored){};
            try{rights_customer = json.getString("rights_customer");}catch (JSONException ignored){};
            try{rights_supplier = json.getString("rights_supplier");}catch (JSONException ignored){};
            try{rights_finance_settings = json.getString("rights_finance_settings");}catch (JSONException ignored){};
            // The read order does not need to match the field declaration order, because each key
            // is looked up independently by name.
            try{rights_pending_payment = json.getString("rights_pending_payment");}catch (JSONException ignored){};
            try{rights_report_general = json.getString("rights_report_general");}catch (JSONException ignored){};
            try{rights_report_financial = json.getString("rights_report_financial");}catch (JSONException ignored){};
            try{rights_report_transaction = json.getString("rights_report_transaction");}catch (JSONException ignored){};
            try{rights_report_rating = json.getString("rights_report_rating");}catch (JSONException ignored){};
            try{rights_report_additional = json.getString("rights_report_additional");}catch (JSONException ignored){};
            try{rights_edit = json.getString("rights_edit");}catch (JSONException ignored){};
            try{rights_delete = json.getString("rights_delete");}catch (JSONException ignored){};
            try{rights_open_price_level = json.getString("rights_open_price_level");}catch (JSONException ignored){};
            try{rights_open_price_history = json.getString("rights_open_price_history");}catch (JSONException ignored){};
            try{rights_change_price = json.getString("rights_change_price");}catch (JSONException ignored){};
            try{rights_change_date = json.getString("rights_change_date");}catch (JSONException ignored){};
            try{rights_change_cashbox = json.getString("rights_change_cashbox");}catch (JSONException ignored){};
            // This last read has no inner try, so a missing key jumps to the outer catch. Because
            // it is the final statement, the result is the same as for the guarded lines: only
            // rights_change_discount keeps its default. Any statement added after it would be
            // skipped whenever this key is absent.
            rights_change_discount = json.getString("rights_change_discount");
        }catch (JSONException ignored){
        }
    }

    /**
     * Builds a new JSONObject on each call with one entry per field, 28 in all. The key names
     * exactly match those read by the string constructor.
     */
    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        try{
            // The values are strings, so with org.json a field holding null is not stored as a
            // key. It is left out of the output, and reading that output back gives the field its
            // default instead.
            json.put("rights_transaction_sell",rights_transaction_sell);
            json.put("rights_transaction_buy",rights_transaction_buy);
            json.put("rights_transaction_rsell",rights_transaction_rsell);
            json.put("rights_transaction_rbuy",rights_transaction_rbuy);
            json.put("rights_transaction_expense",rights_transaction_expense);
            json.put("rights_transaction_income",rights_transaction_income);
            json.put("rights_transaction_receivable",rights_transaction_receivable);
            json.put("rights_transaction_debt",rights_transaction_debt);
            json.put("rights_products",rights_products);
            json.put("rights_prices",rights_prices);
            json.put("rights_inventory",rights_inventory);
            json.put("rights_customer",rights_customer);
            json.put("rights_supplier",rights_supplier);
            json.put("rights_finance_settings",rights_finance_settings);
            // The position here differs from the declaration order. This has no effect, because
            // JSON object keys are looked up by name.
            json.put("rights_pending_payment",rights_pending_payment);
            json.put("rights_report_general",rights_report_general);
            json.put("rights_report_financial",rights_report_financial);
            json.put("rights_report_transaction",rights_report_transaction);
            json.put("rights_report_rating",rights_report_rating);
            json.put("rights_report_additional",rights_report_additional);
            json.put("rights_edit",rights_edit);
            json.put("rights_delete",rights_delete);
            json.put("rights_open_price_level",rights_open_price_level);
            json.put("rights_open_price_history",rights_open_price_history);
            json.put("rights_change_price",rights_change_price);
            json.put("rights_change_date",rights_change_date);
            json.put("rights_change_cashbox",rights_change_cashbox);
            json.put("rights_change_discount",rights_change_discount);
        }catch (JSONException ignored){
        }
        // If a put throws, the catch swallows it and the entries added before the failure are
        // still returned.
        return json;
    }

    /**
     * Serializes a fresh toJSON() result, so the text always reflects the current field values. It
     * is the input format the string constructor expects.
     */
    public String getString(){
        return toJSON().toString();
    }

    /**
     * Each getter returns the stored string unchanged. The value may be something other than "0"
     * or "1" if such text was parsed or set.
     */
    public String getRightsChangeCashbox() {
        return rights_change_cashbox;
    }

    public String getRightsChangeDate() {
        return rights_change_date;
    }

    public String getRightsChangeDiscount() {
        return rights_change_discount;
    }

    public String getRightsChangePrice() {
        return rights_change_price;
    }

    public String getRightsCustomer() {
        return rights_customer;
    }

    public String getRightsDelete() {
        return rights_delete;
    }

    public String getRightsEdit() {
        return rights_edit;
    }

    public String getRightsFinanceSettings() {
        return rights_finance_settings;
    }

    public String getRightsInventory() {
        return rights_inventory;
    }

    public String getRightsOpenPriceHistory() {
        return rights_open_price_history;
    }

    public String getRightsOpenPriceLevel() {
        return rights_open_price_level;
    }

    public String getRightsPendingPayment() {
        return rights_pending_payment;
    }

    public String getRightsPrices() {
        return rights_prices;
    }

    public String getRightsProducts() {
        return rights_products;
    }

    public String getRightsReportAdditional() {
        return rights_report_additional;
    }

    public String getRightsReportFinancial() {
        return rights_report_financial;
    }

    public String getRightsReportGeneral() {
        return rights_report_general;
    }

    public String getRightsReportRating() {
        return rights_report_rating;
    }

    public String getRightsReportTransaction() {
        return rights_report_transaction;
    }

    public String getRightsSupplier() {
        return rights_supplier;
    }

    public String getRightsTransactionBuy() {
        return rights_transaction_buy;
    }

    public String getRightsTransactionDebt() {
        return rights_transaction_debt;
    }

    public String getRightsTransactionExpense() {
        return rights_transaction_expense;
    }

    public String getRightsTransactionIncome() {
        return rights_transaction_income;
    }

    public String getRightsTransactionRbuy() {
        return rights_transaction_rbuy;
    }

    public String getRightsTransactionReceivable() {
        return rights_transaction_receivable;
    }

    public String getRightsTransactionRsell() {
        return rights_transaction_rsell;
    }

    public String getRightsTransactionSell() {
        return rights_transaction_sell;
    }

    /**
     * Each setter replaces one field with no validation. A null passed here makes toJSON omit that
     * key, as described above.
     */
    public void setRightsChangeCashbox(String rights_change_cashbox) {
        this.rights_change_cashbox = rights_change_cashbox;
    }

    public void setRightsChangeDate(String rights_change_date) {
        this.rights_change_date = rights_change_date;
    }

    public void setRightsChangeDiscount(String rights_change_discount) {
        this.rights_change_discount = rights_change_discount;
    }

    public void setRightsChangePrice(String rights_change_price) {
        this.rights_change_price = rights_change_price;
    }

    public void setRightsCustomer(String rights_customer) {
        this.rights_customer = rights_customer;
    }

    public void setRightsDelete(String rights_delete) {
        this.rights_delete = rights_delete;
    }

    public void setRightsEdit(String rights_edit) {
        this.rights_edit = rights_edit;
    }

    public void setRightsFinanceSettings(String rights_finance_settings) {
        this.rights_finance_settings = rights_finance_settings;
    }

    public void setRightsInventory(String rights_inventory) {
        this.rights_inventory = rights_inventory;
    }

    public void setRightsOpenPriceHistory(String rights_open_price_history) {
        this.rights_open_price_history = rights_open_price_history;
    }

    public void setRightsOpenPriceLevel(String rights_open_price_level) {
        this.rights_open_price_level = rights_open_price_level;
    }

    public void setRightsPendingPayment(String rights_pending_payment) {
        this.rights_pending_payment = rights_pending_payment;
    }

    public void setRightsPrices(String rights_prices) {
        this.rights_prices = rights_prices;
    }

    public void setRightsProducts(String rights_products) {
        this.rights_products = rights_products;
    }

    public void setRightsReportAdditional(String rights_report_additional) {
        this.rights_report_additional = rights_report_additional;
    }

    public void setRightsReportFinancial(String rights_report_financial) {
        this.rights_report_financial = rights_report_financial;
    }

    public void setRightsReportGeneral(String rights_report_general) {
        this.rights_report_general = rights_report_general;
    }

    public void setRightsReportRating(String rights_report_rating) {
        this.rights_report_rating = rights_report_rating;
    }

    public void setRightsReportTransaction(String rights_report_transaction) {
        this.rights_report_transaction = rights_report_transaction;
    }

    public void setRightsSupplier(String rights_supplier) {
        this.rights_supplier = rights_supplier;
    }

    public void setRightsTransactionBuy(String rights_transaction_buy) {
        this.rights_transaction_buy = rights_transaction_buy;
    }

    public void setRightsTransactionDebt(String rights_transaction_debt) {
        this.rights_transaction_debt = rights_transaction_debt;
    }

    public void setRightsTransactionExpense(String rights_transaction_expense) {
        this.rights_transaction_expense = rights_transaction_expense;
    }

    public void setRightsTransactionIncome(String rights_transaction_income) {
        this.rights_transaction_income = rights_transaction_income;
    }

    public void setRightsTransactionRbuy(String rights_transaction_rbuy) {
        this.rights_transaction_rbuy = rights_transaction_rbuy;
    }

    public void setRightsTransactionReceivable(String rights_transaction_receivable) {
        this.rights_transaction_receivable = rights_transaction_receivable;
    }

    public void setRightsTransactionRsell(String rights_transaction_rsell) {
        this.rights_transaction_rsell = rights_transaction_rsell;
    }

    /**
     * Changes made through these setters affect only later calls to toJSON and getString. Earlier
     * JSON output is not updated.
     */
    public void setRightsTransactionSell(String rights_transaction_sell) {
        this.rights_transaction_sell = rights_transaction_sell;
    }
}
