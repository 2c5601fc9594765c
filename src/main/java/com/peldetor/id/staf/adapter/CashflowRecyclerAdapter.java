/*
 * Shows Cashflow records as cards with the worker's real name, detail, date and time and a signed,
 * coloured value. The adapter edits the list handed to its constructor in place and reports each
 * change to RecyclerView, by whole-list refresh for uxid-based update and delete and by
 * single-item notices for index-based add and remove. Card clicks reach the listener with the item
 * found at the holder's current position.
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

public class CashflowRecyclerAdapter
        extends RecyclerView.Adapter<CashflowRecyclerAdapter.DataObjectHolder> {

    private ArrayList<Cashflow> cashflows;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        CardView card;

        TextView txtRealname;
        TextView txtDetail;
        TextView txtDate;
        TextView txtValue;

        public DataObjectHolder(View view) {
            super(view);

            card        = (CardView) view.findViewById(R.id.card);
            txtRealname = (TextView) view.findViewById(R.id.txtRealname);
            txtDetail   = (TextView) view.findViewById(R.id.txtDetail);
            txtDate     = (TextView) view.findViewById(R.id.txtDate);
            txtValue    = (TextView) view.findViewById(R.id.txtValue);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Rebinds each row by index; use after items in the shared list were changed in place.
     */
    public void refresh() {

        int count = cashflows.size();

        if(count > 0) {

            for (int i = 0; i < count; i++) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Stores the caller's list itself, so the adapter and caller see the same items.
     */
    public CashflowRecyclerAdapter(Context context, ArrayList<Cashflow> cashflows) {
        this.cashflows  = cashflows;
    }

    @Override
    public CashflowRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_cashflow_recycler_adapter, parent, false);

        CashflowRecyclerAdapter.DataObjectHolder dataObjectHolder = new CashflowRecyclerAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        final Cashflow cashflow = cashflows.get(position);

        holder.txtRealname.setText  (cashflow.getWorkerRealname());
        holder.txtDetail.setText    (cashflow.getDetail());
        holder.txtDate.setText      (TimeFunc.getDateTime(cashflow.getTimestamp()));

        // Formatted value of the record; the sign and colour are decided below from in and out,
        // not from the value itself.
        String value    = StringFunc.toRupiah(cashflow.getValue());
        int color       = Color.BLACK;

        // When more went out than came in, a minus is prefixed and the text turns red; for example
        // in 50000 and out 80000 gives "-" plus the formatted value in red, while equal amounts
        // stay black with no sign.
        if(cashflow.getOut() > cashflow.getIn()) {

            value   = "-" + value;
            color   = Color.RED;
        }

        // Colour is set on every bind, black by default, so a holder recycled from a red row does
        // not keep red.
        holder.txtValue.setTextColor(color);
        holder.txtValue.setText(value);

        // The click handler is attached only when a listener already exists at bind time.
        if (onMyItemClickListener != null) {

            holder.card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Uses the holder's current position, so changes to the list without a
                    // rebind still report the tapped item.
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
     * Returns true at the first item whose uxid equals the argument and false for an empty list;
     * each stored uxid must be non-null.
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
     * Matches on uxid and swaps in the new object at the same index, keeping the row order; with
     * no match nothing is replaced.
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
     * Removes the first item with this uxid, if any, then redraws every row.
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

    /**
     * Position ranges from 0 to size; items at and after it move up one index.
     */
    public void add(int position, Cashflow cashflow) {

        cashflows.add(position, cashflow);
        notifyItemInserted(position);
    }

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
     * Held per instance, so it is released together with this adapter.
     */
    private OnMyItemClickListener onMyItemClickListener;
    public interface OnMyItemClickListener {
        void onItemClick(Cashflow cashflow);
    }

    public void setOnItemClickListener(OnMyItemClickListener onItemClickListener) {

        this.onMyItemClickListener = onItemClickListener;
    }
}
