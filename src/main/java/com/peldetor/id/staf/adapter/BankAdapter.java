/*
 * Backs a list view of Bank records, keyed by the account number string. The adapter keeps the
 * caller's LinkedList and reads it directly for the count, the items and the row views, so changes
 * made through delete, update, addList and addFirst change what the list shows. Lookups are linear
 * scans that compare getNumber with equals, and each row is inflated fresh from the layout id
 * given at construction.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Bank;

import java.util.LinkedList;

public class BankAdapter extends ArrayAdapter<Bank> {
    private Context mContext;
    int layoutListViewItem;
    /**
     * This is the same list handed to the superclass, and it is public, so outside code can change
     * it as well; after such a change, notifyDataSetChanged must be called for the view to follow.
     */
    public LinkedList<Bank> bankList;

    public BankAdapter(Context context, int layoutListViewItemId, LinkedList<Bank> list) {
        super(context, layoutListViewItemId, list);
        mContext = context;
        layoutListViewItem = layoutListViewItemId;
        bankList = list;
    }

    /**
     * Removes entries whose number equals the given one, then always asks the view to redraw, even
     * when nothing matched.
     */
    public void delete(String number) {
        Bank item;
        for (int t = 0; t < bankList.size(); t++) {
            item = bankList.get(t);
            if (item.getNumber().equals(number)) {
                bankList.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry that has the same number with the given object. If nothing matches,
     * the list is unchanged but the view is still notified.
     */
    public void update(Bank itemOld) {
        for (int t = 0; t < bankList.size(); t++) {
            if (bankList.get(t).getNumber().equals(itemOld.getNumber())) {
                bankList.set(t, itemOld);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String number) {
        boolean result = false;
        for (int t = 0; t < bankList.size(); t++) {
            if (bankList.get(t).getNumber().equals(number)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first entry with the given number, or a new empty Bank when none matches, so
     * this never returns null; use exists to tell the two cases apart.
     */
    public Bank info(String number) {
        Bank item, itemNew = new Bank();
        for (int t = 0; t < bankList.size(); t++) {
            item = bankList.get(t);
            if (item.getNumber().equals(number)) {
                itemNew = item;
                break;
            }
        }
        return itemNew;
    }

    /**
     * Appends only items whose number is not already present. Because exists checks the growing
     * list, duplicates inside the input are dropped too: input [A, B, A] into an empty list adds A
     * and B. It notifies whenever the input is non-empty, even if every item was skipped.
     */
    public void addList(LinkedList<Bank> list) {
        Bank item;
        for (int t = 0; t < list.size(); t++) {
            item = list.get(t);
            if (!exists(item.getNumber())) {
                bankList.add(item);
            }
        }
        if (list.size() > 0) notifyDataSetChanged();
    }


    /**
     * Returns null on an empty list instead of throwing; getLastItem below does the same, using
     * index getCount()-1.
     */
    public Bank getFirstItem() {
        Bank item = null;
        if (getCount()>0) {
            item = bankList.get(0);
        }
        return item;
    }

    public Bank getLastItem() {
        Bank item = null;
        if (getCount()>0) {
            item = bankList.get(getCount()-1);
        }
        return item;
    }

    /**
     * Inserts at the head without notifying, so call notifyDataSetChanged afterwards to redraw.
     */
    public void addFirst(Bank item){
        bankList.addFirst(item);
    }

    @Override
    public int getCount() {
        return bankList.size();
    }

    @Override
    public Bank getItem(int position) {
        return bankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Bank item = bankList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not used; with attachToRoot
        // false, adding the row to the parent is left to the list view.
        View rowView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.txtBankName);
        TextView txtOwner = (TextView) rowView.findViewById(R.id.txtBankOwner);
        TextView txtNumber = (TextView) rowView.findViewById(R.id.txtBankNumber);

        txtName.setText(item.getName());
        txtName.setSelected(true);
        txtOwner.setText(item.getOwner());
        txtNumber.setText(item.getNumber());

        return rowView;

    }
}
