/*
 * Feeds a ListView of supplier report rows, one Transaction per row showing a 1-based number, the
 * supplier's real name and the total. The caller's LinkedList is stored as transactionList and
 * passed to ArrayAdapter, so both use the same list. Every helper and any direct edit to that list
 * changes what getCount and getView return. Transactions are matched by uxid, and all mutators
 * except addFirst notify the view.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class ReportSupplierAdapter extends ArrayAdapter<Transaction>
{
    private Context mContext;
    /**
     * The caller's list itself, not a copy; outside edits change the displayed rows once the
     * adapter is notified.
     */
    public LinkedList<Transaction> transactionList;
    int layoutListViewItem;

    public ReportSupplierAdapter(Context mContext, int layoutForListView, LinkedList<Transaction> transactionList)
    {
        super(mContext, layoutForListView, transactionList);
        this.mContext = mContext;
        this.layoutListViewItem = layoutForListView;
        this.transactionList = transactionList;
    }

    /**
     * Deletes matching uxids, then notifies even when nothing was removed; it throws if any stored
     * Transaction has a null uxid.
     */
    public void delete(String uxid)
    {
        for (int i = 0; i < transactionList.size(); i++)
        {
            Transaction transaction = transactionList.get(i);

            if (transaction.getUxid().equals(uxid))
            {
                transactionList.remove(transaction);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Keeps the row position: the new Transaction is set at the index of the first uxid match.
     */
    public void update(Transaction paramTransaction)
    {
        for (int i = 0; i < transactionList.size(); i++)
        {
            Transaction transaction = transactionList.get(i);

            if (transaction.getUxid().equals(paramTransaction.getUxid()))
            {
                transactionList.set(i, paramTransaction);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public boolean exists(String uxid)
    {
        boolean exists = false;
        for (int i = 0; i < transactionList.size(); i++)
        {
            Transaction transaction = transactionList.get(i);
            if (transaction.getUxid().equals(uxid))
            {
                exists = true;
                break;
            }
        }

        return exists;
    }

    /**
     * When the uxid is absent the result is a newly built Transaction, so callers never receive
     * null.
     */
    public Transaction info(String uxid)
    {
        Transaction result = new Transaction();
        for (int i = 0; i < transactionList.size(); i++)
        {
            Transaction transaction = transactionList.get(i);

            if (transaction.getUxid().equals(uxid))
            {
                result = transaction;
                break;
            }
        }

        return result;
    }

    /**
     * Adds only unseen uxids, checking against the list as it grows, so a batch [S1, S1] adds S1
     * once. Any non-empty batch triggers notifyDataSetChanged, even when every item was already
     * present.
     */
    public void addList(LinkedList<Transaction> transactions)
    {
        for (int i = 0; i < transactions.size(); i++)
        {
            Transaction transaction = transactions.get(i);
            if (!exists(transaction.getUxid()))
            {
                transactionList.add(transaction);
            }
        }

        if (transactions.size() > 0)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null on an empty list instead of indexing into it.
     */
    public Transaction getFirstItem()
    {
        Transaction transaction = null;
        if (getCount() > 0)
        {
            transaction = transactionList.get(0);
        }

        return transaction;
    }

    /**
     * size - 1 is the last valid index; for three rows it reads index 2.
     */
    public Transaction getLastItem()
    {
        Transaction transaction = null;
        int size = getCount();
        if (size > 0)
        {
            transaction = transactionList.get(size - 1);
        }

        return transaction;
    }

    /**
     * No notify here; the caller must refresh before the new first row appears.
     */
    public void addFirst(Transaction transaction)
    {
        transactionList.addFirst(transaction);
    }

    @Override
    public int getCount()
    {
        return transactionList.size();
    }

    @Override
    public Transaction getItem(int position)
    {
        return transactionList.get(position);
    }

    /**
     * Position is used as the id, so ids change as rows are inserted or removed.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Transaction transaction = transactionList.get(position);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated per call without reusing convertView.
        View rowView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtNo = rowView.findViewById(R.id.txtNo);
        TextView txtName = rowView.findViewById(R.id.txtName);

        TextView txtTotal = rowView.findViewById(R.id.txtTotal);

        // Row numbers start at 1 rather than 0.
        txtNo.setText(String.valueOf(position + 1));
        txtName.setText(transaction.getSupplierRealname());
        txtTotal.setText(StringFunc.toRupiah(transaction.getTotal()));

        return rowView;
    }
}
