/*
 * Builds receipt rows for Cart entries kept in a LinkedList that the caller passes in and this
 * class keeps by reference. It offers uxid-based lookup, update and delete, plus a bulk add that
 * skips ids already present. Each row shows the product name with an optional blue note and red
 * discount label rendered from HTML, a detail line of quantity, unit and unit price, and a line
 * total. The entry's type picks the pricing: SELL and RSELL use sale price and sale total, and
 * every other type uses base price and base total.
 */
package com.peldetor.id.staf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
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

public class ReceiptCartAdapter extends ArrayAdapter<Cart> {

    private Context mContext;
    public LinkedList<Cart> cartList;
    int layoutListViewItem;

    public ReceiptCartAdapter(Context context, int layoutListViewItem, LinkedList<Cart> cartList) {
        super(context, layoutListViewItem, cartList);
        this.mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.cartList = cartList;
    }

    /**
     * Removes entries whose uxid matches, then notifies the view even when nothing was removed.
     */
    public void delete(String uxid) {
        for (int i = 0; i < cartList.size(); i++) {
            Cart e = cartList.get(i);
            if (e.getUxid().equals(uxid)) {
                cartList.remove(e);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry with c's uxid; with no match the list is untouched but a refresh is
     * still sent.
     */
    public void update(Cart c) {
        for (int i = 0; i < cartList.size(); i++) {
            if (cartList.get(i).getUxid().equals(c.getUxid())) {
                cartList.set(i, c);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid) {
        boolean b = false;
        for (int i = 0; i < cartList.size(); i++) {
            if (cartList.get(i).getUxid().equals(uxid)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Returns the matching entry or a new empty Cart, never null.
     */
    public Cart info(String uxid) {
        Cart c = new Cart();
        for (int i = 0; i < cartList.size(); i++) {
            Cart e = cartList.get(i);
            if (e.getUxid().equals(uxid)) {
                c = e;
                break;
            }
        }
        return c;
    }

    /**
     * Adds only entries whose uxid is absent, counting ones added earlier in this call, and
     * notifies whenever l is non-empty.
     */
    public void addList(LinkedList<Cart> l) {
        for (int i = 0; i < l.size(); i++) {
            Cart p = l.get(i);
            if (!exists(p.getUxid())) {
                cartList.add(p);
            }
        }
        if (l.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the head entry, or null when the list is empty.
     */
    public Cart getFirstItem() {

        Cart c = null;

        int size = getCount();
        if (size > 0) {
            c = cartList.get(0);
        }

        return c;
    }

    /**
     * Returns the entry at size - 1, or null when the list is empty.
     */
    public Cart getLastItem() {

        Cart c = null;

        int size = getCount();
        if (size > 0) {
            c = cartList.get((size - 1));
        }

        return c;
    }

    /**
     * Inserts at the head without notifying; the row shows after the next notifyDataSetChanged.
     */
    public void addFirst(Cart c) {
        cartList.addFirst(c);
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
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cart c = cartList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtDetail = (TextView) rowView.findViewById(R.id.txtDetail);
        TextView txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);

        // Each font is loaded from the assets folder by file name for every row, so these files
        // must be present there or the load throws.
        Typeface tfRobotoCBold = Typeface.createFromAsset(mContext.getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface tfBebas = Typeface.createFromAsset(mContext.getAssets(), "BEBAS.ttf");
        Typeface tfOpenSans = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");

        // The note is added only when non-empty, wrapped in a bold blue font tag.
        String strNote = "";
        if (!TextUtils.isEmpty(c.getNote())) {
            strNote = " <font color='blue' ><b>" + c.getNote() + "</b></font>";
        }

        double dscValue = c.getDiscountValue();
        String strDsc = "";
        // PERCENTAGE discounts get a percent sign, and other types show a plain amount; nothing is
        // added when the value is zero or less.
        if (c.getDiscountType().equals("PERCENTAGE")) {
            if (dscValue > 0) {
                strDsc = " dsc <font color='red' ><b>" + StringFunc.toRupiah(dscValue) + "%</b></font>";
            }
        } else {
            if (dscValue > 0) {
                strDsc = " dsc <font color='red' ><b>" + StringFunc.toRupiah(dscValue) + "</b></font>";
            }
        }

        txtName.setText(Html.fromHtml(c.getProductName() + strNote + strDsc));
        txtName.setTypeface(tfRobotoCBold);

        // For SELL or RSELL, an entry of 2 pcs at a sale price of 5000 shows both numbers through
        // toRupiah, joined by the unit and X; other types use the base price instead.
        if (c.getType().equals("SELL")
                || c.getType().equals("RSELL")) {
            txtDetail.setText(StringFunc.toRupiah(c.getAmount()) + " " + c.getProductUnit() + " X " + StringFunc.toRupiah(c.getProductSalePrice()));
        } else {
            txtDetail.setText(StringFunc.toRupiah(c.getAmount()) + " " + c.getProductUnit() + " X " + StringFunc.toRupiah(c.getProductBasePrice()));
        }
        txtDetail.setTypeface(tfOpenSans);

        // The same type test chooses sale total or base total, so the total comes from the same
        // price side as the detail line.
        if (c.getType().equals("SELL")
                || c.getType().equals("RSELL")) {
            txtTotal.setText(StringFunc.toRupiah(c.getSaleTotal()));
        } else {
            txtTotal.setText(StringFunc.toRupiah(c.getBaseTotal()));
        }
        txtTotal.setTypeface(tfBebas);

        return rowView;
    }
}
