/*
 * Defines the SQLite schema for an app's local store and opens it through Android's
 * SQLiteOpenHelper. The store holds transactions, cart lines, categories, products, packs,
 * discounts, levels, operators, customers, suppliers, settings, cashboxes, cash flows, debts,
 * receivables, payments and vcr rows. Seventeen create statements are kept as string constants,
 * and onCreate runs each of them once, when the helper finds a database file that has not been
 * initialised. Before the helper is built, databaseName moves a file of the same name from the
 * cache directory into the databases directory, together with its SQLite side files, so the helper
 * opens the moved data rather than a new empty file. Other code reaches the tables through the
 * public name constants, which must stay equal to the names written inside the create strings.
 */
package com.peldetor.id.staf.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * One instance wraps one helper. SQLiteOpenHelper opens the file lazily and keeps the opened
 * database object, so repeated getWritableDatabase calls on one instance return the same object.
 * Separate instances each open their own connection to the same file.
 */
public class MasterDataBase extends SQLiteOpenHelper {

    /**
     * Every column in every table here is declared not null and has no default, so an insert must
     * supply a value for each column. A ContentValues that misses one fails the NOT NULL
     * constraint, which SQLiteDatabase.insert reports by returning -1 and insertOrThrow reports by
     * throwing. Money, weight and amount columns are real, which means 8-byte floating point, so a
     * stored sum of 0.1 and 0.2 reads back as 0.30000000000000004 unless it is rounded for
     * display. Time is kept both as an integer timestamp and as separate hour, day, month and year
     * text columns, and the writer must keep these in agreement.
     */
    private static final String CREATE_TABLE_TRANSACTION =
            "create table table_transaction(" +
                    "transaction_id integer primary key autoincrement, " +
                    "transaction_type text not null, " +
                    "transaction_parent_uxid text not null, " +
                    "transaction_parent_code text not null, " +
                    "transaction_uxid text not null, " +
                    "transaction_code text not null, " +
                    "transaction_number text not null, " +
                    "transaction_draft_name text not null, " +
                    "transaction_worker_type text not null, " +
                    "transaction_worker_uxid text not null, " +
                    "transaction_worker_realname text not null, " +
                    "transaction_customer_uxid text not null, " +
                    "transaction_customer_code text not null, " +
                    "transaction_customer_realname text not null, " +
                    "transaction_customer_phone text not null, " +
                    "transaction_customer_company text not null, " +
                    "transaction_customer_email text not null, " +
                    "transaction_customer_address1 text not null, " +
                    "transaction_customer_address2 text not null, " +
                    "transaction_customer_address3 text not null, " +
                    "transaction_customer_address4 text not null, " +
                    "transaction_customer_address5 text not null, " +
                    "transaction_supplier_uxid text not null, " +
                    "transaction_supplier_code text not null, " +
                    "transaction_supplier_realname text not null, " +
                    "transaction_supplier_phone text not null, " +
                    "transaction_supplier_company text not null, " +
                    "transaction_supplier_email text not null, " +
                    "transaction_supplier_address1 text not null, " +
                    "transaction_supplier_address2 text not null, " +
                    "transaction_supplier_address3 text not null, " +
                    "transaction_supplier_address4 text not null, " +
                    "transaction_supplier_address5 text not null, " +
                    "transaction_shipping_code text not null, " +
                    "transaction_shipping_realname text not null, " +
                    "transaction_shipping_phone text not null, " +
                    "transaction_shipping_company text not null, " +
                    "transaction_shipping_email text not null, " +
                    "transaction_shipping_address1 text not null, " +
                    "transaction_shipping_address2 text not null, " +
                    "transaction_shipping_address3 text not null, " +
                    "transaction_shipping_address4 text not null, " +
                    "transaction_shipping_address5 text not null, " +
                    "transaction_shipping_map_latitude text not null, " +
                    "transaction_shipping_map_longitude text not null, " +
                    "transaction_shipping_map_address text not null, " +
                    "transaction_shipping_note text not null, " +
                    "transaction_shipping_detail text not null, " +
                    "transaction_shipping_cost real not null, " +
                    "transaction_shipping_dropship text not null, " +
                    "transaction_weight real not null, " +
                    "transaction_value real not null, " +
                    "transaction_tax_percent real not null, " +
                    "transaction_tax_value real not null, " +
                    "transaction_discount_type text not null, " +
                    "transaction_discount_value real not null, " +
                    "transaction_discount_price real not null, " +
                    "transaction_total real not null, " +
                    "transaction_profit real not null, " +
                    "transaction_cash_pay real not null, " +
                    "transaction_cash_change real not null, " +
                    "transaction_hour text not null, " +
                    "transaction_day text not null, " +
                    "transaction_month text not null, " +
                    "transaction_year text not null, " +
                    "transaction_timestamp integer not null, " +
                    "transaction_latitude text not null, " +
                    "transaction_longitude text not null, " +
                    "transaction_payment_type text not null, " +
                    "transaction_payment_limit_day integer not null, " +
                    "transaction_payment_expired_timestamp integer not null, " +
                    "transaction_payment_pending real not null, " +
                    "transaction_payment_return real not null, " +
                    "transaction_payment_status text not null, " +
                    "transaction_payment_cashbox_name text not null, " +
                    "transaction_terms text not null, " +
                    "transaction_note text not null, " +
                    "transaction_letter1 text not null, " +
                    "transaction_letter2 text not null, " +
                    "transaction_order_uxid text not null, " +
                    "transaction_step text not null, " +
                    "transaction_date_fixed text not null, " +
                    "transaction_status text not null);";

    /**
     * Cart rows refer to other records only through text columns such as cart_transaction_uxid and
     * cart_product_uxid. No foreign key exists, so deleting a row in table_transaction does not
     * touch any table_cart row. No uxid column is unique, so a select by uxid can return more than
     * one row.
     */
    private static final String CREATE_TABLE_CART =
            "create table table_cart(" +
                    "cart_id integer primary key autoincrement, " +
                    "cart_transaction_uxid text not null, " +
                    "cart_parent_uxid text not null, " +
                    "cart_group text not null, " +
                    "cart_tree text not null, " +
                    "cart_type text not null, " +
                    "cart_flow text not null, " +
                    "cart_uxid text not null, " +
                    "cart_token text not null, " +
                    "cart_worker_type text not null, " +
                    "cart_worker_uxid text not null, " +
                    "cart_worker_realname text not null, " +
                    "cart_customer_uxid text not null, " +
                    "cart_customer_realname text not null, " +
                    "cart_supplier_uxid text not null, " +
                    "cart_supplier_realname text not null, " +
                    "cart_product_type text not null, " +
                    "cart_product_uxid text not null, " +
                    "cart_product_code text not null, " +
                    "cart_product_name text not null, " +
                    "cart_product_unit text not null, " +
                    "cart_product_weight real not null, " +
                    "cart_product_base_price real not null, " +
                    "cart_product_sale_price real not null, " +
                    "cart_product_discount_type text not null, " +
                    "cart_product_discount_value real not null, " +
                    "cart_amount real not null, " +
                    "cart_weight real not null, " +
                    "cart_base_value real not null, " +
                    "cart_sale_value real not null, " +
                    "cart_discount_type text not null, " +
                    "cart_discount_value real not null, " +
                    "cart_discount_price_unit real not null, " +
                    "cart_discount_price_total real not null, " +
                    "cart_base_total real not null, " +
                    "cart_sale_total real not null, " +
                    "cart_profit real not null, " +
                    "cart_hour text not null, " +
                    "cart_day text not null, " +
                    "cart_month text not null, " +
                    "cart_year text not null, " +
                    "cart_timestamp integer not null, " +
                    "cart_latitude text not null, " +
                    "cart_longitude text not null, " +
                    "cart_note text not null, " +
                    "cart_detail text not null, " +
                    "cart_status text not null, " +
                    "cart_manual_edit text not null);";

    /**
     * category_parent_uxid holds another row's uxid as plain text, so nothing in the schema stops
     * it from naming a missing uxid or the row's own uxid. The three visible_in columns are text,
     * so a flag is whatever string the writer stores there, not a boolean.
     */
    private static final String CREATE_TABLE_CATEGORY =
            "create table table_category(" +
                    "category_id integer primary key autoincrement, " +
                    "category_uxid text not null, " +
                    "category_parent_uxid text not null, " +
                    "category_type text not null, " +
                    "category_name text not null, " +
                    "category_visible_in_online text not null, " +
                    "category_visible_in_sales text not null, " +
                    "category_visible_in_purchase text not null);";

    /**
     * product_stock_in, product_stock_out and product_stock_amount are three separately stored
     * values, and the schema derives none of them from the others. Code that changes stock must
     * write each of these columns that it later reads. The sync and update timestamps have no
     * default, so even a brand-new product needs explicit integers for both.
     */
    private static final String CREATE_TABLE_PRODUCT =
            "create table table_product(" +
                    "product_id integer primary key autoincrement, " +
                    "product_type text not null, " +
                    "product_category_name text not null, " +
                    "product_tags text not null, " +
                    "product_uxid text not null, " +
                    "product_code text not null, " +
                    "product_name text not null, " +
                    "product_detail text not null, " +
                    "product_unit text not null, " +
                    "product_weight real not null, " +
                    "product_base_price real not null, " +
                    "product_sale_price real not null, " +
                    "product_online_price real not null, " +
                    "product_stock_in real not null, " +
                    "product_stock_out real not null, " +
                    "product_stock_amount real not null, " +
                    "product_stock_check text not null, " +
                    "product_value real not null, " +
                    "product_rating real not null, " +
                    "product_view integer not null, " +
                    "product_sold real not null, " +
                    "product_discount_type text not null, " +
                    "product_discount_value real not null, " +
                    "product_discount_cart_item integer not null, " +
                    "product_price_level_item integer not null, " +
                    "product_latitude text not null, " +
                    "product_longitude text not null, " +
                    "product_visible_in_online text not null, " +
                    "product_visible_in_sales text not null, " +
                    "product_visible_in_purchase text not null, " +
                    "product_sync_status text not null, " +
                    "product_sync_timestamp integer not null, " +
                    "product_update_timestamp integer not null, " +
                    "product_timestamp integer not null);";

    /**
     * Each row holds one item under the product named by pack_product_uxid, with that item's
     * amount, price and value. A product with three items therefore has three rows sharing one
     * pack_product_uxid, and they are found by selecting on that column.
     */
    private static final String CREATE_TABLE_PACK =
            "create table table_pack(" +
                    "pack_id integer primary key autoincrement, " +
                    "pack_uxid text not null, " +
                    "pack_product_uxid text not null, " +
                    "pack_item_product_type text not null, " +
                    "pack_item_product_uxid text not null, " +
                    "pack_item_product_name text not null, " +
                    "pack_item_product_unit text not null, " +
                    "pack_item_product_amount real not null, " +
                    "pack_item_product_price real not null, " +
                    "pack_item_product_value real not null);";

    /**
     * Discount rows attach to a product only through discount_product_uxid text, so one product
     * can have any number of them. Deleting the product row leaves all of them in place.
     */
    private static final String CREATE_TABLE_DISCOUNT =
            "create table table_discount(" +
                    "discount_id integer primary key autoincrement, " +
                    "discount_uxid text not null, " +
                    "discount_token text not null, " +
                    "discount_product_uxid text not null, " +
                    "discount_amount real not null, " +
                    "discount_type text not null, " +
                    "discount_value real not null);";

    /**
     * Level rows attach to a product only through level_product_uxid, as discount rows do. Each
     * row carries one named price for that product, and one product may have several such rows.
     */
    private static final String CREATE_TABLE_LEVEL =
            "create table table_level(" +
                    "level_id integer primary key autoincrement, " +
                    "level_uxid text not null, " +
                    "level_token text not null, " +
                    "level_name text not null, " +
                    "level_product_uxid text not null, " +
                    "level_price real not null);";

    /**
     * operator_rights is a single text column, so any set of rights must be packed into one string
     * by the code that writes it. operator_username has no unique constraint, so two rows can
     * share a username and a lookup by name can see both.
     */
    private static final String CREATE_TABLE_OPERATOR =
            "create table table_operator(" +
                    "operator_id integer primary key autoincrement, " +
                    "operator_uxid text not null, " +
                    "operator_username text not null, " +
                    "operator_password text not null, " +
                    "operator_realname text not null, " +
                    "operator_phone text not null, " +
                    "operator_rights text not null, " +
                    "operator_timestamp integer not null);";

    /**
     * The transaction table keeps its own transaction_customer_* copy of these fields. Editing a
     * customer row later therefore leaves the values already stored on earlier transactions
     * unchanged.
     */
    private static final String CREATE_TABLE_CUSTOMER =
            "create table table_customer(" +
                    "customer_id integer primary key autoincrement, " +
                    "customer_uxid text not null, " +
                    "customer_code text not null, " +
                    "customer_realname text not null, " +
                    "customer_phone text not null, " +
                    "customer_company text not null, " +
                    "customer_email text not null, " +
                    "customer_address1 text not null, " +
                    "customer_address2 text not null, " +
                    "customer_address3 text not null, " +
                    "customer_address4 text not null, " +
                    "customer_address5 text not null, " +
                    "customer_map_latitude text not null, " +
                    "customer_map_longitude text not null, " +
                    "customer_map_address text not null, " +
                    "customer_timestamp integer not null);";

    /**
     * This table has the same layout as table_customer with the supplier prefix. Cursor-reading
     * code for one table works on the other only after every column name is swapped.
     */
    private static final String CREATE_TABLE_SUPPLIER =
            "create table table_supplier(" +
                    "supplier_id integer primary key autoincrement, " +
                    "supplier_uxid text not null, " +
                    "supplier_code text not null, " +
                    "supplier_realname text not null, " +
                    "supplier_phone text not null, " +
                    "supplier_company text not null, " +
                    "supplier_email text not null, " +
                    "supplier_address1 text not null, " +
                    "supplier_address2 text not null, " +
                    "supplier_address3 text not null, " +
                    "supplier_address4 text not null, " +
                    "supplier_address5 text not null, " +
                    "supplier_map_latitude text not null, " +
                    "supplier_map_longitude text not null, " +
                    "supplier_map_address text not null, " +
                    "supplier_timestamp integer not null);";

    /**
     * Settings are stored as name and value text pairs. config_name is not unique, so saving a
     * setting with insert instead of update adds a second row with the same name, and a read by
     * name then returns both rows.
     */
    private static final String CREATE_TABLE_CONFIG =
            "create table table_config(" +
                    "config_id integer primary key autoincrement, " +
                    "config_name text not null, " +
                    "config_value text not null);";

    /**
     * A cashbox has only a uxid and a name. Transactions and cash flows store the cashbox name as
     * text, not its uxid, so renaming a cashbox here does not change the names already stored in
     * those rows.
     */
    private static final String CREATE_TABLE_CASHBOX =
            "create table table_cashbox(" +
                    "cashbox_id integer primary key autoincrement, " +
                    "cashbox_uxid text not null, " +
                    "cashbox_name text not null);";

    /**
     * cashflow_in, cashflow_out and cashflow_value are all stored, and the schema does not compute
     * the value from in and out. cashflow_reference_uxid and cashflow_payment_uxid are plain text
     * with no foreign key, so they can outlive the rows they name.
     */
    private static final String CREATE_TABLE_CASHFLOW =
            "create table table_cashflow(" +
                    "cashflow_id integer primary key autoincrement, " +
                    "cashflow_uxid text not null, " +
                    "cashflow_token text not null, " +
                    "cashflow_category_name text not null, " +
                    "cashflow_cashbox_name text not null, " +
                    "cashflow_type text not null, " +
                    "cashflow_flow text not null, " +
                    "cashflow_worker_type text not null, " +
                    "cashflow_worker_uxid text not null, " +
                    "cashflow_worker_realname text not null, " +
                    "cashflow_reference_uxid text not null, " +
                    "cashflow_payment_uxid text not null, " +
                    "cashflow_detail text not null, " +
                    "cashflow_in real not null, " +
                    "cashflow_out real not null, " +
                    "cashflow_value real not null, " +
                    "cashflow_hour text not null, " +
                    "cashflow_day text not null, " +
                    "cashflow_month text not null, " +
                    "cashflow_year text not null, " +
                    "cashflow_latitude text not null, " +
                    "cashflow_longitude text not null, " +
                    "cashflow_timestamp integer not null);";

    /**
     * The payment limit in days and the expiry timestamp are stored side by side, and nothing here
     * computes the expiry from debt_timestamp plus the limit; the writer has to fill in both. In
     * the same way, payment_pay, payment_pending and payment_status are independent stored values
     * that the writer keeps consistent.
     */
    private static final String CREATE_TABLE_DEBT =
            "create table table_debt(" +
                    "debt_id integer primary key autoincrement, " +
                    "debt_uxid text not null, " +
                    "debt_token text not null, " +
                    "debt_worker_type text not null, " +
                    "debt_worker_uxid text not null, " +
                    "debt_worker_realname text not null, " +
                    "debt_contact_realname text not null, " +
                    "debt_contact_phone text not null, " +
                    "debt_contact_company text not null, " +
                    "debt_contact_email text not null, " +
                    "debt_contact_address1 text not null, " +
                    "debt_contact_address2 text not null, " +
                    "debt_contact_address3 text not null, " +
                    "debt_contact_address4 text not null, " +
                    "debt_contact_address5 text not null, " +
                    "debt_detail text not null, " +
                    "debt_value real not null, " +
                    "debt_timestamp integer not null, " +
                    "debt_payment_limit_day integer not null, " +
                    "debt_payment_expired_timestamp integer not null, " +
                    "debt_payment_pay real not null, " +
                    "debt_payment_pending real not null, " +
                    "debt_payment_status text not null);";

    /**
     * This table has exactly the layout of table_debt with the receivable prefix, so any rule
     * about keeping the limit, expiry, pay, pending and status columns consistent applies here as
     * well.
     */
    private static final String CREATE_TABLE_RECEIVABLE =
            "create table table_receivable(" +
                    "receivable_id integer primary key autoincrement, " +
                    "receivable_uxid text not null, " +
                    "receivable_token text not null, " +
                    "receivable_worker_type text not null, " +
                    "receivable_worker_uxid text not null, " +
                    "receivable_worker_realname text not null, " +
                    "receivable_contact_realname text not null, " +
                    "receivable_contact_phone text not null, " +
                    "receivable_contact_company text not null, " +
                    "receivable_contact_email text not null, " +
                    "receivable_contact_address1 text not null, " +
                    "receivable_contact_address2 text not null, " +
                    "receivable_contact_address3 text not null, " +
                    "receivable_contact_address4 text not null, " +
                    "receivable_contact_address5 text not null, " +
                    "receivable_detail text not null, " +
                    "receivable_value real not null, " +
                    "receivable_timestamp integer not null, " +
                    "receivable_payment_limit_day integer not null, " +
                    "receivable_payment_expired_timestamp integer not null, " +
                    "receivable_payment_pay real not null, " +
                    "receivable_payment_pending real not null, " +
                    "receivable_payment_status text not null);";

    /**
     * payment_parent_uxid is text and payment_type is text. The parent can therefore be a row in
     * any table that has a uxid, and the schema does not record which table that is.
     */
    private static final String CREATE_TABLE_PAYMENT =
            "create table table_payment(" +
                    "payment_id integer primary key autoincrement, " +
                    "payment_uxid text not null, " +
                    "payment_token text not null, " +
                    "payment_type text not null, " +
                    "payment_parent_uxid text not null, " +
                    "payment_worker_type text not null, " +
                    "payment_worker_uxid text not null, " +
                    "payment_worker_realname text not null, " +
                    "payment_detail text not null, " +
                    "payment_value real not null, " +
                    "payment_timestamp integer not null);";

    /**
     * Each row keeps two real prices, vcr_price and vcr_sale_price. vcr_id is the only unique key,
     * so inserting the same list twice doubles the rows unless the old rows are deleted first.
     */
    private static final String CREATE_TABLE_VCR =
            "create table table_vcr(" +
                    "vcr_id integer primary key autoincrement, " +
                    "vcr_uxid text not null, " +
                    "vcr_type text not null, " +
                    "vcr_srv_code text not null, " +
                    "vcr_provider text not null, " +
                    "vcr_provider_sub text not null, " +
                    "vcr_operator text not null, " +
                    "vcr_operator_sub text not null, " +
                    "vcr_code text not null, " +
                    "vcr_description text not null, " +
                    "vcr_status text not null, " +
                    "vcr_price real not null, " +
                    "vcr_sale_price real not null);";

    /**
     * The helper stores this number in the file's user_version header and compares it on every
     * open. A file at version 0 gets onCreate, a lower stored version gets onUpgrade, and a higher
     * one gets onDowngrade, which by default throws. Editing a create string alone changes only
     * newly created files, because onCreate does not run again for a file already at version 1.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * These constants repeat the table names written inside the create strings. Renaming a table
     * means changing both places, or queries that use the constant fail with a no such table
     * error.
     */
    public static final String TABLE_TRANSACTION = "table_transaction";
    public static final String TABLE_CART = "table_cart";
    public static final String TABLE_CATEGORY = "table_category";
    public static final String TABLE_PRODUCT = "table_product";
    public static final String TABLE_PACK = "table_pack";
    public static final String TABLE_DISCOUNT = "table_discount";
    public static final String TABLE_LEVEL = "table_level";
    public static final String TABLE_OPERATOR = "table_operator";
    public static final String TABLE_CUSTOMER = "table_customer";
    public static final String TABLE_SUPPLIER = "table_supplier";
    public static final String TABLE_CONFIG = "table_config";
    public static final String TABLE_CASHBOX = "table_cashbox";
    public static final String TABLE_CASHFLOW = "table_cashflow";
    public static final String TABLE_DEBT = "table_debt";
    public static final String TABLE_RECEIVABLE = "table_receivable";
    public static final String TABLE_PAYMENT = "table_payment";
    public static final String TABLE_VCR = "table_vcr";

    /**
     * databaseName runs as an argument to super, so any file move is finished before the helper
     * records the name it will open later.
     */
    public MasterDataBase(Context context) {
        // The name is a plain file name, so the file lives in the app's databases directory,
        // which Android does not clear when storage runs low. A file left in the cache directory
        // by an earlier version is moved there first. The file is created only on the first
        // getWritableDatabase or getReadableDatabase call, not here.
        // The null factory means the default cursor type is used.
        super(context, databaseName(context), null, DATABASE_VERSION);
    }

    /**
     * The method always returns the same plain name, and its real work is the side effect. The
     * move happens only when the file is missing in the databases directory and present in the
     * cache directory. When both exist, the databases copy is the one opened and the cache copy is
     * left where it is.
     */
    private static String databaseName(Context context) {
        String name = "master_data.db";
        File target = context.getDatabasePath(name);
        // For example, if the cache holds master_data.db and master_data.db-journal and the
        // databases directory holds neither, the loop renames both files and skips -wal and -shm
        // because they are absent. On the next construction the target exists, so this whole block
        // is skipped.
        if (!target.exists() && new File(context.getCacheDir(), name).exists()) {
            // The databases directory may not exist before any database has been opened, and
            // renameTo into a missing directory fails. mkdirs returning false because the
            // directory already exists is harmless here.
            target.getParentFile().mkdirs();
            // The suffixes are SQLite's side files: the rollback journal, the write-ahead log and
            // its shared-memory index. Moving them with the main file keeps a pending journal or
            // an unmerged log next to the data it belongs to, so SQLite can roll it back or merge
            // it on the next open.
            for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
                // Each side file is named as the main name plus its suffix, so with "-wal" the
                // source is master_data.db-wal in the cache directory and the destination is
                // master_data.db-wal beside the target.
                File old = new File(context.getCacheDir() + File.separator + name + suffix);
                if (old.exists()) {
                    // renameTo reports failure only through its boolean result, which is not
                    // checked here. If the main file is not moved, the target still does not
                    // exist, so the helper creates a new file there and onCreate runs, while the
                    // cache copy stays in place.
                    old.renameTo(new File(target.getPath() + suffix));
                }
            }
        }
        // SQLiteOpenHelper turns a plain name into a path through getDatabasePath, the same call
        // used above, so the file it opens is exactly target.
        return name;
    }

    /**
     * The helper calls this inside a transaction it has begun, and only when the file's
     * user_version is 0. If any execSQL throws, the transaction rolls back, none of the tables
     * remain, the version stays 0, and the next open tries again from the start.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table declares a foreign key, so the order of these statements does not matter. A
        // table added only here appears only in files created from now on; existing files at
        // version 1 never run onCreate again.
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
     * The helper calls this, inside a transaction, with the stored and the new version when
     * DATABASE_VERSION is raised above the value stored in the file. A file initialised by
     * onCreate at version 1 is already stamped 1, so this method is not reached while the constant
     * stays at 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
