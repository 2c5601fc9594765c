package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.peldetor.id.staf.model.Cashflow;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Payment;

import java.util.LinkedList;

public class AppDataSource {

	private SQLiteDatabase mSQLiteDatabase;
	private String[] paymentColumns = {"payment_id", "payment_uxid", "payment_token", "payment_type", "payment_parent_uxid", "payment_worker_type", "payment_worker_uxid", "payment_worker_realname", "payment_detail", "payment_value", "payment_timestamp"};
	LoginDetail loginDetail;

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

}
