package com.peldetor.id.staf.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.peldetor.id.staf.model.Cart;

import java.util.LinkedList;

/**
 * Read-side queries over table_cart. Every list method returns a new LinkedList, which is empty
 * rather than null when no row matches.
 */
public class AppDataSource {
    private SQLiteDatabase mSQLiteDatabase;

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



}
