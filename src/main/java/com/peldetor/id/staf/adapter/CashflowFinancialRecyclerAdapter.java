/*
 * Binds Cashflow records to cards listing the worker's real name, the detail, the date and time,
 * the formatted value and the cashbox name. It keeps and edits the list passed to its constructor,
 * notifying RecyclerView after each change, and finds items by uxid or by index. Card clicks go
 * through the listener field and look the item up by the holder's position at click time.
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

public class CashflowFinancialRecyclerAdapter
        extends RecyclerView.Adapter<CashflowFinancialRecyclerAdapter.DataObjectHolder> {

    /**
     * Shared with the caller: the constructor stores this exact list, so outside edits show only
     * after a notify call such as refresh.
     */
    private ArrayList<Cashflow> cashflows;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        CardView card;

        TextView txtRealname;
        TextView txtDetail;
        TextView txtDate;
        TextView txtValue;
        TextView txtCashbox;

        public DataObjectHolder(View view) {
            super(view);

            card        = (CardView) view.findViewById(R.id.card);
            txtRealname = (TextView) view.findViewById(R.id.txtRealname);
            txtDetail   = (TextView) view.findViewById(R.id.txtDetail);
            txtDate     = (TextView) view.findViewById(R.id.txtDate);
            txtValue    = (TextView) view.findViewById(R.id.txtValue);
            txtCashbox  = (TextView) view.findViewById(R.id.txtCashbox);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Marks every row changed so each is rebound from the current list contents; on an empty list
     * nothing is signalled.
     */
    public void refresh() {

        int count = cashflows.size();

        if(count > 0) {

            for (int i = 0; i < count; i++) {
                notifyItemChanged(i);
            }
        }
    }

    public CashflowFinancialRecyclerAdapter(Context context, ArrayList<Cashflow> cashflows) {
        this.cashflows  = cashflows;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_cashflow_financial_recycler_adapter, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        final Cashflow cashflow = cashflows.get(position);

        holder.txtRealname.setText  (cashflow.getWorkerRealname());
        holder.txtDetail.setText    (cashflow.getDetail());
        holder.txtDate.setText      (TimeFunc.getDateTime(cashflow.getTimestamp()));

        String value    = StringFunc.toRupiah(cashflow.getValue());
        // Black is set on every bind, so a recycled view always shows the value in black here,
        // with no sign prefix.
        int color       = Color.BLACK;
        holder.txtValue.setTextColor(color);
        holder.txtValue.setText(value);

        holder.txtCashbox.setText (cashflow.getCashboxName());

        // Only rows bound while a listener is set get a card click handler; set the listener
        // before the list is shown.
        if (onMyItemClickListener != null) {

            holder.card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Looks the item up by the holder's current adapter position at click time.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        onMyItemClickListener.onItemClick(cashflows.get(currentPosition));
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
     * Linear search from the first item that stops at the first match; each stored item needs a
     * non-null uxid because equals is called on it.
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
     * Only the first item with a matching uxid is replaced; notifyDataSetChanged runs even when
     * nothing matched.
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
     * Deletes at most one item, the first with this uxid, then redraws the whole list without item
     * animations.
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

    /**
     * Unlike delete, this removes by index and sends a single removal notice, so RecyclerView can
     * animate it; an index outside 0 to size minus one throws.
     */
    public void remove(int position) {

        cashflows.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Cashflow cashflow) {

        cashflows.add(position, cashflow);
        notifyItemInserted(position);
    }

    /**
     * Appends at index size, for example position 4 for a list of 4, and reports just that
     * insertion.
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
     * Each adapter instance holds its own listener.
     */
    private OnMyItemClickListener onMyItemClickListener;
    public interface OnMyItemClickListener {
        void onItemClick(Cashflow cashflow);
    }

    public void setOnItemClickListener(OnMyItemClickListener onItemClickListener) {

        this.onMyItemClickListener = onItemClickListener;
    }
}
