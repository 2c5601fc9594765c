/*
 * Lists Cashflow records as cards showing the detail as title, the date and time and a value
 * marked negative in red when outflow exceeds inflow. The list passed to the constructor is kept
 * and edited directly, so the caller and the adapter share the same items. Mutating methods notify
 * RecyclerView afterwards: uxid lookups redraw everything, while index-based add and remove report
 * one item. Clicks on a card forward the item at the holder's current position.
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
import com.peldetor.id.staf.model.Cashflow;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.ArrayList;

public class CashflowStafRecyclerAdapter
        extends RecyclerView.Adapter<CashflowStafRecyclerAdapter.DataObjectHolder> {

    private ArrayList<Cashflow> cashflows;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        CardView card;

        TextView txtTitle;
        TextView txtDate;
        TextView txtValue;

        public DataObjectHolder(View view) {
            super(view);

            card        = (CardView) view.findViewById(R.id.card);
            txtTitle    = (TextView) view.findViewById(R.id.txtTitle);
            txtDate     = (TextView) view.findViewById(R.id.txtDate);
            txtValue    = (TextView) view.findViewById(R.id.txtValue);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Rebinds rows 0 to size minus one, one at a time; nothing happens when the list is empty.
     */
    public void refresh() {

        int count = cashflows.size();

        if(count > 0) {

            for (int i = 0; i < count; i++) {

                notifyItemChanged(i);
            }
        }
    }

    public CashflowStafRecyclerAdapter(Context context, ArrayList<Cashflow> cashflows) {
        this.cashflows  = cashflows;
    }

    @Override
    public CashflowStafRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_cashflow_staf_recycler_adapter, parent, false);

        CashflowStafRecyclerAdapter.DataObjectHolder dataObjectHolder = new CashflowStafRecyclerAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        final Cashflow cashflow = cashflows.get(position);

        // The detail text serves as the card title here; no worker name or cashbox is shown.
        holder.txtTitle.setText (cashflow.getDetail());
        holder.txtDate.setText  (TimeFunc.getDateTime(cashflow.getTimestamp()));

        String value    = StringFunc.toRupiah(cashflow.getValue());
        int color       = Color.BLACK;

        // Strictly greater: equal in and out keep black text with no minus. With in 0 and out
        // 20000, the value gets a leading minus and red text.
        if(cashflow.getOut() > cashflow.getIn()) {

            value   = "-" + value;
            color   = Color.RED;
        }

        // Both colour and text are reset on every bind because holders are reused across rows.
        holder.txtValue.setTextColor(color);
        holder.txtValue.setText(value);

        // Rows bound while no listener is set get no card click handler, so set the listener
        // before binding.
        if (onMyItemClickListener != null) {

            holder.card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Read the current position at click time, since the bind-time one can be
                    // stale after inserts or removals.
                    int current = holder.getAdapterPosition();

                    if (current != RecyclerView.NO_POSITION) {

                        onMyItemClickListener.onItemClick(cashflows.get(current));
                    }
                }
            });
        }
    }

    public void clear() {

        cashflows.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return cashflows.size();
    }

    /**
     * Compares uxid from the first item on and stops at the first match; each item's uxid must be
     * non-null as equals is called on it.
     */
    public boolean exists(String uxid) {

        boolean result  = false;
        int     count   = cashflows.size();

        for(int i=0; i<count; i++) {

            if(cashflows.get(i).getUxid().equals(uxid)) {

                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * The first uxid match is replaced in place; the full redraw follows even if nothing changed.
     */
    public void update(Cashflow cashflow) {

        for(int i=0; i<cashflows.size(); i++) {

            if(cashflows.get(i).getUxid().equals(cashflow.getUxid())) {

                cashflows.set(i, cashflow);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * At most one item goes, the first match; the full redraw skips the removal animation that
     * remove gives.
     */
    public void delete(String uxid) {

        for(int i=0; i<cashflows.size(); i++) {

            if(cashflows.get(i).getUxid().equals(uxid)) {

                cashflows.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void remove(int position) {

        cashflows.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Cashflow cashflow) {

        cashflows.add(position, cashflow);
        notifyItemInserted(position);
    }

    /**
     * Appends by inserting at the current size, so the new row's position equals the old item
     * count.
     */
    public void add(Cashflow cashflow) {

        int position = cashflows.size();
        cashflows.add(position, cashflow);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return cashflows.size();
    }

    /**
     * Each instance of this adapter uses the last listener set on it.
     */
    private OnMyItemClickListener onMyItemClickListener;
    public interface OnMyItemClickListener {
        void onItemClick(Cashflow cashflow);
    }

    public void setOnItemClickListener(OnMyItemClickListener onItemClickListener) {

        this.onMyItemClickListener = onItemClickListener;
    }
}
