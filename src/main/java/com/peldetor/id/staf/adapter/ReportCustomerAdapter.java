/*
 * Lists per-customer report rows from a LinkedList of Transaction that the caller passes in and
 * this class keeps by reference. Each row shows its position plus one, the customer name, and the
 * profit and total formatted by toRupiah. Entries are matched by uxid for lookup, update, delete
 * and for skipping ids already present in a bulk add. getCount and getItem read the same list the
 * rows come from.
 */
package com.peldetor.id.staf.adapter;

import android.annotation.SuppressLint;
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

public class ReportCustomerAdapter extends ArrayAdapter<Transaction> {

    private Context mContext;
    public LinkedList<Transaction> transactionList;
    int layoutListViewItem;

    public ReportCustomerAdapter(Context context, int layoutListViewItem, LinkedList<Transaction> transactionList) {
        super(context, layoutListViewItem, transactionList);
        this.mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.transactionList = transactionList;
    }

    /**
     * Removes entries whose uxid matches, then notifies the view whether or not anything was
     * removed.
     */
    public void delete(String uxid) {
        for (int i = 0; i < transactionList.size(); i++) {
            Transaction e = transactionList.get(i);
            if (e.getUxid().equals(uxid)) {
                transactionList.remove(e);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry with t's uxid; with no match nothing changes but the view is still
     * notified.
     */
    public void update(Transaction t) {
        for (int i = 0; i < transactionList.size(); i++) {
            if (transactionList.get(i).getUxid().equals(t.getUxid())) {
                transactionList.set(i, t);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid) {
        boolean b = false;
        for (int i = 0; i < transactionList.size(); i++) {
            if (transactionList.get(i).getUxid().equals(uxid)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Returns the match, or a new empty Transaction when none exists, so the result is never null.
     */
    public Transaction info(String uxid) {
        Transaction t = new Transaction();
        for (int i = 0; i < transactionList.size(); i++) {
            Transaction e = transactionList.get(i);
            if (e.getUxid().equals(uxid)) {
                t = e;
                break;
            }
        }
        return t;
    }

    /**
     * Appends entries of l whose uxid is not yet present, including ones added earlier in this
     * call; notifies whenever l is non-empty.
     */
    public void addList(LinkedList<Transaction> l) {
        for (int i = 0; i < l.size(); i++) {
            Transaction p = l.get(i);
            if (!exists(p.getUxid())) {
                transactionList.add(p);
            }
        }
        if (l.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the head entry, or null when the list is empty.
     */
    public Transaction getFirstItem() {

        Transaction s = null;

        int size = getCount();
        if (size > 0) {
            s = transactionList.get(0);
        }

        return s;
    }

    /**
     * Returns the entry at size - 1, or null when the list is empty.
     */
    public Transaction getLastItem() {

        Transaction s = null;

        int size = getCount();
        if (size > 0) {
            s = transactionList.get((size - 1));
        }

        return s;
    }

    /**
     * Inserts at the head without notifying the view.
     */
    public void addFirst(Transaction t) {
        transactionList.addFirst(t);
    }

    @Override
    public int getCount() {
        return transactionList.size();
    }

    @Override
    public Transaction getItem(int i) {
        return transactionList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Transaction e = transactionList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtNo = (TextView) rowView.findViewById(R.id.txtNo);
        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtProfit = (TextView) rowView.findViewById(R.id.txtProfit);
        TextView txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);

        // Row numbers follow list order, so after addFirst every existing row's number rises by
        // one once the view refreshes.
        txtNo.setText(String.valueOf(position+1));
        txtName.setText(e.getCustomerRealname());
        txtProfit.setText(StringFunc.toRupiah(e.getProfit()));
        txtTotal.setText(StringFunc.toRupiah(e.getTotal()));

        return rowView;
    }
}
