package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.peldetor.id.staf.model.Cashbox;
import com.peldetor.id.staf.model.Cashflow;
import com.peldetor.id.staf.model.Category;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Operator;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.LinkedList;

public class AppDataSource {
    LoginDetail loginDetail;
	private SQLiteDatabase mSQLiteDatabase;
    private String cashboxColumns[] = {
            "cashbox_id",
            "cashbox_uxid",
            "cashbox_name"
    };

    private String categoryColumns[] = {
            "category_id",
            "category_uxid",
            "category_parent_uxid",
            "category_type",
            "category_name",
            "category_visible_in_online",
            "category_visible_in_sales",
            "category_visible_in_purchase"
    };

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
}
