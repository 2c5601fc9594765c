/*
 * Backs a list view of sell-report rows, each a Transaction showing a label, a profit and a total.
 * One LinkedList is handed to the ArrayAdapter superclass and also exposed as a public field, so
 * the helpers below, the field and the superclass all act on the same rows. Lookups and edits find
 * entries by uxid with linear scans. Most mutating helpers call notifyDataSetChanged so the view
 * redraws, but addFirst does not. getView reads that list by position to build each row.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

import static android.graphics.Typeface.BOLD;

public class TransactionReportSellAdapter extends ArrayAdapter<Transaction>
{
    /**
     * Kept for getting the layout inflater in getView.
     */
    private Context mContext;
    int layoutListViewItem;
    public LinkedList<Transaction> transactionList;

    public TransactionReportSellAdapter(Context context, int layoutListViewItem, LinkedList<Transaction> transactionList)
    {
        super(context, layoutListViewItem, transactionList);
        this.mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.transactionList = transactionList;
    }

    /**
     * Removes entries whose uxid equals the given one, then redraws; a uxid not in the list leaves
     * it unchanged but still triggers a redraw.
     */
    public void delete(String uxid)
    {
        for (int i = 0; i < this.transactionList.size(); i++)
        {
            Transaction transaction = this.transactionList.get(i);
            if (transaction.getUxid().equals(uxid))
            {
                this.transactionList.remove(transaction);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the first entry with the same uxid and keeps its position; if none matches, the
     * list is unchanged but the view is still refreshed.
     */
    public void update(Transaction transaction)
    {
        for (int i = 0; i < this.transactionList.size(); i++)
        {
            if (this.transactionList.get(i).getUxid().equals(transaction.getUxid()))
            {
                this.transactionList.set(i, transaction);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    public boolean exists(String uxid)
    {
        boolean doExist = false;
        for (int i = 0; i < this.transactionList.size(); i++)
        {
            if (this.transactionList.get(i).getUxid().equals(uxid))
            {
                doExist = true;
                break;
            }
        }
        return doExist;
    }

    /**
     * Returns the matching entry itself; when no uxid matches, a freshly constructed Transaction
     * is returned instead of null, so a null check cannot detect a miss.
     */
    public Transaction info(String uxid)
    {
        Transaction transaction = new Transaction();
        for (int i = 0; i < this.transactionList.size(); i++)
        {
            Transaction temp = this.transactionList.get(i);
            if (temp.getUxid().equals(uxid))
            {
                transaction = temp;
                break;
            }
        }
        return transaction;
    }

    /**
     * Appends only entries whose uxid is not already present, checking against the list as it
     * grows, so duplicates within the input are dropped too: with A and B held, input B, C, C adds
     * one C. The redraw fires whenever the input is non-empty, even if nothing was added.
     */
    public void addList(LinkedList<Transaction> transactionList)
    {
        for (int i = 0; i < transactionList.size(); i++)
        {
            Transaction temp = transactionList.get(i);
            if (!this.exists(temp.getUxid()))
            {
                this.transactionList.add(temp);
            }
        }
        if (transactionList.size() > 0)
        {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Both end accessors return null on an empty list rather than throwing.
     */
    public Transaction getFirstItem()
    {
        Transaction transaction = null;
        if (this.getCount() > 0)
        {
            transaction = this.transactionList.get(0);
        }
        return transaction;
    }

    public Transaction getLastItem()
    {
        Transaction transaction = null;
        if (this.getCount() > 0)
        {
            transaction = this.transactionList.get(this.getCount()-1);
        }
        return transaction;
    }

    /**
     * Inserts at the top without notifying, so a notifyDataSetChanged call must follow for the row
     * to appear.
     */
    public void addFirst(Transaction transaction)
    {
        this.transactionList.addFirst(transaction);
    }

    public int getCount()
    {
        return this.transactionList.size();
    }

    @Override
    public Transaction getItem(int i)
    {
        return this.transactionList.get(i);
    }

    /**
     * The id is just the position, so it changes when rows before it are added or removed.
     */
    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // A new row is inflated from the layout id given at construction on each call, and its
        // three text views are looked up by id.
        Transaction transaction = this.transactionList.get(i);

        LayoutInflater mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = mInflater.inflate(this.layoutListViewItem, viewGroup, false);
        TextView txtDate = rowView.findViewById(R.id.txtDate);
        TextView txtQtyTotalProfit = rowView.findViewById(R.id.txtProfit);
        TextView txtTotal = rowView.findViewById(R.id.txtTotal);

        txtDate.setText(transaction.getLabel());
        txtQtyTotalProfit.setText("");
        // Type RSELL shows the profit with a leading minus and in red; any other type shows the
        // formatted profit unchanged.
        if (transaction.getType().equals("RSELL"))
        {
            txtQtyTotalProfit.setText("-"+StringFunc.toRupiah(transaction.getProfit()));
            txtQtyTotalProfit.setTextColor(Color.RED);
        }
        else
        {
            txtQtyTotalProfit.setText(StringFunc.toRupiah(transaction.getProfit()));
        }
        txtTotal.setText(StringFunc.toRupiah(transaction.getTotal()));
        // A bold flag of "1" makes all three fields bold; other values keep the layout's default
        // typeface.
        if(transaction.getBold().equals("1"))
        {
            txtDate.setTypeface(null, BOLD);
            txtQtyTotalProfit.setTypeface(null, BOLD);
            txtTotal.setTypeface(null, BOLD);
        }

        return rowView;
    }
}
