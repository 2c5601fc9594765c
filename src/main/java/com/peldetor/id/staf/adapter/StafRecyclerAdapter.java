/*
 * Shows staff members in a RecyclerView as cards with their real name and username. The adapter
 * keeps the caller's ArrayList directly. Each change to it is paired with the matching
 * RecyclerView notification: per-item calls for add and remove, and a full refresh for update,
 * delete and clear. Card clicks go to the OnMyItemClickListener, which is read when a row is
 * bound.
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
import com.peldetor.id.staf.model.Staf;

import java.util.ArrayList;

public class StafRecyclerAdapter extends RecyclerView.Adapter<StafRecyclerAdapter.DataObjectHolder>{

    /**
     * This is the caller's list, not a copy. Editing it from outside needs a notify call on this
     * adapter.
     */
    private ArrayList<Staf> stafs;
    private Context mContext;
    private OnMyItemClickListener onMyItemClickListener;

    public StafRecyclerAdapter(Context mContext0,ArrayList<Staf> stafs0) {

        this.mContext = mContext0;
        this.stafs = stafs0;
    }

    /**
     * Marks every current position as changed so each visible row is rebound. An empty list does
     * nothing.
     */
    public void refresh(){
        int size = stafs.size();
        if(size > 0){
            for(int i = 0; i < size; i++){
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Holds the views of one row, looked up once when the holder is created.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        CardView card;
        TextView txtRealname;
        TextView txtUsername;

        public DataObjectHolder(View itemView){
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.card);
            txtRealname = (TextView) itemView.findViewById(R.id.txtRealname);
            txtUsername = (TextView) itemView.findViewById(R.id.txtUsername);

            // The holder's own onClick is empty. Clicks on the card are handled in
            // onBindViewHolder.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
        }

    }

    public interface OnMyItemClickListener{
        void onItemClick(Staf staf);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sika_a_staf_recycler_adapter, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position){
        // Final so the click listener below reports the Staf bound at this position.
        final Staf staf = stafs.get(position);

        holder.txtRealname.setText(staf.getRealname());
        holder.txtUsername.setText(staf.getUsername());

        // The listener is attached only if one is already set. Setting it after rows are bound
        // takes effect once they are rebound, for example through refresh.
        if(onMyItemClickListener != null) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMyItemClickListener.onItemClick(staf);
                }
            });
        }
    }

    public void clear(){
        stafs.clear();
        notifyDataSetChanged();
    }

    public int getCount(){
        return stafs.size();
    }

    /**
     * Linear scan by uxid. Each element needs a non-null uxid.
     */
    public boolean exists(String uxid){
        boolean status = false;
        for(int i = 0; i < stafs.size(); i++) {
            Staf staf0 = stafs.get(i);
            if (staf0.getUxid().equals(uxid)) {
                status = true; break;
            }
        }
        return status;
    }

    /**
     * Replaces the first Staf with the same uxid. The full redraw runs even without a match.
     */
    public void update(Staf staf) {
        for(int i = 0; i < stafs.size(); i++) {
            Staf staf0 = stafs.get(i);
            if (staf0.getUxid().equals(staf.getUxid())) {
                stafs.set(i, staf); break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first match, then redraws the whole list.
     */
    public void delete(String uxid){
        for(int i = 0; i < stafs.size(); i++) {
            Staf staf0 = stafs.get(i);
            if (staf0.getUxid().equals(uxid)) {
                stafs.remove(i); break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * notifyItemRemoved keeps the other rows and animates the removal. The position must be within
     * 0 to size - 1.
     */
    public void remove(int position){
        stafs.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Index must be within 0 to size. notifyItemInserted animates the new row.
     */
    public void add(int index, Staf staf){
        stafs.add(index,staf);
        notifyItemInserted(index);
    }

    /**
     * Appends at the current size, so the new row gets index size - 1 after the insert.
     */
    public void add(Staf staf){
        int index = stafs.size();
        stafs.add(index,staf);
        notifyItemInserted(index);
    }

    @Override
    public int getItemCount(){
        return stafs.size();
    }

    public void setOnItemClickListener(OnMyItemClickListener onMyItemClickListener0){

        onMyItemClickListener = onMyItemClickListener0;
    }

}
