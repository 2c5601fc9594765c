/*
 * Renders the lines of a purchase cart from the caller's LinkedList, keyed by uxid. Lookup,
 * update, delete and append-without-duplicates work as in the other list adapters here, matching
 * getUxid with equals. getView draws two kinds of row. SHIPPING, DSC and TAX entries show only a
 * name and a total. Product rows show a running number, the product name with optional note and
 * discount markup, the amount and the base total.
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

public class BuyCartAdapter extends ArrayAdapter<Cart> {
    private Context mContext;
    int layoutListViewItem;
    /**
     * This is the list shared with the superclass; outside changes to it need notifyDataSetChanged
     * before the view reflects them.
     */
    public LinkedList<Cart> cartList;

    public BuyCartAdapter(Context context, int layoutListViewItemId, LinkedList<Cart> list) {
        super(context, layoutListViewItemId, list);
        mContext = context;
        layoutListViewItem = layoutListViewItemId;
        cartList = list;
    }

    /**
     * Matches on uxid even though the parameter is called number. Every match is removed and the
     * view is always notified.
     */
    public void delete(String number) {
        Cart item;
        for (int t = 0; t < cartList.size(); t++) {
            item = cartList.get(t);
            if (item.getUxid().equals(number)) {
                cartList.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry with the same uxid. When nothing matches, the list is left as it
     * was and the view is still notified.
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

    public Cart info(String uxid) {
        // Falls back to a new empty Cart when no uxid matches, so callers never receive null.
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
     * Skips any item whose uxid is already in the list, including repeats earlier in the same
     * input. It notifies whenever the input is non-empty.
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
     * Returns null when the cart is empty; getLastItem mirrors this for the final index.
     */
    public Cart getFirstItem() {
        Cart item = null;
        if (getCount()>0) {
            item = cartList.get(0);
        }
        return item;
    }

    public Cart getLastItem() {
        Cart item = null;
        if (getCount()>0) {
            item = cartList.get(getCount()-1);
        }
        return item;
    }

    /**
     * Adds at the head without a redraw, so the caller must call notifyDataSetChanged.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Cart item = cartList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtNumber = (TextView) rowView.findViewById(R.id.txtNumber);
        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtAmount = (TextView) rowView.findViewById(R.id.txtAmount);
        TextView txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);

        // Charge rows leave the number and amount blank; the total column shows getBaseTotal
        // formatted as rupiah.
        if (item.getProductType().equals("SHIPPING") || item.getProductType().equals("DSC") || item.getProductType().equals("TAX")) {
            txtNumber.setText("");
            txtName.setText(item.getProductName());
            txtAmount.setText("");
            txtTotal.setText(StringFunc.toRupiah(item.getBaseTotal()));
        } else {
            // Numbering comes from the list position plus one, so charge rows placed before a
            // product still use up a number.
            txtNumber.setText(String.valueOf(position + 1));
            String note = "";
            // The note is appended in bold blue only when it is non-empty.
            if (!TextUtils.isEmpty(item.getNote())) {
                note = " <font color='blue' ><b>" + item.getNote() + "</b></font>";
            }

            // Despite its name, dsc holds the base total, which is shown unchanged in the total
            // column; the discount is only displayed as text here.
            double dsc = item.getBaseTotal();
            double discountValue = item.getDiscountValue();
            String discount = "";
            // A PERCENTAGE discount gets a % suffix, and any other type shows the formatted
            // amount; a value of zero or less adds nothing. For example, type PERCENTAGE with
            // value 10 appends " dsc", then toRupiah(10) followed by % in bold red.
            if (item.getDiscountType().equals("PERCENTAGE")) {
                if (discountValue>0) {
                    discount = " dsc" + " <font color='red' ><b>" + StringFunc.toRupiah(discountValue) + "%</b></font>";
                }
            } else {
                if (discountValue>0) {
                    discount = " dsc" + " <font color='red' ><b>" + StringFunc.toRupiah(discountValue) + "</b></font>";
                }
            }

            // Html.fromHtml parses the whole string, so any markup in the product name or the note
            // is interpreted as well.
            txtName.setText(Html.fromHtml(item.getProductName() + note + discount));
            txtAmount.setText(StringFunc.toRupiah(item.getAmount()));
            txtTotal.setText(StringFunc.toRupiah(dsc));
        }

        return rowView;

    }

}
