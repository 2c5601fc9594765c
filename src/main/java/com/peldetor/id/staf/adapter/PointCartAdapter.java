/*
 * Renders cart lines in a ListView through an ArrayAdapter backed by the caller's LinkedList,
 * which the public cartList field exposes directly. Lines are matched by getUxid for lookup,
 * update and delete. addList merges new lines and skips uxids that are already present. getView
 * builds each row from the layout resource given to the constructor. Product lines are numbered
 * and carry note and discount markup, while SHIPPING, DSC and TAX lines show only a name and a
 * total.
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

public class PointCartAdapter extends ArrayAdapter<Cart> {

    private Context mContext;
    int layoutListViewItem;
    /**
     * The same list object that was passed in. getCount, getItem and getView all read it, so edits
     * made through this field appear after notifyDataSetChanged.
     */
    public LinkedList<Cart> cartList;

    public PointCartAdapter(Context context, int resource, LinkedList<Cart> list) {
        super(context, resource, list);
        mContext = context;
        layoutListViewItem = resource;
        cartList = list;
    }

    /**
     * Removes matching carts by object, then refreshes even if nothing matched.
     */
    public void delete(String uxid){
        for(int c=0; c < cartList.size(); c++){
            Cart item = cartList.get(c);
            if(item.getUxid().equals(uxid)){
                cartList.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps the given cart in at the first index with the same uxid, so its row keeps its
     * position.
     */
    public void update(Cart cart){
        for(int c=0; c < cartList.size(); c++){
            Cart item = cartList.get(c);
            if(item.getUxid().equals(cart.getUxid())){
                cartList.set(c, cart);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public boolean exists(String uxid){
        boolean result = false;
        for(int c=0; c < cartList.size(); c++){
            Cart item = cartList.get(c);
            if(item.getUxid().equals(uxid)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first matching cart, or a new empty Cart when none matches, so the result is
     * never null.
     */
    public Cart info(String uxid){
        Cart info = new Cart();
        for(int x=0; x < cartList.size(); x++){
            Cart temp = cartList.get(x);
            if(temp.getUxid().equals(uxid)){
                info = temp;
                break;
            }
        }
        return info;
    }

    /**
     * Checks each incoming cart against the growing cartList, so a uxid repeated within the
     * incoming list is added only once. Notifies whenever the incoming list is non-empty, even if
     * every item was skipped.
     */
    public void addList(LinkedList<Cart> cart){
        for(int x=0; x < cart.size(); x++){
            Cart item = cart.get(x);
            if(!exists(item.getUxid())){
                cartList.add(item);
            }
        }
        if(cart.size() > 0){
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the cart is empty, so callers must check the result.
     */
    public Cart getFirstItem(){
        Cart item = null;
        if(getCount() > 0){
            item = cartList.get(0);
        }
        return item;
    }

    public Cart getLastItem(){
        Cart item = null;
        if(getCount() > 0){
            item = cartList.get(getCount() - 1);
        }
        return item;
    }

    /**
     * Adds to the front without notifying. Call notifyDataSetChanged afterwards for the row to
     * appear.
     */
    public void addFirst(Cart cart){
        cartList.addFirst(cart);
    }

    @Override
    public int getCount() { return cartList.size(); }

    public Cart getItem(int position) { return cartList.get(position); }

    /**
     * The id is just the position, so ids shift when items are inserted or removed.
     */
    public long getItemId(int position) { return position; }

    /**
     * Inflates a new row from layoutListViewItem on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Cart item = cartList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(layoutListViewItem,
                parent, false);

        TextView txtNumber = (TextView) rowView.findViewById(R.id.txtNumber);
        TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
        TextView txtAmount = (TextView) rowView.findViewById(R.id.txtAmount);
        TextView txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);

        boolean isSpecial = false;

        // Shipping, discount and tax lines become special rows that have no number and no amount.
        if(item.getProductType().equals("SHIPPING") || item.getProductType().equals("DSC") || item.getProductType().equals("TAX")){
            isSpecial = true;
        }

        if(isSpecial == false) {

            // The number is position + 1, and special rows still take up positions. For example,
            // product, TAX, product shows the numbers 1, blank, 3.
            txtNumber.setText(String.valueOf(position + 1));

            String note = "";
            if(!TextUtils.isEmpty(item.getNote())){
                note = " <font color='blue' ><b>"+ item.getNote() + "</b></font>";
            }

            double total = item.getSaleTotal();

            // Builds a red discount suffix. The PERCENTAGE type appends a percent sign (10 shows
            // as 10%), and any other type shows the formatted value alone. A zero or negative
            // value adds nothing.
            String discount = "";
            double discountValue = item.getDiscountValue();
            if(item.getDiscountType().equals("PERCENTAGE")){
                if(discountValue > 0) {
                    discount = " dsc <font color='red' ><b>" + StringFunc.toRupiah(discountValue) + "%</b></font>";
                }
            }else{
                if(discountValue > 0) {
                    discount = " dsc <font color='red' ><b>" + StringFunc.toRupiah(discountValue) + "</b></font>";
                }
            }

            // Html.fromHtml turns the font and bold tags from the note and discount parts into
            // styled text.
            txtName.setText(Html.fromHtml(item.getProductName() + note + discount));
            txtAmount.setText(StringFunc.toRupiah(item.getAmount()));
            txtTotal.setText(StringFunc.toRupiah(total));
        }else{
            txtNumber.setText("");
            txtName.setText(item.getProductName());
            txtAmount.setText("");
            txtTotal.setText(StringFunc.toRupiah(item.getSaleTotal()));
        }

        return rowView;
    }

}
