/*
 * Binds Mutasi records from an ArrayList to cards in a RecyclerView, using layout
 * sika_a_mutasi_recycler_adapter. Each card shows the timestamp formatted by TimeFunc.getDateTime,
 * the bank owner, the description, the amount via StringFunc.toRupiah, and the bank name. Edits
 * matched by uxid redraw everything with notifyDataSetChanged. Positional add and remove send
 * item-level notifications for the single change. A tap on a card hands its Mutasi to the optional
 * OnItemClickListener.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Mutasi;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.pixplicity.fontview.FontAppCompatTextView;

import java.util.ArrayList;

public class MutasiRecyclerAdapter extends RecyclerView.Adapter<MutasiRecyclerAdapter.DataObjectHolder> {

    /**
     * The constructor's list is kept by reference; this adapter reads and mutates it directly, so
     * changes made elsewhere need a notify call to show.
     */
    private ArrayList<Mutasi> mutasis;
    private Context mContext;

    public MutasiRecyclerAdapter(Context mContext, ArrayList<Mutasi> mutasis) {
        this.mContext = mContext;
        this.mutasis = mutasis;
    }

    /**
     * Sends one change notification per position; nothing is sent for an empty list.
     */
    public void refresh() {
        int max = mutasis.size();
        if (max > 0) {
            for (int i = 0; i < max; i++) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public MutasiRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sika_a_mutasi_recycler_adapter, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final Mutasi mutasi = mutasis.get(position);
        holder.txtDate.setText(TimeFunc.getDateTime(mutasi.getTimestamp()));
        holder.txtBankOwner.setText(mutasi.getBankOwner());
        holder.txtDescription.setText(mutasi.getDescription());
        holder.txtAmount.setText(StringFunc.toRupiah(mutasi.getAmount()));
        holder.txtBankName.setText(mutasi.getBankName());

        // The click passes the Mutasi captured at bind time to this adapter's listener, if one
        // is set.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(mutasi);
                }
            }
        });
    }

    public void clear() {
        mutasis.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return mutasis.size();
    }

    /**
     * Linear scan by uxid; returns false for an empty list or when no entry matches.
     */
    public boolean exists(String UXID) {
        boolean result = false;
        for (int i = 0; i < mutasis.size(); i++) {
            Mutasi data = mutasis.get(i);
            if (data.getUxid().equals(UXID)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Swaps in the given record at the first matching uxid only. The full redraw happens even when
     * no match is found.
     */
    public void update(Mutasi item) {
        for (int i = 0; i < mutasis.size(); i++) {
            Mutasi data = mutasis.get(i);
            if (data.getUxid().equals(item.getUxid())) {
                mutasis.set(i, item);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes at most one entry, the first with a matching uxid, then redraws the whole list.
     */
    public void delete(String UXID) {
        for (int i = 0; i < mutasis.size(); i++) {
            Mutasi data = mutasis.get(i);
            if (data.getUxid().equals(UXID)) {
                mutasis.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * An out-of-range position makes ArrayList.remove throw before notifyItemRemoved runs.
     */
    public void remove(int position) {
        mutasis.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Mutasi value) {
        mutasis.add(position, value);
        notifyItemInserted(position);
    }

    public void add(Mutasi value) {
        // The insertion index is the old size: with 5 records, the new one goes to index 5, and
        // that is the position notified.
        int position = mutasis.size();
        mutasis.add(position, value);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return mutasis.size();
    }

    /**
     * The holder listens on the whole row with an empty onClick; real tap handling is the card
     * listener attached during binding.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FontAppCompatTextView txtDate;
        FontAppCompatTextView txtBankOwner;
        FontAppCompatTextView txtDescription;
        FontAppCompatTextView txtAmount;
        FontAppCompatTextView txtBankName;
        CardView card;
        LinearLayout layWrapper;

        public DataObjectHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card);
            layWrapper = (LinearLayout) itemView.findViewById(R.id.layWrapper);
            txtDate = (FontAppCompatTextView) itemView.findViewById(R.id.txtDate);
            txtBankOwner = (FontAppCompatTextView) itemView.findViewById(R.id.txtBankOwner);
            txtDescription = (FontAppCompatTextView) itemView.findViewById(R.id.txtDescription);
            txtAmount = (FontAppCompatTextView) itemView.findViewById(R.id.txtAmount);
            txtBankName = (FontAppCompatTextView) itemView.findViewById(R.id.txtBankName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Replaces the listener of this MutasiRecyclerAdapter instance only.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Mutasi mutasi);
    }

    /**
     * Looked up at tap time, so a listener set after rows are bound still receives their taps.
     * While it is null, taps are ignored.
     */
    private OnItemClickListener onItemClickListener;
}
