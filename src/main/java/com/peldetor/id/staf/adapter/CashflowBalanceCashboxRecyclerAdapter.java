/*
 * Binds a list of Cashflow records to cashbox balance cards in a RecyclerView, each showing the
 * cashbox name, an in and out detail line and the formatted value. The adapter works on the list
 * it was given rather than a copy, so its add, update, delete and clear methods change the
 * caller's list and then notify RecyclerView. Items are matched by uxid in exists, update and
 * delete, and by index in remove and the two-argument add.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cashflow;
import com.norritec.myutils.StringFunc;

import java.util.ArrayList;

public class CashflowBalanceCashboxRecyclerAdapter
        extends RecyclerView.Adapter<CashflowBalanceCashboxRecyclerAdapter.DataObjectHolder> {

    private ArrayList<Cashflow> cashflows;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        CardView card;

        TextView txtTitle;
        TextView txtDetail;
        TextView txtValue;

        public DataObjectHolder(View view) {
            super(view);

            card     = (CardView) view.findViewById(R.id.card);

            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtDetail= (TextView) view.findViewById(R.id.txtDetail);
            txtValue = (TextView) view.findViewById(R.id.txtValue);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Asks RecyclerView to rebind each row in turn, for items edited in place in the shared list;
     * an empty list signals nothing.
     */
    public void refresh() {

        int count = cashflows.size();

        if(count > 0) {

            for (int i = 0; i < count; i++) {
                notifyItemChanged(i);
            }
        }
    }

    public CashflowBalanceCashboxRecyclerAdapter(Context context, ArrayList<Cashflow> cashflows) {
        this.cashflows  = cashflows;
    }

    @Override
    public CashflowBalanceCashboxRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_cashflow_balance_cashbox_recycler_adapter, parent, false);

        CashflowBalanceCashboxRecyclerAdapter.DataObjectHolder dataObjectHolder = new CashflowBalanceCashboxRecyclerAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // This bound item is captured by the click listener below, so a click reports the item
        // that was shown when the row was bound.
        final Cashflow cashflow = cashflows.get(position);

        holder.txtTitle.setText  (cashflow.getCashboxName());

        holder.txtDetail.setText (StringFunc.toRupiah(cashflow.getIn()) + " - " +
                                  StringFunc.toRupiah(cashflow.getOut()));

        // The check compares the formatted text: when both amounts come out as "0" the detail line
        // is blanked and taken out of layout, and otherwise it is made visible again, since a
        // recycled holder may have been hidden.
        String in       = StringFunc.toRupiah(cashflow.getIn());
        String out      = StringFunc.toRupiah(cashflow.getOut());

        if((in.equals("0") & out.equals("0"))) {

            holder.txtDetail.setText(" ");
            holder.txtDetail.setVisibility(View.GONE);

        } else {

            holder.txtDetail.setVisibility(View.VISIBLE);
        }

        String value = StringFunc.toRupiah(cashflow.getValue());
        holder.txtValue.setText(value);

        // The card listener is attached only while binding, so a listener set later reaches rows
        // only as they are rebound.
        if (onMyItemClickListener != null) {

            holder.card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    onMyItemClickListener.onItemClick(cashflow);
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
     * Scans from the start and stops at the first uxid match; stored items need a non-null uxid,
     * as equals is called on it.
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
     * Replaces the first item with the same uxid; with no match the list is unchanged but every
     * row is still redrawn.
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
     * Removes only the first match and redraws all rows, so no removal animation plays.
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
     * Position must be 0 to size minus one, or ArrayList throws before RecyclerView is told
     * anything.
     */
    public void remove(int position) {

        cashflows.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Position ranges from 0 to size; with 3 items, 0 inserts first and 3 appends.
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
     * Returns the live list, so edits made through it need their own notify call to show.
     */
    public ArrayList<Cashflow> getCashflows() {

        return cashflows;
    }

    /**
     * Held per adapter instance; setting it on one adapter does not affect the others.
     */
    private OnMyItemClickListener onMyItemClickListener;
    public interface OnMyItemClickListener {
        void onItemClick(Cashflow cashflow);
    }

    public void setOnItemClickListener(OnMyItemClickListener onItemClickListener) {

        this.onMyItemClickListener = onItemClickListener;
    }
}
