package com.peldetor.id.staf.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.peldetor.id.staf.model.Transaction;

import java.util.LinkedList;

public class AppDataSource {
    private SQLiteDatabase mSQLiteDatabase;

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

}
