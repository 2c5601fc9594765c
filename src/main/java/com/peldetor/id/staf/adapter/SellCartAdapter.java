/*
 * Backs a ListView of the cart being sold. The adapter uses the caller's LinkedList as cartList,
 * and lookups, updates and deletes match elements by getUxid. Changes are followed by
 * notifyDataSetChanged, except addFirst. getView renders product lines with a running number, a
 * note, a discount, the amount and the total. SHIPPING, DSC and TAX lines show only their name and
 * sale total. A line whose getActive is "1" is highlighted with a large red amount and bold text.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldetor.id.staf.R;
import com.peldetor.id.staf.model.Cart;
import com.norritec.myutils.StringFunc;

import java.util.LinkedList;

public class SellCartAdapter extends ArrayAdapter<Cart> {
    private Context mContext;
    int layoutListViewItem;
    /**
     * This is the same list object the caller passed in and the base adapter holds, so outside
     * changes appear after the next notifyDataSetChanged.
     */
    public LinkedList<Cart> cartList;

    public SellCartAdapter(Context context, int resource, LinkedList<Cart> carts) {
        super(context, resource, carts);
        mContext = context;
        layoutListViewItem = resource;
        cartList = carts;
    }

    /**
     * Removes the elements whose uxid equals the argument, then redraws even if nothing was
     * removed.
     */
    public void delete(String uxid){
        for(int i=0; i < cartList.size(); i++){
            Cart cart = cartList.get(i);
            if(cart.getUxid().equals(uxid)){
                cartList.remove(cart);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps in cart at the index of the first element with the same uxid. Without a match it only
     * redraws.
     */
    public void update(Cart cart){
        for(int i=0; i < cartList.size(); i++){
            Cart cart0 = cartList.get(i);
            if(cart0.getUxid().equals(cart.getUxid())){
                cartList.set(i, cart);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Each element needs a non-null uxid, because equals is called on it.
     */
    public boolean exists(String uxid){
        boolean status = false;
        for(int i=0; i < cartList.size(); i++) {
            Cart cart = cartList.get(i);
            if (cart.getUxid().equals(uxid)) {
                status = true; break;
            }
        }
        return status;
    }

    /**
     * Returns the matching element itself, or a new empty Cart when there is no match, so callers
     * never receive null.
     */
    public Cart info(String uxid){
        Cart cart0 = new Cart();
        for(int i=0; i < cartList.size(); i++) {
            Cart cart = cartList.get(i);
            if (cart.getUxid().equals(uxid)) {
                cart0 = cart; break;
            }
        }
        return cart0;
    }

    /**
     * Skips any uxid already in cartList, including repeats within carts. Notifies whenever carts
     * is non-empty, even if everything was skipped.
     */
    public void addList(LinkedList<Cart> carts){
        for(int i=0; i < carts.size(); i++){
            Cart cart0 = carts.get(i);
            if( !exists(cart0.getUxid()) ){
                cartList.add(cart0);
            }
        }
        if(carts.size() > 0){
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for an empty list. The last-item method below follows the same rule.
     */
    public Cart getFirstItem(){
        return getCount() > 0 ? cartList.get(0) : null;
    }

    public Cart getLastItem(){
        return getCount() > 0 ? cartList.get(getCount() - 1) : null;
    }

    /**
     * The view is not notified; call notifyDataSetChanged after adding.
     */
    public void addFirst(Cart cart){
        cartList.addFirst(cart);
    }

    @Override
    public int getCount() {
        return cartList.size();
    }

    @Override
    public Cart getItem(int position) {
        return cartList.get(position);
    }

    /**
     * Ids are positions, so an id refers to a different line after inserts or removals.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is inflated for every position, so the plain styling of summary rows comes from
     * the layout and is not reset here.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cart cart = cartList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(layoutListViewItem,parent,false);
        TextView txtNumber = (TextView) convertView.findViewById(R.id.txtNumber);
        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        TextView txtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
        TextView txtTotal = (TextView) convertView.findViewById(R.id.txtTotal);

        boolean isSHIPPING = cart.getProductType().equals("SHIPPING");
        boolean isDSC = cart.getProductType().equals("DSC");
        boolean isTAX = cart.getProductType().equals("TAX");

        // Product lines are numbered position + 1, counting any summary lines placed before them.
        if(!isSHIPPING && !isDSC && !isTAX){
            txtNumber.setText(String.valueOf(position + 1));
            String note = TextUtils.isEmpty(cart.getNote()) ? "" : " <font color='blue' ><b>"+ cart.getNote() + "</b></font>";
            double total = cart.getSaleTotal();
            double dsc = cart.getDiscountValue();
            String di = "";

            // When the discount is 0 or less, di stays empty. A positive PERCENTAGE value gets %
            // after its toRupiah form; other types show the formatted value alone, all in red
            // bold.
            if(cart.getDiscountType().equals("PERCENTAGE")){
                if(dsc > 0){
                    di = " dsc <font color='red' ><b>"+ StringFunc.toRupiah(dsc) + "%</b></font>";
                }
            }
            else{
                if(dsc > 0){
                    di = " dsc <font color='red' ><b>"+ StringFunc.toRupiah(dsc) + "</b></font>";
                }
            }

            // Html.fromHtml makes the font and b tags render as colour and bold.
            txtName.setText(Html.fromHtml( cart.getProductName() + note + di ));
            txtAmount.setText( StringFunc.toRupiah(cart.getAmount()) );
            txtTotal.setText( StringFunc.toRupiah(total) );

            // An active line, where getActive is "1", shows its amount in red at 20sp and bolds
            // all four fields. Any other value sets black 12sp with normal weight. The getActive
            // value must be non-null.
            if( cart.getActive().equals("1") ){
                txtAmount.setTextColor(Color.RED);
                txtAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                txtNumber.setTypeface(null, Typeface.BOLD);
                txtAmount.setTypeface(null, Typeface.BOLD);
                txtName.setTypeface(null, Typeface.BOLD);
                txtTotal.setTypeface(null, Typeface.BOLD);
            }
            else{
                txtAmount.setTextColor(Color.BLACK);
                txtAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                txtNumber.setTypeface(null, Typeface.NORMAL);
                txtAmount.setTypeface(null, Typeface.NORMAL);
                txtName.setTypeface(null, Typeface.NORMAL);
                txtTotal.setTypeface(null, Typeface.NORMAL);
            }
        }
        else{
            // Summary lines leave the number and amount blank and show the plain name with the
            // sale total.
            txtNumber.setText("");
            txtName.setText(cart.getProductName());
            txtAmount.setText("");
            txtTotal.setText( StringFunc.toRupiah(cart.getSaleTotal()) );
        }

        return convertView;
    }



}
