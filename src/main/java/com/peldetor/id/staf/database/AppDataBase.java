/*
 * Opens and lays out the app's main SQLite file, app_data.db, through SQLiteOpenHelper. Before the
 * superclass constructor runs, databaseName moves any copy of the file, along with its journal,
 * WAL and shared-memory side files, from the cache directory into the standard databases
 * directory. It then returns the bare name, which SQLiteOpenHelper resolves to that same
 * directory. The first time a database is requested on a device with no file yet, onCreate runs
 * seventeen CREATE TABLE statements built from the public table-name constants. Rows refer to one
 * another only through text uxid columns; the schema declares no foreign keys, unique constraints
 * or defaults.
 */
package com.peldetor.id.staf.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class AppDataBase extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper stores this number in the file's user_version. onCreate runs only while
     * that stored value is 0, and a stored value below this number triggers onUpgrade. Editing a
     * CREATE string alone therefore changes only files created afterwards.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * These are public so code outside this class can name tables without repeating the strings.
     * Each one is also spliced into its CREATE statement below, so renaming a constant changes the
     * table that gets created as well.
     */
    public static final String TABLE_CART = "table_cart";
    public static final String TABLE_CASHBOX = "table_cashbox";
    public static final String TABLE_CASHFLOW = "table_cashflow";
    public static final String TABLE_CATEGORY = "table_category";
    public static final String TABLE_CONFIG = "table_config";
    public static final String TABLE_CUSTOMER = "table_customer";
    public static final String TABLE_DEBT = "table_debt";
    public static final String TABLE_DISCOUNT = "table_discount";
    public static final String TABLE_LEVEL = "table_level";
    public static final String TABLE_OPERATOR = "table_operator";
    public static final String TABLE_PACK = "table_pack";
    public static final String TABLE_PAYMENT = "table_payment";
    public static final String TABLE_PRODUCT = "table_product";
    public static final String TABLE_RECEIVABLE = "table_receivable";
    public static final String TABLE_SUPPLIER = "table_supplier";
    public static final String TABLE_TRANSACTION = "table_transaction";
    public static final String TABLE_VCR = "table_vcr";

    /**
     * Every column except the primary key is not null with no default, so an insert must supply
     * all of them; omitting even one, such as transaction_note, is rejected with a NOT NULL
     * constraint failure. Customer, supplier and shipping details are columns of this row, so a
     * later change to a table_customer or table_supplier row does not alter them. Hour, day, month
     * and year are text beside an integer timestamp, so sorting by the text parts is lexical: "10"
     * sorts before "9" unless the values are zero-padded.
     */
    private static final String CREATE_TABLE_TRANSACTION = "create table " + TABLE_TRANSACTION + "(" +
            "transaction_id integer primary key autoincrement" +
            ", transaction_type text not null" +
            ", transaction_parent_uxid text not null" +
            ", transaction_parent_code text not null" +
            ", transaction_uxid text not null" +
            ", transaction_code text not null" +
            ", transaction_number text not null" +
            ", transaction_draft_name text not null" +
            ", transaction_worker_type text not null" +
            ", transaction_worker_uxid text not null" +
            ", transaction_worker_realname text not null" +
            ", transaction_customer_uxid text not null" +
            ", transaction_customer_code text not null" +
            ", transaction_customer_realname text not null" +
            ", transaction_customer_phone text not null" +
            ", transaction_customer_company text not null" +
            ", transaction_customer_email text not null" +
            ", transaction_customer_address1 text not null" +
            ", transaction_customer_address2 text not null" +
            ", transaction_customer_address3 text not null" +
            ", transaction_customer_address4 text not null" +
            ", transaction_customer_address5 text not null" +
            ", transaction_supplier_uxid text not null" +
            ", transaction_supplier_code text not null" +
            ", transaction_supplier_realname text not null" +
            ", transaction_supplier_phone text not null" +
            ", transaction_supplier_company text not null" +
            ", transaction_supplier_email text not null" +
            ", transaction_supplier_address1 text not null" +
            ", transaction_supplier_address2 text not null" +
            ", transaction_supplier_address3 text not null" +
            ", transaction_supplier_address4 text not null" +
            ", transaction_supplier_address5 text not null" +
            ", transaction_shipping_code text not null" +
            ", transaction_shipping_realname text not null" +
            ", transaction_shipping_phone text not null" +
            ", transaction_shipping_company text not null" +
            ", transaction_shipping_email text not null" +
            ", transaction_shipping_address1 text not null" +
            ", transaction_shipping_address2 text not null" +
            ", transaction_shipping_address3 text not null" +
            ", transaction_shipping_address4 text not null" +
            ", transaction_shipping_address5 text not null" +
            ", transaction_shipping_map_latitude text not null" +
            ", transaction_shipping_map_longitude text not null" +
            ", transaction_shipping_map_address text not null" +
            ", transaction_shipping_note text not null" +
            ", transaction_shipping_detail text not null" +
            ", transaction_shipping_cost real not null" +
            ", transaction_shipping_dropship text not null" +
            ", transaction_weight real not null" +
            ", transaction_value real not null" +
            ", transaction_tax_percent real not null" +
            ", transaction_tax_value real not null" +
            ", transaction_discount_type text not null" +
            ", transaction_discount_value real not null" +
            ", transaction_discount_price real not null" +
            ", transaction_total real not null" +
            ", transaction_profit real not null" +
            ", transaction_cash_pay real not null" +
            ", transaction_cash_change real not null" +
            ", transaction_hour text not null" +
            ", transaction_day text not null" +
            ", transaction_month text not null" +
            ", transaction_year text not null" +
            ", transaction_timestamp integer not null" +
            ", transaction_latitude text not null" +
            ", transaction_longitude text not null" +
            ", transaction_payment_type text not null" +
            ", transaction_payment_limit_day integer not null" +
            ", transaction_payment_expired_timestamp integer not null" +
            ", transaction_payment_pending real not null" +
            ", transaction_payment_return real not null" +
            ", transaction_payment_status text not null" +
            ", transaction_payment_cashbox_name text not null" +
            ", transaction_terms text not null" +
            ", transaction_note text not null" +
            ", transaction_letter1 text not null" +
            ", transaction_letter2 text not null" +
            ", transaction_order_uxid text not null" +
            ", transaction_step text not null" +
            ", transaction_date_fixed text not null" +
            ", transaction_status text not null" +
            ");";

    /**
     * Each column after the first starts with a comma inside its string, so a new column must keep
     * the ", name type" form or the statement fails to parse when onCreate runs. Money and
     * quantity columns are real, stored as 8-byte floating point, so a value such as 0.1 is held
     * only approximately and totals summed from these rows can carry rounding error. The only link
     * to a transaction is the text cart_transaction_uxid; nothing in the schema checks that a
     * matching row exists.
     */
    private static final String CREATE_TABLE_CART = "create table " + TABLE_CART + "(" +
            "cart_id integer primary key autoincrement" +
            ", cart_transaction_uxid text not null" +
            ", cart_parent_uxid text not null" +
            ", cart_group text not null" +
            ", cart_tree text not null" +
            ", cart_type text not null" +
            ", cart_flow text not null" +
            ", cart_uxid text not null" +
            ", cart_token text not null" +
            ", cart_worker_type text not null" +
            ", cart_worker_uxid text not null" +
            ", cart_worker_realname text not null" +
            ", cart_customer_uxid text not null" +
            ", cart_customer_realname text not null" +
            ", cart_supplier_uxid text not null" +
            ", cart_supplier_realname text not null" +
            ", cart_product_type text not null" +
            ", cart_product_uxid text not null" +
            ", cart_product_code text not null" +
            ", cart_product_name text not null" +
            ", cart_product_unit text not null" +
            ", cart_product_weight real not null" +
            ", cart_product_base_price real not null" +
            ", cart_product_sale_price real not null" +
            ", cart_product_discount_type text not null" +
            ", cart_product_discount_value real not null" +
            ", cart_amount real not null" +
            ", cart_weight real not null" +
            ", cart_base_value real not null" +
            ", cart_sale_value real not null" +
            ", cart_discount_type text not null" +
            ", cart_discount_value real not null" +
            ", cart_discount_price_unit real not null" +
            ", cart_discount_price_total real not null" +
            ", cart_base_total real not null" +
            ", cart_sale_total real not null" +
            ", cart_profit real not null" +
            ", cart_hour text not null" +
            ", cart_day text not null" +
            ", cart_month text not null" +
            ", cart_year text not null" +
            ", cart_timestamp integer not null" +
            ", cart_latitude text not null" +
            ", cart_longitude text not null" +
            ", cart_note text not null" +
            ", cart_detail text not null" +
            ", cart_status text not null" +
            ", cart_manual_edit text not null" +
            ");";

    /**
     * category_parent_uxid is text with no constraint, so any string is accepted, including the
     * row's own category_uxid or a uxid no row holds. The three visible_in columns are text, so
     * whatever flag values are written are compared as strings.
     */
    private static final String CREATE_TABLE_CATEGORY = "create table " + TABLE_CATEGORY + "(" +
            "category_id integer primary key autoincrement" +
            ", category_uxid text not null" +
            ", category_parent_uxid text not null" +
            ", category_type text not null" +
            ", category_name text not null" +
            ", category_visible_in_online text not null" +
            ", category_visible_in_sales text not null" +
            ", category_visible_in_purchase text not null" +
            ");";

    /**
     * Stock in, stock out and stock amount are three separate real columns with no relation kept
     * between them by the schema, so they agree only if every writer updates them together.
     * product_category_name refers to a category by name text, not by uxid or id.
     */
    private static final String CREATE_TABLE_PRODUCT = "create table " + TABLE_PRODUCT + "(" +
            "product_id integer primary key autoincrement" +
            ", product_type text not null" +
            ", product_category_name text not null" +
            ", product_tags text not null" +
            ", product_uxid text not null" +
            ", product_code text not null" +
            ", product_name text not null" +
            ", product_detail text not null" +
            ", product_unit text not null" +
            ", product_weight real not null" +
            ", product_base_price real not null" +
            ", product_sale_price real not null" +
            ", product_online_price real not null" +
            ", product_stock_in real not null" +
            ", product_stock_out real not null" +
            ", product_stock_amount real not null" +
            ", product_stock_check text not null" +
            ", product_value real not null" +
            ", product_rating real not null" +
            ", product_view integer not null" +
            ", product_sold real not null" +
            ", product_discount_type text not null" +
            ", product_discount_value real not null" +
            ", product_discount_cart_item integer not null" +
            ", product_price_level_item integer not null" +
            ", product_latitude text not null" +
            ", product_longitude text not null" +
            ", product_visible_in_online text not null" +
            ", product_visible_in_sales text not null" +
            ", product_visible_in_purchase text not null" +
            ", product_sync_status text not null" +
            ", product_sync_timestamp integer not null" +
            ", product_update_timestamp integer not null" +
            ", product_timestamp integer not null" +
            ");";

    /**
     * Several rows can share one pack_product_uxid. With no unique constraint, the same
     * pack_item_product_uxid can also appear twice under one pack_product_uxid.
     */
    private static final String CREATE_TABLE_PACK = "create table " + TABLE_PACK + "(" +
            "pack_id integer primary key autoincrement" +
            ", pack_uxid text not null" +
            ", pack_product_uxid text not null" +
            ", pack_item_product_type text not null" +
            ", pack_item_product_uxid text not null" +
            ", pack_item_product_name text not null" +
            ", pack_item_product_unit text not null" +
            ", pack_item_product_amount real not null" +
            ", pack_item_product_price real not null" +
            ", pack_item_product_value real not null" +
            ");";

    /**
     * Nothing here makes discount_product_uxid unique, so one product can have any number of rows,
     * and the schema imposes no order on them.
     */
    private static final String CREATE_TABLE_DISCOUNT = "create table " + TABLE_DISCOUNT + "(" +
            "discount_id integer primary key autoincrement" +
            ", discount_uxid text not null" +
            ", discount_token text not null" +
            ", discount_product_uxid text not null" +
            ", discount_amount real not null" +
            ", discount_type text not null" +
            ", discount_value real not null" +
            ");";

    /**
     * As in table_discount, rows attach to a product only through the text level_product_uxid, and
     * duplicate level_name values for one product are accepted.
     */
    private static final String CREATE_TABLE_LEVEL = "create table " + TABLE_LEVEL + "(" +
            "level_id integer primary key autoincrement" +
            ", level_uxid text not null" +
            ", level_token text not null" +
            ", level_name text not null" +
            ", level_product_uxid text not null" +
            ", level_price real not null" +
            ");";

    /**
     * operator_rights is a single text column, so any set of rights must be encoded in one string.
     * operator_username has no unique constraint, so two rows may share a username.
     */
    private static final String CREATE_TABLE_OPERATOR = "create table " + TABLE_OPERATOR + "(" +
            "operator_id integer primary key autoincrement" +
            ", operator_uxid text not null" +
            ", operator_username text not null" +
            ", operator_password text not null" +
            ", operator_realname text not null" +
            ", operator_phone text not null" +
            ", operator_rights text not null" +
            ", operator_timestamp integer not null" +
            ");";

    /**
     * Address lines are five fixed columns, so a sixth line needs a schema change. Map latitude
     * and longitude are text, so numeric range checks or distance math need a cast.
     */
    private static final String CREATE_TABLE_CUSTOMER = "create table " + TABLE_CUSTOMER + "(" +
            "customer_id integer primary key autoincrement" +
            ", customer_uxid text not null" +
            ", customer_code text not null" +
            ", customer_realname text not null" +
            ", customer_phone text not null" +
            ", customer_company text not null" +
            ", customer_email text not null" +
            ", customer_address1 text not null" +
            ", customer_address2 text not null" +
            ", customer_address3 text not null" +
            ", customer_address4 text not null" +
            ", customer_address5 text not null" +
            ", customer_map_latitude text not null" +
            ", customer_map_longitude text not null" +
            ", customer_map_address text not null" +
            ", customer_timestamp integer not null" +
            ");";

    /**
     * This has the same column layout as table_customer under a supplier_ prefix; a change to one
     * layout is not carried over to the other.
     */
    private static final String CREATE_TABLE_SUPPLIER = "create table " + TABLE_SUPPLIER + "(" +
            "supplier_id integer primary key autoincrement" +
            ", supplier_uxid text not null" +
            ", supplier_code text not null" +
            ", supplier_realname text not null" +
            ", supplier_phone text not null" +
            ", supplier_company text not null" +
            ", supplier_email text not null" +
            ", supplier_address1 text not null" +
            ", supplier_address2 text not null" +
            ", supplier_address3 text not null" +
            ", supplier_address4 text not null" +
            ", supplier_address5 text not null" +
            ", supplier_map_latitude text not null" +
            ", supplier_map_longitude text not null" +
            ", supplier_map_address text not null" +
            ", supplier_timestamp integer not null" +
            ");";

    /**
     * Both the name and the value are text. config_name is not unique, so writing the same name
     * twice leaves two rows, and an unordered lookup by name can return either one.
     */
    private static final String CREATE_TABLE_CONFIG = "create table " + TABLE_CONFIG + "(" +
            "config_id integer primary key autoincrement" +
            ", config_name text not null" +
            ", config_value text not null" +
            ");";

    /**
     * Other tables hold a cashbox as name text (cashflow_cashbox_name,
     * transaction_payment_cashbox_name) with no cascade, so renaming a cashbox here leaves those
     * columns holding the old name.
     */
    private static final String CREATE_TABLE_CASHBOX = "create table " + TABLE_CASHBOX + "(" +
            "cashbox_id integer primary key autoincrement" +
            ", cashbox_uxid text not null" +
            ", cashbox_name text not null" +
            ");";

    /**
     * cashflow_in, cashflow_out and cashflow_value are separate reals, and the schema derives none
     * from the others. For in 500 and out 200, the stored value is whatever the writer supplied,
     * not 300 by rule.
     */
    private static final String CREATE_TABLE_CASHFLOW = "create table " + TABLE_CASHFLOW + "(" +
            "cashflow_id integer primary key autoincrement" +
            ", cashflow_uxid text not null" +
            ", cashflow_token text not null" +
            ", cashflow_category_name text not null" +
            ", cashflow_cashbox_name text not null" +
            ", cashflow_type text not null" +
            ", cashflow_flow text not null" +
            ", cashflow_worker_type text not null" +
            ", cashflow_worker_uxid text not null" +
            ", cashflow_worker_realname text not null" +
            ", cashflow_reference_uxid text not null" +
            ", cashflow_payment_uxid text not null" +
            ", cashflow_detail text not null" +
            ", cashflow_in real not null" +
            ", cashflow_out real not null" +
            ", cashflow_value real not null" +
            ", cashflow_hour text not null" +
            ", cashflow_day text not null" +
            ", cashflow_month text not null" +
            ", cashflow_year text not null" +
            ", cashflow_latitude text not null" +
            ", cashflow_longitude text not null" +
            ", cashflow_timestamp integer not null" +
            ");";

    /**
     * Contact details are stored in the row itself rather than referenced by uxid.
     * debt_payment_pay and debt_payment_pending are stored independently of debt_value: for a
     * value of 1000 with 400 paid, pending reads 600 only if the writer stored 600.
     */
    private static final String CREATE_TABLE_DEBT = "create table " + TABLE_DEBT + "(" +
            "debt_id integer primary key autoincrement" +
            ", debt_uxid text not null" +
            ", debt_token text not null" +
            ", debt_worker_type text not null" +
            ", debt_worker_uxid text not null" +
            ", debt_worker_realname text not null" +
            ", debt_contact_realname text not null" +
            ", debt_contact_phone text not null" +
            ", debt_contact_company text not null" +
            ", debt_contact_email text not null" +
            ", debt_contact_address1 text not null" +
            ", debt_contact_address2 text not null" +
            ", debt_contact_address3 text not null" +
            ", debt_contact_address4 text not null" +
            ", debt_contact_address5 text not null" +
            ", debt_detail text not null" +
            ", debt_value real not null" +
            ", debt_timestamp integer not null" +
            ", debt_payment_limit_day integer not null" +
            ", debt_payment_expired_timestamp integer not null" +
            ", debt_payment_pay real not null" +
            ", debt_payment_pending real not null" +
            ", debt_payment_status text not null" +
            ");";

    /**
     * This matches table_debt column for column under a receivable_ prefix. Keeping the two in
     * step is manual, since neither statement is built from the other.
     */
    private static final String CREATE_TABLE_RECEIVABLE = "create table " + TABLE_RECEIVABLE + "(" +
            "receivable_id integer primary key autoincrement" +
            ", receivable_uxid text not null" +
            ", receivable_token text not null" +
            ", receivable_worker_type text not null" +
            ", receivable_worker_uxid text not null" +
            ", receivable_worker_realname text not null" +
            ", receivable_contact_realname text not null" +
            ", receivable_contact_phone text not null" +
            ", receivable_contact_company text not null" +
            ", receivable_contact_email text not null" +
            ", receivable_contact_address1 text not null" +
            ", receivable_contact_address2 text not null" +
            ", receivable_contact_address3 text not null" +
            ", receivable_contact_address4 text not null" +
            ", receivable_contact_address5 text not null" +
            ", receivable_detail text not null" +
            ", receivable_value real not null" +
            ", receivable_timestamp integer not null" +
            ", receivable_payment_limit_day integer not null" +
            ", receivable_payment_expired_timestamp integer not null" +
            ", receivable_payment_pay real not null" +
            ", receivable_payment_pending real not null" +
            ", receivable_payment_status text not null" +
            ");";

    /**
     * payment_parent_uxid is free text checked against no table, so the same column can hold a
     * uxid from any table; payment_type is stored beside it as text.
     */
    private static final String CREATE_TABLE_PAYMENT = "create table " + TABLE_PAYMENT + "(" +
            "payment_id integer primary key autoincrement" +
            ", payment_uxid text not null" +
            ", payment_token text not null" +
            ", payment_type text not null" +
            ", payment_parent_uxid text not null" +
            ", payment_worker_type text not null" +
            ", payment_worker_uxid text not null" +
            ", payment_worker_realname text not null" +
            ", payment_detail text not null" +
            ", payment_value real not null" +
            ", payment_timestamp integer not null" +
            ");";

    /**
     * vcr_price and vcr_sale_price are separate reals with no check relating them, and vcr_status
     * is text, so the schema does not enforce its allowed values.
     */
    private static final String CREATE_TABLE_VCR = "create table " + TABLE_VCR + "(" +
            "vcr_id integer primary key autoincrement" +
            ", vcr_uxid text not null" +
            ", vcr_type text not null" +
            ", vcr_srv_code text not null" +
            ", vcr_provider text not null" +
            ", vcr_provider_sub text not null" +
            ", vcr_operator text not null" +
            ", vcr_operator_sub text not null" +
            ", vcr_code text not null" +
            ", vcr_description text not null" +
            ", vcr_status text not null" +
            ", vcr_price real not null" +
            ", vcr_sale_price real not null" +
            ");";

    /**
     * SQLiteOpenHelper opens the file under the app's default databases directory. A file left
     * under the cache directory by earlier versions is moved there first.
     */
    public AppDataBase(Context context) {
        // databaseName runs as an argument expression because Java allows no statement before
        // super(). The move therefore finishes before SQLiteOpenHelper records the name.
        super(context,  databaseName(context), null, DATABASE_VERSION);
    }

    /**
     * This runs on every construction, but after the first move the target exists and only the
     * existence checks run. When both files exist, the cache copy is left untouched and the
     * databases copy is used; when neither exists, nothing happens and onCreate later builds a
     * fresh file.
     */
    private static String databaseName(Context context) {
        // getDatabasePath gives the absolute path SQLiteOpenHelper itself uses for a bare name, so
        // the moved file is exactly the one opened later.
        File target = context.getDatabasePath("app_data.db");
        File old = new File(context.getCacheDir(), "app_data.db");
        if (!target.exists() && old.exists()) {
            // On a fresh install the databases directory may not exist yet, and renameTo does not
            // create missing parent directories.
            target.getParentFile().mkdirs();
            // SQLite keeps rollback-journal or write-ahead-log data in side files named after the
            // main file, and moving them together keeps unmerged changes with it. For example, a
            // cache directory holding app_data.db and app_data.db-wal ends up with both under the
            // databases directory, while the -journal and -shm checks find nothing and are
            // skipped.
            for (String suffix : new String[] {"", "-journal", "-wal", "-shm"}) {
                File from = new File(old.getPath() + suffix);
                if (from.exists()) from.renameTo(new File(target.getPath() + suffix));
            }
        }
        // This is a bare name rather than target's path; SQLiteOpenHelper resolves it through
        // getDatabasePath to the same location.
        return "app_data.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any statement throws, none of
        // the tables persist and the next open retries from scratch. With no foreign keys, the
        // order of these statements does not matter to SQLite.
        db.execSQL(CREATE_TABLE_TRANSACTION);
        db.execSQL(CREATE_TABLE_CART);
        db.execSQL(CREATE_TABLE_CATEGORY);
        db.execSQL(CREATE_TABLE_PRODUCT);
        db.execSQL(CREATE_TABLE_PACK);
        db.execSQL(CREATE_TABLE_DISCOUNT);
        db.execSQL(CREATE_TABLE_LEVEL);
        db.execSQL(CREATE_TABLE_OPERATOR);
        db.execSQL(CREATE_TABLE_CUSTOMER);
        db.execSQL(CREATE_TABLE_SUPPLIER);
        db.execSQL(CREATE_TABLE_CONFIG);
        db.execSQL(CREATE_TABLE_CASHBOX);
        db.execSQL(CREATE_TABLE_CASHFLOW);
        db.execSQL(CREATE_TABLE_DEBT);
        db.execSQL(CREATE_TABLE_RECEIVABLE);
        db.execSQL(CREATE_TABLE_PAYMENT);
        db.execSQL(CREATE_TABLE_VCR);
    }

    /**
     * The body is empty, so raising DATABASE_VERSION updates the stored version without altering
     * any table. A stored version above DATABASE_VERSION goes to SQLiteOpenHelper's onDowngrade,
     * which this class does not override.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
