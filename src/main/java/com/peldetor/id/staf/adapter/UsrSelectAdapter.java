/*
 * Backs a selection list of Usr rows showing each user's real name and point amount formatted as
 * rupiah. The LinkedList given to the constructor is shared with the ArrayAdapter superclass and
 * exposed publicly, so the helpers, the field and the superclass all act on the same rows. Entries
 * are found by uxid with linear scans; delete, update and addList redraw afterwards, while
 * addFirst does not.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Usr;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class UsrSelectAdapter extends ArrayAdapter<Usr>
{
    private Context mContext;
    int layoutListViewItem;
    public LinkedList<Usr> usrList;

    public UsrSelectAdapter(Context context, int layoutListViewItem, LinkedList<Usr> usrList)
    {
        super(context, layoutListViewItem, usrList);
        this.mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.usrList = usrList;
    }

    /**
     * Removes entries with the given uxid and refreshes even if nothing was removed.
     */
    public void delete(String uxid)
    {
        for (int i = 0; i < this.usrList.size(); i++)
        {
            Usr usr = this.usrList.get(i);
            if (usr.getUxid().equals(uxid))
            {
                this.usrList.remove(usr);
            }
        }
        this.notifyDataSetChanged();
    }

    public void update(Usr usr)
    {
        for (int i = 0; i < this.usrList.size(); i++)
        {
            if (this.usrList.get(i).getUxid().equals(usr.getUxid()))
            {
                this.usrList.set(i, usr);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    public boolean exists(String uxid)
    {
        boolean doExist = false;
        for (int i = 0; i < this.usrList.size(); i++)
        {
            if (this.usrList.get(i).getUxid().equals(uxid))
            {
                doExist = true;
                break;
            }
        }
        return doExist;
    }

    /**
     * Returns the held object when found and otherwise a new empty Usr, so the result is not null.
     */
    public Usr info(String uxid)
    {
        Usr usr = new Usr();
        for (int i = 0; i < this.usrList.size(); i++)
        {
            Usr temp = this.usrList.get(i);
            if (temp.getUxid().equals(uxid))
            {
                usr = temp;
                break;
            }
        }
        return usr;
    }

    /**
     * Adds only users whose uxid is not yet present, so a uxid repeated in the input is added
     * once; the refresh fires for any non-empty input.
     */
    public void addList(LinkedList<Usr> usrList)
    {
        for (int i = 0; i < usrList.size(); i++)
        {
            Usr temp = usrList.get(i);
            if (!this.exists(temp.getUxid()))
            {
                this.usrList.add(temp);
            }
        }
        if (usrList.size() > 0)
        {
            this.notifyDataSetChanged();
        }
    }

    /**
     * A notifyDataSetChanged call must follow for the new top row to show.
     */
    public void addFirst(Usr usr)
    {
        this.usrList.addFirst(usr);
    }

    public int getCount()
    {
        return this.usrList.size();
    }

    @Override
    public Usr getItem(int i)
    {
        return this.usrList.get(i);
    }

    /**
     * Ids equal positions and shift when earlier rows are removed.
     */
    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        Usr usr = this.usrList.get(i);

        // Each call inflates a fresh row from the layout id passed to the constructor and fills
        // its two text views.
        LayoutInflater mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = mInflater.inflate(this.layoutListViewItem, viewGroup, false);
        TextView txtName = rowView.findViewById(R.id.txtName);
        TextView txtPoint = rowView.findViewById(R.id.txtPoint);

        txtName.setText(usr.getRealname());
        txtPoint.setText(StringFunc.toRupiah(usr.getPoint()));

        return rowView;
    }
}
