/*
 * Binds an ArrayList of transactions to a RecyclerView of cards, each showing the number with the
 * counterparty name, the worker name, a date-time and the total. The list is the caller's own
 * object and is edited in place by clear, update, delete, remove and add, each followed by a
 * notify call so the RecyclerView redraws. A card click goes to the single listener set through
 * setOnItemClickListener. Because the handler is attached while binding, the listener has to be
 * set before rows are bound for them to respond.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.ArrayList;

public class TransactionRecyclerAdapter extends RecyclerView.Adapter<TransactionRecyclerAdapter.DataObjectHolder> {
    /**
     * The caller's list, shared rather than copied, and handed back out by getTransactions.
     */
    private ArrayList<Transaction> transactions;
    private Context mContext;
    /**
     * Each adapter instance holds its own listener.
     */
    private OnMyItemClickListener onMyItemClickListener;

    /**
     * Callback that receives the Transaction bound to the tapped card.
     */
    public interface OnMyItemClickListener {
        void onItemClick(Transaction transaction);
    }

    public TransactionRecyclerAdapter(Context appContext, ArrayList<Transaction> list) {
        transactions = list;
        mContext = appContext;
    }

    /**
     * Holds the views of one card, found once when the holder is built so binding only sets text.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle;
        TextView txtInfo;
        TextView txtDetail;
        TextView txtTotal;
        CardView card;

        public DataObjectHolder(View itemView) {
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.card);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtInfo = (TextView) itemView.findViewById(R.id.txtInfo);
            txtDetail = (TextView) itemView.findViewById(R.id.txtDetail);
            txtTotal = (TextView) itemView.findViewById(R.id.txtTotal);

            // Registers the holder's own onClick for the whole row; the card's click handler is
            // attached separately in onBindViewHolder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Sends one notifyItemChanged per position from 0 to size - 1, so each row is rebound; an
     * empty list sends nothing.
     */
    public void refresh() {
        int count = transactions.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context is used for inflating, so the row picks up the theme of the
        // RecyclerView it sits in.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.sika_a_transaction_recycler_adapter, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);

        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {
        // Final so the anonymous click handler below can capture it and report this row's
        // transaction.
        final Transaction transaction = transactions.get(position);

        String name = "";
        // SELL and RSELL take the customer name, BUY and RBUY the supplier name; other types keep
        // the empty default.
        if (transaction.getType().equals("SELL")) {
            name = transaction.getCustomerRealname();
        } else if (transaction.getType().equals("BUY")) {
            name = transaction.getSupplierRealname();
        } else if (transaction.getType().equals("RSELL")) {
            name = transaction.getCustomerRealname();
        } else if (transaction.getType().equals("RBUY")) {
            name = transaction.getSupplierRealname();
        }

        // Title is the transaction number alone, or number, " : " and name, so number 12 with name
        // X gives "12 : X".
        if (TextUtils.isEmpty(name)) {
            holder.txtTitle.setText(transaction.getNumber());
        } else {
            holder.txtTitle.setText(transaction.getNumber() + " : " + name);
        }
        holder.txtInfo.setText(transaction.getWorkerRealname());
        holder.txtDetail.setText(TimeFunc.getDateTime(transaction.getTimestamp()));
        holder.txtTotal.setText(StringFunc.toRupiah(transaction.getTotal()));

        // With no listener set no handler is attached to the card, and a row bound in that state
        // stays without one until it is rebound.
        if (onMyItemClickListener != null) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMyItemClickListener.onItemClick(transaction);
                }
            });
        }
    }

    /**
     * Empties the caller's list itself, so any other holder of that reference sees it empty too.
     */
    public void clear() {
        transactions.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the same size as getItemCount.
     */
    public int getCount() {
        return transactions.size();
    }

    /**
     * Linear scan stopping at the first uxid match; false for an empty list.
     */
    public boolean exists(String uxid){
        boolean result = false;
        for (int i = 0; i < transactions.size(); i++) {
            Transaction transaction = transactions.get(i);
            if(transaction.getUxid().equals(uxid)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Swaps the new object into the first uxid match, then refreshes the whole list even when none
     * matched.
     */
    public void update(Transaction transaction){
        for (int i = 0; i < transactions.size(); i++) {
            if(transactions.get(i).getUxid().equals(transaction.getUxid())){
                transactions.set(i, transaction);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry with this uxid, then refreshes every row.
     */
    public void delete(String uxid){
        for (int i = 0; i < transactions.size(); i++) {
            if(transactions.get(i).getUxid().equals(uxid)){
                transactions.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Position must be within 0 to size - 1 or ArrayList throws; notifyItemRemoved lets the
     * RecyclerView animate just that row.
     */
    public void remove(int position) {
        transactions.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Position may range from 0 to size; items at and after it shift down one.
     */
    public void add(int position, Transaction item) {
        transactions.add(position, item);
        notifyItemInserted(position);
    }

    public void add(Transaction item) {
        // Inserting at index size puts the item last; with 3 items it goes in at 3 and row 3 is
        // announced.
        int position = transactions.size();
        transactions.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    public ArrayList<Transaction> getTransactions() { return transactions; }

    /**
     * Call this before rows are bound, since onBindViewHolder attaches the card handler only when
     * the listener is non-null.
     */
    public void setOnItemClickListener(OnMyItemClickListener myClickListener){
        this.onMyItemClickListener = myClickListener;
    }
}
