/*
 * Backs a list view of suppliers with a LinkedList that callers edit by uxid, where each row shows
 * a supplier's real name and phone. The list given to the constructor goes to the superclass and
 * is also kept in supplierList, which getCount, getItem and getView read directly. Lookups,
 * updates and deletes scan that list linearly and match on uxid. addList keeps uxids unique, but
 * addFirst adds without checking.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Supplier;

import java.util.LinkedList;

public class SupplierSelectAdapter extends ArrayAdapter<Supplier> {

    private Context mContext;
    int layoutListViewItem;
    /**
     * Public and shared with the caller; each entry needs a non-null uxid, since the lookups call
     * getUxid().equals on it.
     */
    public LinkedList<Supplier> supplierList;

    public SupplierSelectAdapter(Context context, int resource, LinkedList<Supplier> objects) {
        super(context, resource, objects);

        this.mContext = context;
        this.layoutListViewItem = resource;
        this.supplierList = objects;
    }

    /**
     * Walks the list by index and removes a supplier whose uxid equals the argument, then redraws;
     * with no match the list is unchanged but still refreshed.
     */
    public void delete(String uxid)
    {
        for(int i = 0; i < supplierList.size(); i++)
        {
            Supplier supplier = supplierList.get(i);
            if(supplier.getUxid().equals(uxid))
            {
                supplierList.remove(supplier);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Puts the new supplier at the index of the first entry with the same uxid, so the row keeps
     * its place; an unknown uxid adds nothing.
     */
    public void update(Supplier supplier)
    {
        for(int i = 0; i < supplierList.size(); i++)
        {
            Supplier existingSupplier = supplierList.get(i);
            if(existingSupplier.getUxid().equals(supplier.getUxid()))
            {
                supplierList.set(i, supplier);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid)
    {
        boolean exists = false;
        for(int i = 0; i < supplierList.size(); i++)
        {
            Supplier supplier = supplierList.get(i);
            if(supplier.getUxid().equals(uxid))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Returns the matching supplier itself, or a new empty Supplier when none matches, so callers
     * never get null here.
     */
    public Supplier info(String uxid)
    {
        Supplier obj = new Supplier();
        for(int i = 0; i < supplierList.size(); i++)
        {
            Supplier supplier = supplierList.get(i);
            if(supplier.getUxid().equals(uxid))
            {
                obj = supplier;
                break;
            }
        }
        return obj;
    }

    /**
     * Appends only suppliers whose uxid is not yet present; e.g. [a, b] plus [b, c] gives [a, b,
     * c]. The check also sees items added earlier in this call, so repeats inside uList are
     * dropped too.
     */
    public void addList(LinkedList<Supplier> uList)
    {
        for(int i = 0; i < uList.size(); i++)
        {
            Supplier supplier = uList.get(i);

            if(!exists(supplier.getUxid()))
            {
                supplierList.add(supplier);
            }
        }

        // Refreshes whenever the input is non-empty, even if every item was a duplicate.
        if(uList.size() > 0)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts at the top with no uxid check and no notifyDataSetChanged, so the caller must
     * refresh the view.
     */
    public void addFirst(Supplier obj)
    {
        supplierList.addFirst(obj);
    }

    @Override
    public int getCount() {
        return supplierList.size();
    }

    @Override
    public Supplier getItem(int position) {
        return supplierList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on each call from the constructor's layout, which must contain
        // txtName and txtPhone.
        Supplier supplier = supplierList.get(position);

        /*create a layout for holding list item*/
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listViewItem = inflater.inflate(this.layoutListViewItem, parent, false);

        /*initialize the view*/
        TextView txtName = (TextView) listViewItem.findViewById(R.id.txtName);
        TextView txtPhone = (TextView) listViewItem.findViewById(R.id.txtPhone);

        /*set data into the view*/
        txtName.setText(supplier.getRealname());
        txtPhone.setText(supplier.getPhone());

        return listViewItem;
    }

}
