/*
 * Feeds a ListView with report rows from a caller-owned LinkedList, each row showing a label and a
 * rupiah total, with flagged rows in bold. Rows are matched by uxid for lookup, replacement,
 * removal and appends that skip uxids already held, all done on the caller's list in place, and
 * these changes, all but addFirst, end in notifyDataSetChanged. getView inflates a new row per
 * position and fills its two text views.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class TransactionReportRbuyAdapter extends ArrayAdapter<Transaction> {
    /**
     * Layout resource used for each row and passed to the superclass.
     */
    int layoutListViewItem;
    /**
     * Shared with the caller and the superclass rather than copied; public.
     */
    public LinkedList<Transaction> transactionList;
    private Context mContext;

    public TransactionReportRbuyAdapter(Context context, int layResId, LinkedList<Transaction> list) {
        super(context, layResId, list);
        mContext = context;
        layoutListViewItem = layResId;
        transactionList = list;
    }

    /**
     * Drops each entry with a matching uxid, then refreshes regardless of matches.
     */
    public void delete(String uxid){
        for (int i = 0; i < transactionList.size(); i++) {
            Transaction transaction = transactionList.get(i);
            if(transaction.getUxid().equals(uxid)){
                transactionList.remove(transaction);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first uxid match in place; refreshes whether or not one was found.
     */
    public void update(Transaction transaction){
        for (int i = 0; i < transactionList.size(); i++) {
            if(transactionList.get(i).getUxid().equals(transaction.getUxid())){
                transactionList.set(i, transaction);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Scans until the first match; false on an empty list.
     */
    public boolean exists(String uxid){
        boolean result = false;
        for (int i = 0; i < transactionList.size(); i++) {
            Transaction transaction = transactionList.get(i);
            if(transaction.getUxid().equals(uxid)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns a newly built Transaction instead of null when nothing matches.
     */
    public Transaction info(String uxid){
        Transaction result = new Transaction();
        for (int i = 0; i < transactionList.size(); i++) {
            Transaction transaction = transactionList.get(i);
            if(transaction.getUxid().equals(uxid)){
                result = transaction;
                break;
            }
        }
        return result;
    }

    /**
     * Skips uxids already held, including those just added, so input B, B adds B once; refreshes
     * for any non-empty input.
     */
    public void addList(LinkedList<Transaction> list){
        for (int i = 0; i < list.size(); i++) {
            Transaction item = list.get(i);
            if (!exists(item.getUxid())) {
                transactionList.add(item);
            }
        }
        if(list.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Null when empty, else index 0.
     */
    public Transaction getFirstItem(){
        Transaction item = null;
        int count = getCount();
        if(count > 0){
            item = transactionList.get(0);
        }
        return item;
    }

    /**
     * Last index is count - 1, e.g. 4 for five rows; null when empty.
     */
    public Transaction getLastItem(){
        Transaction item = null;
        int count = getCount();
        if(count > 0){
            item = transactionList.get(count - 1);
        }
        return item;
    }

    /**
     * Head insert with no notify call; the view shows it after the next refresh.
     */
    public void addFirst(Transaction item){
        transactionList.addFirst(item);
    }

    @Override
    public int getCount() {
        return transactionList.size();
    }

    @Override
    public Transaction getItem(int position) {
        return transactionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Id equals position, so it changes when earlier rows are added or removed.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Transaction transaction = transactionList.get(position);
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row per call with convertView unused, so bold from one row never leaks to
        // another.
        View itemView = mInflater.inflate(layoutListViewItem, parent, false);

        TextView txtDate = (TextView) itemView.findViewById(R.id.txtDate);
        TextView txtTotal = (TextView) itemView.findViewById(R.id.txtTotal);

        // txtDate shows the transaction's label text.
        txtDate.setText(transaction.getLabel());
        txtTotal.setText(StringFunc.toRupiah(transaction.getTotal()));

        // Bold only when the flag is exactly "1".
        if(transaction.getBold().equals("1")){
            txtDate.setTypeface(null, Typeface.BOLD);
            txtTotal.setTypeface(null, Typeface.BOLD);
        }

        return itemView;
    }
}
