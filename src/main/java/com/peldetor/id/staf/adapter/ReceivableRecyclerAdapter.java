/*
 * Drives a RecyclerView of receivables held in an ArrayList that the caller passes in and this
 * class keeps by reference. Each bound row shows the contact, detail, formatted time and pending
 * amount, and once part has been paid it also shows the original value and the paid amount.
 * Colours depend on whether the payment deadline has passed and whether the status is UNPAID.
 * Changes go through methods that either announce single positions (add, remove) or redraw
 * everything (update, delete, clear), and clicks reach the listener through the card view, wired
 * at bind time.
 */
package com.peldetor.id.staf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Receivable;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.ArrayList;

public class ReceivableRecyclerAdapter extends RecyclerView.Adapter<ReceivableRecyclerAdapter.DataObjectHolder> {

    /**
     * Each adapter instance holds its own listener.
     */
    private OnMyItemClickListener onMyItemClickListener;

    /**
     * Caches the row's card and text views once per inflated row, so binding skips repeated
     * lookups; its own onClick, registered on the whole row, does nothing, so clicks are handled
     * by the card listener set in onBindViewHolder.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        CardView card;
        TextView txtTitle, txtDetail, txtDate, txtValue, txtInfo;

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
        public void onClick(View view) {
        }

    }

    /**
     * Marks every position changed so each row is rebound, which re-checks deadlines against the
     * current time; an empty list triggers nothing.
     */
    public void refresh() {
        int size = receivables.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                notifyItemChanged(i);
            }
        }
    }

    public interface OnMyItemClickListener {
        public void onItemClick(Receivable r);
    }

    private ArrayList<Receivable> receivables;

    public ReceivableRecyclerAdapter(Context context, ArrayList<Receivable> receivables) {
        this.receivables = receivables;
    }

    @Override
    public ReceivableRecyclerAdapter.DataObjectHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_receivable_recycler_adapter, parent, false);

        return new DataObjectHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        Receivable receivable = receivables.get(position);

        holder.txtTitle.setText(receivable.getContactRealname());
        holder.txtDetail.setText(receivable.getDetail());
        holder.txtDate.setText(TimeFunc.getDateTime(receivable.getTimestamp()));
        holder.txtValue.setText(StringFunc.toRupiah(receivable.getPaymentPending()));
        // When something has been paid, the info line shows the original value and the paid amount
        // joined by " - "; otherwise it is set to a single space, which also overwrites text left
        // by an earlier item in a reused holder.
        if (receivable.getPaymentPay() > 0) {
            holder.txtInfo.setText(StringFunc.toRupiah(receivable.getValue()) + " - " + StringFunc.toRupiah(receivable.getPaymentPay()));
        } else {
            holder.txtInfo.setText(" ");
        }

        // A deadline earlier than the current timestamp counts as overdue: overdue UNPAID items
        // turn date and value red, while any other status shows LUNAS in black in place of the
        // pending amount.
        if (receivable.getPaymentExpiredTimestamp() < TimeFunc.getTimestamp()) {
            if (receivable.getPaymentStatus().equals("UNPAID")) {
                holder.txtDate.setTextColor(Color.RED);
                holder.txtValue.setTextColor(Color.RED);
            } else {
                holder.txtTitle.setTextColor(Color.BLACK);
                holder.txtDate.setTextColor(Color.BLACK);
                holder.txtValue.setTextColor(Color.BLACK);
                holder.txtValue.setText("LUNAS");
            }
        } else {
            // Before the deadline, UNPAID items are drawn in black, and any other status shows
            // LUNAS in gray.
            if (receivable.getPaymentStatus().equals("UNPAID")) {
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

        // The listener is read at bind time, so rows bound before setOnItemClickListener get it
        // only after they are rebound; the click passes the receivable bound to this holder.
        if (onMyItemClickListener != null) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyItemClickListener.onItemClick(receivable);
                }
            });
        }
    }

    /**
     * Empties the caller's list as well, since it is the same object.
     */
    public void clear() {
        receivables.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return receivables.size();
    }

    public boolean exists(String uxid) {
        boolean b = false;
        for (int i = 0; i < receivables.size(); i++) {
            if (receivables.get(i).getUxid().equals(uxid)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Replaces only the first entry with r's uxid; the full refresh is sent even when none
     * matched.
     */
    public void update(Receivable r) {
        for (int i = 0; i < receivables.size(); i++) {
            if (receivables.get(i).getUxid().equals(r.getUxid())) {
                receivables.set(i, r);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry with this uxid, then redraws the whole list.
     */
    public void delete(String uxid) {
        for (int i = 0; i < receivables.size(); i++) {
            if (receivables.get(i).getUxid().equals(uxid)) {
                receivables.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Item-level notices let the RecyclerView animate the change; position must be within the list
     * or the removal throws.
     */
    public void remove(int position) {
        receivables.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Receivable r) {
        receivables.add(position, r);
        notifyItemInserted(position);
    }

    /**
     * Appends at the end: with 4 items it inserts at position 4 and notifies that position.
     */
    public void add(Receivable s) {
        int position = receivables.size();
        receivables.add(position, s);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return receivables.size();
    }

    public void setOnItemClickListener(
            ReceivableRecyclerAdapter.OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

}
