/*
 * Shows suppliers as cards with name and phone in a RecyclerView backed by the caller's ArrayList.
 * Suppliers are keyed by getUxid for exists, update and delete. add and remove take indexes and
 * send per-item notifications, while update, delete and clear redraw the whole list. The click
 * callback is wired per row in onBindViewHolder and passes the Supplier captured there.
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
import com.peldetor.id.staf.model.Supplier;

import java.util.ArrayList;

public class SupplierRecyclerAdapter extends RecyclerView.Adapter<SupplierRecyclerAdapter.DataObjectHolder>{

    private Context mContext;
    private ArrayList<Supplier> suppliers;
    private OnMyItemClickListener onMyItemClickListener;

    public SupplierRecyclerAdapter(Context context, ArrayList<Supplier> myDataset){
        mContext = context;
        suppliers = myDataset;
    }

    public interface OnMyItemClickListener{
        public void onItemClick(Supplier supplier);
    }

    /**
     * Marks each current position as changed so all rows rebind; an empty list sends nothing. Rows
     * bound before setOnItemClickListener get the card listener only after such a rebind.
     */
    public void refresh(){
        int size = suppliers.size();
        if (size > 0){
            for (int i = 0; i < size; i++){
                notifyItemChanged(i);
            }
        }
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CardView card;
        TextView txtName;
        TextView txtPhone;

        public DataObjectHolder(View itemView){
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtPhone = (TextView) itemView.findViewById(R.id.txtPhone);

            // The holder's own onClick is empty, so row taps report nothing. Only the card
            // listener set in binding reaches OnMyItemClickListener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public void clear(){
        this.suppliers.clear();
        notifyDataSetChanged();
    }

    public int getCount(){
        return this.suppliers.size();
    }

    /**
     * Linear scan by uxid that stops at the first match.
     */
    public boolean exists(String uxid){
        boolean ret = false;
        for (int i = 0; i < suppliers.size(); i++){
            Supplier s = suppliers.get(i);
            if (s.getUxid().equals(uxid)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Replaces the first supplier with the same uxid in place. An unmatched supplier is ignored,
     * but the whole list is redrawn anyway.
     */
    public void update(Supplier supplier) {

        for (int i = 0; i < suppliers.size(); i++) {
            Supplier s = suppliers.get(i);
            if (s.getUxid().equals(supplier.getUxid())) {
                suppliers.set(i, supplier);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes only the first supplier with this uxid; the full redraw runs even when none was
     * found.
     */
    public void delete(String uxid){
        for (int i = 0; i < suppliers.size(); i++){
            Supplier s = suppliers.get(i);
            if (s.getUxid().equals(uxid)) {
                suppliers.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnMyItemClickListener onMyItemClickListener){
        this.onMyItemClickListener = onMyItemClickListener;
    }

    /**
     * position must be in 0..size-1, otherwise ArrayList throws before the remove notification.
     */
    public void remove(int position){
        suppliers.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Supplier supplier) {
        suppliers.add(position, supplier);
        notifyItemInserted(position);
    }

    /**
     * The index is read before the append, so it is the new supplier's position, e.g. 2 for a list
     * of 2.
     */
    public void add(Supplier supplier) {
        int position = suppliers.size();
        suppliers.add(position, supplier);
        notifyItemInserted(position);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_supplier_recycler_adapter, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        final Supplier supplier = suppliers.get(position);
        holder.txtName.setText(supplier.getRealname());
        holder.txtPhone.setText(supplier.getPhone());


        // A listener is attached only when one was set before this row was bound. The click
        // reports the Supplier object bound here rather than looking it up again at click time.
        if(onMyItemClickListener != null){
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyItemClickListener.onItemClick(supplier);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return suppliers.size();
    }
}
