package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Debt;
import com.peldetor.id.staf.model.LoginDetail;
import com.peldetor.id.staf.model.Payment;
import com.peldetor.id.staf.model.Receivable;
import com.peldetor.id.staf.model.Transaction;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataSource {
    private SQLiteDatabase mSQLiteDatabase;
    LoginDetail loginDetail;


    /**
     * Payment Functions
     * */

    public void paymentSetEmpty(){
        try {
            mSQLiteDatabase.delete("table_payment", null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Debt Functions
     * */

    private Debt cursorToDebt(Cursor cursor) {
        Debt Debt = new Debt();
        Debt.setId(cursor.getString(0));
        Debt.setUxid(cursor.getString(1));
        Debt.setToken(cursor.getString(2));
        Debt.setWorkerType(cursor.getString(3));
        Debt.setWorkerUxid(cursor.getString(4));
        Debt.setWorkerRealname(cursor.getString(5));
        Debt.setContactRealname(cursor.getString(6));
        Debt.setContactPhone(cursor.getString(7));
        Debt.setContactCompany(cursor.getString(8));
        Debt.setContactEmail(cursor.getString(9));
        Debt.setContactAddress1(cursor.getString(10));
        Debt.setContactAddress2(cursor.getString(11));
        Debt.setContactAddress3(cursor.getString(12));
        Debt.setContactAddress4(cursor.getString(13));
        Debt.setContactAddress5(cursor.getString(14));
        Debt.setDetail(cursor.getString(15));
        Debt.setValue(cursor.getDouble(16));
        Debt.setTimestamp(cursor.getInt(17));
        Debt.setPaymentLimitDay(cursor.getInt(18));
        Debt.setPaymentExpiredTimestamp(cursor.getInt(19));
        Debt.setPaymentPay(cursor.getDouble(20));
        Debt.setPaymentPending(cursor.getDouble(21));
        Debt.setPaymentStatus(cursor.getString(22));
        if(Debt.getWorkerType().equals("ADMIN")){
           Debt.setWorkerRealname(loginDetail.getOtlOwner());
        }
        return Debt;
    }

    /**
     * Works as an upsert keyed on uxid: an existing row is updated in place, keeping its debt_uxid
     * and debt_id, and otherwise a new row is inserted. The row is then read back, so the caller
     * gets the stored values, including the id and the ADMIN name substitution.
     */
    public Debt debtSave(Debt Debt) {
        if (debtExistsByUxid(Debt.getUxid())) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("debt_token", Debt.getToken());
            initialValues.put("debt_worker_type", Debt.getWorkerType());
            initialValues.put("debt_worker_uxid", Debt.getWorkerUxid());
            initialValues.put("debt_worker_realname", Debt.getWorkerRealname());
            initialValues.put("debt_contact_realname", Debt.getContactRealname());
            initialValues.put("debt_contact_phone", Debt.getContactPhone());
            initialValues.put("debt_contact_company", Debt.getContactCompany());
            initialValues.put("debt_contact_email", Debt.getContactEmail());
            initialValues.put("debt_contact_address1", Debt.getContactAddress1());
            initialValues.put("debt_contact_address2", Debt.getContactAddress2());
            initialValues.put("debt_contact_address3", Debt.getContactAddress3());
            initialValues.put("debt_contact_address4", Debt.getContactAddress4());
            initialValues.put("debt_contact_address5", Debt.getContactAddress5());
            initialValues.put("debt_detail", Debt.getDetail());
            initialValues.put("debt_value", Debt.getValue());
            initialValues.put("debt_timestamp", Debt.getTimestamp());
            initialValues.put("debt_payment_limit_day", Debt.getPaymentLimitDay());
            initialValues.put("debt_payment_expired_timestamp", Debt.getPaymentExpiredTimestamp());
            initialValues.put("debt_payment_pay", Debt.getPaymentPay());
            initialValues.put("debt_payment_pending", Debt.getPaymentPending());
            initialValues.put("debt_payment_status", Debt.getPaymentStatus());
            mSQLiteDatabase.update("table_debt", initialValues, "debt_uxid=?", new String[]{Debt.getUxid()});
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("debt_uxid", Debt.getUxid());
            initialValues.put("debt_token", Debt.getToken());
            initialValues.put("debt_worker_type", Debt.getWorkerType());
            initialValues.put("debt_worker_uxid", Debt.getWorkerUxid());
            initialValues.put("debt_worker_realname", Debt.getWorkerRealname());
            initialValues.put("debt_contact_realname", Debt.getContactRealname());
            initialValues.put("debt_contact_phone", Debt.getContactPhone());
            initialValues.put("debt_contact_company", Debt.getContactCompany());
            initialValues.put("debt_contact_email", Debt.getContactEmail());
            initialValues.put("debt_contact_address1", Debt.getContactAddress1());
            initialValues.put("debt_contact_address2", Debt.getContactAddress2());
            initialValues.put("debt_contact_address3", Debt.getContactAddress3());
            initialValues.put("debt_contact_address4", Debt.getContactAddress4());
            initialValues.put("debt_contact_address5", Debt.getContactAddress5());
            initialValues.put("debt_detail", Debt.getDetail());
            initialValues.put("debt_value", Debt.getValue());
            initialValues.put("debt_timestamp", Debt.getTimestamp());
            initialValues.put("debt_payment_limit_day", Debt.getPaymentLimitDay());
            initialValues.put("debt_payment_expired_timestamp", Debt.getPaymentExpiredTimestamp());
            initialValues.put("debt_payment_pay", Debt.getPaymentPay());
            initialValues.put("debt_payment_pending", Debt.getPaymentPending());
            initialValues.put("debt_payment_status", Debt.getPaymentStatus());
            mSQLiteDatabase.insert("table_debt", null, initialValues);
        }
        return debtInfoByUxid(Debt.getUxid());
    }

    /**
     * Updates every debt recorded for this worker uxid, not just one row.
     */
    private void debtUpdateWorkerRealname(String workerUxid, String workerRealname) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("debt_worker_realname", workerRealname);
            mSQLiteDatabase.update("table_debt", initialValues, "debt_worker_uxid=?", new String[]{workerUxid});
    }

    /**
     * The LIMIT 1 means only whether a row exists matters, not how many rows share this uxid.
     */
    public boolean debtExistsByUxid(String uxid) {
        boolean valueToBeReturned = false;
        String nsmanageObjectName = "SELECT * FROM " + "table_debt" + " WHERE " + "debt_uxid" + "=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(nsmanageObjectName, new String[]{uxid});
        if (cursor.getCount() > 0)
            valueToBeReturned = true;
        else
            valueToBeReturned = false;
        cursor.close();
        return valueToBeReturned;
    }

    /**
     * Never returns null. When no row matches, the caller gets a Debt built by its constructor, so
     * callers must check a field such as the uxid to tell whether the debt was found.
     */
    public Debt debtInfoByUxid(String uxid) {
        Debt Debt = new Debt();
        String query = "SELECT * FROM " + "table_debt" + " WHERE " + "debt_uxid" + "=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{uxid});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Debt = cursorToDebt(cursor);
        }
        cursor.close();
        return Debt;
    }

    /**
     * The child payments are listed before their rows are deleted, because their uxids are needed
     * afterwards to remove the cashflow entries tied to each payment. Cashflow rows that point
     * straight at the debt are removed last.
     */
    public void debtDeleteByUxid(String uxid) {
        mSQLiteDatabase.delete("table_debt", "debt_uxid=?", new String[]{uxid});
        LinkedList<Payment> paymentList = paymentListAllByParentUxid(uxid);
        mSQLiteDatabase.delete("table_payment", "payment_parent_uxid=?", new String[]{uxid});
        for (int i = 0; i < paymentList.size(); i++) {
            cashflowDeleteByPaymentUxid(paymentList.get(i).getUxid());
        }
        cashflowDeleteByReferenceUxid(uxid);

    }

    /**
     * startId is a row offset, not a debt_id. The LIMIT clause "offset,30" returns a page of 30
     * rows, newest id first. For example, startId 30 gives the 31st to 60th newest rows.
     */
    public LinkedList<Debt> debtListPart(int startId) {
        LinkedList<Debt> list = new LinkedList<Debt>();
        try {
            // the get all cursor.
            Cursor cursor = mSQLiteDatabase.query("table_debt", debtColumns, null, null, null, null, "debt_id DESC", String.valueOf(startId) + ",30");
            // add them to the alist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        Debt Debt = cursorToDebt(cursor);
                        list.add(Debt);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The keyword is bound as a parameter and wrapped in % so it matches anywhere in the contact
     * name or the detail. Any % or _ inside the keyword still act as LIKE wildcards, and an empty
     * keyword matches every row whose name or detail is not null. Paging works as in debtListPart.
     */
    public LinkedList<Debt> debtSearchPart(String keyword, int startId) {
        LinkedList<Debt> list = new LinkedList<Debt>();
        try {
            // the get all cursor.
            Cursor cursor = mSQLiteDatabase.query("table_debt", debtColumns, "(debt_contact_realname LIKE ? OR debt_detail LIKE ?)", new String[]{"%" + keyword + "%", "%" + keyword + "%"}, null, null, "debt_id DESC", String.valueOf(startId) + ",30");
            // add them to the alist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        Debt Debt = cursorToDebt(cursor);
                        list.add(Debt);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * At most one row comes back, because the WHERE keeps only 'UNPAID' rows and the GROUP BY is
     * on that same column. The three SUM columns hold the totals for all unpaid debts. Every other
     * column takes its value from one of the grouped rows, and SQLite does not say which, so only
     * value, payment_pay and payment_pending are meaningful. The column order matches
     * cursorToDebt's indexes so the row can be mapped by it. When there are no unpaid debts, the
     * Debt built by its constructor is returned.
     */
    public Debt debtTotal() {
        Debt Debt = new Debt();
        try {
            // the get all cursor.
            Cursor cursor = mSQLiteDatabase.rawQuery("SELECT debt_id,debt_uxid,debt_token,debt_worker_type,debt_worker_uxid,debt_worker_realname,debt_contact_realname,debt_contact_phone,debt_contact_company,debt_contact_email,debt_contact_address1,debt_contact_address2,debt_contact_address3,debt_contact_address4,debt_contact_address5,debt_detail,SUM(debt_value) AS debt_value,debt_timestamp,debt_payment_limit_day,debt_payment_expired_timestamp,SUM(debt_payment_pay) AS debt_payment_pay,SUM(debt_payment_pending) AS debt_payment_pending,debt_payment_status FROM table_debt WHERE debt_payment_status='UNPAID' GROUP BY debt_payment_status ORDER BY debt_id DESC", null);
            // add them to the alist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        Debt = cursorToDebt(cursor);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return Debt;
    }

    /**
     * Deletes all debts, but not their payments or cashflow rows. Failures are only logged.
     */
    public void debtSetEmpty(){
        try {
            mSQLiteDatabase.delete("table_debt", null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receivable Functions
     * */

    private Receivable cursorToReceivable(Cursor cursor) {
        Receivable receivable = new Receivable();
        receivable.setId(cursor.getString(0));
        receivable.setUxid(cursor.getString(1));
        receivable.setToken(cursor.getString(2));
        receivable.setWorkerType(cursor.getString(3));
        receivable.setWorkerUxid(cursor.getString(4));
        receivable.setWorkerRealname(cursor.getString(5));
        receivable.setContactRealname(cursor.getString(6));
        receivable.setContactPhone(cursor.getString(7));
        receivable.setContactCompany(cursor.getString(8));
        receivable.setContactEmail(cursor.getString(9));
        receivable.setContactAddress1(cursor.getString(10));
        receivable.setContactAddress2(cursor.getString(11));
        receivable.setContactAddress3(cursor.getString(12));
        receivable.setContactAddress4(cursor.getString(13));
        receivable.setContactAddress5(cursor.getString(14));
        receivable.setDetail(cursor.getString(15));
        receivable.setValue(cursor.getDouble(16));
        receivable.setTimestamp(cursor.getInt(17));
        receivable.setPaymentLimitDay(cursor.getInt(18));
        receivable.setPaymentExpiredTimestamp(cursor.getInt(19));
        receivable.setPaymentPay(cursor.getDouble(20));
        receivable.setPaymentPending(cursor.getDouble(21));
        receivable.setPaymentStatus(cursor.getString(22));
        if(receivable.getWorkerType().equals("ADMIN")){
            receivable.setWorkerRealname(loginDetail.getOtlOwner());
        }
        return receivable;
    }

    /**
     * Works as an upsert keyed on uxid, with the same update-or-insert logic as debtSave. The
     * stored row is read back and returned.
     */
    public Receivable receivableSave(Receivable receivable) {
        if (receivableExistsByUxid(receivable.getUxid())) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("receivable_token", receivable.getToken());
            initialValues.put("receivable_worker_type", receivable.getWorkerType());
            initialValues.put("receivable_worker_uxid", receivable.getWorkerUxid());
            initialValues.put("receivable_worker_realname", receivable.getWorkerRealname());
            initialValues.put("receivable_contact_realname", receivable.getContactRealname());
            initialValues.put("receivable_contact_phone", receivable.getContactPhone());
            initialValues.put("receivable_contact_company", receivable.getContactCompany());
            initialValues.put("receivable_contact_email", receivable.getContactEmail());
            initialValues.put("receivable_contact_address1", receivable.getContactAddress1());
            initialValues.put("receivable_contact_address2", receivable.getContactAddress2());
            initialValues.put("receivable_contact_address3", receivable.getContactAddress3());
            initialValues.put("receivable_contact_address4", receivable.getContactAddress4());
            initialValues.put("receivable_contact_address5", receivable.getContactAddress5());
            initialValues.put("receivable_detail", receivable.getDetail());
            initialValues.put("receivable_value", receivable.getValue());
            initialValues.put("receivable_timestamp", receivable.getTimestamp());
            initialValues.put("receivable_payment_limit_day", receivable.getPaymentLimitDay());
            initialValues.put("receivable_payment_expired_timestamp", receivable.getPaymentExpiredTimestamp());
            initialValues.put("receivable_payment_pay", receivable.getPaymentPay());
            initialValues.put("receivable_payment_pending", receivable.getPaymentPending());
            initialValues.put("receivable_payment_status", receivable.getPaymentStatus());
            mSQLiteDatabase.update("table_receivable", initialValues, "receivable_uxid=?", new String[]{receivable.getUxid()});
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("receivable_uxid", receivable.getUxid());
            initialValues.put("receivable_token", receivable.getToken());
            initialValues.put("receivable_worker_type", receivable.getWorkerType());
            initialValues.put("receivable_worker_uxid", receivable.getWorkerUxid());
            initialValues.put("receivable_worker_realname", receivable.getWorkerRealname());
            initialValues.put("receivable_contact_realname", receivable.getContactRealname());
            initialValues.put("receivable_contact_phone", receivable.getContactPhone());
            initialValues.put("receivable_contact_company", receivable.getContactCompany());
            initialValues.put("receivable_contact_email", receivable.getContactEmail());
            initialValues.put("receivable_contact_address1", receivable.getContactAddress1());
            initialValues.put("receivable_contact_address2", receivable.getContactAddress2());
            initialValues.put("receivable_contact_address3", receivable.getContactAddress3());
            initialValues.put("receivable_contact_address4", receivable.getContactAddress4());
            initialValues.put("receivable_contact_address5", receivable.getContactAddress5());
            initialValues.put("receivable_detail", receivable.getDetail());
            initialValues.put("receivable_value", receivable.getValue());
            initialValues.put("receivable_timestamp", receivable.getTimestamp());
            initialValues.put("receivable_payment_limit_day", receivable.getPaymentLimitDay());
            initialValues.put("receivable_payment_expired_timestamp", receivable.getPaymentExpiredTimestamp());
            initialValues.put("receivable_payment_pay", receivable.getPaymentPay());
            initialValues.put("receivable_payment_pending", receivable.getPaymentPending());
            initialValues.put("receivable_payment_status", receivable.getPaymentStatus());
            mSQLiteDatabase.insert("table_receivable", null, initialValues);
        }
        return receivableInfoByUxid(receivable.getUxid());
    }

    /**
     * Updates every receivable recorded for this worker uxid.
     */
    private void receivableUpdateWorkerRealname(String workerUxid, String workerRealname) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("receivable_worker_realname", workerRealname);
        mSQLiteDatabase.update("table_receivable", initialValues, "receivable_worker_uxid=?", new String[]{workerUxid});
    }

    public boolean receivableExistsByUxid(String uxid) {
        boolean valueToBeReturned = false;
        String nsmanageObjectName = "SELECT * FROM " + "table_receivable" + " WHERE " + "receivable_uxid" + "=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(nsmanageObjectName, new String[]{uxid});
        if (cursor.getCount() > 0)
            valueToBeReturned = true;
        else
            valueToBeReturned = false;
        cursor.close();
        return valueToBeReturned;
    }

    /**
     * Never returns null. When nothing matches, a Receivable built by its constructor is returned.
     */
    public Receivable receivableInfoByUxid(String uxid) {
        Receivable receivable = new Receivable();
        String query = "SELECT * FROM " + "table_receivable" + " WHERE " + "receivable_uxid" + "=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{uxid});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            receivable = cursorToReceivable(cursor);
        }
        cursor.close();
        return receivable;
    }

    /**
     * The payments are read before they are deleted so that their uxids can still be used to
     * remove the related cashflow entries. Cashflow rows that reference the receivable itself are
     * removed last.
     */
    public void receivableDeleteByUxid(String uxid) {
        mSQLiteDatabase.delete("table_receivable", "receivable_uxid=?", new String[]{uxid});
        LinkedList<Payment> paymentList = paymentListAllByParentUxid(uxid);
        mSQLiteDatabase.delete("table_payment", "payment_parent_uxid=?", new String[]{uxid});
        for (int i = 0; i < paymentList.size(); i++) {
            cashflowDeleteByPaymentUxid(paymentList.get(i).getUxid());
        }
        cashflowDeleteByReferenceUxid(uxid);

    }

    /**
     * startId is a row offset into the newest-first order, not a receivable_id. Each call returns
     * at most 30 rows, so startId 60 gives the third page.
     */
    public LinkedList<Receivable> receivableListPart(int startId) {
        LinkedList<Receivable> list = new LinkedList<Receivable>();
        try {
            // the get all cursor.
            Cursor cursor = mSQLiteDatabase.query("table_receivable", receivableColumns, null, null, null, null, "receivable_id DESC", String.valueOf(startId) + ",30");
            // add them to the alist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        Receivable Receivable = cursorToReceivable(cursor);
                        list.add(Receivable);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Keyword matching and paging work as in debtSearchPart: a contains-match on the contact name
     * or the detail, with an offset-based page of 30 rows.
     */
    public LinkedList<Receivable> receivableSearchPart(String keyword, int startId) {
        LinkedList<Receivable> list = new LinkedList<Receivable>();
        try {
            // the get all cursor.
            Cursor cursor = mSQLiteDatabase.query("table_receivable", receivableColumns, "(receivable_contact_realname LIKE ? OR receivable_detail LIKE ?)", new String[]{"%" + keyword + "%", "%" + keyword + "%"}, null, null, "receivable_id DESC", String.valueOf(startId) + ",30");
            // add them to the alist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        Receivable Receivable = cursorToReceivable(cursor);
                        list.add(Receivable);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * At most one row comes back, because the WHERE keeps only 'UNPAID' rows and the GROUP BY is
     * on that same column. The three SUM columns hold the unpaid totals, and the other columns
     * come from an arbitrary grouped row. The column order must keep matching cursorToReceivable's
     * indexes. With no unpaid receivables, the Receivable built by its constructor is returned.
     */
    public Receivable receivableTotal() {
        Receivable Receivable = new Receivable();
        try {
            // the get all cursor.
            Cursor cursor = mSQLiteDatabase.rawQuery("SELECT receivable_id,receivable_uxid,receivable_token,receivable_worker_type,receivable_worker_uxid,receivable_worker_realname,receivable_contact_realname,receivable_contact_phone,receivable_contact_company,receivable_contact_email,receivable_contact_address1,receivable_contact_address2,receivable_contact_address3,receivable_contact_address4,receivable_contact_address5,receivable_detail,SUM(receivable_value) AS receivable_value,receivable_timestamp,receivable_payment_limit_day,receivable_payment_expired_timestamp,SUM(receivable_payment_pay) AS receivable_payment_pay,SUM(receivable_payment_pending) AS receivable_payment_pending,receivable_payment_status FROM table_receivable WHERE receivable_payment_status='UNPAID' GROUP BY receivable_payment_status ORDER BY receivable_id DESC", null);
            // add them to the alist.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        Receivable = cursorToReceivable(cursor);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return Receivable;
    }

    /**
     * Deletes all receivables, but not their payments or cashflow rows. Failures are only logged.
     */
    public void receivableSetEmpty(){
        try {
            mSQLiteDatabase.delete("table_receivable", null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

/**
 * Removes only the transactions and cart rows whose status is 'OK'. Rows with any other status
 * stay in place.
 */
public void deleteByOK(){
        mSQLiteDatabase.delete("table_transaction", "transaction_status='OK'", null);
        mSQLiteDatabase.delete("table_cart", "cart_status='OK'", null);
    }

/**
 * Returns an empty string when the transaction total is zero or less, or when no such transaction
 * exists, so callers should treat "" as nothing to send. The transaction and the cart list are put
 * in as JSON text strings, not as nested objects, so the receiver has to parse them a second time.
 * For example, the output looks like {"transaction":"{...}","cart_list":"[...]"}.
 */
public String getTransactionPostData(String transactionUxid){
        Transaction transaction = transactionInfoByUxid(transactionUxid);
        String valueToBeReturned = "";

        LinkedList<Cart> cartList = cartListAllAndPackByTransactionUxid(transactionUxid);
        if (transaction.getTotal() > 0) {
            String transDataString = transaction.getString();
            JSONArray cartListJson = new JSONArray();
            JSONObject rootJson = new JSONObject();
            for (int j = 0; j < cartList.size(); j++) {
                Cart cartTemp = cartList.get(j);
                JSONObject cartJson = cartTemp.toJSON();
                cartListJson.put(cartJson);
            }
            String cartListString = cartListJson.toString();
            try {
                rootJson.put("transaction", transDataString);
                rootJson.put("cart_list", cartListString);
            } catch (JSONException e) {
            }
            valueToBeReturned = rootJson.toString();
        }

        return valueToBeReturned;
    }

/**
 * Picks only the oldest matching transaction (lowest transaction_id) for this worker whose status
 * is 'OK' and whose step is not '1', so each call yields at most one payload. Returns "" when none
 * match.
 */
public String getTransactionOffline(String workerUxid){
        Transaction transaction = new Transaction();
        String valueToBeReturned = "";

        String query = "SELECT * FROM " + "table_transaction" + " WHERE " + "transaction_worker_uxid" + "=? AND transaction" +"_status" + "='OK' AND transaction_step<>'1' ORDER BY transaction_id ASC LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{workerUxid});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            transaction = cursorToTransaction(cursor);
            valueToBeReturned = getTransactionPostData(transaction.getUxid());
        }
        cursor.close();
        return valueToBeReturned;
    }
}
