package com.peldetor.id.staf.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.peldetor.id.staf.model.Transaction;

import java.util.LinkedList;

@SuppressWarnings({"WeakerAccess", "TryFinallyCanBeTryWithResources", "ConstantConditions"})
public class AppDataSource {

    private SQLiteDatabase mSQLiteDatabase;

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

}
