/*
 * Lists past purchase-cart records for picking one, keyed by uxid; each row shows the record's
 * date and a price. It keeps the caller's LinkedList and offers the same linear lookup, replace,
 * delete and append-without-duplicates operations as the other list adapters, but has no first or
 * last accessors.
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
import com.peldetor.id.staf.model.Cart;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;

import java.util.LinkedList;

public class BuyCartHistorySelectAdapter extends ArrayAdapter<Cart> {
    private Context mContext;
    int layoutListViewItem;
    /**
     * This list is shared with the superclass; changes made from outside need notifyDataSetChanged
     * afterwards.
     */
    public LinkedList<Cart> cartList;

    public BuyCartHistorySelectAdapter(Context context, int layoutListViewItemId, LinkedList<Cart> list) {
        super(context, layoutListViewItemId, list);
        mContext = context;
        layoutListViewItem = layoutListViewItemId;
        cartList = list;
    }

    /**
     * Removes every entry with this uxid and always notifies, even when nothing matched.
     */
    public void delete(String uxid) {
        Cart item;
        for (int t = 0; t < cartList.size(); t++) {
            item = cartList.get(t);
            if (item.getUxid().equals(uxid)) {
                cartList.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry with the same uxid; the view is notified in either case.
     */
    public void update(Cart itemOld) {
        for (int t = 0; t < cartList.size(); t++) {
            if (cartList.get(t).getUxid().equals(itemOld.getUxid())) {
                cartList.set(t, itemOld);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid) {
        boolean result = false;
        for (int t = 0; t < cartList.size(); t++) {
            if (cartList.get(t).getUxid().equals(uxid)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns a new empty Cart when the uxid is absent, so check exists first if that case
     * matters.
     */
    public Cart info(String uxid) {
        Cart item, itemNew = new Cart();
        for (int t = 0; t < cartList.size(); t++) {
            item = cartList.get(t);
            if (item.getUxid().equals(uxid)) {
                itemNew = item;
                break;
            }
        }
        return itemNew;
    }

    /**
     * Appends only unseen uxids, also dropping repeats inside the input. It notifies when the
     * input is non-empty.
     */
    public void addList(LinkedList<Cart> list) {
        Cart item;
        for (int t = 0; t < list.size(); t++) {
            item = list.get(t);
            if (!exists(item.getUxid())) {
                cartList.add(item);
            }
        }
        if (list.size() > 0) notifyDataSetChanged();
    }

    /**
     * Inserts at the head with no notification; the caller must trigger the redraw.
     */
    public void addFirst(Cart item){
        cartList.addFirst(item);
    }

    @Override
    public int getCount() {
        return cartList.size();
    }

    @Override
    public Cart getItem(int position) {
        return cartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Cart item = cartList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call, without using convertView.
        View rowView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtValue = (TextView) rowView.findViewById(R.id.txtValue);

        // With no supplier name, the row shows only the date from getTimestamp. Otherwise it shows
        // the date, then " - ", then the supplier name, and selects the view; setSelected is
        // called only in that longer case.
        if (TextUtils.isEmpty(item.getSupplierRealname())) {
            txtName.setText(TimeFunc.getDate(item.getTimestamp()));
        } else {
            txtName.setText(TimeFunc.getDate(item.getTimestamp()) + " - " + item.getSupplierRealname());
            txtName.setSelected(true);
        }
        // The value column shows the product base price, not a line total.
        txtValue.setText(StringFunc.toRupiah(item.getProductBasePrice()));

        return rowView;

    }

}
