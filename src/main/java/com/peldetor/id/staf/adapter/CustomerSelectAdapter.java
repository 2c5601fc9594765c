/*
 * getCount, getItem and getView all read customerList directly, so the rows shown always match
 * that list's order and size. update and exists find a row by walking the list from index 0 and
 * comparing uxid with equals. Only update calls notifyDataSetChanged, so changes made straight on
 * customerList are not redrawn until something notifies the adapter. The name shown comes from
 * getRealname.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Customer;

import java.util.LinkedList;

/**
 * Adapter over a LinkedList of Customer rows, keyed by uxid, where each row shows the name and the
 * phone.
 */
public class CustomerSelectAdapter extends ArrayAdapter<Customer> {

    /**
     * Used only to obtain the LayoutInflater in getView.
     */
    private Context mContext;
    /**
     * Row layout resource from the constructor. It must contain TextViews with ids txtName and
     * txtPhone.
     */
    int layoutListViewItem;
    public LinkedList<Customer> customerList;

    public CustomerSelectAdapter(Context context, int resource, LinkedList<Customer> objects) {
        super(context, resource, objects);

        this.mContext = context;
        this.layoutListViewItem = resource;
        // The list is kept by reference, so add and clear through this adapter also change it.
        this.customerList = objects;
    }

    /**
     * Replaces only the first row with the same uxid and keeps its position.
     */
    public void update(Customer customer)
    {
        for(int i = 0; i < customerList.size(); i++)
        {
            Customer existingCustomer = customerList.get(i);
            // equals is called on the stored row's uxid, so every stored Customer needs a non-null
            // uxid. A customer whose uxid matches no row leaves the list unchanged.
            if(existingCustomer.getUxid().equals(customer.getUxid()))
            {
                customerList.set(i, customer);
                break;
            }
        }
        // Runs even when nothing was replaced.
        notifyDataSetChanged();
    }

    public boolean exists(String uxid)
    {
        // An empty list, or a uxid that matches no row, returns false. A null argument also gives
        // false, because equals(null) is false.
        boolean exists = false;
        for(int i = 0; i < customerList.size(); i++)
        {
            Customer customer = customerList.get(i);
            if(customer.getUxid().equals(uxid))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    @Override
    public int getCount() {
        return customerList.size();
    }

    @Override
    public Customer getItem(int position) {
        return customerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the index and not the customer.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Customer customer = customerList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row. Passing parent with attachToRoot false applies its layout
        // params without attaching the row.
        View listViewItem = inflater.inflate(this.layoutListViewItem, parent, false);

        TextView txtName = (TextView) listViewItem.findViewById(R.id.txtName);
        TextView txtPhone = (TextView) listViewItem.findViewById(R.id.txtPhone);

        txtName.setText(customer.getRealname());
        txtPhone.setText(customer.getPhone());

        return listViewItem;
    }

}
