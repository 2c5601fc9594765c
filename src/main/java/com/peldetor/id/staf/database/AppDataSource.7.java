package com.peldetor.id.staf.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.peldetor.id.staf.model.Transaction;

import java.util.LinkedList;

/**
 * Holds report queries over table_transaction; every method reads through mSQLiteDatabase, which
 * must be open before any call or rawQuery throws a NullPointerException that the SQLiteException
 * handlers do not catch.
 */
public class AppDataSource {
	private SQLiteDatabase mSQLiteDatabase;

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

}
