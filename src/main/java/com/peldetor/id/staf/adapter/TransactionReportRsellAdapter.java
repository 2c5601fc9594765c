/*
 * Feeds a ListView with report rows from a caller-owned LinkedList, each showing a label, a profit
 * and a total in rupiah, with RSELL profits shown negative and in red and flagged rows in bold.
 * Rows are matched by uxid for lookup, replacement, removal and appends that skip uxids already
 * held, working on the caller's list in place, and these changes, all but addFirst, end in
 * notifyDataSetChanged. getView inflates a fresh row for each position.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class TransactionReportRsellAdapter extends ArrayAdapter<Transaction> {
    int layoutListViewItem;
    /**
     * The caller's list, also given to the superclass; public.
     */
    public LinkedList<Transaction> transactionList;
    private Context mContext;

    public TransactionReportRsellAdapter(Context context, int layResId, LinkedList<Transaction> list) {
        super(context, layResId, list);
        mContext = context;
        layoutListViewItem = layResId;
        transactionList = list;
    }

    /**
     * Removes each uxid match, then refreshes even when none matched.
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
     * Replaces the first uxid match at its index and always refreshes.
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
     * Scans until the first match; false when empty.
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
     * A newly built Transaction stands in when nothing matches, so the result is never null.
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
     * Appends only new uxids, counting ones added earlier in this call; refreshes for any
     * non-empty input.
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
     * Null when empty, otherwise the head.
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
     * count - 1 is the last index; null when empty.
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
     * Head insert without notifying; shown after a later refresh.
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
        // Position serves as the id.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Transaction transaction = transactionList.get(position);
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row per call, so the red colour and bold never carry over to another row.
        View itemView = mInflater.inflate(layoutListViewItem, parent, false);

        TextView txtDate = (TextView) itemView.findViewById(R.id.txtDate);
        TextView txtProfit = (TextView) itemView.findViewById(R.id.txtProfit);
        TextView txtTotal = (TextView) itemView.findViewById(R.id.txtTotal);

        txtDate.setText(transaction.getLabel());
        // Cleared first; one of the two branches below always sets it again.
        txtProfit.setText("");

        // RSELL rows prefix the profit text with "-" and colour it red; a profit of 5000 shows as
        // "-" followed by the rupiah text for 5000. Other types show it plain in the layout's
        // colour.
        if(transaction.getType().equals("RSELL")) {
            txtProfit.setText("-" + StringFunc.toRupiah(transaction.getProfit()));
            txtProfit.setTextColor(Color.RED);
        } else {
            txtProfit.setText(StringFunc.toRupiah(transaction.getProfit()));
        }
        txtTotal.setText(StringFunc.toRupiah(transaction.getTotal()));

        // The flag "1" bolds all three texts, profit included.
        if(transaction.getBold().equals("1")){
            txtDate.setTypeface(null, Typeface.BOLD);
            txtProfit.setTypeface(null, Typeface.BOLD);
            txtTotal.setTypeface(null, Typeface.BOLD);
        }

        return itemView;
    }
}
