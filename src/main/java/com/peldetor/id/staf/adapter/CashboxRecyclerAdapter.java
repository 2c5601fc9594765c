/*
 * Binds an ArrayList of Cashbox records to a RecyclerView, one card per record showing its name.
 * Taps on a card go to the single OnMyItemClickListener, which is attached during binding. A
 * listener set after rows are bound therefore reaches those rows only once they are rebound, for
 * example through refresh. Some mutators rebind everything (clear, update, delete) and others send
 * item-level insert or remove notices (add, remove). All of them read and write the caller's list
 * directly.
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
import com.peldetor.id.staf.model.Cashbox;

import java.util.ArrayList;

public class CashboxRecyclerAdapter extends RecyclerView.Adapter<CashboxRecyclerAdapter.DataObjectHolder> {

    private ArrayList<Cashbox> cashboxs;
    private Context mContext;
    /**
     * Each adapter instance holds its own listener.
     */
    private OnMyItemClickListener onMyItemClickListener;

    /**
     * Caches the card and name views for one row. Its own onClick does nothing, so taps are
     * handled by the listener that onBindViewHolder puts on the card.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView card;
        TextView txtName;

        public DataObjectHolder(View view) {
            super(view);
            card = (CardView) view.findViewById(R.id.card);
            txtName = (TextView) view.findViewById(R.id.txtName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public CashboxRecyclerAdapter(Context context, ArrayList<Cashbox> list) {
        mContext = context;
        cashboxs = list;
    }

    /**
     * Sends one change notice for each position from 0 to size-1, so every card is rebound; with
     * an empty list it does nothing.
     */
    public void refresh() {
        int count = cashboxs.size();
        if (count>0) {
            for (int t=0; t<count; t++) {
                notifyItemChanged(t);
            }
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_cashbox_recycler_adapter, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // The name is set on every bind because holders are recycled between positions.
        holder.txtName.setText(cashboxs.get(position).getName());
        // The listener is read at bind time; when none is set, no new click handler is attached to
        // the card.
        if (onMyItemClickListener != null) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's current adapter position, so inserts or removes without a
                    // rebind still report the tapped item.
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onMyItemClickListener.onItemClick(cashboxs.get(current));
                }
            });
        }
    }

    public void clear() {
        cashboxs.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return cashboxs.size();
    }

    /**
     * A linear scan comparing uxid with equals.
     */
    public boolean exists(String uxid) {
        boolean result = false;
        for (int t = 0; t < cashboxs.size(); t++) {
            if (cashboxs.get(t).getUxid().equals(uxid)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Replaces the first entry with the same uxid, then rebinds everything, whether or not a match
     * was found.
     */
    public void update(Cashbox item) {
        for (int t = 0; t < cashboxs.size(); t++) {
            if (cashboxs.get(t).getUxid().equals(item.getUxid())) {
                cashboxs.set(t, item);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first match, and still sends a full refresh when nothing matched.
     */
    public void delete(String uxid) {
        int index = -1;
        for (int t = 0; t < cashboxs.size(); t++) {
            if (cashboxs.get(t).getUxid().equals(uxid)) {
                index = t;
                break;
            }
        }
        if (index!=-1) {
            cashboxs.remove(index);
        }
        notifyDataSetChanged();
    }

    /**
     * The position must be within 0 to size-1, or the list's remove throws; notifyItemRemoved lets
     * the view update just that row.
     */
    public void remove(int position) {
        cashboxs.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * The position may range from 0 to size; add(item) below passes size to append at the end.
     */
    public void add(int position, Cashbox item) {
        cashboxs.add(position, item);
        notifyItemInserted(position);
    }

    public void add(Cashbox item) {
        int position = cashboxs.size();
        cashboxs.add(position, item);
        notifyItemInserted(position);
    }


    @Override
    public int getItemCount() {
        return cashboxs.size();
    }

    public interface OnMyItemClickListener {
        public void onItemClick(Cashbox item);
    }
    /**
     * Replaces any previous listener, which takes effect for cards bound afterwards.
     */
    public void setOnItemClickListener(OnMyItemClickListener myitemClickListener) {
        onMyItemClickListener = myitemClickListener;
    }

}
