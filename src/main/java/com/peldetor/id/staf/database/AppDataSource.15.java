package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Category;

import java.util.LinkedList;

public class AppDataSource {
    private SQLiteDatabase mSQLiteDatabase;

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
}
