/*
 * Feeds a ListView with report rows from a caller-owned LinkedList, each row showing a label and a
 * rupiah total, with flagged rows in bold. The list is edited in place: rows are matched by uxid
 * for lookup, replacement, removal and appends that skip uxids already held, and these changes,
 * all but addFirst, end in notifyDataSetChanged. getView inflates a fresh row for each position
 * and fills its two text views.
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

public class TransactionReportBuyAdapter extends ArrayAdapter<Transaction> {
    /**
     * Layout resource inflated for every row; the same id is given to the superclass.
     */
    int layoutListViewItem;
    /**
     * The caller's list, also held by the superclass, so edits anywhere show everywhere; it is
     * public.
     */
    public LinkedList<Transaction> transactionList;
    private Context mContext;

    public TransactionReportBuyAdapter(Context context, int layResId, LinkedList<Transaction> list) {
        super(context, layResId, list);
        mContext = context;
        layoutListViewItem = layResId;
        transactionList = list;
    }

    /**
     * Removes each entry whose uxid matches, then refreshes even if none did.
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
     * Replaces the first uxid match at the same index; the refresh runs whether or not a match was
     * found.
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
     * Linear scan stopping at the first match; an empty list gives false.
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
     * Gives a newly built Transaction, never null, when no uxid matches.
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
     * Appends only uxids not already present, counting items added earlier in this call, so input
     * A, A adds A once. Refreshes for any non-empty input.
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
     * Null when empty, else the head element.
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
     * count - 1 is the last index, e.g. 2 for three rows; null when empty.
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
     * Adds at the head without notifying, so the view updates on a later refresh.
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
        // Position doubles as the id, so ids move when rows shift.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Transaction transaction = transactionList.get(position);
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated anew each call with convertView unused, so no style carries over from another
        // row.
        View itemView = mInflater.inflate(layoutListViewItem, parent, false);

        TextView txtDate = (TextView) itemView.findViewById(R.id.txtDate);
        TextView txtTotal = (TextView) itemView.findViewById(R.id.txtTotal);

        // The label, not a timestamp, fills txtDate.
        txtDate.setText(transaction.getLabel());
        txtTotal.setText(StringFunc.toRupiah(transaction.getTotal()));

        // Only the string "1" switches both texts to bold; other rows keep the layout's style.
        if(transaction.getBold().equals("1")){
            txtDate.setTypeface(null, Typeface.BOLD);
            txtTotal.setTypeface(null, Typeface.BOLD);
        }

        return itemView;
    }
}
