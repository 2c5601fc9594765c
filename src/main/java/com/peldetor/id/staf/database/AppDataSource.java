package com.peldetor.id.staf.database;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.myutils.AppPreferences;
import android.content.ContentValues;
import com.peldetor.id.staf.model.TransactionCarts;
import com.peldetor.id.staf.model.Cart;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import java.util.LinkedList;
import android.database.sqlite.SQLiteException;
import com.peldetor.id.staf.model.Customer;
import com.peldetor.id.staf.model.Payment;
import com.peldetor.id.staf.model.Supplier;
import android.text.TextUtils;
import com.peldetor.id.staf.model.Discount;
import com.peldetor.id.staf.model.Item;
import com.peldetor.id.staf.model.Product;
import android.database.DatabaseUtils;
import com.peldetor.id.staf.model.Pack;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.Cashflow;
import com.peldetor.id.staf.model.Operator;
import com.peldetor.id.staf.model.Debt;
import com.peldetor.id.staf.model.Receivable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the app's SQLite database together with values read from AppPreferences. Callers construct
 * it, call open() before any query, and call close() when finished.
 */
@SuppressWarnings({"WeakerAccess", "TryFinallyCanBeTryWithResources", "ConstantConditions"})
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

/**
 * Writes Transaction rows to table_transaction through mSQLiteDatabase. Rows are matched by
 * transaction_uxid. mSQLiteDatabase must be open before any save is called.
 */

    /**
     * Upserts one transaction by uxid and returns the refreshed carts. The incoming object is
     * changed in place: its date_fixed or its coordinates are set before it is written. Saving the
     * same uxid twice updates the one row instead of adding a second.
     */
    public TransactionCarts transactionSave(Transaction transaction){
        // The status is compared with equals on the object, so getStatus must never return null
        // here. Only the exact, case-sensitive "OK" counts as saved; any other status falls into
        // the else branch.
        if(transaction.getStatus().equals("OK")) {
            // A saved ("OK") transaction is marked with date_fixed "1". Its own latitude and
            // longitude are left as they came in.
            transaction.setDateFixed("1");
        }else{
            // Any status other than "OK" has its coordinates overwritten with this source's
            // latitude and longitude fields. These start at "0", so a draft is stored with "0","0"
            // unless the fields are changed elsewhere.
            transaction.setLatitude(latitude);
            transaction.setLongitude(longitude);
        }

        // The stored copy is read before anything is written. The status and uxid checks below
        // need the state as it was before this save.
        Transaction transactionInfo = transactionInfoByUxid(
                transaction.getUxid());

        // True when the stored transaction is just now turning to status "OK"
        boolean isJustSave = false;
        // This is computed before the row is written on purpose. After the update the stored
        // status would equal the new one, and a first save would no longer be detected.
        if (!transactionInfo.getStatus().equals(transaction.getStatus())) {
            if (transaction.getStatus().equals("OK")) {
                isJustSave = true;
            }
        }

        // This uxid comparison alone decides between update and insert. When no stored row
        // matches, the object returned by transactionInfoByUxid must carry a different uxid, such
        // as an empty one. It must also be non-null with a non-null status, since line 27 reads
        // its status first.
        if (transactionInfo.getUxid().equals(transaction.getUxid())) {
            // This column list must stay in step with the insert list below, apart from
            // transaction_uxid. A column added to only one branch is lost on the other path.
            ContentValues values = new ContentValues();
            values.put("transaction_type", transaction.getType());
            values.put("transaction_parent_uxid", transaction.getParentUxid());
            values.put("transaction_parent_code", transaction.getParentCode());
            values.put("transaction_code", transaction.getCode());
            values.put("transaction_number", transaction.getNumber());
            values.put("transaction_draft_name", transaction.getDraftName());
            values.put("transaction_worker_type", transaction.getWorkerType());
            values.put("transaction_worker_uxid", transaction.getWorkerUxid());
            values.put("transaction_worker_realname", transaction.getWorkerRealname());
            values.put("transaction_customer_uxid", transaction.getCustomerUxid());
            values.put("transaction_customer_code", transaction.getCustomerCode());
            values.put("transaction_customer_realname", transaction.getCustomerRealname());
            values.put("transaction_customer_phone", transaction.getCustomerPhone());
            values.put("transaction_customer_company", transaction.getCustomerCompany());
            values.put("transaction_customer_email", transaction.getCustomerEmail());
            values.put("transaction_customer_address1", transaction.getCustomerAddress1());
            values.put("transaction_customer_address2", transaction.getCustomerAddress2());
            values.put("transaction_customer_address3", transaction.getCustomerAddress3());
            values.put("transaction_customer_address4", transaction.getCustomerAddress4());
            values.put("transaction_customer_address5", transaction.getCustomerAddress5());
            values.put("transaction_supplier_uxid", transaction.getSupplierUxid());
            values.put("transaction_supplier_code", transaction.getSupplierCode());
            values.put("transaction_supplier_realname", transaction.getSupplierRealname());
            values.put("transaction_supplier_phone", transaction.getSupplierPhone());
            values.put("transaction_supplier_company", transaction.getSupplierCompany());
            values.put("transaction_supplier_email", transaction.getSupplierEmail());
            values.put("transaction_supplier_address1", transaction.getSupplierAddress1());
            values.put("transaction_supplier_address2", transaction.getSupplierAddress2());
            values.put("transaction_supplier_address3", transaction.getSupplierAddress3());
            values.put("transaction_supplier_address4", transaction.getSupplierAddress4());
            values.put("transaction_supplier_address5", transaction.getSupplierAddress5());
            values.put("transaction_shipping_code", transaction.getShippingCode());
            values.put("transaction_shipping_realname", transaction.getShippingRealname());
            values.put("transaction_shipping_phone", transaction.getShippingPhone());
            values.put("transaction_shipping_company", transaction.getShippingCompany());
            values.put("transaction_shipping_email", transaction.getShippingEmail());
            values.put("transaction_shipping_address1", transaction.getShippingAddress1());
            values.put("transaction_shipping_address2", transaction.getShippingAddress2());
            values.put("transaction_shipping_address3", transaction.getShippingAddress3());
            values.put("transaction_shipping_address4", transaction.getShippingAddress4());
            values.put("transaction_shipping_address5", transaction.getShippingAddress5());
            values.put("transaction_shipping_map_latitude", transaction.getShippingMapLatitude());
            values.put("transaction_shipping_map_longitude", transaction.getShippingMapLongitude());
            values.put("transaction_shipping_map_address", transaction.getShippingMapAddress());
            values.put("transaction_shipping_note", transaction.getShippingNote());
            values.put("transaction_shipping_detail", transaction.getShippingDetail());
            values.put("transaction_shipping_cost", transaction.getShippingCost());
            values.put("transaction_shipping_dropship", transaction.getShippingDropship());
            values.put("transaction_weight", transaction.getWeight());
            values.put("transaction_value", transaction.getValue());
            values.put("transaction_tax_percent", transaction.getTaxPercent());
            values.put("transaction_tax_value", transaction.getTaxValue());
            values.put("transaction_discount_type", transaction.getDiscountType());
            values.put("transaction_discount_value", transaction.getDiscountValue());
            // The column is named discount_price but is filled from getDiscountPriceValue. Keep
            // these paired by the getter, not by the column name.
            values.put("transaction_discount_price", transaction.getDiscountPriceValue());
            values.put("transaction_total", transaction.getTotal());
            values.put("transaction_profit", transaction.getProfit());
            values.put("transaction_cash_pay", transaction.getCashPay());
            values.put("transaction_cash_change", transaction.getCashChange());
            values.put("transaction_hour", transaction.getHour());
            values.put("transaction_day", transaction.getDay());
            values.put("transaction_month", transaction.getMonth());
            values.put("transaction_year", transaction.getYear());
            values.put("transaction_timestamp", transaction.getTimestamp());
            values.put("transaction_latitude", transaction.getLatitude());
            values.put("transaction_longitude", transaction.getLongitude());
            values.put("transaction_payment_type", transaction.getPaymentType());
            values.put("transaction_payment_limit_day", transaction.getPaymentLimitDay());
            values.put("transaction_payment_expired_timestamp", transaction.getPaymentExpiredTimestamp());
            values.put("transaction_payment_pending", transaction.getPaymentPending());
            values.put("transaction_payment_return", transaction.getPaymentReturn());
            values.put("transaction_payment_status", transaction.getPaymentStatus());
            values.put("transaction_payment_cashbox_name", transaction.getPaymentCashboxName());
            values.put("transaction_terms", transaction.getTerms());
            values.put("transaction_note", transaction.getNote());
            values.put("transaction_letter1", transaction.getLetter1());
            values.put("transaction_letter2", transaction.getLetter2());
            values.put("transaction_order_uxid", transaction.getOrderUxid());
            values.put("transaction_step", transaction.getStep());
            values.put("transaction_date_fixed", transaction.getDateFixed());
            values.put("transaction_status", transaction.getStatus());
            // The update matches on transaction_uxid, which is not in the value set, so the key
            // column itself is never rewritten. Every other column is overwritten with the
            // incoming values, including nulls, so a partly filled Transaction clears stored
            // fields.
            mSQLiteDatabase.update("table_transaction", values, "transaction_uxid=?", new String[]{transaction.getUxid()});
        } else {
            ContentValues values = new ContentValues();
            // This is the same column list as the update, plus transaction_uxid at line 122. A new
            // row must carry its key, or later saves could not find it by uxid.
            values.put("transaction_type", transaction.getType());
            values.put("transaction_parent_uxid", transaction.getParentUxid());
            values.put("transaction_parent_code", transaction.getParentCode());
            // Without this the inserted row would have no uxid. The next save of the same
            // transaction would then miss it and insert a duplicate.
            values.put("transaction_uxid", transaction.getUxid());
            values.put("transaction_code", transaction.getCode());
            values.put("transaction_number", transaction.getNumber());
            values.put("transaction_draft_name", transaction.getDraftName());
            values.put("transaction_worker_type", transaction.getWorkerType());
            values.put("transaction_worker_uxid", transaction.getWorkerUxid());
            values.put("transaction_worker_realname", transaction.getWorkerRealname());
            values.put("transaction_customer_uxid", transaction.getCustomerUxid());
            values.put("transaction_customer_code", transaction.getCustomerCode());
            values.put("transaction_customer_realname", transaction.getCustomerRealname());
            values.put("transaction_customer_phone", transaction.getCustomerPhone());
            values.put("transaction_customer_company", transaction.getCustomerCompany());
            values.put("transaction_customer_email", transaction.getCustomerEmail());
            values.put("transaction_customer_address1", transaction.getCustomerAddress1());
            values.put("transaction_customer_address2", transaction.getCustomerAddress2());
            values.put("transaction_customer_address3", transaction.getCustomerAddress3());
            values.put("transaction_customer_address4", transaction.getCustomerAddress4());
            values.put("transaction_customer_address5", transaction.getCustomerAddress5());
            values.put("transaction_supplier_uxid", transaction.getSupplierUxid());
            values.put("transaction_supplier_code", transaction.getSupplierCode());
            values.put("transaction_supplier_realname", transaction.getSupplierRealname());
            values.put("transaction_supplier_phone", transaction.getSupplierPhone());
            values.put("transaction_supplier_company", transaction.getSupplierCompany());
            values.put("transaction_supplier_email", transaction.getSupplierEmail());
            values.put("transaction_supplier_address1", transaction.getSupplierAddress1());
            values.put("transaction_supplier_address2", transaction.getSupplierAddress2());
            values.put("transaction_supplier_address3", transaction.getSupplierAddress3());
            values.put("transaction_supplier_address4", transaction.getSupplierAddress4());
            values.put("transaction_supplier_address5", transaction.getSupplierAddress5());
            values.put("transaction_shipping_code", transaction.getShippingCode());
            values.put("transaction_shipping_realname", transaction.getShippingRealname());
            values.put("transaction_shipping_phone", transaction.getShippingPhone());
            values.put("transaction_shipping_company", transaction.getShippingCompany());
            values.put("transaction_shipping_email", transaction.getShippingEmail());
            values.put("transaction_shipping_address1", transaction.getShippingAddress1());
            values.put("transaction_shipping_address2", transaction.getShippingAddress2());
            values.put("transaction_shipping_address3", transaction.getShippingAddress3());
            values.put("transaction_shipping_address4", transaction.getShippingAddress4());
            values.put("transaction_shipping_address5", transaction.getShippingAddress5());
            values.put("transaction_shipping_map_latitude", transaction.getShippingMapLatitude());
            values.put("transaction_shipping_map_longitude", transaction.getShippingMapLongitude());
            values.put("transaction_shipping_map_address", transaction.getShippingMapAddress());
            values.put("transaction_shipping_note", transaction.getShippingNote());
            values.put("transaction_shipping_detail", transaction.getShippingDetail());
            values.put("transaction_shipping_cost", transaction.getShippingCost());
            values.put("transaction_shipping_dropship", transaction.getShippingDropship());
            values.put("transaction_weight", transaction.getWeight());
            values.put("transaction_value", transaction.getValue());
            values.put("transaction_tax_percent", transaction.getTaxPercent());
            values.put("transaction_tax_value", transaction.getTaxValue());
            values.put("transaction_discount_type", transaction.getDiscountType());
            values.put("transaction_discount_value", transaction.getDiscountValue());
            values.put("transaction_discount_price", transaction.getDiscountPriceValue());
            values.put("transaction_total", transaction.getTotal());
            values.put("transaction_profit", transaction.getProfit());
            values.put("transaction_cash_pay", transaction.getCashPay());
            values.put("transaction_cash_change", transaction.getCashChange());
            values.put("transaction_hour", transaction.getHour());
            values.put("transaction_day", transaction.getDay());
            values.put("transaction_month", transaction.getMonth());
            values.put("transaction_year", transaction.getYear());
            values.put("transaction_timestamp", transaction.getTimestamp());
            values.put("transaction_latitude", transaction.getLatitude());
            values.put("transaction_longitude", transaction.getLongitude());
            values.put("transaction_payment_type", transaction.getPaymentType());
            values.put("transaction_payment_limit_day", transaction.getPaymentLimitDay());
            values.put("transaction_payment_expired_timestamp", transaction.getPaymentExpiredTimestamp());
            values.put("transaction_payment_pending", transaction.getPaymentPending());
            values.put("transaction_payment_return", transaction.getPaymentReturn());
            values.put("transaction_payment_status", transaction.getPaymentStatus());
            values.put("transaction_payment_cashbox_name", transaction.getPaymentCashboxName());
            values.put("transaction_terms", transaction.getTerms());
            values.put("transaction_note", transaction.getNote());
            values.put("transaction_letter1", transaction.getLetter1());
            values.put("transaction_letter2", transaction.getLetter2());
            values.put("transaction_order_uxid", transaction.getOrderUxid());
            values.put("transaction_step", transaction.getStep());
            values.put("transaction_date_fixed", transaction.getDateFixed());
            values.put("transaction_status", transaction.getStatus());
            // The nullColumnHack is null. This is harmless here because values always has content,
            // and an empty ContentValues would make SQLite reject the insert.
            mSQLiteDatabase.insert("table_transaction", null, values);
        }

        // The first move to "OK" takes a separate refresh path from ordinary saves. Re-saving an
        // already "OK" transaction uses transactionRefresh, because its stored status already
        // matches.
        if (isJustSave) {
            return transactionSaveRefresh(transaction);
        }

        // This path is taken by drafts, by status changes away from "OK", and by repeated saves of
        // an "OK" transaction.
        return transactionRefresh(transaction);
    }



    /**************************************** TABEL TRANSACTION ****************************************/
    public TransactionCarts transactionSaveRefresh(Transaction transaction) {
        // A status of "OK" pins the date by setting the fixed flag first, so the check below
        // leaves the stored timestamp alone for finished transactions.
        if (transaction.getStatus().equals("OK")) {
            transaction.setDateFixed("1");
        }

        // Unless the date is fixed, every save moves the timestamp to now. The carts copy this
        // timestamp in the loop, so it must be settled before the loop runs.
        if (!transaction.getDateFixed().equals("1")) {
            transaction.setTimestamp(TimeFunc.getTimestamp());
        }

        // A transaction whose uxid is not stored yet is neither recomputed nor written. The method
        // then only reads the carts for that uxid and returns them with the transaction as passed
        // in.
        if (transactionExistsByUxid(transaction.getUxid())) {
            ContentValues contentValues;
            contentValues = new ContentValues();

            // The totals are rebuilt from the carts stored under this uxid, not from any totals
            // the caller set. Every accumulator starts at 0.0, so an empty cart list gives a
            // weight and value of 0.0.
            LinkedList<Cart> cartList = cartListAllByTransactionUxid(transaction.getUxid());
            double total;
            double value = 0.0;
            double profit = 0.0;
            double weight = 0.0;
            double discountPriceValue = 0.0;
            Cart cart;
            for (int i = 0; i < cartList.size(); i++) {
                cart = cartList.get(i);
                weight = StringFunc.diTambah(weight, cart.getWeight());
                // Only SELL and RSELL sum the sale totals and collect profit. Every other type
                // sums base totals and adds no cart profit, so its profit ends up as minus the
                // discount.
                if (transaction.getType().equals("SELL")
                        || transaction.getType().equals("RSELL")) {
                    value = StringFunc.diTambah(value, cart.getSaleTotal());
                    profit = StringFunc.diTambah(profit, cart.getProfit());
                } else {
                    value = StringFunc.diTambah(value, cart.getBaseTotal());
                }
                // Each cart is rewritten with the transaction's uxid, type, parties, date,
                // position, timestamp and status. This keeps cart rows in step with their
                // transaction after any edit to the header.
                cart.setTransactionUxid(transaction.getUxid());
                cart.setType(transaction.getType());
                // The flow follows the cart's newly set type. SELL and RBUY move stock OUT, while
                // RSELL and BUY move it IN. A type outside these four keeps the cart's previous
                // flow and detail.
                if (cart.getType().equals("SELL")) {
                    cart.setFlow("OUT");
                    cart.setDetail("Penjualan");
                } else if (cart.getType().equals("RSELL")) {
                    cart.setFlow("IN");
                    cart.setDetail("Retur Penjualan");
                } else if (cart.getType().equals("BUY")) {
                    cart.setFlow("IN");
                    cart.setDetail("Pembelian");
                } else if (cart.getType().equals("RBUY")) {
                    cart.setFlow("OUT");
                    cart.setDetail("Retur Pembelian");
                }
                cart.setWorkerType(transaction.getWorkerType());
                cart.setWorkerUxid(transaction.getWorkerUxid());
                cart.setWorkerRealname(transaction.getWorkerRealname());
                cart.setCustomerUxid(transaction.getCustomerUxid());
                cart.setCustomerRealname(transaction.getCustomerRealname());
                cart.setSupplierUxid(transaction.getSupplierUxid());
                cart.setSupplierRealname(transaction.getSupplierRealname());
                cart.setDay(transaction.getDay());
                cart.setMonth(transaction.getMonth());
                cart.setYear(transaction.getYear());
                cart.setLatitude(transaction.getLatitude());
                cart.setLongitude(transaction.getLongitude());
                cart.setTimestamp(transaction.getTimestamp());
                cart.setStatus(transaction.getStatus());

                // The second argument is true here and false in transactionRefresh. That flag is
                // the only difference between the two methods.
                cartUpdateFromTransactionRefresh(cart,true);
            }
            // A percentage discount is turned into an amount of the cart value
            if (transaction.getDiscountType().equals("PERCENTAGE")) {
                // A percentage of zero or less gives no discount and leaves discountPriceValue at
                // 0.0. Any other discount type uses the stored discount value directly as an
                // amount.
                if (transaction.getDiscountValue() > 0) {
                    // With a discount value of 10 and a cart value of 200, diBagi gets 10 and
                    // 100.0, and its result goes to diKali together with 200.
                    discountPriceValue = StringFunc.diBagi(transaction.getDiscountValue(), 100.0);
                    discountPriceValue = StringFunc.diKali(discountPriceValue, value);
                }
            } else {
                discountPriceValue = transaction.getDiscountValue();
            }
            // The discount amount is taken off both the profit and the total, so both use the same
            // figure.
            profit = StringFunc.diKurangi(profit, discountPriceValue);
            total = StringFunc.diKurangi(value, discountPriceValue);

            double taxValue = 0.0;
            // The tax is worked out from value, the cart sum, and not from the total after the
            // discount. A tax percent of zero or less adds nothing.
            if (transaction.getTaxPercent() > 0.0) {
                taxValue = StringFunc.diBagi(transaction.getTaxPercent(), 100.0);
                taxValue = StringFunc.diKali(taxValue, value);
            }
            total = StringFunc.diTambah(total, taxValue);
            // Shipping is added only when it is above zero.
            if (transaction.getShippingCost() > 0.0) {
                total = StringFunc.diTambah(total, transaction.getShippingCost());
            }
            // The change is the cash paid minus the final total. It is stored even when the result
            // is negative.
            double cashChange = StringFunc.diKurangi(transaction.getCashPay(), total);

            // These setters have to run before the ContentValues are filled, because the puts
            // below read the computed figures back through the getters.
            transaction.setWeight(weight);
            transaction.setValue(value);
            transaction.setTaxValue(taxValue);
            transaction.setDiscountPrice(discountPriceValue);
            transaction.setTotal(total);
            transaction.setCashChange(cashChange);

            contentValues.put("transaction_type", transaction.getType());
            contentValues.put("transaction_parent_uxid", transaction.getParentUxid());
            contentValues.put("transaction_parent_code", transaction.getParentCode());
            contentValues.put("transaction_code", transaction.getCode());
            contentValues.put("transaction_number", transaction.getNumber());
            contentValues.put("transaction_draft_name", transaction.getDraftName());
            contentValues.put("transaction_worker_type", transaction.getWorkerType());
            contentValues.put("transaction_worker_uxid", transaction.getWorkerUxid());
            contentValues.put("transaction_worker_realname", transaction.getWorkerRealname());
            contentValues.put("transaction_customer_uxid", transaction.getCustomerUxid());
            contentValues.put("transaction_customer_code", transaction.getCustomerCode());
            contentValues.put("transaction_customer_realname", transaction.getCustomerRealname());
            contentValues.put("transaction_customer_phone", transaction.getCustomerPhone());
            contentValues.put("transaction_customer_company", transaction.getCustomerCompany());
            contentValues.put("transaction_customer_email", transaction.getCustomerEmail());
            contentValues.put("transaction_customer_address1", transaction.getCustomerAddress1());
            contentValues.put("transaction_customer_address2", transaction.getCustomerAddress2());
            contentValues.put("transaction_customer_address3", transaction.getCustomerAddress3());
            contentValues.put("transaction_customer_address4", transaction.getCustomerAddress4());
            contentValues.put("transaction_customer_address5", transaction.getCustomerAddress5());
            contentValues.put("transaction_supplier_uxid", transaction.getSupplierUxid());
            contentValues.put("transaction_supplier_code", transaction.getSupplierCode());
            contentValues.put("transaction_supplier_realname", transaction.getSupplierRealname());
            contentValues.put("transaction_supplier_phone", transaction.getSupplierPhone());
            contentValues.put("transaction_supplier_company", transaction.getSupplierCompany());
            contentValues.put("transaction_supplier_email", transaction.getSupplierEmail());
            contentValues.put("transaction_supplier_address1", transaction.getSupplierAddress1());
            contentValues.put("transaction_supplier_address2", transaction.getSupplierAddress2());
            contentValues.put("transaction_supplier_address3", transaction.getSupplierAddress3());
            contentValues.put("transaction_supplier_address4", transaction.getSupplierAddress4());
            contentValues.put("transaction_supplier_address5", transaction.getSupplierAddress5());
            contentValues.put("transaction_shipping_code", transaction.getShippingCode());
            contentValues.put("transaction_shipping_realname", transaction.getShippingRealname());
            contentValues.put("transaction_shipping_phone", transaction.getShippingPhone());
            contentValues.put("transaction_shipping_company", transaction.getShippingCompany());
            contentValues.put("transaction_shipping_email", transaction.getShippingEmail());
            contentValues.put("transaction_shipping_address1", transaction.getShippingAddress1());
            contentValues.put("transaction_shipping_address2", transaction.getShippingAddress2());
            contentValues.put("transaction_shipping_address3", transaction.getShippingAddress3());
            contentValues.put("transaction_shipping_address4", transaction.getShippingAddress4());
            contentValues.put("transaction_shipping_address5", transaction.getShippingAddress5());
            contentValues.put("transaction_shipping_map_latitude", transaction.getShippingMapLatitude());
            contentValues.put("transaction_shipping_map_longitude", transaction.getShippingMapLongitude());
            contentValues.put("transaction_shipping_map_address", transaction.getShippingMapAddress());
            contentValues.put("transaction_shipping_note", transaction.getShippingNote());
            contentValues.put("transaction_shipping_detail", transaction.getShippingDetail());
            contentValues.put("transaction_shipping_cost", transaction.getShippingCost());
            contentValues.put("transaction_shipping_dropship", transaction.getShippingDropship());
            contentValues.put("transaction_weight", transaction.getWeight());
            contentValues.put("transaction_value", transaction.getValue());
            contentValues.put("transaction_tax_percent", transaction.getTaxPercent());
            contentValues.put("transaction_tax_value", transaction.getTaxValue());
            contentValues.put("transaction_discount_type", transaction.getDiscountType());
            contentValues.put("transaction_discount_value", transaction.getDiscountValue());
            contentValues.put("transaction_discount_price", transaction.getDiscountPriceValue());
            contentValues.put("transaction_total", transaction.getTotal());
            // Profit is written from the local variable, because the transaction object holds no
            // computed profit.
            contentValues.put("transaction_profit", profit);
            contentValues.put("transaction_cash_pay", transaction.getCashPay());
            contentValues.put("transaction_cash_change", transaction.getCashChange());
            contentValues.put("transaction_hour", transaction.getHour());
            contentValues.put("transaction_day", transaction.getDay());
            contentValues.put("transaction_month", transaction.getMonth());
            contentValues.put("transaction_year", transaction.getYear());
            contentValues.put("transaction_timestamp", transaction.getTimestamp());
            contentValues.put("transaction_latitude", transaction.getLatitude());
            contentValues.put("transaction_longitude", transaction.getLongitude());
            contentValues.put("transaction_payment_type", transaction.getPaymentType());
            contentValues.put("transaction_payment_limit_day", transaction.getPaymentLimitDay());
            contentValues.put("transaction_payment_expired_timestamp", transaction.getPaymentExpiredTimestamp());
            contentValues.put("transaction_payment_pending", transaction.getPaymentPending());
            contentValues.put("transaction_payment_return", transaction.getPaymentReturn());
            contentValues.put("transaction_payment_status", transaction.getPaymentStatus());
            contentValues.put("transaction_payment_cashbox_name", transaction.getPaymentCashboxName());
            contentValues.put("transaction_terms", transaction.getTerms());
            contentValues.put("transaction_note", transaction.getNote());
            contentValues.put("transaction_letter1", transaction.getLetter1());
            contentValues.put("transaction_letter2", transaction.getLetter2());
            contentValues.put("transaction_order_uxid", transaction.getOrderUxid());
            contentValues.put("transaction_step", transaction.getStep());
            contentValues.put("transaction_status", transaction.getStatus());
            contentValues.put("transaction_date_fixed", transaction.getDateFixed());

            // The row is matched by uxid and overwritten in full with every column listed above.
            mSQLiteDatabase.update("table_transaction", contentValues, "transaction_uxid=?", new String[]{String.valueOf(transaction.getUxid())});
            // The transaction is read back from the database, so the caller gets the stored row
            // rather than the object it passed in.
            transaction = transactionInfoByUxid(transaction.getUxid());
        }

        // The carts are read again after cartUpdateFromTransactionRefresh has run, so the result
        // shows the rewritten cart rows.
        LinkedList<Cart> cartList = cartListAllByTransactionUxid(transaction.getUxid());

        return new TransactionCarts(transaction, cartList);
    }

    /**
     * This follows the same steps as transactionSaveRefresh. The only difference is the false flag
     * given to cartUpdateFromTransactionRefresh. Any change to the totals or cart copying must be
     * made in both methods.
     */
    public TransactionCarts transactionRefresh(Transaction transaction) {
        // As in transactionSaveRefresh, an "OK" status fixes the date before the timestamp check.
        if (transaction.getStatus().equals("OK")) {
            transaction.setDateFixed("1");
        }

        if (!transaction.getDateFixed().equals("1")) {
            transaction.setTimestamp(TimeFunc.getTimestamp());
        }

        if (transactionExistsByUxid(transaction.getUxid())) {
            ContentValues contentValues;
            contentValues = new ContentValues();

            LinkedList<Cart> cartList = cartListAllByTransactionUxid(transaction.getUxid());
            double total;
            double value = 0.0;
            double profit = 0.0;
            double weight = 0.0;
            double discountPriceValue = 0.0;
            Cart cart;
            for (int i = 0; i < cartList.size(); i++) {
                cart = cartList.get(i);
                weight = StringFunc.diTambah(weight, cart.getWeight());
                if (transaction.getType().equals("SELL")
                        || transaction.getType().equals("RSELL")) {
                    value = StringFunc.diTambah(value, cart.getSaleTotal());
                    profit = StringFunc.diTambah(profit, cart.getProfit());
                } else {
                    value = StringFunc.diTambah(value, cart.getBaseTotal());
                }
                cart.setTransactionUxid(transaction.getUxid());
                cart.setType(transaction.getType());
                if (cart.getType().equals("SELL")) {
                    cart.setFlow("OUT");
                    cart.setDetail("Penjualan");
                } else if (cart.getType().equals("RSELL")) {
                    cart.setFlow("IN");
                    cart.setDetail("Retur Penjualan");
                } else if (cart.getType().equals("BUY")) {
                    cart.setFlow("IN");
                    cart.setDetail("Pembelian");
                } else if (cart.getType().equals("RBUY")) {
                    cart.setFlow("OUT");
                    cart.setDetail("Retur Pembelian");
                }
                cart.setWorkerType(transaction.getWorkerType());
                cart.setWorkerUxid(transaction.getWorkerUxid());
                cart.setWorkerRealname(transaction.getWorkerRealname());
                cart.setCustomerUxid(transaction.getCustomerUxid());
                cart.setCustomerRealname(transaction.getCustomerRealname());
                cart.setSupplierUxid(transaction.getSupplierUxid());
                cart.setSupplierRealname(transaction.getSupplierRealname());
                cart.setDay(transaction.getDay());
                cart.setMonth(transaction.getMonth());
                cart.setYear(transaction.getYear());
                cart.setLatitude(transaction.getLatitude());
                cart.setLongitude(transaction.getLongitude());
                cart.setTimestamp(transaction.getTimestamp());
                cart.setStatus(transaction.getStatus());

                // This passes false where transactionSaveRefresh passes true.
                cartUpdateFromTransactionRefresh(cart,false);
            }
            // A percentage discount is turned into an amount of the cart value
            if (transaction.getDiscountType().equals("PERCENTAGE")) {
                // A percentage of zero or less leaves the discount at 0.0.
                if (transaction.getDiscountValue() > 0) {
                    discountPriceValue = StringFunc.diBagi(transaction.getDiscountValue(), 100.0);
                    discountPriceValue = StringFunc.diKali(discountPriceValue, value);
                }
            } else {
                discountPriceValue = transaction.getDiscountValue();
            }
            profit = StringFunc.diKurangi(profit, discountPriceValue);
            total = StringFunc.diKurangi(value, discountPriceValue);

            double taxValue = 0.0;
            // The tax is based on the undiscounted cart value, the same as in
            // transactionSaveRefresh.
            if (transaction.getTaxPercent() > 0.0) {
                taxValue = StringFunc.diBagi(transaction.getTaxPercent(), 100.0);
                taxValue = StringFunc.diKali(taxValue, value);
            }
            total = StringFunc.diTambah(total, taxValue);
            if (transaction.getShippingCost() > 0.0) {
                total = StringFunc.diTambah(total, transaction.getShippingCost());
            }
            double cashChange = StringFunc.diKurangi(transaction.getCashPay(), total);

            transaction.setWeight(weight);
            transaction.setValue(value);
            transaction.setTaxValue(taxValue);
            transaction.setDiscountPrice(discountPriceValue);
            transaction.setTotal(total);
            transaction.setCashChange(cashChange);

            contentValues.put("transaction_type", transaction.getType());
            contentValues.put("transaction_parent_uxid", transaction.getParentUxid());
            contentValues.put("transaction_parent_code", transaction.getParentCode());
            contentValues.put("transaction_code", transaction.getCode());
            contentValues.put("transaction_number", transaction.getNumber());
            contentValues.put("transaction_draft_name", transaction.getDraftName());
            contentValues.put("transaction_worker_type", transaction.getWorkerType());
            contentValues.put("transaction_worker_uxid", transaction.getWorkerUxid());
            contentValues.put("transaction_worker_realname", transaction.getWorkerRealname());
            contentValues.put("transaction_customer_uxid", transaction.getCustomerUxid());
            contentValues.put("transaction_customer_code", transaction.getCustomerCode());
            contentValues.put("transaction_customer_realname", transaction.getCustomerRealname());
            contentValues.put("transaction_customer_phone", transaction.getCustomerPhone());
            contentValues.put("transaction_customer_company", transaction.getCustomerCompany());
            contentValues.put("transaction_customer_email", transaction.getCustomerEmail());
            contentValues.put("transaction_customer_address1", transaction.getCustomerAddress1());
            contentValues.put("transaction_customer_address2", transaction.getCustomerAddress2());
            contentValues.put("transaction_customer_address3", transaction.getCustomerAddress3());
            contentValues.put("transaction_customer_address4", transaction.getCustomerAddress4());
            contentValues.put("transaction_customer_address5", transaction.getCustomerAddress5());
            contentValues.put("transaction_supplier_uxid", transaction.getSupplierUxid());
            contentValues.put("transaction_supplier_code", transaction.getSupplierCode());
            contentValues.put("transaction_supplier_realname", transaction.getSupplierRealname());
            contentValues.put("transaction_supplier_phone", transaction.getSupplierPhone());
            contentValues.put("transaction_supplier_company", transaction.getSupplierCompany());
            contentValues.put("transaction_supplier_email", transaction.getSupplierEmail());
            contentValues.put("transaction_supplier_address1", transaction.getSupplierAddress1());
            contentValues.put("transaction_supplier_address2", transaction.getSupplierAddress2());
            contentValues.put("transaction_supplier_address3", transaction.getSupplierAddress3());
            contentValues.put("transaction_supplier_address4", transaction.getSupplierAddress4());
            contentValues.put("transaction_supplier_address5", transaction.getSupplierAddress5());
            contentValues.put("transaction_shipping_code", transaction.getShippingCode());
            contentValues.put("transaction_shipping_realname", transaction.getShippingRealname());
            contentValues.put("transaction_shipping_phone", transaction.getShippingPhone());
            contentValues.put("transaction_shipping_company", transaction.getShippingCompany());
            contentValues.put("transaction_shipping_email", transaction.getShippingEmail());
            contentValues.put("transaction_shipping_address1", transaction.getShippingAddress1());
            contentValues.put("transaction_shipping_address2", transaction.getShippingAddress2());
            contentValues.put("transaction_shipping_address3", transaction.getShippingAddress3());
            contentValues.put("transaction_shipping_address4", transaction.getShippingAddress4());
            contentValues.put("transaction_shipping_address5", transaction.getShippingAddress5());
            contentValues.put("transaction_shipping_map_latitude", transaction.getShippingMapLatitude());
            contentValues.put("transaction_shipping_map_longitude", transaction.getShippingMapLongitude());
            contentValues.put("transaction_shipping_map_address", transaction.getShippingMapAddress());
            contentValues.put("transaction_shipping_note", transaction.getShippingNote());
            contentValues.put("transaction_shipping_detail", transaction.getShippingDetail());
            contentValues.put("transaction_shipping_cost", transaction.getShippingCost());
            contentValues.put("transaction_shipping_dropship", transaction.getShippingDropship());
            contentValues.put("transaction_weight", transaction.getWeight());
            contentValues.put("transaction_value", transaction.getValue());
            contentValues.put("transaction_tax_percent", transaction.getTaxPercent());
            contentValues.put("transaction_tax_value", transaction.getTaxValue());
            contentValues.put("transaction_discount_type", transaction.getDiscountType());
            contentValues.put("transaction_discount_value", transaction.getDiscountValue());
            contentValues.put("transaction_discount_price", transaction.getDiscountPriceValue());
            contentValues.put("transaction_total", transaction.getTotal());
            contentValues.put("transaction_profit", profit);
            contentValues.put("transaction_cash_pay", transaction.getCashPay());
            contentValues.put("transaction_cash_change", transaction.getCashChange());
            contentValues.put("transaction_hour", transaction.getHour());
            contentValues.put("transaction_day", transaction.getDay());
            contentValues.put("transaction_month", transaction.getMonth());
            contentValues.put("transaction_year", transaction.getYear());
            contentValues.put("transaction_timestamp", transaction.getTimestamp());
            contentValues.put("transaction_latitude", transaction.getLatitude());
            contentValues.put("transaction_longitude", transaction.getLongitude());
            contentValues.put("transaction_payment_type", transaction.getPaymentType());
            contentValues.put("transaction_payment_limit_day", transaction.getPaymentLimitDay());
            contentValues.put("transaction_payment_expired_timestamp", transaction.getPaymentExpiredTimestamp());
            contentValues.put("transaction_payment_pending", transaction.getPaymentPending());
            contentValues.put("transaction_payment_return", transaction.getPaymentReturn());
            contentValues.put("transaction_payment_status", transaction.getPaymentStatus());
            contentValues.put("transaction_payment_cashbox_name", transaction.getPaymentCashboxName());
            contentValues.put("transaction_terms", transaction.getTerms());
            contentValues.put("transaction_note", transaction.getNote());
            contentValues.put("transaction_letter1", transaction.getLetter1());
            contentValues.put("transaction_letter2", transaction.getLetter2());
            contentValues.put("transaction_order_uxid", transaction.getOrderUxid());
            contentValues.put("transaction_step", transaction.getStep());
            contentValues.put("transaction_status", transaction.getStatus());
            contentValues.put("transaction_date_fixed", transaction.getDateFixed());

            // The row is matched by uxid. If no row exists this code is never reached, because of
            // the existence check above.
            mSQLiteDatabase.update("table_transaction", contentValues, "transaction_uxid=?", new String[]{String.valueOf(transaction.getUxid())});
            transaction = transactionInfoByUxid(transaction.getUxid());
        }

        LinkedList<Cart> cartList = cartListAllByTransactionUxid(transaction.getUxid());

        return new TransactionCarts(transaction, cartList);
    }

    /**
     * This renames the worker on every transaction row carrying that worker uxid. Cart rows are
     * not touched here, so their copied names stay as they were until the next refresh of their
     * transaction.
     */
    public void transactionUpdateWorkerRealname(String worker_uxid, String worker_realname) {
        ContentValues values = new ContentValues();
        values.put("transaction_worker_realname", worker_realname);

        mSQLiteDatabase.update("table_transaction", values, "transaction_worker_uxid=?", new String[]{String.valueOf(worker_uxid)});
    }

    /**
     * Copies the customer's current details into every transaction row that carries this
     * customer's uxid, so that stored transactions show the updated name, contact and address.
     * Rows for other customers are left unchanged. If no row matches, nothing happens.
     */
    public void transactionUpdateByCustomer(Customer customer)
    {
        ContentValues values = new ContentValues();
        values.put("transaction_customer_realname", customer.getRealname());
        values.put("transaction_customer_code", customer.getCode());
        values.put("transaction_customer_phone", customer.getPhone());
        values.put("transaction_customer_company", customer.getCompany());
        values.put("transaction_customer_email", customer.getEmail());
        values.put("transaction_customer_address1", customer.getAddress1());
        values.put("transaction_customer_address2", customer.getAddress2());
        values.put("transaction_customer_address3", customer.getAddress3());
        values.put("transaction_customer_address4", customer.getAddress4());
        values.put("transaction_customer_address5", customer.getAddress5());
        mSQLiteDatabase.update("table_transaction", values, "transaction_customer_uxid=?", new String[] { String.valueOf(customer.getUxid()) });
    }

    /**
     * This is the supplier counterpart of transactionUpdateByCustomer. It rewrites the supplier
     * details stored in every transaction row with this supplier's uxid.
     */
    public void transactionUpdateBySupplier(Supplier supplier)
    {
        ContentValues values = new ContentValues();
        values.put("transaction_supplier_realname", supplier.getRealname());
        values.put("transaction_supplier_code", supplier.getCode());
        values.put("transaction_supplier_phone", supplier.getPhone());
        values.put("transaction_supplier_company", supplier.getCompany());
        values.put("transaction_supplier_email", supplier.getEmail());
        values.put("transaction_supplier_address1", supplier.getAddress1());
        values.put("transaction_supplier_address2", supplier.getAddress2());
        values.put("transaction_supplier_address3", supplier.getAddress3());
        values.put("transaction_supplier_address4", supplier.getAddress4());
        values.put("transaction_supplier_address5", supplier.getAddress5());
        mSQLiteDatabase.update("table_transaction", values, "transaction_supplier_uxid=?", new String[] { String.valueOf(supplier.getUxid()) });
    }

    // Transaction Exists
    public boolean transactionExistsByUxid(String uxid)
    {
        // With LIMIT 1 the count is always 0 or 1, so the check stops after the first match.
        String sql = "SELECT * FROM table_transaction WHERE transaction_uxid=? LIMIT 1";
        // Passing a null uxid to String.valueOf gives the text "null", so a null argument matches
        // only a row whose uxid is that literal text.
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(uxid) });
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    // Get Transaction
    public Transaction transactionInfoByUxid(String uxid)
    {
        Transaction transaction = new Transaction();
        String sql = "SELECT * FROM table_transaction WHERE transaction_uxid=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(uxid) });

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            transaction = cursorToTransaction(cursor);
        }

        cursor.close();
        return transaction;
    }

    // Delete Transaction
    public void transactionDeleteByUxid(String uxid)
    {
        // The transaction row is deleted first, but its carts and payments are still looked up by
        // the same uxid afterwards, so the later steps do not depend on the parent row still
        // existing.
        String where = "transaction_uxid=?";
        mSQLiteDatabase.delete("table_transaction", where, new String[] { String.valueOf(uxid) });

        // The carts are read before they are deleted. This list is the only record left of which
        // stock movements must be reversed.
        LinkedList<Cart> carts = cartListAllAndPackByTransactionUxid(uxid);
        cartDeleteByTransactionUxid(uxid);

        for (int i=0; i<carts.size(); i++)
        {
            Cart cart = carts.get(i);

            // Only carts with status "OK" are reversed. Other carts are assumed never to have
            // changed stock.
            if (cart.getStatus().equals("OK"))
            {
                // A separate MasterDataSource is opened and closed for each cart, using mContext.
                // The whole delete therefore needs mContext to be set, not just the database
                // handle.
                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                masterDataSource.open();

                // The stock is reversed by passing the opposite flow. An "IN" cart is undone as
                // "OUT" and an "OUT" cart as "IN". A flow other than these two leaves stock
                // untouched.
                if (cart.getFlow().equals("IN")) { masterDataSource.productUpdateStockDelete(cart.getProductUxid(), cart.getAmount(), "OUT"); }
                if (cart.getFlow().equals("OUT")) { masterDataSource.productUpdateStockDelete(cart.getProductUxid(), cart.getAmount(), "IN"); }

                masterDataSource.close();
            }
        }

        // The payments are read before they are deleted, because their uxids are needed to remove
        // the cashflow rows linked to each payment.
        LinkedList<Payment> payments = paymentListAllByParentUxid(uxid);
        paymentDeleteByParentUxid(uxid);
        // Two kinds of cashflow rows are removed. This call removes those that reference the
        // transaction itself. The loop below removes those tied to each of its payments.
        cashflowDeleteByReferenceUxid(uxid);

        for (int i=0; i<payments.size(); i++) { Payment payment = payments.get(i); cashflowDeleteByPaymentUxid(payment.getUxid()); }
    }

    // Get Transaction(s)
    public LinkedList<Transaction> transactionDraftListPart(String worker_uxid, String type, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_worker_uxid=? AND transaction_type=? AND transaction_status='DRAFT'";
            String[] args = { String.valueOf(worker_uxid), String.valueOf(type) };
            String order = "transaction_id DESC";
            // This uses SQLite's "LIMIT skip,count" form. An offset of 60 gives "60,30", which
            // skips 60 rows and returns rows 61 to 90. The offset counts rows, not pages, so
            // callers advance it by 30.
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Searches the same DRAFT page set as transactionDraftSearchPart's list variant, but also
     * matches the keyword against the draft name, the number or the uxid.
     */
    public LinkedList<Transaction> transactionDraftSearchPart(String worker_uxid, String type, String keyword, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_worker_uxid=? AND transaction_type=? AND transaction_status='DRAFT' AND (transaction_draft_name LIKE ? OR transaction_number LIKE ? OR transaction_uxid LIKE ?)";
            // The keyword is wrapped in % on both sides, so it matches anywhere in the field. An
            // empty keyword matches every non-null value. The characters % and _ inside the
            // keyword act as wildcards. SQLite's LIKE ignores case only for ASCII letters.
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(worker_uxid), String.valueOf(type), like, like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns one page of OK transactions of the given type for all workers. Unlike the draft
     * list, there is no worker filter here.
     */
    public LinkedList<Transaction> transactionOkByAllListPart(String type, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Searches OK transactions by uxid or number only. The draft name is not searched here, unlike
     * the draft search.
     */
    public LinkedList<Transaction> transactionOkByAllSearchPart(String type, String keyword, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns one page of OK transactions of the given type for a single worker.
     */
    public LinkedList<Transaction> transactionOkByWorkerListPart(String worker_uxid, String type, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_worker_uxid=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(worker_uxid), String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    public LinkedList<Transaction> transactionOkByWorkerSearchPart(String worker_uxid, String type, String keyword, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_worker_uxid=? AND transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(worker_uxid), String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns one page of OK transactions of the given type for a single customer, matched by the
     * customer uxid stored on the row.
     */
    public LinkedList<Transaction> transactionOkByCustomerListPart(String customer_uxid, String type, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_customer_uxid=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(customer_uxid), String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    public LinkedList<Transaction> transactionOkByCustomerSearchPart(String customer_uxid, String type, String keyword, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_customer_uxid=? AND transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(customer_uxid), String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns one page of OK transactions of the given type for a single supplier, matched by the
     * supplier uxid stored on the row.
     */
    public LinkedList<Transaction> transactionOkBySupplierListPart(String supplier_uxid, String type, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_supplier_uxid=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(supplier_uxid), String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    public LinkedList<Transaction> transactionOkBySupplierSearchPart(String supplier_uxid, String type, String keyword, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_supplier_uxid=? AND transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(supplier_uxid), String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Uses the same filter and order as transactionOkByAllListPart. It is kept separate so that
     * the return screen can be served by its own entry point.
     */
    public LinkedList<Transaction> transactionOkForReturnListPart(String type, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    public LinkedList<Transaction> transactionOkForReturnSearchPart(String type, String keyword, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns every OK transaction of the given type for one calendar day, with no paging. The
     * result can be as large as that day's volume.
     */
    public LinkedList<Transaction> transactionOkListAllDayMonthYear(String type, String day, String month, String year)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            // Day, month and year are compared as text against their own columns. The caller's
            // strings must match the stored format exactly; for example "5" will not match "05".
            String where = "transaction_day=? AND transaction_month=? AND transaction_year=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(day), String.valueOf(month), String.valueOf(year), String.valueOf(type) };
            String order = "transaction_id DESC";
            // A null limit means no LIMIT clause, so all matching rows are returned.
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, null);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * This is the paged version of transactionOkListAllDayMonthYear, returning 30 rows starting at
     * the given offset.
     */
    public LinkedList<Transaction> transactionOkListPartDayMonthYear(String type, String day, String month, String year, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_day=? AND transaction_month=? AND transaction_year=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(day), String.valueOf(month), String.valueOf(year), String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Pages through one day's OK transactions whose uxid or number contains the keyword.
     */
    public LinkedList<Transaction> transactionOkSearchPartDayMonthYear(String type, String keyword, String day, String month, String year, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_day=? AND transaction_month=? AND transaction_year=? AND transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            // The order of the arguments must follow the placeholders: day, month, year, type,
            // then the two LIKE patterns.
            String[] args = { String.valueOf(day), String.valueOf(month), String.valueOf(year), String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns every OK transaction of the given type for one month of one year, with no paging.
     */
    public LinkedList<Transaction> transactionOkListAllMonthYear(String type, String month, String year)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_month=? AND transaction_year=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(month), String.valueOf(year), String.valueOf(type) };
            String order = "transaction_id DESC";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, null);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * This is the paged version of transactionOkListAllMonthYear.
     */
    public LinkedList<Transaction> transactionOkListPartMonthYear(String type, String month, String year, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_month=? AND transaction_year=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(month), String.valueOf(year), String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Pages through one month's OK transactions whose uxid or number contains the keyword.
     */
    public LinkedList<Transaction> transactionOkSearchPartMonthYear(String type, String keyword, String month, String year, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_month=? AND transaction_year=? AND transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(month), String.valueOf(year), String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns one page of OK transactions of the given type for a whole year. No unpaged version
     * exists for the year range.
     */
    public LinkedList<Transaction> transactionOkListPartYear(String type, String year, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_year=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(year), String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Pages through one year's OK transactions whose uxid or number contains the keyword.
     */
    public LinkedList<Transaction> transactionOkSearchPartYear(String type, String keyword, String year, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_year=? AND transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(year), String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }
    /**
     * Appended to the offset to form SQLite's "offset,count" LIMIT form, so each page is at most
     * 30 rows. With offset 60 the limit is "60,30", which skips 60 rows and returns rows 61 to 90.
     */
    private static final String LIMIT_30 = ",30";
    private static final String TABLE_T="table_transaction";
    // Column list for per-hour chart rows; amount columns are summed per group
    private static final String COLS_T="transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name," +
            "transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname," +
            "transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5," +
            "transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5," +
            "transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship," +
            "SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude," +
            "transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status";
    private static final String ORDER_ID_DESC="transaction_id DESC";
    private static final String ORDER_UXID_DESC="transaction_uxid DESC";

    /**
     * Returns one page of OK sales whose payment type is PENDING, newest id first. Pass multiples
     * of 30 as the offset to step through the pages. An offset past the end gives an empty list.
     */
    public LinkedList<Transaction> transactionPendingPaymentSalesListPart(int offset) {
        LinkedList<Transaction> list = new LinkedList<>();
        try {
            // Sorting by id keeps the paging stable. Without an ORDER BY, the rows skipped by the
            // offset could differ from one call to the next.
            Cursor cursor = mSQLiteDatabase.query(TABLE_T, transactionColumns, "transaction_payment_type='PENDING' AND transaction_type='SELL' AND transaction_status=\'OK\'", null, null, null, ORDER_ID_DESC, String.valueOf(offset) + LIMIT_30);
            // The size check and moveToFirst both guard the do-while, which reads the current row
            // before it advances and would fail on an empty cursor.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToTransaction(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            // A failed query is only logged. The caller then receives whatever rows were added
            // before the failure, possibly none, and cannot tell this apart from an empty result.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Search variant of the sales page. The keyword matches anywhere inside transaction_uxid or
     * transaction_number. Results are ordered by uxid rather than id, so paging follows uxid
     * order.
     */
    public LinkedList<Transaction> transactionPendingPaymentSalesSearchPart(String keyword, int offset) {
        LinkedList<Transaction> list = new LinkedList<>();
        try {
            // The keyword is wrapped in % so it matches a substring. Any % or _ the user types
            // also acts as a LIKE wildcard. A null keyword is concatenated as the text "null", so
            // it searches for that word.
            Cursor cursor = mSQLiteDatabase.query(TABLE_T, transactionColumns, "transaction_payment_type='PENDING' AND transaction_type='SELL' AND transaction_status=\'OK\' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)", new String[]{"%" + keyword + "%", "%" + keyword + "%"}, null, null, ORDER_UXID_DESC, String.valueOf(offset) + LIMIT_30);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToTransaction(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * One page of pending OK sales for a single customer, ordered by id descending.
     */
    public LinkedList<Transaction> transactionPendingPaymentSalesByCustomerListPart(String customerUxid, int offset) {
        LinkedList<Transaction> list = new LinkedList<>();
        try {
            // The customer id is passed as a bound argument rather than spliced into the SQL text,
            // so quotes in the id cannot break the statement.
            Cursor cursor = mSQLiteDatabase.query(TABLE_T, transactionColumns, "transaction_customer_uxid=? AND transaction_payment_type='PENDING' AND transaction_type='SELL' AND transaction_status=\'OK\'", new String[]{String.valueOf(customerUxid)}, null, null, ORDER_ID_DESC, String.valueOf(offset) + LIMIT_30);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToTransaction(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Customer-scoped search. The customer id binds to the first ?, and the keyword binds to both
     * LIKE placeholders in order. Keep the argument array in the same order as the placeholders.
     */
    public LinkedList<Transaction> transactionPendingPaymentSalesByCustomerSearchPart(String customerUxid, String keyword, int offset) {
        LinkedList<Transaction> list = new LinkedList<>();
        try {
            Cursor cursor = mSQLiteDatabase.query(TABLE_T, transactionColumns, "transaction_customer_uxid=? AND transaction_payment_type='PENDING' AND transaction_type='SELL' AND transaction_status=\'OK\' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)", new String[]{String.valueOf(customerUxid), "%" + keyword + "%", "%" + keyword + "%"}, null, null, ORDER_UXID_DESC, String.valueOf(offset) + LIMIT_30);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToTransaction(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sums the pending amount of every unpaid, OK sale into one figure. Grouping by
     * transaction_type, with the WHERE fixing it to SELL, leaves at most one result row.
     */
    public double transactionPendingPaymentSalesTotalByAll() {
        Transaction transaction = new Transaction();
        try {
            // Only the SUM columns hold totals. Every other column is a bare column under GROUP
            // BY, so SQLite fills it from one row of the group, and none of those values should be
            // read as describing the whole group.
            Cursor cursor = mSQLiteDatabase.rawQuery("SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,SUM(transaction_payment_pending) AS transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='SELL' AND transaction_status=\'OK\' AND transaction_payment_status='UNPAID' GROUP BY transaction_type ORDER BY transaction_id DESC", null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Each pass overwrites the previous result, so with more than one row only
                        // the last is kept. The GROUP BY keeps this to a single row.
                        transaction = cursorToTransaction(cursor);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // When nothing matches, or the query throws, this reads the pending amount of the freshly
        // constructed Transaction from above rather than a value from the database.
        return transaction.getPaymentPending();
    }

    /**
     * Per-customer version of the sales total. Grouping by transaction_customer_uxid, with the
     * WHERE fixing it to one customer, yields at most one row.
     */
    public double transactionPendingPaymentSalesTotalByCustomerUxid(String customerUxid) {
        Transaction transaction = new Transaction();
        try {
            // A null customerUxid goes through String.valueOf(Object) and becomes the text "null",
            // so it is bound as that literal string and matches only a customer stored with that
            // id.
            Cursor cursor = mSQLiteDatabase.rawQuery("SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,SUM(transaction_payment_pending) AS transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='SELL' AND transaction_customer_uxid=? AND transaction_status=\'OK\' AND transaction_payment_status='UNPAID' GROUP BY transaction_customer_uxid ORDER BY transaction_id DESC", new String[]{String.valueOf(customerUxid)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        transaction = cursorToTransaction(cursor);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return transaction.getPaymentPending();
    }

    /**
     * Purchase counterpart of the sales page. It selects OK BUY rows whose payment type is
     * PENDING, newest id first, 30 rows at a time.
     */
    public LinkedList<Transaction> transactionPendingPaymentPurchaseListPart(int offset) {
        LinkedList<Transaction> list = new LinkedList<>();
        try {
            Cursor cursor = mSQLiteDatabase.query(TABLE_T, transactionColumns, "transaction_payment_type='PENDING' AND transaction_type='BUY' AND transaction_status=\'OK\'", null, null, null, ORDER_ID_DESC, String.valueOf(offset) + LIMIT_30);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToTransaction(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Searches pending purchases by a substring of uxid or number. As with sales search, paging
     * follows uxid order, and % or _ in the keyword act as wildcards.
     */
    public LinkedList<Transaction> transactionPendingPaymentPurchaseSearchPart(String keyword, int offset) {
        LinkedList<Transaction> list = new LinkedList<>();
        try {
            Cursor cursor = mSQLiteDatabase.query(TABLE_T, transactionColumns, "transaction_payment_type='PENDING' AND transaction_type='BUY' AND transaction_status=\'OK\' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)", new String[]{"%" + keyword + "%", "%" + keyword + "%"}, null, null, ORDER_UXID_DESC, String.valueOf(offset) + LIMIT_30);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToTransaction(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * One page of pending OK purchases for a single supplier, ordered by id descending.
     */
    public LinkedList<Transaction> transactionPendingPaymentPurchaseBySupplierListPart(String supplierUxid, int offset) {
        LinkedList<Transaction> list = new LinkedList<>();
        try {
            Cursor cursor = mSQLiteDatabase.query(TABLE_T, transactionColumns, "transaction_supplier_uxid=? AND transaction_payment_type='PENDING' AND transaction_type='BUY' AND transaction_status=\'OK\'", new String[]{String.valueOf(supplierUxid)}, null, null, ORDER_ID_DESC, String.valueOf(offset) + LIMIT_30);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToTransaction(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Supplier-scoped search. The argument order is supplier id first, then the keyword twice for
     * the two LIKE clauses.
     */
    public LinkedList<Transaction> transactionPendingPaymentPurchaseBySupplierSearchPart(String supplierUxid, String keyword, int offset) {
        LinkedList<Transaction> list = new LinkedList<>();
        try {
            Cursor cursor = mSQLiteDatabase.query(TABLE_T, transactionColumns, "transaction_supplier_uxid=? AND transaction_payment_type='PENDING' AND transaction_type='BUY' AND transaction_status=\'OK\' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)", new String[]{String.valueOf(supplierUxid), "%" + keyword + "%", "%" + keyword + "%"}, null, null, ORDER_UXID_DESC, String.valueOf(offset) + LIMIT_30);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToTransaction(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Purchase counterpart of the sales total. It sums the pending amount over unpaid, OK BUY rows
     * into a single grouped row.
     */
    public double transactionPendingPaymentPurchaseTotalByAll() {
        Transaction transaction = new Transaction();
        try {
            Cursor cursor = mSQLiteDatabase.rawQuery("SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,SUM(transaction_payment_pending) AS transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='BUY' AND transaction_status=\'OK\' AND transaction_payment_status='UNPAID' GROUP BY transaction_type ORDER BY transaction_id DESC", null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        transaction = cursorToTransaction(cursor);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return transaction.getPaymentPending();
    }

    /**
     * Per-supplier purchase total. Grouping by transaction_supplier_uxid under a fixed supplier
     * yields at most one row. A null id is bound as the text "null".
     */
    public double transactionPendingPaymentPurchaseTotalBySupplierUxid(String supplierUxid) {
        Transaction transaction = new Transaction();
        try {
            Cursor cursor = mSQLiteDatabase.rawQuery("SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,SUM(transaction_payment_pending) AS transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='BUY' AND transaction_supplier_uxid=? AND transaction_status=\'OK\' AND transaction_payment_status='UNPAID' GROUP BY transaction_supplier_uxid ORDER BY transaction_id DESC", new String[]{String.valueOf(supplierUxid)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        transaction = cursorToTransaction(cursor);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return transaction.getPaymentPending();
    }

    /**
     * Builds chart rows for one day of sales, one row per hour. Hours with no OK sale produce no
     * row, so the list can hold fewer than 24 entries, or none.
     */
    public LinkedList<Transaction> transactionChartReportSellDayMonthYear(String day, String month, String year) {
        LinkedList<Transaction> list = new LinkedList<>();
        try {
            // The day, month and year are compared as bound strings, so they must match the stored
            // text exactly. If the stored value is "05", then "5" will not match it. COLS_T sums
            // the weight, value, tax, total and profit columns within each hour. The other columns
            // come from one row of that hour.
            Cursor cursor = mSQLiteDatabase.rawQuery("SELECT " + COLS_T + " FROM " + TABLE_T + " WHERE transaction_type='SELL' AND transaction_status=\'OK\' AND transaction_day=? AND transaction_month=? AND transaction_year=? GROUP BY transaction_hour ORDER BY transaction_hour ASC", new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // The rows arrive in ascending hour order from the ORDER BY, and the list
                        // keeps that order for charting.
                        list.add(cursorToTransaction(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds the daily sales summary for one calendar date. Only rows with type 'SELL' and status
     * 'OK' count. The result is never null: it is empty when nothing matches or when SQLite raises
     * an error.
     */
    public LinkedList<Transaction> transactionReportSellDayMonthYear(String day, String month, String year){
        LinkedList<Transaction> report = new LinkedList<Transaction>();
        try{
            // The five SUM columns are aliased back to their own column names, so
            // cursorToTransaction reads totals under the same names as for a single transaction.
            // Any column not wrapped in SUM takes its value from one row of the group, not from a
            // combined value.
            String query = "SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status"
                    + " FROM table_transaction"
                    + " WHERE transaction_type='SELL' AND transaction_status='OK'"
                    + " AND transaction_day=? AND transaction_month=? AND transaction_year=?"
                    + " GROUP BY transaction_day ORDER BY transaction_day ASC";
            // mSQLiteDatabase must already be open. A null field throws NullPointerException,
            // which the SQLiteException handler does not catch. String.valueOf turns a null
            // argument into the text "null", which then matches no normal date value.
            Cursor cursor = mSQLiteDatabase.rawQuery(query,new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year)});
            // The count check and the moveToFirst check both guard the do-while loop, which would
            // otherwise read a row before testing for one.
            if(cursor.getCount()>0) {
                if (cursor.moveToFirst()) {
                    do {
                        Transaction mTransaction = cursorToTransaction(cursor);
                        report.add(mTransaction);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e){
            // The error is only logged. The caller gets the rows added so far, which is usually
            // none, and cannot tell that from an empty day.
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Builds the sales summary for one month, with one entry per day that has at least one
     * 'SELL'/'OK' transaction. Days with no sales produce no entry, so the list can be shorter
     * than the month.
     */
    public LinkedList<Transaction> transactionReportSellMonthYear(String month, String year){
        LinkedList<Transaction> report = new LinkedList<Transaction>();
        try{
            // The sums are taken per day. For example, three sales of 10, 20 and 5 on day 4 give
            // one entry with transaction_total 35.
            String query = "SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status"
                    + " FROM table_transaction"
                    + " WHERE transaction_type='SELL' AND transaction_status='OK'"
                    + " AND transaction_month=? AND transaction_year=?"
                    + " GROUP BY transaction_day ORDER BY transaction_day ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query,new String[]{String.valueOf(month), String.valueOf(year)});
            // Same guard as the daily report: no rows means an empty list.
            if(cursor.getCount()>0) {
                if (cursor.moveToFirst()) {
                    do {
                        Transaction mTransaction = cursorToTransaction(cursor);
                        report.add(mTransaction);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e){
            // Same handling as the daily report: the error is logged and the partial or empty list
            // is returned.
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Builds the sales summary between two timestamps. Both bounds are exclusive: start 100 and
     * end 200 include timestamps 101 to 199, but not 100 or 200.
     */
    public LinkedList<Transaction> transactionReportSellPeriod(int timestampStart, int timestampEnd){
        LinkedList<Transaction> report = new LinkedList<Transaction>();
        try{
            String query = "SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status"
                    + " FROM table_transaction"
                    + " WHERE transaction_type='SELL' AND transaction_status='OK'"
                    + " AND transaction_timestamp>'"+timestampStart+"' AND transaction_timestamp<'"+timestampEnd+"'"
                    + " GROUP BY transaction_day ORDER BY transaction_day ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query,null);
            // Same empty-result guard as the other reports.
            if(cursor.getCount()>0) {
                if (cursor.moveToFirst()) {
                    do {
                        Transaction mTransaction = cursorToTransaction(cursor);
                        report.add(mTransaction);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e){
            // Same handling as the other reports: the error is logged and the list built so far is
            // returned.
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Builds the yearly sales summary, with one entry per month that has 'SELL'/'OK' transactions.
     * That gives at most twelve entries, and months without sales are left out.
     */
    public LinkedList<Transaction> transactionReportSellYear(String year){
        LinkedList<Transaction> report = new LinkedList<Transaction>();
        try{
            String query = "SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status"
                    + " FROM table_transaction"
                    + " WHERE transaction_type='SELL' AND transaction_status='OK'"
                    + " AND transaction_year=?"
                    + " GROUP BY transaction_month ORDER BY transaction_month ASC";
            // The single argument fills the one placeholder, transaction_year.
            Cursor cursor = mSQLiteDatabase.rawQuery(query,new String[]{String.valueOf(year)});
            // Same empty-result guard as the other reports.
            if(cursor.getCount()>0) {
                if (cursor.moveToFirst()) {
                    do {
                        Transaction mTransaction = cursorToTransaction(cursor);
                        report.add(mTransaction);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e){
            // Same handling as the other reports: the error is logged and a partial or empty list
            // is returned.
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Purchase counterpart of transactionReportSellDayMonthYear. Only 'BUY' rows with status 'OK'
     * are summed, and the result has at most one entry.
     */
    public LinkedList<Transaction> transactionReportBuyDayMonthYear(String day, String month, String year){
        LinkedList<Transaction> report = new LinkedList<Transaction>();
        try{
            String query = "SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status"
                    + " FROM table_transaction"
                    + " WHERE transaction_type='BUY' AND transaction_status='OK'"
                    + " AND transaction_day=? AND transaction_month=? AND transaction_year=?"
                    + " GROUP BY transaction_day ORDER BY transaction_day ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query,new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year)});
            // Same empty-result guard as the sales reports.
            if(cursor.getCount()>0) {
                if (cursor.moveToFirst()) {
                    do {
                        Transaction mTransaction = cursorToTransaction(cursor);
                        report.add(mTransaction);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e){
            // Same handling as the sales reports: the error is logged and the list is returned.
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Purchase counterpart of the monthly sales report, with one entry per day that has 'BUY'/'OK'
     * transactions, in ascending day order.
     */
    public LinkedList<Transaction> transactionReportBuyMonthYear(String month, String year){
        LinkedList<Transaction> report = new LinkedList<Transaction>();
        try{
            String query = "SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status"
                    + " FROM table_transaction"
                    + " WHERE transaction_type='BUY' AND transaction_status='OK'"
                    + " AND transaction_month=? AND transaction_year=?"
                    + " GROUP BY transaction_day ORDER BY transaction_day ASC";
            // Argument order must match the placeholders: month, then year.
            Cursor cursor = mSQLiteDatabase.rawQuery(query,new String[]{String.valueOf(month), String.valueOf(year)});
            // Same empty-result guard as the sales reports.
            if(cursor.getCount()>0) {
                if (cursor.moveToFirst()) {
                    do {
                        Transaction mTransaction = cursorToTransaction(cursor);
                        report.add(mTransaction);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e){
            // Same handling as the sales reports: the error is logged and the list is returned.
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Purchase counterpart of transactionReportSellPeriod. Both timestamp bounds are exclusive,
     * and the bounds are part of the SQL text.
     */
    public LinkedList<Transaction> transactionReportBuyPeriod(int timestampStart, int timestampEnd){
        LinkedList<Transaction> report = new LinkedList<Transaction>();
        try{
            String query = "SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status"
                    + " FROM table_transaction"
                    + " WHERE transaction_type='BUY' AND transaction_status='OK'"
                    + " AND transaction_timestamp>'"+timestampStart+"' AND transaction_timestamp<'"+timestampEnd+"'"
                    + " GROUP BY transaction_day ORDER BY transaction_day ASC";
            // There are no placeholders in this query, so the argument array is null.
            Cursor cursor = mSQLiteDatabase.rawQuery(query,null);
            // Same empty-result guard as the sales reports.
            if(cursor.getCount()>0) {
                if (cursor.moveToFirst()) {
                    do {
                        Transaction mTransaction = cursorToTransaction(cursor);
                        report.add(mTransaction);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e){
            // Same handling as the sales reports: the error is logged and the list is returned.
            e.printStackTrace();
        }
        return report;
    }

/**
 * Holds report queries over table_transaction; every method reads through mSQLiteDatabase, which
 * must be open before any call or rawQuery throws a NullPointerException that the SQLiteException
 * handlers do not catch.
 */

	/**
	 * Builds one summary row per month of the given year from transactions of type 'BUY' with
	 * status 'OK', ordered by month ascending. Weight, value, tax value, total and profit are
	 * summed per month; every other column comes from an arbitrary row of that month, as SQLite
	 * picks it for bare columns in a GROUP BY.
	 */
	public LinkedList<Transaction> transactionReportBuyYear(String Year) {
		LinkedList<Transaction> listTransaction = new LinkedList<Transaction>();
		try {
			// The select list uses the same column names as the table, with each SUM aliased back
			// to its column name, so cursorToTransaction can read grouped rows like plain rows.
			// Renaming or dropping an alias would break that mapping.
			String strSQL = "SELECT "
					+ "transaction_id,"
					+ "transaction_type,"
					+ "transaction_parent_uxid,"
					+ "transaction_parent_code,"
					+ "transaction_uxid,"
					+ "transaction_code,"
					+ "transaction_number,"
					+ "transaction_draft_name,"
					+ "transaction_worker_type,"
					+ "transaction_worker_uxid,"
					+ "transaction_worker_realname,"
					+ "transaction_customer_uxid,"
					+ "transaction_customer_code,"
					+ "transaction_customer_realname,"
					+ "transaction_customer_phone,"
					+ "transaction_customer_company,"
					+ "transaction_customer_email,"
					+ "transaction_customer_address1,"
					+ "transaction_customer_address2,"
					+ "transaction_customer_address3,"
					+ "transaction_customer_address4,"
					+ "transaction_customer_address5,"
					+ "transaction_supplier_uxid,"
					+ "transaction_supplier_code,"
					+ "transaction_supplier_realname,"
					+ "transaction_supplier_phone,"
					+ "transaction_supplier_company,"
					+ "transaction_supplier_email,"
					+ "transaction_supplier_address1,"
					+ "transaction_supplier_address2,"
					+ "transaction_supplier_address3,"
					+ "transaction_supplier_address4,"
					+ "transaction_supplier_address5,"
					+ "transaction_shipping_code,"
					+ "transaction_shipping_realname,"
					+ "transaction_shipping_phone,"
					+ "transaction_shipping_company,"
					+ "transaction_shipping_email,"
					+ "transaction_shipping_address1,"
					+ "transaction_shipping_address2,"
					+ "transaction_shipping_address3,"
					+ "transaction_shipping_address4,"
					+ "transaction_shipping_address5,"
					+ "transaction_shipping_map_latitude,"
					+ "transaction_shipping_map_longitude,"
					+ "transaction_shipping_map_address,"
					+ "transaction_shipping_note,"
					+ "transaction_shipping_detail,"
					+ "transaction_shipping_cost,"
					+ "transaction_shipping_dropship,"
					+ "SUM(transaction_weight) AS transaction_weight,"
					+ "SUM(transaction_value) AS transaction_value,"
					+ "transaction_tax_percent,"
					+ "SUM(transaction_tax_value) AS transaction_tax_value,"
					+ "transaction_discount_type,"
					+ "transaction_discount_value,"
					+ "transaction_discount_price,"
					+ "SUM(transaction_total) AS transaction_total,"
					+ "SUM(transaction_profit) AS transaction_profit,"
					+ "transaction_cash_pay,"
					+ "transaction_cash_change,"
					+ "transaction_hour,"
					+ "transaction_day,"
					+ "transaction_month,"
					+ "transaction_year,"
					+ "transaction_timestamp,"
					+ "transaction_latitude,"
					+ "transaction_longitude,"
					+ "transaction_payment_type,"
					+ "transaction_payment_limit_day,"
					+ "transaction_payment_expired_timestamp,"
					+ "transaction_payment_pending,"
					+ "transaction_payment_return,"
					+ "transaction_payment_status,"
					+ "transaction_payment_cashbox_name,"
					+ "transaction_terms,"
					+ "transaction_note,"
					+ "transaction_letter1,"
					+ "transaction_letter2,"
					+ "transaction_order_uxid,"
					+ "transaction_step,"
					+ "transaction_date_fixed,"
					+ "transaction_status FROM table_transaction"
					+ " WHERE "
					+ "transaction_type='BUY' AND "
					+ "transaction_status='OK' AND "
					+ "transaction_year=?"
					+ " GROUP BY transaction_month"
					+ " ORDER BY transaction_month ASC";

			// Year is bound as a parameter, so it is never spliced into the SQL text.
			// String.valueOf on a null Year gives the text "null", which matches no year, so the
			// result is an empty list rather than an exception.
			Cursor cursor = mSQLiteDatabase.rawQuery(strSQL, new String[] { String.valueOf(Year) });

			// An empty result skips the loop and leaves the list empty. moveToFirst is still
			// checked, because getCount and moveToFirst can disagree if the cursor fails to fill.
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						// Each row is turned into a new Transaction in cursor order, so the list
						// keeps the ascending month order set by ORDER BY.
						Transaction transaction = cursorToTransaction(cursor);
						listTransaction.add(transaction);
					} while (cursor.moveToNext());
				}
			}
			// The cursor is closed only on the normal path. If cursorToTransaction or a cursor
			// move throws, it is left open.
			cursor.close();
		} catch (SQLiteException e) {
			// A SQL error is printed and swallowed, so callers cannot tell a failed query from a
			// period with no data. Rows read before the failure stay in the list.
			e.printStackTrace();
		}
		// Never returns null; the result may be empty or partly filled.
		return listTransaction;
	}
	/**
	 * Totals 'RSELL' transactions with status 'OK' on one calendar day. All three filters fix the
	 * day, so GROUP BY transaction_day yields at most one row.
	 */
	public LinkedList<Transaction> transactionReportRsellDayMonthYear(String Day, String Month, String Year) {
		LinkedList<Transaction> listTransaction = new LinkedList<Transaction>();
		try {
			String strSQL = "SELECT "
					+ "transaction_id,"
					+ "transaction_type,"
					+ "transaction_parent_uxid,"
					+ "transaction_parent_code,"
					+ "transaction_uxid,"
					+ "transaction_code,"
					+ "transaction_number,"
					+ "transaction_draft_name,"
					+ "transaction_worker_type,"
					+ "transaction_worker_uxid,"
					+ "transaction_worker_realname,"
					+ "transaction_customer_uxid,"
					+ "transaction_customer_code,"
					+ "transaction_customer_realname,"
					+ "transaction_customer_phone,"
					+ "transaction_customer_company,"
					+ "transaction_customer_email,"
					+ "transaction_customer_address1,"
					+ "transaction_customer_address2,"
					+ "transaction_customer_address3,"
					+ "transaction_customer_address4,"
					+ "transaction_customer_address5,"
					+ "transaction_supplier_uxid,"
					+ "transaction_supplier_code,"
					+ "transaction_supplier_realname,"
					+ "transaction_supplier_phone,"
					+ "transaction_supplier_company,"
					+ "transaction_supplier_email,"
					+ "transaction_supplier_address1,"
					+ "transaction_supplier_address2,"
					+ "transaction_supplier_address3,"
					+ "transaction_supplier_address4,"
					+ "transaction_supplier_address5,"
					+ "transaction_shipping_code,"
					+ "transaction_shipping_realname,"
					+ "transaction_shipping_phone,"
					+ "transaction_shipping_company,"
					+ "transaction_shipping_email,"
					+ "transaction_shipping_address1,"
					+ "transaction_shipping_address2,"
					+ "transaction_shipping_address3,"
					+ "transaction_shipping_address4,"
					+ "transaction_shipping_address5,"
					+ "transaction_shipping_map_latitude,"
					+ "transaction_shipping_map_longitude,"
					+ "transaction_shipping_map_address,"
					+ "transaction_shipping_note,"
					+ "transaction_shipping_detail,"
					+ "transaction_shipping_cost,"
					+ "transaction_shipping_dropship,"
					+ "SUM(transaction_weight) AS transaction_weight,"
					+ "SUM(transaction_value) AS transaction_value,"
					+ "transaction_tax_percent,"
					+ "SUM(transaction_tax_value) AS transaction_tax_value,"
					+ "transaction_discount_type,"
					+ "transaction_discount_value,"
					+ "transaction_discount_price,"
					+ "SUM(transaction_total) AS transaction_total,"
					+ "SUM(transaction_profit) AS transaction_profit,"
					+ "transaction_cash_pay,"
					+ "transaction_cash_change,"
					+ "transaction_hour,"
					+ "transaction_day,"
					+ "transaction_month,"
					+ "transaction_year,"
					+ "transaction_timestamp,"
					+ "transaction_latitude,"
					+ "transaction_longitude,"
					+ "transaction_payment_type,"
					+ "transaction_payment_limit_day,"
					+ "transaction_payment_expired_timestamp,"
					+ "transaction_payment_pending,"
					+ "transaction_payment_return,"
					+ "transaction_payment_status,"
					+ "transaction_payment_cashbox_name,"
					+ "transaction_terms,"
					+ "transaction_note,"
					+ "transaction_letter1,"
					+ "transaction_letter2,"
					+ "transaction_order_uxid,"
					+ "transaction_step,"
					+ "transaction_date_fixed,"
					+ "transaction_status FROM table_transaction"
					+ " WHERE "
					+ "transaction_type='RSELL' AND "
					+ "transaction_status='OK' AND "
					+ "transaction_day=? AND "
					+ "transaction_month=? AND "
					+ "transaction_year=?"
					+ " GROUP BY transaction_day"
					+ " ORDER BY transaction_day ASC";

			// Arguments bind in the order day, month, year to match the placeholders in the WHERE
			// clause; changing the order of the conditions requires changing this array.
			Cursor cursor = mSQLiteDatabase.rawQuery(strSQL, new String[] {
					String.valueOf(Day), String.valueOf(Month), String.valueOf(Year) });

			// No matching sales on that day gives an empty list, not a row of zeros, because SUM
			// over no rows in a grouped query produces no group.
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						Transaction transaction = cursorToTransaction(cursor);
						listTransaction.add(transaction);
					} while (cursor.moveToNext());
				}
			}
			// Closed only when no exception was thrown before this point.
			cursor.close();
		} catch (SQLiteException e) {
			// Errors are logged and the list gathered so far is returned.
			e.printStackTrace();
		}
		return listTransaction;
	}
	/**
	 * Gives one summed row per day of the given month and year for 'OK' 'RSELL' transactions,
	 * ordered by day. Days with no sales are absent rather than zero, so callers that plot a full
	 * month must fill the gaps.
	 */
	public LinkedList<Transaction> transactionReportRsellMonthYear(String Month, String Year) {
		LinkedList<Transaction> listTransaction = new LinkedList<Transaction>();
		try {
			String strSQL = "SELECT "
					+ "transaction_id,"
					+ "transaction_type,"
					+ "transaction_parent_uxid,"
					+ "transaction_parent_code,"
					+ "transaction_uxid,"
					+ "transaction_code,"
					+ "transaction_number,"
					+ "transaction_draft_name,"
					+ "transaction_worker_type,"
					+ "transaction_worker_uxid,"
					+ "transaction_worker_realname,"
					+ "transaction_customer_uxid,"
					+ "transaction_customer_code,"
					+ "transaction_customer_realname,"
					+ "transaction_customer_phone,"
					+ "transaction_customer_company,"
					+ "transaction_customer_email,"
					+ "transaction_customer_address1,"
					+ "transaction_customer_address2,"
					+ "transaction_customer_address3,"
					+ "transaction_customer_address4,"
					+ "transaction_customer_address5,"
					+ "transaction_supplier_uxid,"
					+ "transaction_supplier_code,"
					+ "transaction_supplier_realname,"
					+ "transaction_supplier_phone,"
					+ "transaction_supplier_company,"
					+ "transaction_supplier_email,"
					+ "transaction_supplier_address1,"
					+ "transaction_supplier_address2,"
					+ "transaction_supplier_address3,"
					+ "transaction_supplier_address4,"
					+ "transaction_supplier_address5,"
					+ "transaction_shipping_code,"
					+ "transaction_shipping_realname,"
					+ "transaction_shipping_phone,"
					+ "transaction_shipping_company,"
					+ "transaction_shipping_email,"
					+ "transaction_shipping_address1,"
					+ "transaction_shipping_address2,"
					+ "transaction_shipping_address3,"
					+ "transaction_shipping_address4,"
					+ "transaction_shipping_address5,"
					+ "transaction_shipping_map_latitude,"
					+ "transaction_shipping_map_longitude,"
					+ "transaction_shipping_map_address,"
					+ "transaction_shipping_note,"
					+ "transaction_shipping_detail,"
					+ "transaction_shipping_cost,"
					+ "transaction_shipping_dropship,"
					+ "SUM(transaction_weight) AS transaction_weight,"
					+ "SUM(transaction_value) AS transaction_value,"
					+ "transaction_tax_percent,"
					+ "SUM(transaction_tax_value) AS transaction_tax_value,"
					+ "transaction_discount_type,"
					+ "transaction_discount_value,"
					+ "transaction_discount_price,"
					+ "SUM(transaction_total) AS transaction_total,"
					+ "SUM(transaction_profit) AS transaction_profit,"
					+ "transaction_cash_pay,"
					+ "transaction_cash_change,"
					+ "transaction_hour,"
					+ "transaction_day,"
					+ "transaction_month,"
					+ "transaction_year,"
					+ "transaction_timestamp,"
					+ "transaction_latitude,"
					+ "transaction_longitude,"
					+ "transaction_payment_type,"
					+ "transaction_payment_limit_day,"
					+ "transaction_payment_expired_timestamp,"
					+ "transaction_payment_pending,"
					+ "transaction_payment_return,"
					+ "transaction_payment_status,"
					+ "transaction_payment_cashbox_name,"
					+ "transaction_terms,"
					+ "transaction_note,"
					+ "transaction_letter1,"
					+ "transaction_letter2,"
					+ "transaction_order_uxid,"
					+ "transaction_step,"
					+ "transaction_date_fixed,"
					+ "transaction_status FROM table_transaction"
					+ " WHERE "
					+ "transaction_type='RSELL' AND "
					+ "transaction_status='OK' AND "
					+ "transaction_month=? AND "
					+ "transaction_year=?"
					+ " GROUP BY transaction_day"
					+ " ORDER BY transaction_day ASC";

			// Month and year are compared as bound text against the stored columns. A value that
			// differs in form from what is stored, for example "3" against "03" in a text column,
			// matches nothing.
			Cursor cursor = mSQLiteDatabase.rawQuery(strSQL, new String[] {
					String.valueOf(Month), String.valueOf(Year) });

			// The list order follows ORDER BY transaction_day, which sorts by the column's stored
			// type. If days are stored as text, "10" sorts before "2".
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						Transaction transaction = cursorToTransaction(cursor);
						listTransaction.add(transaction);
					} while (cursor.moveToNext());
				}
			}
			// Left open if row conversion throws.
			cursor.close();
		} catch (SQLiteException e) {
			// Failures produce a possibly empty list with no signal to the caller.
			e.printStackTrace();
		}
		return listTransaction;
	}
	/**
	 * Sums 'OK' 'RSELL' transactions whose timestamp lies strictly between Start and Stop; rows
	 * exactly at either bound are excluded. For example, Start 100 and Stop 200 include 101 to 199
	 * only.
	 */
	public LinkedList<Transaction> transactionReportRsellPeriod(int Start, int Stop) {
		LinkedList<Transaction> listTransaction = new LinkedList<Transaction>();
		try {
			// Grouping is by transaction_day alone, not by day, month and year, so a period
			// spanning more than one month merges rows that share the same day number. With a
			// period from the 5th of one month to the 5th of the next, both 5ths fall into one
			// group.
			String strSQL = "SELECT "
					+ "transaction_id,"
					+ "transaction_type,"
					+ "transaction_parent_uxid,"
					+ "transaction_parent_code,"
					+ "transaction_uxid,"
					+ "transaction_code,"
					+ "transaction_number,"
					+ "transaction_draft_name,"
					+ "transaction_worker_type,"
					+ "transaction_worker_uxid,"
					+ "transaction_worker_realname,"
					+ "transaction_customer_uxid,"
					+ "transaction_customer_code,"
					+ "transaction_customer_realname,"
					+ "transaction_customer_phone,"
					+ "transaction_customer_company,"
					+ "transaction_customer_email,"
					+ "transaction_customer_address1,"
					+ "transaction_customer_address2,"
					+ "transaction_customer_address3,"
					+ "transaction_customer_address4,"
					+ "transaction_customer_address5,"
					+ "transaction_supplier_uxid,"
					+ "transaction_supplier_code,"
					+ "transaction_supplier_realname,"
					+ "transaction_supplier_phone,"
					+ "transaction_supplier_company,"
					+ "transaction_supplier_email,"
					+ "transaction_supplier_address1,"
					+ "transaction_supplier_address2,"
					+ "transaction_supplier_address3,"
					+ "transaction_supplier_address4,"
					+ "transaction_supplier_address5,"
					+ "transaction_shipping_code,"
					+ "transaction_shipping_realname,"
					+ "transaction_shipping_phone,"
					+ "transaction_shipping_company,"
					+ "transaction_shipping_email,"
					+ "transaction_shipping_address1,"
					+ "transaction_shipping_address2,"
					+ "transaction_shipping_address3,"
					+ "transaction_shipping_address4,"
					+ "transaction_shipping_address5,"
					+ "transaction_shipping_map_latitude,"
					+ "transaction_shipping_map_longitude,"
					+ "transaction_shipping_map_address,"
					+ "transaction_shipping_note,"
					+ "transaction_shipping_detail,"
					+ "transaction_shipping_cost,"
					+ "transaction_shipping_dropship,"
					+ "SUM(transaction_weight) AS transaction_weight,"
					+ "SUM(transaction_value) AS transaction_value,"
					+ "transaction_tax_percent,"
					+ "SUM(transaction_tax_value) AS transaction_tax_value,"
					+ "transaction_discount_type,"
					+ "transaction_discount_value,"
					+ "transaction_discount_price,"
					+ "SUM(transaction_total) AS transaction_total,"
					+ "SUM(transaction_profit) AS transaction_profit,"
					+ "transaction_cash_pay,"
					+ "transaction_cash_change,"
					+ "transaction_hour,"
					+ "transaction_day,"
					+ "transaction_month,"
					+ "transaction_year,"
					+ "transaction_timestamp,"
					+ "transaction_latitude,"
					+ "transaction_longitude,"
					+ "transaction_payment_type,"
					+ "transaction_payment_limit_day,"
					+ "transaction_payment_expired_timestamp,"
					+ "transaction_payment_pending,"
					+ "transaction_payment_return,"
					+ "transaction_payment_status,"
					+ "transaction_payment_cashbox_name,"
					+ "transaction_terms,"
					+ "transaction_note,"
					+ "transaction_letter1,"
					+ "transaction_letter2,"
					+ "transaction_order_uxid,"
					+ "transaction_step,"
					+ "transaction_date_fixed,"
					+ "transaction_status FROM table_transaction"
					+ " WHERE "
					+ "transaction_type='RSELL' AND "
					+ "transaction_status='OK' AND "
					+ "transaction_timestamp>? AND "
					+ "transaction_timestamp<?"
					+ " GROUP BY transaction_day"
					+ " ORDER BY transaction_day ASC";

			// The int bounds are sent as text. SQLite applies the column's type affinity to bound
			// values, so the comparison works numerically only if transaction_timestamp has
			// numeric affinity. Start greater than or equal to Stop matches nothing.
			Cursor cursor = mSQLiteDatabase.rawQuery(strSQL, new String[] {
					String.valueOf(Start), String.valueOf(Stop) });

			// Order is by day number, not by timestamp, so for periods that cross a month boundary
			// the list is not in chronological order.
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						Transaction transaction = cursorToTransaction(cursor);
						listTransaction.add(transaction);
					} while (cursor.moveToNext());
				}
			}
			// Closed only on the normal path.
			cursor.close();
		} catch (SQLiteException e) {
			// Errors are logged; the caller receives whatever was read.
			e.printStackTrace();
		}
		return listTransaction;
	}
	/**
	 * Gives one summed row per month of the given year for 'OK' 'RSELL' transactions, ordered by
	 * month. Months without sales are missing from the list.
	 */
	public LinkedList<Transaction> transactionReportRsellYear(String Year) {
		LinkedList<Transaction> listTransaction = new LinkedList<Transaction>();
		try {
			String strSQL = "SELECT "
					+ "transaction_id,"
					+ "transaction_type,"
					+ "transaction_parent_uxid,"
					+ "transaction_parent_code,"
					+ "transaction_uxid,"
					+ "transaction_code,"
					+ "transaction_number,"
					+ "transaction_draft_name,"
					+ "transaction_worker_type,"
					+ "transaction_worker_uxid,"
					+ "transaction_worker_realname,"
					+ "transaction_customer_uxid,"
					+ "transaction_customer_code,"
					+ "transaction_customer_realname,"
					+ "transaction_customer_phone,"
					+ "transaction_customer_company,"
					+ "transaction_customer_email,"
					+ "transaction_customer_address1,"
					+ "transaction_customer_address2,"
					+ "transaction_customer_address3,"
					+ "transaction_customer_address4,"
					+ "transaction_customer_address5,"
					+ "transaction_supplier_uxid,"
					+ "transaction_supplier_code,"
					+ "transaction_supplier_realname,"
					+ "transaction_supplier_phone,"
					+ "transaction_supplier_company,"
					+ "transaction_supplier_email,"
					+ "transaction_supplier_address1,"
					+ "transaction_supplier_address2,"
					+ "transaction_supplier_address3,"
					+ "transaction_supplier_address4,"
					+ "transaction_supplier_address5,"
					+ "transaction_shipping_code,"
					+ "transaction_shipping_realname,"
					+ "transaction_shipping_phone,"
					+ "transaction_shipping_company,"
					+ "transaction_shipping_email,"
					+ "transaction_shipping_address1,"
					+ "transaction_shipping_address2,"
					+ "transaction_shipping_address3,"
					+ "transaction_shipping_address4,"
					+ "transaction_shipping_address5,"
					+ "transaction_shipping_map_latitude,"
					+ "transaction_shipping_map_longitude,"
					+ "transaction_shipping_map_address,"
					+ "transaction_shipping_note,"
					+ "transaction_shipping_detail,"
					+ "transaction_shipping_cost,"
					+ "transaction_shipping_dropship,"
					+ "SUM(transaction_weight) AS transaction_weight,"
					+ "SUM(transaction_value) AS transaction_value,"
					+ "transaction_tax_percent,"
					+ "SUM(transaction_tax_value) AS transaction_tax_value,"
					+ "transaction_discount_type,"
					+ "transaction_discount_value,"
					+ "transaction_discount_price,"
					+ "SUM(transaction_total) AS transaction_total,"
					+ "SUM(transaction_profit) AS transaction_profit,"
					+ "transaction_cash_pay,"
					+ "transaction_cash_change,"
					+ "transaction_hour,"
					+ "transaction_day,"
					+ "transaction_month,"
					+ "transaction_year,"
					+ "transaction_timestamp,"
					+ "transaction_latitude,"
					+ "transaction_longitude,"
					+ "transaction_payment_type,"
					+ "transaction_payment_limit_day,"
					+ "transaction_payment_expired_timestamp,"
					+ "transaction_payment_pending,"
					+ "transaction_payment_return,"
					+ "transaction_payment_status,"
					+ "transaction_payment_cashbox_name,"
					+ "transaction_terms,"
					+ "transaction_note,"
					+ "transaction_letter1,"
					+ "transaction_letter2,"
					+ "transaction_order_uxid,"
					+ "transaction_step,"
					+ "transaction_date_fixed,"
					+ "transaction_status FROM table_transaction"
					+ " WHERE "
					+ "transaction_type='RSELL' AND "
					+ "transaction_status='OK' AND "
					+ "transaction_year=?"
					+ " GROUP BY transaction_month"
					+ " ORDER BY transaction_month ASC";

			// A single bound argument matches the single placeholder on transaction_year.
			Cursor cursor = mSQLiteDatabase.rawQuery(strSQL, new String[] { String.valueOf(Year) });

			// Empty results return an empty list.
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						Transaction transaction = cursorToTransaction(cursor);
						listTransaction.add(transaction);
					} while (cursor.moveToNext());
				}
			}
			// Not reached when an exception is thrown.
			cursor.close();
		} catch (SQLiteException e) {
			// SQL failures are swallowed after printing the stack trace.
			e.printStackTrace();
		}
		return listTransaction;
	}
	/**
	 * Totals 'RBUY' transactions with status 'OK' on one exact day, giving at most one row. This
	 * has the same shape as the RSELL day report except for the type filter.
	 */
	public LinkedList<Transaction> transactionReportRbuyDayMonthYear(String Day, String Month, String Year) {
		LinkedList<Transaction> listTransaction = new LinkedList<Transaction>();
		try {
			String strSQL = "SELECT "
					+ "transaction_id,"
					+ "transaction_type,"
					+ "transaction_parent_uxid,"
					+ "transaction_parent_code,"
					+ "transaction_uxid,"
					+ "transaction_code,"
					+ "transaction_number,"
					+ "transaction_draft_name,"
					+ "transaction_worker_type,"
					+ "transaction_worker_uxid,"
					+ "transaction_worker_realname,"
					+ "transaction_customer_uxid,"
					+ "transaction_customer_code,"
					+ "transaction_customer_realname,"
					+ "transaction_customer_phone,"
					+ "transaction_customer_company,"
					+ "transaction_customer_email,"
					+ "transaction_customer_address1,"
					+ "transaction_customer_address2,"
					+ "transaction_customer_address3,"
					+ "transaction_customer_address4,"
					+ "transaction_customer_address5,"
					+ "transaction_supplier_uxid,"
					+ "transaction_supplier_code,"
					+ "transaction_supplier_realname,"
					+ "transaction_supplier_phone,"
					+ "transaction_supplier_company,"
					+ "transaction_supplier_email,"
					+ "transaction_supplier_address1,"
					+ "transaction_supplier_address2,"
					+ "transaction_supplier_address3,"
					+ "transaction_supplier_address4,"
					+ "transaction_supplier_address5,"
					+ "transaction_shipping_code,"
					+ "transaction_shipping_realname,"
					+ "transaction_shipping_phone,"
					+ "transaction_shipping_company,"
					+ "transaction_shipping_email,"
					+ "transaction_shipping_address1,"
					+ "transaction_shipping_address2,"
					+ "transaction_shipping_address3,"
					+ "transaction_shipping_address4,"
					+ "transaction_shipping_address5,"
					+ "transaction_shipping_map_latitude,"
					+ "transaction_shipping_map_longitude,"
					+ "transaction_shipping_map_address,"
					+ "transaction_shipping_note,"
					+ "transaction_shipping_detail,"
					+ "transaction_shipping_cost,"
					+ "transaction_shipping_dropship,"
					+ "SUM(transaction_weight) AS transaction_weight,"
					+ "SUM(transaction_value) AS transaction_value,"
					+ "transaction_tax_percent,"
					+ "SUM(transaction_tax_value) AS transaction_tax_value,"
					+ "transaction_discount_type,"
					+ "transaction_discount_value,"
					+ "transaction_discount_price,"
					+ "SUM(transaction_total) AS transaction_total,"
					+ "SUM(transaction_profit) AS transaction_profit,"
					+ "transaction_cash_pay,"
					+ "transaction_cash_change,"
					+ "transaction_hour,"
					+ "transaction_day,"
					+ "transaction_month,"
					+ "transaction_year,"
					+ "transaction_timestamp,"
					+ "transaction_latitude,"
					+ "transaction_longitude,"
					+ "transaction_payment_type,"
					+ "transaction_payment_limit_day,"
					+ "transaction_payment_expired_timestamp,"
					+ "transaction_payment_pending,"
					+ "transaction_payment_return,"
					+ "transaction_payment_status,"
					+ "transaction_payment_cashbox_name,"
					+ "transaction_terms,"
					+ "transaction_note,"
					+ "transaction_letter1,"
					+ "transaction_letter2,"
					+ "transaction_order_uxid,"
					+ "transaction_step,"
					+ "transaction_date_fixed,"
					+ "transaction_status FROM table_transaction"
					+ " WHERE "
					+ "transaction_type='RBUY' AND "
					+ "transaction_status='OK' AND "
					+ "transaction_day=? AND "
					+ "transaction_month=? AND "
					+ "transaction_year=?"
					+ " GROUP BY transaction_day"
					+ " ORDER BY transaction_day ASC";

			// Binding order is day, month, year, matching the WHERE clause.
			Cursor cursor = mSQLiteDatabase.rawQuery(strSQL, new String[] {
					String.valueOf(Day), String.valueOf(Month), String.valueOf(Year) });

			// No rows for that day gives an empty list.
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						Transaction transaction = cursorToTransaction(cursor);
						listTransaction.add(transaction);
					} while (cursor.moveToNext());
				}
			}
			// Open after an exception.
			cursor.close();
		} catch (SQLiteException e) {
			// Errors give back a possibly partial list.
			e.printStackTrace();
		}
		return listTransaction;
	}
	/**
	 * Gives one summed row per day of the given month and year for 'OK' 'RBUY' transactions,
	 * ordered by day. Days without entries do not appear.
	 */
	public LinkedList<Transaction> transactionReportRbuyMonthYear(String Month, String Year) {
		LinkedList<Transaction> listTransaction = new LinkedList<Transaction>();
		try {
			String strSQL = "SELECT "
					+ "transaction_id,"
					+ "transaction_type,"
					+ "transaction_parent_uxid,"
					+ "transaction_parent_code,"
					+ "transaction_uxid,"
					+ "transaction_code,"
					+ "transaction_number,"
					+ "transaction_draft_name,"
					+ "transaction_worker_type,"
					+ "transaction_worker_uxid,"
					+ "transaction_worker_realname,"
					+ "transaction_customer_uxid,"
					+ "transaction_customer_code,"
					+ "transaction_customer_realname,"
					+ "transaction_customer_phone,"
					+ "transaction_customer_company,"
					+ "transaction_customer_email,"
					+ "transaction_customer_address1,"
					+ "transaction_customer_address2,"
					+ "transaction_customer_address3,"
					+ "transaction_customer_address4,"
					+ "transaction_customer_address5,"
					+ "transaction_supplier_uxid,"
					+ "transaction_supplier_code,"
					+ "transaction_supplier_realname,"
					+ "transaction_supplier_phone,"
					+ "transaction_supplier_company,"
					+ "transaction_supplier_email,"
					+ "transaction_supplier_address1,"
					+ "transaction_supplier_address2,"
					+ "transaction_supplier_address3,"
					+ "transaction_supplier_address4,"
					+ "transaction_supplier_address5,"
					+ "transaction_shipping_code,"
					+ "transaction_shipping_realname,"
					+ "transaction_shipping_phone,"
					+ "transaction_shipping_company,"
					+ "transaction_shipping_email,"
					+ "transaction_shipping_address1,"
					+ "transaction_shipping_address2,"
					+ "transaction_shipping_address3,"
					+ "transaction_shipping_address4,"
					+ "transaction_shipping_address5,"
					+ "transaction_shipping_map_latitude,"
					+ "transaction_shipping_map_longitude,"
					+ "transaction_shipping_map_address,"
					+ "transaction_shipping_note,"
					+ "transaction_shipping_detail,"
					+ "transaction_shipping_cost,"
					+ "transaction_shipping_dropship,"
					+ "SUM(transaction_weight) AS transaction_weight,"
					+ "SUM(transaction_value) AS transaction_value,"
					+ "transaction_tax_percent,"
					+ "SUM(transaction_tax_value) AS transaction_tax_value,"
					+ "transaction_discount_type,"
					+ "transaction_discount_value,"
					+ "transaction_discount_price,"
					+ "SUM(transaction_total) AS transaction_total,"
					+ "SUM(transaction_profit) AS transaction_profit,"
					+ "transaction_cash_pay,"
					+ "transaction_cash_change,"
					+ "transaction_hour,"
					+ "transaction_day,"
					+ "transaction_month,"
					+ "transaction_year,"
					+ "transaction_timestamp,"
					+ "transaction_latitude,"
					+ "transaction_longitude,"
					+ "transaction_payment_type,"
					+ "transaction_payment_limit_day,"
					+ "transaction_payment_expired_timestamp,"
					+ "transaction_payment_pending,"
					+ "transaction_payment_return,"
					+ "transaction_payment_status,"
					+ "transaction_payment_cashbox_name,"
					+ "transaction_terms,"
					+ "transaction_note,"
					+ "transaction_letter1,"
					+ "transaction_letter2,"
					+ "transaction_order_uxid,"
					+ "transaction_step,"
					+ "transaction_date_fixed,"
					+ "transaction_status FROM table_transaction"
					+ " WHERE "
					+ "transaction_type='RBUY' AND "
					+ "transaction_status='OK' AND "
					+ "transaction_month=? AND "
					+ "transaction_year=?"
					+ " GROUP BY transaction_day"
					+ " ORDER BY transaction_day ASC";

			// Month comes first, then year, matching the placeholder order.
			Cursor cursor = mSQLiteDatabase.rawQuery(strSQL, new String[] {
					String.valueOf(Month), String.valueOf(Year) });

			// Empty results are returned as an empty list.
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						Transaction transaction = cursorToTransaction(cursor);
						listTransaction.add(transaction);
					} while (cursor.moveToNext());
				}
			}
			// Closed only if no exception occurred earlier.
			cursor.close();
		} catch (SQLiteException e) {
			// Logged and swallowed; callers see only the returned list.
			e.printStackTrace();
		}
		return listTransaction;
	}

    // Builds one report row per transaction_day from RBUY transactions with status OK whose
    // timestamp falls strictly between dayBegin and dayEnd. Rows come back in ascending day order,
    // and an empty list means no matching day.
    public LinkedList<Transaction> transactionReportRbuyPeriod(int dayBegin, int dayEnd) {

        LinkedList<Transaction> list = new LinkedList<>();

        try {

            // Only weight, value, tax value, total and profit are summed per group. Every other
            // column is not aggregated, so SQLite takes its value from one row of the group. Treat
            // fields such as transaction_code or the customer details as a sample row, not a
            // total.
            String sql = "SELECT " +
                    "transaction_id," +
                    "transaction_type," +

                    "transaction_parent_uxid," +
                    "transaction_parent_code," +
                    "transaction_uxid," +
                    "transaction_code," +
                    "transaction_number," +
                    "transaction_draft_name," +

                    "transaction_worker_type," +
                    "transaction_worker_uxid," +
                    "transaction_worker_realname," +

                    "transaction_customer_uxid," +
                    "transaction_customer_code," +
                    "transaction_customer_realname," +
                    "transaction_customer_phone," +
                    "transaction_customer_company," +
                    "transaction_customer_email," +
                    "transaction_customer_address1," +
                    "transaction_customer_address2," +
                    "transaction_customer_address3," +
                    "transaction_customer_address4," +
                    "transaction_customer_address5," +

                    "transaction_supplier_uxid," +
                    "transaction_supplier_code," +
                    "transaction_supplier_realname," +
                    "transaction_supplier_phone," +
                    "transaction_supplier_company," +
                    "transaction_supplier_email," +
                    "transaction_supplier_address1," +
                    "transaction_supplier_address2," +
                    "transaction_supplier_address3," +
                    "transaction_supplier_address4," +
                    "transaction_supplier_address5," +

                    "transaction_shipping_code," +
                    "transaction_shipping_realname," +
                    "transaction_shipping_phone," +
                    "transaction_shipping_company," +
                    "transaction_shipping_email," +
                    "transaction_shipping_address1," +
                    "transaction_shipping_address2," +
                    "transaction_shipping_address3," +
                    "transaction_shipping_address4," +
                    "transaction_shipping_address5," +
                    "transaction_shipping_map_latitude," +
                    "transaction_shipping_map_longitude," +
                    "transaction_shipping_map_address," +
                    "transaction_shipping_note," +
                    "transaction_shipping_detail," +

                    "transaction_shipping_cost," +
                    "transaction_shipping_dropship," +

                    "SUM(transaction_weight) AS transaction_weight," +
                    "SUM(transaction_value) AS transaction_value," +
                    "transaction_tax_percent," +
                    "SUM(transaction_tax_value) AS transaction_tax_value," +
                    "transaction_discount_type," +
                    "transaction_discount_value," +
                    "transaction_discount_price," +
                    "SUM(transaction_total) AS transaction_total," +
                    "SUM(transaction_profit) AS transaction_profit," +

                    "transaction_cash_pay," +
                    "transaction_cash_change," +

                    "transaction_hour," +
                    "transaction_day," +
                    "transaction_month," +
                    "transaction_year," +
                    "transaction_timestamp," +
                    "transaction_latitude," +
                    "transaction_longitude," +

                    "transaction_payment_type," +
                    "transaction_payment_limit_day," +
                    "transaction_payment_expired_timestamp," +
                    "transaction_payment_pending," +
                    "transaction_payment_return," +
                    "transaction_payment_status," +
                    "transaction_payment_cashbox_name," +

                    "transaction_terms," +
                    "transaction_note," +
                    "transaction_letter1," +
                    "transaction_letter2," +
                    "transaction_order_uxid," +
                    "transaction_step," +
                    "transaction_date_fixed," +
                    "transaction_status " +
                    "FROM table_transaction " +
                    "WHERE " +

                    "transaction_type='RBUY'" +

                    " AND " +

                    "transaction_status='OK'" +


                    " AND " +

                    "transaction_timestamp>" + "'" + dayBegin + "'" +

                    " AND " +

                    "transaction_timestamp<" + "'" + dayEnd + "'" +

                    " GROUP BY transaction_day ORDER BY transaction_day ASC";


            // No selection arguments are passed because both bounds are already written into the
            // SQL text.
            Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);

            // The do/while reads the first row before calling moveToNext, so a single-row result
            // still yields one entry. When the count is zero the loop is skipped and the list
            // stays empty.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Transaction transaction = cursorToTransaction(cursor);
                    list.add(transaction);
                } while (cursor.moveToNext());
            }

            // The cursor is closed only after every row has been copied into Transaction objects,
            // so the returned list never depends on it.
            cursor.close();

        } catch (SQLiteException e) {
            // An SQLiteException is printed and swallowed. The caller then gets the list as it
            // stood, which is empty when the query itself failed, and cannot tell a failure from a
            // period with no data.
            e.printStackTrace();
        }

        // Never null; callers may iterate the result without a check.
        return list;
    }

    // Builds one report row per transaction_month for RBUY transactions with status OK in the
    // given year, in ascending month order. The summing rules are the same as for the period
    // report: the SUM columns hold monthly totals, and other columns come from one row of the
    // month.
    public LinkedList<Transaction> transactionReportRbuyYear(String year) {

        LinkedList<Transaction> list = new LinkedList<>();

        try {

            // transaction_year is compared with a bound string. A value stored in a different form
            // from the caller's year, such as a number against a zero-padded text, may not match.
            String sql = "SELECT " +
                    "transaction_id," +
                    "transaction_type," +

                    "transaction_parent_uxid," +
                    "transaction_parent_code," +
                    "transaction_uxid," +
                    "transaction_code," +
                    "transaction_number," +
                    "transaction_draft_name," +

                    "transaction_worker_type," +
                    "transaction_worker_uxid," +
                    "transaction_worker_realname," +

                    "transaction_customer_uxid," +
                    "transaction_customer_code," +
                    "transaction_customer_realname," +
                    "transaction_customer_phone," +
                    "transaction_customer_company," +
                    "transaction_customer_email," +
                    "transaction_customer_address1," +
                    "transaction_customer_address2," +
                    "transaction_customer_address3," +
                    "transaction_customer_address4," +
                    "transaction_customer_address5," +

                    "transaction_supplier_uxid," +
                    "transaction_supplier_code," +
                    "transaction_supplier_realname," +
                    "transaction_supplier_phone," +
                    "transaction_supplier_company," +
                    "transaction_supplier_email," +
                    "transaction_supplier_address1," +
                    "transaction_supplier_address2," +
                    "transaction_supplier_address3," +
                    "transaction_supplier_address4," +
                    "transaction_supplier_address5," +

                    "transaction_shipping_code," +
                    "transaction_shipping_realname," +
                    "transaction_shipping_phone," +
                    "transaction_shipping_company," +
                    "transaction_shipping_email," +
                    "transaction_shipping_address1," +
                    "transaction_shipping_address2," +
                    "transaction_shipping_address3," +
                    "transaction_shipping_address4," +
                    "transaction_shipping_address5," +
                    "transaction_shipping_map_latitude," +
                    "transaction_shipping_map_longitude," +
                    "transaction_shipping_map_address," +
                    "transaction_shipping_note," +
                    "transaction_shipping_detail," +

                    "transaction_shipping_cost," +
                    "transaction_shipping_dropship," +

                    "SUM(transaction_weight) AS transaction_weight," +
                    "SUM(transaction_value) AS transaction_value," +
                    "transaction_tax_percent," +
                    "SUM(transaction_tax_value) AS transaction_tax_value," +
                    "transaction_discount_type," +
                    "transaction_discount_value," +
                    "transaction_discount_price," +
                    "SUM(transaction_total) AS transaction_total," +
                    "SUM(transaction_profit) AS transaction_profit," +

                    "transaction_cash_pay," +
                    "transaction_cash_change," +

                    "transaction_hour," +
                    "transaction_day," +
                    "transaction_month," +
                    "transaction_year," +
                    "transaction_timestamp," +
                    "transaction_latitude," +
                    "transaction_longitude," +

                    "transaction_payment_type," +
                    "transaction_payment_limit_day," +
                    "transaction_payment_expired_timestamp," +
                    "transaction_payment_pending," +
                    "transaction_payment_return," +
                    "transaction_payment_status," +
                    "transaction_payment_cashbox_name," +

                    "transaction_terms," +
                    "transaction_note," +
                    "transaction_letter1," +
                    "transaction_letter2," +
                    "transaction_order_uxid," +
                    "transaction_step," +
                    "transaction_date_fixed," +
                    "transaction_status " +
                    "FROM table_transaction " +
                    "WHERE " +

                    "transaction_type='RBUY'" +

                    " AND " +

                    "transaction_status='OK'" +


                    " AND " +

                    "transaction_year=?" +

                    " GROUP BY transaction_month ORDER BY transaction_month ASC";


            // The year is bound as the only ? placeholder. String.valueOf on a String returns the
            // same text, so the argument passes through unchanged.
            Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(year)});

            // Reads every month row in order. An empty result leaves the list empty.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Transaction transaction = cursorToTransaction(cursor);
                    list.add(transaction);
                } while (cursor.moveToNext());
            }

            // The cursor is released once every month row has been copied.
            cursor.close();

        } catch (SQLiteException e) {
            // Errors are logged and an empty or partly filled list is returned in place of an
            // exception.
            e.printStackTrace();
        }

        return list;
    }

    // Returns one page of up to 30 customers for a month and year, one row per customer_uxid,
    // ranked by summed profit from highest to lowest. Only SELL transactions with status OK and a
    // non-empty customer uxid count.
    public LinkedList<Transaction> transactionReportCustomerMonthYearPart(String month, String year, int offset) {

        LinkedList<Transaction> list = new LinkedList<>();

        try {

            // The customer_uxid filter drops sales with no customer. Without it they would all
            // fall into one group keyed by the empty string and appear as a single anonymous
            // customer.
            String sql = "SELECT " +
                    "transaction_id," +
                    "transaction_type," +

                    "transaction_parent_uxid," +
                    "transaction_parent_code," +
                    "transaction_uxid," +
                    "transaction_code," +
                    "transaction_number," +
                    "transaction_draft_name," +

                    "transaction_worker_type," +
                    "transaction_worker_uxid," +
                    "transaction_worker_realname," +

                    "transaction_customer_uxid," +
                    "transaction_customer_code," +
                    "transaction_customer_realname," +
                    "transaction_customer_phone," +
                    "transaction_customer_company," +
                    "transaction_customer_email," +
                    "transaction_customer_address1," +
                    "transaction_customer_address2," +
                    "transaction_customer_address3," +
                    "transaction_customer_address4," +
                    "transaction_customer_address5," +

                    "transaction_supplier_uxid," +
                    "transaction_supplier_code," +
                    "transaction_supplier_realname," +
                    "transaction_supplier_phone," +
                    "transaction_supplier_company," +
                    "transaction_supplier_email," +
                    "transaction_supplier_address1," +
                    "transaction_supplier_address2," +
                    "transaction_supplier_address3," +
                    "transaction_supplier_address4," +
                    "transaction_supplier_address5," +

                    "transaction_shipping_code," +
                    "transaction_shipping_realname," +
                    "transaction_shipping_phone," +
                    "transaction_shipping_company," +
                    "transaction_shipping_email," +
                    "transaction_shipping_address1," +
                    "transaction_shipping_address2," +
                    "transaction_shipping_address3," +
                    "transaction_shipping_address4," +
                    "transaction_shipping_address5," +
                    "transaction_shipping_map_latitude," +
                    "transaction_shipping_map_longitude," +
                    "transaction_shipping_map_address," +
                    "transaction_shipping_note," +
                    "transaction_shipping_detail," +

                    "transaction_shipping_cost," +
                    "transaction_shipping_dropship," +

                    "SUM(transaction_weight) AS transaction_weight," +
                    "SUM(transaction_value) AS transaction_value," +
                    "transaction_tax_percent," +
                    "SUM(transaction_tax_value) AS transaction_tax_value," +
                    "transaction_discount_type," +
                    "transaction_discount_value," +
                    "transaction_discount_price," +
                    "SUM(transaction_total) AS transaction_total," +
                    "SUM(transaction_profit) AS transaction_profit," +

                    "transaction_cash_pay," +
                    "transaction_cash_change," +

                    "transaction_hour," +
                    "transaction_day," +
                    "transaction_month," +
                    "transaction_year," +
                    "transaction_timestamp," +
                    "transaction_latitude," +
                    "transaction_longitude," +

                    "transaction_payment_type," +
                    "transaction_payment_limit_day," +
                    "transaction_payment_expired_timestamp," +
                    "transaction_payment_pending," +
                    "transaction_payment_return," +
                    "transaction_payment_status," +
                    "transaction_payment_cashbox_name," +

                    "transaction_terms," +
                    "transaction_note," +
                    "transaction_letter1," +
                    "transaction_letter2," +
                    "transaction_order_uxid," +
                    "transaction_step," +
                    "transaction_date_fixed," +
                    "transaction_status " +
                    "FROM table_transaction " +
                    "WHERE " +

                    "transaction_type='SELL'" +

                    " AND " +

                    "transaction_customer_uxid!=" + "''" +

                    " AND " +

                    "transaction_status='OK'" +

                    " AND " +

                    "transaction_month=?" +

                    " AND " +

                    "transaction_year=?" +

                    " GROUP BY transaction_customer_uxid ORDER BY transaction_profit DESC LIMIT " + String.valueOf(offset) + ",30";


            // Month and year fill the two ? placeholders in order: month first, then year.
            // Swapping them would silently match the wrong rows.
            Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(month), String.valueOf(year)});

            // Each row becomes one Transaction, and the ranking order is kept because LinkedList
            // preserves insertion order.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Transaction transaction = cursorToTransaction(cursor);
                    list.add(transaction);
                } while (cursor.moveToNext());
            }

            // Closing here frees the cursor window once the page is copied.
            cursor.close();

        } catch (SQLiteException e) {
            // A failed query yields an empty page, which is the same result as running past the
            // last page.
            e.printStackTrace();
        }

        return list;
    }

    // Has the same filter, grouping and profit ranking as the monthly customer page, but without
    // LIMIT. It returns every customer for the month in one list, which suits totals or exports
    // rather than scrolling lists.
    public LinkedList<Transaction> transactionReportCustomerMonthYearAll(String month, String year) {

        LinkedList<Transaction> list = new LinkedList<>();

        try {

            // There is no LIMIT, so the list size grows with the number of distinct customers in
            // the month.
            String sql = "SELECT " +
                    "transaction_id," +
                    "transaction_type," +

                    "transaction_parent_uxid," +
                    "transaction_parent_code," +
                    "transaction_uxid," +
                    "transaction_code," +
                    "transaction_number," +
                    "transaction_draft_name," +

                    "transaction_worker_type," +
                    "transaction_worker_uxid," +
                    "transaction_worker_realname," +

                    "transaction_customer_uxid," +
                    "transaction_customer_code," +
                    "transaction_customer_realname," +
                    "transaction_customer_phone," +
                    "transaction_customer_company," +
                    "transaction_customer_email," +
                    "transaction_customer_address1," +
                    "transaction_customer_address2," +
                    "transaction_customer_address3," +
                    "transaction_customer_address4," +
                    "transaction_customer_address5," +

                    "transaction_supplier_uxid," +
                    "transaction_supplier_code," +
                    "transaction_supplier_realname," +
                    "transaction_supplier_phone," +
                    "transaction_supplier_company," +
                    "transaction_supplier_email," +
                    "transaction_supplier_address1," +
                    "transaction_supplier_address2," +
                    "transaction_supplier_address3," +
                    "transaction_supplier_address4," +
                    "transaction_supplier_address5," +

                    "transaction_shipping_code," +
                    "transaction_shipping_realname," +
                    "transaction_shipping_phone," +
                    "transaction_shipping_company," +
                    "transaction_shipping_email," +
                    "transaction_shipping_address1," +
                    "transaction_shipping_address2," +
                    "transaction_shipping_address3," +
                    "transaction_shipping_address4," +
                    "transaction_shipping_address5," +
                    "transaction_shipping_map_latitude," +
                    "transaction_shipping_map_longitude," +
                    "transaction_shipping_map_address," +
                    "transaction_shipping_note," +
                    "transaction_shipping_detail," +

                    "transaction_shipping_cost," +
                    "transaction_shipping_dropship," +

                    "SUM(transaction_weight) AS transaction_weight," +
                    "SUM(transaction_value) AS transaction_value," +
                    "transaction_tax_percent," +
                    "SUM(transaction_tax_value) AS transaction_tax_value," +
                    "transaction_discount_type," +
                    "transaction_discount_value," +
                    "transaction_discount_price," +
                    "SUM(transaction_total) AS transaction_total," +
                    "SUM(transaction_profit) AS transaction_profit," +

                    "transaction_cash_pay," +
                    "transaction_cash_change," +

                    "transaction_hour," +
                    "transaction_day," +
                    "transaction_month," +
                    "transaction_year," +
                    "transaction_timestamp," +
                    "transaction_latitude," +
                    "transaction_longitude," +

                    "transaction_payment_type," +
                    "transaction_payment_limit_day," +
                    "transaction_payment_expired_timestamp," +
                    "transaction_payment_pending," +
                    "transaction_payment_return," +
                    "transaction_payment_status," +
                    "transaction_payment_cashbox_name," +

                    "transaction_terms," +
                    "transaction_note," +
                    "transaction_letter1," +
                    "transaction_letter2," +
                    "transaction_order_uxid," +
                    "transaction_step," +
                    "transaction_date_fixed," +
                    "transaction_status " +
                    "FROM table_transaction " +
                    "WHERE " +

                    "transaction_type='SELL'" +

                    " AND " +

                    "transaction_customer_uxid!=" + "''" +

                    " AND " +

                    "transaction_status='OK'" +

                    " AND " +

                    "transaction_month=?" +

                    " AND " +

                    "transaction_year=?" +

                    " GROUP BY transaction_customer_uxid ORDER BY transaction_profit DESC";


            // The placeholder order is month, then year, matching the order of the two ? marks in
            // the WHERE clause.
            Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(month), String.valueOf(year)});

            // Collects every grouped customer row. An empty month gives an empty list.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Transaction transaction = cursorToTransaction(cursor);
                    list.add(transaction);
                } while (cursor.moveToNext());
            }

            // The cursor is closed after the full result has been copied.
            cursor.close();

        } catch (SQLiteException e) {
            // Errors are logged only. The caller receives whatever was collected, which is empty
            // if rawQuery failed.
            e.printStackTrace();
        }

        return list;
    }

    // Returns one page of up to 30 customers across a whole year, grouped by customer_uxid and
    // ranked by summed yearly profit in descending order.
    public LinkedList<Transaction> transactionReportCustomerYearPart(String year, int offset) {

        LinkedList<Transaction> list = new LinkedList<>();

        try {

            // Grouping by customer across all months means a customer's yearly total adds up every
            // qualifying sale in that year. The month-related columns in a row come from one of
            // those sales.
            String sql = "SELECT " +
                    "transaction_id," +
                    "transaction_type," +

                    "transaction_parent_uxid," +
                    "transaction_parent_code," +
                    "transaction_uxid," +
                    "transaction_code," +
                    "transaction_number," +
                    "transaction_draft_name," +

                    "transaction_worker_type," +
                    "transaction_worker_uxid," +
                    "transaction_worker_realname," +

                    "transaction_customer_uxid," +
                    "transaction_customer_code," +
                    "transaction_customer_realname," +
                    "transaction_customer_phone," +
                    "transaction_customer_company," +
                    "transaction_customer_email," +
                    "transaction_customer_address1," +
                    "transaction_customer_address2," +
                    "transaction_customer_address3," +
                    "transaction_customer_address4," +
                    "transaction_customer_address5," +

                    "transaction_supplier_uxid," +
                    "transaction_supplier_code," +
                    "transaction_supplier_realname," +
                    "transaction_supplier_phone," +
                    "transaction_supplier_company," +
                    "transaction_supplier_email," +
                    "transaction_supplier_address1," +
                    "transaction_supplier_address2," +
                    "transaction_supplier_address3," +
                    "transaction_supplier_address4," +
                    "transaction_supplier_address5," +

                    "transaction_shipping_code," +
                    "transaction_shipping_realname," +
                    "transaction_shipping_phone," +
                    "transaction_shipping_company," +
                    "transaction_shipping_email," +
                    "transaction_shipping_address1," +
                    "transaction_shipping_address2," +
                    "transaction_shipping_address3," +
                    "transaction_shipping_address4," +
                    "transaction_shipping_address5," +
                    "transaction_shipping_map_latitude," +
                    "transaction_shipping_map_longitude," +
                    "transaction_shipping_map_address," +
                    "transaction_shipping_note," +
                    "transaction_shipping_detail," +

                    "transaction_shipping_cost," +
                    "transaction_shipping_dropship," +

                    "SUM(transaction_weight) AS transaction_weight," +
                    "SUM(transaction_value) AS transaction_value," +
                    "transaction_tax_percent," +
                    "SUM(transaction_tax_value) AS transaction_tax_value," +
                    "transaction_discount_type," +
                    "transaction_discount_value," +
                    "transaction_discount_price," +
                    "SUM(transaction_total) AS transaction_total," +
                    "SUM(transaction_profit) AS transaction_profit," +

                    "transaction_cash_pay," +
                    "transaction_cash_change," +

                    "transaction_hour," +
                    "transaction_day," +
                    "transaction_month," +
                    "transaction_year," +
                    "transaction_timestamp," +
                    "transaction_latitude," +
                    "transaction_longitude," +

                    "transaction_payment_type," +
                    "transaction_payment_limit_day," +
                    "transaction_payment_expired_timestamp," +
                    "transaction_payment_pending," +
                    "transaction_payment_return," +
                    "transaction_payment_status," +
                    "transaction_payment_cashbox_name," +

                    "transaction_terms," +
                    "transaction_note," +
                    "transaction_letter1," +
                    "transaction_letter2," +
                    "transaction_order_uxid," +
                    "transaction_step," +
                    "transaction_date_fixed," +
                    "transaction_status " +
                    "FROM table_transaction " +
                    "WHERE " +

                    "transaction_type='SELL'" +

                    " AND " +

                    "transaction_customer_uxid!=" + "''" +

                    " AND " +

                    "transaction_status='OK'" +

                    " AND " +

                    "transaction_year=?" +

                    " GROUP BY transaction_customer_uxid ORDER BY transaction_profit DESC LIMIT " + String.valueOf(offset) + ",30";


            // The year is the only bound argument. The offset is not bound but written into the
            // LIMIT clause.
            Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(year)});

            // Rows are copied in ranked order. An empty page leaves the list empty.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Transaction transaction = cursorToTransaction(cursor);
                    list.add(transaction);
                } while (cursor.moveToNext());
            }

            // The cursor is released before returning the page.
            cursor.close();

        } catch (SQLiteException e) {
            // Failures are logged, and an empty page is returned.
            e.printStackTrace();
        }

        return list;
    }

    // Returns every customer for the year in profit order with no paging. It uses the same filters
    // as the yearly customer page.
    public LinkedList<Transaction> transactionReportCustomerYearAll(String year) {

        LinkedList<Transaction> list = new LinkedList<>();

        try {

            // The unpaged result must agree with the concatenated pages of
            // transactionReportCustomerYearPart. Changing a filter in one method without the other
            // makes the two disagree.
            String sql = "SELECT " +
                    "transaction_id," +
                    "transaction_type," +

                    "transaction_parent_uxid," +
                    "transaction_parent_code," +
                    "transaction_uxid," +
                    "transaction_code," +
                    "transaction_number," +
                    "transaction_draft_name," +

                    "transaction_worker_type," +
                    "transaction_worker_uxid," +
                    "transaction_worker_realname," +

                    "transaction_customer_uxid," +
                    "transaction_customer_code," +
                    "transaction_customer_realname," +
                    "transaction_customer_phone," +
                    "transaction_customer_company," +
                    "transaction_customer_email," +
                    "transaction_customer_address1," +
                    "transaction_customer_address2," +
                    "transaction_customer_address3," +
                    "transaction_customer_address4," +
                    "transaction_customer_address5," +

                    "transaction_supplier_uxid," +
                    "transaction_supplier_code," +
                    "transaction_supplier_realname," +
                    "transaction_supplier_phone," +
                    "transaction_supplier_company," +
                    "transaction_supplier_email," +
                    "transaction_supplier_address1," +
                    "transaction_supplier_address2," +
                    "transaction_supplier_address3," +
                    "transaction_supplier_address4," +
                    "transaction_supplier_address5," +

                    "transaction_shipping_code," +
                    "transaction_shipping_realname," +
                    "transaction_shipping_phone," +
                    "transaction_shipping_company," +
                    "transaction_shipping_email," +
                    "transaction_shipping_address1," +
                    "transaction_shipping_address2," +
                    "transaction_shipping_address3," +
                    "transaction_shipping_address4," +
                    "transaction_shipping_address5," +
                    "transaction_shipping_map_latitude," +
                    "transaction_shipping_map_longitude," +
                    "transaction_shipping_map_address," +
                    "transaction_shipping_note," +
                    "transaction_shipping_detail," +

                    "transaction_shipping_cost," +
                    "transaction_shipping_dropship," +

                    "SUM(transaction_weight) AS transaction_weight," +
                    "SUM(transaction_value) AS transaction_value," +
                    "transaction_tax_percent," +
                    "SUM(transaction_tax_value) AS transaction_tax_value," +
                    "transaction_discount_type," +
                    "transaction_discount_value," +
                    "transaction_discount_price," +
                    "SUM(transaction_total) AS transaction_total," +
                    "SUM(transaction_profit) AS transaction_profit," +

                    "transaction_cash_pay," +
                    "transaction_cash_change," +

                    "transaction_hour," +
                    "transaction_day," +
                    "transaction_month," +
                    "transaction_year," +
                    "transaction_timestamp," +
                    "transaction_latitude," +
                    "transaction_longitude," +

                    "transaction_payment_type," +
                    "transaction_payment_limit_day," +
                    "transaction_payment_expired_timestamp," +
                    "transaction_payment_pending," +
                    "transaction_payment_return," +
                    "transaction_payment_status," +
                    "transaction_payment_cashbox_name," +

                    "transaction_terms," +
                    "transaction_note," +
                    "transaction_letter1," +
                    "transaction_letter2," +
                    "transaction_order_uxid," +
                    "transaction_step," +
                    "transaction_date_fixed," +
                    "transaction_status " +
                    "FROM table_transaction " +
                    "WHERE " +

                    "transaction_type='SELL'" +

                    " AND " +

                    "transaction_customer_uxid!=" + "''" +

                    " AND " +

                    "transaction_status='OK'" +

                    " AND " +

                    "transaction_year=?" +

                    " GROUP BY transaction_customer_uxid ORDER BY transaction_profit DESC";


            // Year is bound to the single ? placeholder.
            Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(year)});

            // All customer rows are read into the list in query order.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Transaction transaction = cursorToTransaction(cursor);
                    list.add(transaction);
                } while (cursor.moveToNext());
            }

            // The cursor is closed once the rows are copied.
            cursor.close();

        } catch (SQLiteException e) {
            // Errors give an empty or partial list rather than an exception.
            e.printStackTrace();
        }

        // Never null.
        return list;
    }

    // Returns one page of up to 30 suppliers for a month and year, grouped by supplier_uxid. Only
    // BUY transactions with status OK and a non-empty supplier uxid count.
    public LinkedList<Transaction> transactionReportSupplierMonthYearPart(String month, String year, int offset) {

        LinkedList<Transaction> list = new LinkedList<>();

        try {

            // Unlike the customer reports, suppliers are ranked by summed transaction_total, not
            // profit. A supplier with purchases of 1000 and 4000 (total 5000) ranks above one with
            // a single purchase of 4500.
            String sql = "SELECT " +
                    "transaction_id," +
                    "transaction_type," +

                    "transaction_parent_uxid," +
                    "transaction_parent_code," +
                    "transaction_uxid," +
                    "transaction_code," +
                    "transaction_number," +
                    "transaction_draft_name," +

                    "transaction_worker_type," +
                    "transaction_worker_uxid," +
                    "transaction_worker_realname," +

                    "transaction_customer_uxid," +
                    "transaction_customer_code," +
                    "transaction_customer_realname," +
                    "transaction_customer_phone," +
                    "transaction_customer_company," +
                    "transaction_customer_email," +
                    "transaction_customer_address1," +
                    "transaction_customer_address2," +
                    "transaction_customer_address3," +
                    "transaction_customer_address4," +
                    "transaction_customer_address5," +

                    "transaction_supplier_uxid," +
                    "transaction_supplier_code," +
                    "transaction_supplier_realname," +
                    "transaction_supplier_phone," +
                    "transaction_supplier_company," +
                    "transaction_supplier_email," +
                    "transaction_supplier_address1," +
                    "transaction_supplier_address2," +
                    "transaction_supplier_address3," +
                    "transaction_supplier_address4," +
                    "transaction_supplier_address5," +

                    "transaction_shipping_code," +
                    "transaction_shipping_realname," +
                    "transaction_shipping_phone," +
                    "transaction_shipping_company," +
                    "transaction_shipping_email," +
                    "transaction_shipping_address1," +
                    "transaction_shipping_address2," +
                    "transaction_shipping_address3," +
                    "transaction_shipping_address4," +
                    "transaction_shipping_address5," +
                    "transaction_shipping_map_latitude," +
                    "transaction_shipping_map_longitude," +
                    "transaction_shipping_map_address," +
                    "transaction_shipping_note," +
                    "transaction_shipping_detail," +

                    "transaction_shipping_cost," +
                    "transaction_shipping_dropship," +

                    "SUM(transaction_weight) AS transaction_weight," +
                    "SUM(transaction_value) AS transaction_value," +
                    "transaction_tax_percent," +
                    "SUM(transaction_tax_value) AS transaction_tax_value," +
                    "transaction_discount_type," +
                    "transaction_discount_value," +
                    "transaction_discount_price," +
                    "SUM(transaction_total) AS transaction_total," +
                    "SUM(transaction_profit) AS transaction_profit," +

                    "transaction_cash_pay," +
                    "transaction_cash_change," +

                    "transaction_hour," +
                    "transaction_day," +
                    "transaction_month," +
                    "transaction_year," +
                    "transaction_timestamp," +
                    "transaction_latitude," +
                    "transaction_longitude," +

                    "transaction_payment_type," +
                    "transaction_payment_limit_day," +
                    "transaction_payment_expired_timestamp," +
                    "transaction_payment_pending," +
                    "transaction_payment_return," +
                    "transaction_payment_status," +
                    "transaction_payment_cashbox_name," +

                    "transaction_terms," +
                    "transaction_note," +
                    "transaction_letter1," +
                    "transaction_letter2," +
                    "transaction_order_uxid," +
                    "transaction_step," +
                    "transaction_date_fixed," +
                    "transaction_status " +
                    "FROM table_transaction " +
                    "WHERE " +

                    "transaction_type='BUY'" +

                    " AND " +

                    "transaction_supplier_uxid!=" + "''" +

                    " AND " +

                    "transaction_status='OK'" +

                    " AND " +

                    "transaction_month=?" +

                    " AND " +

                    "transaction_year=?" +

                    " GROUP BY transaction_supplier_uxid ORDER BY transaction_total DESC LIMIT " + String.valueOf(offset) + ",30";


            // Month is bound before year, in the order the placeholders appear.
            Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(month), String.valueOf(year)});

            // Each supplier group becomes one Transaction, keeping the total-descending order.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Transaction transaction = cursorToTransaction(cursor);
                    list.add(transaction);
                } while (cursor.moveToNext());
            }

            // The cursor is closed after the page is copied.
            cursor.close();

        } catch (SQLiteException e) {
            // A failure gives an empty page, which cannot be told apart from the end of the list.
            e.printStackTrace();
        }

        // Never null; callers can page until an empty list comes back.
        return list;
    }


	//*****TABLE TRANSACTION*****//
	// Report Supplier On Month Year All
	public LinkedList<Transaction> transactionReportSupplierMonthYearAll(String month, String year){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			// Rows are grouped per supplier, so each returned Transaction is one supplier's total
			// for the month rather than a single purchase. Only the SUM columns are meaningful per
			// group; the other columns come from one arbitrary row of that supplier. Suppliers
			// stored with an empty uxid are left out so they do not merge into one group.
			String sql="SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='BUY' AND transaction_supplier_uxid!='' AND transaction_status='OK' AND transaction_month=? AND transaction_year=? GROUP BY transaction_supplier_uxid ORDER BY transaction_total DESC";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(month),String.valueOf(year)});
			// The getCount check only skips the move when nothing matched; moveToFirst alone would
			// be enough to guard the loop.
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						listTransactions.add(cursorToTransaction(cursor));
					}while (cursor.moveToNext());
				}
			}
			// The cursor is closed only on the normal path; an exception thrown while reading
			// skips this close.
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}

	// Report Supplier On Year 30
	public LinkedList<Transaction> transactionReportSupplierYearPart(String year, int start){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			// The page offset is concatenated into the SQL, so start must be a non-negative row
			// offset; pages are 30 groups wide, so start 0 gives the top 30 suppliers and start 30
			// the next 30. ORDER BY transaction_total refers to the SUM alias, so suppliers rank
			// by their yearly purchase total.
			String sql="SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='BUY' AND transaction_supplier_uxid!='' AND transaction_status='OK' AND transaction_year=? GROUP BY transaction_supplier_uxid ORDER BY transaction_total DESC LIMIT "+String.valueOf(start)+",30";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(year)});
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						listTransactions.add(cursorToTransaction(cursor));
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}

	// Report Supplier On Year All
	public LinkedList<Transaction> transactionReportSupplierYearAll(String year){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			// Same supplier ranking as the paged version but for the whole year and without a
			// LIMIT, so every supplier with an OK purchase that year is returned.
			String sql="SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='BUY' AND transaction_supplier_uxid!='' AND transaction_status='OK' AND transaction_year=? GROUP BY transaction_supplier_uxid ORDER BY transaction_total DESC";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(year)});
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						listTransactions.add(cursorToTransaction(cursor));
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}

	// Pending Transaction Customer Value
	public Transaction transactionPendingByCustomerValue(String uxid){
		Transaction transactionPending = new Transaction();
		try{
			// Grouping by customer folds all unpaid sales into one row: weight, value, tax, total,
			// profit and payment_pending are summed, while every other column comes from an
			// arbitrary row of the group, as SQLite allows for bare columns. For example, two
			// unpaid sales pending 40000 and 60000 give one row with transaction_payment_pending
			// 100000.
			String sql="SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,SUM(transaction_payment_pending) AS transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='SELL' AND transaction_customer_uxid=? AND transaction_status='OK' AND transaction_payment_status='UNPAID' GROUP BY transaction_customer_uxid ORDER BY transaction_id DESC";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(uxid)});
			// The GROUP BY on customer_uxid with a bound uxid yields at most one row, so anything
			// other than exactly one row leaves the blank Transaction in place; callers get an
			// empty object rather than null when the customer has nothing unpaid.
			if(cursor.getCount()==1){
				if(cursor.moveToFirst()){
					do{
						transactionPending = cursorToTransaction(cursor);
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return transactionPending;
	}


	// Pending Transaction Customer List All
	public LinkedList<Transaction> transactionPendingCustomerListAll(String uxid){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			// Uses the plain column list, so each Transaction keeps its own per-row values.
			Cursor cursor = mSQLiteDatabase.query("table_transaction",transactionColumns,"transaction_type='SELL' AND transaction_customer_uxid=? AND transaction_status='OK' AND transaction_payment_status='UNPAID'",new String[]{String.valueOf(uxid)},null,null,"transaction_id DESC",null);
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						Transaction transactionPending = new Transaction();
						transactionPending = cursorToTransaction(cursor);
						listTransactions.add(transactionPending);
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}

	// Pending Transaction Customer List All Ascending
	public LinkedList<Transaction> transactionPendingCustomerListAllAsc(String uxid){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			Cursor cursor = mSQLiteDatabase.query("table_transaction",transactionColumns,"transaction_type='SELL' AND transaction_customer_uxid=? AND transaction_status='OK' AND transaction_payment_status='UNPAID'",new String[]{String.valueOf(uxid)},null,null,"transaction_id ASC",null);
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						Transaction transactionPending = new Transaction();
						transactionPending = cursorToTransaction(cursor);
						listTransactions.add(transactionPending);
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}

	// Pending Transaction Supplier Value
	public Transaction transactionPendingBySupplierValue(String uxid){
		Transaction transactionPending = new Transaction();
		try{
			// Same folding as the customer version, but over unpaid purchases for one supplier, so
			// transaction_payment_pending is the supplier's total outstanding amount.
			String sql="SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,SUM(transaction_payment_pending) AS transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='BUY' AND transaction_supplier_uxid=? AND transaction_status='OK' AND transaction_payment_status='UNPAID' GROUP BY transaction_supplier_uxid ORDER BY transaction_id DESC";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(uxid)});
			// At most one group can match the bound supplier uxid; with none, the caller receives
			// the blank Transaction created above.
			if(cursor.getCount()==1){
				if(cursor.moveToFirst()){
					do{
						transactionPending = cursorToTransaction(cursor);
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return transactionPending;
	}


	// Pending Transaction Supplier List All
	public LinkedList<Transaction> transactionPendingSupplierListAll(String uxid){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			Cursor cursor = mSQLiteDatabase.query("table_transaction",transactionColumns,"transaction_type='BUY' AND transaction_supplier_uxid=? AND transaction_status='OK' AND transaction_payment_status='UNPAID'",new String[]{String.valueOf(uxid)},null,null,"transaction_id DESC",null);
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						Transaction transactionPending = new Transaction();
						transactionPending = cursorToTransaction(cursor);
						listTransactions.add(transactionPending);
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}

	// Pending Transaction Supplier List All Ascending
	public LinkedList<Transaction> transactionPendingSupplierListAllAsc(String uxid){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			Cursor cursor = mSQLiteDatabase.query("table_transaction",transactionColumns,"transaction_type='BUY' AND transaction_supplier_uxid=? AND transaction_status='OK' AND transaction_payment_status='UNPAID'",new String[]{String.valueOf(uxid)},null,null,"transaction_id ASC",null);
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						Transaction transactionPending = new Transaction();
						transactionPending = cursorToTransaction(cursor);
						listTransactions.add(transactionPending);
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}



	// Count DATA SELL OK ON DAY
	public int transactionSellOkCountDay(String day, String month, String year){
		// Stays 0 when the query fails, which callers cannot tell apart from a day with no sales.
		int count=0;
		try{
			// Day, month and year are compared as bound strings, so they must be formatted the
			// same way the rows were stored.
			Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, "transaction_type='SELL' AND transaction_status='OK' AND transaction_day=? AND transaction_month=? AND transaction_year=?", new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year)}, null, null, null, null);
			// The count comes from the cursor size, so every matching row is loaded just to be
			// counted.
			count = cursor.getCount();
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return count;
	}

	// Count DATA OK
	public int transactionOkCount(){
		int count=0;
		try{
			// Counts completed rows of every transaction type, sales and purchases alike.
			Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, "transaction_status='OK'", null, null, null, null, null);
			count = cursor.getCount();
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return count;
	}

	// Count DATA DRAFT
	public int transactionDraftCountByWorkerUxidAndType(String workerUxid, String type){
		int count=0;
		try{
			// Counts drafts belonging to one worker and one type, such as SELL or BUY.
			Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, "transaction_status='DRAFT' AND transaction_worker_uxid=? AND transaction_type=?", new String[]{String.valueOf(workerUxid), String.valueOf(type)}, null, null, null, null);
			count = cursor.getCount();
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return count;
	}

	// DELETE DATA DRAFT
	public void transactionDraftDelete(){
		// Drafts and temps are removed in separate try blocks, so a failure deleting drafts still
		// lets the temp delete run.
		try{
			// Delete Drafts
			mSQLiteDatabase.delete("table_transaction", "transaction_status='DRAFT'", null);
		}catch(SQLiteException s){
			s.printStackTrace();
		}

		try{
			// Delete Temps
			mSQLiteDatabase.delete("table_transaction", "transaction_status='TEMP'", null);
		}catch(SQLiteException s){
			s.printStackTrace();
		}
	}

	// DELETE DATA EMPTY
	public void transactionSetEmpty(){
		try{
			// A null where clause removes every row in the table, regardless of status or type.
			mSQLiteDatabase.delete("table_transaction", null, null);
		}catch(SQLiteException s){
			s.printStackTrace();
		}
	}

  /////////////////////////////////////////////////////////////////// CART ///////////////////////////////////////////////////////////////////

  private Cart cursorToCart(Cursor cursor) {
    Cart cart = new Cart();
    cart.setId(cursor.getString(0));
    cart.setTransactionUxid(cursor.getString(1));
    cart.setParentUxid(cursor.getString(2));
    cart.setGroup(cursor.getString(3));
    cart.setTree(cursor.getString(4));
    cart.setType(cursor.getString(5));
    cart.setFlow(cursor.getString(6));
    cart.setUxid(cursor.getString(7));
    cart.setToken(cursor.getString(8));
    cart.setWorkerType(cursor.getString(9));
    cart.setWorkerUxid(cursor.getString(10));
    cart.setWorkerRealname(cursor.getString(11));
    cart.setCustomerUxid(cursor.getString(12));
    cart.setCustomerRealname(cursor.getString(13));
    cart.setSupplierUxid(cursor.getString(14));
    cart.setSupplierRealname(cursor.getString(15));
    cart.setProductType(cursor.getString(16));
    cart.setProductUxid(cursor.getString(17));
    cart.setProductCode(cursor.getString(18));
    cart.setProductName(cursor.getString(19));
    cart.setProductUnit(cursor.getString(20));
    cart.setProductWeight(cursor.getDouble(21));
    cart.setProductBasePrice(cursor.getDouble(22));
    cart.setProductSalePrice(cursor.getDouble(23));
    cart.setProductDiscountType(cursor.getString(24));
    cart.setProductDiscountValue(cursor.getDouble(25));
    cart.setAmount(cursor.getDouble(26));
    cart.setWeight(cursor.getDouble(27));
    cart.setBaseValue(cursor.getDouble(28));
    cart.setSaleValue(cursor.getDouble(29));
    cart.setDiscountType(cursor.getString(30));
    cart.setDiscountValue(cursor.getDouble(31));
    cart.setDiscountPriceUnit(cursor.getDouble(32));
    cart.setDiscountPriceTotal(cursor.getDouble(33));
    cart.setBaseTotal(cursor.getDouble(34));
    cart.setSaleTotal(cursor.getDouble(35));
    cart.setProfit(cursor.getDouble(36));
    cart.setHour(cursor.getString(37));
    cart.setDay(cursor.getString(38));
    cart.setMonth(cursor.getString(39));
    cart.setYear(cursor.getString(40));
    // The timestamp is read as an int, so values beyond the 32-bit range will be truncated on
    // read.
    cart.setTimestamp(cursor.getInt(41));
    cart.setLatitude(cursor.getString(42));
    cart.setLongitude(cursor.getString(43));
    cart.setNote(cursor.getString(44));
    cart.setDetail(cursor.getString(45));
    cart.setStatus(cursor.getString(46));
    cart.setManualEdit(cursor.getString(47));
    // Admin carts show the outlet owner as worker name
    if ("ADMIN".equals(cart.getWorkerType())) {
      // This needs loginDetail to be set before any admin cart is read, or it fails with a null
      // reference.
      cart.setWorkerRealname(loginDetail.getOtlOwner());
    }
    return cart;
  }

  /**
   * The id column is not written, so the database assigns it on insert. Every call adds a new row
   * with no duplicate check.
   */
  public void cartAddCart(Cart cart) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("cart_transaction_uxid", cart.getTransactionUxid());
    contentValues.put("cart_parent_uxid", cart.getParentUxid());
    contentValues.put("cart_group", cart.getGroup());
    contentValues.put("cart_tree", cart.getTree());
    contentValues.put("cart_type", cart.getType());
    contentValues.put("cart_flow", cart.getFlow());
    contentValues.put("cart_uxid", cart.getUxid());
    contentValues.put("cart_token", cart.getToken());
    contentValues.put("cart_worker_type", cart.getWorkerType());
    contentValues.put("cart_worker_uxid", cart.getWorkerUxid());
    contentValues.put("cart_worker_realname", cart.getWorkerRealname());
    contentValues.put("cart_customer_uxid", cart.getCustomerUxid());
    contentValues.put("cart_customer_realname", cart.getCustomerRealname());
    contentValues.put("cart_supplier_uxid", cart.getSupplierUxid());
    contentValues.put("cart_supplier_realname", cart.getSupplierRealname());
    contentValues.put("cart_product_type", cart.getProductType());
    contentValues.put("cart_product_uxid", cart.getProductUxid());
    contentValues.put("cart_product_code", cart.getProductCode());
    contentValues.put("cart_product_name", cart.getProductName());
    contentValues.put("cart_product_unit", cart.getProductUnit());
    contentValues.put("cart_product_weight", cart.getProductWeight());
    contentValues.put("cart_product_base_price", cart.getProductBasePrice());
    contentValues.put("cart_product_sale_price", cart.getProductSalePrice());
    contentValues.put("cart_product_discount_type", cart.getProductDiscountType());
    contentValues.put("cart_product_discount_value", cart.getProductDiscountValue());
    contentValues.put("cart_amount", cart.getAmount());
    contentValues.put("cart_weight", cart.getWeight());
    contentValues.put("cart_base_value", cart.getBaseValue());
    contentValues.put("cart_sale_value", cart.getSaleValue());
    contentValues.put("cart_discount_type", cart.getDiscountType());
    contentValues.put("cart_discount_value", cart.getDiscountValue());
    contentValues.put("cart_discount_price_unit", cart.getDiscountPriceUnit());
    contentValues.put("cart_discount_price_total", cart.getDiscountPriceTotal());
    contentValues.put("cart_base_total", cart.getBaseTotal());
    contentValues.put("cart_sale_total", cart.getSaleTotal());
    contentValues.put("cart_profit", cart.getProfit());
    contentValues.put("cart_hour", cart.getHour());
    contentValues.put("cart_day", cart.getDay());
    contentValues.put("cart_month", cart.getMonth());
    contentValues.put("cart_year", cart.getYear());
    contentValues.put("cart_timestamp", cart.getTimestamp());
    contentValues.put("cart_latitude", cart.getLatitude());
    contentValues.put("cart_longitude", cart.getLongitude());
    contentValues.put("cart_note", cart.getNote());
    contentValues.put("cart_detail", cart.getDetail());
    contentValues.put("cart_status", cart.getStatus());
    contentValues.put("cart_manual_edit", cart.getManualEdit());
    mSQLiteDatabase.insert("table_cart", null, contentValues);
  }

  public TransactionCarts cartAddPayment(Transaction transaction, double paymentValue) {
    // Only one pending payment line is allowed per transaction. A second call does not add or
    // update the amount and only refreshes the totals.
    if (!cartExists(transaction.getUxid(), "PENDING_PAYMENT")) {
      Cart cart = new Cart();
      cart.setTransactionUxid(transaction.getUxid());
      cart.setGroup("TRS");
      cart.setType(transaction.getType());
      cart.setProductType("PENDING_PAYMENT");
      cart.setProductUxid("PENDING_PAYMENT");
      cart.setProductCode("PENDING_PAYMENT");
      cart.setProductName("Pembayaran Piutang");
      cart.setProductUnit("");
      cart.setProductWeight(0.0);
      cart.setProductBasePrice(paymentValue);
      cart.setProductSalePrice(paymentValue);
      cart.setProductDiscountType("PERCENTAGE");
      cart.setProductDiscountValue(0.0);
      // The payment is stored as a single unit priced at the payment value. This way the base and
      // sale totals both equal the payment value, and it carries no weight or discount.
      cart.setAmount(1.0);
      double sale_weight = StringFunc.diKali(cart.getProductWeight(), cart.getAmount());
      double sale_base_value = StringFunc.diKali(cart.getProductBasePrice(), cart.getAmount());
      double sale_sale_value = StringFunc.diKali(cart.getProductSalePrice(), cart.getAmount());
      cart.setWeight(sale_weight);
      cart.setBaseValue(sale_base_value);
      cart.setSaleValue(sale_sale_value);
      cart.setBaseTotal(sale_base_value);
      cart.setSaleTotal(sale_sale_value);

      cartAddCart(cart);
      // Both branches return the refreshed transaction, so callers always see totals recalculated
      // from the stored carts.
      return transactionRefresh(transaction);
    } else {
      return transactionRefresh(transaction);
    }
  }

  public void transactionAddItem(Transaction transaction, Item item) {
    // A product already in this transaction's cart is ignored rather than merged, so adding it
    // twice never raises the amount.
    if(!cartExists(transaction.getUxid(), item.getProductUxid())) {
      // The master database is opened and closed around each lookup, so this connection is never
      // held across the insert into table_cart.
      MasterDataSource masterDataSource = new MasterDataSource(mContext);
      masterDataSource.open();
      Product product = masterDataSource.productInfoByUxid(item.getProductUxid());
      masterDataSource.close();
      // An empty product name is treated as "product not found", and nothing is added.
      if (!TextUtils.isEmpty(product.getName())) {
        Cart cart = new Cart();
        cart.setTransactionUxid(transaction.getUxid());
        cart.setGroup("TRS");
        cart.setType(transaction.getType());
        cart.setProductType(product.getType());
        cart.setProductUxid(product.getUxid());
        cart.setProductCode(product.getCode());
        cart.setProductName(product.getName());
        cart.setProductUnit(product.getUnit());
        cart.setProductWeight(product.getWeight());
        cart.setProductBasePrice(product.getBasePrice());
        cart.setProductSalePrice(product.getSalePrice());
        cart.setProductDiscountType(product.getDiscountType());
        cart.setProductDiscountValue(product.getDiscountValue());
        cart.setAmount(item.getAmount());
        cart.setNote(item.getNote());

        if (cart.getType().equals("SELL")) {
          String discountType = product.getDiscountType();
          double discountValue = product.getDiscountValue();
          cart.setDiscountType(discountType);
          cart.setDiscountValue(discountValue);
        }
        double sale_weight = StringFunc.diKali(cart.getProductWeight(), cart.getAmount());
        double sale_base_value = StringFunc.diKali(cart.getProductBasePrice(), cart.getAmount());
        double sale_sale_value = StringFunc.diKali(cart.getProductSalePrice(), cart.getAmount());
        double sale_discount_price = 0;
        double sale_discount_weight = 0;
        double sale_sale_total = 0;
        if (cart.getType().equals("SELL")) {
          // This assumes the discount type is non-null. A product with a null discount type on a
          // SELL transaction would throw here.
          if (cart.getDiscountType().equals("PERCENTAGE")) {
            if ((cart.getDiscountValue() > 0)) {
              // A percentage discount is applied to the sale price per unit. Then it is scaled by
              // the amount, so 10 percent of 20000 is 2000 per unit, and 6000 for 3 units.
              sale_discount_price = StringFunc.diKali(StringFunc.diBagi(cart.getDiscountValue(), 100), cart.getProductSalePrice());
              sale_discount_weight = StringFunc.diKali(sale_discount_price, cart.getAmount());
            }
          } else {
            // For a non-percentage product discount, the value is taken as the discount for the
            // whole line. The unit price is derived by dividing by the amount, so 1500 over 3
            // units gives 500 per unit. With an amount of zero or less the unit price stays 0
            // while the line total keeps the full value.
            sale_discount_weight = cart.getDiscountValue();
            if ((cart.getDiscountValue() > 0) && (cart.getAmount() > 0)) {
              sale_discount_price = StringFunc.diBagi(cart.getDiscountValue(), cart.getAmount());
            }
          }

          // Without a product discount, fall back to the amount-based discount
          if (product.getDiscountValue() <= 0) {
            masterDataSource = new MasterDataSource(mContext);
            masterDataSource.open();
            Discount discount = masterDataSource.discountGetByProductUxidAndAmount(cart.getProductUxid(), cart.getAmount());
            masterDataSource.close();

            if (discount != null) {
              cart.setDiscountType(discount.getType());

              if (cart.getDiscountType().equals("PERCENTAGE")) {
                if ((discount.getValue() > 0)) {
                  cart.setDiscountValue(discount.getValue());
                  sale_discount_price = StringFunc.diKali(StringFunc.diBagi(discount.getValue(), 100), cart.getProductSalePrice());
                  sale_discount_weight = StringFunc.diKali(sale_discount_price, cart.getAmount());
                } else {
                  sale_discount_price = 0;
                  sale_discount_weight = 0;
                }
              } else {
                // For a non-percentage amount-based discount, the looked-up value is a per-unit
                // price. It is multiplied by the amount for the line total. For example, 500 off
                // per unit times 3 units gives a stored discount value and total of 1500.
                sale_discount_price = discount.getValue();
                if ((discount.getValue() > 0) && (cart.getAmount() > 0)) {
                  double discount_value = StringFunc.diKali(discount.getValue(), cart.getAmount());
                  sale_discount_weight = StringFunc.diKali(discount.getValue(), cart.getAmount());
                  cart.setDiscountValue(discount_value);
                }
              }
            }
          }


          // The sale total is the gross sale value minus the line discount. Profit is measured
          // against the undiscounted base value, so a large discount can make profit negative.
          sale_sale_total = StringFunc.diKurangi(sale_sale_value, sale_discount_weight);

          cart.setDiscountPriceUnit(sale_discount_price);
          cart.setDiscountPriceTotal(sale_discount_weight);
          cart.setProfit(StringFunc.diKurangi(sale_sale_total, sale_base_value));
        } else {
          // Non-SELL carts keep no discount or profit fields set. Their sale total equals the
          // gross sale value.
          sale_sale_total = sale_sale_value;
        }
        cart.setWeight(sale_weight);
        cart.setBaseValue(sale_base_value);
        cart.setSaleValue(sale_sale_value);
        cart.setBaseTotal(sale_base_value);
        cart.setSaleTotal(sale_sale_total);

        cartAddCart(cart);
        // The refreshed result is discarded here, and callers must reload the transaction to see
        // new totals.
        transactionRefresh(transaction);
      }
    }
  }

/**
 * Cart rows for a transaction live in "table_cart" and are keyed by transaction uxid plus product
 * uxid. The swEmptyStockStatus switch starts true, which skips every stock limit and empty-stock
 * substitution below until it is set false.
 */

    /**
     * Adds one unit of a product to the transaction's cart. A new row is inserted if none exists;
     * otherwise the existing row's amount is raised by one and handed to cartUpdate.
     */
    public TransactionCarts cartAddProduct(Transaction transaction, Product product) {
        Product mProduct = product;

        // A PACK product is replaced by the result of packStockInfo before the cart lookup. From
        // here on, the cart key and the stock amount both come from that result rather than from
        // the argument.
        if (product.getType().equals("PACK")) {
            MasterDataSource mDataSource = new MasterDataSource(mContext);
            mDataSource.open();
            mProduct = mDataSource.packStockInfo(product.getUxid());
            mDataSource.close();
        }

        // The existence check must run after the PACK lookup. Otherwise the key could differ from
        // the uxid that is stored in the row.
        if (!cartExists(transaction.getUxid(), mProduct.getUxid())) {
            Cart mCart = new Cart();
            mCart.setTransactionUxid(transaction.getUxid());
            mCart.setGroup("TRS");
            mCart.setType(transaction.getType());
            mCart.setProductType(mProduct.getType());
            mCart.setProductUxid(mProduct.getUxid());
            mCart.setProductCode(mProduct.getCode());
            mCart.setProductName(mProduct.getName());
            mCart.setProductUnit(mProduct.getUnit());
            mCart.setProductWeight(mProduct.getWeight());
            mCart.setProductBasePrice(mProduct.getBasePrice());
            mCart.setProductSalePrice(mProduct.getSalePrice());
            mCart.setProductDiscountType(mProduct.getDiscountType());
            mCart.setProductDiscountValue(mProduct.getDiscountValue());
            mCart.setAmount(1);

            // Only SELL and RSELL carts copy the product discount onto the line. Other types keep
            // the Cart defaults, and the discount step below is skipped for them.
            if (mCart.getType().equals("SELL") || mCart.getType().equals("RSELL")) {
                // DISKON PENJUALAN REKAP (TOTAL)
                String recapDiscountType = mProduct.getDiscountType();
                double recapDiscountValue = mProduct.getDiscountValue();
                mCart.setDiscountType(recapDiscountType);
                mCart.setDiscountValue(recapDiscountValue);
            }

            // IF PRODUK BERSTATUS PACK MAKA BATASI JUMLAH SESUAI STOK --------> START
            if (!swEmptyStockStatus) {
                if (mCart.getType().equals("SELL")) {
                    // This only clamps when the stock is a fraction strictly between 0 and 1. For
                    // example, stock 0.5 gives amount 0.5, while stock 3 leaves the amount at 1.
                    if (mProduct.getType().equals("PACK") && mProduct.getStockAmount() > 0 && mProduct.getStockAmount() < 1) {
                        mCart.setAmount(mProduct.getStockAmount());
                    }
                }
            }
            // IF PRODUK BERSTATUS PACK MAKA BATASI JUMLAH SESUAI STOK --------> FINISH

            double recapWeight = StringFunc.diKali(mCart.getProductWeight(), mCart.getAmount());
            double recapBaseTotal = StringFunc.diKali(mCart.getProductBasePrice(), mCart.getAmount());
            double recapSaleValue = StringFunc.diKali(mCart.getProductSalePrice(), mCart.getAmount());
            double recapSaleTotal = recapSaleValue;
            // Discount totals and profit are set only for SELL and RSELL. For other types, the
            // sale total equals the sale value.
            if (mCart.getType().equals("SELL") || mCart.getType().equals("RSELL")) {
                double recapDiscountPriceUnit = 0;
                double recapDiscountPriceTotal = 0;
                // Percentage example: value 10, sale price 20000, amount 1. The unit discount is
                // 0.10 × 20000 = 2000, and the total is 2000 × 1 = 2000.
                if (mCart.getDiscountType().equals("PERCENTAGE")) {
                    if (mCart.getDiscountValue() > 0) {
                        recapDiscountPriceUnit = StringFunc.diKali(StringFunc.diBagi(mCart.getDiscountValue(), 100), mCart.getProductSalePrice());
                        recapDiscountPriceTotal = StringFunc.diKali(recapDiscountPriceUnit, mCart.getAmount());
                    }
                } else {
                    // A non-percentage value is treated as the discount for the whole line. The
                    // unit share is value / amount, so 3000 over amount 2 gives 1500. The amount >
                    // 0 guard avoids dividing by zero.
                    recapDiscountPriceTotal = mCart.getDiscountValue();
                    if (mCart.getDiscountValue() > 0 && mCart.getAmount() > 0) {
                        recapDiscountPriceUnit = StringFunc.diBagi(mCart.getDiscountValue(), mCart.getAmount());
                    }
                }
                // Profit is the discounted sale total minus the base total. Example: 20000 − 2000
                // − 15000 = 3000.
                recapSaleTotal = StringFunc.diKurangi(recapSaleValue, recapDiscountPriceTotal);
                mCart.setDiscountPriceUnit(recapDiscountPriceUnit);
                mCart.setDiscountPriceTotal(recapDiscountPriceTotal);
                mCart.setProfit(StringFunc.diKurangi(recapSaleTotal, recapBaseTotal));
            }

            mCart.setWeight(recapWeight);
            // Base value and base total hold the same figure, because no discount applies to the
            // base price.
            mCart.setBaseValue(recapBaseTotal);
            mCart.setSaleValue(recapSaleValue);
            mCart.setBaseTotal(recapBaseTotal);
            mCart.setSaleTotal(recapSaleTotal);

            // IF STOK PRODUK KOSONG MAKA GANTI DENGAN ITEM KOSONG --------> START
            if (mCart.getType().equals("SELL") && !swEmptyStockStatus) {
                if (mProduct.getType().equals("GOODS") && mProduct.getStockAmount() <= 0) {
                    // The empty-stock line gets a freshly generated id in place of the product
                    // uxid. Because of that, it never matches the real product in cartExists, so
                    // each further add inserts another row.
                    String emptyID = StringFunc.generateId("PRD");
                    mCart.setProductUxid(emptyID);
                    mCart.setProductCode(emptyID);
                    mCart.setProductName(mProduct.getName() + " -> STOK KOSONG");
                    mCart.setProductWeight(0);
                    mCart.setProductBasePrice(0);
                    mCart.setProductSalePrice(0);
                    mCart.setProductDiscountValue(0);
                    mCart.setAmount(0);
                    mCart.setBaseValue(0);
                    mCart.setSaleValue(0);
                    mCart.setBaseTotal(0);
                    mCart.setSaleTotal(0);
                }
                // PACK stock here comes from packStockInfo, not from the product that was passed
                // in.
                if (mProduct.getType().equals("PACK") && mProduct.getStockAmount() <= 0) {
                    String emptyID = StringFunc.generateId("PRD");
                    mCart.setProductUxid(emptyID);
                    mCart.setProductCode(emptyID);
                    mCart.setProductName(mProduct.getName() + " -> STOK KOSONG");
                    mCart.setProductWeight(0);
                    mCart.setProductBasePrice(0);
                    mCart.setProductSalePrice(0);
                    mCart.setProductDiscountValue(0);
                    mCart.setAmount(0);
                    mCart.setBaseValue(0);
                    mCart.setSaleValue(0);
                    mCart.setBaseTotal(0);
                    mCart.setSaleTotal(0);
                }
            }
            // IF STOK PRODUK KOSONG MAKA GANTI DENGAN ITEM KOSONG --------> FINISH

            ContentValues mValue = new ContentValues();
            mValue.put("cart_transaction_uxid", mCart.getTransactionUxid());
            mValue.put("cart_parent_uxid", mCart.getParentUxid());
            mValue.put("cart_group", mCart.getGroup());
            mValue.put("cart_tree", mCart.getTree());
            mValue.put("cart_type", mCart.getType());
            mValue.put("cart_flow", mCart.getFlow());
            mValue.put("cart_uxid", mCart.getUxid());
            mValue.put("cart_token", mCart.getToken());
            mValue.put("cart_worker_type", mCart.getWorkerType());
            mValue.put("cart_worker_uxid", mCart.getWorkerUxid());
            mValue.put("cart_worker_realname", mCart.getWorkerRealname());
            mValue.put("cart_customer_uxid", mCart.getCustomerUxid());
            mValue.put("cart_customer_realname", mCart.getCustomerRealname());
            mValue.put("cart_supplier_uxid", mCart.getSupplierUxid());
            mValue.put("cart_supplier_realname", mCart.getSupplierRealname());
            mValue.put("cart_product_type", mCart.getProductType());
            mValue.put("cart_product_uxid", mCart.getProductUxid());
            mValue.put("cart_product_code", mCart.getProductCode());
            mValue.put("cart_product_name", mCart.getProductName());
            mValue.put("cart_product_unit", mCart.getProductUnit());
            mValue.put("cart_product_weight", mCart.getProductWeight());
            mValue.put("cart_product_base_price", mCart.getProductBasePrice());
            mValue.put("cart_product_sale_price", mCart.getProductSalePrice());
            mValue.put("cart_product_discount_type", mCart.getProductDiscountType());
            mValue.put("cart_product_discount_value", mCart.getProductDiscountValue());
            mValue.put("cart_amount", mCart.getAmount());
            mValue.put("cart_weight", mCart.getWeight());
            mValue.put("cart_base_value", mCart.getBaseValue());
            mValue.put("cart_sale_value", mCart.getSaleValue());
            mValue.put("cart_discount_type", mCart.getDiscountType());
            mValue.put("cart_discount_value", mCart.getDiscountValue());
            mValue.put("cart_discount_price_unit", mCart.getDiscountPriceUnit());
            mValue.put("cart_discount_price_total", mCart.getDiscountPriceTotal());
            mValue.put("cart_base_total", mCart.getBaseTotal());
            mValue.put("cart_sale_total", mCart.getSaleTotal());
            mValue.put("cart_profit", mCart.getProfit());
            mValue.put("cart_hour", mCart.getHour());
            mValue.put("cart_day", mCart.getDay());
            mValue.put("cart_month", mCart.getMonth());
            mValue.put("cart_year", mCart.getYear());
            mValue.put("cart_timestamp", mCart.getTimestamp());
            mValue.put("cart_latitude", mCart.getLatitude());
            mValue.put("cart_longitude", mCart.getLongitude());
            mValue.put("cart_note", mCart.getNote());
            mValue.put("cart_detail", mCart.getDetail());
            mValue.put("cart_status", mCart.getStatus());
            mValue.put("cart_manual_edit", mCart.getManualEdit());
            // The insert result is not checked. The caller always receives the refreshed
            // transaction, whether or not a row was written.
            mSQLiteDatabase.insert("table_cart", null, mValue);

            return transactionRefresh(transaction);
        } else {
            // The row found by transaction and product uxid is incremented by exactly one unit per
            // call.
            Cart mCart = cartExistsInfo(transaction.getUxid(), mProduct.getUxid());
            mCart.setAmount(StringFunc.diTambah(mCart.getAmount(), 1));

            // IF PRODUK BERSTATUS PACK MAKA BATASI JUMLAH SESUAI STOK --------> START
            if (!swEmptyStockStatus) {
                if (mCart.getType().equals("SELL")) {
                    // When stock limits apply, a PACK amount is capped at the available stock.
                    // Example: amount 4 with stock 3 becomes 3. Stock at or below 0 sets the
                    // amount to 0, so the row stays but counts nothing.
                    if (mProduct.getType().equals("PACK") && mCart.getAmount() > mProduct.getStockAmount()) {
                        if (mProduct.getStockAmount() > 0) {
                            mCart.setAmount(mProduct.getStockAmount());
                        } else {
                            mCart.setAmount(0);
                        }
                    }
                }
            }
            // IF PRODUK BERSTATUS PACK MAKA BATASI JUMLAH SESUAI STOK --------> FINISH

            return cartUpdate(mCart);
        }
    }

    /**
     * Same insert logic as cartAddProduct, except that a product already in the cart is not
     * incremented. Picking it again only refreshes the transaction. Any change to the totals or
     * the empty-stock rules needs to be made in both methods.
     */
    public TransactionCarts cartAddProductFromEtalase(Transaction transaction, Product product) {
        Product mProduct = product;

        if (product.getType().equals("PACK")) {
            MasterDataSource mDataSource = new MasterDataSource(mContext);
            mDataSource.open();
            mProduct = mDataSource.packStockInfo(product.getUxid());
            mDataSource.close();
        }

        // Uses the same key as cartAddProduct, so PACK products are matched by the uxid returned
        // from packStockInfo.
        if (!cartExists(transaction.getUxid(), mProduct.getUxid())) {
            Cart mCart = new Cart();
            mCart.setTransactionUxid(transaction.getUxid());
            mCart.setGroup("TRS");
            mCart.setType(transaction.getType());
            mCart.setProductType(mProduct.getType());
            mCart.setProductUxid(mProduct.getUxid());
            mCart.setProductCode(mProduct.getCode());
            mCart.setProductName(mProduct.getName());
            mCart.setProductUnit(mProduct.getUnit());
            mCart.setProductWeight(mProduct.getWeight());
            mCart.setProductBasePrice(mProduct.getBasePrice());
            mCart.setProductSalePrice(mProduct.getSalePrice());
            mCart.setProductDiscountType(mProduct.getDiscountType());
            mCart.setProductDiscountValue(mProduct.getDiscountValue());
            mCart.setAmount(1);

            if (mCart.getType().equals("SELL") || mCart.getType().equals("RSELL")) {
                // DISKON PENJUALAN REKAP (TOTAL)
                String recapDiscountType = mProduct.getDiscountType();
                double recapDiscountValue = mProduct.getDiscountValue();
                mCart.setDiscountType(recapDiscountType);
                mCart.setDiscountValue(recapDiscountValue);
            }

            // IF PRODUK BERSTATUS PACK MAKA BATASI JUMLAH SESUAI STOK --------> START
            if (!swEmptyStockStatus) {
                if (mCart.getType().equals("SELL")) {
                    // This clamp has the same fractional-stock-only condition as in
                    // cartAddProduct.
                    if (mProduct.getType().equals("PACK") && mProduct.getStockAmount() > 0 && mProduct.getStockAmount() < 1) {
                        mCart.setAmount(mProduct.getStockAmount());
                    }
                }
            }
            // IF PRODUK BERSTATUS PACK MAKA BATASI JUMLAH SESUAI STOK --------> FINISH

            double recapWeight = StringFunc.diKali(mCart.getProductWeight(), mCart.getAmount());
            double recapBaseTotal = StringFunc.diKali(mCart.getProductBasePrice(), mCart.getAmount());
            double recapSaleValue = StringFunc.diKali(mCart.getProductSalePrice(), mCart.getAmount());
            double recapSaleTotal = recapSaleValue;
            if (mCart.getType().equals("SELL") || mCart.getType().equals("RSELL")) {
                double recapDiscountPriceUnit = 0;
                double recapDiscountPriceTotal = 0;
                if (mCart.getDiscountType().equals("PERCENTAGE")) {
                    if (mCart.getDiscountValue() > 0) {
                        recapDiscountPriceUnit = StringFunc.diKali(StringFunc.diBagi(mCart.getDiscountValue(), 100), mCart.getProductSalePrice());
                        recapDiscountPriceTotal = StringFunc.diKali(recapDiscountPriceUnit, mCart.getAmount());
                    }
                } else {
                    recapDiscountPriceTotal = mCart.getDiscountValue();
                    if (mCart.getDiscountValue() > 0 && mCart.getAmount() > 0) {
                        recapDiscountPriceUnit = StringFunc.diBagi(mCart.getDiscountValue(), mCart.getAmount());
                    }
                }
                recapSaleTotal = StringFunc.diKurangi(recapSaleValue, recapDiscountPriceTotal);
                mCart.setDiscountPriceUnit(recapDiscountPriceUnit);
                mCart.setDiscountPriceTotal(recapDiscountPriceTotal);
                mCart.setProfit(StringFunc.diKurangi(recapSaleTotal, recapBaseTotal));
            }

            mCart.setWeight(recapWeight);
            mCart.setBaseValue(recapBaseTotal);
            mCart.setSaleValue(recapSaleValue);
            mCart.setBaseTotal(recapBaseTotal);
            mCart.setSaleTotal(recapSaleTotal);

            // IF STOK PRODUK KOSONG MAKA GANTI DENGAN ITEM KOSONG --------> START
            if (mCart.getType().equals("SELL") && !swEmptyStockStatus) {
                if (mProduct.getType().equals("GOODS") && mProduct.getStockAmount() <= 0) {
                    String emptyID = StringFunc.generateId("PRD");
                    mCart.setProductUxid(emptyID);
                    mCart.setProductCode(emptyID);
                    mCart.setProductName(mProduct.getName() + " -> STOK KOSONG");
                    mCart.setProductWeight(0);
                    mCart.setProductBasePrice(0);
                    mCart.setProductSalePrice(0);
                    mCart.setProductDiscountValue(0);
                    mCart.setAmount(0);
                    mCart.setBaseValue(0);
                    mCart.setSaleValue(0);
                    mCart.setBaseTotal(0);
                    mCart.setSaleTotal(0);
                }
                if (mProduct.getType().equals("PACK") && mProduct.getStockAmount() <= 0) {
                    String emptyID = StringFunc.generateId("PRD");
                    mCart.setProductUxid(emptyID);
                    mCart.setProductCode(emptyID);
                    mCart.setProductName(mProduct.getName() + " -> STOK KOSONG");
                    mCart.setProductWeight(0);
                    mCart.setProductBasePrice(0);
                    mCart.setProductSalePrice(0);
                    mCart.setProductDiscountValue(0);
                    mCart.setAmount(0);
                    mCart.setBaseValue(0);
                    mCart.setSaleValue(0);
                    mCart.setBaseTotal(0);
                    mCart.setSaleTotal(0);
                }
            }
            // IF STOK PRODUK KOSONG MAKA GANTI DENGAN ITEM KOSONG --------> FINISH

            ContentValues mValue = new ContentValues();
            mValue.put("cart_transaction_uxid", mCart.getTransactionUxid());
            mValue.put("cart_parent_uxid", mCart.getParentUxid());
            mValue.put("cart_group", mCart.getGroup());
            mValue.put("cart_tree", mCart.getTree());
            mValue.put("cart_type", mCart.getType());
            mValue.put("cart_flow", mCart.getFlow());
            mValue.put("cart_uxid", mCart.getUxid());
            mValue.put("cart_token", mCart.getToken());
            mValue.put("cart_worker_type", mCart.getWorkerType());
            mValue.put("cart_worker_uxid", mCart.getWorkerUxid());
            mValue.put("cart_worker_realname", mCart.getWorkerRealname());
            mValue.put("cart_customer_uxid", mCart.getCustomerUxid());
            mValue.put("cart_customer_realname", mCart.getCustomerRealname());
            mValue.put("cart_supplier_uxid", mCart.getSupplierUxid());
            mValue.put("cart_supplier_realname", mCart.getSupplierRealname());
            mValue.put("cart_product_type", mCart.getProductType());
            mValue.put("cart_product_uxid", mCart.getProductUxid());
            mValue.put("cart_product_code", mCart.getProductCode());
            mValue.put("cart_product_name", mCart.getProductName());
            mValue.put("cart_product_unit", mCart.getProductUnit());
            mValue.put("cart_product_weight", mCart.getProductWeight());
            mValue.put("cart_product_base_price", mCart.getProductBasePrice());
            mValue.put("cart_product_sale_price", mCart.getProductSalePrice());
            mValue.put("cart_product_discount_type", mCart.getProductDiscountType());
            mValue.put("cart_product_discount_value", mCart.getProductDiscountValue());
            mValue.put("cart_amount", mCart.getAmount());
            mValue.put("cart_weight", mCart.getWeight());
            mValue.put("cart_base_value", mCart.getBaseValue());
            mValue.put("cart_sale_value", mCart.getSaleValue());
            mValue.put("cart_discount_type", mCart.getDiscountType());
            mValue.put("cart_discount_value", mCart.getDiscountValue());
            mValue.put("cart_discount_price_unit", mCart.getDiscountPriceUnit());
            mValue.put("cart_discount_price_total", mCart.getDiscountPriceTotal());
            mValue.put("cart_base_total", mCart.getBaseTotal());
            mValue.put("cart_sale_total", mCart.getSaleTotal());
            mValue.put("cart_profit", mCart.getProfit());
            mValue.put("cart_hour", mCart.getHour());
            mValue.put("cart_day", mCart.getDay());
            mValue.put("cart_month", mCart.getMonth());
            mValue.put("cart_year", mCart.getYear());
            mValue.put("cart_timestamp", mCart.getTimestamp());
            mValue.put("cart_latitude", mCart.getLatitude());
            mValue.put("cart_longitude", mCart.getLongitude());
            mValue.put("cart_note", mCart.getNote());
            mValue.put("cart_detail", mCart.getDetail());
            mValue.put("cart_status", mCart.getStatus());
            mValue.put("cart_manual_edit", mCart.getManualEdit());
            mSQLiteDatabase.insert("table_cart", null, mValue);

            return transactionRefresh(transaction);
        } else {
            // An existing row is left unchanged, and its amount stays as it was.
            return transactionRefresh(transaction);
        }
    }

    public TransactionCarts cartSimpleUpdate(Cart mCart){
        TransactionCarts mCarts = null;

        //Check Stock Status
        if(mCart.getType().equals("SELL") && !swEmptyStockStatus){
            MasterDataSource mMasterDataSource = new MasterDataSource(mContext);
            mMasterDataSource.open();

            // PACK stock comes from packStockInfo and GOODS stock from productInfoByUxid. Any
            // other product type skips the cap.
            if(mCart.getProductType().equals("PACK")){
                Product mPack = mMasterDataSource.packStockInfo(mCart.getProductUxid());
                if(mCart.getAmount()>(mPack.getStockAmount())){
                    if(mPack.getStockAmount()>0){
                        mCart.setAmount(mPack.getStockAmount());
                    }else{
                        mCart.setAmount(0);
                    }
                }
            }

            if(mCart.getProductType().equals("GOODS")){
                Product mProduct = mMasterDataSource.productInfoByUxid(mCart.getProductUxid());
                if(mCart.getAmount()>(mProduct.getStockAmount())){
                    if(mProduct.getStockAmount()>0){
                        mCart.setAmount(mProduct.getStockAmount());
                    }else{
                        mCart.setAmount(0);
                    }
                }
            }

            mMasterDataSource.close();
        }

        // If no cart row with this uxid exists, nothing is written and only the transaction is
        // refreshed and returned.
        if(cartExistsByUxid(mCart.getUxid())){
            // The stored row is read before the update so its amount can be compared with the new
            // one when deciding on an auto discount.
            Cart mCartGet = cartInfoByUxid(mCart.getUxid());

            double productWeightTotalValue = StringFunc.diKali(mCart.getProductWeight(),mCart.getAmount());
            double productPriceBaseTotalValue = StringFunc.diKali(mCart.getProductBasePrice(),mCart.getAmount());
            double productPriceSaleTotalValue = StringFunc.diKali(mCart.getProductSalePrice(),mCart.getAmount());

            double saleTotalValue = 0;

            // Only SELL and RSELL lines carry discount and profit. Other types keep their previous
            // profit and discount fields, and the sale total equals the undiscounted sale value.
            if(mCart.getType().equals("SELL") || mCart.getType().equals("RSELL")){
                //Discount Initialization
                double discountValue = 0;
                double discountUnitValue = 0;
                double discountTotalValue = 0;

                if(mCart.getDiscountType().equals("PERCENTAGE")){
                    discountValue = mCart.getDiscountValue();
                    if(discountValue>0){
                        // A percentage discount is applied to one unit's sale price first and then
                        // multiplied by the amount. For example, 10% of 20000 is 2000 per unit,
                        // and with amount 3 the total is 6000.
                        discountUnitValue = StringFunc.diKali(StringFunc.diBagi(discountValue,100),mCart.getProductSalePrice());
                        discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                    }else{
                        discountUnitValue = 0;
                        discountTotalValue = 0;
                    }
                }else{
                    //Normal Price or Constant price
                    if(mCart.getDiscountValue()==mCart.getDiscountPriceTotal()){

                        if(mCart.getAmount()!=1){
                            discountUnitValue = mCart.getDiscountPriceUnit();
                            discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                            mCart.setDiscountValue(StringFunc.diKali(discountUnitValue,mCart.getAmount()));
                        }else{
                            // With amount 1 the total and the unit discount are the same number,
                            // so the stored value is used as the total directly.
                            discountTotalValue = mCart.getDiscountValue();
                            if(discountTotalValue>0 && mCart.getAmount()>0){
                                discountUnitValue = StringFunc.diBagi(discountTotalValue,mCart.getAmount());
                            }else{
                                discountUnitValue = 0;
                            }
                        }

                    }else{
                        // A value that no longer matches the stored total is taken as a new fixed
                        // total for the whole line. It is spread over the amount: total 1500 with
                        // amount 3 gives 500 per unit.
                        discountTotalValue = mCart.getDiscountValue();
                        // The amount check keeps diBagi from dividing by zero when the stock check
                        // has set the amount to 0.
                        if(discountTotalValue>0 && mCart.getAmount()>0){
                            discountUnitValue = StringFunc.diBagi(discountTotalValue,mCart.getAmount());
                        }else{
                            discountUnitValue = 0;
                        }
                    }
                }



                //Checking discount if auto discount
                if(!mCart.getManualEditStatus()){
                    // Discounts are looked up again only when the amount differs from the stored
                    // row. If the amount is unchanged, the discount computed above is kept, so
                    // other field edits never replace it.
                    if(!StringFunc.diCompare(mCart.getAmount(),mCartGet.getAmount())){
                        //Auto discount by amount
                        MasterDataSource mMasterDataSource = new MasterDataSource(mContext);
                        mMasterDataSource.open();
                        Discount mDiscount = mMasterDataSource.discountGetByProductUxidAndAmount(mCart.getProductUxid(),mCart.getAmount());
                        mMasterDataSource.close();

                        if(mDiscount!=null){
                            mCart.setDiscountType(mDiscount.getType());
                            if(mCart.getDiscountType().equals("PERCENTAGE")){
                                discountValue = mDiscount.getValue();
                                if(discountValue>0){
                                    mCart.setDiscountValue(mDiscount.getValue());
                                    discountUnitValue = StringFunc.diKali(StringFunc.diBagi(discountValue,100),mCart.getProductSalePrice());
                                    discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                                }else{
                                    discountUnitValue = 0;
                                    discountTotalValue = 0;
                                }
                            }else{
                                //Normal Price or Constant price
                                discountUnitValue = mDiscount.getValue();
                                // A fixed amount-based discount is stored in discount value as the
                                // line total (unit times amount). The next call then sees value
                                // equal to the total and rebuilds it from the unit discount.
                                if(discountUnitValue>0 && mCart.getAmount()>0){
                                    discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                                    mCart.setDiscountValue(discountTotalValue);
                                }
                            }
                        }else{

                            //No discount found: reset to default
                            mCart.setDiscountType("PERCENTAGE");
                            discountUnitValue = 0;
                            mCart.setDiscountValue(0);
                            discountTotalValue = 0;
                        }


                    }
                }

                // Sale total is the sale value minus the line discount, and profit is that total
                // minus the base total. For example, 60000 minus 6000 is 54000, and minus a base
                // of 45000 leaves 9000.
                saleTotalValue = StringFunc.diKurangi(productPriceSaleTotalValue,discountTotalValue);

                mCart.setDiscountPriceUnit(discountUnitValue);
                mCart.setDiscountPriceTotal(discountTotalValue);
                // Profit is set only for SELL and RSELL, so for other types the column keeps
                // whatever the cart object already held.
                mCart.setProfit(StringFunc.diKurangi(saleTotalValue,productPriceBaseTotalValue));

            }else{
                //Other Type transaction (no discount)
                saleTotalValue = productPriceSaleTotalValue;
            }



            // These totals are written for every cart type, so weight and base and sale values
            // always match the current amount.
            mCart.setWeight(productWeightTotalValue);
            mCart.setBaseValue(productPriceBaseTotalValue);
            mCart.setSaleValue(productPriceSaleTotalValue);
            mCart.setBaseTotal(productPriceBaseTotalValue);
            mCart.setSaleTotal(saleTotalValue);


            ContentValues values = new ContentValues();
            values.put("cart_transaction_uxid", mCart.getTransactionUxid());
            values.put("cart_parent_uxid",mCart.getParentUxid());
            values.put("cart_group", mCart.getGroup());
            values.put("cart_tree", mCart.getTree());
            values.put("cart_type", mCart.getType());
            values.put("cart_flow", mCart.getFlow());
            values.put("cart_uxid", mCart.getUxid());
            values.put("cart_token", mCart.getToken());
            values.put("cart_worker_type", mCart.getWorkerType());
            values.put("cart_worker_uxid", mCart.getWorkerUxid());
            values.put("cart_worker_realname", mCart.getWorkerRealname());
            values.put("cart_customer_uxid", mCart.getCustomerUxid());
            values.put("cart_customer_realname", mCart.getCustomerRealname());
            values.put("cart_supplier_uxid", mCart.getSupplierUxid());
            values.put("cart_supplier_realname", mCart.getSupplierRealname());
            values.put("cart_product_type", mCart.getProductType());
            values.put("cart_product_uxid", mCart.getProductUxid());
            values.put("cart_product_code", mCart.getProductCode());
            values.put("cart_product_name", mCart.getProductName());
            values.put("cart_product_unit", mCart.getProductUnit());
            values.put("cart_product_weight", mCart.getProductWeight());
            values.put("cart_product_base_price", mCart.getProductBasePrice());
            values.put("cart_product_sale_price", mCart.getProductSalePrice());
            values.put("cart_product_discount_type", mCart.getProductDiscountType());
            values.put("cart_product_discount_value", mCart.getProductDiscountValue());
            values.put("cart_amount", mCart.getAmount());
            values.put("cart_weight", mCart.getWeight());
            values.put("cart_base_value", mCart.getBaseValue());
            values.put("cart_sale_value", mCart.getSaleValue());
            values.put("cart_discount_type", mCart.getDiscountType());
            values.put("cart_discount_value",  mCart.getDiscountValue());
            values.put("cart_discount_price_unit",  mCart.getDiscountPriceUnit());
            values.put("cart_discount_price_total", mCart.getDiscountPriceTotal());
            values.put("cart_base_total", mCart.getBaseTotal());
            values.put("cart_sale_total", mCart.getSaleTotal());
            values.put("cart_profit", mCart.getProfit());
            values.put("cart_hour", mCart.getHour());
            values.put("cart_day", mCart.getDay());
            values.put("cart_month", mCart.getMonth());
            values.put("cart_year", mCart.getYear());
            values.put("cart_timestamp", mCart.getTimestamp());
            values.put("cart_latitude", mCart.getLatitude());
            values.put("cart_longitude", mCart.getLongitude());
            values.put("cart_note", mCart.getNote());
            values.put("cart_detail", mCart.getDetail());
            values.put("cart_status", mCart.getStatus());
            values.put("cart_manual_edit",mCart.getManualEdit());

            // The whole row is rewritten from the cart object, so every field must already be
            // filled, not only the changed ones.
            mSQLiteDatabase.update("table_cart", values, "cart_uxid=?", new String[]{mCart.getUxid()});



            // The transaction is refreshed after the write so its totals include the updated line.
            // The caller gets the refreshed carts, not the cart passed in.
            mCarts = transactionRefresh(transactionInfoByUxid(mCart.getTransactionUxid()));

            return mCarts;
        }else{
            mCarts = transactionRefresh(transactionInfoByUxid(mCart.getTransactionUxid()));
            return mCarts;
        }

    }

    /**
     * This does the same as cartSimpleUpdate except for the auto discount rules. A non-zero
     * product discount blocks the lookup, and a missing amount-based discount leaves the current
     * discount in place.
     */
    public TransactionCarts cartUpdate(Cart mCart){
        TransactionCarts mCarts = null;

        //Check Stock Status

        if(mCart.getType().equals("SELL") && !swEmptyStockStatus){
            MasterDataSource mMasterDataSource = new MasterDataSource(mContext);
            mMasterDataSource.open();

            if(mCart.getProductType().equals("PACK")){
                Product mPack = mMasterDataSource.packStockInfo(mCart.getProductUxid());
                if(mCart.getAmount()>(mPack.getStockAmount())){
                    if(mPack.getStockAmount()>0){
                        mCart.setAmount(mPack.getStockAmount());
                    }else{
                        mCart.setAmount(0);
                    }
                }
            }

            if(mCart.getProductType().equals("GOODS")){
                Product mProduct = mMasterDataSource.productInfoByUxid(mCart.getProductUxid());
                if(mCart.getAmount()>(mProduct.getStockAmount())){
                    if(mProduct.getStockAmount()>0){
                        mCart.setAmount(mProduct.getStockAmount());
                    }else{
                        mCart.setAmount(0);
                    }
                }
            }

            mMasterDataSource.close();
        }

        if(cartExistsByUxid(mCart.getUxid())){
            Cart mCartGet = cartInfoByUxid(mCart.getUxid());

            double productWeightTotalValue = StringFunc.diKali(mCart.getProductWeight(),mCart.getAmount());
            double productPriceBaseTotalValue = StringFunc.diKali(mCart.getProductBasePrice(),mCart.getAmount());
            double productPriceSaleTotalValue = StringFunc.diKali(mCart.getProductSalePrice(),mCart.getAmount());

            double saleTotalValue = 0;

            if(mCart.getType().equals("SELL") || mCart.getType().equals("RSELL")){
                //Discount Initialization
                double discountValue = 0;
                double discountUnitValue = 0;
                double discountTotalValue = 0;

                if(mCart.getDiscountType().equals("PERCENTAGE")){
                    discountValue = mCart.getDiscountValue();
                    if(discountValue>0){
                        discountUnitValue = StringFunc.diKali(StringFunc.diBagi(discountValue,100),mCart.getProductSalePrice());
                        discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                    }else{
                        discountUnitValue = 0;
                        discountTotalValue = 0;
                    }
                }else{
                    //Normal Price or Constant price
                    if(mCart.getDiscountValue()==mCart.getDiscountPriceTotal()){

                        if(mCart.getAmount()!=1){
                            discountUnitValue = mCart.getDiscountPriceUnit();
                            discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                            mCart.setDiscountValue(StringFunc.diKali(discountUnitValue,mCart.getAmount()));
                        }else{
                            discountTotalValue = mCart.getDiscountValue();
                            if(discountTotalValue>0 && mCart.getAmount()>0){
                                discountUnitValue = StringFunc.diBagi(discountTotalValue,mCart.getAmount());
                            }else{
                                discountUnitValue = 0;
                            }
                        }

                    }else{
                        discountTotalValue = mCart.getDiscountValue();
                        if(discountTotalValue>0 && mCart.getAmount()>0){
                            discountUnitValue = StringFunc.diBagi(discountTotalValue,mCart.getAmount());
                        }else{
                            discountUnitValue = 0;
                        }
                    }
                }



                //Checking discount if auto discount
                if(!mCart.getManualEditStatus()){
                    // Only a cart whose product discount value is zero gets an amount-based
                    // discount lookup. Any non-zero product discount keeps the discount computed
                    // above, which differs from cartSimpleUpdate.
                    if(!StringFunc.diCompare(mCart.getProductDiscountValue(),0)){
                        //Do nothing
                    }else{
                        if(!StringFunc.diCompare(mCart.getAmount(),mCartGet.getAmount())){
                            //Auto discount by amount
                            MasterDataSource mMasterDataSource = new MasterDataSource(mContext);
                            mMasterDataSource.open();
                            Discount mDiscount = mMasterDataSource.discountGetByProductUxidAndAmount(mCart.getProductUxid(),mCart.getAmount());
                            mMasterDataSource.close();

                            if(mDiscount!=null){
                                mCart.setDiscountType(mDiscount.getType());
                                if(mCart.getDiscountType().equals("PERCENTAGE")){
                                    discountValue = mDiscount.getValue();
                                    if(discountValue>0){
                                        mCart.setDiscountValue(mDiscount.getValue());
                                        discountUnitValue = StringFunc.diKali(StringFunc.diBagi(discountValue,100),mCart.getProductSalePrice());
                                        discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                                    }else{
                                        discountUnitValue = 0;
                                        discountTotalValue = 0;
                                    }
                                }else{
                                    //Normal Price or Constant price
                                    discountUnitValue = mDiscount.getValue();
                                    if(discountUnitValue>0 && mCart.getAmount()>0){
                                        discountTotalValue = StringFunc.diKali(discountUnitValue,mCart.getAmount());
                                        mCart.setDiscountValue(discountTotalValue);
                                    }
                                }
                            }
                        }
                    }
                }

                saleTotalValue = StringFunc.diKurangi(productPriceSaleTotalValue,discountTotalValue);

                mCart.setDiscountPriceUnit(discountUnitValue);
                mCart.setDiscountPriceTotal(discountTotalValue);
                mCart.setProfit(StringFunc.diKurangi(saleTotalValue,productPriceBaseTotalValue));

            }else{
                //Other Type transaction (no discount)
                saleTotalValue = productPriceSaleTotalValue;
            }



            mCart.setWeight(productWeightTotalValue);
            mCart.setBaseValue(productPriceBaseTotalValue);
            mCart.setSaleValue(productPriceSaleTotalValue);
            mCart.setBaseTotal(productPriceBaseTotalValue);
            mCart.setSaleTotal(saleTotalValue);


            ContentValues values = new ContentValues();
            values.put("cart_transaction_uxid", mCart.getTransactionUxid());
            values.put("cart_parent_uxid",mCart.getParentUxid());
            values.put("cart_group", mCart.getGroup());
            values.put("cart_tree", mCart.getTree());
            values.put("cart_type", mCart.getType());
            values.put("cart_flow", mCart.getFlow());
            values.put("cart_uxid", mCart.getUxid());
            values.put("cart_token", mCart.getToken());
            values.put("cart_worker_type", mCart.getWorkerType());
            values.put("cart_worker_uxid", mCart.getWorkerUxid());
            values.put("cart_worker_realname", mCart.getWorkerRealname());
            values.put("cart_customer_uxid", mCart.getCustomerUxid());
            values.put("cart_customer_realname", mCart.getCustomerRealname());
            values.put("cart_supplier_uxid", mCart.getSupplierUxid());
            values.put("cart_supplier_realname", mCart.getSupplierRealname());
            values.put("cart_product_type", mCart.getProductType());
            values.put("cart_product_uxid", mCart.getProductUxid());
            values.put("cart_product_code", mCart.getProductCode());
            values.put("cart_product_name", mCart.getProductName());
            values.put("cart_product_unit", mCart.getProductUnit());
            values.put("cart_product_weight", mCart.getProductWeight());
            values.put("cart_product_base_price", mCart.getProductBasePrice());
            values.put("cart_product_sale_price", mCart.getProductSalePrice());
            values.put("cart_product_discount_type", mCart.getProductDiscountType());
            values.put("cart_product_discount_value", mCart.getProductDiscountValue());
            values.put("cart_amount", mCart.getAmount());
            values.put("cart_weight", mCart.getWeight());
            values.put("cart_base_value", mCart.getBaseValue());
            values.put("cart_sale_value", mCart.getSaleValue());
            values.put("cart_discount_type", mCart.getDiscountType());
            values.put("cart_discount_value", mCart.getDiscountValue());
            values.put("cart_discount_price_unit", mCart.getDiscountPriceUnit());
            values.put("cart_discount_price_total", mCart.getDiscountPriceTotal());
            values.put("cart_base_total", mCart.getBaseTotal());
            values.put("cart_sale_total", mCart.getSaleTotal());
            values.put("cart_profit", mCart.getProfit());
            values.put("cart_hour", mCart.getHour());
            values.put("cart_day", mCart.getDay());
            values.put("cart_month", mCart.getMonth());
            values.put("cart_year", mCart.getYear());
            values.put("cart_timestamp", mCart.getTimestamp());
            values.put("cart_latitude", mCart.getLatitude());
            values.put("cart_longitude", mCart.getLongitude());
            values.put("cart_note", mCart.getNote());
            values.put("cart_detail", mCart.getDetail());
            values.put("cart_status", mCart.getStatus());
            values.put("cart_manual_edit",mCart.getManualEdit());

            mSQLiteDatabase.update("table_cart", values, "cart_uxid=?", new String[]{mCart.getUxid()});



            mCarts = transactionRefresh(transactionInfoByUxid(mCart.getTransactionUxid()));

            return mCarts;
        }else{
            mCarts = transactionRefresh(transactionInfoByUxid(mCart.getTransactionUxid()));
            return mCarts;
        }

    }

    /**
     * This writes the cart row as given, with no recalculation. When stockStatus is true and the
     * status is OK, it then moves product stock by the cart amount in the cart's flow direction.
     */
    public void cartUpdateFromTransactionRefresh(Cart mCart, boolean stockStatus){
        /* Update from Transaction Refresh */
        ContentValues values = new ContentValues();
        values.put("cart_transaction_uxid", mCart.getTransactionUxid());
        values.put("cart_parent_uxid",mCart.getParentUxid());
        values.put("cart_group", mCart.getGroup());
        values.put("cart_tree", mCart.getTree());
        values.put("cart_type", mCart.getType());
        values.put("cart_flow", mCart.getFlow());
        values.put("cart_uxid", mCart.getUxid());
        values.put("cart_token", mCart.getToken());
        values.put("cart_worker_type", mCart.getWorkerType());
        values.put("cart_worker_uxid", mCart.getWorkerUxid());
        values.put("cart_worker_realname", mCart.getWorkerRealname());
        values.put("cart_customer_uxid", mCart.getCustomerUxid());
        values.put("cart_customer_realname", mCart.getCustomerRealname());
        values.put("cart_supplier_uxid", mCart.getSupplierUxid());
        values.put("cart_supplier_realname", mCart.getSupplierRealname());
        values.put("cart_product_type", mCart.getProductType());
        values.put("cart_product_uxid", mCart.getProductUxid());
        values.put("cart_product_code", mCart.getProductCode());
        values.put("cart_product_name", mCart.getProductName());
        values.put("cart_product_unit", mCart.getProductUnit());
        values.put("cart_product_weight", mCart.getProductWeight());
        values.put("cart_product_base_price", mCart.getProductBasePrice());
        values.put("cart_product_sale_price", mCart.getProductSalePrice());
        values.put("cart_product_discount_type", mCart.getProductDiscountType());
        values.put("cart_product_discount_value", mCart.getProductDiscountValue());
        values.put("cart_amount", mCart.getAmount());
        values.put("cart_weight", mCart.getWeight());
        values.put("cart_base_value", mCart.getBaseValue());
        values.put("cart_sale_value", mCart.getSaleValue());
        values.put("cart_discount_type", mCart.getDiscountType());
        values.put("cart_discount_value", mCart.getDiscountValue());
        values.put("cart_discount_price_unit", mCart.getDiscountPriceUnit());
        values.put("cart_discount_price_total", mCart.getDiscountPriceTotal());
        values.put("cart_base_total", mCart.getBaseTotal());
        values.put("cart_sale_total", mCart.getSaleTotal());
        values.put("cart_profit", mCart.getProfit());
        values.put("cart_hour", mCart.getHour());
        values.put("cart_day", mCart.getDay());
        values.put("cart_month", mCart.getMonth());
        values.put("cart_year", mCart.getYear());
        values.put("cart_timestamp", mCart.getTimestamp());
        values.put("cart_latitude", mCart.getLatitude());
        values.put("cart_longitude", mCart.getLongitude());
        values.put("cart_note", mCart.getNote());
        values.put("cart_detail", mCart.getDetail());
        values.put("cart_status", mCart.getStatus());
        values.put("cart_manual_edit",mCart.getManualEdit());

        //Refresh cart row
        mSQLiteDatabase.update("table_cart", values, "cart_uxid=?", new String[]{mCart.getUxid()});

        // Stock moves only for OK lines when the caller asks for it. Calling this again with
        // stockStatus true on the same line applies the stock change a second time.
        if(mCart.getStatus().equals("OK") && stockStatus){
            //Update Stock IN or Stock OUT
            MasterDataSource mMasterDataSource = new MasterDataSource(mContext);
            mMasterDataSource.open();
            // A flow other than IN or OUT updates the row but leaves stock untouched.
            if(mCart.getFlow().equals("IN")){
                mMasterDataSource.productUpdateStock(mCart.getProductUxid(),mCart.getAmount(),"IN");
            }

            if(mCart.getFlow().equals("OUT")){
                mMasterDataSource.productUpdateStock(mCart.getProductUxid(),mCart.getAmount(),"OUT");
            }
            mMasterDataSource.close();
            /* end of Stock IN or OUT*/
        }

        // PACK lines are always passed on to cartPackRefresh with the same stockStatus, after the
        // row and stock updates. This happens even when the status is not OK.
        if(mCart.getProductType().equals("PACK")){
            //Handling stock for Pack
            cartPackRefresh(mCart,stockStatus);
        }

    }

/**
 * Data source for app database. Use it to access data from databases.
 */

    // Creates or updates the pack item carts of a cart and optionally updates the stock of the items
    public void cartPackRefresh(Cart cartCalc, boolean updateStock) {
        // The pack definitions come from the master database, which is opened and closed here
        // before any cart row is written.
        MasterDataSource masterDataSource = new MasterDataSource(mContext);
        masterDataSource.open();
        // An empty list means the loop body never runs.
        LinkedList<Pack> itemCart = masterDataSource.packListAllByProductUxid(cartCalc.getProductUxid());
        masterDataSource.close();
        for (int i = 0; i < itemCart.size(); i++) {
            Pack packCalc = itemCart.get(i);
            // A pack item row is keyed by the parent cart uxid plus the item product uxid. If it
            // exists it is updated in place; otherwise a new row is inserted, so calling this
            // again does not duplicate items.
            if (cartExistsParentUxidAndProductUxid(cartCalc.getUxid(), packCalc.getItemProductUxid())) {
                // The item amount is the per-pack quantity scaled by the parent amount. For
                // example, 3 units per pack in a cart of 2 packs gives 6.
                Double amount = StringFunc.diKali(packCalc.getItemProductAmount(), cartCalc.getAmount());

                // Defining Updates
                ContentValues detailsUpdate = new ContentValues();
                // Only the amount, time, location and status follow the parent on refresh.
                // Product, flow and type stay as they were when the row was first inserted.
                detailsUpdate.put("cart_amount", amount);
                detailsUpdate.put("cart_hour", cartCalc.getHour());
                detailsUpdate.put("cart_day", cartCalc.getDay());
                detailsUpdate.put("cart_month", cartCalc.getMonth());
                detailsUpdate.put("cart_year", cartCalc.getYear());
                detailsUpdate.put("cart_timestamp", cartCalc.getTimestamp());
                detailsUpdate.put("cart_latitude", cartCalc.getLatitude());
                detailsUpdate.put("cart_longitude", cartCalc.getLongitude());
                detailsUpdate.put("cart_status", cartCalc.getStatus());

                // Updating cart WHERE cart_parent_uxid and cart_product_uxid are matched
                mSQLiteDatabase.update("table_cart", detailsUpdate, "cart_parent_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cartCalc.getUxid())) + " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(packCalc.getItemProductUxid())), null);

                // The row is read back after the update, so the stock change uses the stored flow,
                // product and amount of the existing pack row rather than the values just
                // computed.
                Cart cartNew = cartExistsParentUxidAndProductUxidInfo(cartCalc.getUxid(), packCalc.getItemProductUxid());
                // Stock moves only when the parent status is "OK" and the caller asked for it;
                // other statuses still write the rows but leave stock untouched.
                if (cartNew.getStatus().equals("OK") && updateStock) {
                    // A separate master connection is opened for each stock change and closed
                    // right after it.
                    MasterDataSource masterDsStock = new MasterDataSource(mContext);
                    masterDsStock.open();
                    if (cartNew.getFlow().equals("IN")) {
                        masterDsStock.productUpdateStock(cartNew.getProductUxid(), cartNew.getAmount(), "IN");
                    }
                    if (cartNew.getFlow().equals("OUT")) {
                        masterDsStock.productUpdateStock(cartNew.getProductUxid(), cartNew.getAmount(), "OUT");
                    }
                    masterDsStock.close();
                }
            } else {
                Double amount = StringFunc.diKali(packCalc.getItemProductAmount(), cartCalc.getAmount());
                Cart cartNew = new Cart();
                cartNew.setTransactionUxid(cartCalc.getTransactionUxid());
                // The parent link is what cartDeleteByUxid and the update branch above use to find
                // these rows again.
                cartNew.setParentUxid(cartCalc.getUxid());
                // The "PACK" group keeps these rows out of queries that filter on cart_group
                // 'TRS', such as cartListAllByTransactionUxid and cartExists.
                cartNew.setGroup("PACK");
                cartNew.setType(cartCalc.getType());
                // The flow is set from the parent type: SELL and RBUY take stock OUT, while RSELL
                // and BUY bring it IN. Any other type leaves the flow unset, so the stock step
                // below matches neither IN nor OUT and changes nothing.
                if (cartCalc.getType().equals("SELL")) {
                    cartNew.setFlow("OUT");
                    cartNew.setDetail("Penjualan Produk Paket");
                } else if (cartCalc.getType().equals("RSELL")) {
                    cartNew.setFlow("IN");
                    cartNew.setDetail("Retur Penjualan Produk Paket");
                } else if (cartCalc.getType().equals("BUY")) {
                    cartNew.setFlow("IN");
                    cartNew.setDetail("Pembelian Produk Paket");
                } else if (cartCalc.getType().equals("RBUY")) {
                    cartNew.setFlow("OUT");
                    cartNew.setDetail("Retur Pembelian Produk Paket");
                }
                cartNew.setProductType(packCalc.getItemProductType());
                cartNew.setProductUxid(packCalc.getItemProductUxid());
                cartNew.setProductName(packCalc.getItemProductName());
                cartNew.setProductUnit(packCalc.getItemProductUnit());
                cartNew.setAmount(amount);
                cartNew.setHour(cartCalc.getHour());
                cartNew.setDay(cartCalc.getDay());
                cartNew.setMonth(cartCalc.getMonth());
                cartNew.setYear(cartCalc.getYear());
                cartNew.setLatitude(cartCalc.getLatitude());
                cartNew.setLongitude(cartCalc.getLongitude());
                cartNew.setTimestamp(cartCalc.getTimestamp());
                cartNew.setStatus(cartCalc.getStatus());
                // Every column is written, including fields the new Cart never had set, so the row
                // carries the Cart defaults for price, discount, worker and party fields.
                ContentValues dataCart = new ContentValues();
                dataCart.put("cart_transaction_uxid", cartNew.getTransactionUxid());
                dataCart.put("cart_parent_uxid", cartNew.getParentUxid());
                dataCart.put("cart_group", cartNew.getGroup());
                dataCart.put("cart_tree", cartNew.getTree());
                dataCart.put("cart_type", cartNew.getType());
                dataCart.put("cart_flow", cartNew.getFlow());
                dataCart.put("cart_uxid", cartNew.getUxid());
                dataCart.put("cart_token", cartNew.getToken());
                dataCart.put("cart_worker_type", cartNew.getWorkerType());
                dataCart.put("cart_worker_uxid", cartNew.getWorkerUxid());
                dataCart.put("cart_worker_realname", cartNew.getWorkerRealname());
                dataCart.put("cart_customer_uxid", cartNew.getCustomerUxid());
                dataCart.put("cart_customer_realname", cartNew.getCustomerRealname());
                dataCart.put("cart_supplier_uxid", cartNew.getSupplierUxid());
                dataCart.put("cart_supplier_realname", cartNew.getSupplierRealname());
                dataCart.put("cart_product_type", cartNew.getProductType());
                dataCart.put("cart_product_uxid", cartNew.getProductUxid());
                dataCart.put("cart_product_code", cartNew.getProductCode());
                dataCart.put("cart_product_name", cartNew.getProductName());
                dataCart.put("cart_product_unit", cartNew.getProductUnit());
                dataCart.put("cart_product_weight", cartNew.getProductWeight());
                dataCart.put("cart_product_base_price", cartNew.getProductBasePrice());
                dataCart.put("cart_product_sale_price", cartNew.getProductSalePrice());
                dataCart.put("cart_product_discount_type", cartNew.getProductDiscountType());
                dataCart.put("cart_product_discount_value", cartNew.getProductDiscountValue());
                dataCart.put("cart_amount", cartNew.getAmount());
                dataCart.put("cart_weight", cartNew.getWeight());
                dataCart.put("cart_base_value", cartNew.getBaseValue());
                dataCart.put("cart_sale_value", cartNew.getSaleValue());
                dataCart.put("cart_discount_type", cartNew.getDiscountType());
                dataCart.put("cart_discount_value", cartNew.getDiscountValue());
                dataCart.put("cart_discount_price_unit", cartNew.getDiscountPriceUnit());
                dataCart.put("cart_discount_price_total", cartNew.getDiscountPriceTotal());
                dataCart.put("cart_base_total", cartNew.getBaseTotal());
                dataCart.put("cart_sale_total", cartNew.getSaleTotal());
                dataCart.put("cart_profit", cartNew.getProfit());
                dataCart.put("cart_hour", cartNew.getHour());
                dataCart.put("cart_day", cartNew.getDay());
                dataCart.put("cart_month", cartNew.getMonth());
                dataCart.put("cart_year", cartNew.getYear());
                dataCart.put("cart_timestamp", cartNew.getTimestamp());
                dataCart.put("cart_latitude", cartNew.getLatitude());
                dataCart.put("cart_longitude", cartNew.getLongitude());
                dataCart.put("cart_note", cartNew.getNote());
                dataCart.put("cart_detail", cartNew.getDetail());
                dataCart.put("cart_status", cartNew.getStatus());
                dataCart.put("cart_manual_edit", cartNew.getManualEdit());
                mSQLiteDatabase.insert("table_cart", null, dataCart);
                // The check uses the status copied from the parent, so a pack row counts toward
                // stock under the same rule as the update branch.
                if (cartNew.getStatus().equals("OK") && updateStock) {
                    MasterDataSource masterDsStock = new MasterDataSource(mContext);
                    masterDsStock.open();
                    if (cartNew.getFlow().equals("IN")) {
                        masterDsStock.productUpdateStock(cartNew.getProductUxid(), cartNew.getAmount(), "IN");
                    }
                    if (cartNew.getFlow().equals("OUT")) {
                        masterDsStock.productUpdateStock(cartNew.getProductUxid(), cartNew.getAmount(), "OUT");
                    }
                    masterDsStock.close();
                }
            }
            cartCalc.getStatus().equals("OK");
        }
    }

    /**
     * Deletes every row of the transaction, both 'TRS' and pack rows, without adjusting stock.
     */
    public void cartDeleteByTransactionUxid(String transactionUxid){
        mSQLiteDatabase.delete("table_cart", "cart_transaction_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(transactionUxid)), null);
    }

    /**
     * LIMIT 1 keeps the cursor to at most one row, so the count is only 0 or 1.
     */
    public boolean cartExistsByUxid(String cartUxid) {
        boolean exist = false;
        // Read data
        String countQuery = "SELECT * FROM " + "table_cart"
                + " WHERE " + "cart_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cartUxid))
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if (count > 0) {
            exist = true;
        }
        cursor.close();
        return exist;
    }

    /**
     * Only rows in group 'TRS' match, so the pack item rows of a transaction are never reported
     * here.
     */
    public boolean cartExists(String transMainUxid, String productUxid) {
        boolean exist = false;
        // Read data
        String countQuery = "SELECT * FROM " + "table_cart"
                + " WHERE " + "cart_group" + "=" + "'" + "TRS" + "'"
                + " AND " + "cart_transaction_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(transMainUxid))
                + " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid))
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if (count > 0) {
            exist = true;
        }
        cursor.close();
        return exist;
    }

    /**
     * Returns a fresh empty Cart when nothing matches, so callers must tell "not found" apart by
     * its fields rather than by null.
     */
    public Cart cartExistsInfo(String transMainUxid, String productUxid) {
        Cart cartItem = new Cart();
        // Read data
        String countQuery = "SELECT * FROM " + "table_cart"
                + " WHERE " + "cart_group" + "=" + "'" + "TRS" + "'"
                + " AND " + "cart_transaction_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(transMainUxid))
                + " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid))
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            cartItem = cursorToCart(cursor);
        }
        cursor.close();
        return cartItem;
    }

    /**
     * No group filter is applied, so this matches the pack item rows created under a parent cart.
     */
    public boolean cartExistsParentUxidAndProductUxid(String parentUxid, String productUxid) {
        boolean exist = false;
        // Read data
        String countQuery = "SELECT * FROM " + "table_cart"
                + " WHERE " + "cart_parent_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(parentUxid))
                + " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid))
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if (count > 0) {
            exist = true;
        }
        cursor.close();
        return exist;
    }

    /**
     * Like cartExistsInfo, this returns an empty Cart when no row matches.
     */
    public Cart cartExistsParentUxidAndProductUxidInfo(String parentUxid, String productUxid) {
        Cart cartItem = new Cart();
        // Read data
        String countQuery = "SELECT * FROM " + "table_cart"
                + " WHERE " + "cart_parent_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(parentUxid))
                + " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid))
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            cartItem = cursorToCart(cursor);
        }
        cursor.close();
        return cartItem;
    }

    /**
     * Returns an empty Cart when the uxid is unknown, never null.
     */
    public Cart cartInfoByUxid(String cartUxid) {
        Cart cartItem = new Cart();
        // Read data
        String countQuery = "SELECT * FROM " + "table_cart"
                + " WHERE " + "cart_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cartUxid))
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            cartItem = cursorToCart(cursor);
        }
        cursor.close();
        return cartItem;
    }

    public void cartDeleteByUxid(String cartUxid) {
        // The row is loaded before deletion because afterwards its flow, amount and product can no
        // longer be read.
        Cart cartItem = cartInfoByUxid(cartUxid);

        mSQLiteDatabase.delete("table_cart", "cart_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cartUxid)), null);
        // Pack rows point at their parent through cart_parent_uxid, so deleting a parent also
        // removes the pack item rows created for it by cartPackRefresh.
        mSQLiteDatabase.delete("table_cart", "cart_parent_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cartUxid)), null);

        // Stock is reversed using the row read before the delete. A missing row gives an empty
        // Cart, so its status must compare cleanly against "OK" for this check to pass.
        if (cartItem.getStatus().equals("OK")) {
            MasterDataSource masterDsStock = new MasterDataSource(mContext);
            masterDsStock.open();
            // A deleted IN row is undone with an OUT movement, and a deleted OUT row with an IN
            // movement, so the product stock returns to its level before the row was counted.
            if (cartItem.getFlow().equals("IN")) {
                masterDsStock.productUpdateStockDelete(cartItem.getProductUxid(), cartItem.getAmount(), "OUT");
            }
            if (cartItem.getFlow().equals("OUT")) {
                masterDsStock.productUpdateStockDelete(cartItem.getProductUxid(), cartItem.getAmount(), "IN");
            }
            masterDsStock.close();
        }
    }

    /**
     * This renames the worker on every cart row that carries the worker's uxid, across all
     * transactions.
     */
    public void cartUpdateWorkerRealname(String workerUxid, String realname) {
        // Defining Updates
        ContentValues detailsUpdate = new ContentValues();
        detailsUpdate.put("cart_worker_realname", realname);
        // Updating cart WHERE worker_uxid are matched
        mSQLiteDatabase.update("table_cart", detailsUpdate, "cart_worker_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(workerUxid)), null);
    }

    /**
     * Only the stored realname copy changes; the uxid link is left as it is.
     */
    public void cartUpdateByCustomer(Customer customer) {
        // Defining Updates
        ContentValues detailsUpdate = new ContentValues();
        detailsUpdate.put("cart_customer_realname", customer.getRealname());
        // Updating cart WHERE customer_uxid are matched
        mSQLiteDatabase.update("table_cart", detailsUpdate, "cart_customer_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(customer.getUxid())), null);
    }

    /**
     * Same pattern as cartUpdateByCustomer, applied to supplier rows.
     */
    public void cartUpdateBySupplier(Supplier supplier) {
        // Defining Updates
        ContentValues detailsUpdate = new ContentValues();
        detailsUpdate.put("cart_supplier_realname", supplier.getRealname());
        // Updating cart WHERE supplier_uxid are matched
        mSQLiteDatabase.update("table_cart", detailsUpdate, "cart_supplier_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(supplier.getUxid())), null);
    }

    // Show list of transaction carts of a transaction, without pack items
    public LinkedList<Cart> cartListAllByTransactionUxid(String transMainUxid) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();

        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_group" + "=" + "'" + "TRS" + "'" + " AND " + "cart_transaction_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(transMainUxid)), null, null, null, "cart_id" + " ASC", null);
            // The count check is redundant with moveToFirst, but either one on its own stops the
            // loop for an empty result.
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            // The cursor is not closed if cursorToCart throws, because the close sits inside the
            // try rather than in a finally block.
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        return listItem;
    }

    // Show list of all carts including pack
    public LinkedList<Cart> cartListAllAndPackByTransactionUxid(String transactionUxid) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_transaction_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(transactionUxid)), null, null, null, "cart_id" + " ASC", null);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of cart by product uxid
    public LinkedList<Cart> cartListPartByProductUxid(String productUxid, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        // The page size is fixed here and also in the other paged lists, so callers stepping the
        // offset must use the same value.
        int countResult = 30;
        try {
            // The LIMIT string takes the form "offset,count". For example, offset 60 gives
            // "60,30", which is rows 61 to 90.
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid)), null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of cart by product uxid and start end date
    public LinkedList<Cart> cartListPartByProductUxidStartEnd(String productUxid, int startTimestamp, int endTimestamp, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns,
                    "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid)) +
                            " AND " + "cart_timestamp" + ">=" + startTimestamp +
                            " AND " + "cart_timestamp" + "<=" + endTimestamp
                    , null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of all carts with limit for pagination
    public LinkedList<Cart> cartListPartByAll(int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, null, null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of all carts with between start end timestamp
    public LinkedList<Cart> cartListPartByAllStartEnd(int startTimestamp, int endTimestamp, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns,
                    "cart_timestamp" + ">=" + startTimestamp +
                            " AND " + "cart_timestamp" + "<=" + endTimestamp
                    , null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock history for product by product uxid
    public LinkedList<Cart> cartStockHistoryListPartByProductUxid(String productUxid, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_status" + "=" + "'OK' AND " + "cart_product_type" + "=" + "'GOODS' AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid)), null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock history for product by product uxid and start and end timestamp
    public LinkedList<Cart> cartStockHistoryListPartByProductUxidStartEnd(String productUxid, int startTimestamp, int endTimestamp, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns,
                    "cart_status" + "=" + "'OK'" +
                            " AND " + "cart_product_type" + "=" + "'GOODS" + "'" +
                            " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid)) +
                            " AND " + "cart_timestamp" + ">=" + startTimestamp +
                            " AND " + "cart_timestamp" + "<=" + endTimestamp
                    , null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock history for all products
    public LinkedList<Cart> cartStockHistoryListPartByAll(int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_status" + "=" + "'OK' AND " + "cart_product_type" + "=" + "'GOODS'", null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock history for all product with start and end timestamp
    public LinkedList<Cart> cartStockHistoryListPartByAllStartEnd(int startTimestamp, int endTimestamp, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns,
                    "cart_status" + "=" + "'OK' AND " + "cart_product_type" + "=" + "'GOODS" + "'" + " AND "
                            + "cart_timestamp" + ">=" + startTimestamp +
                            " AND " + "cart_timestamp" + "<=" + endTimestamp
                    , null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock opname history for product by product uxid
    public LinkedList<Cart> cartStockOpnameListPartByProductUxid(String productUxid, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_status" + "=" + "'OK' AND " + "cart_type" + "=" + "'STOCK_OPNAME' AND " + "cart_product_type" + "=" + "'GOODS' AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid)), null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock opname history for product by product uxid and start and end timestamp
    public LinkedList<Cart> cartStockOpnameListPartByProductUxidStartEnd(String productUxid, int startTimestamp, int endTimestamp, int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns,
                    "cart_status" + "=" + "'OK'" +
                            " AND " + "cart_type" + "=" + "'STOCK_OPNAME'" +
                            " AND " + "cart_product_type" + "=" + "'GOODS" + "'" +
                            " AND " + "cart_product_uxid" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(productUxid)) +
                            " AND " + "cart_timestamp" + ">=" + startTimestamp +
                            " AND " + "cart_timestamp" + "<=" + endTimestamp
                    , null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

    // Show list of stock opname history for all products
    public LinkedList<Cart> cartStockOpnameListPartByAll(int offset) {
        LinkedList<Cart> listItem = new LinkedList<Cart>();
        int countResult = 30;
        try {
            Cursor cCart = mSQLiteDatabase.query("table_cart", cartColumns, "cart_status" + "=" + "'OK' AND " + "cart_type" + "=" + "'STOCK_OPNAME' AND " + "cart_product_type" + "=" + "'GOODS'", null, null, null, "cart_timestamp" + " DESC", String.valueOf(offset) + "," + countResult);
            if (cCart.getCount() > 0) {
                if (cCart.moveToFirst()) {
                    do {
                        listItem.add(cursorToCart(cCart));
                    } while (cCart.moveToNext());
                }
            }
            cCart.close();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return listItem;
    }

/**
 * Read-side queries over table_cart. Every list method returns a new LinkedList, which is empty
 * rather than null when no row matches.
 */

    /** =========================
     * CART - Stock Opname List
     * ========================= */

    public LinkedList<Cart> cartStockOpnameListPartByAllStartEnd(int startTimestamp, int endTimestamp, int offset) {
        LinkedList<Cart> result = new LinkedList<>();
        String where = "cart_status='OK'";
        where += " AND cart_type='STOCK_OPNAME'";
        where += " AND cart_product_type='GOODS'";
        where += " AND cart_timestamp>=" + startTimestamp;
        where += " AND cart_timestamp<=" + endTimestamp;
        String order = "cart_timestamp DESC";
        // SQLite reads "LIMIT a,b" as skip a rows, then return up to b rows. An offset of 60
        // therefore yields the 61st to 90th rows in timestamp-descending order. The offset counts
        // rows, not pages.
        String limit = String.valueOf(offset) + ",30";
        try {
            // Null selectionArgs is passed because the timestamps are already written into the
            // where text.
            Cursor cursor = mSQLiteDatabase.query("table_cart", cartColumns, where, null, null, null, order, limit);
            // An empty result leaves the list empty. The getCount check and moveToFirst both guard
            // the do/while, which would otherwise read a row that is not there.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            // The cursor is closed only on the normal path, after every row has been copied into
            // Cart objects.
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Returns every OK stock-opname goods cart for one product, newest first, with no paging.
     */
    public LinkedList<Cart> cartStockOpnameListPartByProductUxid2(String productUxid) {
        LinkedList<Cart> result = new LinkedList<>();
        String where = "cart_status='OK'";
        where += " AND cart_type='STOCK_OPNAME'";
        where += " AND cart_product_type='GOODS'";
        where += " AND cart_product_uxid=?";
        // String.valueOf turns a null productUxid into the text "null". That text is bound as a
        // literal value, not as SQL NULL, so a null id matches no real product.
        String[] whereArgs = new String[]{String.valueOf(productUxid)};
        String order = "cart_timestamp DESC";
        // A null limit leaves the query unbounded, so all matching rows are loaded into memory.
        String limit = null;
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cart", cartColumns, where, whereArgs, null, null, order, limit);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Same as the unbounded product query, narrowed to an inclusive timestamp window. The product
     * id is bound as an argument, while the two int bounds are embedded in the where text.
     */
    public LinkedList<Cart> cartStockOpnameListPartByProductUxidStartEnd2(String productUxid, int startTimestamp, int endTimestamp) {
        LinkedList<Cart> result = new LinkedList<>();
        String where = "cart_status='OK'";
        where += " AND cart_type='STOCK_OPNAME'";
        where += " AND cart_product_type='GOODS'";
        where += " AND cart_product_uxid=?";
        where += " AND cart_timestamp>=" + startTimestamp;
        where += " AND cart_timestamp<=" + endTimestamp;
        String[] whereArgs = new String[]{String.valueOf(productUxid)};
        String order = "cart_timestamp DESC";
        String limit = null;
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cart", cartColumns, where, whereArgs, null, null, order, limit);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }

        return result;
    }

    /**
     * Loads every OK stock-opname goods cart, newest first, with no date filter or limit.
     */
    public LinkedList<Cart> cartStockOpnameListPartByAll2() {
        LinkedList<Cart> result = new LinkedList<>();
        String where = "cart_status='OK'";
        where += " AND cart_type='STOCK_OPNAME'";
        where += " AND cart_product_type='GOODS'";
        String order = "cart_timestamp DESC";
        String limit = null;
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cart", cartColumns, where, null, null, null, order, limit);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }

        return result;
    }

    /**
     * Same filter as the paged start/end method, but it returns the whole inclusive window in one
     * list instead of 30-row pages.
     */
    public LinkedList<Cart> cartStockOpnameListPartByAllStartEnd2(int startTimestamp, int endTimestamp) {
        LinkedList<Cart> result = new LinkedList<>();
        String where = "cart_status='OK'";
        where += " AND cart_type='STOCK_OPNAME'";
        where += " AND cart_product_type='GOODS'";
        where += " AND cart_timestamp>=" + startTimestamp;
        where += " AND cart_timestamp<=" + endTimestamp;
        String order = "cart_timestamp DESC";
        String limit = null;
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cart", cartColumns, where, null, null, null, order, limit);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /** =========================
     * CART - History
     * ========================= */

    public Cart cartHistoryByProductAndCustomer(String productUxid, String customerUxid) {
        // When nothing matches, an empty new Cart() is returned, never null. Callers must check
        // its fields rather than test for null.
        Cart result = new Cart();
        String query = "SELECT * FROM table_cart";
        query += " WHERE cart_type='SELL'";
        query += " AND cart_status='OK'";
        query += " AND cart_product_sale_price>0";
        query += " AND cart_product_uxid=?";
        query += " AND cart_customer_uxid=?";
        query += " ORDER BY cart_timestamp DESC";
        // With ORDER BY cart_timestamp DESC, LIMIT 1 keeps only the most recent sale.
        query += " LIMIT 1";
        // This method has no try/catch, unlike the list methods, so a SQLiteException reaches the
        // caller.
        Cursor cursor = mSQLiteDatabase.rawQuery(query,
                new String[]{String.valueOf(productUxid), String.valueOf(customerUxid)});
        if (cursor.getCount() > 0) {
            // Exactly one row exists here because of LIMIT 1 and the getCount check.
            cursor.moveToFirst();
            result = cursorToCart(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Buy-side counterpart of the customer history: the latest OK purchase of a product from one
     * supplier with a base price above zero. An empty Cart is returned when there is none.
     */
    public Cart cartHistoryByProductAndSupplier(String productUxid, String supplierUxid) {
        Cart result = new Cart();
        String query = "SELECT * FROM table_cart";
        query += " WHERE cart_type='BUY'";
        query += " AND cart_status='OK'";
        // Purchases are filtered on base price, while sales are filtered on sale price.
        query += " AND cart_product_base_price>0";
        query += " AND cart_product_uxid=?";
        query += " AND cart_supplier_uxid=?";
        query += " ORDER BY cart_timestamp DESC";
        query += " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(query,
                new String[]{String.valueOf(productUxid), String.valueOf(supplierUxid)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursorToCart(cursor);
        }
        cursor.close();
        return result;
    }

    /** =========================
     * CART - Price History
     * ========================= */

    public LinkedList<Cart> cartPriceHistoryListByProductUxidAndCustomerUxid(String productUxid, String customerUxid) {
        LinkedList<Cart> result = new LinkedList<>();
        String where = "cart_type='SELL'";
        where += " AND cart_status='OK'";
        where += " AND cart_product_sale_price>0";
        where += " AND cart_product_uxid=?";
        where += " AND cart_customer_uxid=?";
        String[] whereArgs = new String[]{String.valueOf(productUxid), String.valueOf(customerUxid)};
        String order = "cart_timestamp DESC";
        // The limit is the count "10" with no offset, so there is no paging. Older prices beyond
        // the tenth are never returned.
        String limit = "10";
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cart", cartColumns, where,
                    whereArgs, null, null, order, limit);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }

        return result;
    }

    /**
     * Up to the 10 most recent OK purchases of a product from one supplier with a positive base
     * price, newest first.
     */
    public LinkedList<Cart> cartPriceHistoryListByProductUxidAndSupplierUxid(String productUxid, String supplierUxid) {
        LinkedList<Cart> result = new LinkedList<>();
        String where = "cart_type='BUY'";
        where += " AND cart_status='OK'";
        where += " AND cart_product_base_price>0";
        where += " AND cart_product_uxid=?";
        where += " AND cart_supplier_uxid=?";
        String[] whereArgs = new String[]{String.valueOf(productUxid), String.valueOf(supplierUxid)};
        String order = "cart_timestamp DESC";
        String limit = "10";
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cart", cartColumns, where,
                    whereArgs, null, null, order, limit);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }

        return result;
    }

    /**
     * Up to the 10 most recent OK purchases of a product from any supplier with a positive base
     * price.
     */
    public LinkedList<Cart> cartPriceHistoryListByProductUxidAndBuy(String productUxid) {
        LinkedList<Cart> result = new LinkedList<>();
        String where = "cart_type='BUY'";
        where += " AND cart_status='OK'";
        where += " AND cart_product_base_price>0";
        where += " AND cart_product_uxid=?";
        String[] whereArgs = new String[]{String.valueOf(productUxid)};
        String order = "cart_timestamp DESC";
        String limit = "10";
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cart", cartColumns, where,
                    whereArgs, null, null, order, limit);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }

        return result;
    }

    /** =========================
     * CART - Report
     * Totals are summed per product.
     * ========================= */


    public LinkedList<Cart> cartReportSellProductDayMonthYear(String day, String month, String year, int offset) {
        LinkedList<Cart> result = new LinkedList<>();
        // Each SUM is aliased back to its own column name, so cursorToCart reads the totals into
        // the same Cart fields a single line would fill. Renaming an alias would leave that field
        // holding a non-summed value or missing it. The non-summed columns, such as prices,
        // discounts, timestamp and note, come from one arbitrary row of the group in SQLite. They
        // describe a single line, not the product's totals.
        String query = "SELECT cart_id"
                + ",cart_transaction_uxid"
                + ",cart_parent_uxid"
                + ",cart_group"
                + ",cart_tree"
                + ",cart_type"
                + ",cart_flow"
                + ",cart_uxid"
                + ",cart_token"
                + ",cart_worker_type"
                + ",cart_worker_uxid"
                + ",cart_worker_realname"
                + ",cart_customer_uxid"
                + ",cart_customer_realname"
                + ",cart_supplier_uxid"
                + ",cart_supplier_realname"
                + ",cart_product_type"
                + ",cart_product_uxid"
                + ",cart_product_code"
                + ",cart_product_name"
                + ",cart_product_unit"
                + ",cart_product_weight"
                + ",cart_product_base_price"
                + ",cart_product_sale_price"
                + ",cart_product_discount_type"
                + ",cart_product_discount_value"
                + ",SUM(cart_amount) AS cart_amount"
                + ",SUM(cart_weight) AS cart_weight"
                + ",SUM(cart_base_value) AS cart_base_value"
                + ",SUM(cart_sale_value) AS cart_sale_value"
                + ",cart_discount_type"
                + ",cart_discount_value"
                + ",cart_discount_price_unit"
                + ",cart_discount_price_total"
                + ",SUM(cart_base_total) AS cart_base_total"
                + ",SUM(cart_sale_total) AS cart_sale_total"
                + ",SUM(cart_profit) AS cart_profit"
                + ",cart_hour"
                + ",cart_day"
                + ",cart_month"
                + ",cart_year"
                + ",cart_timestamp"
                + ",cart_latitude"
                + ",cart_longitude"
                + ",cart_note"
                + ",cart_detail"
                + ",cart_status"
                + ",cart_manual_edit"
                + " FROM table_cart";
        // Only sale lines in group TRS with status OK are counted. Other groups or statuses never
        // add to the totals.
        query += " WHERE cart_type='SELL'";
        query += " AND cart_group='TRS'";
        query += " AND cart_status='OK'";
        // Day, month and year are bound as text arguments matched against separate columns. No
        // timestamp is used here.
        query += " AND cart_day=?";
        query += " AND cart_month=?";
        query += " AND cart_year=?";
        // One output row per product uxid. For example, three sale lines of amounts 2, 5 and 1 for
        // the same product give a single row with cart_amount 8.
        query += " GROUP BY cart_product_uxid";
        // In SQLite this ORDER BY name resolves to the output alias, so products are ranked by
        // their summed amount, largest first.
        query += " ORDER BY cart_amount DESC";
        // Pages of 30 products, with offset counted in products, not in cart lines.
        query += " LIMIT " + String.valueOf(offset) + ",30";
        try {
            Cursor cursor = mSQLiteDatabase.rawQuery(query,
                    new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Same per-product sales totals as the day report, over a whole month. Paged 30 products at a
     * time.
     */
    public LinkedList<Cart> cartReportSellProductMonthYear(String month, String year, int offset) {
        LinkedList<Cart> result = new LinkedList<>();
        String query = "SELECT cart_id"
                + ",cart_transaction_uxid"
                + ",cart_parent_uxid"
                + ",cart_group"
                + ",cart_tree"
                + ",cart_type"
                + ",cart_flow"
                + ",cart_uxid"
                + ",cart_token"
                + ",cart_worker_type"
                + ",cart_worker_uxid"
                + ",cart_worker_realname"
                + ",cart_customer_uxid"
                + ",cart_customer_realname"
                + ",cart_supplier_uxid"
                + ",cart_supplier_realname"
                + ",cart_product_type"
                + ",cart_product_uxid"
                + ",cart_product_code"
                + ",cart_product_name"
                + ",cart_product_unit"
                + ",cart_product_weight"
                + ",cart_product_base_price"
                + ",cart_product_sale_price"
                + ",cart_product_discount_type"
                + ",cart_product_discount_value"
                + ",SUM(cart_amount) AS cart_amount"
                + ",SUM(cart_weight) AS cart_weight"
                + ",SUM(cart_base_value) AS cart_base_value"
                + ",SUM(cart_sale_value) AS cart_sale_value"
                + ",cart_discount_type"
                + ",cart_discount_value"
                + ",cart_discount_price_unit"
                + ",cart_discount_price_total"
                + ",SUM(cart_base_total) AS cart_base_total"
                + ",SUM(cart_sale_total) AS cart_sale_total"
                + ",SUM(cart_profit) AS cart_profit"
                + ",cart_hour"
                + ",cart_day"
                + ",cart_month"
                + ",cart_year"
                + ",cart_timestamp"
                + ",cart_latitude"
                + ",cart_longitude"
                + ",cart_note"
                + ",cart_detail"
                + ",cart_status"
                + ",cart_manual_edit"
                + " FROM table_cart";
        query += " WHERE cart_type='SELL'";
        query += " AND cart_group='TRS'";
        query += " AND cart_status='OK'";
        query += " AND cart_month=?";
        query += " AND cart_year=?";
        query += " GROUP BY cart_product_uxid";
        query += " ORDER BY cart_amount DESC";
        // An offset of 30 returns the 31st to 60th products by total amount sold.
        query += " LIMIT " + String.valueOf(offset) + ",30";

        try {
            Cursor cursor = mSQLiteDatabase.rawQuery(query,
                    new String[]{String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Per-product sales totals for one day with no LIMIT, so every product sold that day is
     * returned in one list.
     */
    public LinkedList<Cart> cartReportSellProductDayMonthYearAll(String day, String month, String year) {
        LinkedList<Cart> result = new LinkedList<>();
        String query = "SELECT cart_id"
                + ",cart_transaction_uxid"
                + ",cart_parent_uxid"
                + ",cart_group"
                + ",cart_tree"
                + ",cart_type"
                + ",cart_flow"
                + ",cart_uxid"
                + ",cart_token"
                + ",cart_worker_type"
                + ",cart_worker_uxid"
                + ",cart_worker_realname"
                + ",cart_customer_uxid"
                + ",cart_customer_realname"
                + ",cart_supplier_uxid"
                + ",cart_supplier_realname"
                + ",cart_product_type"
                + ",cart_product_uxid"
                + ",cart_product_code"
                + ",cart_product_name"
                + ",cart_product_unit"
                + ",cart_product_weight"
                + ",cart_product_base_price"
                + ",cart_product_sale_price"
                + ",cart_product_discount_type"
                + ",cart_product_discount_value"
                + ",SUM(cart_amount) AS cart_amount"
                + ",SUM(cart_weight) AS cart_weight"
                + ",SUM(cart_base_value) AS cart_base_value"
                + ",SUM(cart_sale_value) AS cart_sale_value"
                + ",cart_discount_type"
                + ",cart_discount_value"
                + ",cart_discount_price_unit"
                + ",cart_discount_price_total"
                + ",SUM(cart_base_total) AS cart_base_total"
                + ",SUM(cart_sale_total) AS cart_sale_total"
                + ",SUM(cart_profit) AS cart_profit"
                + ",cart_hour"
                + ",cart_day"
                + ",cart_month"
                + ",cart_year"
                + ",cart_timestamp"
                + ",cart_latitude"
                + ",cart_longitude"
                + ",cart_note"
                + ",cart_detail"
                + ",cart_status"
                + ",cart_manual_edit"
                + " FROM table_cart";
        query += " WHERE cart_type='SELL'";
        query += " AND cart_group='TRS'";
        query += " AND cart_status='OK'";
        query += " AND cart_day=?";
        query += " AND cart_month=?";
        query += " AND cart_year=?";
        query += " GROUP BY cart_product_uxid";
        query += " ORDER BY cart_amount DESC";
        try {
            Cursor cursor = mSQLiteDatabase.rawQuery(query,
                    new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Per-product sales totals for a month with no LIMIT. It returns every product sold in that
     * month, ranked by summed amount.
     */
    public LinkedList<Cart> cartReportSellProductMonthYearAll(String month, String year) {
        LinkedList<Cart> result = new LinkedList<>();
        String query = "SELECT cart_id"
                + ",cart_transaction_uxid"
                + ",cart_parent_uxid"
                + ",cart_group"
                + ",cart_tree"
                + ",cart_type"
                + ",cart_flow"
                + ",cart_uxid"
                + ",cart_token"
                + ",cart_worker_type"
                + ",cart_worker_uxid"
                + ",cart_worker_realname"
                + ",cart_customer_uxid"
                + ",cart_customer_realname"
                + ",cart_supplier_uxid"
                + ",cart_supplier_realname"
                + ",cart_product_type"
                + ",cart_product_uxid"
                + ",cart_product_code"
                + ",cart_product_name"
                + ",cart_product_unit"
                + ",cart_product_weight"
                + ",cart_product_base_price"
                + ",cart_product_sale_price"
                + ",cart_product_discount_type"
                + ",cart_product_discount_value"
                + ",SUM(cart_amount) AS cart_amount"
                + ",SUM(cart_weight) AS cart_weight"
                + ",SUM(cart_base_value) AS cart_base_value"
                + ",SUM(cart_sale_value) AS cart_sale_value"
                + ",cart_discount_type"
                + ",cart_discount_value"
                + ",cart_discount_price_unit"
                + ",cart_discount_price_total"
                + ",SUM(cart_base_total) AS cart_base_total"
                + ",SUM(cart_sale_total) AS cart_sale_total"
                + ",SUM(cart_profit) AS cart_profit"
                + ",cart_hour"
                + ",cart_day"
                + ",cart_month"
                + ",cart_year"
                + ",cart_timestamp"
                + ",cart_latitude"
                + ",cart_longitude"
                + ",cart_note"
                + ",cart_detail"
                + ",cart_status"
                + ",cart_manual_edit"
                + " FROM table_cart";
        query += " WHERE cart_type='SELL'";
        query += " AND cart_group='TRS'";
        query += " AND cart_status='OK'";
        query += " AND cart_month=?";
        query += " AND cart_year=?";
        query += " GROUP BY cart_product_uxid";
        query += " ORDER BY cart_amount DESC";

        try {
            Cursor cursor = mSQLiteDatabase.rawQuery(query,
                    new String[]{String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Per-product sales totals for a whole year, paged 30 products at a time. Only the year column
     * is filtered.
     */
    public LinkedList<Cart> cartReportSellProductYear(String year, int offset) {
        LinkedList<Cart> result = new LinkedList<>();
        String query = "SELECT cart_id"
                + ",cart_transaction_uxid"
                + ",cart_parent_uxid"
                + ",cart_group"
                + ",cart_tree"
                + ",cart_type"
                + ",cart_flow"
                + ",cart_uxid"
                + ",cart_token"
                + ",cart_worker_type"
                + ",cart_worker_uxid"
                + ",cart_worker_realname"
                + ",cart_customer_uxid"
                + ",cart_customer_realname"
                + ",cart_supplier_uxid"
                + ",cart_supplier_realname"
                + ",cart_product_type"
                + ",cart_product_uxid"
                + ",cart_product_code"
                + ",cart_product_name"
                + ",cart_product_unit"
                + ",cart_product_weight"
                + ",cart_product_base_price"
                + ",cart_product_sale_price"
                + ",cart_product_discount_type"
                + ",cart_product_discount_value"
                + ",SUM(cart_amount) AS cart_amount"
                + ",SUM(cart_weight) AS cart_weight"
                + ",SUM(cart_base_value) AS cart_base_value"
                + ",SUM(cart_sale_value) AS cart_sale_value"
                + ",cart_discount_type"
                + ",cart_discount_value"
                + ",cart_discount_price_unit"
                + ",cart_discount_price_total"
                + ",SUM(cart_base_total) AS cart_base_total"
                + ",SUM(cart_sale_total) AS cart_sale_total"
                + ",SUM(cart_profit) AS cart_profit"
                + ",cart_hour"
                + ",cart_day"
                + ",cart_month"
                + ",cart_year"
                + ",cart_timestamp"
                + ",cart_latitude"
                + ",cart_longitude"
                + ",cart_note"
                + ",cart_detail"
                + ",cart_status"
                + ",cart_manual_edit"
                + " FROM table_cart";
        query += " WHERE cart_type='SELL'";
        query += " AND cart_group='TRS'";
        query += " AND cart_status='OK'";
        query += " AND cart_year=?";
        query += " GROUP BY cart_product_uxid";
        query += " ORDER BY cart_amount DESC";
        query += " LIMIT " + String.valueOf(offset) + ",30";
        try {
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(year)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Per-product sales totals for a whole year with no LIMIT.
     */
    public LinkedList<Cart> cartReportSellProductYearAll(String year) {
        LinkedList<Cart> result = new LinkedList<>();
        String query = "SELECT cart_id"
                + ",cart_transaction_uxid"
                + ",cart_parent_uxid"
                + ",cart_group"
                + ",cart_tree"
                + ",cart_type"
                + ",cart_flow"
                + ",cart_uxid"
                + ",cart_token"
                + ",cart_worker_type"
                + ",cart_worker_uxid"
                + ",cart_worker_realname"
                + ",cart_customer_uxid"
                + ",cart_customer_realname"
                + ",cart_supplier_uxid"
                + ",cart_supplier_realname"
                + ",cart_product_type"
                + ",cart_product_uxid"
                + ",cart_product_code"
                + ",cart_product_name"
                + ",cart_product_unit"
                + ",cart_product_weight"
                + ",cart_product_base_price"
                + ",cart_product_sale_price"
                + ",cart_product_discount_type"
                + ",cart_product_discount_value"
                + ",SUM(cart_amount) AS cart_amount"
                + ",SUM(cart_weight) AS cart_weight"
                + ",SUM(cart_base_value) AS cart_base_value"
                + ",SUM(cart_sale_value) AS cart_sale_value"
                + ",cart_discount_type"
                + ",cart_discount_value"
                + ",cart_discount_price_unit"
                + ",cart_discount_price_total"
                + ",SUM(cart_base_total) AS cart_base_total"
                + ",SUM(cart_sale_total) AS cart_sale_total"
                + ",SUM(cart_profit) AS cart_profit"
                + ",cart_hour"
                + ",cart_day"
                + ",cart_month"
                + ",cart_year"
                + ",cart_timestamp"
                + ",cart_latitude"
                + ",cart_longitude"
                + ",cart_note"
                + ",cart_detail"
                + ",cart_status"
                + ",cart_manual_edit"
                + " FROM table_cart";
        query += " WHERE cart_type='SELL'";
        query += " AND cart_group='TRS'";
        query += " AND cart_status='OK'";
        query += " AND cart_year=?";
        query += " GROUP BY cart_product_uxid";
        query += " ORDER BY cart_amount DESC";

        try {
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(year)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
        return result;
    }



    /**
     * Purchase counterpart of the daily sales report: per-product totals of OK BUY lines in group
     * TRS for one day. Paged 30 products at a time and ranked by summed amount.
     */
    public LinkedList<Cart> cartReportBuyProductDayMonthYear(String day, String month, String year, int offset) {
        LinkedList<Cart> result = new LinkedList<>();
        String query = "SELECT cart_id"
                + ",cart_transaction_uxid"
                + ",cart_parent_uxid"
                + ",cart_group"
                + ",cart_tree"
                + ",cart_type"
                + ",cart_flow"
                + ",cart_uxid"
                + ",cart_token"
                + ",cart_worker_type"
                + ",cart_worker_uxid"
                + ",cart_worker_realname"
                + ",cart_customer_uxid"
                + ",cart_customer_realname"
                + ",cart_supplier_uxid"
                + ",cart_supplier_realname"
                + ",cart_product_type"
                + ",cart_product_uxid"
                + ",cart_product_code"
                + ",cart_product_name"
                + ",cart_product_unit"
                + ",cart_product_weight"
                + ",cart_product_base_price"
                + ",cart_product_sale_price"
                + ",cart_product_discount_type"
                + ",cart_product_discount_value"
                + ",SUM(cart_amount) AS cart_amount"
                + ",SUM(cart_weight) AS cart_weight"
                + ",SUM(cart_base_value) AS cart_base_value"
                + ",SUM(cart_sale_value) AS cart_sale_value"
                + ",cart_discount_type"
                + ",cart_discount_value"
                + ",cart_discount_price_unit"
                + ",cart_discount_price_total"
                + ",SUM(cart_base_total) AS cart_base_total"
                + ",SUM(cart_sale_total) AS cart_sale_total"
                + ",SUM(cart_profit) AS cart_profit"
                + ",cart_hour"
                + ",cart_day"
                + ",cart_month"
                + ",cart_year"
                + ",cart_timestamp"
                + ",cart_latitude"
                + ",cart_longitude"
                + ",cart_note"
                + ",cart_detail"
                + ",cart_status"
                + ",cart_manual_edit"
                + " FROM table_cart";
        // Only the cart_type filter differs from the sales report. SUM(cart_profit) is still taken
        // over whatever profit values the purchase lines hold.
        query += " WHERE cart_type='BUY'";
        query += " AND cart_group='TRS'";
        query += " AND cart_status='OK'";
        query += " AND cart_day=?";
        query += " AND cart_month=?";
        query += " AND cart_year=?";
        query += " GROUP BY cart_product_uxid";
        query += " ORDER BY cart_amount DESC";
        query += " LIMIT " + String.valueOf(offset) + ",30";

        try {
            Cursor cursor = mSQLiteDatabase.rawQuery(query,
                    new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursorToCart(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    public LinkedList<Cart> cartReportBuyProductMonthYear(String month, String year, int offset) {
        LinkedList<Cart> linkedList = new LinkedList<>();
        try {
            // Non-aggregated columns such as cart_product_name or cart_timestamp are not part of
            // GROUP BY, so SQLite takes them from one row of each product group, and which row is
            // not specified. Only the SUM(...) columns hold totals across the group.
            String query = "SELECT cart_id,cart_transaction_uxid,cart_parent_uxid,cart_group,cart_tree,cart_type,cart_flow,cart_uxid,cart_token,cart_worker_type,cart_worker_uxid,cart_worker_realname,cart_customer_uxid,cart_customer_realname,cart_supplier_uxid,cart_supplier_realname,cart_product_type,cart_product_uxid,cart_product_code,cart_product_name,cart_product_unit,cart_product_weight,cart_product_base_price,cart_product_sale_price,cart_product_discount_type,cart_product_discount_value,SUM(cart_amount) AS cart_amount,SUM(cart_weight) AS cart_weight,SUM(cart_base_value) AS cart_base_value,SUM(cart_sale_value) AS cart_sale_value,cart_discount_type,cart_discount_value,cart_discount_price_unit,cart_discount_price_total,SUM(cart_base_total) AS cart_base_total,SUM(cart_sale_total) AS cart_sale_total,SUM(cart_profit) AS cart_profit,cart_hour,cart_day,cart_month,cart_year,cart_timestamp,cart_latitude,cart_longitude,cart_note,cart_detail,cart_status,cart_manual_edit FROM table_cart WHERE cart_type='BUY' AND cart_group='TRS' AND cart_status='OK' AND cart_month=? AND cart_year=? GROUP BY cart_product_uxid" +" ORDER BY cart_amount DESC" + " LIMIT " + String.valueOf(offset) + ",30";
            // Month and year are bound as text and compared with cart_month and cart_year, so they
            // must be in the same form the cart rows were saved with.
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(month), String.valueOf(year)});
            // With no matching rows, the loop is skipped and an empty list is returned.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Cart cart = cursorToCart(cursor);
                    linkedList.add(cart);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        }
        return linkedList;
    }

    public LinkedList<Cart> cartReportBuyProductYear(String year, int offset) {
        LinkedList<Cart> linkedList = new LinkedList<>();
        try {
            // Same report as the month version but across the whole year. Only purchases (BUY) in
            // group TRS with status OK are counted.
            String query = "SELECT cart_id,cart_transaction_uxid,cart_parent_uxid,cart_group,cart_tree,cart_type,cart_flow,cart_uxid,cart_token,cart_worker_type,cart_worker_uxid,cart_worker_realname,cart_customer_uxid,cart_customer_realname,cart_supplier_uxid,cart_supplier_realname,cart_product_type,cart_product_uxid,cart_product_code,cart_product_name,cart_product_unit,cart_product_weight,cart_product_base_price,cart_product_sale_price,cart_product_discount_type,cart_product_discount_value,SUM(cart_amount) AS cart_amount,SUM(cart_weight) AS cart_weight,SUM(cart_base_value) AS cart_base_value,SUM(cart_sale_value) AS cart_sale_value,cart_discount_type,cart_discount_value,cart_discount_price_unit,cart_discount_price_total,SUM(cart_base_total) AS cart_base_total,SUM(cart_sale_total) AS cart_sale_total,SUM(cart_profit) AS cart_profit,cart_hour,cart_day,cart_month,cart_year,cart_timestamp,cart_latitude,cart_longitude,cart_note,cart_detail,cart_status,cart_manual_edit FROM table_cart WHERE cart_type='BUY' AND cart_group='TRS' AND cart_status='OK' AND cart_year=? GROUP BY cart_product_uxid" +" ORDER BY cart_amount DESC" + " LIMIT " + String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Cart cart = cursorToCart(cursor);
                    linkedList.add(cart);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        }
        return linkedList;
    }

    public LinkedList<Cart> cartReportSellProductByCustomerMonthYear(String customerUxid, String month, String year, int offset) {
        LinkedList<Cart> linkedList = new LinkedList<>();
        try {
            // Sales (SELL) for one customer, summed per product. Grouping is by product, so each
            // product appears once for this customer.
            String query = "SELECT cart_id,cart_transaction_uxid,cart_parent_uxid,cart_group,cart_tree,cart_type,cart_flow,cart_uxid,cart_token,cart_worker_type,cart_worker_uxid,cart_worker_realname,cart_customer_uxid,cart_customer_realname,cart_supplier_uxid,cart_supplier_realname,cart_product_type,cart_product_uxid,cart_product_code,cart_product_name,cart_product_unit,cart_product_weight,cart_product_base_price,cart_product_sale_price,cart_product_discount_type,cart_product_discount_value,SUM(cart_amount) AS cart_amount,SUM(cart_weight) AS cart_weight,SUM(cart_base_value) AS cart_base_value,SUM(cart_sale_value) AS cart_sale_value,cart_discount_type,cart_discount_value,cart_discount_price_unit,cart_discount_price_total,SUM(cart_base_total) AS cart_base_total,SUM(cart_sale_total) AS cart_sale_total,SUM(cart_profit) AS cart_profit,cart_hour,cart_day,cart_month,cart_year,cart_timestamp,cart_latitude,cart_longitude,cart_note,cart_detail,cart_status,cart_manual_edit FROM table_cart WHERE cart_type='SELL' AND cart_group='TRS' AND cart_status='OK' AND cart_customer_uxid=? AND cart_month=? AND cart_year=? GROUP BY cart_product_uxid" +" ORDER BY cart_amount DESC" + " LIMIT " + String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(customerUxid), String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Cart cart = cursorToCart(cursor);
                    linkedList.add(cart);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        }
        return linkedList;
    }

    public LinkedList<Cart> cartReportSellProductByCustomerYear(String customerUxid, String year, int offset) {
        LinkedList<Cart> linkedList = new LinkedList<>();
        try {
            // Yearly version of the per-customer product report. The page size of 30 and the
            // ranking by total quantity are the same as the monthly version.
            String query = "SELECT cart_id,cart_transaction_uxid,cart_parent_uxid,cart_group,cart_tree,cart_type,cart_flow,cart_uxid,cart_token,cart_worker_type,cart_worker_uxid,cart_worker_realname,cart_customer_uxid,cart_customer_realname,cart_supplier_uxid,cart_supplier_realname,cart_product_type,cart_product_uxid,cart_product_code,cart_product_name,cart_product_unit,cart_product_weight,cart_product_base_price,cart_product_sale_price,cart_product_discount_type,cart_product_discount_value,SUM(cart_amount) AS cart_amount,SUM(cart_weight) AS cart_weight,SUM(cart_base_value) AS cart_base_value,SUM(cart_sale_value) AS cart_sale_value,cart_discount_type,cart_discount_value,cart_discount_price_unit,cart_discount_price_total,SUM(cart_base_total) AS cart_base_total,SUM(cart_sale_total) AS cart_sale_total,SUM(cart_profit) AS cart_profit,cart_hour,cart_day,cart_month,cart_year,cart_timestamp,cart_latitude,cart_longitude,cart_note,cart_detail,cart_status,cart_manual_edit FROM table_cart WHERE cart_type='SELL' AND cart_group='TRS' AND cart_status='OK' AND cart_customer_uxid=? AND cart_year=? GROUP BY cart_product_uxid" + " ORDER BY cart_amount DESC" + " LIMIT " + String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(customerUxid), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Cart cart = cursorToCart(cursor);
                    linkedList.add(cart);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        }
        return linkedList;
    }

    public LinkedList<Cart> cartReportSellCustomerByProductUxidDayMonthYear(String productUxid, String day, String month, String year, int offset) {
        LinkedList<Cart> linkedList = new LinkedList<>();
        try {
            // The grouping is reversed here: one product, summed per customer, ranking the
            // customers who bought it most on that exact day. Customer name and other per-row
            // columns come from one row of each customer group.
            String query = "SELECT cart_id,cart_transaction_uxid,cart_parent_uxid,cart_group,cart_tree,cart_type,cart_flow,cart_uxid,cart_token,cart_worker_type,cart_worker_uxid,cart_worker_realname,cart_customer_uxid,cart_customer_realname,cart_supplier_uxid,cart_supplier_realname,cart_product_type,cart_product_uxid,cart_product_code,cart_product_name,cart_product_unit,cart_product_weight,cart_product_base_price,cart_product_sale_price,cart_product_discount_type,cart_product_discount_value,SUM(cart_amount) AS cart_amount,SUM(cart_weight) AS cart_weight,SUM(cart_base_value) AS cart_base_value,SUM(cart_sale_value) AS cart_sale_value,cart_discount_type,cart_discount_value,cart_discount_price_unit,cart_discount_price_total,SUM(cart_base_total) AS cart_base_total,SUM(cart_sale_total) AS cart_sale_total,SUM(cart_profit) AS cart_profit,cart_hour,cart_day,cart_month,cart_year,cart_timestamp,cart_latitude,cart_longitude,cart_note,cart_detail,cart_status,cart_manual_edit FROM table_cart WHERE cart_type='SELL' AND cart_group='TRS' AND cart_status='OK' AND cart_product_uxid=? AND cart_day=? AND cart_month=? AND cart_year=? GROUP BY cart_customer_uxid" +" ORDER BY cart_amount DESC" + " LIMIT " + String.valueOf(offset) + ",30";
            // Four bind values must stay in the order product, day, month, year to match the
            // placeholders.
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(productUxid), String.valueOf(day), String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Cart cart = cursorToCart(cursor);
                    linkedList.add(cart);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        }
        return linkedList;
    }

    public LinkedList<Cart> cartReportSellCustomerByProductUxidMonthYear(String productUxid, String month, String year, int offset) {
        LinkedList<Cart> linkedList = new LinkedList<>();
        try {
            // Per-customer totals for one product within a month.
            String query = "SELECT cart_id,cart_transaction_uxid,cart_parent_uxid,cart_group,cart_tree,cart_type,cart_flow,cart_uxid,cart_token,cart_worker_type,cart_worker_uxid,cart_worker_realname,cart_customer_uxid,cart_customer_realname,cart_supplier_uxid,cart_supplier_realname,cart_product_type,cart_product_uxid,cart_product_code,cart_product_name,cart_product_unit,cart_product_weight,cart_product_base_price,cart_product_sale_price,cart_product_discount_type,cart_product_discount_value,SUM(cart_amount) AS cart_amount,SUM(cart_weight) AS cart_weight,SUM(cart_base_value) AS cart_base_value,SUM(cart_sale_value) AS cart_sale_value,cart_discount_type,cart_discount_value,cart_discount_price_unit,cart_discount_price_total,SUM(cart_base_total) AS cart_base_total,SUM(cart_sale_total) AS cart_sale_total,SUM(cart_profit) AS cart_profit,cart_hour,cart_day,cart_month,cart_year,cart_timestamp,cart_latitude,cart_longitude,cart_note,cart_detail,cart_status,cart_manual_edit FROM table_cart WHERE cart_type='SELL' AND cart_group='TRS' AND cart_status='OK' AND cart_product_uxid=? AND cart_month=? AND cart_year=? GROUP BY cart_customer_uxid" +" ORDER BY cart_amount DESC" + " LIMIT " + String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(productUxid), String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Cart cart = cursorToCart(cursor);
                    linkedList.add(cart);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        }
        return linkedList;
    }

    public LinkedList<Cart> cartReportSellCustomerByProductUxidYear(String productUxid, String year, int offset) {
        LinkedList<Cart> linkedList = new LinkedList<>();
        try {
            // Per-customer totals for one product within a year. The extra space before AND only
            // affects the SQL text, not the result.
            String query = "SELECT cart_id,cart_transaction_uxid,cart_parent_uxid,cart_group,cart_tree,cart_type,cart_flow,cart_uxid,cart_token,cart_worker_type,cart_worker_uxid,cart_worker_realname,cart_customer_uxid,cart_customer_realname,cart_supplier_uxid,cart_supplier_realname,cart_product_type,cart_product_uxid,cart_product_code,cart_product_name,cart_product_unit,cart_product_weight,cart_product_base_price,cart_product_sale_price,cart_product_discount_type,cart_product_discount_value,SUM(cart_amount) AS cart_amount,SUM(cart_weight) AS cart_weight,SUM(cart_base_value) AS cart_base_value,SUM(cart_sale_value) AS cart_sale_value,cart_discount_type,cart_discount_value,cart_discount_price_unit,cart_discount_price_total,SUM(cart_base_total) AS cart_base_total,SUM(cart_sale_total) AS cart_sale_total,SUM(cart_profit) AS cart_profit,cart_hour,cart_day,cart_month,cart_year,cart_timestamp,cart_latitude,cart_longitude,cart_note,cart_detail,cart_status,cart_manual_edit FROM table_cart WHERE cart_type='SELL' AND cart_group='TRS' AND cart_status='OK' AND cart_product_uxid=? " + " AND cart_year=? GROUP BY cart_customer_uxid" +" ORDER BY cart_amount DESC" + " LIMIT " + String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(productUxid), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Cart cart = cursorToCart(cursor);
                    linkedList.add(cart);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        }
        return linkedList;
    }

    public LinkedList<Cart> cartReportBuyProductBySupplierMonthYear(String supplierUxid, String month, String year, int offset) {
        LinkedList<Cart> linkedList = new LinkedList<>();
        try {
            // Purchases from one supplier, summed per product for the month. The supplier is
            // filtered, but grouping is still by product.
            String query = "SELECT cart_id,cart_transaction_uxid,cart_parent_uxid,cart_group,cart_tree,cart_type,cart_flow,cart_uxid,cart_token,cart_worker_type,cart_worker_uxid,cart_worker_realname,cart_customer_uxid,cart_customer_realname,cart_supplier_uxid,cart_supplier_realname,cart_product_type,cart_product_uxid,cart_product_code,cart_product_name,cart_product_unit,cart_product_weight,cart_product_base_price,cart_product_sale_price,cart_product_discount_type,cart_product_discount_value,SUM(cart_amount) AS cart_amount,SUM(cart_weight) AS cart_weight,SUM(cart_base_value) AS cart_base_value,SUM(cart_sale_value) AS cart_sale_value,cart_discount_type,cart_discount_value,cart_discount_price_unit,cart_discount_price_total,SUM(cart_base_total) AS cart_base_total,SUM(cart_sale_total) AS cart_sale_total,SUM(cart_profit) AS cart_profit,cart_hour,cart_day,cart_month,cart_year,cart_timestamp,cart_latitude,cart_longitude,cart_note,cart_detail,cart_status,cart_manual_edit FROM table_cart WHERE cart_type='BUY' AND cart_group='TRS' AND cart_status='OK' AND cart_supplier_uxid=? AND cart_month=? AND cart_year=? GROUP BY cart_product_uxid" +" ORDER BY cart_amount DESC" + " LIMIT " + String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(supplierUxid), String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Cart cart = cursorToCart(cursor);
                    linkedList.add(cart);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        }
        return linkedList;
    }

    public LinkedList<Cart> cartReportBuyProductBySupplierYear(String supplierUxid, String year, int offset) {
        LinkedList<Cart> linkedList = new LinkedList<>();
        try {
            // Yearly version of the per-supplier product report.
            String query = "SELECT cart_id,cart_transaction_uxid,cart_parent_uxid,cart_group,cart_tree,cart_type,cart_flow,cart_uxid,cart_token,cart_worker_type,cart_worker_uxid,cart_worker_realname,cart_customer_uxid,cart_customer_realname,cart_supplier_uxid,cart_supplier_realname,cart_product_type,cart_product_uxid,cart_product_code,cart_product_name,cart_product_unit,cart_product_weight,cart_product_base_price,cart_product_sale_price,cart_product_discount_type,cart_product_discount_value,SUM(cart_amount) AS cart_amount,SUM(cart_weight) AS cart_weight,SUM(cart_base_value) AS cart_base_value,SUM(cart_sale_value) AS cart_sale_value,cart_discount_type,cart_discount_value,cart_discount_price_unit,cart_discount_price_total,SUM(cart_base_total) AS cart_base_total,SUM(cart_sale_total) AS cart_sale_total,SUM(cart_profit) AS cart_profit,cart_hour,cart_day,cart_month,cart_year,cart_timestamp,cart_latitude,cart_longitude,cart_note,cart_detail,cart_status,cart_manual_edit FROM table_cart WHERE cart_type='BUY' AND cart_group='TRS' AND cart_status='OK' AND cart_supplier_uxid=? AND cart_year=? GROUP BY cart_product_uxid" + " ORDER BY cart_amount DESC" + " LIMIT " + String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(supplierUxid), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Cart cart = cursorToCart(cursor);
                    linkedList.add(cart);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        }
        return linkedList;
    }

    public void cartSetEmpty() {
        try {
            // A null where clause deletes every row in table_cart, whatever its type, group or
            // status.
            mSQLiteDatabase.delete("table_cart", null, null);
        } catch (SQLiteException sQLiteException) {
            sQLiteException.printStackTrace();
        }
    }

    // Removes cart rows whose transaction no longer exists.
    public void cartClean() {
        // Cart rows with a null cart_transaction_uxid are kept, because NULL NOT IN (...) is not
        // true. If any transaction_uxid in the subquery is NULL, NOT IN is never true and no rows
        // are deleted.
        mSQLiteDatabase.execSQL("DELETE FROM table_cart WHERE cart_transaction_uxid NOT IN (SELECT transaction_uxid AS cart_transaction_uxid FROM table_transaction)");
    }

    /**
     * Saves a product category keyed by name and type CATEGORY_PRODUCT. A second call with the
     * same name updates the existing row instead of adding a duplicate.
     */
    public void categoryProductDownloadSave(String strName) {
        Category category = new Category();
        category.setName(strName);
        category.setType("CATEGORY_PRODUCT");
        ContentValues contentValues = new ContentValues();
        // Uxid, parent uxid and visibility flags come from a freshly built Category, so on update
        // they overwrite the values stored in the existing row.
        contentValues.put("category_uxid", category.getUxid());
        contentValues.put("category_parent_uxid", category.getParentUxid());
        contentValues.put("category_type", category.getType());
        contentValues.put("category_name", category.getName());
        contentValues.put("category_visible_in_online", category.getVisibleInOnline());
        contentValues.put("category_visible_in_sales", category.getVisibleInSales());
        contentValues.put("category_visible_in_purchase", category.getVisibleInPurchase());
        // The existence check and the write are two separate statements with no transaction around
        // them.
        if (!categoryExistsByNameOnType(category.getName(), category.getType())) {
            mSQLiteDatabase.insert("table_category", null, contentValues);
        } else {
            // The match is on name and type only, so every row with that name and type gets the
            // same values.
            mSQLiteDatabase.update("table_category", contentValues, "category_name=? AND category_type=?", new String[]{String.valueOf(category.getName()), String.valueOf(category.getType())});
        }
    }

    /**
     * Reads by column position 0–7: id, uxid, parent uxid, type, name, and the visibility flags
     * for online, sales and purchase. Any query passed here must select these columns in exactly
     * this order.
     */
    private Category cursorToCategory(Cursor cursor) {
        Category category = new Category();
        category.setId(cursor.getString(0));
        category.setUxid(cursor.getString(1));
        category.setParentUxid(cursor.getString(2));
        category.setType(cursor.getString(3));
        category.setName(cursor.getString(4));
        // Visibility flags are read as strings, the same type the setters accept here.
        category.setVisibleInOnline(cursor.getString(5));
        category.setVisibleInSales(cursor.getString(6));
        category.setVisibleInPurchase(cursor.getString(7));
        return category;
    }

    /* CATEGORY */

    public Category categorySave(Category category) {
        // This is read before the update below because its name is the old one, which the rename
        // steps need to find the rows that still carry it.
        Category mCategory = categoryInfoByUxid(category.getUxid());
        ContentValues values = new ContentValues();
        values.put("category_uxid", category.getUxid());
        values.put("category_parent_uxid", category.getParentUxid());
        values.put("category_type", category.getType());
        values.put("category_name", category.getName());
        values.put("category_visible_in_online", category.getVisibleInOnline());
        values.put("category_visible_in_sales", category.getVisibleInSales());
        values.put("category_visible_in_purchase", category.getVisibleInPurchase());
        if (!categoryExistsByUxid(category.getUxid())) {
            mSQLiteDatabase.insert("table_category", null, values);
        } else {
            mSQLiteDatabase.update("table_category", values,
                    "category_uxid=?", new String[]{category.getUxid()});
            // rename the category on the rows that still use the old name
            if (category.getType().equals("CATEGORY_PRODUCT")) {
                ContentValues valuesCategory = new ContentValues();
                valuesCategory.put("product_category_name", category.getName());
                // Products are matched by category name, not uxid, so they only follow a rename
                // that passes through this method. String.valueOf turns a null old name into
                // "null", which matches only rows holding that literal text.
                mSQLiteDatabase.update("table_product", valuesCategory,
                        "product_category_name=?", new String[]{String.valueOf(mCategory.getName())});
            }
            // Only the two financial types are linked to cashflows by name. Any other type updates
            // the category row alone.
            if (category.getType().equals("CATEGORY_FINANCIAL_IN") || category.getType().equals("CATEGORY_FINANCIAL_OUT")) {
                ContentValues valuesCashflow = new ContentValues();
                valuesCashflow.put("cashflow_category_name", category.getName());
                mSQLiteDatabase.update("table_cashflow", valuesCashflow,
                        "cashflow_category_name=?", new String[]{String.valueOf(mCategory.getName())});
            }
        }
        return categoryInfoByUxid(category.getUxid());
    }

    public boolean categoryExistsByUxid(String uxid) {
        // Apostrophes are stripped before the value is bound, so "a'b" is looked up as "ab".
        uxid = uxid.replace("'", "");
        boolean exists = false;
        String sql = "SELECT * FROM table_category WHERE "
                + "category_uxid=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{uxid});
        int count = cursor.getCount();
        if (count > 0) exists = true;
        cursor.close();
        return exists;
    }

    public boolean categoryExistsByName(String name) {
        name = name.replace("'", "");
        boolean exists = false;
        String sql = "SELECT * FROM table_category WHERE "
                + "category_name=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{name});
        int count = cursor.getCount();
        if (count > 0) exists = true;
        cursor.close();
        return exists;
    }

    public boolean categoryExistsByNameOnType(String name, String type) {
        name = name.replace("'", "");
        type = type.replace("'", "");
        boolean exists = false;
        String sql = "SELECT * FROM table_category WHERE "
                + "category_name=? AND "
                + "category_type=?"
                + " LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{name, type});
        int count = cursor.getCount();
        if (count > 0) exists = true;
        cursor.close();
        return exists;
    }

    /**
     * When nothing matches, this returns a fresh Category rather than null, so callers get an
     * object with unset fields.
     */
    public Category categoryInfoByUxid(String uxid) {
        uxid = uxid.replace("'", "");
        Category category = new Category();
        String sql = "SELECT * FROM table_category WHERE "
                + "category_uxid=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{uxid});
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            category = cursorToCategory(cursor);
        }
        cursor.close();
        return category;
    }

    public void categoryDeleteByUxid(String uxid) {
        mSQLiteDatabase.delete("table_category", "category_uxid=?", new String[]{uxid});
    }

    public void categoryDeleteByType(String type) {
        mSQLiteDatabase.delete("table_category", "category_type=?", new String[]{type});
    }

    /**
     * This sorts by name. On a SQLiteException it logs the error and returns the list built so
     * far, which is usually empty.
     */
    public LinkedList<Category> categoryListAllByType(String type) {
        type = type.replace("'", "");
        LinkedList<Category> list = new LinkedList<Category>();
        try {
            Cursor cursor = mSQLiteDatabase.query(
                    "table_category",
                    categoryColumns,
                    "category_type=?",
                    new String[]{type}, null, null,
                    "category_name ASC", null
            );
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToCategory(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The name is wrapped in % so it matches anywhere in the text, and an empty name matches every
     * category of the type. At most 50 rows come back.
     */
    public LinkedList<Category> categorySearchAllByType(String type, String name) {
        type = type.replace("'", "");
        name = name.replace("'", "");
        LinkedList<Category> list = new LinkedList<Category>();
        try {
            Cursor cursor = mSQLiteDatabase.query(
                    "table_category",
                    categoryColumns,
                    "category_type=? AND "
                            + "category_name LIKE ?",
                    new String[]{type, "%" + name + "%"}, null, null,
                    "category_name ASC", "50"
            );
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToCategory(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * This is the same as categoryListAllByType but keeps only rows whose sales flag is stored as
     * '1'.
     */
    public LinkedList<Category> categorySellListAllByType(String type) {
        type = type.replace("'", "");
        LinkedList<Category> list = new LinkedList<Category>();
        try {
            Cursor cursor = mSQLiteDatabase.query(
                    "table_category",
                    categoryColumns,
                    "category_visible_in_sales='1' AND "
                            + "category_type=?",
                    new String[]{type}, null, null,
                    "category_name ASC", null
            );
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToCategory(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * This combines the sales flag, the type and the substring match, capped at 50 rows.
     */
    public LinkedList<Category> categorySellSearchAllByType(String type, String name) {
        type = type.replace("'", "");
        name = name.replace("'", "");
        LinkedList<Category> list = new LinkedList<Category>();
        try {
            Cursor cursor = mSQLiteDatabase.query(
                    "table_category",
                    categoryColumns,
                    "category_visible_in_sales='1' AND "
                            + "category_type=? AND "
                            + "category_name LIKE ?",
                    new String[]{type, "%" + name + "%"}, null, null,
                    "category_name ASC", "50"
            );
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToCategory(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /* CASHBOX */

	private Cashbox cursorToCashbox(Cursor cursor) {
		// The indexes follow cashboxColumns and the table's column order: 0 is the id, 1 the uxid
		// and 2 the name.
		Cashbox cashbox = new Cashbox();
		cashbox.setId(cursor.getString(0));
		cashbox.setUxid(cursor.getString(1));
		cashbox.setName(cursor.getString(2));
		return cashbox;
	}

    /**
     * Unlike cashboxSave, this never renames cashflows and returns nothing, so downloaded data
     * only replaces the cashbox row itself.
     */
    public void cashboxDownloadSave(Cashbox cashbox) {
        ContentValues values = new ContentValues();
        values.put("cashbox_uxid", cashbox.getUxid());
        values.put("cashbox_name", cashbox.getName());
        if (!cashboxExistsByUxid(cashbox.getUxid())) {
            mSQLiteDatabase.insert("table_cashbox", null, values);
        } else {
            mSQLiteDatabase.update("table_cashbox", values,
                    "cashbox_uxid=?", new String[]{cashbox.getUxid()});
        }
    }

    public Cashbox cashboxSave(Cashbox cashbox) {
        // The old name is captured before the update so cashflows still labelled with it can be
        // moved to the new name.
        Cashbox mCashbox = cashboxInfoByUxid(cashbox.getUxid());
        ContentValues values = new ContentValues();
        values.put("cashbox_uxid", cashbox.getUxid());
        values.put("cashbox_name", cashbox.getName());
        if (!cashboxExistsByUxid(cashbox.getUxid())) {
            mSQLiteDatabase.insert("table_cashbox", null, values);
        } else {
            mSQLiteDatabase.update("table_cashbox", values,
                    "cashbox_uxid=?", new String[]{cashbox.getUxid()});
            // rename the cashbox on the cashflows that still use the old name
            ContentValues valuesCashflow = new ContentValues();
            valuesCashflow.put("cashflow_cashbox_name", cashbox.getName());
            // Cashflows point at their cashbox by name. Renaming "Main" to "Till" rewrites every
            // cashflow whose cashbox name is "Main".
            mSQLiteDatabase.update("table_cashflow", valuesCashflow,
                    "cashflow_cashbox_name=?", new String[]{String.valueOf(mCashbox.getName())});
        }
        return cashboxInfoByUxid(cashbox.getUxid());
    }

    public boolean cashboxExistsByUxid(String uxid) {
        uxid = uxid.replace("'", "");
        boolean exists = false;
        String sql = "SELECT * FROM table_cashbox WHERE "
                + "cashbox_uxid=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{uxid});
        int count = cursor.getCount();
        if (count > 0) exists = true;
        cursor.close();
        return exists;
    }

    public boolean cashboxExistsByName(String name) {
        name = name.replace("'", "");
        boolean exists = false;
        String sql = "SELECT * FROM table_cashbox WHERE "
                + "cashbox_name=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{name});
        int count = cursor.getCount();
        if (count > 0) exists = true;
        cursor.close();
        return exists;
    }

    /**
     * When the uxid is unknown, this returns an empty Cashbox rather than null.
     */
    public Cashbox cashboxInfoByUxid(String uxid) {
        uxid = uxid.replace("'", "");
        Cashbox cashbox = new Cashbox();
        String sql = "SELECT * FROM table_cashbox WHERE "
                + "cashbox_uxid=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{uxid});
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            cashbox = cursorToCashbox(cursor);
        }
        cursor.close();
        return cashbox;
    }

    public void cashboxDeleteByUxid(String uxid) {
        mSQLiteDatabase.delete("table_cashbox", "cashbox_uxid=?", new String[]{uxid});
    }

    /**
     * Results are ordered by the row id, which is insertion order, not by name.
     */
    public LinkedList<Cashbox> cashboxListAll() {
        LinkedList<Cashbox> list = new LinkedList<Cashbox>();
        try {
            Cursor cursor = mSQLiteDatabase.query(
                    "table_cashbox",
                    cashboxColumns,
                    null, null, null, null,
                    "cashbox_id ASC", null
            );
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToCashbox(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * This is a substring match capped at 50 rows, and an empty name returns the first 50
     * cashboxes.
     */
    public LinkedList<Cashbox> cashboxSearchAll(String name) {
        name = name.replace("'", "");
        LinkedList<Cashbox> list = new LinkedList<Cashbox>();
        try {
            Cursor cursor = mSQLiteDatabase.query(
                    "table_cashbox",
                    cashboxColumns,
                    "cashbox_name LIKE ?",
                    new String[]{"%" + name + "%"}, null, null,
                    "cashbox_id ASC", "50"
            );
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(cursorToCashbox(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * This counts by loading a cursor over every row. It returns 0 when the query fails.
     */
    public int cashboxCount() {
        int count = 0;
        try {
            Cursor cursor = mSQLiteDatabase.query(
                    "table_cashbox",
                    cashboxColumns,
                    null, null, null, null, null, null
            );
            count = cursor.getCount();
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return count;
    }

    /* CONFIG */
    public void configSave(String name, String value) {
        if (!configExists(name)) {
            ContentValues values = new ContentValues();
            values.put("config_name", name);
            values.put("config_value", value);
            mSQLiteDatabase.insert("table_config", null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("config_value", value);
            mSQLiteDatabase.update("table_config", values,
                    "config_name=?", new String[]{name});
        }
    }

    public boolean configExists(String name) {
        boolean exists = false;
        String sql = "SELECT * FROM table_config WHERE "
                + "config_name=? limit 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{name});
        int count = cursor.getCount();
        if (count > 0) {
            exists = true;
        }
        cursor.close();
        return exists;
    }

    public String configRead(String name, String defaultValue) {
        String value = defaultValue;
        String sql = "SELECT * FROM table_config WHERE "
                + "config_name=? limit 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{name});
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            // Index 2 is the third column of table_config, taken as the value. This relies on the
            // table's column order.
            value = cursor.getString(2);
        }
        cursor.close();
        return value;
    }

    public void configDelete(String name) {
        mSQLiteDatabase.delete("table_config",
                "config_name=?", new String[]{name});
    }

    /* GET INCREMENTING NUMBER  */
    public String numberSell() {
        // The counter is advanced and stored even though the returned number below is built from
        // the prefix, the time and random digits, not from the counter.
        String number = StringFunc.toStr(StringFunc.toInt(configRead("sell_number", "0")) + 1);
        configSave("sell_number", number);
        String prefix = configRead("sell_prefix", "INV");
        int timestamp = TimeFunc.getTimestamp();
        // The result has the form prefix/date/time followed by four random digits, so two calls
        // can repeat only if both the time and the random part coincide.
        number = prefix + "/" +
                TimeFunc.getYear(timestamp) + TimeFunc.getMonth(timestamp) + TimeFunc.getDay(timestamp) +
                "/" + TimeFunc.getHour(timestamp) + TimeFunc.getMS(timestamp) +
                TimeFunc.getRandomNumberStr(4);
        return number;
    }

    public String numberRsell() {
        // If the stored counter is "4" and the prefix is "RS", this stores "5" and returns "RS5".
        // Reading and then saving are two separate steps, so concurrent callers can get the same
        // number.
        String number = StringFunc.toStr(StringFunc.toInt(configRead("rsell_number", "0")) + 1);
        configSave("rsell_number", number);
        String prefix = configRead("rsell_prefix", "RS");
        return prefix + number;
    }

    public String numberBuy() {
        // If the stored counter is "9" and the prefix is "PO", this stores "10" and returns
        // "PO10". With no stored value the counter starts at 0, so the first number is 1.
        String number = StringFunc.toStr(StringFunc.toInt(configRead("buy_number", "0")) + 1);
        configSave("buy_number", number);
        String prefix = configRead("buy_prefix", "PO");
        return prefix + number;
    }

    public String numberRbuy() {
        // The counter is kept separately from the buy counter, so the two sequences advance
        // independently.
        String number = StringFunc.toStr(StringFunc.toInt(configRead("rbuy_number", "0")) + 1);
        configSave("rbuy_number", number);
        String prefix = configRead("rbuy_prefix", "RB");
        return prefix + number;
    }

    /* SAVE PREFIX */
    public void numberSellPrefix(String prefix) {
        configSave("sell_prefix", prefix);
    }

    public void numberRsellPrefix(String prefix) {
        configSave("rsell_prefix", prefix);
    }

    public void numberBuyPrefix(String prefix) {
        configSave("buy_prefix", prefix);
    }

    public void numberRbuyPrefix(String prefix) {
        configSave("rbuy_prefix", prefix);
    }

    /* GET CURRENT PREFIX */
    public String numberSellPrefix() {
        String prefix = configRead("sell_prefix", "INV");
        return prefix;
    }

    public String numberRsellPrefix() {
        String prefix = configRead("rsell_prefix", "RS");
        return prefix;
    }

    public String numberBuyPrefix() {
        String prefix = configRead("buy_prefix", "PO");
        return prefix;
    }

    public String numberRbuyPrefix() {
        String prefix = configRead("rbuy_prefix", "RB");
        return prefix;
    }

    /**
     * Only the counters go back to 0, and the prefixes are kept. The next numberRsell, numberBuy
     * or numberRbuy call returns a suffix of 1.
     */
    public void numberReset() {
        configSave("sell_number", "0");
        configSave("rsell_number", "0");
        configSave("buy_number", "0");
        configSave("rbuy_number", "0");
    }

	/**
	 * The indexes assume the table's full column order from id (0) to timestamp (22), as returned
	 * by SELECT *.
	 */
	private Cashflow cursorToCashflow(Cursor cursor) {
		Cashflow cashflow = new Cashflow();
		cashflow.setId(cursor.getString(0));
		cashflow.setUxid(cursor.getString(1));
		cashflow.setToken(cursor.getString(2));
        cashflow.setCategoryName(cursor.getString(3));
        cashflow.setCashboxName(cursor.getString(4));
		cashflow.setType(cursor.getString(5));
		cashflow.setFlow(cursor.getString(6));
		cashflow.setWorkerType(cursor.getString(7));
		cashflow.setWorkerUxid(cursor.getString(8));
		cashflow.setWorkerRealname(cursor.getString(9));
		cashflow.setReferenceUxid(cursor.getString(10));
		cashflow.setPaymentUxid(cursor.getString(11));
		cashflow.setDetail(cursor.getString(12));
        cashflow.setIn(cursor.getDouble(13));
        cashflow.setOut(cursor.getDouble(14));
        cashflow.setValue(cursor.getDouble(15));
        cashflow.setHour(cursor.getString(16));
        cashflow.setDay(cursor.getString(17));
        cashflow.setMonth(cursor.getString(18));
        cashflow.setYear(cursor.getString(19));
        cashflow.setLatitude(cursor.getString(20));
        cashflow.setLongitude(cursor.getString(21));
        cashflow.setTimestamp(cursor.getInt(22));

        // For ADMIN entries the stored real name is replaced on read by the owner from
        // loginDetail, so loginDetail must be set first. getWorkerType() must not be null.
        if (cashflow.getWorkerType().equals("ADMIN")) {
            cashflow.setWorkerRealname(loginDetail.getOtlOwner());
        }

		return cashflow;
	}

    /**
     * The uxid is the key. An update rewrites every other column but not the uxid itself, while an
     * insert also stores it.
     */
    public Cashflow cashflowSave(Cashflow cashflow) {
        if (cashflowExistsByUxid(cashflow.getUxid())) {
            ContentValues values = new ContentValues();
            values.put("cashflow_token", cashflow.getToken());
            values.put("cashflow_category_name", cashflow.getCategoryName());
            values.put("cashflow_type", cashflow.getType());
            values.put("cashflow_flow", cashflow.getFlow());
            values.put("cashflow_cashbox_name", cashflow.getCashboxName());
            values.put("cashflow_worker_type", cashflow.getWorkerType());
            values.put("cashflow_worker_uxid", cashflow.getWorkerUxid());
            values.put("cashflow_worker_realname", cashflow.getWorkerRealname());
            values.put("cashflow_detail", cashflow.getDetail());
            values.put("cashflow_reference_uxid", cashflow.getReferenceUxid());
            values.put("cashflow_payment_uxid", cashflow.getPaymentUxid());
            values.put("cashflow_in", cashflow.getIn());
            values.put("cashflow_out", cashflow.getOut());
            values.put("cashflow_value", cashflow.getValue());
            values.put("cashflow_hour", cashflow.getHour());
            values.put("cashflow_day", cashflow.getDay());
            values.put("cashflow_month", cashflow.getMonth());
            values.put("cashflow_year", cashflow.getYear());
            values.put("cashflow_latitude", cashflow.getLatitude());
            values.put("cashflow_longitude", cashflow.getLongitude());
            values.put("cashflow_timestamp", cashflow.getTimestamp());
            mSQLiteDatabase.update("table_cashflow", values,
                    "cashflow_uxid=?", new String[]{cashflow.getUxid()});
        } else {
            ContentValues values = new ContentValues();
            values.put("cashflow_uxid", cashflow.getUxid());
            values.put("cashflow_token", cashflow.getToken());
            values.put("cashflow_category_name", cashflow.getCategoryName());
            values.put("cashflow_type", cashflow.getType());
            values.put("cashflow_flow", cashflow.getFlow());
            values.put("cashflow_cashbox_name", cashflow.getCashboxName());
            values.put("cashflow_worker_type", cashflow.getWorkerType());
            values.put("cashflow_worker_uxid", cashflow.getWorkerUxid());
            values.put("cashflow_worker_realname", cashflow.getWorkerRealname());
            values.put("cashflow_detail", cashflow.getDetail());
            values.put("cashflow_reference_uxid", cashflow.getReferenceUxid());
            values.put("cashflow_payment_uxid", cashflow.getPaymentUxid());
            values.put("cashflow_in", cashflow.getIn());
            values.put("cashflow_out", cashflow.getOut());
            values.put("cashflow_value", cashflow.getValue());
            values.put("cashflow_hour", cashflow.getHour());
            values.put("cashflow_day", cashflow.getDay());
            values.put("cashflow_month", cashflow.getMonth());
            values.put("cashflow_year", cashflow.getYear());
            values.put("cashflow_latitude", cashflow.getLatitude());
            values.put("cashflow_longitude", cashflow.getLongitude());
            values.put("cashflow_timestamp", cashflow.getTimestamp());
            mSQLiteDatabase.insert("table_cashflow", null, values);
        }
        // This reads the row back, so the caller gets what was stored, including the ADMIN name
        // replacement.
        return cashflowInfoByUxid(cashflow.getUxid());
    }

    /**
     * This renames a worker on all of their cashflows at once. A uxid with no rows changes
     * nothing.
     */
    public void cashflowUpdateWorkerRealname(String workerUxid, String workerRealname) {
        ContentValues values = new ContentValues();
        values.put("cashflow_worker_realname", workerRealname);
        mSQLiteDatabase.update("table_cashflow", values,
                "cashflow_worker_uxid=?", new String[]{workerUxid});
    }

    public void cashflowUpdateByOperator(Operator operator) {
        ContentValues values = new ContentValues();
        values.put("cashflow_worker_realname", operator.getRealname());
        mSQLiteDatabase.update("table_cashflow", values,
                "cashflow_worker_uxid=?", new String[]{operator.getUxid()});
    }

    public boolean cashflowExistsByUxid(String uxid) {
        boolean exists = false;
        String sql = "SELECT * FROM table_cashflow WHERE "
                + "cashflow_uxid=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{uxid});
        int count = cursor.getCount();
        if (count > 0) exists = true;
        cursor.close();
        return exists;
    }

    /**
     * This tells whether any cashflow is already linked to the reference, which may have more than
     * one.
     */
    public boolean cashflowExistsByReferenceUxid(String referenceUxid) {
        boolean exists = false;
        String sql = "SELECT * FROM table_cashflow WHERE "
                + "cashflow_reference_uxid=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{referenceUxid});
        int count = cursor.getCount();
        if (count > 0) exists = true;
        cursor.close();
        return exists;
    }

    /**
     * Never returns null. When no row has this uxid, the caller gets a freshly constructed
     * Cashflow, so check its fields rather than comparing with null.
     */
    public Cashflow cashflowInfoByUxid(String uxid) {
        Cashflow cashflow = new Cashflow();
        String query =
                "SELECT * FROM table_cashflow" +
                " WHERE cashflow_uxid=?" +
                " LIMIT 1";
        // String.valueOf on a null String yields the text "null", so a null uxid is looked up as
        // that literal value rather than matching nothing.
        Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(uxid)});
        // LIMIT 1 means at most one row, so only the first match is mapped.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            cashflow = cursorToCashflow(cursor);
        }
        // Make sure to close the cursor
        cursor.close();
        return cashflow;
    }

    /**
     * Removes every row with this uxid, not just one.
     */
    public void cashflowDeleteByUxid(String uxid) {
        mSQLiteDatabase.delete("table_cashflow", "cashflow_uxid=?", new String[]{String.valueOf(uxid)});
    }

    /**
     * Removes all rows sharing this reference uxid, so several entries can go in one call.
     */
    public void cashflowDeleteByReferenceUxid(String referenceUxid) {
        mSQLiteDatabase.delete("table_cashflow", "cashflow_reference_uxid=?", new String[]{String.valueOf(referenceUxid)});
    }

    /**
     * Removes all rows tied to this payment uxid.
     */
    public void cashflowDeleteByPaymentUxid(String paymentUxid) {
        mSQLiteDatabase.delete("table_cashflow", "cashflow_payment_uxid=?", new String[]{String.valueOf(paymentUxid)});
    }

    /**
     * Removes every entry of the named cashbox. The name must match exactly, since "=" is used
     * rather than LIKE.
     */
    public void cashflowDeleteByCashboxName(String cashboxName) {
        mSQLiteDatabase.delete("table_cashflow", "cashflow_cashbox_name=?", new String[]{String.valueOf(cashboxName)});
    }

    /**
     * Returns one block of up to 30 rows, newest cashflow_id first. The list is empty when the
     * table is empty or the query fails.
     */
    public LinkedList<Cashflow> cashflowListPart(int page) {
        LinkedList<Cashflow> list = new LinkedList<>();
        try {
            // SQLite reads "LIMIT a,b" as offset a and count b, so page is a row offset, not a
            // page index. For example, page=60 skips 60 rows and returns rows 61 to 90. Callers
            // advance it by 30 per block.
            Cursor cursor = mSQLiteDatabase.query("table_cashflow",cashflowColumns, null, null, null, null, "cashflow_id DESC", String.valueOf(page) + "," + "30");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToCashflow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same paging as cashflowListPart, but only rows whose reference uxid or detail contains
     * input.
     */
    public LinkedList<Cashflow> cashflowSearchPart(String input, int page) {
        LinkedList<Cashflow>list = new LinkedList<>();
        try {
            // Input is wrapped in % on both sides for a substring match. Any % or _ typed by the
            // user also act as LIKE wildcards. An empty input gives "%%", which matches every
            // non-null value.
            String pattern = "%" + input + "%";
            // The same pattern is bound twice, once for each LIKE placeholder, so the array order
            // must follow the placeholders.
            Cursor cursor = mSQLiteDatabase.query("table_cashflow",cashflowColumns,"cashflow_reference_uxid LIKE ? OR cashflow_detail LIKE ?", new String[]{pattern, pattern}, null, null, "cashflow_id DESC", String.valueOf(page) + "," + "30");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToCashflow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Paged list of a single cashbox, newest first, 30 rows per block, with page used as the row
     * offset.
     */
    public LinkedList<Cashflow> cashflowListPartByCashboxName(String cashboxName, int page) {
        LinkedList<Cashflow>list = new LinkedList<>();
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cashflow",cashflowColumns, "cashflow_cashbox_name=?", new String[]{String.valueOf(cashboxName)}, null, null, "cashflow_id DESC", String.valueOf(page) + "," + "30");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToCashflow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Combines the cashbox filter with the text search. The parentheses keep the OR inside the
     * cashbox condition, so without them rows from other cashboxes would match on text alone.
     */
    public LinkedList<Cashflow> cashflowSearchPartByCashboxName(String cashboxName, String input, int page) {
        LinkedList<Cashflow>list = new LinkedList<>();
        try {
            String pattern = "%" + input + "%";
            Cursor cursor = mSQLiteDatabase.query("table_cashflow",cashflowColumns,
                    "cashflow_cashbox_name=? AND (cashflow_reference_uxid LIKE ? OR cashflow_detail LIKE ?)",
                    new String[]{String.valueOf(cashboxName), pattern, pattern}, null, null, "cashflow_id DESC", String.valueOf(page) + "," + "30");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToCashflow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unpaged: every row of the cashbox for the month and year, oldest id first. Month and year
     * are compared as bound text, so they must be written exactly as stored.
     */
    public LinkedList<Cashflow> cashflowListAllByCashboxNameMonthYear(String cashboxName, String month, String year) {
        LinkedList<Cashflow>list = new LinkedList<>();
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cashflow", cashflowColumns,
                    "cashflow_cashbox_name=? AND cashflow_month=? AND cashflow_year=?",
                    new String[]{String.valueOf(cashboxName), String.valueOf(month), String.valueOf(year)}, null, null, "cashflow_id ASC", null
            );
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToCashflow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Like the cashbox variant, but across all cashboxes for the given month and year, in
     * ascending id order.
     */
    public LinkedList<Cashflow> cashflowListAllByMonthYear(String month, String year) {
        LinkedList<Cashflow>list = new LinkedList<>();
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cashflow", cashflowColumns,
                    "cashflow_month=? AND cashflow_year=?",
                    new String[]{String.valueOf(month), String.valueOf(year)}, null, null, "cashflow_id ASC", null
            );
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToCashflow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Balance is the sum of IN values minus the sum of OUT values for the cashbox. For example, IN
     * totalling 500 and OUT totalling 120 gives 380.
     */
    public double cashflowBalanceCashboxName(String cashboxName) {
        double inCashflow = 0.0f;
        double outCashflow = 0.0f;
        // An aggregate without GROUP BY always yields exactly one row, even when nothing matches.
        // In that case SUM is NULL rather than absent.
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT SUM(cashflow_value) FROM table_cashflow WHERE cashflow_cashbox_name=? AND cashflow_flow='IN'", new String[]{String.valueOf(cashboxName)});
        if (cursor.moveToFirst()){
            inCashflow = StringFunc.diTambah(0.0,cursor.getDouble(0));
        }
        // The OUT sum reuses the same cursor variable, so the IN cursor is no longer referenced
        // after this line.
        cursor = mSQLiteDatabase.rawQuery("SELECT SUM(cashflow_value) FROM table_cashflow WHERE cashflow_cashbox_name=? AND cashflow_flow='OUT'", new String[]{String.valueOf(cashboxName)});
        if (cursor.moveToFirst()) outCashflow = StringFunc.diTambah(0.0,cursor.getDouble(0));
        // The result is negative when OUT exceeds IN.
        return StringFunc.diKurangi(inCashflow,outCashflow);
    }

    /**
     * Same IN minus OUT balance, narrowed to one month and year. The same three-element args array
     * fits both queries because their placeholders appear in the same order.
     */
    public double cashflowBalanceCashboxNameMonthYear(String cashboxName, String month, String year) {
        double inCashflow = 0.0f;
        double outCashflow = 0.0f;
        String[] args = new String[]{String.valueOf(cashboxName), String.valueOf(month), String.valueOf(year)};
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT SUM(cashflow_value) FROM table_cashflow WHERE cashflow_cashbox_name=? AND cashflow_flow='IN' AND cashflow_month=? AND cashflow_year=?", args);
        if (cursor.moveToFirst()){
            inCashflow = StringFunc.diTambah(0.0,cursor.getDouble(0));
        }
        cursor = mSQLiteDatabase.rawQuery("SELECT SUM(cashflow_value) FROM table_cashflow WHERE cashflow_cashbox_name=? AND cashflow_flow='OUT' AND cashflow_month=? AND cashflow_year=?", args);
        if (cursor.moveToFirst()) outCashflow = StringFunc.diTambah(0.0,cursor.getDouble(0));
        return StringFunc.diKurangi(inCashflow,outCashflow);
    }

    /**
     * Builds one Cashflow holding grand totals over the whole table. Only cashflow_in,
     * cashflow_out and cashflow_value are aggregates.
     */
    public Cashflow cashflowTotalByAll(){
        Cashflow cashflow = new Cashflow();
        // Without rows, the aggregate query would still return one row full of NULLs. This check
        // returns a blank Cashflow instead.
        if (cashflowCount() > 0) {
            try {
                // The non-aggregated columns come from an arbitrary row chosen by SQLite, so id,
                // uxid, date and the like in the result carry no meaning. cashflow_value is
                // signed: OUT counts negative. For example, IN 100 plus OUT 40 gives 60.
                String query = "SELECT " +
                        "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                        "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                        "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                        "SUM(cashflow_in) AS cashflow_in," +
                        "SUM(cashflow_out) AS cashflow_out," +
                        "SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value," +
                        "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                        " FROM table_cashflow";
                Cursor cursor = mSQLiteDatabase.rawQuery(query,null);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        // No GROUP BY here, so there is only one row and the loop runs once.
                        cashflow = cursorToCashflow(cursor);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (SQLiteException e){
                e.printStackTrace();
            }
        }
        return cashflow;
    }

    /**
     * Totals for a single cashbox, with the same signed cashflow_value as cashflowTotalByAll.
     * cashflowCount checks the whole table, so a name with no rows still returns a blank Cashflow,
     * because GROUP BY returns no row for an empty group.
     */
    public Cashflow cashflowTotalByCashbox(String cashboxName){
        Cashflow cashflow = new Cashflow();
        if (cashflowCount() > 0) {
            try {
                String query = "SELECT " +
                        "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                        "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                        "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                        "SUM(cashflow_in) AS cashflow_in," +
                        "SUM(cashflow_out) AS cashflow_out," +
                        "SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value," +
                        "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                        " FROM table_cashflow" +
                        " WHERE cashflow_cashbox_name=?" +
                        " GROUP BY cashflow_cashbox_name" +
                        " ORDER BY cashflow_value ASC";
                Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(cashboxName)});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        cashflow = cursorToCashflow(cursor);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (SQLiteException e){
                e.printStackTrace();
            }
        }
        return cashflow;
    }

    /**
     * Total FINANCE_INCOME for one day, read from the summed cashflow_in. Returns 0 when no row
     * matches or the query fails.
     */
    public double incomeDayMonthYear(String day, String month, String year){
        double totalIncome = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_INCOME'" +
                    " AND cashflow_flow='IN'" +
                    " AND cashflow_day=?" +
                    " AND cashflow_month=?" +
                    " AND cashflow_year=?" +
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalIncome = cursorToCashflow(cursor).getIn();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalIncome;
    }

    /**
     * Monthly FINANCE_INCOME total, built the same way as the daily one but without the day
     * filter.
     */
    public double incomeMonthYear(String month, String year){
        double totalIncome = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_INCOME'" +
                    " AND cashflow_flow='IN'" +
                    " AND cashflow_month=?" +
                    " AND cashflow_year=?" +
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalIncome = cursorToCashflow(cursor).getIn();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalIncome;
    }

    /**
     * Income with a timestamp strictly between start and end. Both bounds are exclusive, so rows
     * exactly at start or end are left out.
     */
    public double incomePeriod(int start, int end){
        double totalIncome = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_INCOME'" +
                    " AND cashflow_flow='IN'" +
                    " AND cashflow_timestamp>'"+ start +"'"+
                    " AND cashflow_timestamp<'"+ end +"'"+
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query,null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalIncome = cursorToCashflow(cursor).getIn();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalIncome;
    }

    /**
     * Yearly FINANCE_INCOME total from summed cashflow_in, or 0 when there are no rows.
     */
    public double incomeYear(String year){
        double totalIncome = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_INCOME'" +
                    " AND cashflow_flow='IN'" +
                    " AND cashflow_year=?" +
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalIncome = cursorToCashflow(cursor).getIn();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalIncome;
    }

    /**
     * Daily FINANCE_EXPENSE total taken from the summed cashflow_out. It is returned as a positive
     * amount, not negated.
     */
    public double expenseDayMonthYear(String day, String month, String year){
        double totalExpense = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_EXPENSE'" +
                    " AND cashflow_flow='OUT'" +
                    " AND cashflow_day=?" +
                    " AND cashflow_month=?" +
                    " AND cashflow_year=?" +
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalExpense = cursorToCashflow(cursor).getOut();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalExpense;
    }

    /**
     * Monthly FINANCE_EXPENSE total from summed cashflow_out, or 0 when there are no rows.
     */
    public double expenseMonthYear(String month, String year){
        double totalExpense = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_EXPENSE'" +
                    " AND cashflow_flow='OUT'" +
                    " AND cashflow_month=?" +
                    " AND cashflow_year=?" +
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalExpense = cursorToCashflow(cursor).getOut();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalExpense;
    }

    /**
     * Expense with a timestamp strictly between start and end. Both bounds are exclusive, the same
     * as incomePeriod.
     */
    public double expensePeriod(int start, int end){
        double totalExpense = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_EXPENSE'" +
                    " AND cashflow_flow='OUT'" +
                    " AND cashflow_timestamp>'"+ start +"'"+
                    " AND cashflow_timestamp<'"+ end +"'"+
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query,null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalExpense = cursorToCashflow(cursor).getOut();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalExpense;
    }

    /**
     * Yearly FINANCE_EXPENSE total from summed cashflow_out, or 0 when nothing matches or the
     * query fails.
     */
    public double expenseYear(String year){
        double totalExpense = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_EXPENSE'" +
                    " AND cashflow_flow='OUT'" +
                    " AND cashflow_year=?" +
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalExpense = cursorToCashflow(cursor).getOut();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalExpense;
    }

	/**
	 * Returns one page of up to 30 IN entries, newest id first; number is the row offset, not a
	 * page index.
	 */
	public LinkedList<Cashflow> cashflowInListPart(int number) {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			String table = "table_cashflow";
			String selection = "cashflow_flow='IN'";
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = "cashflow_id DESC";
			// SQLite reads "offset,count", so number 60 yields rows 61 to 90 of the ordered
			// result.
			String limit = String.valueOf(number) + ",30";
			Cursor cursor = this.mSQLiteDatabase.query(table, cashflowColumns, selection, selectionArgs, groupBy, having, orderBy, limit);
			// The check keeps the loop from reading an empty cursor; with no rows the list comes
			// back empty.
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLiteException exception) {
			// A failed query is only logged, so callers get an empty or partly filled list and
			// cannot tell it from no data.
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * Paged search over IN entries, matching the keyword anywhere in the reference uxid or the
	 * detail.
	 */
	public LinkedList<Cashflow> cashflowInSearchPart(String keyword, int number) {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			String table = "table_cashflow";
			String selection = "cashflow_flow='IN' AND (cashflow_reference_uxid LIKE ? OR cashflow_detail LIKE ?)";
			// The keyword is wrapped in % on both sides, so it matches as a substring; an empty
			// keyword matches every row whose column is not null, and % or _ typed by the user act
			// as wildcards.
			String[] selectionArgs = {"%" + keyword + "%", "%" + keyword + "%"};
			String groupBy = null;
			String having = null;
			String orderBy = "cashflow_id DESC";
			String limit = String.valueOf(number) + ",30";
			Cursor cursor = this.mSQLiteDatabase.query(table, cashflowColumns, selection, selectionArgs, groupBy, having, orderBy, limit);
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * Same paging as the IN list, limited to OUT entries.
	 */
	public LinkedList<Cashflow> cashflowOutListPart(int number) {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			String table = "table_cashflow";
			String selection = "cashflow_flow='OUT'";
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = "cashflow_id DESC";
			String limit = String.valueOf(number) + ",30";
			Cursor cursor = this.mSQLiteDatabase.query(table, cashflowColumns, selection, selectionArgs, groupBy, having, orderBy, limit);
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * Same substring search as the IN search, limited to OUT entries.
	 */
	public LinkedList<Cashflow> cashflowOutSearchPart(String keyword, int number) {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			String table = "table_cashflow";
			String selection = "cashflow_flow='OUT' AND (cashflow_reference_uxid LIKE ? OR cashflow_detail LIKE ?)";
			String[] selectionArgs = {"%" + keyword + "%", "%" + keyword + "%"};
			String groupBy = null;
			String having = null;
			String orderBy = "cashflow_id DESC";
			String limit = String.valueOf(number) + ",30";
			Cursor cursor = this.mSQLiteDatabase.query(table, cashflowColumns, selection, selectionArgs, groupBy, having, orderBy, limit);
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * Groups by cash box, so each row is one box's total for the given day; day, month and year
	 * are compared as bound strings, so their format must match what is stored.
	 */
	public LinkedList<Cashflow> cashflowGroupByCashboxDayMonthYear(String day, String month, String year) {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			// Columns outside SUM take their values from one row of each group, so id, detail,
			// timestamp and similar fields describe a single member row, not the group.
			String sql = "SELECT " + 
				"cashflow_id" + "," + 
				"cashflow_uxid" + "," + 
				"cashflow_token" + "," + 
				"cashflow_category_name" + "," + 
				"cashflow_cashbox_name" + "," + 
				"cashflow_type" + "," + 
				"cashflow_flow" + "," + 
				"cashflow_worker_type" + "," + 
				"cashflow_worker_uxid" + "," + 
				"cashflow_worker_realname" + "," + 
				"cashflow_reference_uxid" + "," + 
				"cashflow_payment_uxid" + "," + 
				"cashflow_detail" + "," + 
				"SUM(cashflow_in) AS cashflow_in" + "," + 
				"SUM(cashflow_out) AS cashflow_out" + "," + 
				"SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value" + "," + 
				"cashflow_hour" + "," + 
				"cashflow_day" + "," + 
				"cashflow_month" + "," + 
				"cashflow_year" + "," + 
				"cashflow_latitude" + "," + 
				"cashflow_longitude" + "," + 
				"cashflow_timestamp" + " " + 
				"FROM table_cashflow" + " " + 
				"WHERE cashflow_day=?" + " " + 
				"AND cashflow_month=?" + " " + 
				"AND cashflow_year=?" + " " + 
				"GROUP BY cashflow_cashbox_name" + " " + 
				"ORDER BY cashflow_value ASC";
			Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, new String[] {day, month, year});
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * Month totals per cash box; same net sign rule and ordering as the day report.
	 */
	public LinkedList<Cashflow> cashflowGroupByCashboxMonthYear(String month, String year) {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			String sql = "SELECT " + 
				"cashflow_id" + "," + 
				"cashflow_uxid" + "," + 
				"cashflow_token" + "," + 
				"cashflow_category_name" + "," + 
				"cashflow_cashbox_name" + "," + 
				"cashflow_type" + "," + 
				"cashflow_flow" + "," + 
				"cashflow_worker_type" + "," + 
				"cashflow_worker_uxid" + "," + 
				"cashflow_worker_realname" + "," + 
				"cashflow_reference_uxid" + "," + 
				"cashflow_payment_uxid" + "," + 
				"cashflow_detail" + "," + 
				"SUM(cashflow_in) AS cashflow_in" + "," + 
				"SUM(cashflow_out) AS cashflow_out" + "," + 
				"SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value" + "," + 
				"cashflow_hour" + "," + 
				"cashflow_day" + "," + 
				"cashflow_month" + "," + 
				"cashflow_year" + "," + 
				"cashflow_latitude" + "," + 
				"cashflow_longitude" + "," + 
				"cashflow_timestamp" + " " + 
				"FROM table_cashflow" + " " + 
				"WHERE cashflow_month=?" + " " + 
				"AND cashflow_year=?" + " " + 
				"GROUP BY cashflow_cashbox_name" + " " + 
				"ORDER BY cashflow_value ASC";
			Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, new String[] {month, year});
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * Year totals per cash box.
	 */
	public LinkedList<Cashflow> cashflowGroupByCashboxYear(String year) {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			String sql = "SELECT " + 
				"cashflow_id" + "," + 
				"cashflow_uxid" + "," + 
				"cashflow_token" + "," + 
				"cashflow_category_name" + "," + 
				"cashflow_cashbox_name" + "," + 
				"cashflow_type" + "," + 
				"cashflow_flow" + "," + 
				"cashflow_worker_type" + "," + 
				"cashflow_worker_uxid" + "," + 
				"cashflow_worker_realname" + "," + 
				"cashflow_reference_uxid" + "," + 
				"cashflow_payment_uxid" + "," + 
				"cashflow_detail" + "," + 
				"SUM(cashflow_in) AS cashflow_in" + "," + 
				"SUM(cashflow_out) AS cashflow_out" + "," + 
				"SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value" + "," + 
				"cashflow_hour" + "," + 
				"cashflow_day" + "," + 
				"cashflow_month" + "," + 
				"cashflow_year" + "," + 
				"cashflow_latitude" + "," + 
				"cashflow_longitude" + "," + 
				"cashflow_timestamp" + " " + 
				"FROM table_cashflow" + " " + 
				"WHERE cashflow_year=?" + " " + 
				"GROUP BY cashflow_cashbox_name" + " " + 
				"ORDER BY cashflow_value ASC";
			Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, new String[] {year});
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * Totals per cash box over the whole table, with no date filter and no bound arguments.
	 */
	public LinkedList<Cashflow> cashflowGroupByCashboxAll() {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			String sql = "SELECT " + 
				"cashflow_id" + "," + 
				"cashflow_uxid" + "," + 
				"cashflow_token" + "," + 
				"cashflow_category_name" + "," + 
				"cashflow_cashbox_name" + "," + 
				"cashflow_type" + "," + 
				"cashflow_flow" + "," + 
				"cashflow_worker_type" + "," + 
				"cashflow_worker_uxid" + "," + 
				"cashflow_worker_realname" + "," + 
				"cashflow_reference_uxid" + "," + 
				"cashflow_payment_uxid" + "," + 
				"cashflow_detail" + "," + 
				"SUM(cashflow_in) AS cashflow_in" + "," + 
				"SUM(cashflow_out) AS cashflow_out" + "," + 
				"SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value" + "," + 
				"cashflow_hour" + "," + 
				"cashflow_day" + "," + 
				"cashflow_month" + "," + 
				"cashflow_year" + "," + 
				"cashflow_latitude" + "," + 
				"cashflow_longitude" + "," + 
				"cashflow_timestamp" + " " + 
				"FROM table_cashflow" + " " + 
				"GROUP BY cashflow_cashbox_name" + " " + 
				"ORDER BY cashflow_value ASC";
			Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, null);
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * Unlike the other operator reports this one also filters on worker type, and returns one row
	 * per worker of that type for the day.
	 */
	public LinkedList<Cashflow> cashflowByOperatorDayMonthYear(String workerType, String day, String month, String year) {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			String sql = "SELECT " + 
				"cashflow_id" + "," + 
				"cashflow_uxid" + "," + 
				"cashflow_token" + "," + 
				"cashflow_category_name" + "," + 
				"cashflow_cashbox_name" + "," + 
				"cashflow_type" + "," + 
				"cashflow_flow" + "," + 
				"cashflow_worker_type" + "," + 
				"cashflow_worker_uxid" + "," + 
				"cashflow_worker_realname" + "," + 
				"cashflow_reference_uxid" + "," + 
				"cashflow_payment_uxid" + "," + 
				"cashflow_detail" + "," + 
				"SUM(cashflow_in) AS cashflow_in" + "," + 
				"SUM(cashflow_out) AS cashflow_out" + "," + 
				"SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value" + "," + 
				"cashflow_hour" + "," + 
				"cashflow_day" + "," + 
				"cashflow_month" + "," + 
				"cashflow_year" + "," + 
				"cashflow_latitude" + "," + 
				"cashflow_longitude" + "," + 
				"cashflow_timestamp" + " " + 
				"FROM table_cashflow" + " " + 
				"WHERE cashflow_worker_type=?" + " " + 
				"AND cashflow_day=?" + " " + 
				"AND cashflow_month=?" + " " + 
				"AND cashflow_year=?" + " " + 
				"GROUP BY cashflow_worker_uxid" + " " + 
				"ORDER BY cashflow_value ASC";
			Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, new String[] {workerType, day, month, year});
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * One net total per worker uxid for the given day, over all worker types.
	 */
	public LinkedList<Cashflow> cashflowGroupByOperatorDayMonthYear(String day, String month, String year) {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			String sql = "SELECT " + 
				"cashflow_id" + "," + 
				"cashflow_uxid" + "," + 
				"cashflow_token" + "," + 
				"cashflow_category_name" + "," + 
				"cashflow_cashbox_name" + "," + 
				"cashflow_type" + "," + 
				"cashflow_flow" + "," + 
				"cashflow_worker_type" + "," + 
				"cashflow_worker_uxid" + "," + 
				"cashflow_worker_realname" + "," + 
				"cashflow_reference_uxid" + "," + 
				"cashflow_payment_uxid" + "," + 
				"cashflow_detail" + "," + 
				"SUM(cashflow_in) AS cashflow_in" + "," + 
				"SUM(cashflow_out) AS cashflow_out" + "," + 
				"SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value" + "," + 
				"cashflow_hour" + "," + 
				"cashflow_day" + "," + 
				"cashflow_month" + "," + 
				"cashflow_year" + "," + 
				"cashflow_latitude" + "," + 
				"cashflow_longitude" + "," + 
				"cashflow_timestamp" + " " + 
				"FROM table_cashflow" + " " + 
				"WHERE cashflow_day=?" + " " + 
				"AND cashflow_month=?" + " " + 
				"AND cashflow_year=?" + " " + 
				"GROUP BY cashflow_worker_uxid" + " " + 
				"ORDER BY cashflow_value ASC";
			Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, new String[] {day, month, year});
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * Month totals per worker uxid.
	 */
	public LinkedList<Cashflow> cashflowGroupByOperatorMonthYear(String month, String year) {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			String sql = "SELECT " + 
				"cashflow_id" + "," + 
				"cashflow_uxid" + "," + 
				"cashflow_token" + "," + 
				"cashflow_category_name" + "," + 
				"cashflow_cashbox_name" + "," + 
				"cashflow_type" + "," + 
				"cashflow_flow" + "," + 
				"cashflow_worker_type" + "," + 
				"cashflow_worker_uxid" + "," + 
				"cashflow_worker_realname" + "," + 
				"cashflow_reference_uxid" + "," + 
				"cashflow_payment_uxid" + "," + 
				"cashflow_detail" + "," + 
				"SUM(cashflow_in) AS cashflow_in" + "," + 
				"SUM(cashflow_out) AS cashflow_out" + "," + 
				"SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value" + "," + 
				"cashflow_hour" + "," + 
				"cashflow_day" + "," + 
				"cashflow_month" + "," + 
				"cashflow_year" + "," + 
				"cashflow_latitude" + "," + 
				"cashflow_longitude" + "," + 
				"cashflow_timestamp" + " " + 
				"FROM table_cashflow" + " " + 
				"WHERE cashflow_month=?" + " " + 
				"AND cashflow_year=?" + " " + 
				"GROUP BY cashflow_worker_uxid" + " " + 
				"ORDER BY cashflow_value ASC";
			Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, new String[] {month, year});
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * Both bounds are exclusive, so rows stamped exactly at firstTimestamp or lastTimestamp are
	 * left out; the bounds are quoted into the SQL text rather than bound as arguments.
	 */
	public LinkedList<Cashflow> cashflowGroupByOperatorPeriod(int firstTimestamp, int lastTimestamp) {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			String sql = "SELECT " + 
				"cashflow_id" + "," + 
				"cashflow_uxid" + "," + 
				"cashflow_token" + "," + 
				"cashflow_category_name" + "," + 
				"cashflow_cashbox_name" + "," + 
				"cashflow_type" + "," + 
				"cashflow_flow" + "," + 
				"cashflow_worker_type" + "," + 
				"cashflow_worker_uxid" + "," + 
				"cashflow_worker_realname" + "," + 
				"cashflow_reference_uxid" + "," + 
				"cashflow_payment_uxid" + "," + 
				"cashflow_detail" + "," + 
				"SUM(cashflow_in) AS cashflow_in" + "," + 
				"SUM(cashflow_out) AS cashflow_out" + "," + 
				"SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value" + "," + 
				"cashflow_hour" + "," + 
				"cashflow_day" + "," + 
				"cashflow_month" + "," + 
				"cashflow_year" + "," + 
				"cashflow_latitude" + "," + 
				"cashflow_longitude" + "," + 
				"cashflow_timestamp" + " " + 
				"FROM table_cashflow" + " " + 
				"WHERE cashflow_timestamp>'" + firstTimestamp + "'" + " " + 
				"AND cashflow_timestamp<'" + lastTimestamp + "'" + " " + 
				"GROUP BY cashflow_worker_uxid" + " " + 
				"ORDER BY cashflow_value ASC";
			Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, null);
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * Year totals per worker uxid.
	 */
	public LinkedList<Cashflow> cashflowGroupByOperatorYear(String year) {
		LinkedList<Cashflow> list = new LinkedList<Cashflow>();
		try {
			String sql = "SELECT " + 
				"cashflow_id" + "," + 
				"cashflow_uxid" + "," + 
				"cashflow_token" + "," + 
				"cashflow_category_name" + "," + 
				"cashflow_cashbox_name" + "," + 
				"cashflow_type" + "," + 
				"cashflow_flow" + "," + 
				"cashflow_worker_type" + "," + 
				"cashflow_worker_uxid" + "," + 
				"cashflow_worker_realname" + "," + 
				"cashflow_reference_uxid" + "," + 
				"cashflow_payment_uxid" + "," + 
				"cashflow_detail" + "," + 
				"SUM(cashflow_in) AS cashflow_in" + "," + 
				"SUM(cashflow_out) AS cashflow_out" + "," + 
				"SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value" + "," + 
				"cashflow_hour" + "," + 
				"cashflow_day" + "," + 
				"cashflow_month" + "," + 
				"cashflow_year" + "," + 
				"cashflow_latitude" + "," + 
				"cashflow_longitude" + "," + 
				"cashflow_timestamp" + " " + 
				"FROM table_cashflow" + " " + 
				"WHERE cashflow_year=?" + " " + 
				"GROUP BY cashflow_worker_uxid" + " " + 
				"ORDER BY cashflow_value ASC";
			Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, new String[] {year});
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Cashflow object = cursorToCashflow(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}

	/**
	 * Counts by fetching every row and reading the cursor size; returns 0 when the query fails.
	 */
	public int cashflowCount() {
		int number = 0;
		try {
			String table = "table_cashflow";
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			Cursor cursor = this.mSQLiteDatabase.query(table, cashflowColumns, selection, selectionArgs, groupBy, having, orderBy, limit);
			number = cursor.getCount();
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return number;
	}

	/**
	 * Removes every cashflow row; payment rows are left in place.
	 */
	public void cashflowSetEmpty() {
		try {
			String table = "table_cashflow";
			String whereClause = null;
			String[] whereArgs = null;
			this.mSQLiteDatabase.delete(table, whereClause, whereArgs);
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Reads by position, so the query must return columns in the order of paymentColumns; SELECT *
	 * callers rely on the table's own column order matching it.
	 */
	private Payment cursorToPayment(Cursor cursor) {
		Payment object = new Payment();
		object.setId(cursor.getString(0));
		object.setUxid(cursor.getString(1));
		object.setToken(cursor.getString(2));
		object.setType(cursor.getString(3));
		object.setParentUxid(cursor.getString(4));
		object.setWorkerType(cursor.getString(5));
		object.setWorkerUxid(cursor.getString(6));
		object.setWorkerRealname(cursor.getString(7));
		object.setDetail(cursor.getString(8));
		object.setValue(cursor.getDouble(9));
		object.setTimestamp(cursor.getInt(10));
		// Payments made by the admin show the outlet owner's name
		if(object.getWorkerType().equals("ADMIN") == true) {
			// loginDetail must be set before any ADMIN payment is read, since it is dereferenced
			// here.
			object.setWorkerRealname(loginDetail.getOtlOwner());
		}
		return object;
	}

	/**
	 * Upsert keyed on uxid: an existing row is updated, otherwise a new row is inserted; the row
	 * is then read back, so the returned object carries the stored id.
	 */
	public Payment paymentSave(Payment object) {
		if(paymentExistsByUxid(object.getUxid()) == true) {
			String table = "table_payment";
			ContentValues values = new ContentValues();
			values.put("payment_type", object.getType());
			values.put("payment_token", object.getToken());
			values.put("payment_parent_uxid", object.getParentUxid());
			values.put("payment_worker_type", object.getWorkerType());
			values.put("payment_worker_uxid", object.getWorkerUxid());
			values.put("payment_worker_realname", object.getWorkerRealname());
			values.put("payment_detail", object.getDetail());
			values.put("payment_value", object.getValue());
			values.put("payment_timestamp", object.getTimestamp());
			// The uxid itself is never rewritten on update; it only selects the row.
			String whereClause = "payment_uxid=?";
			String[] whereArgs = {object.getUxid()};
			this.mSQLiteDatabase.update(table, values, whereClause, whereArgs);
		} else {
			String table = "table_payment";
			ContentValues values = new ContentValues();
			values.put("payment_uxid", object.getUxid());
			values.put("payment_type", object.getType());
			values.put("payment_token", object.getToken());
			values.put("payment_parent_uxid", object.getParentUxid());
			values.put("payment_worker_type", object.getWorkerType());
			values.put("payment_worker_uxid", object.getWorkerUxid());
			values.put("payment_worker_realname", object.getWorkerRealname());
			values.put("payment_detail", object.getDetail());
			values.put("payment_value", object.getValue());
			values.put("payment_timestamp", object.getTimestamp());
			String nullColumnHack = null;
			this.mSQLiteDatabase.insert(table, nullColumnHack, values);
		}
		// If the insert failed and no row exists, this returns a blank Payment rather than null.
		return paymentInfoByUxid(object.getUxid());
	}

	/**
	 * Renames the worker on every payment row of that worker, so the stored name stays in step
	 * across all of them.
	 */
	public void paymentUpdateWorkerRealname(String workerUxid, String workerRealname) {
		String table = "table_payment";
		ContentValues values = new ContentValues();
		values.put("payment_worker_realname", workerRealname);
		String whereClause = "payment_worker_uxid=?";
		String[] whereArgs = {workerUxid};
		this.mSQLiteDatabase.update(table, values, whereClause, whereArgs);
	}

	/**
	 * LIMIT 1 is enough because only presence matters, not how many rows share the uxid.
	 */
	public boolean paymentExistsByUxid(String uxid) {
		boolean existence = false;
		String sql = "SELECT * FROM table_payment WHERE payment_uxid=? LIMIT 1";
		Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, new String[] {uxid});
		if(cursor.getCount() > 0) {
			existence = true;
		} else {
			existence = false;
		}
		cursor.close();
		return existence;
	}

	/**
	 * Returns a new, empty Payment when no row has this uxid, never null.
	 */
	public Payment paymentInfoByUxid(String uxid) {
		Payment object = new Payment();
		String sql = "SELECT * FROM table_payment WHERE payment_uxid=? LIMIT 1";
		Cursor cursor = this.mSQLiteDatabase.rawQuery(sql, new String[] {uxid});
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			object = cursorToPayment(cursor);
		}
		cursor.close();
		return object;
	}

	/**
	 * Deletes the payment and then every cashflow row linked to it by payment uxid; the two
	 * deletes run separately, so a failure in the second leaves the payment already gone.
	 */
	public void paymentDeleteByUxid(String uxid) {
		String whereClause = "payment_uxid=?";
		String[] whereArgs = {uxid};
		this.mSQLiteDatabase.delete("table_payment", whereClause, whereArgs);
		String cashflowWhereClause = "cashflow_payment_uxid=?";
		String[] cashflowWhereArgs = {uxid};
		this.mSQLiteDatabase.delete("table_cashflow", cashflowWhereClause, cashflowWhereArgs);
	}

	/**
	 * Only payment rows are removed here; cashflow rows pointing at those payments stay.
	 */
	public void paymentDeleteByParentUxid(String parentUxid) {
		String whereClause = "payment_parent_uxid=?";
		String[] whereArgs = {parentUxid};
		this.mSQLiteDatabase.delete("table_payment", whereClause, whereArgs);
	}

	/**
	 * Lists all child payments of a parent in insertion order by id, with no paging; returns an
	 * empty list on failure.
	 */
	public LinkedList<Payment> paymentListAllByParentUxid(String parentUxid) {
		LinkedList<Payment> list = new LinkedList<Payment>();
		try {
			String table = "table_payment";
			String selection = "payment_parent_uxid=?";
			String[] selectionArgs = {parentUxid};
			String groupBy = null;
			String having = null;
			String orderBy = "payment_id ASC";
			String limit = null;
			Cursor cursor = this.mSQLiteDatabase.query(table, paymentColumns, selection, selectionArgs, groupBy, having, orderBy, limit);
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Payment object = cursorToPayment(cursor);
					list.add(object);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch(SQLiteException exception) {
			exception.printStackTrace();
		}
		return list;
	}


    /**
     * Payment Functions
     * */

    public void paymentSetEmpty(){
        try {
            mSQLiteDatabase.delete("table_payment", null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Debt Functions
     * */

    private Debt cursorToDebt(Cursor cursor) {
        Debt Debt = new Debt();
        Debt.setId(cursor.getString(0));
        Debt.setUxid(cursor.getString(1));
        Debt.setToken(cursor.getString(2));
        Debt.setWorkerType(cursor.getString(3));
        Debt.setWorkerUxid(cursor.getString(4));
        Debt.setWorkerRealname(cursor.getString(5));
        Debt.setContactRealname(cursor.getString(6));
        Debt.setContactPhone(cursor.getString(7));
        Debt.setContactCompany(cursor.getString(8));
        Debt.setContactEmail(cursor.getString(9));
        Debt.setContactAddress1(cursor.getString(10));
        Debt.setContactAddress2(cursor.getString(11));
        Debt.setContactAddress3(cursor.getString(12));
        Debt.setContactAddress4(cursor.getString(13));
        Debt.setContactAddress5(cursor.getString(14));
        Debt.setDetail(cursor.getString(15));
        Debt.setValue(cursor.getDouble(16));
        Debt.setTimestamp(cursor.getInt(17));
        Debt.setPaymentLimitDay(cursor.getInt(18));
        Debt.setPaymentExpiredTimestamp(cursor.getInt(19));
        Debt.setPaymentPay(cursor.getDouble(20));
        Debt.setPaymentPending(cursor.getDouble(21));
        Debt.setPaymentStatus(cursor.getString(22));
        if(Debt.getWorkerType().equals("ADMIN")){
           Debt.setWorkerRealname(loginDetail.getOtlOwner());
        }
        return Debt;
    }

    /**
     * Works as an upsert keyed on uxid: an existing row is updated in place, keeping its debt_uxid
     * and debt_id, and otherwise a new row is inserted. The row is then read back, so the caller
     * gets the stored values, including the id and the ADMIN name substitution.
     */
    public Debt debtSave(Debt Debt) {
        if (debtExistsByUxid(Debt.getUxid())) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("debt_token", Debt.getToken());
            initialValues.put("debt_worker_type", Debt.getWorkerType());
            initialValues.put("debt_worker_uxid", Debt.getWorkerUxid());
            initialValues.put("debt_worker_realname", Debt.getWorkerRealname());
            initialValues.put("debt_contact_realname", Debt.getContactRealname());
            initialValues.put("debt_contact_phone", Debt.getContactPhone());
            initialValues.put("debt_contact_company", Debt.getContactCompany());
            initialValues.put("debt_contact_email", Debt.getContactEmail());
            initialValues.put("debt_contact_address1", Debt.getContactAddress1());
            initialValues.put("debt_contact_address2", Debt.getContactAddress2());
            initialValues.put("debt_contact_address3", Debt.getContactAddress3());
            initialValues.put("debt_contact_address4", Debt.getContactAddress4());
            initialValues.put("debt_contact_address5", Debt.getContactAddress5());
            initialValues.put("debt_detail", Debt.getDetail());
            initialValues.put("debt_value", Debt.getValue());
            initialValues.put("debt_timestamp", Debt.getTimestamp());
            initialValues.put("debt_payment_limit_day", Debt.getPaymentLimitDay());
            initialValues.put("debt_payment_expired_timestamp", Debt.getPaymentExpiredTimestamp());
            initialValues.put("debt_payment_pay", Debt.getPaymentPay());
            initialValues.put("debt_payment_pending", Debt.getPaymentPending());
            initialValues.put("debt_payment_status", Debt.getPaymentStatus());
            mSQLiteDatabase.update("table_debt", initialValues, "debt_uxid=?", new String[]{Debt.getUxid()});
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("debt_uxid", Debt.getUxid());
            initialValues.put("debt_token", Debt.getToken());
            initialValues.put("debt_worker_type", Debt.getWorkerType());
            initialValues.put("debt_worker_uxid", Debt.getWorkerUxid());
            initialValues.put("debt_worker_realname", Debt.getWorkerRealname());
            initialValues.put("debt_contact_realname", Debt.getContactRealname());
            initialValues.put("debt_contact_phone", Debt.getContactPhone());
            initialValues.put("debt_contact_company", Debt.getContactCompany());
            initialValues.put("debt_contact_email", Debt.getContactEmail());
            initialValues.put("debt_contact_address1", Debt.getContactAddress1());
            initialValues.put("debt_contact_address2", Debt.getContactAddress2());
            initialValues.put("debt_contact_address3", Debt.getContactAddress3());
            initialValues.put("debt_contact_address4", Debt.getContactAddress4());
            initialValues.put("debt_contact_address5", Debt.getContactAddress5());
            initialValues.put("debt_detail", Debt.getDetail());
            initialValues.put("debt_value", Debt.getValue());
            initialValues.put("debt_timestamp", Debt.getTimestamp());
            initialValues.put("debt_payment_limit_day", Debt.getPaymentLimitDay());
            initialValues.put("debt_payment_expired_timestamp", Debt.getPaymentExpiredTimestamp());
            initialValues.put("debt_payment_pay", Debt.getPaymentPay());
            initialValues.put("debt_payment_pending", Debt.getPaymentPending());
            initialValues.put("debt_payment_status", Debt.getPaymentStatus());
            mSQLiteDatabase.insert("table_debt", null, initialValues);
        }
        return debtInfoByUxid(Debt.getUxid());
    }

    /**
     * Updates every debt recorded for this worker uxid, not just one row.
     */
    private void debtUpdateWorkerRealname(String workerUxid, String workerRealname) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("debt_worker_realname", workerRealname);
            mSQLiteDatabase.update("table_debt", initialValues, "debt_worker_uxid=?", new String[]{workerUxid});
    }

    /**
     * The LIMIT 1 means only whether a row exists matters, not how many rows share this uxid.
     */
    public boolean debtExistsByUxid(String uxid) {
        boolean valueToBeReturned = false;
        String query = "SELECT * FROM " + "table_debt" + " WHERE " + "debt_uxid" + "=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{uxid});
        if (cursor.getCount() > 0)
            valueToBeReturned = true;
        else
            valueToBeReturned = false;
        cursor.close();
        return valueToBeReturned;
    }

    /**
     * Never returns null. When no row matches, the caller gets a Debt built by its constructor, so
     * callers must check a field such as the uxid to tell whether the debt was found.
     */
    public Debt debtInfoByUxid(String uxid) {
        Debt Debt = new Debt();
        String query = "SELECT * FROM " + "table_debt" + " WHERE " + "debt_uxid" + "=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{uxid});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Debt = cursorToDebt(cursor);
        }
        cursor.close();
        return Debt;
    }

    /**
     * The child payments are listed before their rows are deleted, because their uxids are needed
     * afterwards to remove the cashflow entries tied to each payment. Cashflow rows that point
     * straight at the debt are removed last.
     */
    public void debtDeleteByUxid(String uxid) {
        mSQLiteDatabase.delete("table_debt", "debt_uxid=?", new String[]{uxid});
        LinkedList<Payment> paymentList = paymentListAllByParentUxid(uxid);
        mSQLiteDatabase.delete("table_payment", "payment_parent_uxid=?", new String[]{uxid});
        for (int i = 0; i < paymentList.size(); i++) {
            cashflowDeleteByPaymentUxid(paymentList.get(i).getUxid());
        }
        cashflowDeleteByReferenceUxid(uxid);

    }

    /**
     * startId is a row offset, not a debt_id. The LIMIT clause "offset,30" returns a page of 30
     * rows, newest id first. For example, startId 30 gives the 31st to 60th newest rows.
     */
    public LinkedList<Debt> debtListPart(int startId) {
        LinkedList<Debt> list = new LinkedList<Debt>();
        try {
            // the get all cursor.
            Cursor cursor = mSQLiteDatabase.query("table_debt", debtColumns, null, null, null, null, "debt_id DESC", String.valueOf(startId) + ",30");
            // add them to the alist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        Debt Debt = cursorToDebt(cursor);
                        list.add(Debt);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The keyword is bound as a parameter and wrapped in % so it matches anywhere in the contact
     * name or the detail. Any % or _ inside the keyword still act as LIKE wildcards, and an empty
     * keyword matches every row whose name or detail is not null. Paging works as in debtListPart.
     */
    public LinkedList<Debt> debtSearchPart(String keyword, int startId) {
        LinkedList<Debt> list = new LinkedList<Debt>();
        try {
            // the get all cursor.
            Cursor cursor = mSQLiteDatabase.query("table_debt", debtColumns, "(debt_contact_realname LIKE ? OR debt_detail LIKE ?)", new String[]{"%" + keyword + "%", "%" + keyword + "%"}, null, null, "debt_id DESC", String.valueOf(startId) + ",30");
            // add them to the alist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        Debt Debt = cursorToDebt(cursor);
                        list.add(Debt);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * At most one row comes back, because the WHERE keeps only 'UNPAID' rows and the GROUP BY is
     * on that same column. The three SUM columns hold the totals for all unpaid debts. Every other
     * column takes its value from one of the grouped rows, and SQLite does not say which, so only
     * value, payment_pay and payment_pending are meaningful. The column order matches
     * cursorToDebt's indexes so the row can be mapped by it. When there are no unpaid debts, the
     * Debt built by its constructor is returned.
     */
    public Debt debtTotal() {
        Debt Debt = new Debt();
        try {
            // the get all cursor.
            Cursor cursor = mSQLiteDatabase.rawQuery("SELECT debt_id,debt_uxid,debt_token,debt_worker_type,debt_worker_uxid,debt_worker_realname,debt_contact_realname,debt_contact_phone,debt_contact_company,debt_contact_email,debt_contact_address1,debt_contact_address2,debt_contact_address3,debt_contact_address4,debt_contact_address5,debt_detail,SUM(debt_value) AS debt_value,debt_timestamp,debt_payment_limit_day,debt_payment_expired_timestamp,SUM(debt_payment_pay) AS debt_payment_pay,SUM(debt_payment_pending) AS debt_payment_pending,debt_payment_status FROM table_debt WHERE debt_payment_status='UNPAID' GROUP BY debt_payment_status ORDER BY debt_id DESC", null);
            // add them to the alist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        Debt = cursorToDebt(cursor);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return Debt;
    }

    /**
     * Deletes all debts, but not their payments or cashflow rows. Failures are only logged.
     */
    public void debtSetEmpty(){
        try {
            mSQLiteDatabase.delete("table_debt", null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receivable Functions
     * */

    private Receivable cursorToReceivable(Cursor cursor) {
        Receivable receivable = new Receivable();
        receivable.setId(cursor.getString(0));
        receivable.setUxid(cursor.getString(1));
        receivable.setToken(cursor.getString(2));
        receivable.setWorkerType(cursor.getString(3));
        receivable.setWorkerUxid(cursor.getString(4));
        receivable.setWorkerRealname(cursor.getString(5));
        receivable.setContactRealname(cursor.getString(6));
        receivable.setContactPhone(cursor.getString(7));
        receivable.setContactCompany(cursor.getString(8));
        receivable.setContactEmail(cursor.getString(9));
        receivable.setContactAddress1(cursor.getString(10));
        receivable.setContactAddress2(cursor.getString(11));
        receivable.setContactAddress3(cursor.getString(12));
        receivable.setContactAddress4(cursor.getString(13));
        receivable.setContactAddress5(cursor.getString(14));
        receivable.setDetail(cursor.getString(15));
        receivable.setValue(cursor.getDouble(16));
        receivable.setTimestamp(cursor.getInt(17));
        receivable.setPaymentLimitDay(cursor.getInt(18));
        receivable.setPaymentExpiredTimestamp(cursor.getInt(19));
        receivable.setPaymentPay(cursor.getDouble(20));
        receivable.setPaymentPending(cursor.getDouble(21));
        receivable.setPaymentStatus(cursor.getString(22));
        if(receivable.getWorkerType().equals("ADMIN")){
            receivable.setWorkerRealname(loginDetail.getOtlOwner());
        }
        return receivable;
    }

    /**
     * Works as an upsert keyed on uxid, with the same update-or-insert logic as debtSave. The
     * stored row is read back and returned.
     */
    public Receivable receivableSave(Receivable receivable) {
        if (receivableExistsByUxid(receivable.getUxid())) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("receivable_token", receivable.getToken());
            initialValues.put("receivable_worker_type", receivable.getWorkerType());
            initialValues.put("receivable_worker_uxid", receivable.getWorkerUxid());
            initialValues.put("receivable_worker_realname", receivable.getWorkerRealname());
            initialValues.put("receivable_contact_realname", receivable.getContactRealname());
            initialValues.put("receivable_contact_phone", receivable.getContactPhone());
            initialValues.put("receivable_contact_company", receivable.getContactCompany());
            initialValues.put("receivable_contact_email", receivable.getContactEmail());
            initialValues.put("receivable_contact_address1", receivable.getContactAddress1());
            initialValues.put("receivable_contact_address2", receivable.getContactAddress2());
            initialValues.put("receivable_contact_address3", receivable.getContactAddress3());
            initialValues.put("receivable_contact_address4", receivable.getContactAddress4());
            initialValues.put("receivable_contact_address5", receivable.getContactAddress5());
            initialValues.put("receivable_detail", receivable.getDetail());
            initialValues.put("receivable_value", receivable.getValue());
            initialValues.put("receivable_timestamp", receivable.getTimestamp());
            initialValues.put("receivable_payment_limit_day", receivable.getPaymentLimitDay());
            initialValues.put("receivable_payment_expired_timestamp", receivable.getPaymentExpiredTimestamp());
            initialValues.put("receivable_payment_pay", receivable.getPaymentPay());
            initialValues.put("receivable_payment_pending", receivable.getPaymentPending());
            initialValues.put("receivable_payment_status", receivable.getPaymentStatus());
            mSQLiteDatabase.update("table_receivable", initialValues, "receivable_uxid=?", new String[]{receivable.getUxid()});
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("receivable_uxid", receivable.getUxid());
            initialValues.put("receivable_token", receivable.getToken());
            initialValues.put("receivable_worker_type", receivable.getWorkerType());
            initialValues.put("receivable_worker_uxid", receivable.getWorkerUxid());
            initialValues.put("receivable_worker_realname", receivable.getWorkerRealname());
            initialValues.put("receivable_contact_realname", receivable.getContactRealname());
            initialValues.put("receivable_contact_phone", receivable.getContactPhone());
            initialValues.put("receivable_contact_company", receivable.getContactCompany());
            initialValues.put("receivable_contact_email", receivable.getContactEmail());
            initialValues.put("receivable_contact_address1", receivable.getContactAddress1());
            initialValues.put("receivable_contact_address2", receivable.getContactAddress2());
            initialValues.put("receivable_contact_address3", receivable.getContactAddress3());
            initialValues.put("receivable_contact_address4", receivable.getContactAddress4());
            initialValues.put("receivable_contact_address5", receivable.getContactAddress5());
            initialValues.put("receivable_detail", receivable.getDetail());
            initialValues.put("receivable_value", receivable.getValue());
            initialValues.put("receivable_timestamp", receivable.getTimestamp());
            initialValues.put("receivable_payment_limit_day", receivable.getPaymentLimitDay());
            initialValues.put("receivable_payment_expired_timestamp", receivable.getPaymentExpiredTimestamp());
            initialValues.put("receivable_payment_pay", receivable.getPaymentPay());
            initialValues.put("receivable_payment_pending", receivable.getPaymentPending());
            initialValues.put("receivable_payment_status", receivable.getPaymentStatus());
            mSQLiteDatabase.insert("table_receivable", null, initialValues);
        }
        return receivableInfoByUxid(receivable.getUxid());
    }

    /**
     * Updates every receivable recorded for this worker uxid.
     */
    private void receivableUpdateWorkerRealname(String workerUxid, String workerRealname) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("receivable_worker_realname", workerRealname);
        mSQLiteDatabase.update("table_receivable", initialValues, "receivable_worker_uxid=?", new String[]{workerUxid});
    }

    public boolean receivableExistsByUxid(String uxid) {
        boolean valueToBeReturned = false;
        String query = "SELECT * FROM " + "table_receivable" + " WHERE " + "receivable_uxid" + "=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{uxid});
        if (cursor.getCount() > 0)
            valueToBeReturned = true;
        else
            valueToBeReturned = false;
        cursor.close();
        return valueToBeReturned;
    }

    /**
     * Never returns null. When nothing matches, a Receivable built by its constructor is returned.
     */
    public Receivable receivableInfoByUxid(String uxid) {
        Receivable receivable = new Receivable();
        String query = "SELECT * FROM " + "table_receivable" + " WHERE " + "receivable_uxid" + "=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{uxid});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            receivable = cursorToReceivable(cursor);
        }
        cursor.close();
        return receivable;
    }

    /**
     * The payments are read before they are deleted so that their uxids can still be used to
     * remove the related cashflow entries. Cashflow rows that reference the receivable itself are
     * removed last.
     */
    public void receivableDeleteByUxid(String uxid) {
        mSQLiteDatabase.delete("table_receivable", "receivable_uxid=?", new String[]{uxid});
        LinkedList<Payment> paymentList = paymentListAllByParentUxid(uxid);
        mSQLiteDatabase.delete("table_payment", "payment_parent_uxid=?", new String[]{uxid});
        for (int i = 0; i < paymentList.size(); i++) {
            cashflowDeleteByPaymentUxid(paymentList.get(i).getUxid());
        }
        cashflowDeleteByReferenceUxid(uxid);

    }

    /**
     * startId is a row offset into the newest-first order, not a receivable_id. Each call returns
     * at most 30 rows, so startId 60 gives the third page.
     */
    public LinkedList<Receivable> receivableListPart(int startId) {
        LinkedList<Receivable> list = new LinkedList<Receivable>();
        try {
            // the get all cursor.
            Cursor cursor = mSQLiteDatabase.query("table_receivable", receivableColumns, null, null, null, null, "receivable_id DESC", String.valueOf(startId) + ",30");
            // add them to the alist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        Receivable Receivable = cursorToReceivable(cursor);
                        list.add(Receivable);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Keyword matching and paging work as in debtSearchPart: a contains-match on the contact name
     * or the detail, with an offset-based page of 30 rows.
     */
    public LinkedList<Receivable> receivableSearchPart(String keyword, int startId) {
        LinkedList<Receivable> list = new LinkedList<Receivable>();
        try {
            // the get all cursor.
            Cursor cursor = mSQLiteDatabase.query("table_receivable", receivableColumns, "(receivable_contact_realname LIKE ? OR receivable_detail LIKE ?)", new String[]{"%" + keyword + "%", "%" + keyword + "%"}, null, null, "receivable_id DESC", String.valueOf(startId) + ",30");
            // add them to the alist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        Receivable Receivable = cursorToReceivable(cursor);
                        list.add(Receivable);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * At most one row comes back, because the WHERE keeps only 'UNPAID' rows and the GROUP BY is
     * on that same column. The three SUM columns hold the unpaid totals, and the other columns
     * come from an arbitrary grouped row. The column order must keep matching cursorToReceivable's
     * indexes. With no unpaid receivables, the Receivable built by its constructor is returned.
     */
    public Receivable receivableTotal() {
        Receivable Receivable = new Receivable();
        try {
            // the get all cursor.
            Cursor cursor = mSQLiteDatabase.rawQuery("SELECT receivable_id,receivable_uxid,receivable_token,receivable_worker_type,receivable_worker_uxid,receivable_worker_realname,receivable_contact_realname,receivable_contact_phone,receivable_contact_company,receivable_contact_email,receivable_contact_address1,receivable_contact_address2,receivable_contact_address3,receivable_contact_address4,receivable_contact_address5,receivable_detail,SUM(receivable_value) AS receivable_value,receivable_timestamp,receivable_payment_limit_day,receivable_payment_expired_timestamp,SUM(receivable_payment_pay) AS receivable_payment_pay,SUM(receivable_payment_pending) AS receivable_payment_pending,receivable_payment_status FROM table_receivable WHERE receivable_payment_status='UNPAID' GROUP BY receivable_payment_status ORDER BY receivable_id DESC", null);
            // add them to the alist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        Receivable = cursorToReceivable(cursor);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return Receivable;
    }

    /**
     * Deletes all receivables, but not their payments or cashflow rows. Failures are only logged.
     */
    public void receivableSetEmpty(){
        try {
            mSQLiteDatabase.delete("table_receivable", null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

/**
 * Removes only the transactions and cart rows whose status is 'OK'. Rows with any other status
 * stay in place.
 */
public void deleteByOK(){
        mSQLiteDatabase.delete("table_transaction", "transaction_status='OK'", null);
        mSQLiteDatabase.delete("table_cart", "cart_status='OK'", null);
    }

/**
 * Returns an empty string when the transaction total is zero or less, or when no such transaction
 * exists, so callers should treat "" as nothing to send. The transaction and the cart list are put
 * in as JSON text strings, not as nested objects, so the receiver has to parse them a second time.
 * For example, the output looks like {"transaction":"{...}","cart_list":"[...]"}.
 */
public String getTransactionPostData(String transactionUxid){
        Transaction transaction = transactionInfoByUxid(transactionUxid);
        String valueToBeReturned = "";

        LinkedList<Cart> cartList = cartListAllAndPackByTransactionUxid(transactionUxid);
        if (transaction.getTotal() > 0) {
            String transDataString = transaction.getString();
            JSONArray cartListJson = new JSONArray();
            JSONObject rootJson = new JSONObject();
            for (int j = 0; j < cartList.size(); j++) {
                Cart cartTemp = cartList.get(j);
                JSONObject cartJson = cartTemp.toJSON();
                cartListJson.put(cartJson);
            }
            String cartListString = cartListJson.toString();
            try {
                rootJson.put("transaction", transDataString);
                rootJson.put("cart_list", cartListString);
            } catch (JSONException e) {
            }
            valueToBeReturned = rootJson.toString();
        }

        return valueToBeReturned;
    }

/**
 * Picks only the oldest matching transaction (lowest transaction_id) for this worker whose status
 * is 'OK' and whose step is not '1', so each call yields at most one payload. Returns "" when none
 * match.
 */
public String getTransactionOffline(String workerUxid){
        Transaction transaction = new Transaction();
        String valueToBeReturned = "";

        String query = "SELECT * FROM " + "table_transaction" + " WHERE " + "transaction_worker_uxid" + "=? AND transaction" +"_status" + "='OK' AND transaction_step<>'1' ORDER BY transaction_id ASC LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{workerUxid});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            transaction = cursorToTransaction(cursor);
            valueToBeReturned = getTransactionPostData(transaction.getUxid());
        }
        cursor.close();
        return valueToBeReturned;
    }
}
