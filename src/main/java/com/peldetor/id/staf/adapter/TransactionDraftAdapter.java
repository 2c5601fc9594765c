/*
 * Feeds draft transactions to a list view from a LinkedList shared with the caller and keyed by
 * uxid. It offers the same merge, update, delete and lookup methods as the other transaction
 * lists, and each scans linearly. Each row shows the draft name, joined with the customer or
 * supplier name when that differs, plus the formatted total; the date field is blanked. Only
 * delete, update and a non-empty addList call notifyDataSetChanged.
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
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class TransactionDraftAdapter extends ArrayAdapter<Transaction> {

    private Context mContext;
    int layoutListViewItem;
    /**
     * Shared with the superclass and the caller; entries need a non-null uxid and type, and a
     * non-null draft name whenever a party name is set.
     */
    public LinkedList<Transaction> transactionList;

    public TransactionDraftAdapter(Context context, int resource, LinkedList<Transaction> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.layoutListViewItem = resource;
        this.transactionList = objects;
    }

    /**
     * Index walk that removes an entry with a matching uxid; the view is refreshed whether or not
     * anything matched.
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
     * Replaces the first entry with obj's uxid in place; no match means no change, though the view
     * still refreshes.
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
     * A miss yields a new empty Transaction, never null.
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
     * Skips transactions whose uxid is already listed, including repeats within uList itself; e.g.
     * [d1] plus [d1, d2, d2] gives [d1, d2].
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

        if(uList.size() > 0)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Null when empty, otherwise the head of the list.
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
     * Null when empty, otherwise the entry at getCount() - 1.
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
     * No uxid check and no notify, so the caller must refresh.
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
        // Ids are positions and change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row; the layout must define txtDraftName, txtMejaName, txtDate
        // and txtValue.
        Transaction obj0 = transactionList.get(position);

        /*create a layout for holding list item*/
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listViewItem = inflater.inflate(this.layoutListViewItem, parent, false);

        /*initialize the view*/
        TextView txtDraftName = (TextView) listViewItem.findViewById(R.id.txtDraftName);
        TextView txtMejaName = (TextView) listViewItem.findViewById(R.id.txtMejaName);
        TextView txtDate = (TextView) listViewItem.findViewById(R.id.txtDate);
        TextView txtValue = (TextView) listViewItem.findViewById(R.id.txtValue);

        // The name comes from the customer for SELL and RSELL and from the supplier for BUY and
        // RBUY; other types leave it empty.
        String customerRealname = "";
        if(obj0.getType().equals("SELL")) customerRealname = obj0.getCustomerRealname();
        else if(obj0.getType().equals("BUY")) customerRealname = obj0.getSupplierRealname();
        else if(obj0.getType().equals("RSELL")) customerRealname = obj0.getCustomerRealname();
        else if(obj0.getType().equals("RBUY")) customerRealname = obj0.getSupplierRealname();

        /*set data into the view*/
        if(TextUtils.isEmpty(customerRealname))
        {
            // With no party name only the draft name is shown.
            txtDraftName.setText(obj0.getDraftName());
        }
        else
        {
            // A draft named after its party shows that name once instead of twice.
            if(obj0.getDraftName().equals(customerRealname))
            {
                txtDraftName.setText(obj0.getDraftName());
            }
            else
            {
                // E.g. draft "D1" with party "ABC" shows "D1 : ABC".
                txtDraftName.setText(obj0.getDraftName() + " : " + customerRealname);
            }
        }
        // Selected state lets a marquee-ellipsized line scroll, if the layout sets that up.
        txtDraftName.setSelected(true);
        txtDate.setText("");
        txtValue.setText(StringFunc.toRupiah(obj0.getTotal()));

        return listViewItem;
    }

}
