/*
 * Shows Debt records as cards in a RecyclerView with contact name, detail, date, pending amount
 * and a paid summary, colouring each card from its payment status and due time. The adapter works
 * on the caller's own ArrayList, and each mutator changes it and then notifies the view, either
 * for one position or for the whole set. Items are matched by uxid, and the first match wins. A
 * card click hands the bound Debt to the listener from setOnItemClickListener, for cards bound
 * after it was set.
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
import com.peldetor.id.staf.model.Debt;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.ArrayList;

public class DebtRecyclerAdapter extends RecyclerView.Adapter<DebtRecyclerAdapter.DataObjectHolder> {
    private ArrayList<Debt> debts;
    /**
     * Each adapter instance holds its own listener.
     */
    private OnMyItemClickListener onMyItemClickListener;

    /**
     * Finds the five text views and the card once per inflated row, so binding only sets text and
     * colours.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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

    public DebtRecyclerAdapter(Context context, ArrayList<Debt> myDataset) {
        debts = myDataset;
    }

    /**
     * Rebinds each row by index, e.g. 2 items give notifyItemChanged(0) and notifyItemChanged(1);
     * an empty list makes no call.
     */
    public void refresh() {
        int size = debts.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_debt_recycler_adapter, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    /**
     * Fills one card; the steps run in order because the status branches below may overwrite text
     * set earlier.
     */
    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        final Debt debt = debts.get(position);
        holder.txtTitle.setText(debt.getContactRealname());
        holder.txtDetail.setText(debt.getDetail());
        holder.txtDate.setText(TimeFunc.getDateTime(debt.getTimestamp()));
        // The value field starts out with the pending amount; for any status other than UNPAID the
        // branches below replace it with LUNAS, so this line must come first.
        holder.txtValue.setText(StringFunc.toRupiah(debt.getPaymentPending()));
        // The info line appears only once something has been paid, e.g. value 100000 and paid
        // 40000 show both amounts, each formatted by StringFunc.toRupiah, joined by " - "; with
        // nothing paid it is set to a single space.
        if (debt.getPaymentPay() > 0) {
            holder.txtInfo.setText(StringFunc.toRupiah(debt.getValue()) + " - " + StringFunc.toRupiah(debt.getPaymentPay()));
        } else {
            holder.txtInfo.setText(" ");
        }
        // Four cases by due time and status. Past due and UNPAID turns date and amount red and
        // does not set the title colour. Past due and paid sets black, not yet due and UNPAID sets
        // black, and not yet due and paid sets gray. A due time equal to the current timestamp
        // counts as not yet due, and any status but the exact string UNPAID counts as paid.
        // Because holders are reused, a colour that a branch does not set keeps its value from the
        // row's previous bind.
        if (debt.getPaymentExpiredTimestamp() < TimeFunc.getTimestamp()) {
            if (debt.getPaymentStatus().equals("UNPAID")) {
                holder.txtDate.setTextColor(Color.RED);
                holder.txtValue.setTextColor(Color.RED);
            } else {
                holder.txtTitle.setTextColor(Color.BLACK);
                holder.txtDate.setTextColor(Color.BLACK);
                holder.txtValue.setTextColor(Color.BLACK);
                holder.txtValue.setText("LUNAS");
            }
        } else {
            if (debt.getPaymentStatus().equals("UNPAID")) {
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

        // Attached only if a listener exists at bind time; the Debt captured above is what the
        // click delivers.
        if (onMyItemClickListener != null) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyItemClickListener.onItemClick(debt);
                }
            });
        }

    }

    public void clear() {
        debts.clear();
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return debts.size();
    }

    /**
     * Linear scan by uxid that stops at the first match; an empty list returns false.
     */
    public boolean exists(String uxid) {
        boolean flag = false;
        for (int i = 0; i < debts.size(); i++) {
            Debt debt = debts.get(i);
            if (debt.getUxid().equals(uxid)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Replaces the first Debt with the same uxid; with no match nothing changes, but the full
     * notify still rebinds every visible row.
     */
    public void update(Debt debt) {
        for (int i = 0; i < debts.size(); i++) {
            Debt debtX = debts.get(i);
            if (debtX.getUxid().equals(debt.getUxid())) {
                debts.set(i, debt);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Removes the first Debt with the given uxid and breaks at once, so shifted indexes are never
     * read.
     */
    public void delete(String uxid) {
        for (int i = 0; i < debts.size(); i++) {
            Debt debtX = debts.get(i);
            if (debtX.getUxid().equals(uxid)) {
                debts.remove(i);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Updates the list before notifying; a position out of range makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public void remove(int position) {
        debts.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Debt item) {
        debts.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Appends by inserting at the current size, e.g. with 2 items the new one lands at index 2.
     */
    public void add(Debt item) {
        int position = debts.size();
        debts.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return debts.size();
    }

    public interface OnMyItemClickListener {
        void onItemClick(Debt debt);
    }

    public void setOnItemClickListener(OnMyItemClickListener itemClick) {
        onMyItemClickListener = itemClick;
    }

}
