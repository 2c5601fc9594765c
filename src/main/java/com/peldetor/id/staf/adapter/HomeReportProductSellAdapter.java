/*
 * Shows Cart rows in a ListView, one row per entry, with the row number, product name, amount and
 * sale total. The amount and sale total are formatted by StringFunc.toRupiah. Rows live in a
 * LinkedList that is shared with the ArrayAdapter base and also exposed as the public cartList
 * field. Lookups, edits and deletes find entries by uxid with a linear scan. Most mutators call
 * notifyDataSetChanged so the list redraws.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class HomeReportProductSellAdapter extends ArrayAdapter<Cart> {
    /**
     * The same list object is passed to the ArrayAdapter base, so changes made here, through the
     * base, or by callers holding this field all act on one list.
     */
    public LinkedList<Cart> cartList;
    private Context mContext;
    int layoutListViewItem;

    public HomeReportProductSellAdapter(Context context, int resource, LinkedList<Cart> cartList) {
        super(context, resource, cartList);
        mContext = context;
        layoutListViewItem = resource;
        this.cartList = cartList;
    }

    /**
     * Matches on uxid and removes with remove(Object). Unlike update, the loop does not stop at
     * the first match.
     */
    public void delete(String UXID) {
        for (int i = 0; i < cartList.size(); i++) {
            Cart data = cartList.get(i);
            if (data.getUxid().equals(UXID)) {
                cartList.remove(data);
            }
        }
        notifyDataSetChanged();
    }

    public void update(Cart cart) {
        for (int i = 0; i < cartList.size(); i++) {
            Cart data = cartList.get(i);
            if (data.getUxid().equals(cart.getUxid())) {
                cartList.set(i, cart);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String UXID) {
        boolean result = false;
        for (int i = 0; i < cartList.size(); i++) {
            Cart data = cartList.get(i);
            if (data.getUxid().equals(UXID)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Never returns null: when no uxid matches, the result is a newly built Cart, so callers
     * should use exists to tell a real hit from a miss.
     */
    public Cart info(String UXID) {
        Cart result = new Cart();
        for (int i = 0; i < cartList.size(); i++) {
            Cart data = cartList.get(i);
            if (data.getUxid().equals(UXID)) {
                result = data;
                break;
            }
        }
        return result;
    }

    public void addList(LinkedList<Cart> listCart) {
        for (int i = 0; i < listCart.size(); i++) {
            Cart data = listCart.get(i);
            // Because exists also sees rows appended earlier in this loop, two entries with the
            // same uxid in listCart add only one row.
            if (!exists(data.getUxid())) {
                cartList.add(data);
            }
        }
        // Notifies whenever listCart is non-empty, even if every entry was already present and
        // nothing was added.
        if (listCart.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null rather than throwing when the list is empty; getLastItem behaves the same way.
     */
    public Cart getFirstItem() {
        Cart result = null;
        int count = getCount();
        if (count > 0) {
            result = cartList.get(0);
        }
        return result;
    }

    public Cart getLastItem() {
        Cart result = null;
        int count = getCount();
        if (count > 0) {
            result = cartList.get(count - 1);
        }
        return result;
    }

    /**
     * Inserts at the head without notifying, so the view shows the new row only after a later
     * notify call. Every existing row's number then shifts up by one.
     */
    public void addFirst(Cart cart) {
        cartList.addFirst(cart);
    }

    @Override
    public int getCount() {
        return cartList.size();
    }

    @Override
    public Cart getItem(int i) {
        return cartList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an entry's id changes when rows before it are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        final Cart item = cartList.get(i);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = mInflater.inflate(layoutListViewItem, parent, false);

        TextView txtNumber = (TextView) rowView.findViewById(R.id.txtNumber);
        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtAmount = (TextView) rowView.findViewById(R.id.txtAmount);
        TextView txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);

        // Row numbers are 1-based: position 0 shows 1.
        txtNumber.setText(String.valueOf(i+1));
        txtName.setText(item.getProductName());
        txtName.setSelected(true);
        txtAmount.setText(StringFunc.toRupiah(item.getAmount()));
        txtTotal.setText(StringFunc.toRupiah(item.getSaleTotal()));
        return rowView;
    }

    public LinkedList<Cart> getCartList() {
        return cartList;
    }
}
