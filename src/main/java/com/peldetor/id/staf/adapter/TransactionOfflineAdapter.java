/*
 * Feeds a ListView with transaction rows held in a LinkedList that the caller passes in and that
 * this adapter then edits in place. Rows are matched by uxid. exists and info scan for one, update
 * swaps a new object into the matching slot, delete drops matches, and addList appends only
 * entries whose uxid is not yet present. Each change except addFirst ends in notifyDataSetChanged.
 * getView builds every row from scratch, showing the uxid with the counterparty name, the date,
 * and the total, whose colour reflects the step.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.norritec.myutils.TimeFunc;

import java.util.LinkedList;

public class TransactionOfflineAdapter extends ArrayAdapter<Transaction> {
    /**
     * Layout resource inflated for each row in getView; it is the same id handed to the
     * superclass.
     */
    int layoutListViewItem;
    /**
     * The very list the caller passed and the superclass received, not a copy, so edits made here
     * or by the caller show in both; it is also public.
     */
    public LinkedList<Transaction> transactionList;
    private Context mContext;

    public TransactionOfflineAdapter(Context context, int layResId, LinkedList<Transaction> list) {
        super(context, layResId, list);
        mContext = context;
        layoutListViewItem = layResId;
        transactionList = list;
    }

    /**
     * Walks by index and removes each entry whose uxid equals the argument, then refreshes even
     * when nothing matched.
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
     * Replaces only the first entry with the same uxid, keeping its position; with no match the
     * list stays as it was but the view is still refreshed.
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
     * Linear scan that stops at the first uxid match; an empty list gives false.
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
     * Returns the first entry with this uxid, or a newly built Transaction when none matches, so
     * the result is never null.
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
     * Appends in input order, skipping any uxid already held, including ones added earlier in the
     * same call because exists sees the growing list; with A held and input A, B, B, only one B is
     * added. The refresh is skipped only for an empty input, not when every item was a duplicate.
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
     * Returns null when the list is empty, otherwise the element at index 0.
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
     * For a list of 5, count - 1 is 4, the last index; null when empty.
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
     * Puts the item at the head without calling notifyDataSetChanged, so the view shows it after a
     * later refresh.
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
        // The id is the position itself, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row view is inflated on each call and convertView is not used, so no state carries
        // over from an earlier row.
        Transaction transaction = transactionList.get(position);
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = mInflater.inflate(layoutListViewItem, parent, false);

        TextView txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
        TextView txtUxid = (TextView) itemView.findViewById(R.id.txtUxid);
        TextView txtDate = (TextView) itemView.findViewById(R.id.txtDate);
        TextView txtValue = (TextView) itemView.findViewById(R.id.txtValue);

        String name = "";
        // SELL and RSELL rows take the customer name, BUY and RBUY the supplier name, and any
        // other type leaves the name empty.
        if (transaction.getType().equals("SELL")) {
            name = transaction.getCustomerRealname();
        } else if (transaction.getType().equals("BUY")) {
            name = transaction.getSupplierRealname();
        } else if (transaction.getType().equals("RSELL")) {
            name = transaction.getCustomerRealname();
        } else if (transaction.getType().equals("RBUY")) {
            name = transaction.getSupplierRealname();
        }

        // With no name the text is the uxid alone; uxid 17 with name X gives "17 : X".
        if (TextUtils.isEmpty(name)) {
            txtNumber.setText(transaction.getUxid());
        } else {
            txtNumber.setText(transaction.getUxid() + " : " + name);
        }

        // Selecting the TextView is what lets a marquee ellipsize setting from the layout scroll a
        // long label.
        txtNumber.setSelected(true);
        txtUxid.setText("");
        txtDate.setText(TimeFunc.getDate(transaction.getTimestamp()));

        txtValue.setText(StringFunc.toRupiah(transaction.getTotal()));
        // Only the step string "1" shows the total in black; every other step value shows it in
        // red.
        if (transaction.getStep().equals("1")) {
            txtValue.setTextColor(Color.BLACK);
        } else {
            txtValue.setTextColor(Color.RED);
        }

        return itemView;
    }
}
