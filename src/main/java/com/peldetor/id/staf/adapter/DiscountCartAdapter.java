/*
 * Backs an AdapterView with a LinkedList of Discount tiers, each row showing its number, the
 * minimum amount with unit, the discount value and the price after discount. The same LinkedList
 * is passed to ArrayAdapter and kept in discountList, and getCount, getItem and getView read
 * discountList directly, so edits through either path reach one list. Items are keyed by uxid:
 * addList skips uxids already present. When nothing matches or the list is empty, info,
 * getFirstItem and getLastItem return a new empty Discount instead of null.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Discount;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class DiscountCartAdapter extends ArrayAdapter<Discount> {
    public LinkedList<Discount> discountList;
    int layoutListViewItem;
    private Context mContext;

    public DiscountCartAdapter(Context context, int layoutList, LinkedList<Discount> list) {
        super(context, layoutList, list);

        mContext = context;
        layoutListViewItem = layoutList;
        discountList = list;
    }

    /**
     * Unlike update, this loop has no break and keeps scanning after a match; each removal goes
     * through LinkedList.remove(Object), which drops the first equal element.
     */
    public void delete(String uxid) {
        for (int i = 0; i < discountList.size(); i++) {
            Discount discount = discountList.get(i);
            if (discount.getUxid().equals(uxid)) {
                discountList.remove(discount);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the first Discount with the same uxid; without a match the list is unchanged but
     * the notify still runs.
     */
    public void update(Discount discount) {
        for (int i = 0; i < discountList.size(); i++) {
            Discount discountx = discountList.get(i);
            if (discountx.getUxid().equals(discount.getUxid())) {
                discountList.set(i, discount);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    public boolean exists(String uxid) {
        boolean flag = false;
        for (int i = 0; i < discountList.size(); i++) {
            Discount discount = discountList.get(i);
            if (discount.getUxid().equals(uxid)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Never returns null: with no match the caller gets a fresh Discount from its no-argument
     * constructor.
     */
    public Discount info(String uxid) {
        Discount mDiscount = new Discount();
        for (int i = 0; i < discountList.size(); i++) {
            Discount mDiscountX = discountList.get(i);
            if (mDiscountX.getUxid().equals(uxid)) {
                mDiscount = mDiscountX;
                break;
            }
        }
        return mDiscount;
    }

    /**
     * exists checks discountList as it grows, so a uxid repeated within the input is added only
     * once, e.g. input A, B, A onto an empty list gives A, B. The notify runs whenever the input
     * is non-empty, even if every item was skipped.
     */
    public void addList(LinkedList<Discount> list) {
        for (int i = 0; i < list.size(); i++) {
            Discount discount = list.get(i);
            if (!exists(discount.getUxid())) {
                discountList.add(discount);
            }
        }
        if (list.size() > 0) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Falls back to a new empty Discount when the list is empty; getLastItem works the same way at
     * index count minus 1.
     */
    public Discount getFirstItem() {
        Discount mDiscount = new Discount();
        if (getCount() > 0) {
            mDiscount = discountList.get(0);
        }
        return mDiscount;
    }

    public Discount getLastItem() {
        Discount mDiscount = new Discount();
        if (getCount() > 0) {
            mDiscount = discountList.get(getCount() - 1);
        }
        return mDiscount;
    }

    /**
     * Inserts at the head without notifying, so the caller must call notifyDataSetChanged before
     * the widget shows the new item.
     */
    public void addFirst(Discount mData) {
        discountList.addFirst(mData);
    }

    @Override
    public int getCount() {
        return discountList.size();
    }

    @Override
    public Discount getItem(int position) {
        return discountList.get(position);
    }

    /**
     * Ids are positions, so an item's id changes when items before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row from the layout id given to the constructor and fills its four text views
     * from the Discount at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Discount discount = discountList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(layoutListViewItem, parent, false);

        TextView txtNumber = (TextView) row.findViewById(R.id.txtNumber);
        TextView txtDetail = (TextView) row.findViewById(R.id.txtDetail);
        TextView txtDiscountValue = (TextView) row.findViewById(R.id.txtDiscountValue);
        TextView txtPrice = (TextView) row.findViewById(R.id.txtPrice);

        // Row numbers are one-based, e.g. position 0 shows 1.
        txtNumber.setText(String.valueOf(position + 1));
        txtDetail.setText("JML >= " + StringFunc.toRupiah(discount.getAmount()) + " " + discount.getProductUnit());

        // Only the exact type string PERCENTAGE gets a % suffix; any other type shows the plain
        // formatted value.
        if (discount.getType().equals("PERCENTAGE")) {
            txtDiscountValue.setText(StringFunc.toRupiah(discount.getValue()) + "%");
        } else {
            txtDiscountValue.setText(StringFunc.toRupiah(discount.getValue()));
        }
        txtPrice.setText(StringFunc.toRupiah(discount.getPriceAfterDiscount()));

        return row;
    }
}
