/*
 * Feeds completed transactions to a list view from a LinkedList shared with the caller and keyed
 * by uxid. Callers merge new entries with addList, edit rows with update and delete, and read the
 * ends with getFirstItem and getLastItem. Lookups scan the list linearly. getView picks a party
 * name from the transaction type and shows the number, the party, the uxid, the date and the
 * formatted total. delete, update and a non-empty addList notify the view, while addFirst leaves
 * that to the caller.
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
import com.norritec.myutils.TimeFunc;

import java.util.LinkedList;

public class TransactionAdapter extends ArrayAdapter<Transaction> {

    private Context mContext;
    int layoutListViewItem;
    /**
     * The same list object is handed to the superclass; getCount and getItem read this field, and
     * every entry needs a non-null uxid and type.
     */
    public LinkedList<Transaction> transactionList;

    public TransactionAdapter(Context context, int resource, LinkedList<Transaction> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.layoutListViewItem = resource;
        this.transactionList = objects;
    }

    /**
     * Removes an entry matching the uxid while walking by index, then refreshes even when nothing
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
     * Swaps obj in at the index of the first entry with the same uxid, keeping row order; an
     * unknown uxid leaves the list as it was.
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
     * Returns a new empty Transaction instead of null when no uxid matches.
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
     * Appends, in input order, only transactions whose uxid is unseen; e.g. [t1, t2] plus [t2, t3]
     * gives [t1, t2, t3].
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

        // Notifies for any non-empty input, even when everything was skipped as a duplicate.
        if(uList.size() > 0)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null on an empty list, unlike info, which returns an empty object.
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
     * The last entry sits at getCount() - 1; null when the list is empty.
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
     * Adds at the head with no duplicate check and no refresh.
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

        // Rows are inflated fresh on each call; the layout must provide txtNumber, txtUxid,
        // txtDate and txtValue.
        Transaction obj0 = transactionList.get(position);

        /*create a layout for holding list item*/
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listViewItem = inflater.inflate(this.layoutListViewItem, parent, false);

        /*initialize the view*/
        TextView txtNumber = (TextView) listViewItem.findViewById(R.id.txtNumber);
        TextView txtUxid = (TextView) listViewItem.findViewById(R.id.txtUxid);
        TextView txtDate = (TextView) listViewItem.findViewById(R.id.txtDate);
        TextView txtValue = (TextView) listViewItem.findViewById(R.id.txtValue);

        // SELL and RSELL take the customer name, and BUY and RBUY take the supplier name; any
        // other type leaves it empty.
        String customerRealname = "";
        if(obj0.getType().equals("SELL")) customerRealname = obj0.getCustomerRealname();
        else if(obj0.getType().equals("BUY")) customerRealname = obj0.getSupplierRealname();
        else if(obj0.getType().equals("RSELL")) customerRealname = obj0.getCustomerRealname();
        else if(obj0.getType().equals("RBUY")) customerRealname = obj0.getSupplierRealname();

        /*set data into the view*/
        if(TextUtils.isEmpty(customerRealname))
        {
            // An empty or null name gives e.g. "T01 - u7" for number T01 and uxid u7.
            txtNumber.setText(obj0.getNumber()+" - "+obj0.getUxid());
        }
        else
        {
            // With a party name ABC the same row reads "T01 : ABC - u7".
            txtNumber.setText(obj0.getNumber()+" : "+customerRealname+" - "+obj0.getUxid());
        }
        // Marks the view selected so that, if the layout uses marquee ellipsizing, the long line
        // scrolls.
        txtNumber.setSelected(true);
        // The uxid already appears in txtNumber, so this field is left blank.
        txtUxid.setText("");
        txtDate.setText(TimeFunc.getDate(obj0.getTimestamp()));
        txtValue.setText(StringFunc.toRupiah(obj0.getTotal()));

        return listViewItem;
    }

}
