/*
 * Feeds draft transactions of types MSO and MSI to a list view from a LinkedList shared with the
 * caller and keyed by uxid. Entries are merged, replaced, removed and looked up by uxid through
 * linear scans, and getFirstItem and getLastItem read the ends. Each row shows the draft name,
 * with the customer or supplier name appended when it differs; the date field is cleared and no
 * total is shown. Only delete, update and a non-empty addList notify the view.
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

import java.util.LinkedList;

public class TransactionMsDraftAdapter extends ArrayAdapter<Transaction> {

    private Context mContext;
    int layoutListViewItem;
    /**
     * Shared with the superclass and the caller; entries need a non-null uxid and type, and a
     * non-null draft name when a party name is present.
     */
    public LinkedList<Transaction> transactionList;

    public TransactionMsDraftAdapter(Context context, int resource, LinkedList<Transaction> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.layoutListViewItem = resource;
        this.transactionList = objects;
    }

    /**
     * Removes an entry whose uxid matches while stepping by index, then refreshes even if none
     * matched.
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
     * Replaces the first entry carrying obj's uxid at the same index; an unmatched uxid changes
     * nothing.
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
     * Returns the matching entry, or a new empty Transaction so callers never see null.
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
     * Adds only uxids not yet present, checking against items added earlier in the same call; e.g.
     * [d1] plus [d2, d2] gives [d1, d2].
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
     * Head of the list, or null when it is empty.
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
     * Tail at getCount() - 1, or null when empty.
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
     * Inserts at the head with no uxid check; the caller must call notifyDataSetChanged.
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

        // Each call inflates a new row; the layout must define txtDraftName, txtMejaName and
        // txtDate.
        Transaction obj0 = transactionList.get(position);

        /*create a layout for holding list item*/
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listViewItem = inflater.inflate(this.layoutListViewItem, parent, false);

        /*initialize the view*/
        TextView txtDraftName = (TextView) listViewItem.findViewById(R.id.txtDraftName);
        TextView txtMejaName = (TextView) listViewItem.findViewById(R.id.txtMejaName);
        TextView txtDate = (TextView) listViewItem.findViewById(R.id.txtDate);

        String customerRealname = "";
        // MSO uses the customer name and MSI the supplier name; any other type leaves it empty.
        if(obj0.getType().equals("MSO")) customerRealname = obj0.getCustomerRealname();
        else if(obj0.getType().equals("MSI")) customerRealname = obj0.getSupplierRealname();

        /*set data into the view*/
        if(TextUtils.isEmpty(customerRealname))
        {
            // An empty party name shows only the draft name.
            txtDraftName.setText(obj0.getDraftName());
        }
        else
        {
            // A draft already named after its party is shown once, not as "ABC : ABC".
            if(obj0.getDraftName().equals(customerRealname))
            {
                txtDraftName.setText(obj0.getDraftName());
            }
            else
            {
                // E.g. draft "D2" for party "ABC" reads "D2 : ABC".
                txtDraftName.setText(obj0.getDraftName() + " : " + customerRealname);
            }
        }
        // Selected so that a marquee-ellipsized name can scroll, if the layout asks for it.
        txtDraftName.setSelected(true);
        txtDate.setText("");

        return listViewItem;
    }

}
