/*
 * Shows cash movements, one row per Cashflow with the worker's name, a detail text, the date and
 * time, and the amount. Entries are keyed by uxid and kept in the caller's LinkedList, which the
 * lookup, replace, delete and append methods scan linearly. The amount's sign and colour come from
 * comparing the out and in figures, not from the sign of the value itself.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cashflow;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.LinkedList;

public class CashflowAdapter extends ArrayAdapter<Cashflow> {
    private Context mContext;
    int layoutListViewItem;
    /**
     * This list is shared with the superclass; changes made from outside need notifyDataSetChanged
     * afterwards.
     */
    public LinkedList<Cashflow> cashflowList;

    public CashflowAdapter(Context context, int layoutListViewItemId, LinkedList<Cashflow> list) {
        super(context, layoutListViewItemId, list);
        mContext = context;
        layoutListViewItem = layoutListViewItemId;
        cashflowList = list;
    }

    /**
     * Removes every entry with this uxid and always notifies.
     */
    public void delete(String uxid) {
        Cashflow item;
        for (int t = 0; t < cashflowList.size(); t++) {
            item = cashflowList.get(t);
            if (item.getUxid().equals(uxid)) {
                cashflowList.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry with a matching uxid; notifies either way.
     */
    public void update(Cashflow itemOld) {
        for (int t = 0; t < cashflowList.size(); t++) {
            if (cashflowList.get(t).getUxid().equals(itemOld.getUxid())) {
                cashflowList.set(t, itemOld);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid) {
        boolean result = false;
        for (int t = 0; t < cashflowList.size(); t++) {
            if (cashflowList.get(t).getUxid().equals(uxid)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns a new empty Cashflow when the uxid is absent, so the result is never null.
     */
    public Cashflow info(String uxid) {
        Cashflow item, itemNew = new Cashflow();
        for (int t = 0; t < cashflowList.size(); t++) {
            item = cashflowList.get(t);
            if (item.getUxid().equals(uxid)) {
                itemNew = item;
                break;
            }
        }
        return itemNew;
    }

    /**
     * Appends only unseen uxids, including the first of any repeats within the input; it notifies
     * if the input is non-empty.
     */
    public void addList(LinkedList<Cashflow> list) {
        Cashflow item;
        for (int t = 0; t < list.size(); t++) {
            item = list.get(t);
            if (!exists(item.getUxid())) {
                cashflowList.add(item);
            }
        }
        if (list.size() > 0) notifyDataSetChanged();
    }


    /**
     * Returns null for an empty list; getLastItem does likewise, reading index getCount()-1.
     */
    public Cashflow getFirstItem() {
        Cashflow item = null;
        if (getCount()>0) {
            item = cashflowList.get(0);
        }
        return item;
    }

    public Cashflow getLastItem() {
        Cashflow item = null;
        if (getCount()>0) {
            item = cashflowList.get(getCount()-1);
        }
        return item;
    }

    /**
     * Inserts at the head without notifying, so the caller must redraw.
     */
    public void addFirst(Cashflow item){
        cashflowList.addFirst(item);
    }

    @Override
    public int getCount() {
        return cashflowList.size();
    }

    @Override
    public Cashflow getItem(int position) {
        return cashflowList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not record keys.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Cashflow item = cashflowList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row per call, without using convertView.
        View rowView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtRealname = (TextView) rowView.findViewById(R.id.txtRealname);
        TextView txtDetail = (TextView) rowView.findViewById(R.id.txtDetail);
        TextView txtDate = (TextView) rowView.findViewById(R.id.txtDate);
        TextView txtValue = (TextView) rowView.findViewById(R.id.txtValue);

        txtRealname.setText(item.getWorkerRealname());
        txtDetail.setText(item.getDetail());
        txtDate.setText(TimeFunc.getDateTime(item.getTimestamp()));
        // The magnitude is formatted first and the sign is prefixed afterwards. With in 0 and out
        // 50000, the text is "-" followed by toRupiah(getValue()) in red. When in equals out or in
        // is larger, there is no sign and the text is black.
        String value = StringFunc.toRupiah(item.getValue());
        if (item.getOut()>item.getIn()) {
            value = "-"+value;
            txtValue.setTextColor(Color.RED);
        } else {
            // The colour is set in both branches, so each row's colour depends only on its own
            // record.
            txtValue.setTextColor(Color.BLACK);
        }
        txtValue.setText(value);
        return rowView;
    }

}
