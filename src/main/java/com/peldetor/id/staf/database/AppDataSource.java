package com.peldetor.id.staf.database;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.myutils.AppPreferences;

/**
 * Wraps the app's SQLite database together with values read from AppPreferences. Callers construct
 * it, call open() before any query, and call close() when finished.
 */
public class AppDataSource {

    //SQLite Database
    private AppDataBase appDataBase;
    /**
     * This field stays null until open() assigns it, so no query can run before that.
     */
    private SQLiteDatabase mSQLiteDatabase;

    //context
    Context mContext;

    //login session, loaded in open()
    LoginDetail loginDetail;

    //AppPreferences
    AppPreferences appPreferences;

    //values read from preferences
    String latitude = "0";
    /**
     * These defaults only hold if the constructor's preference reads fail to replace them.
     * Latitude and longitude are kept as strings, and "0" is what they fall back to when no GPS
     * preference has been saved.
     */
    String longitude = "0";
    /**
     * This starting value is also passed as the default to getBoolean, so a missing "swEmptyStock"
     * preference leaves it true.
     */
    boolean swEmptyStockStatus = true;

    /**
     * Preference values are read once here and are not refreshed later. A change made to
     * GPS_LATITUDE, GPS_LONGITUDE or swEmptyStock after construction goes unseen until a new
     * instance is created.
     */
    public AppDataSource(Context context) {
        appDataBase = new AppDataBase(context);
        this.mContext = context;
        appPreferences = new AppPreferences(mContext);
        latitude = appPreferences.getString("GPS_LATITUDE", "0");
        longitude = appPreferences.getString("GPS_LONGITUDE", "0");
        swEmptyStockStatus = appPreferences.getBoolean("swEmptyStock", swEmptyStockStatus);
    }

    /**
     * This may throw SQLException while obtaining the writable database; if it does, loginDetail
     * is not rebuilt. Calling it again replaces loginDetail with a fresh copy built from the
     * current preference value.
     */
    public void open() throws SQLException {
        mSQLiteDatabase = this.appDataBase.getWritableDatabase();
        String loginPrefValue = appPreferences.getString("login_detail", "");
        loginDetail = new LoginDetail(loginPrefValue);
    }

    /**
     * This closes the helper, which also closes the database that open() handed out.
     * mSQLiteDatabase still holds that closed database, so open() must be called again before the
     * next use.
     */
    public void close() {
        appDataBase.close();
    }

    //table transaction
    private String[] transactionColumns = {
            "transaction_id"
            , "transaction_type"
            , "transaction_parent_uxid"
            , "transaction_parent_code"
            , "transaction_uxid"
            , "transaction_code"
            , "transaction_number"
            , "transaction_draft_name"
            , "transaction_worker_type"
            , "transaction_worker_uxid"
            , "transaction_worker_realname"
            , "transaction_customer_uxid"
            , "transaction_customer_code"
            , "transaction_customer_realname"
            , "transaction_customer_phone"
            , "transaction_customer_company"
            , "transaction_customer_email"
            , "transaction_customer_address1"
            , "transaction_customer_address2"
            , "transaction_customer_address3"
            , "transaction_customer_address4"
            , "transaction_customer_address5"
            , "transaction_supplier_uxid"
            , "transaction_supplier_code"
            , "transaction_supplier_realname"
            , "transaction_supplier_phone"
            , "transaction_supplier_company"
            , "transaction_supplier_email"
            , "transaction_supplier_address1"
            , "transaction_supplier_address2"
            , "transaction_supplier_address3"
            , "transaction_supplier_address4"
            , "transaction_supplier_address5"
            , "transaction_shipping_code"
            , "transaction_shipping_realname"
            , "transaction_shipping_phone"
            , "transaction_shipping_company"
            , "transaction_shipping_email"
            , "transaction_shipping_address1"
            , "transaction_shipping_address2"
            , "transaction_shipping_address3"
            , "transaction_shipping_address4"
            , "transaction_shipping_address5"
            , "transaction_shipping_map_latitude"
            , "transaction_shipping_map_longitude"
            , "transaction_shipping_map_address"
            , "transaction_shipping_note"
            , "transaction_shipping_detail"
            , "transaction_shipping_cost"
            , "transaction_shipping_dropship"
            , "transaction_weight"
            , "transaction_value"
            , "transaction_tax_percent"
            , "transaction_tax_value"
            , "transaction_discount_type"
            , "transaction_discount_value"
            , "transaction_discount_price"
            , "transaction_total"
            , "transaction_profit"
            , "transaction_cash_pay"
            , "transaction_cash_change"
            , "transaction_hour"
            , "transaction_day"
            , "transaction_month"
            , "transaction_year"
            , "transaction_timestamp"
            , "transaction_latitude"
            , "transaction_longitude"
            , "transaction_payment_type"
            , "transaction_payment_limit_day"
            , "transaction_payment_expired_timestamp"
            , "transaction_payment_pending"
            , "transaction_payment_return"
            , "transaction_payment_status"
            , "transaction_payment_cashbox_name"
            , "transaction_terms"
            , "transaction_note"
            , "transaction_letter1"
            , "transaction_letter2"
            , "transaction_order_uxid"
            , "transaction_step"
            , "transaction_date_fixed"
            , "transaction_status"
    };

    //table cart
    private String[] cartColumns = {
            "cart_id"
            , "cart_transaction_uxid"
            , "cart_parent_uxid"
            , "cart_group"
            , "cart_tree"
            , "cart_type"
            , "cart_flow"
            , "cart_uxid"
            , "cart_token"
            , "cart_worker_type"
            , "cart_worker_uxid"
            , "cart_worker_realname"
            , "cart_customer_uxid"
            , "cart_customer_realname"
            , "cart_supplier_uxid"
            , "cart_supplier_realname"
            , "cart_product_type"
            , "cart_product_uxid"
            , "cart_product_code"
            , "cart_product_name"
            , "cart_product_unit"
            , "cart_product_weight"
            , "cart_product_base_price"
            , "cart_product_sale_price"
            , "cart_product_discount_type"
            , "cart_product_discount_value"
            , "cart_amount"
            , "cart_weight"
            , "cart_base_value"
            , "cart_sale_value"
            , "cart_discount_type"
            , "cart_discount_value"
            , "cart_discount_price_unit"
            , "cart_discount_price_total"
            , "cart_base_total"
            , "cart_sale_total"
            , "cart_profit"
            , "cart_hour"
            , "cart_day"
            , "cart_month"
            , "cart_year"
            , "cart_timestamp"
            , "cart_latitude"
            , "cart_longitude"
            , "cart_note"
            , "cart_detail"
            , "cart_status"
            , "cart_manual_edit"
    };

    //table category
    private String[] categoryColumns = {
            "category_id"
            , "category_uxid"
            , "category_parent_uxid"
            , "category_type"
            , "category_name"
            , "category_visible_in_online"
            , "category_visible_in_sales"
            , "category_visible_in_purchase"
    };

    //table cashbox
    private String[] cashboxColumns = {
            "cashbox_id"
            , "cashbox_uxid"
            , "cashbox_name"
    };

    //table cashflow
    private String[] cashflowColumns = {
            "cashflow_id"
            , "cashflow_uxid"
            , "cashflow_token"
            , "cashflow_category_name"
            , "cashflow_cashbox_name"
            , "cashflow_type"
            , "cashflow_flow"
            , "cashflow_worker_type"
            , "cashflow_worker_uxid"
            , "cashflow_worker_realname"
            , "cashflow_reference_uxid"
            , "cashflow_payment_uxid"
            , "cashflow_detail"
            , "cashflow_in"
            , "cashflow_out"
            , "cashflow_value"
            , "cashflow_hour"
            , "cashflow_day"
            , "cashflow_month"
            , "cashflow_year"
            , "cashflow_latitude"
            , "cashflow_longitude"
            , "cashflow_timestamp"
    };

    //table payment
    private String[] paymentColumns = {
            "payment_id"
            , "payment_uxid"
            , "payment_token"
            , "payment_type"
            , "payment_parent_uxid"
            , "payment_worker_type"
            , "payment_worker_uxid"
            , "payment_worker_realname"
            , "payment_detail"
            , "payment_value"
            , "payment_timestamp"
    };

    //table debt
    private String[] debtColumns = {
            "debt_id"
            , "debt_uxid"
            , "debt_token"
            , "debt_worker_type"
            , "debt_worker_uxid"
            , "debt_worker_realname"
            , "debt_contact_realname"
            , "debt_contact_phone"
            , "debt_contact_company"
            , "debt_contact_email"
            , "debt_contact_address1"
            , "debt_contact_address2"
            , "debt_contact_address3"
            , "debt_contact_address4"
            , "debt_contact_address5"
            , "debt_detail"
            , "debt_value"
            , "debt_timestamp"
            , "debt_payment_limit_day"
            , "debt_payment_expired_timestamp"
            , "debt_payment_pay"
            , "debt_payment_pending"
            , "debt_payment_status"
    };

    //table receivable
    private String[] receivableColumns = {
            "receivable_id"
            , "receivable_uxid"
            , "receivable_token"
            , "receivable_worker_type"
            , "receivable_worker_uxid"
            , "receivable_worker_realname"
            , "receivable_contact_realname"
            , "receivable_contact_phone"
            , "receivable_contact_company"
            , "receivable_contact_email"
            , "receivable_contact_address1"
            , "receivable_contact_address2"
            , "receivable_contact_address3"
            , "receivable_contact_address4"
            , "receivable_contact_address5"
            , "receivable_detail"
            , "receivable_value"
            , "receivable_timestamp"
            , "receivable_payment_limit_day"
            , "receivable_payment_expired_timestamp"
            , "receivable_payment_pay"
            , "receivable_payment_pending"
            , "receivable_payment_status"
    };

    /**
     * Maps one row to a Transaction purely by position, so the cursor must have been queried with
     * transactionColumns in its exact order. Index 0 is transaction_id and index 82 is
     * transaction_status, giving 83 columns. Inserting, removing or reordering a name in
     * transactionColumns shifts every later index here and silently fills the wrong setters.
     */
    private Transaction cursorToTransaction(Cursor cursor) {
        Transaction transaction = new Transaction();
        transaction.setId(cursor.getString(0));
        transaction.setType(cursor.getString(1));
        transaction.setParentUxid(cursor.getString(2));
        transaction.setParentCode(cursor.getString(3));
        transaction.setUxid(cursor.getString(4));
        transaction.setCode(cursor.getString(5));
        transaction.setNumber(cursor.getString(6));
        transaction.setDraftName(cursor.getString(7));
        transaction.setWorkerType(cursor.getString(8));
        transaction.setWorkerUxid(cursor.getString(9));
        transaction.setWorkerRealname(cursor.getString(10));
        transaction.setCustomerUxid(cursor.getString(11));
        transaction.setCustomerCode(cursor.getString(12));
        transaction.setCustomerRealname(cursor.getString(13));
        transaction.setCustomerPhone(cursor.getString(14));
        transaction.setCustomerCompany(cursor.getString(15));
        transaction.setCustomerEmail(cursor.getString(16));
        transaction.setCustomerAddress1(cursor.getString(17));
        transaction.setCustomerAddress2(cursor.getString(18));
        transaction.setCustomerAddress3(cursor.getString(19));
        transaction.setCustomerAddress4(cursor.getString(20));
        transaction.setCustomerAddress5(cursor.getString(21));
        transaction.setSupplierUxid(cursor.getString(22));
        transaction.setSupplierCode(cursor.getString(23));
        transaction.setSupplierRealname(cursor.getString(24));
        transaction.setSupplierPhone(cursor.getString(25));
        transaction.setSupplierCompany(cursor.getString(26));
        transaction.setSupplierEmail(cursor.getString(27));
        transaction.setSupplierAddress1(cursor.getString(28));
        transaction.setSupplierAddress2(cursor.getString(29));
        transaction.setSupplierAddress3(cursor.getString(30));
        transaction.setSupplierAddress4(cursor.getString(31));
        transaction.setSupplierAddress5(cursor.getString(32));
        transaction.setShippingCode(cursor.getString(33));
        transaction.setShippingRealname(cursor.getString(34));
        transaction.setShippingPhone(cursor.getString(35));
        transaction.setShippingCompany(cursor.getString(36));
        transaction.setShippingEmail(cursor.getString(37));
        transaction.setShippingAddress1(cursor.getString(38));
        transaction.setShippingAddress2(cursor.getString(39));
        transaction.setShippingAddress3(cursor.getString(40));
        transaction.setShippingAddress4(cursor.getString(41));
        transaction.setShippingAddress5(cursor.getString(42));
        transaction.setShippingMapLatitude(cursor.getString(43));
        transaction.setShippingMapLongitude(cursor.getString(44));
        transaction.setShippingMapAddress(cursor.getString(45));
        transaction.setShippingNote(cursor.getString(46));
        transaction.setShippingDetail(cursor.getString(47));
        // Money, weight and percentage columns are read as doubles while text columns use
        // getString. A NULL cell read with getDouble or getInt comes back as 0 rather than
        // failing, so an unset amount looks the same as a zero amount.
        transaction.setShippingCost(cursor.getDouble(48));
        transaction.setShippingDropship(cursor.getString(49));
        transaction.setWeight(cursor.getDouble(50));
        transaction.setValue(cursor.getDouble(51));
        transaction.setTaxPercent(cursor.getDouble(52));
        transaction.setTaxValue(cursor.getDouble(53));
        transaction.setDiscountType(cursor.getString(54));
        transaction.setDiscountValue(cursor.getDouble(55));
        transaction.setDiscountPrice(cursor.getDouble(56));
        transaction.setTotal(cursor.getDouble(57));
        transaction.setProfit(cursor.getDouble(58));
        transaction.setCashPay(cursor.getDouble(59));
        transaction.setCashChange(cursor.getDouble(60));
        transaction.setHour(cursor.getString(61));
        transaction.setDay(cursor.getString(62));
        transaction.setMonth(cursor.getString(63));
        transaction.setYear(cursor.getString(64));
        // The timestamp is read with getInt, so any stored value beyond the 32-bit int range will
        // not come through intact. The same applies to the payment expiry timestamp at index 70.
        transaction.setTimestamp(cursor.getInt(65));
        transaction.setLatitude(cursor.getString(66));
        transaction.setLongitude(cursor.getString(67));
        transaction.setPaymentType(cursor.getString(68));
        transaction.setPaymentLimitDay(cursor.getInt(69));
        transaction.setPaymentExpiredTimestamp(cursor.getInt(70));
        transaction.setPaymentPending(cursor.getDouble(71));
        transaction.setPaymentReturn(cursor.getDouble(72));
        transaction.setPaymentStatus(cursor.getString(73));
        transaction.setPaymentCashboxName(cursor.getString(74));
        transaction.setTerms(cursor.getString(75));
        transaction.setNote(cursor.getString(76));
        transaction.setLetter1(cursor.getString(77));
        transaction.setLetter2(cursor.getString(78));
        transaction.setOrderUxid(cursor.getString(79));
        transaction.setStep(cursor.getString(80));
        transaction.setDateFixed(cursor.getString(81));
        transaction.setStatus(cursor.getString(82));

        //transactions made by the admin show the outlet owner's name
        if (transaction.getWorkerType().equals("ADMIN")) {
            // loginDetail is only assigned in open(), so rows must be mapped after open() has run.
            // It is rebuilt from the "login_detail" preference, which defaults to an empty string
            // when unset.
            transaction.setWorkerRealname(loginDetail.getOtlOwner());
        }

        return transaction;
    }
}
