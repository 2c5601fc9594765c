/*
 * Backs a ListView of stock history entries (Cart) with the caller's LinkedList, which the adapter
 * keeps and edits in place, so the caller and the adapter share one list. Entries are matched by
 * getUxid in delete, update, exists, info and addList. Each row is built in getView from the
 * entry's detail, time, people and signed amount. Methods that change the list call
 * notifyDataSetChanged themselves, except addFirst, so callers must notify after it.
 */
package com.peldetor.id.staf.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class StockHistoryAdapter extends ArrayAdapter<Cart> {
    private Context mContext;
    /**
     * Public and the same object the superclass received in the constructor, so code outside the
     * adapter can edit it directly and then call notifyDataSetChanged.
     */
    public LinkedList<Cart> cartList;
    int layoutListViewItem;

    public StockHistoryAdapter(Context mContext, int layoutListViewItem, LinkedList<Cart> cartList) {
        super(mContext, layoutListViewItem, cartList);
        this.mContext = mContext;
        this.layoutListViewItem = layoutListViewItem;
        this.cartList = cartList;
    }

    public void delete(String uxid){
        for (int i = 0; i < cartList.size(); i++){
            Cart cart = cartList.get(i);
            if (cart.getUxid().equals(uxid)){
                cartList.remove(cart);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the first entry with the same uxid by the given one, keeping its position. If
     * nothing matches, the list is left unchanged but the view is still notified.
     */
    public void update(Cart cart) {

        for (int i = 0; i < cartList.size(); i++) {
            Cart sin = cartList.get(i);
            if (sin.getUxid().equals(cart.getUxid())) {
                cartList.set(i, cart);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public boolean exists(String uxid) {

        boolean ret = false;

        for (int i = 0; i < cartList.size(); i++) {
            Cart s = cartList.get(i);
            if (s.getUxid().equals(uxid)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the first entry whose uxid matches, or a new empty Cart when none does. Callers
     * never get null, but they must tell a blank Cart from a real one.
     */
    public Cart info(String uxid) {

        Cart ret_cart = new Cart();

        for (int i = 0; i < cartList.size(); i++) {
            Cart s = cartList.get(i);
            if (s.getUxid().equals(uxid)) {
                ret_cart = s;
                break;
            }
        }

        return ret_cart;
    }

    /**
     * Appends only entries whose uxid is not already shown, keeping their incoming order. Each
     * check scans the whole list, so adding n entries to m costs about n times m comparisons. The
     * parameter shadows the field, which is why the target is written this.cartList. The notify
     * runs whenever the incoming list is non-empty, even if every entry was a duplicate.
     */
    public void addList(LinkedList<Cart> cartList){
        for (int i = 0; i < cartList.size(); i++){
            Cart cart = cartList.get(i);
            if(!this.exists(cart.getUxid())){
                this.cartList.add(cart);
            }
        }
        if (cartList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Both ends return null on an empty list instead of throwing.
     */
    public Cart getFirstItem(){
        return this.getCount() > 0 ? cartList.get(0) : null;
    }

    public Cart getLastItem(){
        return this.getCount() > 0 ? cartList.get(this.getCount() - 1) : null;
    }

    /**
     * Unlike addList, this sends no notification, so the new head appears only after a later
     * notify call.
     */
    public void addFirst(Cart cart) {
        this.cartList.addFirst(cart);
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
     * The id is just the row position, so an entry's id shifts when entries are added in front of
     * it or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and convertView is not reused.
        Cart cart = this.cartList.get(position);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customListView = layoutInflater.inflate(layoutListViewItem, parent, false);

        TextView txtTitle = (TextView) customListView.findViewById(R.id.txtTitle);
        TextView txtInfo = (TextView) customListView.findViewById(R.id.txtInfo);
        TextView txtDetail = (TextView) customListView.findViewById(R.id.txtDetail);
        TextView txtAmount = (TextView) customListView.findViewById(R.id.txtAmount);

        txtTitle.setText(cart.getDetail());
        txtTitle.setSelected(true);
        txtInfo.setText(TimeFunc.getDateTime(cart.getTimestamp()));

        // The customer name takes priority over the supplier name. Customer 'Ani' with supplier
        // 'Budi' gives the suffix '- Ani', and no customer gives '- Budi'. With worker 'Eko' the
        // first case shows 'Eko - Ani'. With neither name, the supplier value is used as returned.
        String customerRealname = cart.getCustomerRealname();
        String supplierRealname = cart.getSupplierRealname();

        if (TextUtils.isEmpty(customerRealname)){
            if (!TextUtils.isEmpty(supplierRealname)){
                supplierRealname = "- " + supplierRealname;
            }
        } else{
            supplierRealname = "- " + customerRealname;
        }
        txtDetail.setText(cart.getWorkerRealname() +  " " + supplierRealname);

        // CART TYPE
        if (cart.getType().equals("STOCK") || cart.getType().equals("STOCK_OPNAME")){
            // STOCK and STOCK_OPNAME entries get their own title colour; every other type uses the
            // colour in the else branch.
            txtTitle.setTextColor(Color.parseColor("#9f510f"));
        }
        else{
            txtTitle.setTextColor(Color.parseColor("#80000000"));
        }

        // CART FLOW
        if (cart.getFlow().equals("OUT")){
            // Only the exact flow 'OUT' gets a minus sign and red text. Every other flow value is
            // shown with a plus.
            txtAmount.setText("-" + StringFunc.toRupiah(cart.getAmount()));
            txtAmount.setTextColor(Color.RED);
        }
        else {
            txtAmount.setText("+" + StringFunc.toRupiah(cart.getAmount()));
            txtAmount.setTextColor(Color.parseColor("#80000000"));
        }

        return customListView;
    }
}
