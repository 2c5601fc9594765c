/*
 * Binds Category objects to simple cards that show each category's name. The adapter keeps the
 * list given to it, and its add, update, delete and clear methods change that list before telling
 * RecyclerView what changed. A tap on a card passes the category at the holder's current position
 * to the listener, if one was set when the row was bound.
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
import com.peldetor.id.staf.model.Category;

import java.util.ArrayList;

public class CategoryRecyclerAdapter
        extends RecyclerView.Adapter<CategoryRecyclerAdapter.DataObjectHolder> {

    private Context                 mContext;
    /**
     * The caller's own list, shared rather than copied; outside edits need refresh or a notify
     * call to appear.
     */
    private ArrayList<Category>     categorys;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        CardView card;

        TextView txtName;

        public DataObjectHolder(View view) {
            super(view);

            card    = (CardView) view.findViewById(R.id.card);
            txtName = (TextView) view.findViewById(R.id.txtName);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Calls notifyItemChanged for each index so every row rebinds its name.
     */
    public void refresh() {

        int count = categorys.size();

        if(count > 0) {

            for (int i = 0; i < count; i++) {

                notifyItemChanged(i);
            }
        }
    }

    public CategoryRecyclerAdapter(Context context, ArrayList<Category> categorys) {
        mContext        = context;
        this.categorys  = categorys;
    }

    @Override
    public CategoryRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_category_recycler_adapter, parent, false);

        CategoryRecyclerAdapter.DataObjectHolder dataObjectHolder = new CategoryRecyclerAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // Only the name is bound; the card's click handler is set below when a listener exists.
        holder.txtName.setText(categorys.get(position).getName());

        if (onMyItemClickListener != null) {

            holder.card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The holder's current position is read at click time.
                    int current = holder.getAdapterPosition();
                    // A holder no longer tied to an adapter position, such as one being removed,
                    // reports NO_POSITION and the click is dropped.
                    if (current == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onMyItemClickListener.onItemClick(categorys.get(current));
                }
            });
        }
    }

    public void clear() {

        categorys.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return categorys.size();
    }

    /**
     * Linear search stopping at the first uxid match; each stored category needs a non-null uxid.
     */
    public boolean exists(String uxid) {

        boolean result  = false;
        int     count   = categorys.size();

        for(int i=0; i<count; i++) {

            if(categorys.get(i).getUxid().equals(uxid)) {

                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Replaces the first category with the same uxid and redraws all rows, matched or not.
     */
    public void update(Category category) {

        for(int i=0; i<categorys.size(); i++) {

            if(categorys.get(i).getUxid().equals(category.getUxid())) {

                categorys.set(i, category);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes the first category with this uxid; later duplicates stay.
     */
    public void delete(String uxid) {

        for(int i=0; i<categorys.size(); i++) {

            if(categorys.get(i).getUxid().equals(uxid)) {

                categorys.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Index-based removal with a single notice so the row can animate out; an index outside 0 to
     * size minus one throws.
     */
    public void remove(int position) {

        categorys.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Category category) {

        categorys.add(position, category);
        notifyItemInserted(position);
    }

    /**
     * Appends at the end; with 5 categories the new one goes to position 5.
     */
    public void add(Category category) {

        int position = categorys.size();
        categorys.add(position, category);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return categorys.size();
    }

    /**
     * Each adapter instance holds its own listener.
     */
    private CategoryRecyclerAdapter.OnMyItemClickListener onMyItemClickListener;
    public interface OnMyItemClickListener {
        void onItemClick(Category category);
    }

    public void setOnItemClickListener(OnMyItemClickListener onItemClickListener) {

        this.onMyItemClickListener = onItemClickListener;
    }
}
