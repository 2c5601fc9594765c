/*
 * Shows cart lines in a list from a LinkedList of Cart that the caller passes in and this class
 * keeps by reference. Entries are matched by uxid for lookup, update and delete, and a bulk add
 * skips ids already present. Rows come in two kinds chosen by product type: SHIPPING, DSC and TAX
 * entries render as summary lines with only a name and a total. Every other entry gets a running
 * number, quantity, total and a name line built as HTML, with an optional note in blue and a
 * discount label in red.
 */
package com.peldetor.id.staf.adapter;

import android.annotation.SuppressLint;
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

public class RbuyCartAdapter extends ArrayAdapter<Cart> {

    private Context mContext;
    public LinkedList<Cart> cartList;
    int layoutListViewItem;

    public RbuyCartAdapter(Context context, int layoutListViewItem, LinkedList<Cart> cartList) {
        super(context, layoutListViewItem, cartList);
        this.mContext = context;
        this.layoutListViewItem = layoutListViewItem;
        this.cartList = cartList;
    }

    /**
     * Removes entries whose uxid matches, then notifies the view even when nothing matched.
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
     * Replaces only the first entry whose uxid matches c; when none matches, the list is unchanged
     * but the view is still notified.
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
     * Returns the matching entry or a new empty Cart, never null, so callers check exists first to
     * tell a real hit apart.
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
     * Appends each entry of l whose uxid is not yet present, checking against entries added
     * earlier in this same call, so duplicates within l are dropped too; each check scans the
     * whole list.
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
     * Returns the tail entry at index size - 1, or null when empty; with three entries that is
     * index 2.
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
     * Adds at the head without notifying; the row appears after the next notifyDataSetChanged.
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

        TextView txtNumber = (TextView) rowView.findViewById(R.id.txtNumber);
        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtAmount = (TextView) rowView.findViewById(R.id.txtAmount);
        TextView txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);

        // Summary lines leave number and quantity blank and show only their name and base total.
        if (c.getProductType().equals("SHIPPING") || c.getProductType().equals("DSC") || c.getProductType().equals("TAX")) {
            txtNumber.setText("");
            txtName.setText(c.getProductName());
            txtAmount.setText("");
            txtTotal.setText(StringFunc.toRupiah(c.getBaseTotal()));

        } else {
            // The number is the list position plus one, so summary rows placed earlier also count:
            // with a SHIPPING entry at position 0, the first product shows 2.
            txtNumber.setText(String.valueOf((position + 1)));

            String strNote = "";
            if (!TextUtils.isEmpty(c.getNote())) {
                strNote = " <font color='blue' ><b>" + c.getNote() + "</b></font>";
            }

            double baseTotal = c.getBaseTotal();
            double dscValue = c.getDiscountValue();
            String strDsc = "";
            // A PERCENTAGE discount gets a trailing percent sign, and any other type shows the
            // value as a plain amount; a discount of zero or less adds no label.
            if (c.getDiscountType().equals("PERCENTAGE")) {
                if (dscValue > 0) {
                    strDsc = " dsc <font color='red' ><b>" + StringFunc.toRupiah(dscValue) + "%</b></font>";
                }
            } else {
                if (dscValue > 0) {
                    strDsc = " dsc <font color='red' ><b>" + StringFunc.toRupiah(dscValue) + "</b></font>";
                }
            }

            // Html.fromHtml turns the font and bold tags into styled text; the discount is only
            // labelled here, and the total shown is the stored base total.
            txtName.setText(Html.fromHtml(c.getProductName() + strNote + strDsc));
            txtAmount.setText(StringFunc.toRupiah(c.getAmount()));
            txtTotal.setText(StringFunc.toRupiah(baseTotal));
        }

        return rowView;
    }
}
