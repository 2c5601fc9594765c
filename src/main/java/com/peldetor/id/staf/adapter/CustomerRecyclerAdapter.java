/*
 * Shows Customer records in a RecyclerView, one card per record with its real name and phone
 * number, and lets callers edit the list in place. The adapter keeps the caller's own ArrayList,
 * so the caller and every mutator here share one list. Each mutator pairs its change with a notify
 * call so the view stays in step. Lookups and edits by uxid scan the list in order and act on the
 * first match. Card clicks reach the listener from setOnItemClickListener, but only on cards bound
 * after it was set.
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
import com.peldetor.id.staf.model.Customer;

import java.util.ArrayList;

public class CustomerRecyclerAdapter extends RecyclerView.Adapter<CustomerRecyclerAdapter.DataObjectHolder> {
    private ArrayList<Customer> customers;
    /**
     * Each adapter instance holds its own listener.
     */
    private OnMyItemClickListener onMyItemClickListener;
    private Context mContext;

    /**
     * Finds the card and text views once per inflated row, so binding only has to set text on
     * fields it already holds.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        CardView card;
        TextView txtName, txtPhone;

        public DataObjectHolder(View itemView) {
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.card);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtPhone = (TextView) itemView.findViewById(R.id.txtPhone);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }

    public CustomerRecyclerAdapter(Context context, ArrayList<Customer> myDataset) {
        this.mContext = context;
        customers = myDataset;
    }

    /**
     * Rebinds every row one index at a time, e.g. with 3 items it calls notifyItemChanged for 0, 1
     * and 2; an empty list makes no call.
     */
    public void refresh() {
        int size = customers.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Passing parent with attachToRoot false lets the row take layout params from the RecyclerView
     * while leaving the attaching to RecyclerView itself.
     */
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_customer_recycler_adapter, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    /**
     * Fills the holder from the item at this position; the click listener is attached only if one
     * is set at bind time, and the Customer captured here is the one handed over on click.
     */
    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        final Customer customer = customers.get(position);
        holder.txtName.setText(customer.getRealname());
        holder.txtPhone.setText(customer.getPhone());

        if (onMyItemClickListener != null) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMyItemClickListener.onItemClick(customer);
                }
            });
        }

    }

    public void clear() {
        customers.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Gives the same value as getItemCount, for callers outside RecyclerView.
     */
    public int getCount() {
        return customers.size();
    }

    /**
     * Linear scan by uxid that stops at the first match; an empty list returns false.
     */
    public boolean exists(String uxid) {
        boolean flag = false;
        for (int i = 0; i < customers.size(); i++) {
            Customer customerx = customers.get(i);
            if (customerx.getUxid().equals(uxid)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Replaces only the first item whose uxid matches the argument's; with no match the list stays
     * as it is, yet the full data-set notify still runs and every visible row rebinds.
     */
    public void update(Customer customer) {
        for (int i = 0; i < customers.size(); i++) {
            Customer customerx = customers.get(i);
            if (customerx.getUxid().equals(customer.getUxid())) {
                customers.set(i, customer);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Removes the first item with the given uxid; the break right after the removal stops the loop
     * from reading indexes that have just shifted down.
     */
    public void delete(String uxid) {
        for (int i = 0; i < customers.size(); i++) {
            Customer customer = customers.get(i);
            if (customer.getUxid().equals(uxid)) {
                customers.remove(i);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * The list changes before the notify so RecyclerView sees the new size; a position outside 0
     * to size minus 1 makes ArrayList throw IndexOutOfBoundsException.
     */
    public void remove(int position) {
        customers.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Customer customer) {
        customers.add(position, customer);
        notifyItemInserted(position);
    }

    /**
     * Appends by inserting at the current size, e.g. with 4 items the new one goes to index 4 and
     * only that row is announced.
     */
    public void add(Customer customer) {
        int position = customers.size();
        customers.add(position, customer);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    public interface OnMyItemClickListener {
        void onItemClick(Customer customer);
    }

    public void setOnItemClickListener(OnMyItemClickListener itemClick) {
        onMyItemClickListener = itemClick;
    }

}
