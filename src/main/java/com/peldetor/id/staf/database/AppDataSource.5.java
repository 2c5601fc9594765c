package com.peldetor.id.staf.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.peldetor.id.staf.model.Transaction;

import java.util.LinkedList;

public class AppDataSource {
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
    /**
     * Every query in this class goes through this handle, so it must be open before any method is
     * called.
     */
    private SQLiteDatabase mSQLiteDatabase;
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
}
