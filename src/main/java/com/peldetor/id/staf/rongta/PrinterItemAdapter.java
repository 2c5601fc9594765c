/*
 * Presents printer entries in a list, backed by a LinkedList that the caller supplies and that
 * this adapter and ArrayAdapter both modify. getCount and getItem read that list directly, and
 * getView builds each row by writing the entry's name and address into a layout chosen by the
 * caller.
 */
package com.peldetor.id.staf.rongta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;

import java.util.LinkedList;

public class PrinterItemAdapter extends ArrayAdapter<PrinterItem> {
    int layoutListViewItem;
    public LinkedList<PrinterItem> printerItemList;
    private Context mContext;

    public PrinterItemAdapter(Context context, int textViewId, LinkedList<PrinterItem> list) {
        super(context, textViewId, list );
        mContext = context;
        layoutListViewItem = textViewId;
        printerItemList = list;
    }

    /**
     * Scans the entries in order and compares their addresses with mac. An entry whose address is
     * null never matches. The scan stops at the first match.
     */
    public boolean exists(String mac) {
        boolean bool = false;
        for (int i=0; i < printerItemList.size(); i++) {
            if (mac.equals(printerItemList.get(i).getAddress())) {
                bool = true;
                break;
            }
        }

        return bool;
    }

    /**
     * Inserts at the head of the shared list, so every existing entry's position, and therefore
     * its id, moves up by one.
     */
    public void addFirst(PrinterItem printerItem) {
        printerItemList.addFirst(printerItem);
    }

    @Override
    public int getCount() {
        return printerItemList.size();
    }

    @Override
    public PrinterItem getItem(int position) {
        return printerItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrinterItem printerItem = printerItemList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutListViewItem, parent, false);
        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        TextView txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        txtName.setText(printerItem.getName());
        txtAddress.setText(printerItem.getAddress());
        return view;
    }
}
