/*
 * Lists Pack line items with a running row number, product name, amount and value, the last two
 * formatted by StringFunc.toRupiah. The adapter displays the caller's LinkedList directly through
 * its overridden getCount and getItem. Items are found by uxid with a linear scan. addList and
 * update keep at most one entry per uxid from the adapter's own additions.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Pack;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class PackAdapter extends ArrayAdapter<Pack> {
    public LinkedList<Pack> packList;
    private Context mContext;
    int layoutListViewItem;

    public PackAdapter(Context context, int resLayoutListViewItem, LinkedList<Pack> packList) {
        super(context, resLayoutListViewItem, packList);
        this.mContext = context;
        this.layoutListViewItem = resLayoutListViewItem;
        this.packList = packList;
    }

    public void delete(String uxid)
    {
        for (int i = 0; i < packList.size(); i++) {
            Pack row = packList.get(i);
            if (row.getUxid().equals(uxid)) {
                packList.remove(row);
            }
        }
        notifyDataSetChanged();
    }

    public void update(Pack p)
    {
        for (int i = 0; i < packList.size(); i++) {
            Pack row = packList.get(i);
            if (row.getUxid().equals(p.getUxid())) {
                packList.set(i, p);

                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid)
    {
        boolean result = false;

        for (int i = 0; i < packList.size(); i++) {
            Pack row = packList.get(i);
            if (row.getUxid().equals(uxid)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * When nothing matches, returns a new empty Pack instead of null.
     */
    public Pack info(String uxid)
    {
        Pack p = new Pack();
        for (int i = 0; i < packList.size(); i++) {
            Pack row = packList.get(i);
            if (row.getUxid().equals(uxid)) {
                p = row;
                break;
            }
        }

        return p;
    }

    /**
     * Skips any uxid already present, including one added earlier in the same call. A non-empty
     * input always triggers a redraw, even if nothing was added.
     */
    public void addList(LinkedList<Pack> packProviders)
    {
        for (int i = 0; i < packProviders.size(); i++) {
            Pack row = packProviders.get(i);
            if (!exists(row.getUxid())) {
                packList.add(row);
            }
        }

        if (packProviders.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike a null return, an empty list gives a new Pack here, so callers cannot use null to
     * detect "no items". getLastItem behaves the same way.
     */
    public Pack getFirstItem()
    {
        Pack p = new Pack();
        int count = getCount();

        if (count > 0) {
            p = packList.get(0);
        }

        return p;
    }

    public Pack getLastItem()
    {
        Pack p = new Pack();
        int count = getCount();

        if (count > 0) {
            p = packList.get(count - 1);
        }

        return p;
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged afterwards.
     */
    public void addFirst(Pack packProvider)
    {
        packList.addFirst(packProvider);
    }

    public int getCount() {
        return packList.size();
    }

    public Pack getItem(int position) {
        return packList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh view each time and ignores the recycled view passed in.
     */
    public View getView(int position, View view, ViewGroup parent)
    {
        final Pack p = packList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(layoutListViewItem, parent, false);
        TextView txtNumber = v.findViewById(R.id.txtNumber);
        TextView txtName = v.findViewById(R.id.txtName);
        TextView txtAmount = v.findViewById(R.id.txtAmount);
        TextView txtTotal = v.findViewById(R.id.txtTotal);

        // Numbers are 1-based display positions, not stored values: position 0 shows "1" and
        // position 4 shows "5". They change whenever rows are inserted or removed above.
        txtNumber.setText(String.valueOf(position + 1));
        txtName.setText(p.getItemProductName());
        txtAmount.setText(StringFunc.toRupiah(p.getItemProductAmount()));
        txtTotal.setText(StringFunc.toRupiah(p.getItemProductValue()));

        return v;
    }
}
