/*
 * Shows Exp records in a RecyclerView, one card per record with a product image loaded by Picasso,
 * product name and code, and a date, with the name coloured from the record's colour field. The
 * adapter holds the caller's ArrayList, which getList also hands back, so outside edits and the
 * mutators here share one list, and each mutator pairs its change with a notify call. Records are
 * matched by uxid, and the first match wins. A click looks up the record at the holder's position
 * at click time, and only cards bound after setOnItemClickListener was called respond.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Exp;
import com.squareup.picasso.Picasso;
import com.norritec.myutils.TimeFunc;

import java.util.ArrayList;

public class ExpDateRecyclerAdapter extends RecyclerView.Adapter<ExpDateRecyclerAdapter.DataObjectHolder> {
    private ArrayList<Exp> exps;
    /**
     * Each adapter instance holds its own listener.
     */
    private OnMyItemClickListener onMyItemClickListener;
    private Context mContext;

    /**
     * Finds the card, image and three text views once per inflated row.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        CardView card;
        ImageView img;
        TextView txtName, txtCode, txtDate;

        public DataObjectHolder(View itemView) {
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.card);
            img = (ImageView) itemView.findViewById(R.id.img);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtCode = (TextView) itemView.findViewById(R.id.txtCode);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }

    public ExpDateRecyclerAdapter(Context context, ArrayList<Exp> myDataset) {
        mContext = context;
        exps = myDataset;
    }

    /**
     * Rebinds each row by index, e.g. 3 records give notifyItemChanged for 0, 1 and 2; an empty
     * list makes no call.
     */
    public void refresh() {
        int size = exps.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sika_a_exp_date_recycler_adapter, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }


    /**
     * The holder is final so the click listener below can ask it for its position when the click
     * happens.
     */
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        final Exp exp = exps.get(position);
        // Picasso shows product_default while the image loads and keeps it if the load fails, so a
        // row always has a picture.
        Picasso
                .with(mContext)
                .load(exp.getProductImage())
                .error(R.drawable.product_default)
                .placeholder(R.drawable.product_default)
                .into(holder.img);

        holder.txtName.setText(exp.getProductName());
        holder.txtCode.setText(exp.getProductCode());
        holder.txtDate.setText(TimeFunc.getDateInd(exp.getTimestamp()));

        holder.txtName.setSelected(true);

        // Each branch sets a colour, so a reused holder never keeps the previous row's name
        // colour; the match is exact, e.g. BLUE gives blue, RED gives red, and blue in lower case
        // falls through to black.
        if (exp.getColor().equals("BLUE")) {
            holder.txtName.setTextColor(Color.BLUE);
        } else if (exp.getColor().equals("RED")) {
            holder.txtName.setTextColor(Color.RED);
        } else {
            holder.txtName.setTextColor(Color.BLACK);
        }

        // Attached only if a listener exists at bind time; unlike a value captured here, the
        // record is read inside the click.
        if (onMyItemClickListener != null) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the item up by the holder's current adapter position when the click
                    // happens, so inserts and removals since the last bind are accounted for.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        onMyItemClickListener.onItemClick(exps.get(pos));
                    }
                }
            });
        }

    }

    public void clear() {
        exps.clear();
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return exps.size();
    }

    /**
     * Linear scan by uxid that stops at the first match; an empty list returns false.
     */
    public boolean exists(String uxid) {
        boolean flag = false;
        for (int i = 0; i < exps.size(); i++) {
            Exp exp = exps.get(i);
            if (exp.getUxid().equals(uxid)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Replaces the first record with the same uxid; with no match nothing changes but every
     * visible row still rebinds.
     */
    public void update(Exp exp) {
        for (int i = 0; i < exps.size(); i++) {
            Exp expx = exps.get(i);
            if (expx.getUxid().equals(exp.getUxid())) {
                exps.set(i, exp);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Removes the first record with the given uxid and breaks at once, so shifted indexes are
     * never read.
     */
    public void delete(String uxid) {
        for (int i = 0; i < exps.size(); i++) {
            Exp exp = exps.get(i);
            if (exp.getUxid().equals(uxid)) {
                exps.remove(i);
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
        exps.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Exp item) {
        exps.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Appends by inserting at the current size, e.g. with 5 records the new one goes to index 5.
     */
    public void add(Exp item) {
        int position = exps.size();
        exps.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return exps.size();
    }

    /**
     * Returns the live list, not a copy; changing it directly needs a matching notify call on this
     * adapter.
     */
    public ArrayList<Exp> getList() {
        return exps;
    }

    public interface OnMyItemClickListener {
        void onItemClick(Exp exp);
    }

    public void setOnItemClickListener(OnMyItemClickListener itemClick) {
        onMyItemClickListener = itemClick;
    }

}
