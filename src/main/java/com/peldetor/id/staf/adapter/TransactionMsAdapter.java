/*
 * Feeds transactions of types MSO and MSI to a list view from a LinkedList shared with the caller
 * and keyed by uxid. Callers merge, update, delete and look up entries by uxid with linear scans,
 * and read the ends with getFirstItem and getLastItem. Each row shows the transaction number, with
 * a party name appended when one applies, and the date; no total is shown. addFirst does not
 * refresh the view, but delete, update and a non-empty addList do.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Transaction;
import com.norritec.myutils.TimeFunc;

import java.util.LinkedList;

public class TransactionMsAdapter extends ArrayAdapter<Transaction> {

    private Context mContext;
    int layoutListViewItem;
    /**
     * Same object as the superclass list; entries need a non-null uxid and type, since both are
     * compared with equals.
     */
    public LinkedList<Transaction> transactionList;

    public TransactionMsAdapter(Context context, int resource, LinkedList<Transaction> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.layoutListViewItem = resource;
        this.transactionList = objects;
    }

    /**
     * Removes an entry matching the uxid during an index walk and always refreshes afterwards.
     */
    public void delete(String uxid)
    {
        for(int i = 0; i < transactionList.size(); i++)
        {
            Transaction obj = transactionList.get(i);
            if(obj.getUxid().equals(uxid))
            {
                transactionList.remove(obj);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Overwrites the first entry with the same uxid at its own index; with no match nothing is
     * inserted.
     */
    public void update(Transaction obj)
    {
        for(int i = 0; i < transactionList.size(); i++)
        {
            Transaction obj0 = transactionList.get(i);
            if(obj0.getUxid().equals(obj.getUxid()))
            {
                transactionList.set(i, obj);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid)
    {
        boolean exists = false;
        for(int i = 0; i < transactionList.size(); i++)
        {
            Transaction obj = transactionList.get(i);
            if(obj.getUxid().equals(uxid))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Returns a fresh empty Transaction on a miss, so the result is never null.
     */
    public Transaction info(String uxid)
    {
        Transaction obj = new Transaction();
        for(int i = 0; i < transactionList.size(); i++)
        {
            Transaction obj0 = transactionList.get(i);
            if(obj0.getUxid().equals(uxid))
            {
                obj = obj0;
                break;
            }
        }
        return obj;
    }

    /**
     * Keeps uxids unique: [m1, m2] plus [m2, m3] gives [m1, m2, m3], appended at the end in input
     * order.
     */
    public void addList(LinkedList<Transaction> uList)
    {
        for(int i = 0; i < uList.size(); i++)
        {
            Transaction obj = uList.get(i);

            if(!exists(obj.getUxid()))
            {
                transactionList.add(obj);
            }
        }

        // Refreshes for any non-empty input, even if nothing new was added.
        if(uList.size() > 0)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for an empty list.
     */
    public Transaction getFirstItem()
    {
        Transaction obj = null;
        if(getCount() > 0)
        {
            obj = transactionList.get(0);
        }
        return obj;
    }

    /**
     * Returns null for an empty list, else the entry at getCount() - 1.
     */
    public Transaction getLastItem()
    {
        Transaction obj = null;
        if(getCount() > 0)
        {
            obj = transactionList.get(getCount() - 1);
        }
        return obj;
    }

    /**
     * Head insert without a duplicate check or a refresh.
     */
    public void addFirst(Transaction obj)
    {
        transactionList.addFirst(obj);
    }

    @Override
    public int getCount() {
        return transactionList.size();
    }

    @Override
    public Transaction getItem(int position) {
        return transactionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated per call; the layout must contain txtNumber, txtUxid and txtDate.
        Transaction obj0 = transactionList.get(position);

        /*create a layout for holding list item*/
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listViewItem = inflater.inflate(this.layoutListViewItem, parent, false);

        /*initialize the view*/
        TextView txtNumber = (TextView) listViewItem.findViewById(R.id.txtNumber);
        TextView txtUxid = (TextView) listViewItem.findViewById(R.id.txtUxid);
        TextView txtDate = (TextView) listViewItem.findViewById(R.id.txtDate);

        // MSO takes the customer name and MSI the supplier name; any other type keeps it empty.
        String customerRealname = "";
        if(obj0.getType().equals("MSO")) customerRealname = obj0.getCustomerRealname();
        else if(obj0.getType().equals("MSI")) customerRealname = obj0.getSupplierRealname();

        /*set data into the view*/
        if(TextUtils.isEmpty(customerRealname))
        {
            // With no name the row shows the number alone, e.g. "T01".
            txtNumber.setText(obj0.getNumber());
        }
        else
        {
            // With a name, e.g. "T01 : ABC".
            txtNumber.setText(obj0.getNumber() + " : " + customerRealname);
        }
        // Selection lets a marquee-ellipsized number line scroll when the layout enables it.
        txtNumber.setSelected(true);
        // Left blank, since the uxid is not shown in these rows.
        txtUxid.setText("");
        txtDate.setText(TimeFunc.getDate(obj0.getTimestamp()));

        return listViewItem;
    }

}
