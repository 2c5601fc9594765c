/*
 * Models an operator account with an id, a uxid, a login name, a password, a real name, a phone
 * number, a Rights object holding per-area permission strings, and a timestamp. The JSON-text
 * constructor reads each top-level key on its own and rebuilds the Rights from a nested JSON
 * string under operator_rights. toJSON writes that nested string back and also writes one flat
 * operator_rights_* key for each permission. The long run of delegating accessors reads and writes
 * the single Rights instance held in the rights field, so replacing it through setRights changes
 * what all of them see. toJSON always writes an empty password, so the password field lives only
 * in memory and never appears in getString output.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Operator {
    /**
     * Kept as a string; nothing here parses it as a number.
     */
    private String id = "";
    private String uxid = "";
    private String username = "";
    private String password = "";
    private String realname = "";
    private String phone = "";
    /**
     * Starts as a fresh Rights, so the delegating accessors and toJSON work on an operator that
     * was never parsed and never given rights through setRights.
     */
    private Rights rights = new Rights();
    /**
     * The no-argument constructor does not set this, so it stays 0 until it is parsed or set.
     */
    private int timestamp = 0;

    public Operator() {
        // Only the uxid is generated; id, timestamp and every other field keep their defaults.
        uxid = TimeFunc.generateUxid("OP");
    }

    /**
     * If strOperator is not a JSON object, the outer catch swallows the error and all fields keep
     * their defaults, including an empty uxid, because this path generates nothing.
     */
    public Operator(String strOperator) {
        JSONObject operatorJSON;

        try {
            operatorJSON = new JSONObject(strOperator);

            // Each key is read in its own try, so a missing key leaves only that field at its
            // default.
            try {
                this.id = operatorJSON.getString("operator_id");
            } catch (JSONException e) {

            }
            try {
                this.uxid = operatorJSON.getString("operator_uxid");
            } catch (JSONException e) {

            }
            try {
                this.username = operatorJSON.getString("operator_username");
            } catch (JSONException e) {

            }
            try {
                this.password = operatorJSON.getString("operator_password");
            } catch (JSONException e) {

            }
            try {
                this.realname = operatorJSON.getString("operator_realname");
            } catch (JSONException e) {

            }
            try {
                this.phone = operatorJSON.getString("operator_phone");
            } catch (JSONException e) {

            }
            // operator_rights holds the rights as a JSON string rather than a nested object, so it
            // is read with getString and handed to the Rights(String) constructor. The parameter
            // strOperator is reused to hold that string, so after this line it no longer holds the
            // operator text. If the key is missing, rights keeps the empty Rights from the field
            // initializer.
            try {
                strOperator = operatorJSON.getString("operator_rights");
                this.rights = new Rights(strOperator);
            } catch (JSONException e) {
            }

            // This read sits outside any inner try and comes last, so if it throws, the outer
            // catch leaves the timestamp at 0 and everything read before stays set; a field read
            // added after this line would be skipped whenever operator_timestamp is missing.
            this.timestamp = operatorJSON.getInt("operator_timestamp");

        } catch (final JSONException e) {

        }
    }

    // set get
    public void setUsername(String username) {
        // Stores the name lowercased, so "Admin" becomes "admin"; a null argument throws
        // NullPointerException here.
        this.username = username.toLowerCase();
    }

    public String getUsername() {
        // Lowercases again on read because the JSON constructor stores operator_username as given.
        // toJSON writes the stored field, so for "Admin" parsed from JSON, this returns "admin"
        // while toJSON still writes "Admin".
        return this.username.toLowerCase();
    }

    /**
     * This and each following paired accessor down to getRightsChangeDiscount forwards to the
     * same-named method on the current rights object and holds no state of its own; each value is
     * a string whose meaning is set by Rights.
     */
    public void setRightsTransactionSell(String rightsTransactionSell) {
        this.rights.setRightsTransactionSell(rightsTransactionSell);
    }

    public String getRightsTransactionSell() {
        return this.rights.getRightsTransactionSell();
    }

    public void setRightsTransactionBuy(String rightsTransactionBuy) {
        this.rights.setRightsTransactionBuy(rightsTransactionBuy);
    }

    public String getRightsTransactionBuy() {
        return this.rights.getRightsTransactionBuy();
    }

    public void setRightsTransactionRsell(String rightsTransactionRsell) {
        this.rights.setRightsTransactionRsell(rightsTransactionRsell);
    }

    public String getRightsTransactionRsell() {
        return this.rights.getRightsTransactionRsell();
    }

    public void setRightsTransactionRbuy(String rightsTransactionRbuy) {
        this.rights.setRightsTransactionRbuy(rightsTransactionRbuy);
    }

    public String getRightsTransactionRbuy() {
        return this.rights.getRightsTransactionRbuy();
    }

    public void setRightsTransactionExpense(String rightsTransactionExpense) {
        this.rights.setRightsTransactionExpense(rightsTransactionExpense);
    }

    public String getRightsTransactionExpense() {
        return this.rights.getRightsTransactionExpense();
    }

    public void setRightsTransactionIncome(String rightsTransactionIncome) {
        this.rights.setRightsTransactionIncome(rightsTransactionIncome);
    }

    public String getRightsTransactionIncome() {
        return this.rights.getRightsTransactionIncome();
    }

    public void setRightsTransactionReceivable(String rightsTransactionReceivable) {
        this.rights.setRightsTransactionReceivable(rightsTransactionReceivable);
    }

    public String getRightsTransactionReceivable() {
        return this.rights.getRightsTransactionReceivable();
    }

    public void setRightsTransactionDebt(String rightsTransactionDebt) {
        this.rights.setRightsTransactionDebt(rightsTransactionDebt);
    }

    public String getRightsTransactionDebt() {
        return this.rights.getRightsTransactionDebt();
    }

    public void setRightsProducts(String rightsProducts) {
        this.rights.setRightsProducts(rightsProducts);
    }

    public String getRightsProducts() {
        return this.rights.getRightsProducts();
    }

    public void setRightsPrices(String rightsPrices) {
        this.rights.setRightsPrices(rightsPrices);
    }

    public String getRightsPrices() {
        return this.rights.getRightsPrices();
    }

    public void setRightsInventory(String rightsInventory) {
        this.rights.setRightsInventory(rightsInventory);
    }

    public String getRightsInventory() {
        return this.rights.getRightsInventory();
    }

    public void setRightsCustomer(String rightsCustomer) {
        this.rights.setRightsCustomer(rightsCustomer);
    }

    public String getRightsCustomer() {
        return this.rights.getRightsCustomer();
    }

    public void setRightsSupplier(String rightsSupplier) {
        this.rights.setRightsSupplier(rightsSupplier);
    }

    public String getRightsSupplier() {
        return this.rights.getRightsSupplier();
    }

    public void setRightsFinanceSettings(String rightsFinanceSettings) {
        this.rights.setRightsFinanceSettings(rightsFinanceSettings);
    }

    public String getRightsFinanceSettings() {
        return this.rights.getRightsFinanceSettings();
    }

    public void setRightsPendingPayment(String rightsPendingPayment) {
        this.rights.setRightsPendingPayment(rightsPendingPayment);
    }

    public String getRightsPendingPayment() {
        return this.rights.getRightsPendingPayment();
    }

    public void setRightsReportGeneral(String rightsReportGeneral) {
        this.rights.setRightsReportGeneral(rightsReportGeneral);
    }

    public String getRightsReportGeneral() {
        return this.rights.getRightsReportGeneral();
    }

    public void setRightsReportFinancial(String rightsReportFinancial) {
        this.rights.setRightsReportFinancial(rightsReportFinancial);
    }

    public String getRightsReportFinancial() {
        return this.rights.getRightsReportFinancial();
    }

    public void setRightsReportTransaction(String rightsReportTransaction) {
        this.rights.setRightsReportTransaction(rightsReportTransaction);
    }

    public String getRightsReportTransaction() {
        return this.rights.getRightsReportTransaction();
    }

    public void setRightsReportRating(String rightsReportRating) {
        this.rights.setRightsReportRating(rightsReportRating);
    }

    public String getRightsReportRating() {
        return this.rights.getRightsReportRating();
    }

    public void setRightsReportAdditional(String rightsReportAdditional) {
        this.rights.setRightsReportAdditional(rightsReportAdditional);
    }

    public String getRightsReportAdditional() {
        return this.rights.getRightsReportAdditional();
    }

    public void setRightsEdit(String rightsEdit) {
        this.rights.setRightsEdit(rightsEdit);
    }

    public String getRightsEdit() {
        return this.rights.getRightsEdit();
    }

    public void setRightsDelete(String rightsDelete) {
        this.rights.setRightsDelete(rightsDelete);
    }

    public String getRightsDelete() {
        return this.rights.getRightsDelete();
    }

    public void setRightsOpenPriceLevel(String rightsOpenPriceLevel) {
        this.rights.setRightsOpenPriceLevel(rightsOpenPriceLevel);
    }

    public String getRightsOpenPriceLevel() {
        return this.rights.getRightsOpenPriceLevel();
    }

    public void setRightsOpenPriceHistory(String rightsOpenPriceHistory) {
        this.rights.setRightsOpenPriceHistory(rightsOpenPriceHistory);
    }

    public String getRightsOpenPriceHistory() {
        return this.rights.getRightsOpenPriceHistory();
    }

    public void setRightsChangePrice(String rightsChangePrice) {
        this.rights.setRightsChangePrice(rightsChangePrice);
    }

    public String getRightsChangePrice() {
        return this.rights.getRightsChangePrice();
    }

    public void setRightsChangeDate(String rightsChangeDate) {
        this.rights.setRightsChangeDate(rightsChangeDate);
    }

    public String getRightsChangeDate() {
        return this.rights.getRightsChangeDate();
    }

    public void setRightsChangeCashbox(String rightsChangeCashbox) {
        this.rights.setRightsChangeCashbox(rightsChangeCashbox);
    }

    public String getRightsChangeCashbox() {
        return this.rights.getRightsChangeCashbox();
    }

    /**
     * The parameter is spelled differently from the others, but the method forwards the same way.
     */
    public void setRightsChangeDiscount(String rightChangeDiscount) {
        this.rights.setRightsChangeDiscount(rightChangeDiscount);
    }

    public String getRightsChangeDiscount() {
        return this.rights.getRightsChangeDiscount();
    }

    // function
    public JSONObject toJSON() {
        // Builds a new object on each call; if a put throws, the later puts are skipped and the
        // partial object is returned.
        JSONObject operatorJSON = new JSONObject();
        try {
            operatorJSON.put("operator_id", this.id);
            operatorJSON.put("operator_uxid", this.uxid);
            operatorJSON.put("operator_username", this.username);
            // Always writes an empty string, whatever the password field holds. An operator
            // rebuilt from getString output therefore has password "" and needs setPassword if the
            // value is needed.
            operatorJSON.put("operator_password", "");
            operatorJSON.put("operator_realname", this.realname);
            operatorJSON.put("operator_phone", this.phone);
            // This nested string form is the only rights data the parsing constructor reads back.
            operatorJSON.put("operator_rights", this.rights.getString());

            // These flat keys repeat each value already inside operator_rights. The parsing
            // constructor ignores them, so editing only a flat key in the JSON has no effect once
            // it is parsed.
            operatorJSON.put("operator_rights_transaction_sell", this.rights.getRightsTransactionSell());
            operatorJSON.put("operator_rights_transaction_buy", this.rights.getRightsTransactionBuy());
            operatorJSON.put("operator_rights_transaction_rsell", this.rights.getRightsTransactionRsell());
            operatorJSON.put("operator_rights_transaction_rbuy", this.rights.getRightsTransactionRbuy());
            operatorJSON.put("operator_rights_transaction_expense", this.rights.getRightsTransactionExpense());
            operatorJSON.put("operator_rights_transaction_income", this.rights.getRightsTransactionIncome());
            operatorJSON.put("operator_rights_transaction_receivable", this.rights.getRightsTransactionReceivable());
            operatorJSON.put("operator_rights_transaction_debt", this.rights.getRightsTransactionDebt());
            operatorJSON.put("operator_rights_products", this.rights.getRightsProducts());
            operatorJSON.put("operator_rights_prices", this.rights.getRightsPrices());
            operatorJSON.put("operator_rights_inventory", this.rights.getRightsInventory());
            operatorJSON.put("operator_rights_customer", this.rights.getRightsCustomer());
            operatorJSON.put("operator_rights_supplier", this.rights.getRightsSupplier());

            operatorJSON.put("operator_rights_finance_settings", this.rights.getRightsFinanceSettings());
            operatorJSON.put("operator_rights_pending_payment", this.rights.getRightsPendingPayment());
            operatorJSON.put("operator_rights_report_general", this.rights.getRightsReportGeneral());
            operatorJSON.put("operator_rights_report_financial", this.rights.getRightsReportFinancial());
            operatorJSON.put("operator_rights_report_transaction", this.rights.getRightsReportTransaction());
            operatorJSON.put("operator_rights_report_rating", this.rights.getRightsReportRating());
            operatorJSON.put("operator_rights_report_additional", this.rights.getRightsReportAdditional());
            operatorJSON.put("operator_rights_edit", this.rights.getRightsEdit());
            operatorJSON.put("operator_rights_delete", this.rights.getRightsDelete());
            operatorJSON.put("operator_rights_open_price_level", this.rights.getRightsOpenPriceLevel());
            operatorJSON.put("operator_rights_open_price_history", this.rights.getRightsOpenPriceHistory());
            operatorJSON.put("operator_rights_change_price", this.rights.getRightsChangePrice());
            operatorJSON.put("operator_rights_change_date", this.rights.getRightsChangeDate());
            operatorJSON.put("operator_rights_change_cashbox", this.rights.getRightsChangeCashbox());
            operatorJSON.put("operator_rights_change_discount", this.rights.getRightsChangeDiscount());

            // Written as a JSON number, matching the getInt used when parsing.
            operatorJSON.put("operator_timestamp", this.timestamp);
        } catch (final JSONException e) {
        }

        return operatorJSON;
    }

    /**
     * Serializes toJSON output, so it carries the empty password and both forms of the rights.
     */
    public String getString() {
        JSONObject operatorJSON = this.toJSON();
        return operatorJSON.toString();
    }


    // get
    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getRealname() {
        return realname;
    }

    public Rights getRights() {
        // Returns the same instance the field holds, so changes made through it are seen by the
        // delegating accessors and by toJSON.
        return rights;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getUxid() {
        return uxid;
    }

    // set
    public void setId(String id) {
        this.id = id;
    }

    public void setPassword(String password) {
        // Stored as given; toJSON never writes it out.
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    /**
     * Replaces the instance every delegating accessor uses. A null here makes those accessors and
     * toJSON throw NullPointerException, which the JSONException catch in toJSON does not stop.
     */
    public void setRights(Rights rights) {
        this.rights = rights;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
}
