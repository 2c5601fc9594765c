/*
 * Shows Cart rows in a ListView, one row per entry, with the row number, the product name plus an
 * optional note, and the amount followed by the product unit. Rows live in a LinkedList that is
 * shared with the ArrayAdapter base and exposed as the public cartList field. Lookups and edits
 * match on uxid by linear scan. Delete, update and a non-empty addList call notifyDataSetChanged
 * to redraw.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class MsiCartAdapter extends ArrayAdapter<Cart> {
    /**
     * One list object backs both this field and the ArrayAdapter base, so a change through either
     * is seen by the other.
     */
    public LinkedList<Cart> cartList;
    private Context mContext;
    int layoutListViewItem;

    public MsiCartAdapter(Context context, int resource, LinkedList<Cart> cartList) {
        super(context, resource, cartList);
        mContext = context;
        layoutListViewItem = resource;
        this.cartList = cartList;
    }

    /**
     * Removes with remove(Object) on each uxid match and, unlike update, keeps scanning instead of
     * breaking.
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
     * A miss returns a fresh Cart, not null; call exists first to know whether the uxid was found.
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
            // Entries already present by uxid are skipped, including ones appended earlier in this
            // same call.
            if (!exists(data.getUxid())) {
                cartList.add(data);
            }
        }
        // The redraw depends only on listCart being non-empty, not on whether anything was added.
        if (listCart.size() > 0) {
            notifyDataSetChanged();
        }
    }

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
     * The head insert sends no notification, and row numbers of existing entries rise by one once
     * the view redraws.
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
        // The position doubles as the id, so ids are not stable across inserts and deletes.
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

        txtNumber.setText(String.valueOf(i+1));
        String note = "";
        // TextUtils.isEmpty treats null and empty alike, so only a real note gets wrapped in blue
        // bold markup for Html.fromHtml.
        if (!TextUtils.isEmpty(item.getNote())) {
            note = " <font color='blue' ><b>" + item.getNote()+"</b></font>";
        }
        txtName.setText(Html.fromHtml(item.getProductName() + note));
        // The formatted amount and the unit text are joined by a single space.
        txtAmount.setText(StringFunc.toRupiah(item.getAmount()) + " " + item.getProductUnit());

        return rowView;
    }
}
