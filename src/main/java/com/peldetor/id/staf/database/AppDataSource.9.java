package com.peldetor.id.staf.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.peldetor.id.staf.model.Transaction;

import java.util.LinkedList;

public class AppDataSource {

	// Database Variable
	private SQLiteDatabase mSQLiteDatabase;


	//*****TABLE TRANSACTION*****//
	// Report Supplier On Month Year All
	public LinkedList<Transaction> transactionReportSupplierMonthYearAll(String month, String year){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			// Rows are grouped per supplier, so each returned Transaction is one supplier's total
			// for the month rather than a single purchase. Only the SUM columns are meaningful per
			// group; the other columns come from one arbitrary row of that supplier. Suppliers
			// stored with an empty uxid are left out so they do not merge into one group.
			String sql="SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='BUY' AND transaction_supplier_uxid!='' AND transaction_status='OK' AND transaction_month=? AND transaction_year=? GROUP BY transaction_supplier_uxid ORDER BY transaction_total DESC";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(month),String.valueOf(year)});
			// The getCount check only skips the move when nothing matched; moveToFirst alone would
			// be enough to guard the loop.
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						listTransactions.add(cursorToTransaction(cursor));
					}while (cursor.moveToNext());
				}
			}
			// The cursor is closed only on the normal path; an exception thrown while reading
			// skips this close.
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}

	// Report Supplier On Year 30
	public LinkedList<Transaction> transactionReportSupplierYearPart(String year, int start){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			// The page offset is concatenated into the SQL, so start must be a non-negative row
			// offset; pages are 30 groups wide, so start 0 gives the top 30 suppliers and start 30
			// the next 30. ORDER BY transaction_total refers to the SUM alias, so suppliers rank
			// by their yearly purchase total.
			String sql="SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='BUY' AND transaction_supplier_uxid!='' AND transaction_status='OK' AND transaction_year=? GROUP BY transaction_supplier_uxid ORDER BY transaction_total DESC LIMIT "+String.valueOf(start)+",30";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(year)});
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						listTransactions.add(cursorToTransaction(cursor));
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}

	// Report Supplier On Year All
	public LinkedList<Transaction> transactionReportSupplierYearAll(String year){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			// Same supplier ranking as the paged version but for the whole year and without a
			// LIMIT, so every supplier with an OK purchase that year is returned.
			String sql="SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='BUY' AND transaction_supplier_uxid!='' AND transaction_status='OK' AND transaction_year=? GROUP BY transaction_supplier_uxid ORDER BY transaction_total DESC";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(year)});
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						listTransactions.add(cursorToTransaction(cursor));
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}

	// Pending Transaction Customer Value
	public Transaction transactionPendingByCustomerValue(String uxid){
		Transaction transactionPending = new Transaction();
		try{
			// Grouping by customer folds all unpaid sales into one row: weight, value, tax, total,
			// profit and payment_pending are summed, while every other column comes from an
			// arbitrary row of the group, as SQLite allows for bare columns. For example, two
			// unpaid sales pending 40000 and 60000 give one row with transaction_payment_pending
			// 100000.
			String sql="SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,SUM(transaction_payment_pending) AS transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='SELL' AND transaction_customer_uxid=? AND transaction_status='OK' AND transaction_payment_status='UNPAID' GROUP BY transaction_customer_uxid ORDER BY transaction_id DESC";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(uxid)});
			// The GROUP BY on customer_uxid with a bound uxid yields at most one row, so anything
			// other than exactly one row leaves the blank Transaction in place; callers get an
			// empty object rather than null when the customer has nothing unpaid.
			if(cursor.getCount()==1){
				if(cursor.moveToFirst()){
					do{
						transactionPending = cursorToTransaction(cursor);
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return transactionPending;
	}


	// Pending Transaction Customer List All
	public LinkedList<Transaction> transactionPendingCustomerListAll(String uxid){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			// Uses the plain column list, so each Transaction keeps its own per-row values.
			Cursor cursor = mSQLiteDatabase.query("table_transaction",transactionColumns,"transaction_type='SELL' AND transaction_customer_uxid=? AND transaction_status='OK' AND transaction_payment_status='UNPAID'",new String[]{String.valueOf(uxid)},null,null,"transaction_id DESC",null);
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						Transaction transactionPending = new Transaction();
						transactionPending = cursorToTransaction(cursor);
						listTransactions.add(transactionPending);
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}

	// Pending Transaction Customer List All Ascending
	public LinkedList<Transaction> transactionPendingCustomerListAllAsc(String uxid){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			Cursor cursor = mSQLiteDatabase.query("table_transaction",transactionColumns,"transaction_type='SELL' AND transaction_customer_uxid=? AND transaction_status='OK' AND transaction_payment_status='UNPAID'",new String[]{String.valueOf(uxid)},null,null,"transaction_id ASC",null);
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						Transaction transactionPending = new Transaction();
						transactionPending = cursorToTransaction(cursor);
						listTransactions.add(transactionPending);
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}

	// Pending Transaction Supplier Value
	public Transaction transactionPendingBySupplierValue(String uxid){
		Transaction transactionPending = new Transaction();
		try{
			// Same folding as the customer version, but over unpaid purchases for one supplier, so
			// transaction_payment_pending is the supplier's total outstanding amount.
			String sql="SELECT transaction_id,transaction_type,transaction_parent_uxid,transaction_parent_code,transaction_uxid,transaction_code,transaction_number,transaction_draft_name,transaction_worker_type,transaction_worker_uxid,transaction_worker_realname,transaction_customer_uxid,transaction_customer_code,transaction_customer_realname,transaction_customer_phone,transaction_customer_company,transaction_customer_email,transaction_customer_address1,transaction_customer_address2,transaction_customer_address3,transaction_customer_address4,transaction_customer_address5,transaction_supplier_uxid,transaction_supplier_code,transaction_supplier_realname,transaction_supplier_phone,transaction_supplier_company,transaction_supplier_email,transaction_supplier_address1,transaction_supplier_address2,transaction_supplier_address3,transaction_supplier_address4,transaction_supplier_address5,transaction_shipping_code,transaction_shipping_realname,transaction_shipping_phone,transaction_shipping_company,transaction_shipping_email,transaction_shipping_address1,transaction_shipping_address2,transaction_shipping_address3,transaction_shipping_address4,transaction_shipping_address5,transaction_shipping_map_latitude,transaction_shipping_map_longitude,transaction_shipping_map_address,transaction_shipping_note,transaction_shipping_detail,transaction_shipping_cost,transaction_shipping_dropship,SUM(transaction_weight) AS transaction_weight,SUM(transaction_value) AS transaction_value,transaction_tax_percent,SUM(transaction_tax_value) AS transaction_tax_value,transaction_discount_type,transaction_discount_value,transaction_discount_price,SUM(transaction_total) AS transaction_total,SUM(transaction_profit) AS transaction_profit,transaction_cash_pay,transaction_cash_change,transaction_hour,transaction_day,transaction_month,transaction_year,transaction_timestamp,transaction_latitude,transaction_longitude,transaction_payment_type,transaction_payment_limit_day,transaction_payment_expired_timestamp,SUM(transaction_payment_pending) AS transaction_payment_pending,transaction_payment_return,transaction_payment_status,transaction_payment_cashbox_name,transaction_terms,transaction_note,transaction_letter1,transaction_letter2,transaction_order_uxid,transaction_step,transaction_date_fixed,transaction_status FROM table_transaction WHERE transaction_type='BUY' AND transaction_supplier_uxid=? AND transaction_status='OK' AND transaction_payment_status='UNPAID' GROUP BY transaction_supplier_uxid ORDER BY transaction_id DESC";
			Cursor cursor = mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(uxid)});
			// At most one group can match the bound supplier uxid; with none, the caller receives
			// the blank Transaction created above.
			if(cursor.getCount()==1){
				if(cursor.moveToFirst()){
					do{
						transactionPending = cursorToTransaction(cursor);
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return transactionPending;
	}


	// Pending Transaction Supplier List All
	public LinkedList<Transaction> transactionPendingSupplierListAll(String uxid){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			Cursor cursor = mSQLiteDatabase.query("table_transaction",transactionColumns,"transaction_type='BUY' AND transaction_supplier_uxid=? AND transaction_status='OK' AND transaction_payment_status='UNPAID'",new String[]{String.valueOf(uxid)},null,null,"transaction_id DESC",null);
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						Transaction transactionPending = new Transaction();
						transactionPending = cursorToTransaction(cursor);
						listTransactions.add(transactionPending);
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}

	// Pending Transaction Supplier List All Ascending
	public LinkedList<Transaction> transactionPendingSupplierListAllAsc(String uxid){
		LinkedList<Transaction> listTransactions = new LinkedList<>();
		try{
			Cursor cursor = mSQLiteDatabase.query("table_transaction",transactionColumns,"transaction_type='BUY' AND transaction_supplier_uxid=? AND transaction_status='OK' AND transaction_payment_status='UNPAID'",new String[]{String.valueOf(uxid)},null,null,"transaction_id ASC",null);
			if(cursor.getCount()>0){
				if(cursor.moveToFirst()){
					do{
						Transaction transactionPending = new Transaction();
						transactionPending = cursorToTransaction(cursor);
						listTransactions.add(transactionPending);
					}while (cursor.moveToNext());
				}
			}
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return listTransactions;
	}



	// Count DATA SELL OK ON DAY
	public int transactionSellOkCountDay(String day, String month, String year){
		// Stays 0 when the query fails, which callers cannot tell apart from a day with no sales.
		int count=0;
		try{
			// Day, month and year are compared as bound strings, so they must be formatted the
			// same way the rows were stored.
			Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, "transaction_type='SELL' AND transaction_status='OK' AND transaction_day=? AND transaction_month=? AND transaction_year=?", new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year)}, null, null, null, null);
			// The count comes from the cursor size, so every matching row is loaded just to be
			// counted.
			count = cursor.getCount();
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return count;
	}

	// Count DATA OK
	public int transactionOkCount(){
		int count=0;
		try{
			// Counts completed rows of every transaction type, sales and purchases alike.
			Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, "transaction_status='OK'", null, null, null, null, null);
			count = cursor.getCount();
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return count;
	}

	// Count DATA DRAFT
	public int transactionDraftCountByWorkerUxidAndType(String workerUxid, String type){
		int count=0;
		try{
			// Counts drafts belonging to one worker and one type, such as SELL or BUY.
			Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, "transaction_status='DRAFT' AND transaction_worker_uxid=? AND transaction_type=?", new String[]{String.valueOf(workerUxid), String.valueOf(type)}, null, null, null, null);
			count = cursor.getCount();
			cursor.close();
		}catch(SQLiteException s){
			s.printStackTrace();
		}
		return count;
	}

	// DELETE DATA DRAFT
	public void transactionDraftDelete(){
		// Drafts and temps are removed in separate try blocks, so a failure deleting drafts still
		// lets the temp delete run.
		try{
			// Delete Drafts
			mSQLiteDatabase.delete("table_transaction", "transaction_status='DRAFT'", null);
		}catch(SQLiteException s){
			s.printStackTrace();
		}

		try{
			// Delete Temps
			mSQLiteDatabase.delete("table_transaction", "transaction_status='TEMP'", null);
		}catch(SQLiteException s){
			s.printStackTrace();
		}
	}

	// DELETE DATA EMPTY
	public void transactionSetEmpty(){
		try{
			// A null where clause removes every row in the table, regardless of status or type.
			mSQLiteDatabase.delete("table_transaction", null, null);
		}catch(SQLiteException s){
			s.printStackTrace();
		}
	}

}
