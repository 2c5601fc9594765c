/*
 * Lists pending purchase payments in a RecyclerView: transaction number, supplier name, date and
 * the pending amount. Each row's colours depend on two things: whether the payment deadline is
 * before the current TimeFunc timestamp, and whether the payment status is UNPAID. The rows come
 * from the caller's ArrayList, kept by reference, and every mutator pairs its list change with a
 * notify call. A click listener, if set, receives the tapped transaction.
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

public class PendingPaymentPurchaseRecyclerAdapter extends RecyclerView.Adapter<PendingPaymentPurchaseRecyclerAdapter.DataObjectHolder> {
    /**
     * This is the caller's list itself, so edits on either side affect the other.
     */
    private ArrayList<Transaction> transactions;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView card;

        TextView txtTitle;
        TextView txtDetail;
        TextView txtDate;
        TextView txtValue;
        TextView txtInfo;

        public DataObjectHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDetail = itemView.findViewById(R.id.txtDetail);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtValue = itemView.findViewById(R.id.txtValue);
            txtInfo = itemView.findViewById(R.id.txtInfo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Rebinds each row in turn from 0 to count-1. This also attaches card listeners to rows that
     * were bound before setOnItemClickListener was called.
     */
    public void refresh(){
        int count = getCount();

        if(count > 0){
            for(int i=0;i < count;i++){
                notifyItemChanged(i);
            }
        }
    }

    public interface OnMyItemClickListener {
        void onItemClick(Transaction transaction);
    }

    /**
     * Checked at bind time, not click time. Rows bound while it was null get a card listener only
     * on a later bind, such as after refresh().
     */
    private OnMyItemClickListener onMyItemClickListener;
    public PendingPaymentPurchaseRecyclerAdapter(Context context, ArrayList<Transaction> transactions) {
        this.transactions = transactions;
    }

    public PendingPaymentPurchaseRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_pending_payment_recycler_adapter, parent, false);

        PendingPaymentPurchaseRecyclerAdapter.DataObjectHolder dataObjectHolder = new PendingPaymentPurchaseRecyclerAdapter.DataObjectHolder(view);

        return dataObjectHolder;
    }

    /**
     * Expects getPaymentStatus() to be non-null, since equals is called on it. Text colours are
     * set in every branch so recycled holders do not keep an earlier row's colours.
     */
    public void onBindViewHolder(PendingPaymentPurchaseRecyclerAdapter.DataObjectHolder holder, int position) {
        final Transaction transaction = transactions.get(position);
        holder.txtTitle.setText(transaction.getNumber());
        holder.txtDetail.setText(transaction.getSupplierRealname());
        holder.txtDate.setText(TimeFunc.getDateTime(transaction.getTimestamp()));
        holder.txtValue.setText(StringFunc.toRupiah(transaction.getPaymentPending()));

        // For example, total 100000 with cashPay 40000 shows both formatted amounts as "total -
        // cash". With no cash payment the text is set to a single space, which also clears any
        // text left from a recycled row.
        if(transaction.getCashPay() > 0) {
            holder.txtInfo.setText(
                StringFunc.toRupiah(transaction.getTotal()) + " - " +
                StringFunc.toRupiah(transaction.getCashPay())
            );
        }else{
            holder.txtInfo.setText(" ");
        }

        // Both timestamps must use the same unit for this comparison to work. The check is strict:
        // a deadline equal to now still counts as not expired. For example, deadline 100 and now
        // 200 take the expired branch.
        long currentTimestamp = TimeFunc.getTimestamp();
        if(transaction.getPaymentExpiredTimestamp() < currentTimestamp) {
            // Any status other than UNPAID is shown as settled: grey text, with the amount
            // replaced by the literal "LUNAS". Only expired UNPAID rows get red date and amount.
            if (transaction.getPaymentStatus().equals("UNPAID")) {
                holder.txtTitle.setTextColor(Color.BLACK);
                holder.txtDate.setTextColor(Color.RED);
                holder.txtValue.setTextColor(Color.RED);
            } else {
                holder.txtTitle.setTextColor(Color.GRAY);
                holder.txtDate.setTextColor(Color.GRAY);
                holder.txtValue.setTextColor(Color.GRAY);
                holder.txtValue.setText("LUNAS");
            }
        }else{
            if (transaction.getPaymentStatus().equals("UNPAID")) {
                holder.txtTitle.setTextColor(Color.BLACK);
                holder.txtDate.setTextColor(Color.BLACK);
                holder.txtValue.setTextColor(Color.BLACK);
            } else {
                holder.txtTitle.setTextColor(Color.GRAY);
                holder.txtDate.setTextColor(Color.GRAY);
                holder.txtValue.setTextColor(Color.GRAY);
                holder.txtValue.setText("LUNAS");
            }
        }

        // The listener captures this bind's transaction, so a recycled card always reports the row
        // it currently shows.
        if(onMyItemClickListener != null) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMyItemClickListener.onItemClick(transaction);
                }
            });
        }
    }

    public void clear(){
        transactions.clear();
        notifyDataSetChanged();
    }

    public int getCount(){
        return transactions.size();
    }


    public boolean exists(String paramUxid)
    {
        boolean result = false;

        for (int i = 0; i < transactions.size(); i++) {
            Transaction row = transactions.get(i);

            if(row.getUxid().equals(paramUxid)){
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * Replaces only the first matching uxid, keeping its position. With no match, a full redraw
     * still happens.
     */
    public void update(Transaction paramTransaction){
        for (int i = 0; i < transactions.size(); i++) {
            Transaction row = transactions.get(i);

            if(row.getUxid().equals(paramTransaction.getUxid())){
                transactions.set(i, paramTransaction);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void delete(String paramUxid){
        for (int i = 0; i < transactions.size(); i++) {
            Transaction row = transactions.get(i);

            if(row.getUxid().equals(paramUxid)){
                transactions.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void remove(int position){
        transactions.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Transaction transaction){
        transactions.add(position, transaction);
        notifyItemInserted(position);
    }

    /**
     * Appends at index getCount(). For example, with 2 transactions the new one lands at index 2
     * and only that row is animated in.
     */
    public void add(Transaction transaction){
        int position = getCount();

        transactions.add(position, transaction);
        notifyItemInserted(position);
    }

    /**
     * Returns the same count as getCount; this is the one RecyclerView uses.
     */
    public int getItemCount() {
        return transactions.size();
    }

    public void setOnItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

}
