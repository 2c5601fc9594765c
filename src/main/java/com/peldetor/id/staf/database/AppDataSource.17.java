package com.peldetor.id.staf.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.peldetor.id.staf.model.Cashflow;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class AppDataSource {

    //Database fields
    private SQLiteDatabase mSQLiteDatabase;

    /**
     * Never returns null. When no row has this uxid, the caller gets a freshly constructed
     * Cashflow, so check its fields rather than comparing with null.
     */
    public Cashflow cashflowInfoByUxid(String uxid) {
        Cashflow cashflow = new Cashflow();
        String query =
                "SELECT * FROM table_cashflow" +
                " WHERE cashflow_uxid=?" +
                " LIMIT 1";
        // String.valueOf on a null String yields the text "null", so a null uxid is looked up as
        // that literal value rather than matching nothing.
        Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(uxid)});
        // LIMIT 1 means at most one row, so only the first match is mapped.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            cashflow = cursorToCashflow(cursor);
        }
        // Make sure to close the cursor
        cursor.close();
        return cashflow;
    }

    /**
     * Removes every row with this uxid, not just one.
     */
    public void cashflowDeleteByUxid(String uxid) {
        mSQLiteDatabase.delete("table_cashflow", "cashflow_uxid=?", new String[]{String.valueOf(uxid)});
    }

    /**
     * Removes all rows sharing this reference uxid, so several entries can go in one call.
     */
    public void cashflowDeleteByReferenceUxid(String referenceUxid) {
        mSQLiteDatabase.delete("table_cashflow", "cashflow_reference_uxid=?", new String[]{String.valueOf(referenceUxid)});
    }

    /**
     * Removes all rows tied to this payment uxid.
     */
    public void cashflowDeleteByPaymentUxid(String paymentUxid) {
        mSQLiteDatabase.delete("table_cashflow", "cashflow_payment_uxid=?", new String[]{String.valueOf(paymentUxid)});
    }

    /**
     * Removes every entry of the named cashbox. The name must match exactly, since "=" is used
     * rather than LIKE.
     */
    public void cashflowDeleteByCashboxName(String cashboxName) {
        mSQLiteDatabase.delete("table_cashflow", "cashflow_cashbox_name=?", new String[]{String.valueOf(cashboxName)});
    }

    /**
     * Returns one block of up to 30 rows, newest cashflow_id first. The list is empty when the
     * table is empty or the query fails.
     */
    public LinkedList<Cashflow> cashflowListPart(int page) {
        LinkedList<Cashflow> list = new LinkedList<>();
        try {
            // SQLite reads "LIMIT a,b" as offset a and count b, so page is a row offset, not a
            // page index. For example, page=60 skips 60 rows and returns rows 61 to 90. Callers
            // advance it by 30 per block.
            Cursor cursor = mSQLiteDatabase.query("table_cashflow",cashflowColumns, null, null, null, null, "cashflow_id DESC", String.valueOf(page) + "," + "30");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToCashflow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same paging as cashflowListPart, but only rows whose reference uxid or detail contains
     * input.
     */
    public LinkedList<Cashflow> cashflowSearchPart(String input, int page) {
        LinkedList<Cashflow>list = new LinkedList<>();
        try {
            // Input is wrapped in % on both sides for a substring match. Any % or _ typed by the
            // user also act as LIKE wildcards. An empty input gives "%%", which matches every
            // non-null value.
            String pattern = "%" + input + "%";
            // The same pattern is bound twice, once for each LIKE placeholder, so the array order
            // must follow the placeholders.
            Cursor cursor = mSQLiteDatabase.query("table_cashflow",cashflowColumns,"cashflow_reference_uxid LIKE ? OR cashflow_detail LIKE ?", new String[]{pattern, pattern}, null, null, "cashflow_id DESC", String.valueOf(page) + "," + "30");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToCashflow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Paged list of a single cashbox, newest first, 30 rows per block, with page used as the row
     * offset.
     */
    public LinkedList<Cashflow> cashflowListPartByCashboxName(String cashboxName, int page) {
        LinkedList<Cashflow>list = new LinkedList<>();
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cashflow",cashflowColumns, "cashflow_cashbox_name=?", new String[]{String.valueOf(cashboxName)}, null, null, "cashflow_id DESC", String.valueOf(page) + "," + "30");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToCashflow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Combines the cashbox filter with the text search. The parentheses keep the OR inside the
     * cashbox condition, so without them rows from other cashboxes would match on text alone.
     */
    public LinkedList<Cashflow> cashflowSearchPartByCashboxName(String cashboxName, String input, int page) {
        LinkedList<Cashflow>list = new LinkedList<>();
        try {
            String pattern = "%" + input + "%";
            Cursor cursor = mSQLiteDatabase.query("table_cashflow",cashflowColumns,
                    "cashflow_cashbox_name=? AND (cashflow_reference_uxid LIKE ? OR cashflow_detail LIKE ?)",
                    new String[]{String.valueOf(cashboxName), pattern, pattern}, null, null, "cashflow_id DESC", String.valueOf(page) + "," + "30");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToCashflow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unpaged: every row of the cashbox for the month and year, oldest id first. Month and year
     * are compared as bound text, so they must be written exactly as stored.
     */
    public LinkedList<Cashflow> cashflowListAllByCashboxNameMonthYear(String cashboxName, String month, String year) {
        LinkedList<Cashflow>list = new LinkedList<>();
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cashflow", cashflowColumns,
                    "cashflow_cashbox_name=? AND cashflow_month=? AND cashflow_year=?",
                    new String[]{String.valueOf(cashboxName), String.valueOf(month), String.valueOf(year)}, null, null, "cashflow_id ASC", null
            );
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToCashflow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Like the cashbox variant, but across all cashboxes for the given month and year, in
     * ascending id order.
     */
    public LinkedList<Cashflow> cashflowListAllByMonthYear(String month, String year) {
        LinkedList<Cashflow>list = new LinkedList<>();
        try {
            Cursor cursor = mSQLiteDatabase.query("table_cashflow", cashflowColumns,
                    "cashflow_month=? AND cashflow_year=?",
                    new String[]{String.valueOf(month), String.valueOf(year)}, null, null, "cashflow_id ASC", null
            );
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToCashflow(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Balance is the sum of IN values minus the sum of OUT values for the cashbox. For example, IN
     * totalling 500 and OUT totalling 120 gives 380.
     */
    public double cashflowBalanceCashboxName(String cashboxName) {
        double inCashflow = 0.0f;
        double outCashflow = 0.0f;
        // An aggregate without GROUP BY always yields exactly one row, even when nothing matches.
        // In that case SUM is NULL rather than absent.
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT SUM(cashflow_value) FROM table_cashflow WHERE cashflow_cashbox_name=? AND cashflow_flow='IN'", new String[]{String.valueOf(cashboxName)});
        if (cursor.moveToFirst()){
            inCashflow = StringFunc.diTambah(0.0,cursor.getDouble(0));
        }
        // The OUT sum reuses the same cursor variable, so the IN cursor is no longer referenced
        // after this line.
        cursor = mSQLiteDatabase.rawQuery("SELECT SUM(cashflow_value) FROM table_cashflow WHERE cashflow_cashbox_name=? AND cashflow_flow='OUT'", new String[]{String.valueOf(cashboxName)});
        if (cursor.moveToFirst()) outCashflow = StringFunc.diTambah(0.0,cursor.getDouble(0));
        // The result is negative when OUT exceeds IN.
        return StringFunc.diKurangi(inCashflow,outCashflow);
    }

    /**
     * Same IN minus OUT balance, narrowed to one month and year. The same three-element args array
     * fits both queries because their placeholders appear in the same order.
     */
    public double cashflowBalanceCashboxNameMonthYear(String cashboxName, String month, String year) {
        double inCashflow = 0.0f;
        double outCashflow = 0.0f;
        String[] args = new String[]{String.valueOf(cashboxName), String.valueOf(month), String.valueOf(year)};
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT SUM(cashflow_value) FROM table_cashflow WHERE cashflow_cashbox_name=? AND cashflow_flow='IN' AND cashflow_month=? AND cashflow_year=?", args);
        if (cursor.moveToFirst()){
            inCashflow = StringFunc.diTambah(0.0,cursor.getDouble(0));
        }
        cursor = mSQLiteDatabase.rawQuery("SELECT SUM(cashflow_value) FROM table_cashflow WHERE cashflow_cashbox_name=? AND cashflow_flow='OUT' AND cashflow_month=? AND cashflow_year=?", args);
        if (cursor.moveToFirst()) outCashflow = StringFunc.diTambah(0.0,cursor.getDouble(0));
        return StringFunc.diKurangi(inCashflow,outCashflow);
    }

    /**
     * Builds one Cashflow holding grand totals over the whole table. Only cashflow_in,
     * cashflow_out and cashflow_value are aggregates.
     */
    public Cashflow cashflowTotalByAll(){
        Cashflow cashflow = new Cashflow();
        // Without rows, the aggregate query would still return one row full of NULLs. This check
        // returns a blank Cashflow instead.
        if (cashflowCount() > 0) {
            try {
                // The non-aggregated columns come from an arbitrary row chosen by SQLite, so id,
                // uxid, date and the like in the result carry no meaning. cashflow_value is
                // signed: OUT counts negative. For example, IN 100 plus OUT 40 gives 60.
                String query = "SELECT " +
                        "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                        "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                        "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                        "SUM(cashflow_in) AS cashflow_in," +
                        "SUM(cashflow_out) AS cashflow_out," +
                        "SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value," +
                        "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                        " FROM table_cashflow";
                Cursor cursor = mSQLiteDatabase.rawQuery(query,null);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        // No GROUP BY here, so there is only one row and the loop runs once.
                        cashflow = cursorToCashflow(cursor);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (SQLiteException e){
                e.printStackTrace();
            }
        }
        return cashflow;
    }

    /**
     * Totals for a single cashbox, with the same signed cashflow_value as cashflowTotalByAll.
     * cashflowCount checks the whole table, so a name with no rows still returns a blank Cashflow,
     * because GROUP BY returns no row for an empty group.
     */
    public Cashflow cashflowTotalByCashbox(String cashboxName){
        Cashflow cashflow = new Cashflow();
        if (cashflowCount() > 0) {
            try {
                String query = "SELECT " +
                        "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                        "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                        "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                        "SUM(cashflow_in) AS cashflow_in," +
                        "SUM(cashflow_out) AS cashflow_out," +
                        "SUM(CASE WHEN cashflow_flow ='OUT' THEN cashflow_value*(-1) ELSE cashflow_value END) AS cashflow_value," +
                        "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                        " FROM table_cashflow" +
                        " WHERE cashflow_cashbox_name=?" +
                        " GROUP BY cashflow_cashbox_name" +
                        " ORDER BY cashflow_value ASC";
                Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(cashboxName)});
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        cashflow = cursorToCashflow(cursor);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (SQLiteException e){
                e.printStackTrace();
            }
        }
        return cashflow;
    }

    /**
     * Total FINANCE_INCOME for one day, read from the summed cashflow_in. Returns 0 when no row
     * matches or the query fails.
     */
    public double incomeDayMonthYear(String day, String month, String year){
        double totalIncome = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_INCOME'" +
                    " AND cashflow_flow='IN'" +
                    " AND cashflow_day=?" +
                    " AND cashflow_month=?" +
                    " AND cashflow_year=?" +
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalIncome = cursorToCashflow(cursor).getIn();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalIncome;
    }

    /**
     * Monthly FINANCE_INCOME total, built the same way as the daily one but without the day
     * filter.
     */
    public double incomeMonthYear(String month, String year){
        double totalIncome = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_INCOME'" +
                    " AND cashflow_flow='IN'" +
                    " AND cashflow_month=?" +
                    " AND cashflow_year=?" +
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalIncome = cursorToCashflow(cursor).getIn();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalIncome;
    }

    /**
     * Income with a timestamp strictly between start and end. Both bounds are exclusive, so rows
     * exactly at start or end are left out.
     */
    public double incomePeriod(int start, int end){
        double totalIncome = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_INCOME'" +
                    " AND cashflow_flow='IN'" +
                    " AND cashflow_timestamp>'"+ start +"'"+
                    " AND cashflow_timestamp<'"+ end +"'"+
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query,null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalIncome = cursorToCashflow(cursor).getIn();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalIncome;
    }

    /**
     * Yearly FINANCE_INCOME total from summed cashflow_in, or 0 when there are no rows.
     */
    public double incomeYear(String year){
        double totalIncome = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_INCOME'" +
                    " AND cashflow_flow='IN'" +
                    " AND cashflow_year=?" +
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalIncome = cursorToCashflow(cursor).getIn();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalIncome;
    }

    /**
     * Daily FINANCE_EXPENSE total taken from the summed cashflow_out. It is returned as a positive
     * amount, not negated.
     */
    public double expenseDayMonthYear(String day, String month, String year){
        double totalExpense = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_EXPENSE'" +
                    " AND cashflow_flow='OUT'" +
                    " AND cashflow_day=?" +
                    " AND cashflow_month=?" +
                    " AND cashflow_year=?" +
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalExpense = cursorToCashflow(cursor).getOut();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalExpense;
    }

    /**
     * Monthly FINANCE_EXPENSE total from summed cashflow_out, or 0 when there are no rows.
     */
    public double expenseMonthYear(String month, String year){
        double totalExpense = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_EXPENSE'" +
                    " AND cashflow_flow='OUT'" +
                    " AND cashflow_month=?" +
                    " AND cashflow_year=?" +
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(month), String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalExpense = cursorToCashflow(cursor).getOut();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalExpense;
    }

    /**
     * Expense with a timestamp strictly between start and end. Both bounds are exclusive, the same
     * as incomePeriod.
     */
    public double expensePeriod(int start, int end){
        double totalExpense = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_EXPENSE'" +
                    " AND cashflow_flow='OUT'" +
                    " AND cashflow_timestamp>'"+ start +"'"+
                    " AND cashflow_timestamp<'"+ end +"'"+
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query,null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalExpense = cursorToCashflow(cursor).getOut();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalExpense;
    }

    /**
     * Yearly FINANCE_EXPENSE total from summed cashflow_out, or 0 when nothing matches or the
     * query fails.
     */
    public double expenseYear(String year){
        double totalExpense = 0.0f;
        try {
            String query = "SELECT " +
                    "cashflow_id,cashflow_uxid,cashflow_token,cashflow_category_name,cashflow_cashbox_name," +
                    "cashflow_type,cashflow_flow,cashflow_worker_type,cashflow_worker_uxid,cashflow_worker_realname," +
                    "cashflow_reference_uxid,cashflow_payment_uxid,cashflow_detail," +
                    "SUM(cashflow_in) AS cashflow_in," +
                    "SUM(cashflow_out) AS cashflow_out," +
                    "SUM(cashflow_value) AS cashflow_value," +
                    "cashflow_hour,cashflow_day,cashflow_month,cashflow_year,cashflow_latitude,cashflow_longitude,cashflow_timestamp" +
                    " FROM table_cashflow" +
                    " WHERE cashflow_type='FINANCE_EXPENSE'" +
                    " AND cashflow_flow='OUT'" +
                    " AND cashflow_year=?" +
                    " GROUP BY cashflow_type" +
                    " ORDER BY cashflow_value ASC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(year)});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalExpense = cursorToCashflow(cursor).getOut();
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return totalExpense;
    }

}
