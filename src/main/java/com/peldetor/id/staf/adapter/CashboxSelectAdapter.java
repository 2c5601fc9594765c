/*
 * Supplies Cashbox choices to a list or picker, one row per box showing only its name, from the
 * caller's LinkedList. Entries are identified by uxid, and the lookup, replace, delete and append
 * methods scan that list linearly with equals.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cashbox;

import java.util.LinkedList;

public class CashboxSelectAdapter extends ArrayAdapter<Cashbox> {
    private Context mContext;
    int layoutListViewItem;
    /**
     * This is the list also given to the superclass; after outside changes, call
     * notifyDataSetChanged.
     */
    public LinkedList<Cashbox> cashboxList;

    public CashboxSelectAdapter(Context context, int layoutListViewItemId, LinkedList<Cashbox> list) {
        super(context, layoutListViewItemId, list);
        mContext = context;
        layoutListViewItem = layoutListViewItemId;
        cashboxList = list;
    }

    /**
     * Removes each entry whose uxid equals id, then always notifies.
     */
    public void delete(String id) {
        Cashbox item;
        for (int t = 0; t < cashboxList.size(); t++) {
            item = cashboxList.get(t);
            if (item.getUxid().equals(id)) {
                cashboxList.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps in the given object at the first matching uxid; the view is notified even without a
     * match.
     */
    public void update(Cashbox itemOld) {
        for (int t = 0; t < cashboxList.size(); t++) {
            if (cashboxList.get(t).getUxid().equals(itemOld.getUxid())) {
                cashboxList.set(t, itemOld);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid) {
        boolean result = false;
        for (int t = 0; t < cashboxList.size(); t++) {
            if (cashboxList.get(t).getUxid().equals(uxid)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Yields a new empty Cashbox when nothing matches, never null.
     */
    public Cashbox info(String uxid) {
        Cashbox item, itemNew = new Cashbox();
        for (int t = 0; t < cashboxList.size(); t++) {
            item = cashboxList.get(t);
            if (item.getUxid().equals(uxid)) {
                itemNew = item;
                break;
            }
        }
        return itemNew;
    }

    /**
     * Appends items with unseen uxids, dropping repeats both against the list and within the
     * input. It notifies when the input is non-empty.
     */
    public void addList(LinkedList<Cashbox> list) {
        Cashbox item;
        for (int t = 0; t < list.size(); t++) {
            item = list.get(t);
            if (!exists(item.getUxid())) {
                cashboxList.add(item);
            }
        }
        if (list.size() > 0) notifyDataSetChanged();
    }

    /**
     * Adds at the head without notifying, so a redraw must follow.
     */
    public void addFirst(Cashbox item){
        cashboxList.addFirst(item);
    }

    @Override
    public int getCount() {
        return cashboxList.size();
    }

    @Override
    public Cashbox getItem(int position) {
        return cashboxList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and change as items move.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Cashbox item = cashboxList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row each time, without reusing convertView.
        View rowView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        txtName.setText(item.getName());

        return rowView;
    }
}
