/*
 * Shows sale transactions with a pending payment in a RecyclerView and keeps the list in step with
 * changes. The adapter holds the caller's list itself. Every mutator edits that list and then
 * sends the matching RecyclerView notification, so the affected rows re-bind. Transactions are
 * matched by getUxid in exists, update and delete. onBindViewHolder fills each card with the
 * number, customer name, date and pending amount, picks colours from the payment status and expiry
 * time, and wires card clicks to the listener set through setOnItemClickListener.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.ArrayList;

public class PendingPaymentSalesRecyclerAdapter extends RecyclerView.Adapter<PendingPaymentSalesRecyclerAdapter.DataObjectHolder> {

    /**
     * This is the caller's list object, not a copy, because the constructor only assigns the
     * reference. Edits made to it elsewhere appear only after a notify call.
     */
    private ArrayList<Transaction> transactions;

    /**
     * Stays null until setOnItemClickListener is called. Rows bound while it is null get no card
     * click handler.
     */
    private OnMyItemClickListener onMyItemClickListener;

    public PendingPaymentSalesRecyclerAdapter(Context context, ArrayList<Transaction> list) {
        transactions = list;
    }

    /**
     * Marks every current position as changed so each visible row re-binds, for example to
     * recolour rows whose expiry time has now passed. With 3 items it notifies 0, 1 and 2; with
     * none it does nothing.
     */
    public void refresh(){
        int total = transactions.size();
        if(total > 0){
            for(int x=0; x < total; x++){
                notifyItemChanged(x);
            }
        }
    }

    public interface OnMyItemClickListener {
        void onItemClick(Transaction transaction);
    }

    /**
     * Finds the card and text views once, at inflation, so binding does not search the view tree
     * again.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle, txtDetail, txtDate, txtValue, txtInfo;
        CardView card;

        public DataObjectHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtDetail = (TextView) itemView.findViewById(R.id.txtDetail);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtValue = (TextView) itemView.findViewById(R.id.txtValue);
            txtInfo = (TextView) itemView.findViewById(R.id.txtInfo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }

    }

    /**
     * Empties the shared list, which also empties the caller's list, and then redraws everything.
     */
    public void clear() {
        transactions.clear();
        notifyDataSetChanged();
    }

    public int getCount(){
        return transactions.size();
    }

    /**
     * Compares each item's getUxid with the given id and stops at the first match. Returns false
     * on an empty list.
     */
    public boolean exists(String uxid){
        boolean result = false;
        for(int x=0; x < transactions.size(); x++){
            Transaction item = transactions.get(x);
            if(item.getUxid().equals(uxid)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Puts the given object at the index of the first item with the same uxid, so the row keeps
     * its position. If nothing matches, the list stays as it is but the whole view is still
     * refreshed.
     */
    public void update(Transaction transaction){
        for(int c=0; c < transactions.size(); c++){
            Transaction local = transactions.get(c);
            if(local.getUxid().equals(transaction.getUxid())){
                transactions.set(c, transaction);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first item with this uxid, then redraws all rows instead of animating a
     * single removal.
     */
    public void delete(String uxid){
        for(int c=0; c < transactions.size(); c++){
            Transaction local = transactions.get(c);
            if(local.getUxid().equals(uxid)){
                transactions.remove(c);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * position must be within 0..size-1, or the list throws before any notification is sent.
     */
    public void remove(int position) {
        transactions.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Inserts at position and shifts later items down. A position equal to size appends.
     */
    public void add(int position, Transaction transaction){
        transactions.add(position, transaction);
        notifyItemInserted(position);
    }

    /**
     * The old size is the new item's index, e.g. with 4 items the new one goes in at position 4.
     */
    public void add(Transaction transaction){
        int position = transactions.size();
        transactions.add(position, transaction);
        notifyItemInserted(position);
    }

    /**
     * Inflates the row without attaching it to parent, because RecyclerView attaches the returned
     * view itself.
     */
    @Override
    public PendingPaymentSalesRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_pending_payment_recycler_adapter, parent, false);

        PendingPaymentSalesRecyclerAdapter.DataObjectHolder dataObjectHolder = new PendingPaymentSalesRecyclerAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    /**
     * Holders are recycled, so every branch below sets all the colours and texts it uses.
     * Otherwise a row could keep a previous transaction's styling.
     */
    @Override
    public void onBindViewHolder(PendingPaymentSalesRecyclerAdapter.DataObjectHolder holder, int position) {
        final Transaction transaction = transactions.get(position);
        holder.txtTitle.setText(transaction.getNumber());
        holder.txtDetail.setText(transaction.getCustomerRealname());
        holder.txtDate.setText(TimeFunc.getDateTime(transaction.getTimestamp()));
        holder.txtValue.setText(StringFunc.toRupiah(transaction.getPaymentPending()));
        // When part was paid in cash, the info line shows the total and the cash paid joined by "
        // - ", e.g. total 100000 and cash 40000. Otherwise a single space keeps the line from
        // showing stale text.
        if(transaction.getCashPay() > 0){
            holder.txtInfo.setText(StringFunc.toRupiah(transaction.getTotal()) +" - "+ StringFunc.toRupiah(transaction.getCashPay()));
        }else{
            holder.txtInfo.setText(" ");
        }
        // After expiry, an UNPAID sale shows its date and pending amount in red. Any other status
        // greys the row and replaces the amount with LUNAS, whether or not it has expired.
        if(transaction.getPaymentExpiredTimestamp() < TimeFunc.getTimestamp()){
            if(transaction.getPaymentStatus().equals("UNPAID")) {
                holder.txtTitle.setTextColor(Color.BLACK);
                holder.txtDate.setTextColor(Color.RED);
                holder.txtValue.setTextColor(Color.RED);
            }else{
                holder.txtTitle.setTextColor(Color.GRAY);
                holder.txtDate.setTextColor(Color.GRAY);
                holder.txtValue.setTextColor(Color.GRAY);
                holder.txtValue.setText("LUNAS");
            }
        }else{
            // Before expiry, an UNPAID row is all black. Other statuses get the same grey LUNAS
            // treatment as above.
            if(transaction.getPaymentStatus().equals("UNPAID")) {
                holder.txtTitle.setTextColor(Color.BLACK);
                holder.txtDate.setTextColor(Color.BLACK);
                holder.txtValue.setTextColor(Color.BLACK);
            }else{
                holder.txtTitle.setTextColor(Color.GRAY);
                holder.txtDate.setTextColor(Color.GRAY);
                holder.txtValue.setTextColor(Color.GRAY);
                holder.txtValue.setText("LUNAS");
            }
        }

        // Each bind installs a new card handler that captures the transaction bound at this
        // position.
        if (onMyItemClickListener != null) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMyItemClickListener.onItemClick(transaction);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Takes effect only for rows bound after this call, because click handlers are attached during
     * binding.
     */
    public void setOnItemClickListener(OnMyItemClickListener itemClickListener) {
        this.onMyItemClickListener = itemClickListener;
    }

}
