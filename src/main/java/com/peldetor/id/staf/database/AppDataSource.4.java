package com.peldetor.id.staf.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.peldetor.id.staf.model.Cart;
import com.peldetor.id.staf.model.Customer;
import com.peldetor.id.staf.model.Payment;
import com.peldetor.id.staf.model.Supplier;
import com.peldetor.id.staf.model.Transaction;

import java.util.LinkedList;

public class AppDataSource
{
    private SQLiteDatabase mSQLiteDatabase;
    Context mContext;

    /**
     * Copies the customer's current details into every transaction row that carries this
     * customer's uxid, so that stored transactions show the updated name, contact and address.
     * Rows for other customers are left unchanged. If no row matches, nothing happens.
     */
    public void transactionUpdateByCustomer(Customer customer)
    {
        ContentValues values = new ContentValues();
        values.put("transaction_customer_realname", customer.getRealname());
        values.put("transaction_customer_code", customer.getCode());
        values.put("transaction_customer_phone", customer.getPhone());
        values.put("transaction_customer_company", customer.getCompany());
        values.put("transaction_customer_email", customer.getEmail());
        values.put("transaction_customer_address1", customer.getAddress1());
        values.put("transaction_customer_address2", customer.getAddress2());
        values.put("transaction_customer_address3", customer.getAddress3());
        values.put("transaction_customer_address4", customer.getAddress4());
        values.put("transaction_customer_address5", customer.getAddress5());
        mSQLiteDatabase.update("table_transaction", values, "transaction_customer_uxid=?", new String[] { String.valueOf(customer.getUxid()) });
    }

    /**
     * This is the supplier counterpart of transactionUpdateByCustomer. It rewrites the supplier
     * details stored in every transaction row with this supplier's uxid.
     */
    public void transactionUpdateBySupplier(Supplier supplier)
    {
        ContentValues values = new ContentValues();
        values.put("transaction_supplier_realname", supplier.getRealname());
        values.put("transaction_supplier_code", supplier.getCode());
        values.put("transaction_supplier_phone", supplier.getPhone());
        values.put("transaction_supplier_company", supplier.getCompany());
        values.put("transaction_supplier_email", supplier.getEmail());
        values.put("transaction_supplier_address1", supplier.getAddress1());
        values.put("transaction_supplier_address2", supplier.getAddress2());
        values.put("transaction_supplier_address3", supplier.getAddress3());
        values.put("transaction_supplier_address4", supplier.getAddress4());
        values.put("transaction_supplier_address5", supplier.getAddress5());
        mSQLiteDatabase.update("table_transaction", values, "transaction_supplier_uxid=?", new String[] { String.valueOf(supplier.getUxid()) });
    }

    // Transaction Exists
    public boolean transactionExistsByUxid(String uxid)
    {
        // With LIMIT 1 the count is always 0 or 1, so the check stops after the first match.
        String sql = "SELECT * FROM table_transaction WHERE transaction_uxid=? LIMIT 1";
        // Passing a null uxid to String.valueOf gives the text "null", so a null argument matches
        // only a row whose uxid is that literal text.
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(uxid) });
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    // Get Transaction
    public Transaction transactionInfoByUxid(String uxid)
    {
        Transaction transaction = new Transaction();
        String sql = "SELECT * FROM table_transaction WHERE transaction_uxid=? LIMIT 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(uxid) });

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            transaction = cursorToTransaction(cursor);
        }

        cursor.close();
        return transaction;
    }

    // Delete Transaction
    public void transactionDeleteByUxid(String uxid)
    {
        // The transaction row is deleted first, but its carts and payments are still looked up by
        // the same uxid afterwards, so the later steps do not depend on the parent row still
        // existing.
        String where = "transaction_uxid=?";
        mSQLiteDatabase.delete("table_transaction", where, new String[] { String.valueOf(uxid) });

        // The carts are read before they are deleted. This list is the only record left of which
        // stock movements must be reversed.
        LinkedList<Cart> carts = cartListAllAndPackByTransactionUxid(uxid);
        cartDeleteByTransactionUxid(uxid);

        for (int i=0; i<carts.size(); i++)
        {
            Cart cart = carts.get(i);

            // Only carts with status "OK" are reversed. Other carts are assumed never to have
            // changed stock.
            if (cart.getStatus().equals("OK"))
            {
                // A separate MasterDataSource is opened and closed for each cart, using mContext.
                // The whole delete therefore needs mContext to be set, not just the database
                // handle.
                MasterDataSource masterDataSource = new MasterDataSource(mContext);
                masterDataSource.open();

                // The stock is reversed by passing the opposite flow. An "IN" cart is undone as
                // "OUT" and an "OUT" cart as "IN". A flow other than these two leaves stock
                // untouched.
                if (cart.getFlow().equals("IN")) { masterDataSource.productUpdateStockDelete(cart.getProductUxid(), cart.getAmount(), "OUT"); }
                if (cart.getFlow().equals("OUT")) { masterDataSource.productUpdateStockDelete(cart.getProductUxid(), cart.getAmount(), "IN"); }

                masterDataSource.close();
            }
        }

        // The payments are read before they are deleted, because their uxids are needed to remove
        // the cashflow rows linked to each payment.
        LinkedList<Payment> payments = paymentListAllByParentUxid(uxid);
        paymentDeleteByParentUxid(uxid);
        // Two kinds of cashflow rows are removed. This call removes those that reference the
        // transaction itself. The loop below removes those tied to each of its payments.
        cashflowDeleteByReferenceUxid(uxid);

        for (int i=0; i<payments.size(); i++) { Payment payment = payments.get(i); cashflowDeleteByPaymentUxid(payment.getUxid()); }
    }

    // Get Transaction(s)
    public LinkedList<Transaction> transactionDraftListPart(String worker_uxid, String type, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_worker_uxid=? AND transaction_type=? AND transaction_status='DRAFT'";
            String[] args = { String.valueOf(worker_uxid), String.valueOf(type) };
            String order = "transaction_id DESC";
            // This uses SQLite's "LIMIT skip,count" form. An offset of 60 gives "60,30", which
            // skips 60 rows and returns rows 61 to 90. The offset counts rows, not pages, so
            // callers advance it by 30.
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Searches the same DRAFT page set as transactionDraftSearchPart's list variant, but also
     * matches the keyword against the draft name, the number or the uxid.
     */
    public LinkedList<Transaction> transactionDraftSearchPart(String worker_uxid, String type, String keyword, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_worker_uxid=? AND transaction_type=? AND transaction_status='DRAFT' AND (transaction_draft_name LIKE ? OR transaction_number LIKE ? OR transaction_uxid LIKE ?)";
            // The keyword is wrapped in % on both sides, so it matches anywhere in the field. An
            // empty keyword matches every non-null value. The characters % and _ inside the
            // keyword act as wildcards. SQLite's LIKE ignores case only for ASCII letters.
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(worker_uxid), String.valueOf(type), like, like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns one page of OK transactions of the given type for all workers. Unlike the draft
     * list, there is no worker filter here.
     */
    public LinkedList<Transaction> transactionOkByAllListPart(String type, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Searches OK transactions by uxid or number only. The draft name is not searched here, unlike
     * the draft search.
     */
    public LinkedList<Transaction> transactionOkByAllSearchPart(String type, String keyword, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns one page of OK transactions of the given type for a single worker.
     */
    public LinkedList<Transaction> transactionOkByWorkerListPart(String worker_uxid, String type, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_worker_uxid=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(worker_uxid), String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    public LinkedList<Transaction> transactionOkByWorkerSearchPart(String worker_uxid, String type, String keyword, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_worker_uxid=? AND transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(worker_uxid), String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns one page of OK transactions of the given type for a single customer, matched by the
     * customer uxid stored on the row.
     */
    public LinkedList<Transaction> transactionOkByCustomerListPart(String customer_uxid, String type, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_customer_uxid=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(customer_uxid), String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    public LinkedList<Transaction> transactionOkByCustomerSearchPart(String customer_uxid, String type, String keyword, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_customer_uxid=? AND transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(customer_uxid), String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns one page of OK transactions of the given type for a single supplier, matched by the
     * supplier uxid stored on the row.
     */
    public LinkedList<Transaction> transactionOkBySupplierListPart(String supplier_uxid, String type, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_supplier_uxid=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(supplier_uxid), String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    public LinkedList<Transaction> transactionOkBySupplierSearchPart(String supplier_uxid, String type, String keyword, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_supplier_uxid=? AND transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(supplier_uxid), String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Uses the same filter and order as transactionOkByAllListPart. It is kept separate so that
     * the return screen can be served by its own entry point.
     */
    public LinkedList<Transaction> transactionOkForReturnListPart(String type, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    public LinkedList<Transaction> transactionOkForReturnSearchPart(String type, String keyword, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns every OK transaction of the given type for one calendar day, with no paging. The
     * result can be as large as that day's volume.
     */
    public LinkedList<Transaction> transactionOkListAllDayMonthYear(String type, String day, String month, String year)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            // Day, month and year are compared as text against their own columns. The caller's
            // strings must match the stored format exactly; for example "5" will not match "05".
            String where = "transaction_day=? AND transaction_month=? AND transaction_year=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(day), String.valueOf(month), String.valueOf(year), String.valueOf(type) };
            String order = "transaction_id DESC";
            // A null limit means no LIMIT clause, so all matching rows are returned.
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, null);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * This is the paged version of transactionOkListAllDayMonthYear, returning 30 rows starting at
     * the given offset.
     */
    public LinkedList<Transaction> transactionOkListPartDayMonthYear(String type, String day, String month, String year, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_day=? AND transaction_month=? AND transaction_year=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(day), String.valueOf(month), String.valueOf(year), String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Pages through one day's OK transactions whose uxid or number contains the keyword.
     */
    public LinkedList<Transaction> transactionOkSearchPartDayMonthYear(String type, String keyword, String day, String month, String year, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_day=? AND transaction_month=? AND transaction_year=? AND transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            // The order of the arguments must follow the placeholders: day, month, year, type,
            // then the two LIKE patterns.
            String[] args = { String.valueOf(day), String.valueOf(month), String.valueOf(year), String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns every OK transaction of the given type for one month of one year, with no paging.
     */
    public LinkedList<Transaction> transactionOkListAllMonthYear(String type, String month, String year)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_month=? AND transaction_year=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(month), String.valueOf(year), String.valueOf(type) };
            String order = "transaction_id DESC";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, null);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * This is the paged version of transactionOkListAllMonthYear.
     */
    public LinkedList<Transaction> transactionOkListPartMonthYear(String type, String month, String year, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_month=? AND transaction_year=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(month), String.valueOf(year), String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Pages through one month's OK transactions whose uxid or number contains the keyword.
     */
    public LinkedList<Transaction> transactionOkSearchPartMonthYear(String type, String keyword, String month, String year, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_month=? AND transaction_year=? AND transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(month), String.valueOf(year), String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Returns one page of OK transactions of the given type for a whole year. No unpaged version
     * exists for the year range.
     */
    public LinkedList<Transaction> transactionOkListPartYear(String type, String year, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_year=? AND transaction_type=? AND transaction_status='OK'";
            String[] args = { String.valueOf(year), String.valueOf(type) };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }

    /**
     * Pages through one year's OK transactions whose uxid or number contains the keyword.
     */
    public LinkedList<Transaction> transactionOkSearchPartYear(String type, String keyword, String year, int offset)
    {
        LinkedList<Transaction> data = new LinkedList<Transaction>();

        try
        {
            String where = "transaction_year=? AND transaction_type=? AND transaction_status='OK' AND (transaction_uxid LIKE ? OR transaction_number LIKE ?)";
            String like = "%" + keyword + "%";
            String[] args = { String.valueOf(year), String.valueOf(type), like, like };
            String order = "transaction_id DESC";
            String limit = String.valueOf(offset) + ",30";
            Cursor cursor = mSQLiteDatabase.query("table_transaction", transactionColumns, where, args, null, null, order, limit);

            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Transaction transaction = new Transaction();
                        transaction = cursorToTransaction(cursor);
                        data.add(transaction);

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }

        return data;
    }
}
