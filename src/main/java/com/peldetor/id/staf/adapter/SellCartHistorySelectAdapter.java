/*
 * Lists cart lines for selection, typically from earlier sales. Each row shows the line's date,
 * taken from its timestamp, followed by any discount, and the product sale price. Like the other
 * cart adapters, it works on the caller's LinkedList and matches elements by uxid. Every change
 * except addFirst is followed by notifyDataSetChanged.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.text.Html;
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

public class SellCartHistorySelectAdapter extends ArrayAdapter<Cart> {
    private Context mContext;
    int layoutListViewItem;
    public LinkedList<Cart> cartList;

    public SellCartHistorySelectAdapter(Context context, int resource, LinkedList<Cart> carts) {
        super(context, resource, carts);
        mContext = context;
        layoutListViewItem = resource;
        cartList = carts;
    }

    /**
     * Removes the lines whose uxid equals the argument, then always redraws.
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
     * Replaces the first line with the same uxid at its own index. If none matches, the list stays
     * the same but still redraws.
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
     * Returns the stored Cart rather than a copy. A missing uxid gives a new empty Cart.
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
     * Adds only uxids not yet present, checked against the growing list. Notifies whenever the
     * input is non-empty.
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
     * Does not notify; call notifyDataSetChanged afterwards.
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row each call and fills only txtName and txtValue.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cart cart = cartList.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(layoutListViewItem,parent,false);
        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        TextView txtValue = (TextView) convertView.findViewById(R.id.txtValue);

        // A discount of 0 or less gives an empty string. A PERCENTAGE discount shows toRupiah of
        // the value followed by %. Any other type shows @ followed by toRupiah of
        // StringFunc.diBagi applied to the discount value and getAmount.
        String di = cart.getDiscountValue() > 0 ? cart.getDiscountType().equals("PERCENTAGE") ? " <font color='red' >dsc <b>"+ StringFunc.toRupiah(cart.getDiscountValue()) +"%</b></font>" : " <font color='red' >dsc @<b>"+ StringFunc.toRupiah(StringFunc.diBagi(cart.getDiscountValue(),cart.getAmount())) +"</b></font>" : "";

        // The date text and the HTML discount are passed through Html.fromHtml together so the
        // font tags render.
        txtName.setText(Html.fromHtml( TimeFunc.getDate(cart.getTimestamp())  + di));
        txtValue.setText(StringFunc.toRupiah(cart.getProductSalePrice()));
        return convertView;
    }



}
