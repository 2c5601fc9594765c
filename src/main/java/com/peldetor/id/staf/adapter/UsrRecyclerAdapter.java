/*
 * Binds a list of Usr records to a RecyclerView, one card per user with the real name and a point
 * amount formatted as rupiah. The ArrayList passed in is held by reference, so clear and the add,
 * remove, update and delete helpers change the caller's list too. Card taps go to an optional
 * listener registered with setOnItemClickListener; it is attached per row during binding, so it
 * must be set before rows are bound for those rows to respond. Positional helpers send
 * fine-grained notifications, while update, delete and clear redraw the whole list.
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
import com.peldetor.id.staf.model.Usr;
import com.norritec.myutils.StringFunc;

import java.util.ArrayList;

public class UsrRecyclerAdapter extends RecyclerView.Adapter<UsrRecyclerAdapter.DataObjectHolder>
{
    /**
     * Each adapter instance holds its own listener.
     */
    private OnMyItemClickListener onMyClickListener;
    private ArrayList<Usr> usrs;
    private Context mContext;

    public interface OnMyItemClickListener
    {
        void onItemClick(Usr usr);
    }

    /**
     * Holds the card and two text views looked up once per inflated row; its own onClick is empty,
     * so taps reach the listener only through the card handler set in onBindViewHolder.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        CardView card;
        TextView txtName, txtPoint;

        public DataObjectHolder(View itemView)
        {
            super(itemView);
            this.card = itemView.findViewById(R.id.card);
            this.txtName = itemView.findViewById(R.id.txtName);
            this.txtPoint = itemView.findViewById(R.id.txtPoint);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {

        }
    }

    public UsrRecyclerAdapter(Context context, ArrayList<Usr> usrs)
    {
        this.mContext = context;
        this.usrs = usrs;
    }

    @Override
    public UsrRecyclerAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sika_a_usr_recycler_adapter, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position)
    {
        // The usr captured here is the row's item at bind time, so a click reports the user shown
        // on that card.
        final Usr usr = usrs.get(position);
        holder.txtName.setText(usr.getRealname());
        holder.txtPoint.setText(StringFunc.toRupiah(usr.getPoint()));

        if(onMyClickListener != null)
        {
            holder.card.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onMyClickListener.onItemClick(usr);
                }
            });
        }
    }

    public void clear()
    {
        this.usrs.clear();
        this.notifyDataSetChanged();
    }

    public int getCount()
    {
        return this.usrs.size();
    }

    public boolean exists(String uxid)
    {
        boolean doExist = false;
        for (int i = 0; i < this.usrs.size(); i++)
        {
            if (this.usrs.get(i).getUxid().equals(uxid))
            {
                doExist = true;
                break;
            }
        }
        return doExist;
    }

    public void update(Usr usr)
    {
        for (int i = 0; i < this.usrs.size(); i++)
        {
            if (this.usrs.get(i).getUxid().equals(usr.getUxid()))
            {
                this.usrs.set(i, usr);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first entry with the given uxid, then redraws the whole list.
     */
    public void delete(String uxid)
    {
        for (int i = 0; i < this.usrs.size(); i++)
        {
            if (this.usrs.get(i).getUxid().equals(uxid))
            {
                this.usrs.remove(i);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * The position must be from 0 to size minus 1 or the list throws; the item-removed notice lets
     * the view animate just that row.
     */
    public void remove(int position)
    {
        usrs.remove(position);
        this.notifyItemRemoved(position);
    }

    public void add(int position, Usr usr)
    {
        usrs.add(position, usr);
        this.notifyItemInserted(position);
    }

    /**
     * Appends at the end: with 3 users the new one goes to position 3, and only that slot is
     * announced.
     */
    public void add(Usr usr)
    {
        int position = this.getItemCount();
        usrs.add(position, usr);
        this.notifyItemInserted(position);
    }

    @Override
    public int getItemCount()
    {
        return this.usrs.size();
    }

    public void setOnItemClickListener(OnMyItemClickListener myClickListener)
    {
        this.onMyClickListener = myClickListener;
    }

    /**
     * Marks every current position as changed, one at a time, so each row rebinds; nothing happens
     * on an empty list.
     */
    public void refresh()
    {
        int no = this.usrs.size();
        if(no > 0)
        {
            for (int x = 0; x < no; x++)
            {
                this.notifyItemChanged(x);
            }
        }
    }
}
